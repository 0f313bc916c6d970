/*
 * Shows arm, disarm and home-arm buttons, and on a tap asks SMSSender to confirm and send the
 * matching SMS order. Each order carries the user's password and goes to the phone number taken
 * from the host activity's launch extras. A broadcast receiver registered between onStart and
 * onStop listens for the sent result. On RESULT_OK it maps the order back to a state code, checks
 * the matching button and saves the code under DeviceState in CTDSharedPreferences. onViewCreated
 * reads that saved code back, so the buttons open on the last state whose send succeeded.
 */
package com.peldato.ws1n.ws1nSMSSender;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.peldato.ws1n.R;

import javax.annotation.Nullable;

public class CtrlSMSFragment extends Fragment implements View.OnClickListener {

    private SharedPreferences mSP;
    private CheckedTextView arm_btn, disarm_btn, homeArm_btn;
    private Bundle mBundle;
    private SMSSender mSMSSender;
    private String mPassword, mPhone;
    private int mState;


    /**
     * Expects the IntentReceiverAction extra that onClick sets to tell which order was sent. Any
     * result other than RESULT_OK changes nothing, so a failed send leaves the buttons and the
     * saved state as they were.
     */
    private BroadcastReceiver mSendReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getResultCode() == Activity.RESULT_OK) {
                SharedPreferences.Editor editor = mSP.edit();
                // 1 = armed, 2 = disarmed, 3 = home armed
                int state = 1;
                // A missing or unmatched action reads as -1 and leaves state at 1, so it is shown
                // and saved as armed.
                switch (intent.getIntExtra("IntentReceiverAction", -1)) {
                    case R.string.order_arm_sms:
                        state = 1;

                        break;
                    case R.string.order_disarm_sms:
                        state = 2;
                        break;
                    case R.string.order_home_arm_sms:
                        state = 3;
                        break;
                }
                initView(state);
                mState = state;
                editor.putInt("DeviceState", state);
                editor.commit();
            }

        }
    };

    @Override
    public void onAttach(Context context) {
        // Preferences are fetched before the view exists because onViewCreated and the receiver
        // both read mSP.
        mSP = getActivity().getSharedPreferences("CTDSharedPreferences", Context.MODE_PRIVATE);
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ctrl2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSMSSender = new SMSSender(getActivity());
        // Phone number and password come from the host activity's launch intent extras, not from
        // fragment arguments.
        mBundle = getActivity().getIntent().getExtras();
        mPhone = mBundle.getString("UserPhone");
        mPassword = mBundle.getString("UserPassword");
        // Reads -1 when nothing has been saved yet; initView has no case for it, so the buttons
        // keep whatever checked state the layout gives them.
        mState = mSP.getInt("DeviceState", -1);
        // Buttons are looked up through the activity rather than the passed view, so they must be
        // reachable in the activity's view hierarchy.
        arm_btn = getActivity().findViewById(R.id.arm_btn);
        disarm_btn = getActivity().findViewById(R.id.disarm_btn);
        homeArm_btn = getActivity().findViewById(R.id.home_arm_btn);
        arm_btn.setOnClickListener(this);
        disarm_btn.setOnClickListener(this);
        homeArm_btn.setOnClickListener(this);
        initView(mState);
    }

    /**
     * Checks exactly one button for state 1 (arm), 2 (disarm) or 3 (home arm) and unchecks the
     * other two; any other value leaves all three untouched.
     */
    private void initView(int state) {
        switch (state) {
            case 1:
                arm_btn.setChecked(true);
                disarm_btn.setChecked(false);
                homeArm_btn.setChecked(false);
                break;
            case 2:
                arm_btn.setChecked(false);
                disarm_btn.setChecked(true);
                homeArm_btn.setChecked(false);
                break;
            case 3:
                arm_btn.setChecked(false);
                disarm_btn.setChecked(false);
                homeArm_btn.setChecked(true);
                break;

        }

    }

    @Override
    public void onClick(View v) {
        // The intent only carries the order's string id as IntentReceiverAction, which the
        // receiver maps to a state. Each order template is formatted with the password, and the
        // buttons change only once the sent result arrives.
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.arm_btn:
                intent.putExtra("IntentReceiverAction", R.string.order_arm_sms);
                mSMSSender.attemptSendSMS(mPhone, String.format(getString(R.string.order_arm_sms), mPassword), intent);

                break;
            case R.id.disarm_btn:
                intent.putExtra("IntentReceiverAction", R.string.order_disarm_sms);
                mSMSSender.attemptSendSMS(mPhone, String.format(getString(R.string.order_disarm_sms), mPassword), intent);
                break;
            case R.id.home_arm_btn:
                intent.putExtra("IntentReceiverAction", R.string.order_home_arm_sms);
                mSMSSender.attemptSendSMS(mPhone, String.format(getString(R.string.order_home_arm_sms), mPassword), intent);


                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps the pair balanced; results that
        // arrive while the fragment is stopped are not handled.
        getActivity().registerReceiver(mSendReceive, new IntentFilter(SmsSendUtils.sent(getActivity())));
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mSendReceive);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mState is set in onViewCreated and by mSendReceive, so the last sent state is shown
        // again on return from another screen.
        initView(mState);
    }
}
