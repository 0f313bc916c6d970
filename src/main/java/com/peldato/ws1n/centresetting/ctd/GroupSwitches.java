package com.peldato.ws1n.centresetting.ctd;

import com.peldato.ws1n.R;

/**
 * The group of on/off settings; its children are ChildSwitches.
 */
public class GroupSwitches extends GroupList {

    @Override
    public int getDrawableId() {
        return R.drawable.image_4;
    }

    @Override
    public int getNameId() {
        return R.string.function_switches;
    }
}
