/*
 * Keeps a back-reference to the parent group, which the owning group sets when it takes the row.
 */
package com.peldato.ws1n.centresetting;

/**
 * A row under a group.
 */
public abstract class Child extends DataHolder {
    private Group group;

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
