/*
 * Wraps exactly one child and links it back to this group in the constructor, so size is always 1
 * and only index 0 yields the child. Lookups go by identity: indexOf matches only this same child
 * object, and any other index or child gives null or -1.
 */
package com.peldato.ws1n.centresetting.ctd;

import com.peldato.ws1n.centresetting.Child;
import com.peldato.ws1n.centresetting.GroupExpandable;

/**
 * An expandable group with one fixed child and its own icon and name.
 */
public class GroupSingle extends GroupExpandable {
    private final int drawableId;
    private final int nameId;
    private final Child child;

    public GroupSingle(int drawableId, int nameId, Child child) {
        this.drawableId = drawableId;
        this.nameId = nameId;
        this.child = child;
        child.setGroup(this);
    }

    @Override
    public int getDrawableId() {
        return drawableId;
    }

    @Override
    public int getNameId() {
        return nameId;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public Child getChild(int childIndex) {
        return childIndex == 0 ? child : null;
    }

    @Override
    public int indexOf(Child child) {
        return child == this.child ? 0 : -1;
    }
}
