package com.peldato.ws1n.ws1nSMSSender;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.peldato.ws1n.R;

/**
 * Controls a host by SMS. Started with the extras "UserPhone" and "UserPassword"; holds the arm,
 * disarm and home-arm buttons that CtrlSMSFragment looks up, and opens SMSZoneManagerActivity
 * with the same extras.
 */
public class CentreSMSActivity extends AppCompatActivity {

    /**
     * The start from the device list's drawer: asks for the host's phone number and password,
     * both required, and opens this screen with them.
     */
    public static void showStartDialog(final Activity from) {
        final Dialog dialog = new Dialog(from, R.style.transDialog);
        dialog.setContentView(R.layout.dialog_sms_control);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final EditText phone = (EditText) dialog.findViewById(R.id.phone);
        final EditText password = (EditText) dialog.findViewById(R.id.password);
        dialog.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean filled = true;
                for (EditText field : new EditText[]{phone, password}) {
                    if (TextUtils.isEmpty(field.getText())) {
                        field.setError(from.getString(R.string.error_field_required));
                        filled = false;
                    }
                }
                if (!filled) return;
                dialog.dismiss();
                from.startActivity(new Intent(from, CentreSMSActivity.class)
                        .putExtra("UserPhone", phone.getText().toString())
                        .putExtra("UserPassword", password.getText().toString()));
            }
        });
        dialog.show();
    }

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
