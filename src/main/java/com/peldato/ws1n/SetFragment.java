/*
 * Builds the device settings page around SetExpandableAdapter, which is configured from the device
 * type and its capability flag. Door-state and scan notifications from the singleton listener
 * managers are passed on to that adapter. Registration happens when the view is created and is
 * released in onDestroy, while the broadcast receiver is registered only between onStart and
 * onStop. A rename dialog turns the entered text into a device command, sends it through the host
 * CentreActivity, and sends the command's reply to the adapter.
 */
package com.peldato.ws1n;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.peldato.swipeitem.DividerItemDecoration;
import com.peldato.swipeitem.OnSwipeItemTouchListener;
import com.peldato.ws1n.centresetting.SetExpandableAdapter;
import com.peldato.ws1n.protocol.CtdCommand;
import com.peldato.ws1n.protocol.ctd.commands.CmdAddZoneWithName;
import com.peldato.ws1n.protocol.ctd.commands.CmdSetRemoteControlName;
import com.peldato.ws1n.utils.CTDDeviceMode;
import com.peldato.ws1n.utils.DoorListener;
import com.peldato.ws1n.utils.NewListenerManager;
import com.peldato.ws1n.utils.ScanListener;
import com.peldato.ws1n.utils.ScanListenerManager;

public class SetFragment extends Fragment implements DoorListener, ScanListener {

    /**
     * Action string for the broadcast filter registered in onStart.
     */
    public static String Broadcast = "SetFragment";
    private OnPageSelectedListener onPageSelectedListener;
    private RecyclerView mRecyclerView;
    SetExpandableAdapter setExpandableAdapter;


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.hasExtra("com.peldato.ws1nHostState");
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        int deviceType = ((CentreActivity) getActivity()).getDeviceInfo().getDeviceType();
        String version = ((CentreActivity) getActivity()).getDeviceInfo().getDeviceVersion();
        // The capability flag is derived from both the device type and the firmware version, so
        // the adapter's options can vary between versions of the same type.
        int flag = CTDDeviceMode.getFlag(deviceType, version);
        setExpandableAdapter = new SetExpandableAdapter(SetFragment.this,
                ((CentreActivity) getActivity()).getDeviceInfo().getDeviceType(),
                flag);
        mRecyclerView.setAdapter(setExpandableAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        mRecyclerView.addOnItemTouchListener(new OnSwipeItemTouchListener(mRecyclerView));
        // Paired with the unregister calls in onDestroy; the managers keep this fragment as a
        // listener until then.
        NewListenerManager.getInstance().registerListtener(this);
        ScanListenerManager.getInstance().registerListtener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NewListenerManager.getInstance().unRegisterListener(this);
        ScanListenerManager.getInstance().unRegisterListener(this);
    }

    @Override
    public void onStart() {
        // Registered here and unregistered in onStop so the calls stay balanced; unregistering a
        // receiver that isn't registered throws IllegalArgumentException.
        getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(Broadcast));
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    public void write(CtdCommand command) {
        ((CentreActivity) getActivity()).write(command);
    }

    public String getPassword() {
        return ((CentreActivity) getActivity()).getPassword();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tells the page listener, if one is set, each time this page becomes visible.
        if (!hidden && onPageSelectedListener != null)
            onPageSelectedListener.onPageSelected(this);
    }

    /**
     * Relies on onViewCreated having built the adapter before the managers deliver callbacks.
     */
    @Override
    public void notifyDoorState(boolean isOpened) {
        setExpandableAdapter.setDoorState(isOpened);
    }

    @Override
    public void notifyScanState() {
        setExpandableAdapter.setScanState();
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        onPageSelectedListener = listener;
    }

    /**
     * Runs through the activity's handler instead of directly in the caller. For cmd 42, a
     * negative num shows the zone-full toast and no dialog opens. Otherwise the dialog is
     * prefilled with the current name.
     */
    public void showInputTextDialog(final int cmd, final int num, final SetExpandableAdapter adapter,
            final String text) {
        ((CentreActivity) getActivity()).getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (cmd == 42 && num < 0) {
                    ((CentreActivity) getActivity()).showErrorToast(R.string.zone_is_full);
                    return;
                }
                final Dialog dialog = new Dialog(getActivity(), R.style.transDialog);
                dialog.setContentView(R.layout.dialog_input_text);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                final EditText editText = (EditText) dialog.findViewById(R.id.text);
                editText.setHint(R.string.input_new_name);
                editText.setText(text);

                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The Done action writes at once. For a hardware Enter key, the
                        // ACTION_DOWN event is consumed and the write happens on ACTION_UP, so one
                        // key press sends the command once.
                        if (EditorInfo.IME_ACTION_DONE == actionId) {
                            attemptWrite(cmd, num, adapter, v.getText().toString());
                            dialog.dismiss();
                        } else {
                            if (event != null && event.getKeyCode() ==
                                    KeyEvent.KEYCODE_ENTER) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    return true;
                                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                                    attemptWrite(cmd, num, adapter, v
                                            .getText().toString());
                                    dialog.dismiss();
                                }
                            }

                        }
                        return false;
                    }
                });

                dialog.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        attemptWrite(cmd, num, adapter, editText.getText()
                                .toString());
                        dialog.dismiss();
                    }
                });

                dialog.show();
                ((CentreActivity) getActivity()).getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = ((InputMethodManager) editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE));
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 200);
            }
        });
    }

    /**
     * Null text becomes empty. Only cmd 42 and 49 build a command, and any other value sends
     * nothing. The adapter receives the reply.
     */
    private void attemptWrite(int cmd, int num, SetExpandableAdapter adapter,
            String text) {
        if (text == null) text = "";
        CtdCommand command = null;
        switch (cmd) {

            case 42:
                command = new CmdAddZoneWithName(getPassword(), num, text)
                        .setOnCTDDataListener(adapter);
                break;
            case 49:
                Log.e("ddd","attemptWrite："+cmd);
                command = new CmdSetRemoteControlName(getPassword(), num, text)
                        .setOnCTDDataListener(adapter);
                break;
        }

        if (command != null) write(command);
    }


    /**
     * Forwards to CentreActivity's two-argument startActivity with the request code.
     */
    public void startActivity(Intent intent, int requestCode) {
        ((CentreActivity) getActivity()).startActivity(intent, requestCode);
    }

    /**
     * Notified from onHiddenChanged when this page becomes visible.
     */
    public interface OnPageSelectedListener {
        void onPageSelected(SetFragment fragment);

    }
}
