package com.peldato.ws1n;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.peldato.ws1n.baseactivity.Activity2Giz;
import com.peldato.ws1n.protocol.GizProtocol;

/**
 * Tips for adding a device through its own hotspot, shown after smart link failed or when the user
 * chose the hotspot. Once the phone is on an XPG-GAgent hotspot, SoftApActivity takes over.
 */
public class SoftApTipActivity extends Activity2Giz {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_ap_tip);
        initTopBar(getString(R.string.soft_ap_mode));
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String ssid = getWifiSSID();
        if (ssid != null && GizProtocol.isGizWifi(ssid)) {
            startActivity(new Intent(this, SoftApActivity.class));
            finish();
        }
    }
}
