package com.peldato.ws1n.ws1nSMSSender;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.peldato.ws1n.R;

/**
 * Controls a host by SMS. Started with the extras "UserPhone" and "UserPassword"; holds the arm,
 * disarm and home-arm buttons that CtrlSMSFragment looks up, and opens SMSZoneManagerActivity
 * with the same extras.
 */
public class CentreSMSActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centre_sms);
        findViewById(R.id.zone_manage_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CentreSMSActivity.this, SMSZoneManagerActivity.class).putExtras(getIntent()));
            }
        });
        // Added after setContentView, so the buttons are in place when the fragment looks them up.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new CtrlSMSFragment()).commit();
        }
    }
}
