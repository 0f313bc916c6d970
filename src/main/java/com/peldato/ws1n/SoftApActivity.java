/*
 * Takes the home network name typed by the user and a password prefilled from a private
 * preferences file, and asks the Gizwits SDK to deliver them to the device over its hotspot. The
 * confirm button and the keyboard's Done both lead to onAttemptConfirm, which shows a wait dialog.
 * The onboarding result then arrives in didSetDeviceOnboarding, which closes that dialog.
 */
package com.peldato.ws1n;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldato.ws1n.baseactivity.Activity2Giz;
import com.peldato.ws1n.utils.LicenseUtils;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

/**
 * Configures a device through its XPG-GAgent hotspot, which the phone has joined: the home Wi-Fi
 * name and password are handed to the device in soft-AP mode.
 */
public class SoftApActivity extends Activity2Giz {

    private EditText mSSID;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_ap);
        initTopBar(getString(R.string.soft_ap_mode));
        mSSID = (EditText) findViewById(R.id.wifi_name);
        mPassword = (EditText) findViewById(R.id.password);
        // The Wi-Fi password that SmartLinkActivity saved.
        mPassword.setText(getSharedPreferences("ws1n_wifi", Context.MODE_PRIVATE).getString("wifi_pw", ""));
        setConfirmEditText(mPassword);
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onAttemptConfirm(mPassword);
            }
        });
    }

    @Override
    protected void onAttemptConfirm(TextView passwordText) {
        // The base call hides the keyboard first.
        super.onAttemptConfirm(passwordText);
        String ssid = mSSID.getText().toString();
        // Only the name is required; an empty password is sent as it is.
        if (TextUtils.isEmpty(ssid)) {
            mSSID.setError(getString(R.string.error_field_required));
            return;
        }
        // Besides the name and password, the call passes the hotspot name prefix, 60 as the
        // timeout, and the GAgent types from LicenseUtils.
        GizWifiSDK.sharedInstance().setDeviceOnboardingDeploy(ssid, mPassword.getText().toString(),
                GizWifiConfigureMode.GizWifiSoftAP, "XPG-GAgent-", 60, LicenseUtils.wifiGAgentType(), false);
        showProgressDialog(getString(R.string.wait));
    }

    @Override
    protected void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did, String productKey) {
        super.didSetDeviceOnboarding(result, mac, did, productKey);
        // The dialog closes on any result; on failure the screen stays open so the user can
        // confirm again.
        cancelProgressDialog();
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            showToast(R.string.connect_success);
            finish();
        } else {
            showErrorToast(R.string.failed_try_again);
        }
    }
}
