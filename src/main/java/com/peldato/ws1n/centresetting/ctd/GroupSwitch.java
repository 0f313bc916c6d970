package com.peldato.ws1n.centresetting.ctd;

import android.support.v7.widget.RecyclerView;

import com.peldato.ws1n.centresetting.Child;
import com.peldato.ws1n.centresetting.Group;

/**
 * A switch row with no children. A click flips checked, so the listener reads the state asked
 * for; the row is redrawn only when the device's reply sets the state.
 */
public class GroupSwitch extends Group {
    private final int drawableId;
    private final int nameId;

    public GroupSwitch(int drawableId, int nameId) {
        this.drawableId = drawableId;
        this.nameId = nameId;
    }

    @Override
    public void click(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder) {
        setChecked(!isChecked());
        super.click(adapter, holder);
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
        return 0;
    }

    @Override
    public Child getChild(int childIndex) {
        return null;
    }

    @Override
    public int indexOf(Child child) {
        return -1;
    }
}
