/*
 * Lets the user pick one of four appliance kinds and enter a name, then sends an add request to
 * the connected device. Picking is done by clicking images, which behave like radio buttons
 * through their checked state. Confirming checks that an image is picked and the name is not empty
 * before writing CmdAddHomeApp. The device's reply either shows a full-list error or opens
 * AddHomeAppProcessActivity with the returned type, number and name. This screen closes only when
 * that activity returns RESULT_OK.
 */
package com.peldato.ws1n;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldato.ws1n.baseactivity.Activity4Device;
import com.peldato.ws1n.protocol.ctd.commands.CmdAddHomeApp;
import com.peldato.ws1n.utils.CTDDeviceMode;

public class AddHomeAppActivity extends Activity4Device implements View.OnClickListener, CmdAddHomeApp.OnCTDDataListener {
    /**
     * Intent extra keys read by AddHomeAppProcessActivity for the appliance type code, slot number
     * and name.
     */
    public static final String Type = "homeAppType";
    public static final String Num = "homeAppNum";
    public static final String Name = "homeAppName";
    /**
     * The picked appliance image; null until the user clicks one, which blocks confirmation.
     */
    private View mFocusView;
    private TextView mNameText;
    private String finalText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_home_app);
        initTopBar(getString(R.string.home_app_add));
        findViewById(R.id.air_con).setOnClickListener(this);
        findViewById(R.id.plug).setOnClickListener(this);
        findViewById(R.id.light).setOnClickListener(this);
        findViewById(R.id.television).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        mNameText = (TextView) findViewById(R.id.text);
        setConfirmEditText(mNameText);
    }

    @Override
    protected void onAttemptConfirm(TextView textView) {
        super.onAttemptConfirm(textView);
        // Clears an earlier error before checking again, so a fixed name no longer shows it.
        mNameText.setError(null);
        if (mFocusView == null)
            showErrorToast(R.string.select_image);
        else {
            String name = mNameText.getText().toString();
            if (TextUtils.isEmpty(name))
                mNameText.setError(getString(R.string.error_field_required));
            else {
                int type = getType();
                // The reply comes back through onCTDReceiveAddHomeApp on this activity.
                write(new CmdAddHomeApp(getPassword(), type, name).setOnCTDDataListener(this));
                Log.e("ppp2", "send: " + type + name);
                finalText = name;
            }
        }
    }

    /**
     * Maps the picked image to the type code sent to the device: plug 1, air con 2, light 3,
     * television 4. Any other id falls back to 2.
     */
    private int getType() {
        switch (mFocusView.getId()) {
            case R.id.air_con:
                return 2;
            case R.id.light:
                return 3;
            case R.id.plug:
                return 1;
            case R.id.television:
                return 4;
        }
        return 2;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.air_con:
            case R.id.light:
            case R.id.plug:
            case R.id.television:
                // Clicking the image already picked does nothing; otherwise the old image is
                // unchecked before the new one is checked.
                if (mFocusView != view) {
                    if (mFocusView != null)
                        ((ImageView) mFocusView).setImageState(new int[]{0}, true);
                    mFocusView = view;
                    ((ImageView) mFocusView).setImageState(new int[]{android.R.attr.state_checked}, true);
                }
                break;
            case R.id.confirm_btn:
                onAttemptConfirm(mNameText);
        }
    }

    @Override
    public void onCTDReceiveAddHomeApp(int type, int num, String name) {
        // num 0 means no slot was given. The extra toast argument is 10 when the device type and
        // version flags include HOME_APP_LINKAGE, else 4.
        if (num == 0)
            showErrorToast(R.string.home_app_is_full, (CTDDeviceMode.getFlag(getDeviceInfo().getDeviceType(), getDeviceInfo().getDeviceVersion()) & CTDDeviceMode.HOME_APP_LINKAGE) != 0 ? 10 : 4);
        else {
            Intent intent = new Intent(this, AddHomeAppProcessActivity.class);
            intent.putExtra(Type, type);
            intent.putExtra(Num, num);
            intent.putExtra(Name, name);
            // The process screen reports success with RESULT_OK, which is handled in
            // onActivityResult.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel, keeps this screen open so the user can try again.
        if (resultCode == RESULT_OK)
            finish();
    }
}
