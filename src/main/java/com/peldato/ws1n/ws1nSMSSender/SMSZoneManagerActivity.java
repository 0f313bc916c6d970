/*
 * Lets the user set a zone's number, location type, alarm tone and delay-alarm flag, as well as
 * the arm, home-arm and disarm flags. Each change goes out as an SMS order through SMSSender's
 * confirmation dialog. Every send carries an intent tagged with the order's string id and the
 * values sent. The receiver registered between onStart and onStop applies those values to the
 * switches and to CTDSharedPreferences, but only on RESULT_OK. onCreate restores the saved flags
 * and picker values, and three fields hold the last confirmed zone settings that gate the
 * delay-alarm toggle.
 */
package com.peldato.ws1n.ws1nSMSSender;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldato.numberpicker.NumberPicker;
import com.peldato.ws1n.R;

import java.util.Locale;

public class SMSZoneManagerActivity extends AppCompatActivity {

    /**
     * Tone used by the delay-alarm toggle. It starts at 1, which init also sets on the tone
     * picker, follows every change of that picker, and is overwritten by the tone in each
     * confirmed zone send.
     */
    private int currentAlarmDuration = 1;
    private int currentLocation;
    /**
     * Zone number from the last confirmed zone send. It starts at 0 and is not restored from
     * preferences, while the zone picker's minimum is 1, so the picker cannot match it until a
     * zone send succeeds on this screen.
     */
    private int currentNum;
    private NumberPicker mPicker1;
    /**
     * These defaults match the fallbacks init uses when reading the saved flags: armed on, the
     * other two off.
     */
    private boolean isArmChecked=true;
    private boolean isHomeArmChecked=false;
    private boolean isDisarmChecked=false;
    private boolean isDelayAlarmChecked = false;
    private ImageView mImageDelayAlarm;
    private ImageView mImageArm;
    private ImageView mImageHomeArm;
    private ImageView mImageDisarm;
    private Bundle mBundle;
    private String mPhone;
    private String mPassword;
    private SMSSender mSMSSender;
    private SharedPreferences mSP;
    /**
     * Preference keys written by the receiver and read back into the pickers by onCreate.
     */
    private final String zoneNumberKey = "zoneNumber";
    private final String zoneTypeKey = "zoneType";
    private final String alarmToneKey = "alarmTone";
    private NumberPicker mPicker2;

    private NumberPicker mPicker3;
    /**
     * Handles the sent result for both order kinds, told apart by IntentReceiverAction. The
     * IntentDataN extras mean different things for each kind, matching what sendAttributes2Avail
     * and sendAttributes2Attr put in.
     */
    private BroadcastReceiver mSendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getResultCode() == Activity.RESULT_OK) {
                SharedPreferences.Editor editor = mSP.edit();
                switch (intent.getIntExtra("IntentReceiverAction", -1)) {
                    case R.string.order_arm_disarm_home_sms:
                        Boolean isArmed = intent.getBooleanExtra("IntentData1", false);
                        Boolean isHomeArmed = intent.getBooleanExtra("IntentData2", false);
                        Boolean isDisArmed = intent.getBooleanExtra("IntentData3", false);
                        editor.putBoolean("armCheck", isArmed);
                        editor.putBoolean("homeArmCheck", isHomeArmed);
                        editor.putBoolean("disarmCheck", isDisArmed);
                        setArmChecked(isArmed);
                        setHomeArmChecked(isHomeArmed);
                        setDisarmChecked(isDisArmed);
                        break;
                    case R.string.order_delay_arm_sms:
                        // The zone picker no longer shows the previously confirmed zone, so the
                        // mode switches fall back to armed only, both on screen and in
                        // preferences. For example, with currentNum 2 and the picker on 5, arm is
                        // checked while home arm and disarm are cleared.
                        if (mPicker1.getValue() != currentNum) {
                            isArmChecked=true;
                            isHomeArmChecked=false;
                            isDisarmChecked=false;
                            // These writes bypass the setters, so the fields are set directly and
                            // the images are refreshed whatever their earlier state.
                            mImageDisarm.setImageState(new int[]{isDisarmChecked ? android.R.attr.state_checked : 0}, false);
                            mImageHomeArm.setImageState(new int[]{isHomeArmChecked ? android.R.attr.state_checked : 0}, false);
                            mImageArm.setImageState(new int[]{isArmChecked ? android.R.attr.state_checked : 0}, true);
                            editor.putBoolean("armCheck", isArmChecked);
                            editor.putBoolean("homeArmCheck", isHomeArmChecked);
                            editor.putBoolean("disarmCheck", isDisarmChecked);
                        }
                        int zoneNumber = intent.getIntExtra("IntentData1", -1);
                        int zoneType = intent.getIntExtra("IntentData2", -1);
                        int alarmTone = intent.getIntExtra("IntentData3", -1);
                        boolean delayAlarm = intent.getBooleanExtra("IntentData4", false);
                        editor.putInt(zoneNumberKey, zoneNumber);
                        editor.putInt(zoneTypeKey, zoneType);
                        editor.putInt(alarmToneKey, alarmTone);
                        editor.putBoolean("delayAlarmCheck", delayAlarm);
                        // From here on, the delay toggle and sendAttributes2Attr compare the zone
                        // picker against this number.
                        currentNum = zoneNumber;
                        currentLocation = zoneType;
                        currentAlarmDuration = alarmTone;
                        setDelayAlarmChecked(delayAlarm);
                        break;
                }
                // A result with any other action still commits, but the editor then holds no
                // changes.
                editor.commit();
            }
        }
    };

    /**
     * The XOR means the field and image change only when the requested value differs; asking for
     * true while already true does nothing. The three setters below follow the same pattern.
     */
    private void setDelayAlarmChecked(boolean checked) {
        if (checked ^ isDelayAlarmChecked) {
            isDelayAlarmChecked = !isDelayAlarmChecked;
            mImageDelayAlarm.setImageState(new int[]{isDelayAlarmChecked ? android.R.attr.state_checked : 0}, true);
        }
    }

    private void setDisarmChecked(boolean state) {
        if (state ^ isDisarmChecked) {
            isDisarmChecked = !isDisarmChecked;
            mImageDisarm.setImageState(new int[]{isDisarmChecked ? android.R.attr.state_checked : 0}, true);
        }
    }

    private void setHomeArmChecked(boolean state) {
        if (state ^ isHomeArmChecked) {
            isHomeArmChecked = !isHomeArmChecked;
            mImageHomeArm.setImageState(new int[]{isHomeArmChecked ? android.R.attr.state_checked : 0}, true);
        }
    }

    private void setArmChecked(boolean state) {
        if (state ^ isArmChecked) {
            isArmChecked = !isArmChecked;
            mImageArm.setImageState(new int[]{isArmChecked ? android.R.attr.state_checked : 0}, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smszone_manager);

        mPicker1 = (NumberPicker) findViewById(R.id.zone_num);
        mPicker2 = (NumberPicker) findViewById(R.id.zone_name);
        mPicker3 = (NumberPicker) findViewById(R.id.alarm_tone);
        mImageDelayAlarm = (ImageView) findViewById(R.id.delay_alarm_switch);
        mImageArm = (ImageView) findViewById(R.id.arm_switch);
        mImageHomeArm = (ImageView) findViewById(R.id.home_arm_switch);
        mImageDisarm = (ImageView) findViewById(R.id.disarm_switch);

        mSP = getSharedPreferences("CTDSharedPreferences", MODE_PRIVATE);
        // The launching intent must carry the UserPhone and UserPassword extras; every order sent
        // from this screen uses them.
        mBundle = getIntent().getExtras();
        mPhone = mBundle.getString("UserPhone");
        mPassword = mBundle.getString("UserPassword");
        mSMSSender = new SMSSender(this);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.title_view)).setText(R.string.zone_manage);

        // init sets the picker ranges and formatters first, so the saved values below are applied
        // to configured pickers. Each saved value is applied only if its key exists; otherwise the
        // picker keeps what init gave it.
        init();

        if (mSP.contains(zoneNumberKey)) {
            mPicker1.setValue(mSP.getInt(zoneNumberKey, -1));
        }
        if (mSP.contains(zoneTypeKey)) {
            mPicker2.setValue(mSP.getInt(zoneTypeKey, -1));
        }
        if (mSP.contains(alarmToneKey)) {
            mPicker3.setValue(mSP.getInt(alarmToneKey, -1));
        }
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends whatever the three pickers show together with the current delay flag;
                // sendAttributes2Attr sends the flag as 0 when the zone differs from currentNum.
                sendAttributes2Attr(mPicker1.getValue(), mPicker2.getValue(), mPicker3.getValue(), isDelayAlarmChecked);
            }
        });
        findViewById(R.id.delay_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delay flag is toggled only for the last confirmed zone, resending its
                // confirmed location and the current tone with the flag flipped. Otherwise the
                // user is told to try again, as happens before the first zone send succeeds.
                if (mPicker1.getValue() == currentNum) {
                    sendAttributes2Attr(currentNum, currentLocation, currentAlarmDuration, !isDelayAlarmChecked);
                } else {
                    Toast.makeText(SMSZoneManagerActivity.this, R.string.again, Toast.LENGTH_SHORT).show();
                }

            }


        });
        findViewById(R.id.arm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each mode button flips only its own flag and resends all three, so nothing here
                // makes the modes exclusive. The switches change only after the receiver gets the
                // result.
                sendAttributes2Avail(!isArmChecked, isHomeArmChecked, isDisarmChecked);
            }
        });
        findViewById(R.id.home_arm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAttributes2Avail(isArmChecked, !isHomeArmChecked, isDisarmChecked);
            }
        });
        findViewById(R.id.disarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendAttributes2Avail(isArmChecked, isHomeArmChecked, !isDisarmChecked);
            }
        });

    }

    private void init() {

        // Zone numbers run from 1 to 99 and are shown with two digits; for example, 7 displays as
        // 07.
        mPicker1.setMinValue(1);
        mPicker1.setMaxValue(99);
        mPicker1.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.ROOT, "%02d", value);
            }
        });

        mPicker2.postInvalidate();

        mPicker2.setMinValue(1);
        mPicker2.setMaxValue(9);

        mPicker2.setFormatter(new NumberPicker.Formatter() {
            // Picker value v shows the string at ids[v - 1], so values 1 to 9 map to
            // setup_location1 through setup_location9.
            int[] ids = new int[]{R.string.setup_location1, R.string.setup_location2, R.string.setup_location3,
                    R.string.setup_location4, R.string.setup_location5, R.string.setup_location6,
                    R.string.setup_location7, R.string.setup_location8, R.string.setup_location9,};

            @Override
            public String format(int value) {
                return getString(ids[value - 1]);
            }
        });

        // Tone runs from 0 to 5; 0 is displayed with the close string and the other values as
        // plain numbers.
        mPicker3.setMinValue(0);
        mPicker3.setMaxValue(5);
        mPicker3.setValue(currentAlarmDuration);
        mPicker3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                currentAlarmDuration = newVal;
            }
        });
        mPicker3.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value == 0 ? getString(R.string.close) : String.format(Locale.ROOT, "%d", value);
            }
        });

        isDelayAlarmChecked = mSP.getBoolean("delayAlarmCheck", false);

        // Without saved flags the screen assumes armed only.
        isArmChecked = mSP.getBoolean("armCheck", true);
        isHomeArmChecked = mSP.getBoolean("homeArmCheck", false);
        isDisarmChecked = mSP.getBoolean("disarmCheck", false);

        mImageDelayAlarm.setImageState(new int[]{isDelayAlarmChecked ? android.R.attr.state_checked : 0}, true);
        mImageArm.setImageState(new int[]{isArmChecked ? android.R.attr.state_checked : 0}, true);
        mImageHomeArm.setImageState(new int[]{isHomeArmChecked ? android.R.attr.state_checked : 0}, true);
        mImageDisarm.setImageState(new int[]{isDisarmChecked ? android.R.attr.state_checked : 0}, true);

    }


    @SuppressLint("StringFormatMatches")
    private void sendAttributes2Avail(boolean isArmed, boolean isHomeArmed, boolean isDisArmed) {

        // The three flags travel as IntentData1 to IntentData3 so the receiver can apply exactly
        // what was sent.
        Intent intent = new Intent();
        intent.putExtra("IntentReceiverAction", R.string.order_arm_disarm_home_sms);
        intent.putExtra("IntentData1", isArmed);
        intent.putExtra("IntentData2", isHomeArmed);
        intent.putExtra("IntentData3", isDisArmed);

        // Template arguments are the password, the zone number, then the three flags as 1 or 0.
        // For example, zone 3 with arm only gives (password, 3, 1, 0, 0).
        mSMSSender.attemptSendSMS(mPhone, String.format(getString(R.string.order_arm_disarm_home_sms),
                mPassword, mPicker1.getValue(),
                isArmed ? 1 : 0,
                isHomeArmed ? 1 : 0,
                isDisArmed ? 1 : 0), intent);


    }

    @SuppressLint("StringFormatMatches")
    private void sendAttributes2Attr(int num, int location, int alarmTone, boolean isDelayAlarmChecked) {
        Intent intent = new Intent();
        intent.putExtra("IntentReceiverAction", R.string.order_delay_arm_sms);
        intent.putExtra("IntentData1", num);
        intent.putExtra("IntentData2", location);
        intent.putExtra("IntentData3", alarmTone);
        // 防区号已改变时，延时报警一律关闭

        if (currentNum == mPicker1.getValue()) {
            intent.putExtra("IntentData4", isDelayAlarmChecked);
            mSMSSender.attemptSendSMS(mPhone,
                    String.format(getString(R.string.order_delay_arm_sms), mPassword
                            , num, location, alarmTone, isDelayAlarmChecked ? 1 : 0), intent);

        } else {
            intent.putExtra("IntentData4", false);
            mSMSSender.attemptSendSMS(mPhone,
                    String.format(getString(R.string.order_delay_arm_sms), mPassword
                            , num, location, alarmTone, 0), intent);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration follows onStart and onStop, so results that arrive while the activity is
        // stopped are not handled and the switches keep their earlier state.
        registerReceiver(mSendReceiver, new IntentFilter(SmsSendUtils.sent(this)));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mSendReceiver);
    }


}
