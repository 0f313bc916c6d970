/*
 * Only stores the value; the view type, click listener and parent group come from its base
 * classes.
 */
package com.peldato.ws1n.centresetting.ctd;

import com.peldato.ws1n.centresetting.Child;

/**
 * A row holding one number.
 */
public class ChildInt extends Child {
    private int anInt;

    public int getAnInt() {
        return anInt;
    }

    public void setAnInt(int anInt) {
        this.anInt = anInt;
    }
}
