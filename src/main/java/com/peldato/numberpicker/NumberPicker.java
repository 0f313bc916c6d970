/*
 * Adapts each listener into a framework listener, so value-change callbacks hand it this subclass
 * rather than the framework type.
 */
package com.peldato.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework's NumberPicker, with a value-change listener that receives this class.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        // A null listener clears the framework's listener instead of being wrapped, since a
        // wrapped null would throw on the first value change.
        super.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                // NumberPicker.this passes the subclass type the listener expects.
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
