// Stand-in for the camera SDK's YooseeMainActivity (see README.md): a plain screen
// saying it stands in for the camera module. The camera login is a flag in the app's preferences
// ("camera_stand_in", "logged_in"), false until something logs in; Utils.exitLogin clears it.
package com.jwkj.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class YooseeMainActivity extends Activity {

    public static final String PREFS = "camera_stand_in";
    public static final String LOGGED_IN = "logged_in";

    public static boolean verifyLogin(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(LOGGED_IN, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("This screen stands in for the camera module.");
        setContentView(text);
    }
}
