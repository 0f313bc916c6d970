package com.peldato.ws1n.centresetting.ctd;

import com.peldato.ws1n.centresetting.Child;

/**
 * A plain row of a group's list, with a checked state.
 */
public class ChildList extends Child {
    private boolean checked;

    public ChildList(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
