// Stand-in for the camera SDK's T (see README.md): a short toast.
package com.jwkj.utils;

import android.content.Context;
import android.widget.Toast;

public class T {

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
