package com.peldato.ws1n;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peldato.ws1n.baseactivity.Activity2Giz;

/**
 * Chooses how to add a device over Wi-Fi: smart link (SmartLinkActivity) or the device's own
 * hotspot (SoftApTipActivity tells how to join it).
 */
public class SmartLinkSoftApActivity extends Activity2Giz {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_link_soft_ap);
        initTopBar(getString(R.string.add_device));
        findViewById(R.id.smart_link_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(SmartLinkSoftApActivity.this, SmartLinkActivity.class));
                finish();
            }
        });
        findViewById(R.id.soft_ap_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(SmartLinkSoftApActivity.this, SoftApTipActivity.class));
                finish();
            }
        });
    }
}
