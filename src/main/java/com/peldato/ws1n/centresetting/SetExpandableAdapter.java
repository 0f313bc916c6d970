/*
 * Presents the device's settings as one flat RecyclerView list of collapsible groups. Each group
 * row is followed by its child rows only while the group is checked, and getDataHolder and indexOf
 * translate between list positions and the Group and Child objects in mList. Click listeners and
 * row buttons build protocol commands with the fragment's password, send them through
 * SetFragment.write and register this adapter for the reply. Each reply callback stores the
 * reported value in the matching Child or Group and refreshes only that row, so rows show what the
 * device reports rather than what was tapped. Per-command isSet flags make a success toast appear
 * only for replies to user-initiated writes. The constructor fixes which groups, layouts and
 * switches exist from deviceType and the needDataFlag bits.
 */
package com.peldato.ws1n.centresetting;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldato.numberpicker.NumberPicker;
import com.peldato.swipeitem.SwipeViewHolder;
import com.peldato.ws1n.CentreActivity;
import com.peldato.ws1n.R;
import com.peldato.ws1n.SetFragment;
import com.peldato.ws1n.centresetting.ctd.ChildDelay;
import com.peldato.ws1n.centresetting.ctd.ChildDevice;
import com.peldato.ws1n.centresetting.ctd.ChildInt;
import com.peldato.ws1n.centresetting.ctd.ChildList;
import com.peldato.ws1n.centresetting.ctd.ChildNetwork;
import com.peldato.ws1n.centresetting.ctd.ChildNumber;
import com.peldato.ws1n.centresetting.ctd.ChildSwitches;
import com.peldato.ws1n.centresetting.ctd.GroupRemote;
import com.peldato.ws1n.centresetting.ctd.GroupSingle;
import com.peldato.ws1n.centresetting.ctd.GroupSwitch;
import com.peldato.ws1n.centresetting.ctd.GroupSwitches;
import com.peldato.ws1n.centresetting.ctd.GroupZone;
import com.peldato.ws1n.protocol.ctd.commands.CmdAddZoneWithName;
import com.peldato.ws1n.protocol.ctd.commands.CmdAlarmVoice;
import com.peldato.ws1n.protocol.ctd.commands.CmdArmSMSPrompt;
import com.peldato.ws1n.protocol.ctd.commands.CmdCentrePhone;
import com.peldato.ws1n.protocol.ctd.commands.CmdDelayArmTime;
import com.peldato.ws1n.protocol.ctd.commands.CmdDoorPromptSwitch;
import com.peldato.ws1n.protocol.ctd.commands.CmdEnterRemoteControlCoding;
import com.peldato.ws1n.protocol.ctd.commands.CmdGetAllRemoteControlName;
import com.peldato.ws1n.protocol.ctd.commands.CmdGetAllZoneName;
import com.peldato.ws1n.protocol.ctd.commands.CmdGetRemoteControlName;
import com.peldato.ws1n.protocol.ctd.commands.CmdGetZoneName;
import com.peldato.ws1n.protocol.ctd.commands.CmdGsmPhone;
import com.peldato.ws1n.protocol.ctd.commands.CmdLowPowerPrompt;
import com.peldato.ws1n.protocol.ctd.commands.CmdPowerDownSMSPrompt;
import com.peldato.ws1n.protocol.ctd.commands.CmdQueryAccessoryOther;
import com.peldato.ws1n.protocol.ctd.commands.CmdRemoteSiren;
import com.peldato.ws1n.protocol.ctd.commands.CmdRemoveRemoteControl;
import com.peldato.ws1n.protocol.ctd.commands.CmdRemoveZone;
import com.peldato.ws1n.protocol.ctd.commands.CmdRingCount;
import com.peldato.ws1n.protocol.ctd.commands.CmdSetRemoteControlName;
import com.peldato.ws1n.protocol.ctd.commands.CmdSilentMode;
import com.peldato.ws1n.protocol.ctd.commands.CmdTamperSMSPrompt;
import com.peldato.ws1n.protocol.ctd.commands.CmdTelPhone;
import com.peldato.ws1n.protocol.ctd.commands.CmdTransmitCode;
import com.peldato.ws1n.protocol.ctd.commands.CmdUserId;
import com.peldato.ws1n.utils.CTDDeviceMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One instance is both the list adapter and the reply listener for every command it sends, so each
 * reply callback below works on the same Group and Child objects that the rows are bound from.
 */
public class SetExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        CmdDelayArmTime.OnCTDDataListener, CmdGetAllZoneName.OnCTDDataListener, CmdRemoveZone.OnCTDDataListener, CmdTransmitCode.OnCTDDataListener,
        CmdQueryAccessoryOther.OnCTDDataListener, CmdSetRemoteControlName.OnCTDDataListener, CmdAddZoneWithName.OnCTDDataListener,
        CmdGetZoneName.OnCTDDataListener, CmdGetRemoteControlName.OnCTDDataListener, CmdEnterRemoteControlCoding.OnCTDDataListener,
        CmdGetAllRemoteControlName.OnCTDDataListener, CmdRemoveRemoteControl.OnCTDDataListener, CmdTelPhone.OnCTDDataListener,
        CmdCentrePhone.OnCTDDataListener, CmdUserId.OnCTDDataListener, CmdRingCount.OnCTDDataListener, CmdGsmPhone.OnCTDDataListener,
        CmdLowPowerPrompt.OnCTDDataListener, CmdRemoteSiren.OnCTDDataListener, CmdTamperSMSPrompt.OnCTDDataListener, CmdAlarmVoice.OnCTDDataListener,
        CmdArmSMSPrompt.OnCTDDataListener, CmdPowerDownSMSPrompt.OnCTDDataListener,CmdDoorPromptSwitch.OnCTDDataListener,CmdSilentMode.OnCTDDataListener {
    /**
     * Switch labels in the order of their positions in the switches group. updateSwitch and
     * isSwitchesTip use the same indexes, from 0 for alarm voice to 5 for power-down SMS, so
     * reordering this array would make replies update the wrong rows.
     */
    private static final int[] switchNames = {
            R.string.alarm_voice,
            R.string.low_power_prompt,
            R.string.tamper_sms_prompt,
            R.string.remote_siren,
            R.string.arm_sms_prompt,
            R.string.power_down_sms_prompt
    };
    /**
     * Used for device types 5, 9 and 11. It is switchNames with silent mode appended at index 6,
     * the position that onCTDSilentMode updates.
     */
    private static final int[] switchNames2 = {
            R.string.alarm_voice,
            R.string.low_power_prompt,
            R.string.tamper_sms_prompt,
            R.string.remote_siren,
            R.string.arm_sms_prompt,
            R.string.power_down_sms_prompt,
            R.string.silent_mode
    };

    /**
     * Used for device type 2, whose switches group holds only the alarm voice switch, at index 0.
     */
    private static final int[] switchNames3 = {
            R.string.alarm_voice,
    };
    /**
     * Set when the user taps the siren-response switch and cleared by onCTDReceiveDelayArmTime,
     * because that switch is written through the delay command and answered by the delay reply.
     */
    private boolean isSetSiren2;
    /**
     * Each isSet flag follows the same rule: a click handler sets it right after writing a change,
     * and the matching reply handler clears it and shows one success toast. Replies to plain
     * queries find the flag false and stay silent.
     */
    private boolean isSetSiren;
    /**
     * The wireless siren, siren-response and door-prompt rows are single switch groups with no
     * children, so their checked state is the setting itself.
     */
    private GroupSwitch groupSiren;
    private GroupSwitch groupSiren2;
    private GroupSwitch groupDoorPrompt;
    private boolean isSetCentrePhone;
    private boolean isSetUserId;
    private boolean isSetRingCount;
    private boolean isSetTelPhone;
    private boolean isSetGsmPhone;
    private boolean isSetDelayArmTime;
    /**
     * Created once and returned by every later onCreateViewHolder call for that view type, because
     * there is only one phone child and its holder keeps the per-line view arrays.
     */
    private NumberHolder viewNumberGsm;
    private NumberHolder viewNumberPstn;
    /**
     * Layout ids of the phone lines, chosen in initNumber by device type. NumberHolder sizes its
     * arrays from these, and gsmIds stays null for the tel-only layout.
     */
    private int[] telIds;
    private int[] gsmIds;
    /**
     * Fixed rows and groups kept as fields so onBindViewHolder can tell rows apart by identity and
     * the reply handlers can reach the group they update.
     */
    private ChildList childAddZone;
    private ChildList childNewAccessory;
    private GroupZone groupZone;
    private ChildList childAddRemote;
    private GroupRemote groupRemote;
    private ChildNetwork childCentreNum;
    private GroupSingle groupCentreNum;
    private ChildInt childRingCount;
    private GroupSingle groupRingCount;
    private ChildNumber childNumber;
    private GroupSingle groupNumber;
    /**
     * Siren time, arm delay and alarm delay last reported by the device, starting at 3, 40 and 60.
     * onCTDReceiveDelayArmTime refreshes them only when the siren-response group exists. The
     * siren-response switch and the two-picker confirm button resend them, so a write that changes
     * one value keeps the other two.
     */
    private int _alarmTime = 3;
    private int _armDelay = 40;
    private int _alarmDelay = 60;
    private ChildDelay childDelay;
    private GroupSingle groupDelay;
    private GroupSwitches groupSwitches;
    /**
     * Pending-toast flags indexed by switch position. The array is sized from switchNames2 for
     * every device type, so index 6 for silent mode always exists.
     */
    private boolean[] isSwitchesTip;
    /**
     * Groups in display order. The list position of every row is computed from this array and each
     * group's checked state, so it must be set before any indexOf or getDataHolder call.
     */
    private Group[] mList;

    /**
     * View types. Each data holder is given one through setType, getItemViewType returns it, and
     * onCreateViewHolder picks the layout from it. type_group rows hold children, while
     * type_switch rows are single toggles.
     */
    private final int type_group = 1;
    private final int type_switch = 2;
    private final int type_delay_set = 3;
    private final int type_device = 4;
    private final int type_delay_set_wm = 12;

    /**
     * type_add and type_unattributed are the fixed rows inside the remote and zone groups.
     * type_number_gsm and type_number_pstn choose between the two phone layouts.
     */
    private final int type_add = 5;
    private final int type_unattributed = 6;
    private final int type_number_gsm = 7;
    private final int type_number_pstn = 8;
    private final int type_centre_num = 9;
    private final int type_switches = 10;
    private final int type_ring_count = 11;


    /**
     * Provides the command channel through write, the password sent with every command, string
     * lookups, dialogs and activity launching.
     */
    private SetFragment mFragment;
    /**
     * Device model number fixed at construction. It picks layouts, switch sets, fixed rows and
     * which queries are sent.
     */
    private int deviceType;

    public SetExpandableAdapter(SetFragment fragment, int deviceType, int needDataFlag) {
        this.mFragment = fragment;
        this.deviceType = deviceType;
        // The order of adds is the display order. Delay, remote and zone always come first, then
        // the optional number, centre, switches and ring-count groups, then the wireless siren
        // switch, the siren-response switch for types 3 and 5 to 9, and the optional door-prompt
        // switch.
        List<Group> list = new ArrayList<>();
        list.add(initDelay(deviceType));
        Log.e("wm2q", "SetExpandableAdapter: "+deviceType );
        list.add(initRemote(deviceType));

        list.add(initZone(deviceType));
        // needDataFlag bits: 1 switches, 2 phone numbers, 4 centre network, 8 ring count, 0x10 door prompt
        if ((needDataFlag & CTDDeviceMode.NUMBER_FUN) == CTDDeviceMode.NUMBER_FUN)
            list.add(initNumber(deviceType));
        if ((needDataFlag & CTDDeviceMode.CENTRE_FUN) == CTDDeviceMode.CENTRE_FUN)
            list.add(initCentreNum());
        // Bit 1 adds the switches group. initSwitches also assigns groupSwitches, which the block
        // after mList fills with children.
        if ((needDataFlag & 1) == 1)
            list.add(initSwitches(deviceType));
        if ((needDataFlag & CTDDeviceMode.RING_FUN) == CTDDeviceMode.RING_FUN)
            list.add(initRingCount());
        // The wireless siren switch is present for every device type, and its state is read
        // whenever the page is selected.
        list.add(initSiren());
        switch (deviceType){
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                list.add(initSiren2());
                break;
            default:
                break;
        }
        if ((needDataFlag & CTDDeviceMode.DOOR_OPEN_PROMPT) == CTDDeviceMode.DOOR_OPEN_PROMPT)
            list.add(initDoorPrompt());
        // mList must exist before the switch children are added below, because indexOf walks mList
        // to find the switches group's position.
        mList = list.toArray(new Group[]{});
        // The switch set follows deviceType: seven switches including silent mode for 5, 9 and 11,
        // only alarm voice for 2, and the six from switchNames otherwise. setList receives the
        // adapter and the group's current list position along with the new children.
        if ((needDataFlag & 1) == 1) {

            List<Child> listSwitches = new ArrayList<>();
            switch (deviceType){
                case 5:
                case 9:
                case 11:

                    for (int switchName : switchNames2) {
                        ChildSwitches childSwitches = new ChildSwitches( switchName);
                        childSwitches.setType(type_switches);
                        listSwitches.add(childSwitches);
                    }
                    groupSwitches.setList(this, indexOf(groupSwitches), listSwitches);
                    break;
                case 2:
                    for (int switchName : switchNames3) {
                        ChildSwitches childSwitches = new ChildSwitches( switchName);
                        childSwitches.setType(type_switches);
                        listSwitches.add(childSwitches);
                        Log.e("4ddd", "SetExpandableAdapter: "+childSwitches);
                    }
                    groupSwitches.setList(this, indexOf(groupSwitches), listSwitches);
                    Log.e("4ddd", "SetExpandableAdapter: "+listSwitches);
                    break;
                default:
                    for (int switchName : switchNames) {
                        ChildSwitches childSwitches = new ChildSwitches( switchName);
                        childSwitches.setType(type_switches);
                        listSwitches.add(childSwitches);
                    }
                    groupSwitches.setList(this, indexOf(groupSwitches), listSwitches);
                    break;
            }

        }
        // Each time the settings page is selected, the state shown on the always-visible switch
        // rows is re-read. This covers the wireless siren, the door prompt for types 4, 5, 9 and
        // 11, and the delay values, which also drive the siren-response switch. Groups with
        // children fetch their own data through their click listeners.
        mFragment.setOnPageSelectedListener(new SetFragment.OnPageSelectedListener() {
            @Override
            public void onPageSelected(SetFragment fragment) {
                fragment.write(new CmdTransmitCode(fragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                switch (deviceType) {
                    case 4:
                    case 5:
                    case 9:
                    case 11: {
                        fragment.write(new CmdDoorPromptSwitch(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                    }
                    break;
                }
                fragment.write(new CmdDelayArmTime(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));

            }
        });
    }

    /**
     * The phone child's view type comes from deviceType: a tel-only layout with five lines, or a
     * layout with six tel and three GSM lines. telIds/gsmIds must be set here before NumberHolder
     * is built, because its constructor sizes its arrays from them.
     */
    private Group initNumber(int deviceType) {
        childNumber = new ChildNumber( );
        switch (deviceType) {
            case 2:
                telIds = new int[]{R.id.tel_phone_0, R.id.tel_phone_1, R.id.tel_phone_2,
                        R.id.tel_phone_3, R.id.tel_phone_4};
                childNumber.setType(type_number_pstn);
                break;
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
                telIds = new int[]{
                        R.id.tel_phone_0, R.id.tel_phone_1, R.id.tel_phone_2,
                        R.id.tel_phone_3, R.id.tel_phone_4, R.id.tel_phone_5};
                gsmIds = new int[]{R.id.gsm_phone_0, R.id.gsm_phone_1, R.id.gsm_phone_2};
                childNumber.setType(type_number_gsm);
                break;
            default:
                break;
        }

        groupNumber = new GroupSingle(R.drawable.tele, R.string.phone_number_setting, childNumber);
        groupNumber.setType(type_group);
        // The group's listener asks the device for both the GSM and tel number lists, so the phone
        // lines are refilled from the device.
        groupNumber.setOnClickListener(new DataHolder.OnClickListener() {
            @Override
            public void onClick(RecyclerView.Adapter adapter, int i) {
                mFragment.write(new CmdGsmPhone(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                mFragment.write(new CmdTelPhone(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
            }
        });
        return groupNumber;
    }

    /**
     * Builds the centre-network group. Its single child holds both the centre number and the user
     * ID, and its listener reads both from the device.
     */
    private Group initCentreNum() {
        childCentreNum = new ChildNetwork( );
        childCentreNum.setType(type_centre_num);
        groupCentreNum = new GroupSingle(R.drawable.ppo, R.string.centre_net_setting, childCentreNum);
        groupCentreNum.setType(type_group);
        groupCentreNum.setOnClickListener(new DataHolder.OnClickListener() {
            @Override
            public void onClick(RecyclerView.Adapter adapter, int i) {
                mFragment.write(new CmdCentrePhone(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                mFragment.write(new CmdUserId(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
            }
        });
        return groupCentreNum;
    }

    /**
     * Creates the switches group without children; the constructor adds them once mList exists.
     * The listener is picked by deviceType so it queries only the switches that type shows: seven
     * for 5, 9 and 11, alarm voice alone for 2, and six otherwise.
     */
    private Group initSwitches(int deviceType) {
        isSwitchesTip = new boolean[switchNames2.length];
        groupSwitches = new GroupSwitches();
        groupSwitches.setType(type_group);

        switch (deviceType) {
            case 5:
            case 9:
            case 11:
                groupSwitches.setOnClickListener(new DataHolder.OnClickListener() {
                    @Override
                    public void onClick(RecyclerView.Adapter adapter, int i) {

                        mFragment.write(new CmdLowPowerPrompt(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                        mFragment.write(new CmdRemoteSiren(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                        mFragment.write(new CmdTamperSMSPrompt(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                        mFragment.write(new CmdAlarmVoice(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                        mFragment.write(new CmdArmSMSPrompt(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                        mFragment.write(new CmdPowerDownSMSPrompt(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                        mFragment.write(new CmdSilentMode(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                    }
                });
                break;
            case 2:
                groupSwitches.setOnClickListener(new DataHolder.OnClickListener() {
                    @Override
                    public void onClick(RecyclerView.Adapter adapter, int i) {


                        mFragment.write(new CmdAlarmVoice(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                        Log.e("44444", "receive" );

                    }
                });
                break;
            default:
                groupSwitches.setOnClickListener(new DataHolder.OnClickListener() {
                    @Override
                    public void onClick(RecyclerView.Adapter adapter, int i) {
                        mFragment.write(new CmdLowPowerPrompt(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                        mFragment.write(new CmdRemoteSiren(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                        mFragment.write(new CmdTamperSMSPrompt(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                        mFragment.write(new CmdAlarmVoice(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                        mFragment.write(new CmdArmSMSPrompt(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                        mFragment.write(new CmdPowerDownSMSPrompt(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                    }
                });
                break;
        }

        return groupSwitches;
    }

    /**
     * The single child holds the ring count. The group's listener reads it, and the picker bound
     * in onBindViewHolder writes it.
     */
    private Group initRingCount() {
        childRingCount = new ChildInt( );
        childRingCount.setType(type_ring_count);
        groupRingCount = new GroupSingle(R.drawable.bell_gsm, R.string.ring_count, childRingCount);
        groupRingCount.setType(type_group);
        groupRingCount.setOnClickListener(new DataHolder.OnClickListener() {
            @Override
            public void onClick(RecyclerView.Adapter adapter, int i) {
                mFragment.write(new CmdRingCount(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
            }
        });
        return groupRingCount;
    }
    /**
     * Types 3 and 5 to 9 get the layout with two pickers for arm and alarm delay, and set the
     * siren time through the siren-response switch instead. All other types get three pickers. The
     * group listener is empty because the delay values are read when the page is selected.
     */
    private Group initDelay(int deviceType) {
        childDelay = new ChildDelay( deviceType);
        switch (deviceType) {
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                childDelay.setType(type_delay_set_wm);
                break;
            default:
                childDelay.setType(type_delay_set);
                break;
        }
        groupDelay = new GroupSingle(R.drawable.image_1, R.string.delay_setting, childDelay);
        groupDelay.setType(type_group);
        groupDelay.setOnClickListener(new DataHolder.OnClickListener() {
            @Override
            public void onClick(RecyclerView.Adapter adapter, int i) {
            }
        });
        return groupDelay;
    }

    /**
     * Types 3, 5 to 9 and 11 get a remote group without an add row. Other types get an add row
     * that starts remote coding only while the device reports disarm mode, and shows an error
     * toast otherwise. In both cases the group's listener reloads all remote names.
     */
    private Group initRemote(int deviceType) {
        switch (deviceType) {
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:

                groupRemote = new GroupRemote();
                break;
            default:
                childAddRemote = new ChildList(false);
                childAddRemote.setOnClickListener(new DataHolder.OnClickListener() {
                    @Override
                    public void onClick(RecyclerView.Adapter adapter, int i) {
                        if (((CentreActivity) mFragment.getActivity()).getDeviceInfo().getMode() == CTDDeviceMode.CTD_MODE_DISARM) {
                            mFragment.write(new CmdEnterRemoteControlCoding(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                        } else {
                            ((CentreActivity) mFragment.getActivity()).showErrorToast(R.string.need_disarm);
                        }
                    }
                });
                childAddRemote.setType(type_add);
                groupRemote = new GroupRemote(childAddRemote);
                break;
        }

        groupRemote.setType(type_group);

        groupRemote.setOnClickListener(new DataHolder.OnClickListener() {
            @Override
            public void onClick(RecyclerView.Adapter adapter, int i) {
                mFragment.write(new CmdGetAllRemoteControlName(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
            }
        });
        return groupRemote;
    }


    /**
     * The zone group's fixed children depend on deviceType: none, only "add zone", or "new accessory"
     * plus "add zone".
     */
    private Group initZone(int deviceType) {
        switch (deviceType) {
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:

                groupZone = new GroupZone();
                break;
            case 11:
                childAddZone = new ChildList(false);
                childAddZone.setOnClickListener(new DataHolder.OnClickListener() {
                    @Override
                    public void onClick(RecyclerView.Adapter adapter, int i) {
                        // The add-zone dialog opens only once the zone list has been loaded, and
                        // it receives the value of getFreeZoneNum as the zone number to use.
                        if (groupZone.getChildList() != null)
                            mFragment.showInputTextDialog(42, groupZone.getFreeZoneNum(), SetExpandableAdapter.this, null);
                    }
                });
                childAddZone.setType(type_add);
                groupZone = new GroupZone(childAddZone);
                break;
            default:
                childAddZone = new ChildList(false);
                childAddZone.setOnClickListener(new DataHolder.OnClickListener() {
                    @Override
                    public void onClick(RecyclerView.Adapter adapter, int i) {
                        if (groupZone.getChildList() != null)
                            mFragment.showInputTextDialog(42, groupZone.getFreeZoneNum(), SetExpandableAdapter.this, null);
                    }
                });
                childAddZone.setType(type_add);

                childNewAccessory = new ChildList(false);
                childNewAccessory.setOnClickListener(new DataHolder.OnClickListener() {
                    @Override
                    public void onClick(RecyclerView.Adapter adapter, int i) {
                        // With more than two child rows, the new-accessory screen opens with
                        // request code 2. Otherwise, once the list is loaded, the user is told to
                        // add a zone first and the add-zone dialog opens directly.
                        if (groupZone.size() > 2) {
                            mFragment.startActivity(null, 2);
                        } else if (groupZone.getChildList() != null) {
                            ((CentreActivity) mFragment.getActivity()).showErrorToast(R.string.need_add_zone);
                            mFragment.showInputTextDialog(42, groupZone.getFreeZoneNum(), SetExpandableAdapter.this, null);
                        }
                    }
                });
                childNewAccessory.setType(type_unattributed);
                groupZone = new GroupZone(childNewAccessory, childAddZone);
                break;
        }
        groupZone.setType(type_group);

        // The group's listener reloads all zone names. Only types outside 3, 5 to 9 and 11 also
        // query accessories, and that reply decides whether the new-accessory row is marked.
        groupZone.setOnClickListener(new DataHolder.OnClickListener() {
            @Override
            public void onClick(RecyclerView.Adapter adapter, int i) {
                mFragment.write(new CmdGetAllZoneName(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                switch (deviceType) {
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 11:
                        break;
                    default:
                        mFragment.write(new CmdQueryAccessoryOther(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
                        break;
                }
            }
        });
        return groupZone;
    }

    /**
     * Sends the switch's checked state as 1 or 0. The row changes only when
     * onCTDReceiveTransmitCode reports the device state.
     */
    private Group initSiren() {
        groupSiren = new GroupSwitch(R.drawable.image_5, R.string.wireless_siren);
        groupSiren.setType(type_switch);
        groupSiren.setOnClickListener(new DataHolder.OnClickListener() {
            @Override
            public void onClick(RecyclerView.Adapter adapter, int i) {
                mFragment.write(new CmdTransmitCode(mFragment.getPassword(), (groupSiren.isChecked() ? 1 : 0)).setOnCTDDataListener(SetExpandableAdapter.this));
                isSetSiren = true;
            }
        });
        return groupSiren;
    }
    /**
     * The siren-response switch has no command of its own. It rewrites the delay settings with the
     * siren time set to 0 when unchecked, or to the last known time when checked.
     */
    private Group initSiren2() {
        groupSiren2 = new GroupSwitch(R.drawable.image_5, R.string.siren_response);
        groupSiren2.setType(type_switch);

        groupSiren2.setOnClickListener(new DataHolder.OnClickListener() {
            @Override
            public void onClick(RecyclerView.Adapter adapter, int i) {
                // A stored time of 0 is replaced by 3 before a checked write, so turning the
                // switch on never sends 0. For example, after a reply of (40, 60, 0), a checked
                // switch sends 40, 60, 3.
                if (_alarmTime == 0 && groupSiren2.isChecked()) {
                    _alarmTime = 3;
                }
                mFragment.write(new CmdDelayArmTime(mFragment.getPassword(), _armDelay, _alarmDelay, groupSiren2.isChecked() ? _alarmTime : 0).setOnCTDDataListener(SetExpandableAdapter.this));
                // The reply to this write arrives in onCTDReceiveDelayArmTime, which checks both
                // flags.
                isSetDelayArmTime=true;
                isSetSiren2 = true;

            }
        });

        return groupSiren2;
    }

    /**
     * Sends the door-prompt state as 1 or 0. The row follows the reply in
     * onCTDReceiveDoorPromptSwitch or a call to setDoorState.
     */
    private Group initDoorPrompt() {
        groupDoorPrompt = new GroupSwitch(R.drawable.image_6, R.string.door_open_prompt);
        groupDoorPrompt.setType(type_switch);
        groupDoorPrompt.setOnClickListener(new DataHolder.OnClickListener() {
            @Override
            public void onClick(RecyclerView.Adapter adapter, int i) {
                mFragment.write(new CmdDoorPromptSwitch(mFragment.getPassword(), (groupDoorPrompt.isChecked() ? 1 : 0)).setOnCTDDataListener(SetExpandableAdapter.this));
                isSetDoorPrompt = true;
            }
        });
        return groupDoorPrompt;
    }


    /**
     * The type stored on the group or child at this flat position selects the layout.
     */
    @Override
    public int getItemViewType(int position) {
        return getDataHolder(position).getType();
    }

    /**
     * Walks the groups while subtracting each one's row count (header plus children when checked).
     * Example: group A is checked with 3 children and B is unchecked, so positions are 0 A, 1 to 3
     * A's children, 4 B. Position 4 exceeds A's 3, becomes 0 and returns B. Position 2 returns
     * A.getChild(1). A position past the last group throws IndexOutOfBoundsException.
     */
    private DataHolder getDataHolder(int position) {
        for (Group group : mList) {
            int length = group.isChecked() ? group.size() : 0;
            if (position > length) {
                position -= length + 1;
                continue;
            } else if (position == 0) {
                return group;
            } else {
                return group.getChild(position - 1);
            }

        }
        throw new IndexOutOfBoundsException("getDataHolder 边界超限");
    }

    /**
     * Inverse of getDataHolder. It adds up the rows of the groups before the target, then adds 1
     * plus the child's index inside its group. With A checked holding 3 children, B is at 4 and
     * A's second child at 0 + 1 + 1 = 2. A child in an unchecked group, or one its group no longer
     * holds, gives -1.
     */
    private int indexOf(DataHolder dataHolder) {
        Group group;
        if (dataHolder instanceof Child) {
            group = ((Child) dataHolder).getGroup();
            if (!group.isChecked())
                return -1;
        } else group = (Group) dataHolder;
        int index = 0;
        for (Group group1 : mList) {
            if (group1 == group) {
                break;
            }
            index += (group1.isChecked() ? group1.size() : 0) + 1;
        }
        if (dataHolder == group) {
            return index;
        } else {
            int position = group.indexOf((Child) dataHolder);
            if (position != -1) {
                return index + position + 1;
            }
            return -1;
        }
    }

    /**
     * Refreshes a row by its data object. Rows hidden in an unchecked group or no longer in their
     * group have no position and are skipped.
     */
    private void notifyItemChanged(DataHolder dataHolder) {
        int position = indexOf(dataHolder);
        if (position != -1) {
            this.notifyItemChanged(position);
        }
    }

    /**
     * Maps each view type to a layout and holder. Group and switch rows share GroupHolder and
     * differ only in layout. Device rows are swipeable, with a second view for the swipe content.
     * An unknown type returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        switch (viewType) {
            case type_group:
            case type_switch: {
                return new GroupHolder(LayoutInflater.from(parent.getContext())
                        .inflate(viewType == type_group ? R.layout.fragment_set_group : R.layout.fragment_set_switch, parent, false));
            }
            // Both delay types share this case; the inner switch picks the three-picker or
            // two-picker holder.
            case type_delay_set:
            case type_delay_set_wm:{
                switch (viewType){
                    case type_delay_set:{
                        return new DelayHolder(LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.fragment_set_delay, parent, false));
                    }
                    case type_delay_set_wm:{
                        return new DelayHolderWm(LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.fragment_set_delay_wm, parent, false));
                    }
                    default:break;
                }
            }
            // Device rows wrap the row layout and its swipe content in a SwipeHelper. DeviceHolder
            // then looks up the name, delete and rename views from itemView.
            case type_device: {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                return new DeviceHolder(new SwipeViewHolder.SwipeHelper(layoutInflater.inflate(R.layout.fragment_set_device, parent, false),
                        true, new View[]{layoutInflater.inflate(R.layout.fragment_set_device_swipe_content, parent, false)}));
            }
            case type_add: {
                return new SimpleHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_set_add, parent, false));
            }
            // The unattributed row reuses the device layout with a fixed label and no swipe
            // behaviour.
            case type_unattributed: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_set_device, parent, false);
                ((TextView) view.findViewById(R.id.text)).setText(R.string.unattributed_accessories);
                return new SimpleHolder(view);
            }
            // Built once: every tel and GSM line in the layout is made visible with its icon, then
            // wrapped in NumberHolder. telIds and gsmIds must already be set by initNumber.
            case type_number_gsm: {
                if (viewNumberGsm == null) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_set_phone_num_gsm, parent, false);
                    for (int viewId : telIds) {
                        View telPhone = view.findViewById(viewId);
                        telPhone.setVisibility(View.VISIBLE);
                        ((ImageView) telPhone.findViewById(R.id.image)).setImageResource(R.drawable.telephone_2);
                    }
                    for (int viewId : gsmIds) {
                        View telPhone = view.findViewById(viewId);
                        telPhone.setVisibility(View.VISIBLE);
                        ((ImageView) telPhone.findViewById(R.id.image)).setImageResource(R.drawable.phone_3);
                    }
                    viewNumberGsm = new NumberHolder(view, type_number_gsm);
                }
                return viewNumberGsm;
            }
            // The tel-only layout only gets its icons set here, and the holder is cached just like
            // the GSM one.
            case type_number_pstn: {
                if (viewNumberPstn == null) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_set_phone_num_pstn, parent, false);
                    for (int viewId : telIds) {
                        ((ImageView) view.findViewById(viewId).findViewById(R.id.image))
                                .setImageResource(R.drawable.telephone_2);
                    }
                    viewNumberPstn = new NumberHolder(view, type_number_pstn);
                }
                return viewNumberPstn;
            }
            // User ID input is capped at 4 characters, which matches the exact-length check
            // applied when it is sent.
            case type_centre_num: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_set_single_edit, parent, false);
                ((ImageView) view.findViewById(R.id.user_id).findViewById(R.id.image))
                        .setImageResource(R.drawable.telephone);
                TextView textView = (TextView) view.findViewById(R.id.user_id).findViewById(R.id.text);
                textView.setHint(R.string.input_user_id);
                textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                ((ImageView) view.findViewById(R.id.center_num).findViewById(R.id.image))
                        .setImageResource(R.drawable.center);
                return new NetworkHolder(view);
            }
            case type_switches: {
                return new SwitchesHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_set_switchs, parent, false));
            }
            case type_ring_count: {
                return new PickerHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_set_ring_count, parent, false));
            }

        }
        return null;
    }

    /**
     * Partial rebind for phone lines. The payload is {tel indexes, gsm indexes}, and only those
     * lines get new text, enabled state and button state, so text typed into other lines is left
     * alone. Any other payload shape, or more than one payload, goes to super, which does a full
     * bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof NumberHolder && payloads != null && payloads.size() == 1) {
            NumberHolder holderNumber = (NumberHolder) holder;
            Object object = payloads.get(0);
            if (object instanceof int[][]) {
                int[][] indexes = (int[][]) object;
                if (indexes[0] != null && indexes[0].length > 0) {
                    TextView[] textViews = holderNumber.getTelText();
                    ImageView[] imageViews = holderNumber.getTelButtons();
                    for (int index : indexes[0]) {
                        String num = childNumber.getTel(index);
                        textViews[index].setText(num);
                        // A stored number locks the field and shows the button as checked, so the
                        // next click clears that line. An empty number leaves the field open for
                        // typing.
                        boolean isSet = !TextUtils.isEmpty(num);
                        textViews[index].setEnabled(!isSet);
                        imageViews[index].setImageState(new int[]{isSet ? android.R.attr.state_checked : 0}, true);
                    }
                }
                // The phone-only layout has no GSM lines to show a GSM reply in.
                if (indexes[1] != null && indexes[1].length > 0 && holderNumber.getGsmText() != null) {
                    TextView[] textViews = holderNumber.getGsmText();
                    ImageView[] imageViews = holderNumber.getGsmButtons();
                    for (int index : indexes[1]) {
                        String num = childNumber.getGsm(index);
                        textViews[index].setText(num);
                        boolean isSet = !TextUtils.isEmpty(num);
                        textViews[index].setEnabled(!isSet);
                        imageViews[index].setImageState(new int[]{isSet ? android.R.attr.state_checked : 0}, true);
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Resolves the row's data, then binds according to the group that owns it. Click listeners are
     * reattached on every bind and read the child's current value when clicked, not the value it
     * had at bind time.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Swipe holders are reset before each bind because one holder is reused across different
        // device rows.
        if (holder instanceof SwipeViewHolder)
            ((SwipeViewHolder) holder).reset();
        DataHolder dataHolder = getDataHolder(position);
        Group group;
        Child child = null;
        if (dataHolder instanceof Group) group = (Group) dataHolder;
        else {
            child = (Child) dataHolder;
            group = child.getGroup();
        }
        // Headers show the icon, the name and an indicator that is checked when the group is
        // checked. A click is handed to the Group together with this adapter and the holder.
        if (child == null && holder instanceof GroupHolder) {
            final GroupHolder holderGroup = (GroupHolder) holder;
            holderGroup.imageView.setImageResource(group.getDrawableId());
            holderGroup.textView.setText(group.getNameId());
            holderGroup.indicator.setImageState(new int[]{group.isChecked() ? android.R.attr.state_checked : 0}, false);
            final Group clickGroup = group;
            holderGroup.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickGroup.click(SetExpandableAdapter.this, holder);
                }
            });
        } else if (group == groupRingCount) {
            // The range is 1 to 10, shown as two digits (3 becomes "03"). Confirm writes the
            // picker value and marks the write so its reply toasts.
            if (child == childRingCount && holder instanceof PickerHolder) {
                final PickerHolder holderPicker = (PickerHolder) holder;
                holderPicker.picker.setMinValue(1);
                holderPicker.picker.setMaxValue(10);
                holderPicker.picker.setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return String.format(Locale.ROOT, "%02d", value);
                    }
                });
                holderPicker.picker.setValue(childRingCount.getAnInt());
                holderPicker.confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFragment.write(new CmdRingCount(mFragment.getPassword(), holderPicker.picker.getValue()).setOnCTDDataListener(SetExpandableAdapter.this));
                        isSetRingCount = true;
                    }
                });
            }
        } else if (group == groupCentreNum) {
            if (child == childCentreNum && holder instanceof NetworkHolder) {
                final NetworkHolder holderNetwork = (NetworkHolder) holder;
                holderNetwork.centreNumText.setText(childCentreNum.getCentreNum());
                boolean isSet = !TextUtils.isEmpty(childCentreNum.getCentreNum());
                holderNetwork.centreNumText.setEnabled(!isSet);
                holderNetwork.centreNumBtn.setImageState(new int[]{isSet ? android.R.attr.state_checked : 0}, true);
                holderNetwork.centreNumBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 1 is the only centre number this screen edits, which matches
                        // onCTDReceiveCentrePhone accepting only number 1. If a number is stored,
                        // the click clears it by sending an empty string. Otherwise the typed text
                        // is sent, and empty input gets a required-field error.
                        int type = 1;
                        boolean isClear = !TextUtils.isEmpty(childCentreNum.getCentreNum());
                        String text = holderNetwork.centreNumText.getText().toString();
                        if (isClear || !TextUtils.isEmpty(text)) {
                            if (isClear)
                                text = "";
                            mFragment.write(new CmdCentrePhone(mFragment.getPassword(), type, text).setOnCTDDataListener(SetExpandableAdapter.this));
                            isSetCentrePhone = true;
                        } else {
                            holderNetwork.centreNumText.setError(mFragment.getString(R.string.error_field_required));
                        }
                    }
                });
                holderNetwork.userIdText.setText(childCentreNum.getUserId());
                isSet = !TextUtils.isEmpty(childCentreNum.getUserId());
                holderNetwork.userIdText.setEnabled(!isSet);
                holderNetwork.userIdBtn.setImageState(new int[]{isSet ? android.R.attr.state_checked : 0}, true);
                holderNetwork.userIdBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing skips the length rule. Setting needs exactly 4 characters, so
                        // "123" shows the invalid-code error for 4, while "1234" is sent.
                        boolean isClear = !TextUtils.isEmpty(childCentreNum.getUserId());
                        String text = holderNetwork.userIdText.getText().toString();
                        if (isClear || !TextUtils.isEmpty(text)) {
                            if (!isClear && text.length() != 4) {
                                holderNetwork.userIdText.setError(mFragment.getString(R.string.error_invalid_code, 4));
                            } else {
                                if (isClear)
                                    text = "";
                                mFragment.write(new CmdUserId(mFragment.getPassword(), text).setOnCTDDataListener(SetExpandableAdapter.this));
                                isSetUserId = true;
                            }
                        } else {
                            holderNetwork.userIdText.setError(mFragment.getString(R.string.error_field_required));
                        }
                    }
                });

            }
        } else if (group == groupNumber) {
            if (child == childNumber && holder instanceof NumberHolder) {
                final NumberHolder holderNumber = (NumberHolder) holder;
                TextView[] textViews = holderNumber.getTelText();
                ImageView[] imageViews = holderNumber.getTelButtons();
                if (textViews != null) {
                    // Line index i is sent as number i + 1, and the reply's number - 1 maps back.
                    // For example, the third line goes out as 3 and returns to index 2.
                    for (int index = 0; index < textViews.length; index++) {
                        final int idIndex = index;
                        String num = childNumber.getTel(index);
                        textViews[index].setText(num);
                        boolean isSet = !TextUtils.isEmpty(num);
                        textViews[index].setEnabled(!isSet);
                        imageViews[index].setImageState(new int[]{isSet ? android.R.attr.state_checked : 0}, true);
                        final TextView textTel = textViews[index];
                        imageViews[index].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean isClear = !TextUtils.isEmpty(childNumber.getTel(idIndex));
                                String text = textTel.getText().toString();
                                if (isClear || !TextUtils.isEmpty(text)) {
                                    if (isClear)
                                        text = "";
                                    mFragment.write(new CmdTelPhone(mFragment.getPassword(), (idIndex + 1), text).setOnCTDDataListener(SetExpandableAdapter.this));
                                    isSetTelPhone = true;
                                } else {
                                    textTel.setError(mFragment.getString(R.string.error_field_required));
                                }
                            }
                        });
                    }
                }
                // The GSM arrays are null in the tel-only layout, so this block is skipped there.
                TextView[] textViewsGsm = holderNumber.getGsmText();
                ImageView[] imageViewsGsm = holderNumber.getGsmButtons();
                if (textViewsGsm != null) {
                    for (int index = 0; index < textViewsGsm.length; index++) {
                        final int idIndex = index;
                        String num = childNumber.getGsm(index);
                        textViewsGsm[index].setText(num);
                        boolean isSet = !TextUtils.isEmpty(num);
                        textViewsGsm[index].setEnabled(!isSet);
                        imageViewsGsm[index].setImageState(new int[]{isSet ? android.R.attr.state_checked : 0}, true);
                        final TextView textTel = textViewsGsm[index];
                        imageViewsGsm[index].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean isClear = !TextUtils.isEmpty(childNumber.getGsm(idIndex));
                                String text = textTel.getText().toString();
                                if (isClear || !TextUtils.isEmpty(text)) {
                                    if (isClear)
                                        text = "";
                                    mFragment.write(new CmdGsmPhone(mFragment.getPassword(), (idIndex + 1), text).setOnCTDDataListener(SetExpandableAdapter.this));
                                    isSetGsmPhone = true;
                                } else {
                                    textTel.setError(mFragment.getString(R.string.error_field_required));
                                }
                            }
                        });
                    }
                }
            }
        } else if (group == groupDelay) {
            // Picker 0 is the siren time, 1 the out (arm) delay and 2 the in (alarm) delay. These
            // match ChildDelay values 0 to 2 as filled by onCTDReceiveDelayArmTime, and each
            // picker's range and value come from that index.
            if (child == childDelay && holder instanceof DelayHolder) {
                final DelayHolder holderDelay = (DelayHolder) holder;
                for (int index = 0; index < holderDelay.pickers.length; index++) {
                    final NumberPicker picker = holderDelay.pickers[index];
                    picker.setMaxValue(childDelay.getMaxValue(index));
                    picker.setMinValue(childDelay.getMinValue(index));
                    picker.setFormatter(new NumberPicker.Formatter() {
                        @Override
                        public String format(int value) {
                            return String.format(Locale.ROOT, "%02d", value);
                        }
                    });
                    picker.setValue(childDelay.getValue(index));
                }
                holderDelay.confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // CmdDelayArmTime takes out delay, in delay and siren time, so the pickers
                        // are passed as 1, 2, 0.
                        mFragment.write(new CmdDelayArmTime(mFragment.getPassword(), holderDelay.pickers[1].getValue(), holderDelay.pickers[2].getValue(), holderDelay.pickers[0].getValue()).setOnCTDDataListener(SetExpandableAdapter.this));
                        isSetDelayArmTime = true;
                    }
                });
                holderDelay.restoreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends ChildDelay's defaults in the same order. The pickers move only
                        // when the reply refreshes the row.
                        mFragment.write(new CmdDelayArmTime(mFragment.getPassword(), childDelay.getDefaultValue(1), childDelay.getDefaultValue(2), childDelay.getDefaultValue(0)).setOnCTDDataListener(SetExpandableAdapter.this));
                        isSetDelayArmTime = true;
                    }
                });
            }else  if (child == childDelay && holder instanceof DelayHolderWm) {
                final DelayHolderWm holderDelay = (DelayHolderWm) holder;
                // The WM layout has no picker for the siren time, so pickers map to values 1 and 2
                for (int index = 0; index < holderDelay.pickers.length; index++) {
                    final NumberPicker picker = holderDelay.pickers[index];
                    picker.setMaxValue(childDelay.getMaxValue(index+1));
                    picker.setMinValue(childDelay.getMinValue(index+1));
                    picker.setFormatter(new NumberPicker.Formatter() {
                        @Override
                        public String format(int value) {
                            return String.format(Locale.ROOT, "%02d", value);
                        }
                    });
                    picker.setValue(childDelay.getValue(index+1));
                }
                holderDelay.confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the two delays come from the pickers. The siren time is the value
                        // held in _alarmTime, so confirming here keeps the siren time the device
                        // last reported or the siren switch last set.
                        mFragment.write(new CmdDelayArmTime(mFragment.getPassword(), holderDelay.pickers[0].getValue(), holderDelay.pickers[1].getValue(), _alarmTime).setOnCTDDataListener(SetExpandableAdapter.this));
                        isSetDelayArmTime = true;
                    }
                });
                holderDelay.restoreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike confirm, restore also resets the siren time to its default, which
                        // the reply then reflects in the siren-response switch.
                        mFragment.write(new CmdDelayArmTime(mFragment.getPassword(), childDelay.getDefaultValue(1), childDelay.getDefaultValue(2), childDelay.getDefaultValue(0)).setOnCTDDataListener(SetExpandableAdapter.this));
                        isSetDelayArmTime = true;
                    }
                });
            }
        } else if (group == groupSwitches) {
            // Each switch row sends the opposite of its checked state and sets its toast flag at
            // the index updateSwitch will use. The row flips only when the matching reply calls
            // updateSwitch.
            if (groupSwitches.indexOf(child) != -1 && holder instanceof SwitchesHolder && child instanceof ChildSwitches) {
                final SwitchesHolder holderSwitches = (SwitchesHolder) holder;
                final ChildSwitches childSwitches = (ChildSwitches) child;
                holderSwitches.nameView.setText(childSwitches.getNameId());
                holderSwitches.indicator.setImageState(new int[]{childSwitches.isChecked() ? android.R.attr.state_checked : 0}, true);
                holderSwitches.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean select = !childSwitches.isChecked();
                        switch (childSwitches.getNameId()) {
                            case R.string.alarm_voice:
                                mFragment.write(new CmdAlarmVoice(mFragment.getPassword(), select).setOnCTDDataListener(SetExpandableAdapter.this));
                                Log.e("44444", "send: "+select );
                                isSwitchesTip[0] = true;
                                break;
                            case R.string.low_power_prompt:
                                mFragment.write(new CmdLowPowerPrompt(mFragment.getPassword(), select).setOnCTDDataListener(SetExpandableAdapter.this));
                                isSwitchesTip[1] = true;
                                break;
                            case R.string.tamper_sms_prompt:
                                mFragment.write(new CmdTamperSMSPrompt(mFragment.getPassword(), select).setOnCTDDataListener(SetExpandableAdapter.this));
                                isSwitchesTip[2] = true;
                                break;
                            case R.string.remote_siren:
                                mFragment.write(new CmdRemoteSiren(mFragment.getPassword(), select).setOnCTDDataListener(SetExpandableAdapter.this));
                                isSwitchesTip[3] = true;
                                break;
                            case R.string.silent_mode:
                                mFragment.write(new CmdSilentMode(mFragment.getPassword(), select).setOnCTDDataListener(SetExpandableAdapter.this));
                                isSwitchesTip[6] = true;
                                break;
                            case R.string.arm_sms_prompt:
                                mFragment.write(new CmdArmSMSPrompt(mFragment.getPassword(), select).setOnCTDDataListener(SetExpandableAdapter.this));
                                isSwitchesTip[4] = true;
                                break;
                            case R.string.power_down_sms_prompt:
                                mFragment.write(new CmdPowerDownSMSPrompt(mFragment.getPassword(), select).setOnCTDDataListener(SetExpandableAdapter.this));
                                isSwitchesTip[5] = true;
                                break;

                        }
                    }
                });
            }
        } else if (group == groupRemote) {
            // The add-remote row reuses the add layout with its own label and forwards clicks to
            // the child, whose listener from initRemote checks the disarm mode.
            if (child == childAddRemote) {
                ((TextView) holder.itemView.findViewById(R.id.text)).setText(R.string.add_remote_control);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        childAddRemote.click(SetExpandableAdapter.this, holder);
                    }
                });
            } else if (groupRemote.indexOf(child) != -1 && holder instanceof DeviceHolder && child instanceof ChildDevice) {
                DeviceHolder deviceHolder = (DeviceHolder) holder;
                final ChildDevice childDevice = (ChildDevice) child;
                deviceHolder.nameView.setText(childDevice.getDisplayName(mFragment.getString(R.string.remote_control)));
                deviceHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFragment.write(new CmdRemoveRemoteControl(mFragment.getPassword(), childDevice.getNum()).setOnCTDDataListener(SetExpandableAdapter.this));
                    }
                });
                deviceHolder.renameBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rename dialog is opened with the remote's number and current name as
                        // the starting text.
                        mFragment.showInputTextDialog(49, childDevice.getNum(), SetExpandableAdapter.this, childDevice.getName());
                    }
                });
                // Cleared because DeviceHolder is also used for zone rows, whose item click opens
                // a zone screen. A recycled holder would otherwise keep that listener on a remote
                // row.
                deviceHolder.itemView.setOnClickListener(null);
            }
        } else if (group == groupZone) {
            if (child == childAddZone) {
                ((TextView) holder.itemView.findViewById(R.id.text)).setText(R.string.add_zone);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        childAddZone.click(SetExpandableAdapter.this, holder);
                    }
                });
            } else if (groupZone.isHasNewAccessory() && child == childNewAccessory) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        childNewAccessory.click(SetExpandableAdapter.this, holder);
                    }
                });
            } else if (groupZone.indexOf(child) != -1 && holder instanceof DeviceHolder && child instanceof ChildDevice) {
                DeviceHolder deviceHolder = (DeviceHolder) holder;
                final ChildDevice childDevice = (ChildDevice) child;
                deviceHolder.nameView.setText(childDevice.getDisplayName(mFragment.getString(R.string.zone)));
                deviceHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFragment.write(new CmdRemoveZone(mFragment.getPassword(), childDevice.getNum()).setOnCTDDataListener(SetExpandableAdapter.this));
                    }
                });
                deviceHolder.renameBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFragment.showInputTextDialog(42, childDevice.getNum(), SetExpandableAdapter.this, childDevice.getName());
                    }
                });
                // Opening a zone passes its display name and number as extras to the fragment's
                // startActivity with request code 1.
                deviceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("zoneName", childDevice.getDisplayName(mFragment.getString(R.string.zone)));
                        intent.putExtra("zoneNum", childDevice.getNum());
                        mFragment.startActivity(intent, 1);
                    }
                });
            }
        }
    }

    /**
     * Recolours the picker's selection divider by writing a ColorDrawable into its private
     * mSelectionDivider field through reflection. getDeclaredField looks only at the picker's own
     * class. Any failure is printed and leaves the picker unchanged, and a null picker is ignored.
     */
    public static void setDividerColor(NumberPicker picker) {
        if (picker == null)
            return;
        try {
            Field pf = picker.getClass().getDeclaredField("mSelectionDivider");
            pf.setAccessible(true);
            pf.set(picker, new ColorDrawable(picker.getResources().getColor(R.color.colorPrimary)));
            picker.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Each group counts as one row plus its children while checked. For example, a checked
        // group with 3 children and an unchecked one give 5.
        int length = 0;
        for (Group group : mList) {
            length += (group.isChecked() ? group.size() : 0) + 1;
        }
        return length;
    }

    /**
     * Removes the zone only if it is listed; a reply for an unknown number changes nothing.
     */
    @Override
    public void onCTDReceiveRemoveZone(int zoneNum) {
        ChildDevice childDevice = groupZone.findChild(zoneNum);
        if (childDevice != null) {
            groupZone.remove(SetExpandableAdapter.this, indexOf(groupZone), childDevice);
        }
    }

    /**
     * Reports the wireless siren state, both after a user write and for the page-selected query.
     */
    @Override
    public void onCTDReceiveTransmitCode(boolean select) {
        groupSiren.setChecked(select);
        notifyItemChanged(groupSiren);
        if (isSetSiren) {
            isSetSiren = false;
            ((CentreActivity) mFragment.getActivity()).showCorrectToast(R.string.modify_success);
        }

    }

    /**
     * ORs all bytes together, so any set bit in any byte marks a new accessory. For example {0, 0,
     * 4} gives 4 and true, while all zeros give false.
     */
    @Override
    public void onCTDReceiveQueryAccessoryOther(byte[] bits) {
        byte bit = 0;
        for (byte b : bits) {
            bit |= b;
        }
        groupZone.setHasNewAccessory(SetExpandableAdapter.this, indexOf(groupZone), bit != 0);
    }

    /**
     * After a rename is acknowledged, that remote's name is read back, so the row shows the name
     * the device stores.
     */
    @Override
    public void onCTDReceiveSetRemoteControlName(int number) {
        mFragment.write(new CmdGetRemoteControlName(mFragment.getPassword(), number).setOnCTDDataListener(SetExpandableAdapter.this));
    }

    /**
     * Zone 0 is ignored. A zone not yet listed is added without a name, and in both cases its name
     * is requested so onCTDReceiveGetZoneName can fill it.
     */
    @Override
    public void onCTDReceiveAddZoneWithName(int zoneNum) {
        if (zoneNum == 0) return;
        ChildDevice childDevice = groupZone.findChild(zoneNum);
        if (childDevice == null) {
            childDevice = new ChildDevice();
            childDevice.setType(type_device);
            childDevice.setNum(zoneNum);
            groupZone.add(SetExpandableAdapter.this, indexOf(groupZone), childDevice);
        }
        mFragment.write(new CmdGetZoneName(mFragment.getPassword(), zoneNum).setOnCTDDataListener(SetExpandableAdapter.this));

    }

    /**
     * Zone 0 is always labelled as unattributed accessories, whatever name the device sends. Names
     * for zones not in the list are dropped.
     */
    @Override
    public void onCTDReceiveGetZoneName(int zoneNum, String name) {
        if (zoneNum == 0)
            name = mFragment.getString(R.string.unattributed_accessories);
        ChildDevice childDevice = groupZone.findChild(zoneNum);
        if (childDevice != null) {
            childDevice.setName(name);
            notifyItemChanged(childDevice);
        }

    }

    /**
     * Updates only a remote that is already listed, then refreshes its row if visible.
     */
    @Override
    public void onCTDReceiveGetRemoteControlName(int remoteControlNum, String name) {
        ChildDevice childDevice = groupRemote.findChild(remoteControlNum);
        if (childDevice != null) {
            childDevice.setName(name);
            notifyItemChanged(childDevice);
        }
    }

    /**
     * Called when coding a new remote ends. A reported number of 0 adds nothing, and the added row
     * has no name until a name reply fills it.
     */
    @Override
    public void onCTDReceiveEnterRemoteControlCoding(int remoteControlNum) {
        if (remoteControlNum == 0) return;
        // A remote already listed is not added twice.
        if (groupRemote.findChild(remoteControlNum) != null) return;
        ChildDevice childDevice = new ChildDevice();
        childDevice.setType(type_device);
        childDevice.setNum(remoteControlNum);
        groupRemote.add(SetExpandableAdapter.this, indexOf(groupRemote), childDevice);
    }

    /**
     * Replaces the whole remote list. names.length sets the count, so nums must have at least as
     * many entries.
     */
    @Override
    public void onCTDReceiveGetAllRemoteControlName(int[] nums, String[] names) {
        List<Child> list = new ArrayList<>();
        for (int index = 0; index < names.length; index++) {
            ChildDevice childDevice = new ChildDevice();
            childDevice.setNum(nums[index]);
            childDevice.setName(names[index]);
            childDevice.setType(type_device);
            list.add(childDevice);
        }
        groupRemote.setList(SetExpandableAdapter.this, indexOf(groupRemote), list);
    }

    @Override
    public void onCTDReceiveRemoveRemoteControl(int remoteControlNum) {
        ChildDevice childDevice = groupRemote.findChild(remoteControlNum);
        if (childDevice != null) {
            groupRemote.remove(SetExpandableAdapter.this, indexOf(groupRemote), childDevice);
        }
    }

    /**
     * number is 1-based, and only the changed tel line is rebound through the payload path.
     */
    @Override
    public void onCTDReceiveTelPhone(int number, String phone) {
        childNumber.setTel(number - 1, phone);
        int index = indexOf(childNumber);
        if (index != -1) {
            notifyItemChanged(index, new int[][]{{number - 1}, null});
        }
        if (isSetTelPhone) {
            isSetTelPhone = false;
            ((CentreActivity) mFragment.getActivity()).showCorrectToast(R.string.modify_success);
        }
    }

    /**
     * Refreshes every tel line: the payload lists indexes 0 to n-1, so five numbers give {0, 1, 2,
     * 3, 4}.
     */
    @Override
    public void onCTDReceiveQueryTelPhone(String[] phones) {
        childNumber.setTels(phones);
        int index = indexOf(childNumber);
        if (index != -1) {
            int[] order = new int[phones.length];
            for (int i = 0; i < phones.length; i++) {
                order[i] = i;
            }
            notifyItemChanged(index, new int[][]{order, null});
        }
    }

    /**
     * Only centre number 1 is shown, and replies for other numbers are ignored.
     */
    @Override
    public void onCTDReceiveCentrePhone(int number, String phone) {
        if (number != 1) return;
        childCentreNum.setCentreNum(phone);
        notifyItemChanged(childCentreNum);
        if (isSetCentrePhone) {
            isSetCentrePhone = false;
            ((CentreActivity) mFragment.getActivity()).showCorrectToast(R.string.modify_success);
        }
    }

    /**
     * A query result is handled as a reply for number 1 using its first entry. A null or empty
     * array changes nothing.
     */
    @Override
    public void onCTDReceiveQueryCentrePhone(String[] phones) {
        if (phones != null && phones.length > 0) {
            onCTDReceiveCentrePhone(1, phones[0]);
        }
    }

    /**
     * Stores the user ID and refreshes the centre row, which locks the field when an ID is set.
     */
    @Override
    public void onCTDReceiveUserId(String userId) {
        childCentreNum.setUserId(userId);
        notifyItemChanged(childCentreNum);
        if (isSetUserId) {
            isSetUserId = false;
            ((CentreActivity) mFragment.getActivity()).showCorrectToast(R.string.modify_success);
        }
    }

    /**
     * The stored count becomes the picker value the next time the row is bound.
     */
    @Override
    public void onCTDReceiveRingCount(int ringCount) {
        childRingCount.setAnInt(ringCount);
        notifyItemChanged(childRingCount);
        if (isSetRingCount) {
            isSetRingCount = false;
            ((CentreActivity) mFragment.getActivity()).showCorrectToast(R.string.modify_success);
        }
    }

    /**
     * Mirrors onCTDReceiveTelPhone for GSM lines, using the second slot of the payload.
     */
    @Override
    public void onCTDReceiveGsmPhone(int number, String phone) {
        childNumber.setGsm(number - 1, phone);
        int index = indexOf(childNumber);
        if (index != -1) {
            notifyItemChanged(index, new int[][]{null, {number - 1}});
        }
        if (isSetGsmPhone) {
            isSetGsmPhone = false;
            ((CentreActivity) mFragment.getActivity()).showCorrectToast(R.string.modify_success);
        }
    }

    /**
     * Refreshes every GSM line, with indexes 0 to n-1 in the GSM slot of the payload.
     */
    @Override
    public void onCTDReceiveQueryGsmPhone(String[] phones) {
        childNumber.setGsms(phones);
        int index = indexOf(childNumber);
        if (index != -1) {
            int[] order = new int[phones.length];
            for (int i = 0; i < phones.length; i++) {
                order[i] = i;
            }
            notifyItemChanged(index, new int[][]{null, order});
        }
    }

    /**
     * Positions follow switchNames2. If getChild returns null, nothing changes. Otherwise the row
     * shows the reported state, and a pending toast flag at the same index is consumed once.
     */
    private void updateSwitch(int position, boolean checked) {
        ChildSwitches childSwitches = (ChildSwitches) groupSwitches.getChild(position);
        if (childSwitches == null) return;
        childSwitches.setChecked(checked);
        notifyItemChanged(childSwitches);
        if (isSwitchesTip[position]) {
            isSwitchesTip[position] = false;
            ((CentreActivity) mFragment.getActivity()).showCorrectToast(R.string.modify_success);
        }
    }

    /**
     * Each switch callback passes the fixed position of its switch in switchNames2 to
     * updateSwitch.
     */
    @Override
    public void onCTDLowPowerPrompt(boolean enable) {
        updateSwitch(1, enable);
    }

    @Override
    public void onCTDRemoteSiren(boolean enable) {
        updateSwitch(3, enable);
    }

    @Override
    public void onCTDTamperSMSPrompt(boolean enable) {
        updateSwitch(2, enable);
    }

    @Override
    public void onCTDAlarmVoice(boolean enable) {
        updateSwitch(0, enable);

            Log.e("4ddd", "onCTDAlarmVoice: "+enable);

    }

    @Override
    public void onCTDArmSMSPrompt(boolean enable) {
        updateSwitch(4, enable);
    }

    @Override
    public void onCTDPowerDownSMSPrompt(boolean enable) {
        updateSwitch(5, enable);
    }
    /**
     * Position 6 exists only in switchNames2, the set used for types 5, 9 and 11.
     */
    @Override
    public void onCTDSilentMode(boolean enable) {
        updateSwitch(6, enable);
    }

    /**
     * Set by the door-prompt switch's click and consumed by either the door-prompt reply or
     * setDoorState.
     */
    private boolean isSetDoorPrompt;

    @Override
    public void onCTDReceiveDoorPromptSwitch(boolean select) {

        groupDoorPrompt.setChecked(select);
        notifyItemChanged(groupDoorPrompt);
        if (isSetDoorPrompt) {
            isSetDoorPrompt = false;
            ((CentreActivity) mFragment.getActivity()).showCorrectToast(R.string.modify_success);
        }
    }

    /**
     * Lets code outside the adapter push a door-prompt state. It behaves exactly like the reply,
     * including consuming a pending toast.
     */
    public void setDoorState(boolean enable) {

        groupDoorPrompt.setChecked(enable);
        notifyItemChanged(groupDoorPrompt);
        if (isSetDoorPrompt) {
            isSetDoorPrompt = false;
            ((CentreActivity) mFragment.getActivity()).showCorrectToast(R.string.modify_success);
        }
    }

    /**
     * Reloads all remote names, the same query the remote group's listener sends.
     */
    public void setScanState() {
        mFragment.write(new CmdGetAllRemoteControlName(mFragment.getPassword()).setOnCTDDataListener(SetExpandableAdapter.this));
    }

    /**
     * Stores the siren time as value 0, the out delay as 1 and the in delay as 2, then refreshes
     * the delay row. Without the siren-response switch it stops there. Otherwise the three values
     * are kept for later writes, and the switch is checked when the siren time is above 0 and
     * unchecked at 0. For example, (40, 60, 5) checks it and (40, 60, 0) unchecks it.
     */
    @Override
    public void onCTDReceiveDelayArmTime(int outDelayTime, int inDelayTime, int alarmSirenTime) {


        if (childDelay == null) return;
        childDelay.setValue0(alarmSirenTime);
        childDelay.setValue1(outDelayTime);
        childDelay.setValue2(inDelayTime);
        notifyItemChanged(childDelay);
        if (isSetDelayArmTime) {
            isSetDelayArmTime = false;
            ((CentreActivity) mFragment.getActivity()).showCorrectToast(R.string.modify_success);
        }
        if (groupSiren2 == null)
            return;
        _alarmTime = alarmSirenTime;
        _armDelay = outDelayTime;
        _alarmDelay = inDelayTime;
        if (alarmSirenTime == 0) {

            groupSiren2.setChecked(false);
            notifyItemChanged(groupSiren2);
            if (isSetSiren2) {
                isSetSiren2 = false;
                ((CentreActivity) mFragment.getActivity()).showCorrectToast(R.string.modify_success);
            }
        } else if (alarmSirenTime > 0) {
            groupSiren2.setChecked(true);
            notifyItemChanged(groupSiren2);
            if (isSetSiren2) {
                isSetSiren2 = false;
                ((CentreActivity) mFragment.getActivity()).showCorrectToast(R.string.modify_success);
            }
        }

    }


    /**
     * Replaces the zone devices with the reported ones. names.length sets the count, so nums must
     * be at least as long.
     */
    @Override
    public void onCTDReceiveGetAllZoneName(int[] nums, String[] names) {
        List<Child> list = new ArrayList<>();
        for (int index = 0; index < names.length; index++) {
            ChildDevice childDevice = new ChildDevice();
            childDevice.setNum(nums[index]);
            childDevice.setName(names[index]);
            childDevice.setType(type_device);
            list.add(childDevice);
        }
        groupZone.setList(SetExpandableAdapter.this, indexOf(groupZone), list);
    }

    /**
     * Swipeable row shared by zones and remotes. Delete, rename and item clicks are wired per row
     * in onBindViewHolder.
     */
    private class DeviceHolder extends SwipeViewHolder {
        TextView nameView;
        View delBtn;
        View renameBtn;

        DeviceHolder(SwipeHelper swipeHelper) {
            super(swipeHelper);
            nameView = (TextView) itemView.findViewById(R.id.text);
            delBtn = itemView.findViewById(R.id.del_view);
            renameBtn = itemView.findViewById(R.id.rename_view);
        }
    }

    /**
     * Holds the text field and confirm button of every phone line, indexed like telIds and gsmIds,
     * so index i matches line i + 1 on the device.
     */
    private class NumberHolder extends RecyclerView.ViewHolder {
        private TextView[] telText;
        private ImageView[] telButtons;
        private TextView[] gsmText;
        private ImageView[] gsmButtons;

        TextView[] getGsmText() {
            return gsmText;
        }

        TextView[] getTelText() {
            return telText;
        }

        ImageView[] getGsmButtons() {
            return gsmButtons;
        }

        ImageView[] getTelButtons() {
            return telButtons;
        }

        /**
         * Reads the adapter's telIds and gsmIds, so initNumber must have run first. The GSM arrays
         * stay null unless the type is type_number_gsm, which both bind paths check.
         */
        NumberHolder(View itemView, int type) {
            super(itemView);
            telText = new TextView[telIds.length];
            telButtons = new ImageView[telIds.length];
            for (int index = 0; index < telIds.length; index++) {
                View telPhone = itemView.findViewById(telIds[index]);
                telText[index] = (TextView) telPhone.findViewById(R.id.text);
                telButtons[index] = (ImageView) telPhone.findViewById(R.id.confirm_btn);
            }
            if (type == type_number_gsm) {
                gsmText = new TextView[gsmIds.length];
                gsmButtons = new ImageView[gsmIds.length];
                for (int index = 0; index < gsmIds.length; index++) {
                    View gsmView = itemView.findViewById(gsmIds[index]);
                    gsmText[index] = (TextView) gsmView.findViewById(R.id.text);
                    gsmButtons[index] = (ImageView) gsmView.findViewById(R.id.confirm_btn);
                }
            }
        }
    }

    /**
     * Holds one text field and its confirm button from a single-entry layout.
     */
    private class StringHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView button;

        StringHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            button = (ImageView) itemView.findViewById(R.id.confirm_btn);
        }
    }

    /**
     * Row of the switches group: the label plus an indicator whose checked state shows the switch.
     */
    private class SwitchesHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView indicator;

        SwitchesHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.text);
            indicator = (ImageView) itemView.findViewById(R.id.indicator);
        }
    }

    /**
     * The user ID and centre number each sit in an included block with its own text and confirm
     * button, so both are found through their block id.
     */
    private class NetworkHolder extends RecyclerView.ViewHolder {
        TextView userIdText;
        ImageView userIdBtn;
        TextView centreNumText;
        ImageView centreNumBtn;

        NetworkHolder(View itemView) {
            super(itemView);
            userIdText = (TextView) itemView.findViewById(R.id.user_id).findViewById(R.id.text);
            userIdBtn = (ImageView) itemView.findViewById(R.id.user_id).findViewById(R.id.confirm_btn);
            centreNumText = (TextView) itemView.findViewById(R.id.center_num).findViewById(R.id.text);
            centreNumBtn = (ImageView) itemView.findViewById(R.id.center_num).findViewById(R.id.confirm_btn);
        }
    }

    /**
     * Pickers follow ChildDelay order: siren time, out delay, in delay.
     */
    private class DelayHolder extends RecyclerView.ViewHolder {
        NumberPicker[] pickers;
        Button confirmBtn;
        Button restoreBtn;

        DelayHolder(final View itemView) {
            super(itemView);
            pickers = new NumberPicker[]{
                    (NumberPicker) itemView.findViewById(R.id.picker_0),
                    (NumberPicker) itemView.findViewById(R.id.picker_1),
                    (NumberPicker) itemView.findViewById(R.id.picker_2)};
            confirmBtn = (Button) itemView.findViewById(R.id.confirm);
            restoreBtn = (Button) itemView.findViewById(R.id.restore);

        }
    }

    /**
     * Only picker_1 and picker_2 exist in this layout, so index 0 here is the out delay and index
     * 1 the in delay.
     */
    private class DelayHolderWm extends RecyclerView.ViewHolder {
        NumberPicker[] pickers;
        Button confirmBtn;
        Button restoreBtn;

        DelayHolderWm(final View itemView) {
            super(itemView);
            pickers = new NumberPicker[]{
                    (NumberPicker) itemView.findViewById(R.id.picker_1),
                    (NumberPicker) itemView.findViewById(R.id.picker_2)};
            confirmBtn = (Button) itemView.findViewById(R.id.confirm);
            restoreBtn = (Button) itemView.findViewById(R.id.restore);

        }
    }

    /**
     * Ring-count row: one picker and a confirm button that writes the picked value.
     */
    private class PickerHolder extends RecyclerView.ViewHolder {
        NumberPicker picker;
        View confirmBtn;

        PickerHolder(View itemView) {
            super(itemView);
            picker = (NumberPicker) itemView.findViewById(R.id.picker);
            confirmBtn = itemView.findViewById(R.id.confirm_btn);
        }
    }

    /**
     * Used for the add and unattributed rows. Their text and clicks are set through itemView in
     * onBindViewHolder or onCreateViewHolder.
     */
    private class SimpleHolder extends RecyclerView.ViewHolder {
        SimpleHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header holder for both group and switch rows. The indicator reflects the group's checked
     * state.
     */
    private class GroupHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        ImageView indicator;

        GroupHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            textView = (TextView) itemView.findViewById(R.id.text);
            indicator = (ImageView) itemView.findViewById(R.id.indicator);
        }
    }

}
