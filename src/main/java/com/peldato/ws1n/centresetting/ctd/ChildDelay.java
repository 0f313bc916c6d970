/*
 * Holds the editable delay settings for one row, starting from the defaults chosen by device type.
 * The setters store values as given; callers get the bounds from `getMinValue` and `getMaxValue`.
 */
package com.peldato.ws1n.centresetting.ctd;

import com.peldato.ws1n.centresetting.Child;

/**
 * Three delay values (index 0 to 2) with per-index default, min and max. Device types 1, 2 and 4
 * share one table, and every other type uses the second.
 */
public class ChildDelay extends Child {

    private final int[] defaultValues;
    private final int[] minValues;
    private final int[] maxValues;
    private final int[] values;

    public ChildDelay(int deviceType) {
        if (deviceType == 1 || deviceType == 2 || deviceType == 4) {
            defaultValues = new int[]{3, 0, 40};
            minValues = new int[]{1, 0, 0};
            maxValues = new int[]{10, 99, 99};
        } else {
            defaultValues = new int[]{1, 40, 60};
            minValues = new int[]{1, 0, 0};
            maxValues = new int[]{5, 99, 99};
        }
        // Cloned, so later edits to `values` never change the defaults.
        values = defaultValues.clone();
    }

    public int getDefaultValue(int index) {
        return defaultValues[index];
    }

    public int getMinValue(int index) {
        return minValues[index];
    }

    public int getMaxValue(int index) {
        return maxValues[index];
    }

    /**
     * Any index outside 0 to 2 throws `ArrayIndexOutOfBoundsException`, in this getter and in the
     * table getters.
     */
    public int getValue(int index) {
        return values[index];
    }

    public int getValue0() {
        return values[0];
    }

    public void setValue0(int value) {
        values[0] = value;
    }

    public int getValue2() {
        return values[2];
    }

    public void setValue2(int value) {
        values[2] = value;
    }

    public int getValue1() {
        return values[1];
    }

    public void setValue1(int value) {
        values[1] = value;
    }
}
