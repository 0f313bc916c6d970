package com.peldato.ws1n.centresetting.ctd;

/**
 * One named on/off setting; checked is the state the device last reported.
 */
public class ChildSwitches extends ChildList {
    private final int nameId;

    public ChildSwitches(int nameId) {
        super(false);
        this.nameId = nameId;
    }

    public int getNameId() {
        return nameId;
    }
}
