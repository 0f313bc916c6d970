package com.peldato.ws1n.centresetting;

/**
 * A top-level row. checked means expanded for a group with children and on for a switch. Its
 * children, 0 to size() - 1, are the rows shown under it while it is checked.
 */
public abstract class Group extends DataHolder {
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public abstract int getDrawableId();

    public abstract int getNameId();

    public abstract int size();

    public abstract Child getChild(int childIndex);

    /**
     * The child's index, or -1 when this group does not hold it.
     */
    public abstract int indexOf(Child child);
}
