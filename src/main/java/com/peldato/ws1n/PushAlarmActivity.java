package com.peldato.ws1n;

import android.os.Bundle;
import android.widget.CompoundButton;

import cn.jpush.android.api.JPushInterface;

import com.peldato.ws1n.baseactivity.Activity0Base;

/**
 * Alarm push: one switch whether alarms are pushed to this phone, kept by the push client and
 * stored under PushAlarmKey, so that DeviceListActivity's start resumes push only while it is on.
 */
public class PushAlarmActivity extends Activity0Base {

    public static final String PushAlarmKey = "pushAlarm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_alarm);
        initTopBar(getString(R.string.push_alarm));
        CompoundButton pushSwitch = (CompoundButton) findViewById(R.id.push_switch);
        pushSwitch.setChecked(!JPushInterface.isPushStopped(getApplicationContext()));
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                save(PushAlarmKey, isChecked);
                if (isChecked) {
                    JPushInterface.resumePush(getApplicationContext());
                } else {
                    JPushInterface.stopPush(getApplicationContext());
                }
            }
        });
    }
}
