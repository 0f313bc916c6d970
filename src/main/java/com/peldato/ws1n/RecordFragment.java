/*
 * Shows the device's alarm history as a swipe-to-delete list with the newest record on top, and
 * keeps it in step with both the device and the local greenDAO database. A refresh, or showing the
 * fragment again, sends a page-1 query. onCTDReceiveQueryAlarmRecord gathers pages of five records
 * until it reaches the newest stored record, a short page or page 6. It then appends the new
 * records oldest first, inserts them, and calls updateName. updateName sends one round of name
 * requests at a time, and each name reply calls it again until every record is resolved.
 */
package com.peldato.ws1n;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peldato.swipeitem.DividerItemDecoration;
import com.peldato.swipeitem.OnSwipeItemTouchListener;
import com.peldato.swipeitem.SwipeViewHolder;
import com.peldato.ws1n.databases.AlarmRecord;
import com.peldato.ws1n.databases.UserDeviceInfo;
import com.peldato.ws1n.databases.gen.AlarmRecordDao;
import com.peldato.ws1n.databases.gen.DaoMaster;
import com.peldato.ws1n.protocol.CtdCommand;
import com.peldato.ws1n.protocol.ctd.commands.CmdGetAccessoryName;
import com.peldato.ws1n.protocol.ctd.commands.CmdGetRemoteControlName;
import com.peldato.ws1n.protocol.ctd.commands.CmdGetZoneName;
import com.peldato.ws1n.protocol.ctd.commands.CmdQueryAlarmRecord;
import com.peldato.ws1n.utils.CTDDeviceMode;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class RecordFragment extends Fragment implements CmdQueryAlarmRecord.OnCTDDataListener, CmdGetRemoteControlName.OnCTDDataListener,
        CmdGetZoneName.OnCTDDataListener, CmdGetAccessoryName.OnCTDDataListener {
    private static final String TAG = "RecordFragment";
    /**
     * Records not flagged removed, oldest first in allAlarmRecords order; MAdapter.getItem
     * reverses this so adapter position 0 is the newest record.
     */
    private List<AlarmRecord> mList = new ArrayList<>();
    /**
     * Records gathered from the pages of the current query, newest first as the device sends them;
     * its size divided by 5 gives the number of full pages already received.
     */
    private List<AlarmRecord> newAlarmRecords = new ArrayList<>();
    private MAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    private int currentPageNum;
    /**
     * Holds removed-flagged records as well, so its last element stays the newest known record,
     * which the query handler uses as its stop marker.
     */
    private List<AlarmRecord> allAlarmRecords;
    private AlarmRecordDao alarmRecordDao;
    private DaoMaster.DevOpenHelper helper;
    private UserDeviceInfo userDeviceInfo;
    /**
     * Name caches keyed by remote-control, zone or accessory number; updateName fills records from
     * them and they are cleared whenever the fragment is shown again.
     */
    private Map<Integer, String> mRemoteControlNames = new ArrayMap<>();
    private Map<Integer, String> mZoneNames = new ArrayMap<>();
    private Map<Integer, String> mAccessoryNames = new ArrayMap<>();
    private int CtdDeviceType;
    private boolean shouldChangeTimeZone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Assumes the host activity is CentreActivity; the device info supplies the type, version,
        // MAC, uid and stored records used below.
        userDeviceInfo = ((CentreActivity) getActivity()).getDeviceInfo();
        CtdDeviceType = userDeviceInfo.getDeviceType();
        // The time-zone flag turns on the GMT+08 to local time conversion in onBindViewHolder.
        shouldChangeTimeZone = (CTDDeviceMode.getFlag(CtdDeviceType, userDeviceInfo.getDeviceVersion())
                & CTDDeviceMode.TIMEZONE) == CTDDeviceMode.TIMEZONE;

        helper = new DaoMaster.DevOpenHelper(getActivity(), "devices.db");
        alarmRecordDao = new DaoMaster(helper.getWritableDb()).newSession().getAlarmRecordDao();
        allAlarmRecords = userDeviceInfo.getAlarmRecords();
        // Without this fallback, setList and the size log would fail when the device has no stored
        // records.
        if (allAlarmRecords == null) allAlarmRecords = new ArrayList<>();
        Log.e(TAG, "allAlarmRecords.size " + allAlarmRecords.size());
        // mList must be filled before the adapter is attached, because getItemCount reads it
        // directly.
        setList();
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);

        mAdapter = new MAdapter();
        recyclerView.setAdapter(mAdapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.addOnItemTouchListener(new OnSwipeItemTouchListener(recyclerView));

        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Always restarts at page 1; the reply arrives in onCTDReceiveQueryAlarmRecord.
                write(new CmdQueryAlarmRecord(getPassword(), 1).setOnCTDDataListener(RecordFragment.this));
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Walks every record that still lacks names; on the first name missing from the caches it
     * sends the request and returns. The reply callback re-enters here, and records already
     * flagged isUpdateName are skipped, so the walk resumes where it stopped. The refresh spinner
     * stops only once the loop finishes.
     */
    private void updateName() {
        for (AlarmRecord alarmRecord : allAlarmRecords) {
            if (!alarmRecord.isUpdateName()) {
                switch (alarmRecord.getType()) {
                    case 4:
                        // Type 4 records take their name from the remote-control cache, keyed by
                        // the accessory number.
                        if (!mRemoteControlNames.containsKey(alarmRecord.getAccessoryNum())) {
                            write(new CmdGetRemoteControlName(getPassword(), alarmRecord.getAccessoryNum()).setOnCTDDataListener(RecordFragment.this));
                            // Returning here also keeps control out of the following case labels,
                            // since this branch has no break.
                            return;
                        } else {
                            alarmRecord.setAccessoryName(mRemoteControlNames.get(alarmRecord.getAccessoryNum()));
                            alarmRecord.setUpdateName(true);
                            alarmRecordDao.update(alarmRecord);
                            if (mList.contains(alarmRecord)) {
                                // Turns an mList index into an adapter position: with 10 items,
                                // index 2 is position 10 - 1 - 2 = 7.
                                mAdapter.notifyItemChanged(mList.size() - 1 - mList.indexOf(alarmRecord));
                            }
                            break;
                        }
                    case 1:
                    case 5:
                        // Both requests are sent before returning, so the zone and accessory
                        // lookups are in flight together.
                        boolean isFinished = true;
                        if (!mZoneNames.containsKey(alarmRecord.getZoneNum())) {
                            write(new CmdGetZoneName(getPassword(), alarmRecord.getZoneNum()).setOnCTDDataListener(RecordFragment.this));
                            isFinished = false;
                        }
                        if (!mAccessoryNames.containsKey(alarmRecord.getAccessoryNum())) {
                            write(new CmdGetAccessoryName(getPassword(), alarmRecord.getAccessoryNum()).setOnCTDDataListener(RecordFragment.this));
                            isFinished = false;
                        }
                        //只有两个都收到了才能继续显示
                        if (!isFinished) {
                            return;
                        }
                        alarmRecord.setZoneName(mZoneNames.get(alarmRecord.getZoneNum()));
                        alarmRecord.setAccessoryName(mAccessoryNames.get(alarmRecord.getAccessoryNum()));

                        alarmRecord.setUpdateName(true);
                        alarmRecordDao.update(alarmRecord);
                        if (mList.contains(alarmRecord)) {
                            mAdapter.notifyItemChanged(mList.size() - 1 - mList.indexOf(alarmRecord));
                        }
                        break;
                    default:
                        // Other types need no name, so they are only flagged and saved so later
                        // walks skip them.
                        alarmRecord.setUpdateName(true);
                        alarmRecordDao.update(alarmRecord);
                        break;
                }
            }
        }
        if (mRefreshLayout.isRefreshing())
            mRefreshLayout.setRefreshing(false);
    }

    /**
     * Rebuilds mList from allAlarmRecords, dropping removed-flagged records.
     */
    private void setList() {
        mList.clear();
        for (AlarmRecord alarmRecord : allAlarmRecords) {
            if (!alarmRecord.isRemoved()) {
                mList.add(alarmRecord);
                Log.e(TAG, "setList: " + alarmRecord);
            }
        }
    }

    /**
     * Hides a record. Of 100 stored records, index 75 is in the newest 30 (75 >= 70), so it is
     * only flagged and updated. Index 50 is dropped from the list and deleted from the database.
     * The 30 equals the most records one query collects (6 pages of 5).
     */
    private void removeItem(AlarmRecord alarmRecord) {
        alarmRecord.setRemoved(true);
        mList.remove(alarmRecord);
        int index = allAlarmRecords.indexOf(alarmRecord);
        if (index >= allAlarmRecords.size() - 30) {
            //有可能比30之后的alarmRecord更新，因此更新到数据库仅标记为移除，而不从list里面移除
            alarmRecordDao.update(alarmRecord);
        } else {
            //比倒数第30个早，可以安全的移除了
            allAlarmRecords.remove(alarmRecord);
            alarmRecordDao.delete(alarmRecord);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void write(CtdCommand command) {
        ((CentreActivity) getActivity()).write(command);
    }

    public String getPassword() {
        return ((CentreActivity) getActivity()).getPassword();
    }

    /**
     * Pages hold five records. If the reply is not the page that follows what has been gathered,
     * the expected page is requested again. For example, with 10 records gathered, a page-2 reply
     * prompts a request for page 3.
     */
    @Override
    public void onCTDReceiveQueryAlarmRecord(final int pageNum, AlarmRecord[] alarmRecords) {
        Log.e(TAG, "pageNum = " + pageNum);
        Log.e(TAG, "alarmRecords.length= " + alarmRecords.length);
        if (newAlarmRecords.size() / 5 != pageNum - 1) {
            write(new CmdQueryAlarmRecord(getPassword(), newAlarmRecords.size() / 5 + 1).setOnCTDDataListener(RecordFragment.this));

        } else {
            boolean getAllCurrent = false;
            for (AlarmRecord alarmRecord : alarmRecords) {
                if (alarmRecord == null) {
                    //避免索引越界出现空指针的。。。
                    continue;
                }
                //找到上次最新的一个记录了，之后的不需要找了，全部都是最新的
                if (allAlarmRecords.size() != 0 && allAlarmRecords.get(allAlarmRecords.size() - 1).equals(alarmRecord)) {
                    getAllCurrent = true;
                    break;
                }
                newAlarmRecords.add(alarmRecord);
            }
            // Page 6 caps one query at 30 records, and a page shorter than 5 means the device has
            // no more.
            if (pageNum == 6 || alarmRecords.length < 5)
                getAllCurrent = true;
            if (getAllCurrent) {
                // Reversing puts the batch oldest first, so appending keeps mList and
                // allAlarmRecords in chronological order and the batch appears at the top of the
                // reversed display.
                Collections.reverse(newAlarmRecords);
                for (AlarmRecord alarmRecord : newAlarmRecords) {
                    mList.add(alarmRecord);
                    // MAC and uid are set before insert so the stored rows carry this device's
                    // owner fields.
                    alarmRecord.setMac(userDeviceInfo.getMac());
                    alarmRecord.setUid(userDeviceInfo.getUid());
                    allAlarmRecords.add(alarmRecord);
                    alarmRecordDao.insert(alarmRecord);
                }
                // Inserted at positions 0..n-1 because getItem shows the end of mList first.
                mAdapter.notifyItemRangeInserted(0, newAlarmRecords.size());
                recyclerView.scrollToPosition(0);
                updateName();
                // Cleared last, because the notify call above reads its size, and a stale batch
                // would skew the next query's page check.
                newAlarmRecords.clear();
                if (mRefreshLayout.isRefreshing())
                    mRefreshLayout.setRefreshing(false);
            } else {
                ((CentreActivity) getActivity()).getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        write(new CmdQueryAlarmRecord(getPassword(), pageNum + 1).setOnCTDDataListener(RecordFragment.this));
                    }
                }, 20);
            }
        }
    }

    @Override
    public void onCTDReceiveGetRemoteControlName(int remoteControlNum, String name) {
        mRemoteControlNames.put(remoteControlNum, name);
        updateName();
    }

    @Override
    public void onCTDReceiveGetZoneName(int zoneNum, String name) {
        // Zone 0 is shown with a localized label in place of the device's name.
        if (zoneNum == 0) name = getString(R.string.unattributed_accessories);
        mZoneNames.put(zoneNum, name);
        updateName();
    }

    @Override
    public void onCTDReceiveGetAccessoryName(int accessoryNum, String name) {
        mAccessoryNames.put(accessoryNum, name);
        updateName();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the database helper opened in onViewCreated, which opens a new one when the
        // view is rebuilt.
        helper.close();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (mRefreshLayout.isRefreshing())
                mRefreshLayout.setRefreshing(false);
        } else {
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(true);
                }
            });
            mAccessoryNames.clear();
            mRemoteControlNames.clear();
            mZoneNames.clear();
            write(new CmdQueryAlarmRecord(getPassword(), 1).setOnCTDDataListener(RecordFragment.this));
        }
    }

    /**
     * Holds the row's text, the button that marks the record read, and the delete view revealed by
     * swiping.
     */
    private class MViewHolder extends SwipeViewHolder {
        TextView ZoneName;
        TextView Time;
        Button SeeBtn;
        View delBtn;

        public MViewHolder(SwipeHelper swipeHelper) {
            super(swipeHelper);
            ZoneName = (TextView) itemView.findViewById(R.id.zone_name);
            Time = (TextView) itemView.findViewById(R.id.time);
            SeeBtn = (Button) itemView.findViewById(R.id.see_btn);
            delBtn = itemView.findViewById(R.id.del_view);
        }
    }

    private class MAdapter extends RecyclerView.Adapter<MViewHolder> {

        /**
         * Read and unread records use separate layouts, so a holder only ever binds records of its
         * own read state.
         */
        private final int type_read = 1;
        private final int type_unread = 2;
        /**
         * One formatter is shared by all binds; its time zone is switched around each parse, so
         * this relies on binding on a single thread.
         */
        private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        @Override
        public int getItemViewType(int position) {
            return getItem(position).isHasRead() ? type_read : type_unread;
        }

        @Override
        public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(viewType == type_unread ? R.layout.fragment_record_item_unread : R.layout.fragment_record_item_read, parent, false);
            View left = inflater.inflate(R.layout.left_swipe_del, parent, false);
            return new MViewHolder(new SwipeViewHolder.SwipeHelper(itemView,
                    true, new View[]{left}));
        }

        @Override
        public void onBindViewHolder(final MViewHolder holder, int position) {
            holder.reset();
            final AlarmRecord alarmRecord = getItem(position);
            holder.ZoneName.setText(alarmRecord.getDisplayString(holder.itemView.getContext()));
            Date date = null;
            // Parsing in GMT+08 and formatting in the default zone shifts the time: device
            // 12:00:00 shows as 05:00:00 in GMT+01. If parsing fails, the raw device string is
            // shown.
            if (shouldChangeTimeZone) {
                // The device reports times in GMT+08; convert to the local time zone
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                try {
                    date = sdf.parse(alarmRecord.getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                sdf.setTimeZone(TimeZone.getDefault());
            }
            holder.Time.setText(date == null ? alarmRecord.getDate() : sdf.format(date));
            // Only unread holders get this listener. Marking a record read and calling
            // notifyItemChanged rebinds it with the read view type and layout.
            if (!alarmRecord.isHasRead()) {
                holder.SeeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time because inserts and removals shift
                        // rows after binding.
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        AlarmRecord item = getItem(pos);
                        item.setHasRead(true);
                        alarmRecordDao.update(item);
                        notifyItemChanged(pos);
                    }
                });
            }

            holder.delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // A second tap while the row is being removed has no position left.
                    if (pos == RecyclerView.NO_POSITION) return;
                    AlarmRecord item = getItem(pos);
                    // removeItem updates mList before notifyItemRemoved, so the adapter's count
                    // already matches when the removal is announced.
                    removeItem(item);
                    notifyItemRemoved(pos);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.itemView.findViewById(R.id.zone_name).setSelected(true);
                }
            });

        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Reverses mList: position 0 is the last, newest element.
         */
        public AlarmRecord getItem(int position) {
            return mList.get(mList.size() - 1 - position);
        }

    }
}
