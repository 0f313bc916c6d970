/*
 * Remote-control group that can add one trailing "add" row after the listed children. It counts
 * that row in `size` and maps the last index to it in `getChild` and `indexOf`.
 */
package com.peldato.ws1n.centresetting.ctd;

import com.peldato.ws1n.R;
import com.peldato.ws1n.centresetting.Child;

public class GroupRemote extends GroupList {
    private Child addChild;

    public GroupRemote(Child addChild) {
        this.addChild = addChild;
        addChild.setGroup(this);
    }

    public GroupRemote() {
    }

    @Override
    public int size() {
        return super.size() + (addChild == null ? 0 : 1);
    }

    @Override
    public Child getChild(int childIndex) {
        // The last index maps to `addChild`; every other index goes to the list.
        if (addChild != null && childIndex == size() - 1) {
            return addChild;
        }
        return super.getChild(childIndex);
    }

    @Override
    public int indexOf(Child child) {
        if (child == addChild) {
            return size() - 1;
        }
        return super.indexOf(child);
    }

    @Override
    public int getDrawableId() {
        return R.drawable.image_2;
    }

    @Override
    public int getNameId() {
        return R.string.remote_control_manage;
    }
}
