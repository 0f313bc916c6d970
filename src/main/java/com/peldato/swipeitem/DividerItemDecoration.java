package com.peldato.swipeitem;

import android.content.Context;

/**
 * The support library's divider between list rows, which draws by
 * the rows' bounds and so stays put while a row is swiped.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
