/*
 * Shows one alarm host's control screen: four fixed host-state buttons (arm, disarm, home arm,
 * SOS) followed by one toggle per home appliance, all in a single RecyclerView list. Each button
 * sends a device command, and listener callbacks write the device replies back into mHomeAppInfos
 * or the button states before refreshing the list. The appliance list is requested on every resume
 * and on swipe-to-refresh. When the device has the door-open-prompt flag, arming starts a paged
 * door-status query. Its rows are gathered across pages, their zone and accessory names are
 * fetched one at a time, and the finished labels open DoorWithPictureActivity.
 */
package com.peldato.ws1n;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldato.ws1n.baseactivity.Activity4Device;
import com.peldato.ws1n.databases.HomeAppInfo;
import com.peldato.ws1n.protocol.ctd.commands.CmdControlHomeApp;
import com.peldato.ws1n.protocol.ctd.commands.CmdGetAccessoryName;
import com.peldato.ws1n.protocol.ctd.commands.CmdGetAllHomeApp;
import com.peldato.ws1n.protocol.ctd.commands.CmdGetZoneName;
import com.peldato.ws1n.protocol.ctd.commands.CmdHostState;
import com.peldato.ws1n.protocol.ctd.commands.CmdQueryDoorOpened;
import com.peldato.ws1n.protocol.ctd.commands.CmdQueryPermission;
import com.peldato.ws1n.utils.CTDDeviceMode;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleCentreActivity extends Activity4Device implements
        CmdControlHomeApp.OnCTDDataListener,
        CmdGetAllHomeApp.OnCTDDataListener,
        CmdQueryDoorOpened.OnCTDDataListener,
        CmdGetAccessoryName.OnCTDDataListener,
        CmdGetZoneName.OnCTDDataListener {
    /**
     * Public key named for host state; nothing in this class reads it.
     */
    public static final String StateKey = "HostState";
    /**
     * Appliance rows from the latest full list reply; adapter positions from 4 upward map to index
     * position - 4 here.
     */
    private List<HomeAppInfo> mHomeAppInfos = new ArrayList<>();
    private Handler mHandler = new Handler();
    /**
     * Milliseconds after a host-state tap before a still-checked button is unchecked again, unless
     * a mode reply cancels that first.
     */
    private static final int delayTime = 2000;//切换状态时，按钮自动弹起状态的延时
    private boolean isOnline;
    private boolean hasDoorPrompt;
    /**
     * Rows of the last complete door scan, each as {zoneNum, accessoryNum}; updateName walks it.
     */
    private int[][] lastAccessoryNums;
    /**
     * Rows gathered so far in the current door scan. Its size divided by 5 gives the number of
     * full pages already received.
     */
    private List<int[]> newAccessoryNums = new ArrayList<>(); //临时用，保存门外设备的分页数据
    /**
     * Name caches filled by name replies and emptied after each door label list is built, so the
     * next scan asks again.
     */
    private Map<Integer, String> mZoneNames = new ArrayMap<>();
    private Map<Integer, String> mAccessoryNames = new ArrayMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centre_simple);
        // Without device info or a device object the screen has nothing to control, so it closes
        // before any view setup.
        if (getDeviceInfo() == null) {
            finish();
            return;
        }
        GizWifiDevice device = getDeviceInfo().getDevice();
        if (device == null) {
            finish();
            return;
        }
        // Any net status other than offline counts as online; it decides the mode label here and
        // whether onStart asks for permissions.
        isOnline = device.getNetStatus() != GizWifiDeviceNetStatus.GizDeviceOffline;
        mMode = (TextView) findViewById(R.id.device_mode);
        initTopBar(getDeviceInfo().getDisplayName());
        if (isOnline) {
            mMode.setText(getDeviceInfo().getMode().getStringId());
        } else {
            mMode.setText(R.string.offline);
        }
        // Door prompting is one bit of the flag word for this device type and version; the door
        // scan on arming runs only when it is set.
        hasDoorPrompt = (CTDDeviceMode.getFlag(getDeviceInfo().getDeviceType(),
                getDeviceInfo().getDeviceVersion()) & CTDDeviceMode.DOOR_OPEN_PROMPT) != 0;
        mRecyclerView = (RecyclerView) findViewById(android.R.id.list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRecyclerView.setAdapter(new MAdapter());

        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                write(new CmdGetAllHomeApp(getPassword()).setOnCTDDataListener(SimpleCentreActivity.this));
            }
        });
        // Registers a page-1 door query through addAllFinalCmd, answered by this activity's door
        // callback.
        addAllFinalCmd(new CmdQueryDoorOpened(getPassword(), 1)
                .setOnCTDDataListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isOnline) {
            // The permission query is sent only when the device was online at creation.
            write(new CmdQueryPermission(getPassword(), getSn()));
        }
        GizWifiSDK.sharedInstance().getBoundDevices(getUid(), getToken());
        Log.e("fffb", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the pending auto-unpress runnable so it cannot touch the list after the screen
        // stops.
        mHandler.removeCallbacksAndMessages(null);
    }

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mMode;

    @Override
    protected void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
        // While the device is being configured, the mode is shown as unknown and the data is not
        // passed to the base class.
        if (result == GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING) {
            onCurrentMode(CTDDeviceMode.CTD_MODE_UNKNOWN);
            return;
        }
        super.didReceiveData(result, device, dataMap, sn);
    }

    @Override
    protected void onCurrentMode(CTDDeviceMode mode) {
        super.onCurrentMode(mode);
        // Updates the label, sets the matching fixed button, and cancels the auto-unpress timer so
        // the reported mode stays highlighted.
        mMode.setText(mode.getStringId());
        ((MAdapter) mRecyclerView.getAdapter()).setMode(mode.ordinal());
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        // Asks for the full appliance list on every resume; the reply rebuilds the rows in
        // onCTDReceiveGetAllHomeApp.
        write(new CmdGetAllHomeApp(getPassword()).setOnCTDDataListener(this));
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops a refresh spinner whose reply may not arrive while paused.
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        super.onPause();
    }

    @Override
    public void onCTDReceiveGetAllHomeApp(int[] types, int[] nums, boolean[] checked, String[] names) {
        // The four arrays are parallel, one entry per appliance, and the list is rebuilt from
        // scratch each time. Extra entries in nums, checked or names beyond types.length are
        // ignored.
        mHomeAppInfos.clear();
        for (int i = 0; i < types.length; i++) {
            HomeAppInfo homeAppInfo = new HomeAppInfo();
            homeAppInfo.setType(types[i]);
            homeAppInfo.setNum(nums[i]);
            homeAppInfo.setChecked(checked[i]);
            homeAppInfo.setName(names[i]);
            mHomeAppInfos.add(homeAppInfo);
        }
        mRecyclerView.getAdapter().notifyDataSetChanged();
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Linear search by (type, num); returns null when no row matches, for example after the list
     * was rebuilt.
     */
    private HomeAppInfo findHomeAppInfo(int type, int num) {
        for (HomeAppInfo homeAppInfo : mHomeAppInfos) {
            if ((type == homeAppInfo.getType()) && (num == homeAppInfo.getNum())) {
                return homeAppInfo;
            }
        }
        return null;
    }

    @Override
    public void onCTDReceiveControlHomeApp(int type, int num, boolean checked) {
        HomeAppInfo temp = findHomeAppInfo(type, num);
        if (temp != null) {
            // The appliance's adapter position is its list index plus the 4 fixed buttons; for
            // example, index 2 refreshes position 6.
            int index = mHomeAppInfos.indexOf(temp) + 4;
            // The state the device reports replaces the one set when the button was tapped.
            temp.setChecked(checked);
            mRecyclerView.getAdapter().notifyItemChanged(index);
        }
    }

    @Override
    public void onCTDReceiveQueryDoorOpened(int pageNum, int[][] zoneAccessoryNum) {
        // Pages must arrive in order. With 5 rows stored, page 2 is expected; any other page
        // number re-requests page 2 (5 / 5 + 1).
        if (newAccessoryNums.size() / 5 != pageNum - 1) {
            write(new CmdQueryDoorOpened(getPassword(), newAccessoryNums.size() / 5 + 1).setOnCTDDataListener(this));
            return;
        }
        int lastAccessoryID;
        // -1 marks that no row is stored yet, so the first page's rows are never taken as a
        // repeat.
        if (newAccessoryNums.size() == 0) {
            lastAccessoryID = -1;
        } else {
            lastAccessoryID = newAccessoryNums.get(newAccessoryNums.size() - 1)[1];
        }
        for (int[] item : zoneAccessoryNum) {
            // A row whose accessory number equals the last stored row's means the pages went
            // wrong, so the scan starts over from page 1 with an empty buffer.
            if (lastAccessoryID == item[1]) {
                write(new CmdQueryDoorOpened(getPassword(), 1).setOnCTDDataListener(this));
                newAccessoryNums.clear();
                return;
            }
            newAccessoryNums.add(item);
        }
        // A page is last when it is page 6 or has fewer than 5 rows.
        boolean isLastPage = pageNum == 6 || zoneAccessoryNum.length < 5;
        if (isLastPage) {
            // An empty result means no door is reported open, so nothing is shown.
            if (newAccessoryNums.size() == 0) {
                return;
            }
            // Snapshots the rows before the buffer is cleared, so name replies can walk them
            // later.
            lastAccessoryNums = newAccessoryNums.toArray(new int[0][]);
            updateName();
            newAccessoryNums.clear();
            return;
        }
        // Otherwise the next page is asked for after 30 ms.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                write(new CmdQueryDoorOpened(getPassword(), pageNum + 1).setOnCTDDataListener(SimpleCentreActivity.this));
            }
        }, 30);
    }

    private void updateName() {
        List<String> doorItem = new ArrayList<>();
        for (int[] item : lastAccessoryNums) {
            boolean isFinished = true;
            if (!mZoneNames.containsKey(item[0])) {
                write(new CmdGetZoneName(getPassword(), item[0]).setOnCTDDataListener(this));
                isFinished = false;
            } else if (!mAccessoryNames.containsKey(item[1])) {
                write(new CmdGetAccessoryName(getPassword(), item[1]).setOnCTDDataListener(this));
                isFinished = false;
            }
            // One name is asked for at a time, the zone's first, so no request goes out twice.
            // Each name reply calls this method again and restarts from the first row.
            if (!isFinished) { //有未完成的名字更新就跳过，等待下一次更新，直到更新完成为止
                return;
            }

            String zoneName = mZoneNames.get(item[0]);
            String accessoryName = mAccessoryNames.get(item[1]);
            // An empty name falls back to a label plus the number; for example, zone 3 with no
            // name becomes the zone string followed by 3.
            doorItem.add((TextUtils.isEmpty(zoneName) ? getString(R.string.zone) + item[0] : zoneName) + " " +
                    (TextUtils.isEmpty(accessoryName) ? getString(R.string.accessory) + item[1] : accessoryName));
        }
        // Runs only after every row had both names cached.
        mZoneNames.clear();
        mAccessoryNames.clear();
        Intent intent = new Intent(this, DoorWithPictureActivity.class);
        // Opens the door list with the labels in DOOR_ITEM.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("DOOR_ITEM", doorItem.toArray(new String[0]));
        startActivity(intent);
    }

    @Override
    public void onCTDReceiveGetZoneName(int zoneNum, String zoneName) {
        // Zone 0 always gets the unattributed-accessories label, whatever name the device sent.
        if (zoneNum == 0) {
            zoneName = getString(R.string.unattributed_accessories);
        }
        mZoneNames.put(zoneNum, zoneName);
        updateName();
    }

    @Override
    public void onCTDReceiveGetAccessoryName(int accessoryNum, String accessoryName) {
        mAccessoryNames.put(accessoryNum, accessoryName);
        updateName();
    }

    /**
     * Holds the icon and caption views of one grid cell; fixed buttons and appliances use the same
     * layout.
     */
    private class MViewHolder extends RecyclerView.ViewHolder {
        ImageView imageButton;
        TextView textView;

        public MViewHolder(View itemView) {
            super(itemView);
            imageButton = (ImageView) itemView.findViewById(R.id.image_btn);
            textView = (TextView) itemView.findViewById(R.id.text);
        }
    }

    /**
     * The first 4 positions are the fixed host-state buttons from mList, and the rest are
     * appliance rows.
     */
    private class MAdapter extends RecyclerView.Adapter<MViewHolder> {
        private List<DataHolder> mList;

        /**
         * The XOR flips only the items whose checked state differs from "index equals mode - 1".
         * For example, mode 2 leaves only disarm (index 1) checked, and a mode outside 1..4
         * unchecks all four.
         */
        public void setMode(int mode) {
            for (int i = 0; i < 4; i++) {
                if ((i + 1 == mode) ^ mList.get(i).isChecked()) {
                    mList.get(i).setChecked(!mList.get(i).isChecked());
                }
            }
            notifyDataSetChanged();
        }

        public MAdapter() {
            mList = new ArrayList<>();
            mList.add(new DataHolder(R.drawable.big_arm, R.string.arm));
            mList.add(new DataHolder(R.drawable.big_disarm, R.string.disarm));
            mList.add(new DataHolder(R.drawable.big_home, R.string.home_arm));
            mList.add(new DataHolder(R.drawable.big_sos, R.string.sos));
        }

        @Override
        public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_ctrl_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final MViewHolder holder, int position) {
            // Fixed buttons map position to host-state value as position + 1, so mList order must
            // match the command values.
            if (position < 4) {
                final DataHolder data = mList.get(position);
                holder.imageButton.setImageResource(data.getDrawableId());
                holder.textView.setText(data.getName());
                holder.imageButton.setImageState(new int[]{(data.isChecked() ? android.R.attr.state_checked : 0)}, true);
                holder.imageButton.setTag(data);
                holder.imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time, since the holder may have been rebound
                        // since binding.
                        int mode = holder.getAdapterPosition() + 1;
                        write(new CmdHostState(getPassword(), mode));
                        // Arming with the door-prompt flag also starts a door scan from page 1.
                        if ((mode == CmdHostState.ARM) && (hasDoorPrompt)) {
                            write(new CmdQueryDoorOpened(getPassword(), 1).setOnCTDDataListener(SimpleCentreActivity.this));
                        }
                        // Unchecks every fixed button, then checks only the tapped one. The
                        // delayed runnable unchecks it again after delayTime unless onCurrentMode
                        // cancels that first.
                        for (int i = 0; i < 4; i++) {
                            if (mList.get(i).isChecked()) {
                                mList.get(i).setChecked(false);
                                notifyItemChanged(i);
                            }
                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < 4; i++) {
                                    if (mList.get(i).isChecked()) {
                                        mList.get(i).setChecked(false);
                                        notifyItemChanged(i);
                                    }
                                }
                            }
                        }, delayTime);
                        ((DataHolder) v.getTag()).setChecked(true);
                        ((ImageView) v).setImageState(new int[]{android.R.attr.state_checked}, true);
                    }
                });
            } else {
                // Appliance rows are offset by the 4 fixed buttons.
                final HomeAppInfo info = mHomeAppInfos.get(position - 4);
                holder.imageButton.setImageResource(getDrawableId(info.getType()));
                holder.textView.setText(info.getName());
                holder.imageButton.setImageState(new int[]{info.isChecked() ? android.R.attr.state_checked : 0}, true);
                holder.imageButton.setTag(info);
                holder.imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeAppInfo info = (HomeAppInfo) v.getTag();
                        // Toggles the row at once and sends the new state; the control reply later
                        // sets the state the device reports.
                        info.setChecked(!info.isChecked());
                        write(new CmdControlHomeApp(getPassword(), info.getType(), info.getNum(), info.isChecked())
                                .setOnCTDDataListener(SimpleCentreActivity.this));
                        ((ImageView) v).setImageState(new int[]{info.isChecked() ? android.R.attr.state_checked : 0}, true);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Always 4 fixed buttons plus the current number of appliances.
            return mList.size() + mHomeAppInfos.size();
        }
    }

    /**
     * State of one fixed host-state button: icon, caption and whether it is shown pressed.
     */
    private class DataHolder {
        private int drawableId;
        private boolean isChecked;
        private String name;
        private int num;

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public DataHolder(int drawableId, String name) {
            this.drawableId = drawableId;
            this.name = name;
        }

        public DataHolder(int drawableId, String name, int num) {
            this(drawableId, name);
            this.num = num;
        }

        public int getNum() {
            return num;
        }

        /**
         * Resolves the caption through the activity's string resources when the holder is built.
         */
        public DataHolder(int drawableId, int nameId) {
            this.drawableId = drawableId;
            this.name = getString(nameId);
        }

        public int getDrawableId() {
            return drawableId;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Appliance types 1 to 4 have their own icons; any other type shows the air-conditioner icon.
     */
    private int getDrawableId(int type) {
        switch (type) {
            case 1:
                return R.drawable.big_plug;
            case 2:
                return R.drawable.big_air_con;
            case 3:
                return R.drawable.big_light;
            case 4:
                return R.drawable.big_television;
            default:
                return R.drawable.big_air_con;
        }
    }
}
