package com.peldato.ws1n.centresetting.ctd;

import android.text.TextUtils;

import com.peldato.ws1n.centresetting.Child;

/**
 * A numbered zone or remote control, with the name the device stores for it.
 */
public class ChildDevice extends Child {
    private int num;
    private String name;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name, or with no name the label followed by the number, e.g. "Zone3".
     */
    public String getDisplayName(String label) {
        if (TextUtils.isEmpty(name)) {
            return label + num;
        }
        return name;
    }
}
