/*
 * Zone group whose rows are the listed children, then a new-accessory row while `hasNewAccessory`
 * is set, then an optional add row. `getChild` and `indexOf` map the last one or two positions to
 * these extra rows.
 */
package com.peldato.ws1n.centresetting.ctd;

import android.support.v7.widget.RecyclerView;

import com.peldato.ws1n.R;
import com.peldato.ws1n.centresetting.Child;

import java.util.HashSet;
import java.util.Set;

public class GroupZone extends GroupList {
    private boolean hasNewAccessory;
    private Child addChild;
    private Child newAccessoryChild;


    public GroupZone(Child newAccessoryChild, Child addChild) {
        this.newAccessoryChild = newAccessoryChild;
        this.addChild = addChild;
        newAccessoryChild.setGroup(this);
        addChild.setGroup(this);
    }

    public GroupZone(Child addChild) {
        this.addChild = addChild;
        addChild.setGroup(this);
    }

    public GroupZone() {
    }

    public boolean isHasNewAccessory() {
        return hasNewAccessory;
    }

    /**
     * Acts only when the flag actually changes. When it is set, `size()` already counts the new
     * row, so that row is `indexOfGroup + size() - 1`. For example, a header at 2 with three
     * children and an add row gives size 5 and row 6.
     */
    public void setHasNewAccessory(RecyclerView.Adapter adapter, int indexOfGroup, boolean hasNewAccessory) {
        if (this.hasNewAccessory ^ hasNewAccessory) {
            this.hasNewAccessory = hasNewAccessory;
            if (isChecked()) {
                if (hasNewAccessory) {
                    adapter.notifyItemInserted(indexOfGroup + size() - 1);
                } else {
                    // Already cleared, so size() no longer counts the row: it was at
                    // indexOfGroup + size().
                    adapter.notifyItemRemoved(indexOfGroup + size());
                }
            }
        }
    }

    @Override
    public int size() {
        return super.size() + (hasNewAccessory ? 1 : 0) + (addChild == null ? 0 : 1);
    }

    @Override
    public Child getChild(int childIndex) {
        int size = size();
        if (addChild != null && childIndex == size - 1) {
            return addChild;
        }
        // The new-accessory row is placed just before the add row.
        if (hasNewAccessory) {
            if (childIndex == size - 2) {
                return newAccessoryChild;
            }
        }
        return super.getChild(childIndex);
    }

    @Override
    public int indexOf(Child child) {
        if (child == addChild) {
            return size() - 1;
        }
        if (hasNewAccessory && child == newAccessoryChild) {
            return size() - 2;
        }
        return super.indexOf(child);
    }

    /**
     * Returns the lowest zone number from 1 to 10 that no `ChildDevice` uses, or -1 if all ten are
     * taken. For example, numbers {1, 2, 4} give 3.
     */
    public int getFreeZoneNum() {
        Set<Integer> zoneNums = new HashSet<>();
        for (Child item : getChildList()) {
            if (item instanceof ChildDevice) {
                zoneNums.add(((ChildDevice) item).getNum());
            }
        }
        for (int i = 1;i<=10;i++){
            if (!zoneNums.contains(i)){
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getDrawableId() {
        return R.drawable.image_3;
    }

    @Override
    public int getNameId() {
        return R.string.zone_manage;
    }

}
