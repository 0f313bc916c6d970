/*
 * Sends the phone's current WiFi network and a typed password to a device so it can join that
 * network, using the SDK's AirLink mode. The typed password is saved in shared preferences and
 * filled in again next time. A broadcast receiver, registered only while the screen is started,
 * keeps the current SSID up to date. If the phone is on the device's own hotspot it moves to the
 * SoftAp screen, and if it has no SSID it shows a dialog pointing to WiFi settings. A timed-out
 * attempt counts as success when the SDK's device list grew by exactly one. Otherwise it is
 * retried once and then sends the user to the SoftAp guide.
 */
package com.peldato.ws1n;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldato.customalertdialog.CustomAlertDialog;
import com.peldato.ws1n.baseactivity.Activity2Giz;
import com.peldato.ws1n.protocol.GizProtocol;
import com.peldato.ws1n.utils.LicenseUtils;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.jwkj.utils.T;

public class SmartLinkActivity extends Activity2Giz {

    private EditText mPassword;

    private TextView mWifiNameText;

    //    为了重新连接以前的wifi
    public static SharedPreferences spf;
    /**
     * Preference file and key that hold the last WiFi password entered.
     */
    private String SPF_NAME = "ws1n_wifi";
    private String sp_wifi_pw = "wifi_pw";

    /**
     * Size of the SDK device list just before onboarding starts, kept for the timeout check.
     */
    private int mDeviceListQuantity;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_link);
        initTopBar(getString(R.string.connect_network));
        spf = getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
        String pw = spf.getString(sp_wifi_pw, "");

        mPassword = (EditText) findViewById(R.id.password);
        setConfirmEditText(mPassword);
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onAttemptConfirm(mPassword);
            }
        });
        mWifiNameText = (TextView) findViewById(R.id.wifi_name);
        mWifiNameText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        // A saved password is filled in only when it has at least 2 characters, the same rule used
        // when saving it.
        if (pw.length() > 1) {
            mPassword.setText(pw);
        }
    }

    private String sWifiPw;

    @Override
    protected void onAttemptConfirm(TextView passwordText) {
        super.onAttemptConfirm(passwordText);
        sWifiPw = mPassword.getText().toString();
        // Passwords shorter than 2 characters are not saved, so an earlier saved one stays.
        if (sWifiPw.length() > 1) {
            spf.edit().putString(sp_wifi_pw, sWifiPw).commit();
        }
        // Kept before onboarding so a timeout can still count as success. For example, 3 devices
        // before and 4 after means the device joined.
        mDeviceListQuantity = GizWifiSDK.sharedInstance().getDeviceList().size();
        // Uses the SSID last taken from the network broadcast, with a 30 s onboarding timeout.
        GizWifiSDK.sharedInstance().setDeviceOnboardingDeploy(mSSID, sWifiPw, GizWifiConfigureMode.GizWifiAirLink, null, 30, LicenseUtils.wifiGAgentType(), false);
        showProgressDialog(getString(R.string.wait));
    }

    private String mSSID;

    /**
     * Becomes true once the single retry has started; a second timeout then leads to the SoftAp
     * guide instead.
     */
    private boolean isNewInterface = false;

    protected void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did, String productKey) {
        super.didSetDeviceOnboarding(result, mac, did, productKey);
        Log.e("tttt", " onba " + result + " " + mac + " " + did + " " + productKey);
        // The progress dialog closes on every result, including the running case, which takes no
        // other action.
        cancelProgressDialog();
        switch (result) {
            case GIZ_SDK_SUCCESS:
                showToast(R.string.connect_success);
                finish();
                break;
            case GIZ_SDK_DEVICE_CONFIG_TIMEOUT:
                // Success is judged by the list size only, so exactly one new device must have
                // appeared.
                if (mDeviceListQuantity + 1 == GizWifiSDK.sharedInstance().getDeviceList().size()) {
                    showToast(R.string.connect_success);
                    finish();
                } else {
                    if (isNewInterface) {//再次尝试后提示超时
                        showErrorToast(R.string.another_connect);
                        startActivity(new Intent(this, SoftApTipActivity.class));//指引到softap模式
                        finish();
                    } else {
                        T.showShort(SmartLinkActivity.this, R.string.another_connect);
                        isNewInterface = true;
                        showProgressDialog(getString(R.string.wait));
                        // The retry uses the same SSID, password and 30 s timeout.
                        GizWifiSDK.sharedInstance().setDeviceOnboarding(mSSID, sWifiPw, GizWifiConfigureMode.GizWifiAirLink
                                , null, 30, LicenseUtils.wifiGAgentType());
                    }
                }
                break;
            case GIZ_SDK_DEVICE_CONFIG_IS_RUNNING:
                break;
        }
    }

    private BroadcastReceiver networkChange = new BroadcastReceiver() {
        // False while the no-WiFi dialog is up; the dialog's cancel handler closes the screen only
        // in that state.
        boolean isConnected = true;
        CustomAlertDialog customAlertDialog;

        public void onReceive(Context context, Intent intent) {
            // Broadcasts without network info are ignored.
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                mSSID = getWifiSSID();
                if (mSSID != null) {
                    // Being joined to the device's own hotspot means AirLink is not usable here,
                    // so the SoftAp flow takes over.
                    if (GizProtocol.isGizWifi(mSSID)) {
                        startActivity(new Intent(SmartLinkActivity.this, SoftApActivity.class));
                        finish();
                    } else {
                        mWifiNameText.setText(String.format(getString(R.string.wifi_name_tip), mSSID));
                        isConnected = true;
                        // Regaining a named network dismisses a no-WiFi dialog that is still
                        // showing, and the cancel handler then keeps the screen open.
                        if (customAlertDialog != null && customAlertDialog.isShowing()) {
                            customAlertDialog.cancel();
                            customAlertDialog = null;
                        }
                    }
                } else {
                    // Only one no-WiFi dialog exists at a time; the positive button clears the
                    // reference so a later loss of WiFi can show it again.
                    if (customAlertDialog == null) {
                        customAlertDialog = new CustomAlertDialog(SmartLinkActivity.this);
                        customAlertDialog.setMessage(R.string.smart_link_keep_wifi);
                        customAlertDialog.setPositiveButton(R.string.goto_wifi_setting,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        customAlertDialog = null;
                                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                    }
                                });
                        customAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (isConnected) {
                                    return;
                                }
                                finish();
                            }
                        });
                        customAlertDialog.show();
                        isConnected = false;
                    }
                }
            }
        }
    };

    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        // Received only between onStart and onStop.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(networkChange, intentFilter);
    }

    protected void onStop() {
        Log.e("ttttt", "onStop");
        super.onStop();
        // Paired with the registration in onStart, so the receiver is never registered twice or
        // left registered after stop.
        unregisterReceiver(networkChange);
    }

    protected void onDestroy() {
        Log.e("ttttt", "onDestroy");
        super.onDestroy();
    }

    protected void onPause() {
        Log.e("ttttt", "onPause");
        super.onPause();
    }
}
