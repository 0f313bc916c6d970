package com.peldato.ws1n;

import android.content.Intent;
import android.os.Bundle;

import com.peldato.ws1n.baseactivity.Activity0Base;
import com.peldato.ws1n.baseactivity.Activity2Giz;

/**
 * The launcher. The first run opens the intro (AboutActivity stores firstTime=false when it is
 * left); later runs open login without a stored token and the device list with one.
 */
public class WelcomeActivity extends Activity0Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (restoreBoolean("firstTime", true)) {
            intent = new Intent(this, AboutActivity.class);
            intent.putExtra("fromWelcome", true);
        } else {
            intent = new Intent(this, restoreString(Activity2Giz.TokenKey) == null
                    ? LoginActivity.class : DeviceListActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
