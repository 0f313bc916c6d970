/*
 * Expandable group backed by a list of children, which notifies the adapter only while the group
 * is expanded (`isChecked`). The group header is at `indexOfGroup` and its children take the rows
 * from `indexOfGroup + 1`. Children are linked back to this group when added or set.
 */
package com.peldato.ws1n.centresetting.ctd;

import android.support.v7.widget.RecyclerView;

import com.peldato.ws1n.centresetting.Child;
import com.peldato.ws1n.centresetting.GroupExpandable;

import java.util.List;

public class GroupList extends GroupExpandable {
    private List<Child> childList;

    /**
     * `setList` must have supplied a list first. The new child's row is `indexOfGroup` plus the
     * new list size; for example, a header at 3 with two children gives row 5.
     */
    public void add(RecyclerView.Adapter adapter, int indexOfGroup, ChildDevice child) {
        childList.add(child);
        if (child.getGroup() != this) {
            child.setGroup(this);
        }
        if (isChecked()) {
            adapter.notifyItemInserted(indexOfGroup + childList.size());
        }
    }

    /**
     * The child at list index i sits at row `indexOfGroup + i + 1`. An absent child changes
     * nothing.
     */
    public void remove(RecyclerView.Adapter adapter, int indexOfGroup, ChildDevice child) {
        int index = childList.indexOf(child);
        if (index != -1) {
            childList.remove(index);
            if (isChecked()) {
                adapter.notifyItemRemoved(indexOfGroup + index + 1);
            }
        }
    }

    /**
     * The rows both sizes share are reported as changed, and the difference as removed or
     * inserted. For a header at 0 going from 5 to 3 rows, rows 1–3 change and rows 4–5 are
     * removed. `size()` is the overridden version in subclasses, so extra rows count too.
     */
    public void setList(RecyclerView.Adapter adapter, int indexOfGroup, List<Child> childList) {
        int originSize = size();
        this.childList = childList;
        for (Child child : childList) {
            if (child.getGroup() != this) {
                child.setGroup(this);
            }
        }
        if (isChecked()) {
            int newSize = size();
            if (originSize > newSize) {
                adapter.notifyItemRangeChanged(indexOfGroup + 1, newSize);
                adapter.notifyItemRangeRemoved(indexOfGroup + 1 + newSize, originSize - newSize);
            } else {
                adapter.notifyItemRangeChanged(indexOfGroup + 1, originSize);
                adapter.notifyItemRangeInserted(indexOfGroup + 1 + originSize, newSize - originSize);
            }
        }
    }

    @Override
    public int getDrawableId() {
        return 0;
    }

    @Override
    public int getNameId() {
        return 0;
    }

    @Override
    public int size() {
        return childList == null ? 0 : childList.size();
    }

    @Override
    public Child getChild(int childIndex) {
        // A negative index, or a list that was never set, throws.
        if (childIndex < childList.size()) {
            return childList.get(childIndex);
        }
        return null;
    }

    @Override
    public int indexOf(Child child) {
        return childList == null || !childList.contains(child) ? -1 : childList.indexOf(child);
    }

    public List<? extends Child> getChildList() {
        return childList;
    }

    /**
     * Returns the first `ChildDevice` whose number matches, or null.
     */
    public ChildDevice findChild(int childNum) {
        ChildDevice result;
        for (Child child : childList) {
            if (child instanceof ChildDevice) {
                result = (ChildDevice) child;
                if (result.getNum() == childNum) {
                    return result;
                }
            }
        }
        return null;
    }
}
