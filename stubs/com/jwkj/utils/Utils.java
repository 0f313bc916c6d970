// Stand-in for the camera SDK's Utils (see README.md): exitLogin logs the camera
// account out.
package com.jwkj.utils;

import android.content.Context;

import com.jwkj.activity.YooseeMainActivity;

public class Utils {

    public static void exitLogin(Context context) {
        context.getSharedPreferences(YooseeMainActivity.PREFS, Context.MODE_PRIVATE).edit()
                .remove(YooseeMainActivity.LOGGED_IN).apply();
    }
}
