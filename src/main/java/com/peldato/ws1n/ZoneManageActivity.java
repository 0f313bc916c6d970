/*
 * Shows and edits the settings of one alarm zone on the connected device, and lists the
 * accessories paired to that zone. onCreate picks one of two layouts from the device flag bits,
 * and each onResume sends a zone query whose reply fills the attribute controls and the accessory
 * list. User edits go out as commands through write, and the device's replies come back through
 * the listener callbacks. Those callbacks update the shared state flags and the views, so a
 * control changes only after the device confirms. A pending "set" flag turns the next matching
 * reply into a success toast, and until a first reply arrives each edit sends a read instead of a
 * write. MAdapter holds the accessories as DeviceDataHolder rows, with an optional trailing row
 * that starts accessory coding; swiped rows offer rename and delete.
 */
package com.peldato.ws1n;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldato.numberpicker.NumberPicker;
import com.peldato.swipeitem.DividerItemDecoration;
import com.peldato.swipeitem.OnSwipeItemTouchListener;
import com.peldato.swipeitem.SwipeViewHolder;
import com.peldato.ws1n.baseactivity.Activity4Device;
import com.peldato.ws1n.protocol.CtdCommand;
import com.peldato.ws1n.protocol.ctd.commands.CmdEnterAccessoryCoding;
import com.peldato.ws1n.protocol.ctd.commands.CmdGetAccessoryName;
import com.peldato.ws1n.protocol.ctd.commands.CmdQueryAccessoryInZone;
import com.peldato.ws1n.protocol.ctd.commands.CmdRemoveAccessory;
import com.peldato.ws1n.protocol.ctd.commands.CmdSetAccessoryName;
import com.peldato.ws1n.protocol.ctd.commands.CmdZoneAttr;
import com.peldato.ws1n.protocol.ctd.commands.CmdZoneAvailable;
import com.peldato.ws1n.utils.CTDDeviceMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Each implemented listener receives the reply to the command of the same name, because every
 * command written here registers this activity with setOnCTDDataListener.
 */
public class ZoneManageActivity extends Activity4Device implements
        CompoundButton.OnCheckedChangeListener,
        CmdEnterAccessoryCoding.OnCTDDataListener,
        CmdQueryAccessoryInZone.OnCTDDataListener,
        CmdRemoveAccessory.OnCTDDataListener,
        CmdSetAccessoryName.OnCTDDataListener,
        CmdGetAccessoryName.OnCTDDataListener, CmdZoneAttr.OnCTDDataListener, CmdZoneAvailable.OnCTDDataListener {

    /**
     * Intent extra keys: the zone name becomes the top bar title, and the zone number defaults to
     * -1 when the extra is absent.
     */
    public static final String ZoneNameKey = "zoneName";
    public static final String ZoneNumKey = "zoneNum";
    /**
     * Zone number sent in every zone command; coding replies for any other zone are ignored by
     * comparing against it.
     */
    private int mZoneNum;
    private int deviceType;
    private boolean isNewZone;

    private RecyclerView mRecyclerView;

    private NumberPicker mPicker1;
    private NumberPicker mPicker2;
    private MAdapter mAdapter;
    /**
     * The radio button currently checked in the older layout; exclusivity is kept by hand in
     * onCheckedChanged and setAttributeChecked, not by a group.
     */
    private CompoundButton attributeChecked = null;

    private ImageView mImageDelayAlarm, mImageArm, mImageHomeArm, mImageDisarm;
    private ImageView mImageSirenAlarm;
    /**
     * Mirror the device state shown by the image switches. Click handlers send the negated value,
     * and the flags and images change only when a reply comes back through the set...Checked
     * methods.
     */
    private boolean isDelayAlarmChecked, isArmChecked, isHomeArmChecked, isDisarmChecked, isSirenAlarmChecked;
    private boolean isNewType, isGsmNewType;

    /**
     * Last location and alarm duration reported by the device. Toggling delay alarm resends these
     * instead of the picker values, so picker moves not yet confirmed are not sent with it.
     */
    private int currentLocation, currentAlarmDuration;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Device type and version combine into a bit flag; each of the three features below is on
        // only when all bits of its mask are present.
        deviceType = getDeviceInfo().getDeviceType();
        int deviceFlag = CTDDeviceMode.getFlag(deviceType, getDeviceInfo().getDeviceVersion());
        isGsmNewType = (deviceFlag & CTDDeviceMode.ZONE_MANAGE_TYPE) == CTDDeviceMode.ZONE_MANAGE_TYPE;
        // NEW_DEVICE needs both of its bits set; a single one of them does not count.
        isNewType = (deviceFlag & CTDDeviceMode.NEW_DEVICE) == CTDDeviceMode.NEW_DEVICE;
        isNewZone = (deviceFlag & CTDDeviceMode.NEW_ZONE_PRI) == CTDDeviceMode.NEW_ZONE_PRI;

        // The GSM-style layout uses two pickers and four image switches; the other layout uses
        // five attribute radio buttons plus home-arm and siren switches.
        if (isGsmNewType) {
            setContentView(R.layout.activity_zone_manage2);
            mPicker1 = (NumberPicker) findViewById(R.id.picker_1);
            mPicker2 = (NumberPicker) findViewById(R.id.picker_2);

            mImageDelayAlarm = (ImageView) findViewById(R.id.delay_alarm_switch);
            mImageArm = (ImageView) findViewById(R.id.arm_switch);
            mImageHomeArm = (ImageView) findViewById(R.id.home_arm_switch);
            mImageDisarm = (ImageView) findViewById(R.id.disarm_switch);

            if (isNewType) {
                mPicker1.postInvalidate();
                mPicker1.setMinValue(1);
                mPicker1.setMaxValue(10);
                mPicker1.setFormatter(new NumberPicker.Formatter() {
                    // Picker value i shows ids[i - 1]; for example, value 3 shows setup_location3.
                    // The range 1..10 matches the ten entries.
                    int[] ids = {R.string.setup_location1, R.string.setup_location2,
                            R.string.setup_location3, R.string.setup_location4,
                            R.string.setup_location5, R.string.setup_location6,
                            R.string.setup_location7, R.string.setup_location8,
                            R.string.setup_location9, R.string.setup_location10};

                    @Override
                    public String format(int i) {
                        return getString(ids[i - 1]);
                    }
                });
            } else {
                if (isNewZone) {
                    mPicker1.postInvalidate();
                    mPicker1.setMinValue(1);
                    mPicker1.setMaxValue(9);
                    mPicker1.setFormatter(new NumberPicker.Formatter() {
                        int[] ids = {R.string.setup_location1, R.string.setup_location2,
                                R.string.setup_location3, R.string.setup_location4,
                                R.string.setup_location5, R.string.setup_location6,
                                R.string.setup_location7, R.string.setup_location8,
                                R.string.setup_location9};

                        @Override
                        public String format(int i) {
                            return getString(ids[i - 1]);
                        }
                    });
                } else {
                    mPicker1.postInvalidate();
                    mPicker1.setMinValue(1);
                    mPicker1.setMaxValue(8);
                    mPicker1.setFormatter(new NumberPicker.Formatter() {
                        // This eight-entry table skips setup_location3, so value 3 shows
                        // setup_location4 and value 8 shows setup_location9. The number sent to
                        // the device is still the raw picker value.
                        int[] ids = {R.string.setup_location1, R.string.setup_location2,
                                R.string.setup_location4, R.string.setup_location5,
                                R.string.setup_location6, R.string.setup_location7,
                                R.string.setup_location8, R.string.setup_location9};

                        @Override
                        public String format(int i) {
                            return getString(ids[i - 1]);
                        }
                    });
                }
            }

            // Alarm duration runs 0..5, where 0 displays the close string. Other values are
            // printed with Locale.ROOT, which yields plain ASCII digits in every locale.
            mPicker2.setMinValue(0);
            mPicker2.setMaxValue(5);
            mPicker2.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int i) {
                    if (i == 0) return getString(R.string.close);
                    return String.format(Locale.ROOT, "%d", i);
                }
            });

            findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm sends both picker values together with the delay flag as last
                    // confirmed by the device.
                    sendAttributes2Attr(mPicker1.getValue(), mPicker2.getValue(), isDelayAlarmChecked);
                }
            });

            findViewById(R.id.delay_alarm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips only the delay alarm, keeping the location and duration the device
                    // last reported.
                    sendAttributes2Attr(currentLocation, currentAlarmDuration, !isDelayAlarmChecked);
                }
            });

            findViewById(R.id.arm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each availability switch flips its own flag and resends the other two as
                    // last confirmed, because the command always carries all three.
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


        } else {
            // All five attribute radio buttons share onCheckedChanged, which maps the checked one
            // to an attribute code.
            setContentView(R.layout.activity_zone_manage);
            ((CompoundButton) findViewById(R.id.radio_zone_normal)).setOnCheckedChangeListener(this);
            ((CompoundButton) findViewById(R.id.radio_zone_delay)).setOnCheckedChangeListener(this);
            ((CompoundButton) findViewById(R.id.radio_zone_doorbell)).setOnCheckedChangeListener(this);
            ((CompoundButton) findViewById(R.id.radio_zone_close)).setOnCheckedChangeListener(this);
            ((CompoundButton) findViewById(R.id.radio_zone_all)).setOnCheckedChangeListener(this);

            mImageHomeArm = (ImageView) findViewById(R.id.home_arm_switch);
            mImageSirenAlarm = (ImageView) findViewById(R.id.siren_alarm_switch);


            findViewById(R.id.home_arm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The attribute code is -1 when no radio is checked yet; it is passed through
                    // to CmdZoneAttr unchanged.
                    sendAttributes(getAttributeNum(), isSirenAlarmChecked, !isHomeArmChecked);
                }
            });

            findViewById(R.id.siren_alarm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAttributes(getAttributeNum(), !isSirenAlarmChecked, isHomeArmChecked);
                }
            });
        }

        mRecyclerView = (RecyclerView) findViewById(android.R.id.list);
        // When both flags hold, the accessory list is hidden but still gets its adapter and
        // listeners, so later reply callbacks can update it safely.
        if (isGsmNewType && isNewType) {
            mRecyclerView.setVisibility(View.INVISIBLE);
        }
        mAdapter = new MAdapter();

        mRecyclerView.setAdapter(mAdapter);
        // The swipe touch listener exposes the rename/delete actions that DeviceHolder rows carry
        // behind their content.
        mRecyclerView.addOnItemTouchListener(new OnSwipeItemTouchListener(mRecyclerView));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        Intent intent = getIntent();
        String title = intent.getStringExtra(ZoneNameKey);
        initTopBar(title);
        // The zone number is read after the views are built; onResume, which runs after onCreate,
        // is the first place that uses it.
        mZoneNum = intent.getIntExtra(ZoneNumKey, -1);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a button becoming checked sends anything. Unchecking the previous button fires this
        // listener with false, which is ignored, so each user pick sends one command.
        if (isChecked) {
            if (attributeChecked != null) {
                attributeChecked.setChecked(false);
            }
            attributeChecked = buttonView;
            sendAttributes(getAttributeNum(), isSirenAlarmChecked, isHomeArmChecked);
        }
    }

    /**
     * Until the first attribute reply (isRefreshed), the read form of CmdZoneAttr is sent instead,
     * so a first tap only loads the device's values. isSetZoneAttr marks the next attribute reply
     * as the confirmation of this write.
     */
    private void sendAttributes(int attrNum, boolean sirenAlarm, boolean homeArm) {
        if (isRefreshed) {
            write(new CmdZoneAttr(getPassword(),
                    mZoneNum, attrNum, sirenAlarm, homeArm).setOnCTDDataListener(this));
            isSetZoneAttr = true;
        } else {
            write(new CmdZoneAttr(getPassword(), mZoneNum, isGsmNewType)
                    .setOnCTDDataListener(this));
        }
    }

    private boolean isRefreshed2Attr = false;

    /**
     * Same read-before-write rule as sendAttributes, gated on its own flag for the
     * location/duration form of the attribute command.
     */
    private void sendAttributes2Attr(int currentLocation, int currentAlarmDuration, boolean delayAlarm) {
        if (isRefreshed2Attr) {
            write(new CmdZoneAttr(getPassword(), mZoneNum,
                    currentLocation, currentAlarmDuration, delayAlarm)
                    .setOnCTDDataListener(this));
            isSetZoneAttr = true;
        } else {
            write(new CmdZoneAttr(getPassword(), mZoneNum, isGsmNewType)
                    .setOnCTDDataListener(this));
        }
    }

    /**
     * Each flag is set the first time its reply type arrives and is never cleared, so writes are
     * enabled for the rest of the activity's life.
     */
    private boolean isRefreshed2Avail = false;
    private boolean isRefreshed = false;
    /**
     * Set after a write and cleared by the matching reply, which then shows the success toast
     * once; plain refreshes show nothing.
     */
    private boolean isSetZoneAttr = false;
    private boolean isSetZoneAvail = false;

    /**
     * Same pattern for availability: before the first availability reply, a tap sends the
     * read-only CmdZoneAvailable.
     */
    private void sendAttributes2Avail(boolean arm, boolean homeArm, boolean disarm) {
        if (isRefreshed2Avail) {
            write(new CmdZoneAvailable(getPassword(), mZoneNum,
                    arm, homeArm, disarm).setOnCTDDataListener(this));
            isSetZoneAvail = true;
        } else {
            write(new CmdZoneAvailable(getPassword(), mZoneNum).setOnCTDDataListener(this));
        }
    }


    /**
     * Maps the checked radio to the device attribute code: normal 1, delay 2, all 3, close 4,
     * doorbell 5. For example, radio_zone_all gives 3; no checked radio or an unknown id gives -1.
     */
    private int getAttributeNum() {
        if (attributeChecked == null) return -1;
        int num = -1;
        switch (attributeChecked.getId()) {
            case R.id.radio_zone_normal:
                num = 1;
                break;
            case R.id.radio_zone_delay:
                num = 2;
                break;
            case R.id.radio_zone_all:
                num = 3;
                break;
            case R.id.radio_zone_close:
                num = 4;
                break;
            case R.id.radio_zone_doorbell:
                num = 5;
                break;
        }
        return num;
    }

    /**
     * Inverse of getAttributeNum. A code outside 1..5 leaves id at 0 and changes nothing. The
     * target's listener is detached while it is checked, so a device-driven update does not send
     * the value straight back.
     */
    private void setAttributeChecked(int num) {
        int id = 0;
        switch (num) {
            case 1:
                id = R.id.radio_zone_normal;
                break;
            case 2:
                id = R.id.radio_zone_delay;
                break;
            case 3:
                id = R.id.radio_zone_all;
                break;
            case 4:
                id = R.id.radio_zone_close;
                break;
            case 5:
                id = R.id.radio_zone_doorbell;
                break;
        }
        if (id != 0) {
            CompoundButton target = (CompoundButton) findViewById(id);
            target.setOnCheckedChangeListener(null);
            if (attributeChecked != null) {
                // The previous button keeps its listener, but unchecking reports false, which
                // onCheckedChanged ignores.
                attributeChecked.setChecked(false);
            }
            target.setChecked(true);
            attributeChecked = target;
            attributeChecked.setOnCheckedChangeListener(this);
        }
    }

    /**
     * The XOR is true only when the new value differs from the stored flag, so the image state is
     * rebuilt only on a real change. The state is state_checked or 0, meaning no checked state.
     */
    private void setHomeArmChecked(boolean value) {
        if (value ^ isHomeArmChecked) {
            isHomeArmChecked = !isHomeArmChecked;
            mImageHomeArm.setImageState(new int[]{isHomeArmChecked ? android.R.attr.state_checked : 0}, true);
        }
    }

    /**
     * Same change-only update for the siren switch, which exists only in the older layout.
     */
    private void setSirenAlarm(boolean value) {
        if (value ^ isSirenAlarmChecked) {
            isSirenAlarmChecked = !isSirenAlarmChecked;
            mImageSirenAlarm.setImageState(new int[]{isSirenAlarmChecked ? android.R.attr.state_checked : 0}, true);
        }
    }

    /**
     * Same change-only update for the delay alarm switch, which exists only in the GSM-style
     * layout.
     */
    private void setDelayAlarmChecked(boolean value) {
        if (value ^ isDelayAlarmChecked) {
            isDelayAlarmChecked = !isDelayAlarmChecked;
            mImageDelayAlarm.setImageState(new int[]{isDelayAlarmChecked ? android.R.attr.state_checked : 0}, true);
        }
    }

    /**
     * Same change-only update for the arm switch, which exists only in the GSM-style layout.
     */
    private void setArmChecked(boolean value) {
        if (value ^ isArmChecked) {
            isArmChecked = !isArmChecked;
            mImageArm.setImageState(new int[]{isArmChecked ? android.R.attr.state_checked : 0}, true);
        }
    }

    /**
     * Same change-only update for the disarm switch, which exists only in the GSM-style layout.
     */
    private void setDisarmChecked(boolean value) {
        if (value ^ isDisarmChecked) {
            isDisarmChecked = !isDisarmChecked;
            mImageDisarm.setImageState(new int[]{isDisarmChecked ? android.R.attr.state_checked : 0}, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume refreshes the attributes and accessory list whenever the screen
        // returns to the foreground, including right after onCreate.
        write(new CmdQueryAccessoryInZone(getPassword(), mZoneNum, isGsmNewType)
                .setOnCTDDataListener(this));
    }

    /**
     * Builds the rename dialog inside a Runnable posted to the activity's handler, prefilled with
     * the current name, which may be null for an unnamed accessory.
     */
    private void showInputTextDialog(final int num, final String oldText) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(ZoneManageActivity.this, R.style.transDialog);
                dialog.setContentView(R.layout.dialog_input_text);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                final EditText editText = (EditText) dialog.findViewById(R.id.text);
                editText.setHint(R.string.input_new_name);
                editText.setText(oldText);
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The IME Done action submits. A hardware Enter is consumed on key-down
                        // and submits on key-up, so one press writes once.
                        if (EditorInfo.IME_ACTION_DONE == actionId) {
                            attemptWrite(num, v.getText().toString());
                            dialog.dismiss();
                        } else {
                            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    return true;
                                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                                    attemptWrite(num, v.getText().toString());
                                    dialog.dismiss();
                                }
                            }
                        }
                        // Returning false for Done and Enter-up lets the editor continue its
                        // default handling after the dialog is dismissed.
                        return false;
                    }
                });
                dialog.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        attemptWrite(num, editText.getText().toString());
                        dialog.dismiss();
                    }
                });

                dialog.show();
                // The soft keyboard is requested 200 ms after show, once the dialog window exists
                // and the field can take input.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager manager =
                                (InputMethodManager) editText.getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.showSoftInput(editText,
                                InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 200);
            }
        });
    }

    /**
     * The write carries the accessory number, not the row position; the reply triggers a re-read
     * of the name.
     */
    private void attemptWrite(int num, String name) {
        write(new CmdSetAccessoryName(getPassword(), num, name)
                .setOnCTDDataListener(this));
    }

    @Override
    public void onCTDReceiveEnterAccessoryCoding(int zoneNum, int deviceNum) {
        // Coding replies for other zones are dropped, and a device number of 0 adds no row.
        if (zoneNum != mZoneNum) {
            return;
        }
        if (deviceNum != 0) {
            DeviceDataHolder holder = new DeviceDataHolder();
            holder.setNum(deviceNum);
            // The new accessory is appended after the existing rows, ahead of the add row.
            mAdapter.addDevice(holder);
        }
    }

    @Override
    public void onCTDReceiveQueryAccessoryInZone(int zoneNum, int attr, boolean sirenAlarm,
                                                 boolean homeArm, int[] accessoryNums, String[] accessoryNames) {
        // Fills the attribute controls first. The list is replaced only when names arrive, so an
        // empty or null reply leaves the old rows in place. accessoryNums is indexed alongside
        // accessoryNames.
        onCTDReceiveZoneAttr(zoneNum, attr, sirenAlarm, homeArm);
        if (accessoryNames != null && accessoryNames.length > 0) {
            DeviceDataHolder[] holders = new DeviceDataHolder[accessoryNames.length];
            for (int i = 0; i < accessoryNames.length; i++) {
                DeviceDataHolder holder = new DeviceDataHolder();
                holder.setName(accessoryNames[i]);
                holder.setNum(accessoryNums[i]);
                holders[i] = holder;
            }
            mAdapter.setList(holders);
        }
    }

    @Override
    public void onCTDReceiveQueryAccessoryInZone(int zoneNumIndex, int location, int alarmDuration, boolean delayAlarm, boolean arm,
                                                 boolean homeArm, boolean disarm, int[] accessoryNums, String[] accessoryNames) {
        // The GSM-style reply carries both the attribute and availability parts, so it feeds both
        // callbacks, and both refreshed flags become true.
        onCTDReceiveZoneAttr(zoneNumIndex, location, alarmDuration, delayAlarm);
        onCTDReceiveZoneAvailable(zoneNumIndex, arm, homeArm, disarm);
        if (accessoryNames != null && accessoryNames.length > 0) {
            DeviceDataHolder[] holders = new DeviceDataHolder[accessoryNames.length];
            for (int i = 0; i < accessoryNames.length; i++) {
                DeviceDataHolder holder = new DeviceDataHolder();
                holder.setName(accessoryNames[i]);
                holder.setNum(accessoryNums[i]);
                holders[i] = holder;
            }
            mAdapter.setList(holders);
        }
    }

    @Override
    public void onCTDReceiveRemoveAccessory(int accessoryNum) {
        // A row is removed only after the device confirms, not when delete is tapped.
        mAdapter.removeDeviceByNum(accessoryNum);
    }

    @Override
    public void onCTDReceiveSetAccessoryName(int accessoryNum) {
        // After a rename succeeds, the name is read back so the row shows what the device stored.
        write(new CmdGetAccessoryName(getPassword(), accessoryNum)
                .setOnCTDDataListener(this));
    }

    @Override
    public void onCTDReceiveGetAccessoryName(int accessoryNum, String name) {
        mAdapter.setDeviceNameByNum(accessoryNum, name);
    }

    @Override
    public void onCTDReceiveZoneAttr(int zoneNumIndex, int attr, boolean sirenAlarm, boolean homeArm) {
        // Marking refreshed first means the next attribute tap writes instead of reading.
        // setAttributeChecked runs with its listener detached, so nothing is resent.
        isRefreshed = true;
        setHomeArmChecked(homeArm);
        setSirenAlarm(sirenAlarm);
        setAttributeChecked(attr);
        if (isSetZoneAttr) {
            isSetZoneAttr = false;
            showCorrectToast(R.string.modify_success);
        }
    }

    @Override
    public void onCTDReceiveZoneAttr(int zoneNumIndex, int location, int alarmDuration, boolean delayAlarm) {
        isRefreshed2Attr = true;
        setDelayAlarmChecked(delayAlarm);
        currentLocation = location;
        currentAlarmDuration = alarmDuration;
        // Pickers show the device's values; currentLocation and currentAlarmDuration keep the same
        // numbers for the delay-alarm toggle.
        mPicker1.setValue(location);
        mPicker2.setValue(alarmDuration);
        if (isSetZoneAttr) {
            isSetZoneAttr = false;
            showCorrectToast(R.string.modify_success);
        }
    }

    @Override
    public void onCTDReceiveZoneAvailable(int zoneNumIndex, boolean arm, boolean homeArm, boolean disarm) {
        // Shared by the query reply and direct availability replies; home arm appears in both
        // attribute forms, and setHomeArmChecked skips redundant image updates.
        isRefreshed2Avail = true;
        setArmChecked(arm);
        setHomeArmChecked(homeArm);
        setDisarmChecked(disarm);
        if (isSetZoneAvail) {
            isSetZoneAvail = false;
            showCorrectToast(R.string.modify_success);
        }
    }

    @Override
    protected void onSuccess(int what) {
        super.onSuccess(what);
        // Only result code 51 closes the progress dialog here; every other code is left to the
        // base class handler.
        if (what == 51) {
            cancelProgressDialog();
        }
    }

    @Override
    public void write(final CtdCommand ctdCommand) {
        super.write(ctdCommand);
        // Coding shows a progress dialog. If the command is still in the command cache 30 s later
        // (no reply removed it), it is dropped by its order key and the dialog is closed.
        if (ctdCommand instanceof CmdEnterAccessoryCoding) {
            showProgressDialog(getString(R.string.accessory_coding));
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getCommandCache().indexOfValue(ctdCommand) >= 0) {
                        getCommandCache().remove(ctdCommand.getOrder());
                        cancelProgressDialog();
                    }
                }
            }, 30000);
        }
    }

    /**
     * One accessory row: the number identifies it in commands, and the name may be empty until the
     * device reports one.
     */
    private class DeviceDataHolder {

        private int num;
        private String name;

        public void setNum(int num) {
            this.num = num;
        }

        public int getNum() {
            return num;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDisplayName() {
            // An unnamed accessory shows the accessory label followed by its number; for example,
            // num 4 gives that label plus "4".
            if (TextUtils.isEmpty(name)) {
                return getString(R.string.accessory) + num;
            }
            return name;
        }
    }

    /**
     * Positions 0..size-1 are devices; position size is the add row, present only when
     * getItemCount includes it.
     */
    private class MAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int type_add = 0;
        private final int type_device = 1;

        private List<DeviceDataHolder> mDevices = new ArrayList<>();

        @Override
        public int getItemViewType(int position) {
            // Only the position one past the last device is the add row; with no devices, position
            // 0 is the add row.
            if (position == mDevices.size()) {
                return type_add;
            }
            return type_device;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case type_add:
                    return new SimpleHolder(
                            LayoutInflater.from(parent.getContext()).inflate(
                                    R.layout.activity_zone_manage_add,
                                    parent,
                                    false
                            )
                    );
                case type_device:
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    View swipeContent = inflater.inflate(
                            R.layout.activity_zone_manage_device,
                            parent,
                            false
                    );
                    return new DeviceHolder(new SwipeViewHolder.SwipeHelper(
                            swipeContent,
                            true,
                            new View[]{inflater.inflate(
                                    R.layout.fragment_set_device_swipe_content,
                                    parent,
                                    false
                            )}
                    ));
            }
            // Only reached for a view type this adapter never returns.
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Recycled swipe rows are reset so a row left open does not show its actions on
            // another accessory.
            if (holder instanceof SwipeViewHolder) {
                ((SwipeViewHolder) holder).reset();
            }

            switch (getItemViewType(position)) {
                case type_add:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Accessory coding is started only in disarm mode; otherwise an error
                            // toast asks the user to disarm.
                            if (getDeviceInfo().getMode() == CTDDeviceMode.CTD_MODE_DISARM)
                                write(new CmdEnterAccessoryCoding(
                                        getPassword(), mZoneNum
                                ).setOnCTDDataListener(ZoneManageActivity.this));
                            else showErrorToast(R.string.need_disarm);
                        }
                    });
                    break;
                case type_device:
                    // The device is looked up at bind time only for the label; the click handlers
                    // re-read the position when clicked.
                    final DeviceDataHolder device = mDevices.get(position);
                    if (holder instanceof DeviceHolder) {
                        final DeviceHolder dHolder = (DeviceHolder) holder;
                        dHolder.nameView.setText(device.getDisplayName());
                        dHolder.renameBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read when the row is clicked, not when it was
                                // bound, because inserts and removals shift rows after binding. A
                                // row being removed has none.
                                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                DeviceDataHolder deviceDataHolder = mDevices.get(holder.getAdapterPosition());
                                showInputTextDialog(deviceDataHolder.getNum(), deviceDataHolder.getName());
                            }
                        });

                        dHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                // Deletion sends the device's accessory number; the row stays
                                // until onCTDReceiveRemoveAccessory confirms it.
                                write(new CmdRemoveAccessory(getPassword(),
                                        mDevices.get(holder.getAdapterPosition()).getNum())
                                        .setOnCTDDataListener(ZoneManageActivity.this));
                            }
                        });
                    }
                    break;
            }
        }

        /**
         * When the add row is omitted, getItemViewType never sees position == size, so only device
         * rows exist.
         */
        @Override
        public int getItemCount() {
            // these device types have no "add accessory" row
            switch (deviceType) {
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                    return mDevices.size();
                default:
                    return mDevices.size() + 1;
            }
        }

        public void addDevice(DeviceDataHolder device) {
            mDevices.add(device);
            // Inserts at size - 1, which pushes the add row (if present) down one place.
            notifyItemInserted(mDevices.size() - 1);
        }

        /**
         * Replaces every row and redraws the whole list, including the add row.
         */
        public void setList(DeviceDataHolder[] devices) {
            mDevices.clear();
            Collections.addAll(mDevices, devices);
            notifyDataSetChanged();
        }

        /**
         * Removes the first row with this number only; the break ends the loop right after
         * removal, before the iterator advances again.
         */
        public void removeDeviceByNum(int num) {
            for (DeviceDataHolder holder : mDevices) {
                if (holder.getNum() == num) {
                    int position = mDevices.indexOf(holder);
                    mDevices.remove(holder);
                    notifyItemRemoved(position);
                    break;
                }
            }
        }

        /**
         * Renames the first row with this number and redraws just that row; an unknown number
         * changes nothing.
         */
        public void setDeviceNameByNum(int num, String name) {
            for (DeviceDataHolder holder : mDevices) {
                if (holder.getNum() == num) {
                    holder.setName(name);
                    notifyItemChanged(mDevices.indexOf(holder));
                    break;
                }
            }
        }
    }

    /**
     * Looks up the name label and the delete and rename views once from the row's itemView.
     */
    class DeviceHolder extends SwipeViewHolder {

        TextView nameView;
        View delBtn;
        View renameBtn;

        public DeviceHolder(SwipeHelper swipeHelper) {
            super(swipeHelper);
            nameView = (TextView) itemView.findViewById(R.id.text);
            delBtn = itemView.findViewById(R.id.del_view);
            renameBtn = itemView.findViewById(R.id.rename_view);
        }
    }

    /**
     * The add row needs no view references; its click listener is set in onBindViewHolder.
     */
    class SimpleHolder extends RecyclerView.ViewHolder {

        public SimpleHolder(View itemView) {
            super(itemView);
        }
    }
}
