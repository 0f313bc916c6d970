/*
 * Edits one linkage scene: which appliances take part and whether each is turned on or off.
 * onCreate maps the status extra to a scene code and title, then sends CmdGetHomeAppLinkage; its
 * reply fills checkedHashMap and indicatorHashMap and redraws the list. Row toggles edit those
 * maps, and the confirm button turns them into sorted parallel arrays for CmdSetHomeAppLinkage. A
 * successful set reply shows a toast and leaves the screen. Confirm does nothing until a get reply
 * has arrived, and the pull-to-refresh gesture repeats the get.
 */
package com.peldato.ws1n;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.peldato.swipeitem.DividerItemDecoration;
import com.peldato.ws1n.baseactivity.Activity4Device;
import com.peldato.ws1n.databases.HomeAppInfo;
import com.peldato.ws1n.protocol.ctd.commands.CmdGetHomeAppLinkage;
import com.peldato.ws1n.protocol.ctd.commands.CmdSetHomeAppLinkage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.WeakHashMap;

public class HomeAppLinkageSetActivity extends Activity4Device implements CmdGetHomeAppLinkage.OnCTDDataListener, CmdSetHomeAppLinkage.OnCTDDataListener {

    /**
     * Status values sent by HomeAppLinkageActivity; they are not the scene codes sent to the
     * device.
     */
    public static final int ARM = 0;
    public static final int DISARM = 1;
    public static final int HOMEARM = 2;
    public static final int SOS = 3;
    public static final String STATUS_KEY = "key";
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Becomes true after the first get reply; until then the confirm button ignores taps.
     */
    private boolean isRefresh;
    private MAdapter mAdapter;
    private int status;
    private ArrayList<HomeAppInfo> homeAppInfos;
    /**
     * Per appliance: checkedHashMap holds the desired on/off state, indicatorHashMap whether the
     * appliance takes part. Keys are the objects in homeAppInfos.
     */
    private WeakHashMap<HomeAppInfo, Boolean> checkedHashMap = new WeakHashMap<>();
    /**
     * Scene number in both commands: SOS is 1, ARM 2, DISARM 3, HOMEARM 4.
     */
    private int code;
    private WeakHashMap<HomeAppInfo, Boolean> indicatorHashMap = new WeakHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_app_linkage_set);
        // -1 when the extra is missing, which ends the screen below.
        status = getIntent().getIntExtra(STATUS_KEY, -1);
        homeAppInfos = getIntent().getParcelableArrayListExtra(HomeAppLinkageActivity.HOME_APP_LIST_KEY);
        // Without a status or an appliance list there is nothing to edit, so the activity finishes
        // at once.
        if (status != -1 && homeAppInfos != null) {
            int id = 0;
            switch (status) {
                case HomeAppLinkageSetActivity.ARM:
                    id = R.string.set_arm_linkage;
                    code = 2;
                    break;
                case HomeAppLinkageSetActivity.DISARM:
                    id = R.string.set_disarm_linkage;
                    code = 3;
                    break;
                case HomeAppLinkageSetActivity.HOMEARM:
                    id = R.string.set_homearm_linkage;
                    code = 4;
                    break;
                case HomeAppLinkageSetActivity.SOS:
                    id = R.string.set_sos_linkage;
                    code = 1;
                    break;
            }
            initTopBar(getString(id));
            mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
            mRecyclerView = (RecyclerView) findViewById(android.R.id.list);
            mAdapter = new MAdapter();
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRefresh) {
                        ArrayList<HomeAppInfo> homeAppInfos = new ArrayList<>();
                        // Only appliances whose entry is true are sent; ones switched off keep a
                        // false entry and are skipped.
                        for (HomeAppInfo appInfo : indicatorHashMap.keySet()) {
                            if (indicatorHashMap.get(appInfo)) {
                                homeAppInfos.add(appInfo);
                            }
                        }
                        // Sends appliances in ascending number order, e.g. numbers 7, 2, 5 go out
                        // as 2, 5, 7.
                        Collections.sort(homeAppInfos, new Comparator<HomeAppInfo>() {
                            @Override
                            public int compare(HomeAppInfo left, HomeAppInfo right) {
                                return left.getNum() - right.getNum();
                            }
                        });
                        // The three arrays are parallel: index i in each describes the same
                        // appliance.
                        int[] types = new int[homeAppInfos.size()];
                        int[] nums = new int[homeAppInfos.size()];
                        boolean[] states = new boolean[homeAppInfos.size()];
                        for (int i = 0; i < homeAppInfos.size(); i++) {
                            HomeAppInfo appInfo = homeAppInfos.get(i);
                            types[i] = appInfo.getType();
                            nums[i] = appInfo.getNum();
                            // An appliance with no stored state counts as off.
                            states[i] = checkedHashMap.containsKey(appInfo) && checkedHashMap.get(appInfo);
                        }
                        // Result arrives in onCTDReceiveSetHomeAppLinkage.
                        write(new CmdSetHomeAppLinkage(getPassword(), code, types, nums, states).setOnCTDDataListener(HomeAppLinkageSetActivity.this));
                    }
                }
            });
            mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                    android.R.color.holo_red_light, android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Same query as at start; the reply handler stops the spinner.
                    write(new CmdGetHomeAppLinkage(getPassword(), code).setOnCTDDataListener(HomeAppLinkageSetActivity.this));
                }
            });
            // Initial load; the reply lands in onCTDReceiveGetHomeAppLinkage.
            write(new CmdGetHomeAppLinkage(getPassword(), code).setOnCTDDataListener(this));
        } else {
            finish();
        }
    }


    @Override
    public void onCTDReceiveGetHomeAppLinkage(int[] types, int[] nums, boolean[] states) {
        synchronized (this) {
            // Cleared first so a refresh drops appliances the device no longer links.
            indicatorHashMap.clear();
            checkedHashMap.clear();
            for (int i = 0; i < nums.length; i++) {
                for (int j = 0; j < homeAppInfos.size(); j++) {
                    if (homeAppInfos.get(j).getNum() == nums[i]) {
                        checkedHashMap.put(homeAppInfos.get(j), states[i]);
                        indicatorHashMap.put(homeAppInfos.get(j), true);
                        // Stops at the first appliance with that number.
                        break;
                    }
                }
            }
        }
        isRefresh = true;
        // The spinner only runs after a pull; the first load never starts it.
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCTDReceiveSetHomeAppLinkage(boolean success) {
        // On success leaves the screen through back handling; on failure stays so the user can
        // retry.
        if (success) {
            showCorrectToast(R.string.modify_success);
            onBackPressed();
        } else {
            showErrorToast(R.string.failed_try_again);
        }
    }

    /**
     * Row views: the name, the on/off switch and the take-part indicator.
     */
    class DeviceHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        CheckedTextView checkedView;
        CheckedTextView indicator;

        public DeviceHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.text);
            checkedView = (CheckedTextView) itemView.findViewById(R.id.checked_view);
            indicator = (CheckedTextView) itemView.findViewById(R.id.indicator);
        }
    }

    /**
     * Rows follow homeAppInfos order; each row's state is read from the two maps on every bind.
     */
    private class MAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_home_app_linkage_set_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final HomeAppInfo info = homeAppInfos.get(position);
            final DeviceHolder deviceHolder = (DeviceHolder) holder;
            deviceHolder.nameView.setText(info.getName());
            // The on/off switch always shows this appliance's state, and is visible only for
            // appliances that take part.
            deviceHolder.checkedView.setChecked(checkedHashMap.containsKey(info) && checkedHashMap.get(info));
            // A missing entry or a false one both show the row as not taking part.
            if (indicatorHashMap.containsKey(info) && indicatorHashMap.get(info)) {
                deviceHolder.indicator.setChecked(true);
                deviceHolder.checkedView.setVisibility(View.VISIBLE);
            } else {
                deviceHolder.indicator.setChecked(false);
                deviceHolder.checkedView.setVisibility(View.GONE);
            }
            // Listeners are re-attached on every bind and look up the position at click time, so a
            // recycled row edits the appliance it now shows.
            deviceHolder.indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckedTextView checkedTextView = (CheckedTextView) v;
                    // Toggled before the position check, so the view flips even when the map
                    // update is skipped.
                    checkedTextView.toggle();
                    int position = deviceHolder.getAdapterPosition();
                    // No position while the host's list waits for the next layout.
                    if (position == RecyclerView.NO_POSITION) return;
                    boolean check = checkedTextView.isChecked();
                    // Switching off stores false rather than removing the entry, so the on/off
                    // value in checkedHashMap survives toggling back on.
                    indicatorHashMap.put(homeAppInfos.get(position), check);
                    deviceHolder.checkedView.setVisibility(check ? View.VISIBLE : View.GONE);
                }
            });
            deviceHolder.checkedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckedTextView checkedTextView = (CheckedTextView) v;
                    checkedTextView.toggle();
                    int position = deviceHolder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    // Records the new state even while the switch's own appliance is not taking
                    // part.
                    checkedHashMap.put(homeAppInfos.get(position), checkedTextView.isChecked());
                }
            });
        }

        @Override
        public int getItemCount() {
            return homeAppInfos.size();
        }

    }

}
