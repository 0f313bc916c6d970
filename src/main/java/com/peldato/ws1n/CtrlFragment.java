/*
 * Drives a control screen: a RecyclerView grid with four fixed host-state buttons (arm, disarm,
 * home arm, SOS), then one row per home appliance, an add button and, when the device supports
 * linkage and at least one appliance exists, a linkage button. Taps become protocol commands
 * written through the hosting CentreActivity with its password. Replies come back through the
 * onCTDReceive callbacks, which update mHomeAppInfos or the fixed buttons and notify the adapter.
 * Appliance rows sit at adapter positions offset by MainCrlBtnSize, so the reply handlers add that
 * offset. A separate chain pages through door-open reports, fetches zone and accessory names one
 * request at a time, then opens DoorWithPictureActivity.
 */
package com.peldato.ws1n;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldato.ws1n.databases.HomeAppInfo;
import com.peldato.ws1n.databases.UserDeviceInfo;
import com.peldato.ws1n.protocol.CtdCommand;
import com.peldato.ws1n.protocol.ctd.commands.CmdControlHomeApp;
import com.peldato.ws1n.protocol.ctd.commands.CmdGetAccessoryName;
import com.peldato.ws1n.protocol.ctd.commands.CmdGetAllHomeApp;
import com.peldato.ws1n.protocol.ctd.commands.CmdGetHomeAppLinkage;
import com.peldato.ws1n.protocol.ctd.commands.CmdGetZoneName;
import com.peldato.ws1n.protocol.ctd.commands.CmdHostState;
import com.peldato.ws1n.protocol.ctd.commands.CmdQueryDoorOpened;
import com.peldato.ws1n.protocol.ctd.commands.CmdRemoveHomeApp;
import com.peldato.ws1n.utils.CTDDeviceMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The fragment is the reply listener for every command it sends; each command gets
 * CtrlFragment.this through setOnCTDDataListener, so replies land in the onCTDReceive methods
 * below.
 */
public class CtrlFragment extends Fragment implements CmdControlHomeApp.OnCTDDataListener, CmdRemoveHomeApp.OnCTDDataListener, CmdGetAllHomeApp.OnCTDDataListener, CmdQueryDoorOpened.OnCTDDataListener, CmdGetZoneName.OnCTDDataListener, CmdGetAccessoryName.OnCTDDataListener, CmdGetHomeAppLinkage.OnCTDDataListener , CmdHostState.OnCTDDataListener{
    /**
     * Action string of the local broadcast that mBroadcastReceiver listens for between onStart and
     * onStop.
     */
    public static String Broadcast= "CtrFragment";
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * True while appliance rows show their delete buttons and the rotation; onBindViewHolder reads
     * it, so every change is followed by notifyDataSetChanged.
     */
    private boolean inDeleteMode = false;
    /**
     * One animation loaded from R.anim.delete_rotate and shared by the image of every deletable
     * row.
     */
    private Animation mAnimator;
    private ArrayList<HomeAppInfo> mHomeAppInfos;
    /**
     * Runs the delayed uncheck of the fixed buttons; its queue is emptied by the broadcast
     * receiver and in onStop.
     */
    private Handler mHandler = new Handler();
    private boolean hasHomeAppLinkage=false;//是否有场景联动功能
    private int HomeAppFullCount=4;//最多添加的家居控制数量
    /**
     * Count of fixed rows ahead of the appliance rows; the adapter constructor sets it to its own
     * list length, so reply handlers can turn a list index into an adapter position.
     */
    private int MainCrlBtnSize=4;
    /**
     * Stays false until the first full appliance list arrives, and the add and linkage buttons
     * ignore taps until then; nothing here sets it back to false.
     */
    private boolean isRefresh;
    /**
     * Door-open entries collected page by page; item[0] is used as a zone number and item[1] as an
     * accessory number.
     */
    private List<int[]> newAccessoryNums=new ArrayList<>();
    /**
     * Snapshot of a finished collection that updateName walks; it is replaced only when a
     * collection ends with at least one entry.
     */
    private int[][] lastAccessoryNums;
    /**
     * Name caches filled by the name replies and cleared once the door screen is launched, so each
     * collection asks the host again.
     */
    private Map<Integer,String> mZoneNames=new ArrayMap<>();
    private Map<Integer,String> mAccessoryNames=new ArrayMap<>();
    /**
     * Milliseconds after a fixed-button tap before its checked state is cleared, unless a
     * host-state broadcast cancels that first.
     */
    private static final int delayTime=2000;
    /**
     * Set from the device flags; when true, tapping the arm button also starts a door-open query
     * from page 1.
     */
    private boolean hasDoorPrompt;

    private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents carrying the host state extra are handled; the getIntExtra default of 0
            // makes setMode uncheck all four fixed buttons.
            if (intent.hasExtra("com.peldato.ws1nHostState")) {
                Log.e("ddd", "ffff:" + intent.getIntExtra("com.peldato.ws1nHostState", 0));
                ((MAdapter) mRecyclerView.getAdapter()).setMode(intent.getIntExtra("com.peldato.ws1nHostState", 0));
                // Cancels the pending uncheck posted by a fixed-button tap, so the state just set
                // from the broadcast is not cleared afterwards.
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    };

    private void refreshAnimation() {

        // Restarts the shared rotation on each visible row that has a delete button; fixed, add
        // and linkage rows have none.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            if (mRecyclerView.getChildAt(i).findViewById(R.id.del_btn) != null) {
                mRecyclerView.getChildAt(i).findViewById(R.id.image_btn).startAnimation(mAnimator);
            }
        }
    }

    private void enterDeleteMode() {
        // The count is 4 fixed rows plus the appliances plus the add button, plus linkage only
        // when appliances exist, so more than 5 means at least one appliance row; with no
        // appliances the count is 5 and delete mode is not entered.
        if (mRecyclerView.getAdapter().getItemCount() > 5) {
            inDeleteMode = true;
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void exitDeleteMode() {
        // Leaves delete mode unconditionally; rebinding hides every delete button and clears the
        // animations.
        inDeleteMode = false;
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ctrl, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("ddd", "onViewCreated");
        // The list is kept when only the view is recreated, so earlier appliances stay until the
        // next full-list reply replaces them.
        if(mHomeAppInfos==null){
            mHomeAppInfos=new ArrayList<>();
        }

        // Requires the host activity to be a CentreActivity; the device type and version decide
        // which optional features this screen offers.
        UserDeviceInfo deviceInfo = ((CentreActivity) getActivity()).getDeviceInfo();
        int flag=CTDDeviceMode.getFlag(deviceInfo.getDeviceType(),deviceInfo.getDeviceVersion());
        // Linkage also raises the app limit from 4 to 10.
        hasDoorPrompt= (flag & CTDDeviceMode.DOOR_OPEN_PROMPT) !=0;
        if ((flag & CTDDeviceMode.HOME_APP_LINKAGE) != 0) {
            hasHomeAppLinkage = true;
            HomeAppFullCount=10;
        } else {
            hasHomeAppLinkage = false;
            HomeAppFullCount=4;
        }

        mAnimator = AnimationUtils.loadAnimation(view.getContext(), R.anim.delete_rotate);
        mRecyclerView = view.findViewById(android.R.id.list);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        // When scrolling settles in delete mode, the visible deletable rows restart the rotation
        // together.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (inDeleteMode) {
                        refreshAnimation();
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Sees touches before the rows do: a long press toggles delete mode, and in delete mode a
        // tap outside every delete button only leaves delete mode.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            private boolean isIntercept;
            private boolean inDelBtn;
            private GestureDetector gestureDetector = new GestureDetector(mRecyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    // Once a long press fires, the rest of that gesture is intercepted, so the row
                    // under the finger gets a cancel instead of a click.
                    isIntercept = true;
                    if (inDeleteMode) {
                        exitDeleteMode();

                    } else {
                        enterDeleteMode();
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Taps on a delete button are left to the button's own click listener; any
                    // other tap in delete mode is consumed here and exits the mode.
                    if (inDeleteMode && !inDelBtn) {
                        exitDeleteMode();
                        return true;
                    }
                    return super.onSingleTapUp(e);
                }
            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Both flags belong to one gesture, so they are reset at each ACTION_DOWN.
                        isIntercept = false;
                        inDelBtn = false;

                        if (inDeleteMode) {
                            View child = rv.findChildViewUnder(e.getX(), e.getY());
                            if (child != null) {
                                MViewHolder holder = (MViewHolder) rv.getChildViewHolder(child);
                                if (holder.delButton != null) {
                                    // Convert the touch point into the delete button's coordinates
                                    View target = holder.delButton;
                                    float x = e.getX();
                                    float y = e.getY();
                                    // The loop climbs from the button to the RecyclerView,
                                    // subtracting each view's offset in its parent, so the button
                                    // must sit inside the touched row. Example: row top 200,
                                    // button at left 10 and top 5 in the row, touch at (15, 210)
                                    // gives (5, 5).
                                    do {
                                        x -= target.getLeft();
                                        y -= target.getTop();
                                        target = (View) target.getParent();
                                    } while (target != rv);

                                    // Upper bounds are exclusive, so the hit area spans pixels 0
                                    // to width-1 and 0 to height-1.
                                    if (x >= 0 && x < holder.delButton.getWidth() && y >= 0 && y < holder.delButton.getHeight()) {
                                        inDelBtn = true;
                                    }
                                }
                            }
                        }
                        break;
                }

                // After a long press every later event of the gesture is claimed, which sends it
                // to onTouchEvent instead of the children.
                if (isIntercept) {
                    return true;
                }
                // Otherwise the gesture detector decides; it returns true for the tap that exits
                // delete mode, so that tap is claimed and never reaches the row.
                return gestureDetector.onTouchEvent(e);
            }


            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // Intercepted events still feed the detector so it follows the gesture to its end.
                gestureDetector.onTouchEvent(e);
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });


        // The adapter is built here, after the device flags are read, and its constructor sets
        // MainCrlBtnSize.
        mRecyclerView.setAdapter(new MAdapter());
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull asks for the full appliance list; the spinner is stopped in
                // onCTDReceiveGetAllHomeApp.
                write(new CmdGetAllHomeApp(getPassword()).setOnCTDDataListener(CtrlFragment.this));
            }
        });
        // The first door-open query, page 1, goes to the activity's addAllFinalCmd instead of
        // being written directly.
        addAllCmd(new CmdQueryDoorOpened(getPassword(),1).setOnCTDDataListener(CtrlFragment.this));

    }


    //寻找实例
    private HomeAppInfo findHomeAppInfo(int type, int num) {
        // Returns the first appliance whose type and number both match, or null; the control and
        // remove handlers ignore replies for appliances not in the list.
        for (HomeAppInfo item : mHomeAppInfos) {
            if (item.getType() == type && item.getNum() == num) {
                return item;
            }
        }
        return null;
    }

    /**
     * Applies a state reported by the host; the adapter position is the list index plus
     * MainCrlBtnSize, e.g. the appliance at index 1 is row 5.
     */
    @Override
    public void onCTDReceiveControlHomeApp(int homeAppType, int homeAppNum, boolean state) {

        HomeAppInfo homeAppInfo = findHomeAppInfo(homeAppType, homeAppNum);
        if (homeAppInfo != null) {
            int position = mHomeAppInfos.indexOf(homeAppInfo) + MainCrlBtnSize;

            homeAppInfo.setChecked(state);

            mRecyclerView.getAdapter().notifyItemChanged(position);
        }

    }

    /**
     * Feeds each linkage entry through the single-appliance handler, so unknown appliances are
     * skipped the same way; the loop runs over homeAppNums and reads the other two arrays at the
     * same index.
     */
    @Override
    public void onCTDReceiveGetHomeAppLinkage(int[] homeAppTypes, int[] homeAppNums, boolean[] states) {
        for (int i = 0; i < homeAppNums.length; i++) {
            onCTDReceiveControlHomeApp(homeAppTypes[i],homeAppNums[i],states[i]);
        }
    }

    /**
     * The appliance is removed only when the host confirms, not when the delete button is tapped.
     * The position is taken before removal, since indexOf gives -1 afterwards; losing the last
     * appliance ends delete mode.
     */
    @Override
    public void onCTDReceiveRemoveHomeApp(int homeAppType, int homeAppNum) {

        HomeAppInfo homeAppInfo = findHomeAppInfo(homeAppType, homeAppNum);
        if (homeAppInfo != null) {
            int position = mHomeAppInfos.indexOf(homeAppInfo)+MainCrlBtnSize;

            mHomeAppInfos.remove(homeAppInfo);
            mRecyclerView.getAdapter().notifyItemRemoved(position);
            if (mHomeAppInfos.size() == 0) {
                exitDeleteMode();
            }
        }

    }
    /**
     * Replaces the whole list from four parallel arrays indexed by homeAppTypes; an empty reply
     * leaves only the fixed rows and the add button.
     */
    @Override
    public void onCTDReceiveGetAllHomeApp(int[] homeAppTypes, int[] homeAppNums, boolean[] isOns, String[] names) {

        mHomeAppInfos.clear();
        for (int i = 0; i < homeAppTypes.length; i++) {
            HomeAppInfo homeAppInfo = new HomeAppInfo();
            homeAppInfo.setType(homeAppTypes[i]);
            homeAppInfo.setNum(homeAppNums[i]);
            homeAppInfo.setChecked(isOns[i]);
            homeAppInfo.setName(names[i]);

            mHomeAppInfos.add(homeAppInfo);

        }
        mRecyclerView.getAdapter().notifyDataSetChanged();

        // From now on the add and linkage buttons respond; the spinner is stopped only if a pull
        // started it.
        isRefresh = true;
        if(mRefreshLayout.isRefreshing()){
            mRefreshLayout.setRefreshing(false);
        }
    }
    @Override
    public void onCTDReceiveQueryDoorOpened(int pageNum, int[][] accessoryNums) {

        // Collected entries divided by 5 give the number of full pages held, so the expected page
        // is that plus one; any other page is answered by asking for the expected one. Example: 10
        // entries collected expects page 3, so a late page 2 triggers a request for page 3.
        if(newAccessoryNums.size()/5!=pageNum-1) {
            write(new CmdQueryDoorOpened(getPassword(),newAccessoryNums.size()/5+1).setOnCTDDataListener(this));
            return ;
        }

        // The accessory number of the last collected entry, or -1 while nothing is collected, is
        // compared with each entry of this page.
        int lastNum;
        if(newAccessoryNums.size()==0){
            lastNum=-1;
        }else {
            lastNum=newAccessoryNums.get(newAccessoryNums.size() - 1)[1];
        }

        for (int[] item:accessoryNums){
            // A page entry repeating that accessory number discards everything collected,
            // including entries already added from this page, and restarts from page 1.
            if(lastNum==item[1]){
                write(new CmdQueryDoorOpened(getPassword(),1).setOnCTDDataListener(this));
                newAccessoryNums.clear();
                return;
            }
            newAccessoryNums.add(item);
        }

        // Collection ends at page 6 or on a page with fewer than 5 entries. An empty result shows
        // nothing; otherwise the next page is requested after 30 ms.
        if (pageNum==6||accessoryNums.length<5){
            //已收齐
            if(newAccessoryNums.size()==0){
                return;
            }
            // toArray copies the entries into a new array, so clearing newAccessoryNums does not
            // touch the snapshot that later name replies make updateName walk again.
            lastAccessoryNums= newAccessoryNums.toArray(new int[][]{});
            updateName();
            newAccessoryNums.clear();
        }else {
            ((CentreActivity)getActivity()).getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The follow-up runs on CentreActivity's handler, not mHandler, so neither
                    // onStop nor the host-state broadcast cancels it.
                    write(new CmdQueryDoorOpened(getPassword(),pageNum+1).setOnCTDDataListener(CtrlFragment.this));
                }
            },30);
        }
    }

    /**
     * Re-run after every name reply. It stops at the first entry whose zone or accessory name is
     * not cached yet, and asks the host for one of them, the zone's first, so no request is sent
     * again while its reply is due. Only when every entry has both names does it build the list
     * and open the door screen.
     */
    private void updateName(){
        // Labels are rebuilt from the first entry on every run, so entries finished in earlier
        // runs are labelled again.
        List<String> doorItem=new ArrayList<>();
        for (int[] item:lastAccessoryNums){
            boolean isFinished=true;
            // The zone name is requested before the accessory name, and each run sends at most one
            // request.
            if(!mZoneNames.containsKey(item[0])){
                write(new CmdGetZoneName(getPassword(),item[0]).setOnCTDDataListener(this));
                isFinished=false;
            }else if(!mAccessoryNames.containsKey(item[1])){
                write(new CmdGetAccessoryName(getPassword(),item[1]).setOnCTDDataListener(this));
                isFinished=false;
            }

            if(!isFinished){
                return;
            }

            // A cached empty or null name falls back to the resource text plus the number, e.g.
            // zone 3 with an empty name becomes the zone string followed by 3.
            String zoneName=mZoneNames.get(item[0]);
            String accessoryName=mAccessoryNames.get(item[1]);

            StringBuilder sb=new StringBuilder();
            sb.append(TextUtils.isEmpty(zoneName)?getString(R.string.zone)+item[0]:zoneName)
                    .append(" ")
                    .append(TextUtils.isEmpty(accessoryName)?getString(R.string.accessory)+item[1]:accessoryName);
            doorItem.add(sb.toString());
        }
        // Caches are cleared only after a complete pass, so the next collection fetches every name
        // again.
        mZoneNames.clear();
        mAccessoryNames.clear();
        Intent intent = new Intent(getActivity(), DoorWithPictureActivity.class);
        // The door screen receives one label per entry, in collection order, under DOOR_ITEM.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("DOOR_ITEM",doorItem.toArray(new String[]{}));

        startActivity(intent);
    }

    @Override
    public void onCTDReceiveGetZoneName(int zoneNum, String zoneName) {
        String name;
        // Zone 0 shows the unattributed-accessories text whatever name the host sent.
        if(zoneNum==0){
            name=getString(R.string.unattributed_accessories);
        }else {
            name=zoneName;
        }
        mZoneNames.put(zoneNum,name);
        updateName();
    }

    @Override
    public void onCTDReceiveGetAccessoryName(int itemNum, String name) {
        // Each stored name lets updateName move on to the next missing one.
        mAccessoryNames.put(itemNum,name);
        updateName();
    }

    @Override
    public void onCTDReceiveHostState(int state) {
        // Only devices with linkage react; host states 1, 2, 3 and 4 map to linkage modes 2, 3, 4
        // and 1, e.g. state 4 requests mode 1, and any other state is ignored.
        if(hasHomeAppLinkage) {//支持场景联动。
            int mode = 0;
            switch (state) {
                case 1:
                    mode = 2;
                    break;
                case 2:
                    mode = 3;
                    break;
                case 3:
                    mode = 4;
                    break;
                case 4:
                    mode = 1;
                    break;
                default:
                    return;
            }

            write(new CmdGetHomeAppLinkage(getPassword(), mode).setOnCTDDataListener(CtrlFragment.this));
        }
    }

    /**
     * Positions run: fixed buttons 0 to 3, appliances 4 to 3+n, the add button at 4+n, then the
     * linkage button at 5+n when shown; with n = 2 and linkage the count is 8, add at 6 and
     * linkage at 7.
     */
    private class MAdapter extends RecyclerView.Adapter<MViewHolder> {
        /**
         * View types only choose the inflated layout; the deletable layout is the one expected to
         * carry the delete button.
         */
        private final int type_not_deletable = 0x01;
        private final int type_deletable = 0x02;
        /**
         * The four fixed buttons; their order matches host states 1 to 4 in the click handler and
         * modes 1 to 4 in setMode.
         */
        private DataHolder[] mList = new DataHolder[]{
                new DataHolder(R.drawable.big_arm, R.string.arm),
                new DataHolder(R.drawable.big_disarm, R.string.disarm),
                new DataHolder(R.drawable.big_home, R.string.home_arm),
                new DataHolder(R.drawable.big_sos, R.string.sos)};

        public MAdapter() {
            MainCrlBtnSize=mList.length;
        }


        /**
         * Called from the host-state broadcast with the state the host reported.
         */
        public void setMode(int mode) {

            for (int i = 0; i < mList.length; i++) {
                // == binds tighter than ^, so this reads (i + 1 == mode) ^ isChecked and flips an
                // entry only when its state disagrees. Afterwards only entry mode-1 is checked;
                // e.g. mode 3 leaves just index 2 (home arm) checked, while 0 or any value above 4
                // clears all four.
                if (i + 1 == mode ^ mList[i].isChecked()) {
                    mList[i].setChecked(!mList[i].isChecked());
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Sends the remove command only for appliance rows; fixed-row positions are ignored, and
         * the list changes when onCTDReceiveRemoveHomeApp confirms.
         */
        public void removeItem(int position) {
            if (position >= mList.length) {
                HomeAppInfo homeAppInfo = mHomeAppInfos.get(position - mList.length);
                write(new CmdRemoveHomeApp(getPassword(), homeAppInfo.getType(), homeAppInfo.getNum()).setOnCTDDataListener(CtrlFragment.this));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Rows before the appliances and rows after them (add and linkage) use the plain
            // layout.
            if (position >= mList.length + CtrlFragment.this.mHomeAppInfos.size() || position < mList.length) {
                return type_not_deletable;
            }

            return type_deletable;
        }

        @Override
        public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(viewType == type_not_deletable ? R.layout.fragment_ctrl_item : R.layout.fragment_ctrl_item_deletable, parent, false);
            return new MViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MViewHolder holder, int position) {
            // A fresh listener on each bind reads the holder's current position at click time, so
            // it follows the row after other rows move.
            if (holder.delButton != null) {
                holder.delButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeItem(holder.getAdapterPosition());
                        // Restarts the rotation on visible rows right away, before the host
                        // replies.
                        refreshAnimation();
                    }
                });
                if (inDeleteMode) {
                    holder.imageButton.startAnimation(mAnimator);
                    holder.delButton.setVisibility(View.VISIBLE);
                } else {
                    holder.imageButton.clearAnimation();
                    holder.delButton.setVisibility(View.INVISIBLE);
                }
            }
            // The tag is cleared and the image state reset because a recycled holder may still
            // carry a fixed button or appliance.
            if (position == mList.length + CtrlFragment.this.mHomeAppInfos.size()) {//添加按钮
                holder.imageButton.setImageResource(R.drawable.big_add);
                holder.textView.setText(R.string.add);
                holder.imageButton.setImageState(new int[]{0}, true);
                holder.imageButton.setTag(null);

                holder.imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isRefresh) {
                            // Below the limit, 4 or 10 with linkage, the activity is called with
                            // code 3; at the limit an error toast gets the limit as its argument.
                            if(mHomeAppInfos.size() < HomeAppFullCount) {
                                ((CentreActivity) getActivity()).startActivity(null, 3);
                            }else {
                                ((CentreActivity) getActivity()).showErrorToast(R.string.home_app_is_full,HomeAppFullCount);
                            }
                        }
                    }
                });
            } else if (position == mList.length + CtrlFragment.this.mHomeAppInfos.size() + 1) {//场景联动
                holder.imageButton.setImageResource(R.drawable.big_linkage);
                holder.textView.setText(R.string.linkage);
                holder.imageButton.setImageState(new int[]{0}, true);
                holder.imageButton.setTag(null);

                holder.imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isRefresh) {
                            Intent intent = new Intent();
                            // Passes the current appliance list as parcelables under HomeAppList,
                            // with code 4.
                            intent.putParcelableArrayListExtra("HomeAppList",CtrlFragment.this.mHomeAppInfos);

                            ((CentreActivity) getActivity()).startActivity(intent, 4);
                        }

                    }
                });
            }else {
                int drawableId;
                if (position < mList.length) {
                    DataHolder dataHolder = mList[position];
                    drawableId = dataHolder.getDrawableId();
                    holder.imageButton.setImageResource(drawableId);
                    holder.textView.setText(dataHolder.getName());
                    // The checked look comes from the DataHolder, which setMode and taps change.
                    holder.imageButton.setImageState(new int[]{dataHolder.isChecked() ? android.R.attr.state_checked : 0}, true);
                    holder.imageButton.setTag(dataHolder);

                    holder.imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int hostState=0;
                            // The position is read at click time; if it does not index mList, e.g.
                            // -1 once the row has left the adapter, the exception is caught and
                            // the tap ignored.
                            int position=holder.getAdapterPosition();
                            int drawableId=0;
                            try {
                                drawableId=mList[position].getDrawableId();
                            }catch (ArrayIndexOutOfBoundsException e){
                                e.printStackTrace();
                                return ;
                            }


                            // The drawable tells which fixed button was tapped and gives host
                            // states 1 to 4.
                            switch (drawableId){
                                case R.drawable.big_arm:
                                    hostState=1;
                                    break;
                                case R.drawable.big_disarm:
                                    hostState=2;
                                    break;
                                case R.drawable.big_home:
                                    hostState=3;
                                    break;
                                case R.drawable.big_sos:
                                    hostState=4;
                                    break;
                                default:
                                    return;
                            }

                            write(new CmdHostState(getPassword(),hostState).setOnCTDDataListener(CtrlFragment.this));
                            // Arming on devices with the door-open prompt also starts a door-open
                            // collection from page 1.
                            if(hostState==1&&hasDoorPrompt){
                                Log.e("mmm","发送查询门磁打开！");
                                write(new CmdQueryDoorOpened(getPassword(),1).setOnCTDDataListener(CtrlFragment.this));
                            }



                            // All fixed buttons are unchecked, then the tapped one is checked
                            // below; the delayed task clears it after delayTime unless a
                            // host-state broadcast arrives first and cancels that task.
                            for(int i=0;i<mList.length;i++){
                                if(mList[i].isChecked()){
                                    mList[i].setChecked(false);
                                    notifyItemChanged(i);
                                }
                            }

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for(int i=0;i<mList.length;i++){
                                        if(mList[i].isChecked()){
                                            mList[i].setChecked(false);
                                            notifyItemChanged(i);
                                        }
                                    }
                                }
                            },delayTime);



                            // The tag is the DataHolder set in this bind; the image state is set
                            // directly so the change shows without a rebind.
                            DataHolder dataHolder = (DataHolder) view.getTag();
                            dataHolder.setChecked(true);
                            ((ImageView) view).setImageState(new int[]{android.R.attr.state_checked}, true);

                        }
                    });
                } else {
                    // Appliance rows index mHomeAppInfos by position minus the fixed-button count.
                    HomeAppInfo homeAppInfo = CtrlFragment.this.mHomeAppInfos.get(position - mList.length);


                    drawableId = getDrawableId(homeAppInfo.getType());
                    holder.imageButton.setImageResource(drawableId);
                    holder.textView.setText(homeAppInfo.getName());
                    holder.imageButton.setImageState(new int[]{homeAppInfo.isChecked() ? android.R.attr.state_checked : 0}, true);
                    holder.imageButton.setTag(homeAppInfo);

                    holder.imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HomeAppInfo homeAppInfo = (HomeAppInfo) view.getTag();
                            // The toggle applies locally at once and the command carries the new
                            // state; a ControlHomeApp reply, when it arrives, sets the host's
                            // value.
                            homeAppInfo.setChecked(!homeAppInfo.isChecked());

                            write(new CmdControlHomeApp(getPassword(), homeAppInfo.getType(), homeAppInfo.getNum(), homeAppInfo.isChecked()).setOnCTDDataListener(CtrlFragment.this));
                            ((ImageView) view).setImageState(new int[]{homeAppInfo.isChecked() ? android.R.attr.state_checked : 0}, true);

                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the add button, and one more for linkage only when supported and
            // at least one appliance exists; e.g. 4 fixed, 3 appliances, add and linkage give 9.
            return mList.length + CtrlFragment.this.mHomeAppInfos.size() + 1 + ((CtrlFragment.this.mHomeAppInfos.size()>0&&hasHomeAppLinkage)?1:0);
        }
    }

    /**
     * Types 1 to 4 give plug, air conditioner, light and television icons; any other type falls
     * back to the air conditioner icon.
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

    private class MViewHolder extends RecyclerView.ViewHolder {

        ImageView imageButton;
        TextView textView;
        /**
         * Null when the inflated layout has no del_btn view; the adapter and the touch listener
         * treat null as a non-deletable row.
         */
        ImageView delButton;
        public MViewHolder(View itemView) {
            super(itemView);
            imageButton = itemView.findViewById(R.id.image_btn);
            textView = itemView.findViewById(R.id.text);
            delButton = itemView.findViewById(R.id.del_btn);
        }
    }


    /**
     * Model of one fixed button: icon, label and the checked state that setMode and taps change.
     */
    private class DataHolder {

        private int drawableId;
        private String name;
        private boolean isChecked;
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
         * Resolves the label through the fragment's getString, so it needs the fragment attached;
         * the adapter is built in onViewCreated.
         */
        public DataHolder(int drawableId, int nameRes) {
            this.drawableId = drawableId;
            this.name = getString(nameRes);
        }

        public int getDrawableId() {
            return drawableId;
        }

        public String getName() {
            return name;
        }
    }


    @Override
    public void onStart() {
        // The receiver is active only between onStart and onStop.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver,new IntentFilter(Broadcast));
        super.onStart();
    }



    @Override
    public void onStop() {
        super.onStop();
        // Pending delayed unchecks are dropped when the fragment stops.
        mHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Hiding stops a running spinner, and does nothing before onViewCreated sets mRefreshLayout;
     * showing again re-requests the full list while attached.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(hidden){
            if(mRefreshLayout==null){
                return;
            }
            if(mRefreshLayout.isRefreshing()){
                mRefreshLayout.setRefreshing(false);
            }
        }else {
            if(getActivity()==null){
                return;
            }
            write(new CmdGetAllHomeApp(getPassword()).setOnCTDDataListener(this));
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        // Every resume re-requests the full list, so the grid matches the host after returning
        // from other screens.
        write(new CmdGetAllHomeApp(getPassword()).setOnCTDDataListener(this));
        super.onResume();
    }

    /**
     * Every command goes through CentreActivity; these helpers need the fragment attached to one.
     */
    public void write(CtdCommand cmd) {
        ((CentreActivity) getActivity()).write(cmd);
    }

    public void addAllCmd(CtdCommand command) {
        ((CentreActivity) getActivity()).addAllFinalCmd(command);
    }

    public String getPassword() {
        return ((CentreActivity) getActivity()).getPassword();
    }

}
