/*
 * Menu of four linkage scenes: each button opens HomeAppLinkageSetActivity with its status
 * constant under STATUS_KEY. The launching intent is copied, so its extras, including the
 * appliance list under HOME_APP_LIST_KEY, reach the next screen unchanged.
 */
package com.peldato.ws1n;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peldato.ws1n.baseactivity.Activity0Base;

public class HomeAppLinkageActivity extends Activity0Base {

    public static final String HOME_APP_LIST_KEY = "HomeAppList";
    public Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_app_linkage);
        initTopBar(getString(R.string.linkage_scene));
        // Copies the launch intent so its extras carry over; the same object is reused for every
        // click.
        intent = new Intent(getIntent());
    }


    public void onClick(View view) {
        // Re-targets the copy and overwrites STATUS_KEY each time; an unlisted view keeps the
        // previous status or none.
        intent.setClass(this, HomeAppLinkageSetActivity.class);
        switch (view.getId()) {
            case R.id.arm_btn:
                intent.putExtra(HomeAppLinkageSetActivity.STATUS_KEY, HomeAppLinkageSetActivity.ARM);
                break;
            case R.id.disarm_btn:
                intent.putExtra(HomeAppLinkageSetActivity.STATUS_KEY, HomeAppLinkageSetActivity.DISARM);
                break;
            case R.id.home_arm_btn:
                intent.putExtra(HomeAppLinkageSetActivity.STATUS_KEY, HomeAppLinkageSetActivity.HOMEARM);
                break;
            case R.id.sos_btn:
                intent.putExtra(HomeAppLinkageSetActivity.STATUS_KEY, HomeAppLinkageSetActivity.SOS);
                break;
        }
        startActivity(intent);
    }
}
