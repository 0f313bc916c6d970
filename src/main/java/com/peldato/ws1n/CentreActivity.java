package com.peldato.ws1n;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RadioGroup;

import com.peldato.ws1n.baseactivity.Activity4Device;
import com.peldato.ws1n.utils.CTDDeviceMode;
import com.peldato.ws1n.utils.NewListenerManager;
import com.peldato.ws1n.utils.ScanListenerManager;

/**
 * The admin's centre: control, alarm records and settings as three tabs. All three fragments stay
 * added and only the selected one is shown, so each gets onHiddenChanged(false) when its tab is
 * chosen and reloads there. Host reports reach the fragments as a local broadcast (mode) and
 * through the listener managers (door prompt, remote coding).
 */
public class CentreActivity extends Activity4Device {

    private static final String[] TAGS = {"ctrl", "record", "set"};
    private static final int[] TAB_IDS = {R.id.tab_ctrl, R.id.tab_record, R.id.tab_set};
    private Fragment[] mFragments;
    private RadioGroup mTabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centre);
        initTopBar(getDeviceInfo().getDisplayName());
        mTabBar = (RadioGroup) findViewById(R.id.tab_bar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragments are added once the activity has started, so their views exist by the time
        // hide() reaches onHiddenChanged (RecordFragment reads its views there).
        if (mFragments == null) {
            FragmentManager fm = getSupportFragmentManager();
            mFragments = new Fragment[]{fm.findFragmentByTag(TAGS[0]),
                    fm.findFragmentByTag(TAGS[1]), fm.findFragmentByTag(TAGS[2])};
            if (mFragments[0] == null) {
                mFragments = new Fragment[]{new CtrlFragment(), new RecordFragment(), new SetFragment()};
                FragmentTransaction ft = fm.beginTransaction();
                for (int i = 0; i < mFragments.length; i++) {
                    ft.add(R.id.container, mFragments[i], TAGS[i]);
                    if (i != 0) ft.hide(mFragments[i]);
                }
                ft.commitNow();
            }
            for (int i = 0; i < mFragments.length; i++) {
                if (!mFragments[i].isHidden()) mTabBar.check(TAB_IDS[i]);
            }
            mTabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    for (int i = 0; i < TAB_IDS.length; i++) {
                        if (TAB_IDS[i] == checkedId) showTab(i);
                    }
                }
            });
        }
    }

    /**
     * Hides the shown fragment and shows the one at index, in one transaction.
     */
    public void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == index) {
                if (mFragments[i].isHidden()) ft.show(mFragments[i]);
            } else if (!mFragments[i].isHidden()) {
                ft.hide(mFragments[i]);
            }
        }
        ft.commit();
    }

    /**
     * Opens the screen a fragment asks for: 1 a zone (the intent carries "zoneName" and
     * "zoneNum"), 2 the accessories in no zone (zone 0), 3 adding a home appliance, 4 the
     * appliance linkage (the intent carries "HomeAppList"). The result comes back here, where
     * Activity4Device registers the device listener again.
     */
    public void startActivity(Intent intent, int requestCode) {
        if (intent == null) intent = new Intent();
        switch (requestCode) {
            case 1:
                intent.setClass(this, ZoneManageActivity.class);
                break;
            case 2:
                intent.setClass(this, ZoneManageActivity.class);
                intent.putExtra(ZoneManageActivity.ZoneNameKey, getString(R.string.unattributed_accessories));
                intent.putExtra(ZoneManageActivity.ZoneNumKey, 0);
                break;
            case 3:
                intent.setClass(this, AddHomeAppActivity.class);
                break;
            case 4:
                intent.setClass(this, HomeAppLinkageActivity.class);
                break;
            default:
                return;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCurrentMode(CTDDeviceMode mode) {
        super.onCurrentMode(mode);
        // CtrlFragment checks mode button ordinal - 1 (arm 1, disarm 2, home arm 3, SOS 4).
        Intent intent = new Intent(CtrlFragment.Broadcast);
        intent.putExtra("com.peldato.ws1nHostState", mode.ordinal());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onDoorState(byte[][] data) {
        // Order 81 reports the door-prompt switch: "81*1#" on, "81*0#" off.
        if (data.length > 1) {
            NewListenerManager.getInstance().sendBroadCast("1".equals(new String(data[1]).trim()));
        }
    }

    @Override
    protected void onRemoteNum(byte[][] data) {
        // Order 85: a remote control was coded, so the settings reload the remote list.
        ScanListenerManager.getInstance().sendBroadCast();
    }
}
