package com.peldato.ws1n;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.peldato.ws1n.baseactivity.Activity4Device;
import com.peldato.ws1n.databases.AlarmRecord;
import com.peldato.ws1n.databases.UserDeviceInfo;
import com.peldato.ws1n.databases.gen.AlarmRecordDao;
import com.peldato.ws1n.databases.gen.DaoMaster;
import com.peldato.ws1n.databases.gen.DaoSession;
import com.peldato.ws1n.databases.gen.UserDeviceInfoDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Alarm records on the centre's record tab: pages read from the host, stored in "devices.db",
 * names from the host, local time, mark read and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

    private static final String PW = "123456";
    private TimeZone zone;
    private GizWifiDevice device;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** A bound, subscribed device stored for the account, handed on as DeviceListActivity does. */
    private UserDeviceInfo open(String user, String mac, int type) {
        UserDeviceInfo info = TestHost.opened(user, mac, PW, true, type);
        device = info.getDevice();
        return info;
    }

    private static DaoSession session() {
        return new DaoMaster(new DaoMaster.DevOpenHelper(TestHost.context(), "devices.db").getWritableDb()).newSession();
    }

    /** Starts the centre for the device and shows the record tab. */
    private RecyclerView showRecords(UserDeviceInfo info) {
        Activity4Device.setDeviceInfo(info);
        CentreActivity activity = Robolectric.buildActivity(CentreActivity.class).setup().get();
        TestHost.idle();
        activity.findViewById(R.id.tab_record).performClick();
        TestHost.idle();
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("record").getView()
                .findViewById(android.R.id.list);
    }

    /** Waits until the app has written text (count times in all) to the host. */
    private void await(final String text, final int count) {
        TestHost.await(text, () -> TestHost.count(device, text) >= count);
    }

    /** One page of the host's record list: {date, type, zone, accessory} rows. */
    private void page(int page, String... rows) {
        StringBuilder sb = new StringBuilder("101*" + page);
        for (String row : rows) sb.append('*').append(row.replace(',', '*'));
        TestHost.reply(device, sb.append('#').toString(), 2);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void recordsAreReadNamedMarkedReadDeletedAndKept() {
        UserDeviceInfo info = open("records1@example.com", "A1B2C3D40001", 1);
        RecyclerView list = showRecords(info);
        await(PW + "#101*1#", 1);
        page(1, "2020-03-01 12:00:00,5,2,7", "2020-03-01 11:00:00,4,0,3", "2020-03-01 10:00:00,2,0,0",
                "2020-03-01 09:00:00,3,1,0", "2020-03-01 08:00:00,2,0,0");
        TestHost.idleFor(20);
        await(PW + "#101*2#", 1);
        page(2, "2020-03-01 07:00:00,2,0,0", "2020-03-01 06:00:00,3,2,0");
        // The remote's name, then the zone's and the accessory's.
        await(PW + "#48*03#", 1);
        TestHost.reply(device, "48*03*Gate#", 2);
        await(PW + "#41*02#", 1);
        await(PW + "#35*07#", 1);
        TestHost.reply(device, "41*02*Hall#", 2);
        TestHost.reply(device, "35*07*Door#", 2);
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Hall Door Wireless zone alarm", text(list, 0, R.id.zone_name));
        assertEquals("2020-03-01 04:00:00", text(list, 0, R.id.time));
        assertEquals("Gate Remote control alarm", text(list, 1, R.id.zone_name));
        assertEquals("2020-02-29 22:00:00", text(list, 6, R.id.time));

        // "See" marks the top record read: its row loses the button.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.see_btn).performClick();
        assertNull(row(list, 0).findViewById(R.id.see_btn));
        // Delete the second record (the remote's); a second tap while its row goes deletes no more.
        View delete = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.del_view);
        delete.performClick();
        delete.performClick();
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Hall Door Wireless zone alarm", text(list, 0, R.id.zone_name));
        assertEquals("Host emergency alarm", text(list, 1, R.id.zone_name));

        // A restart reads them from "devices.db", with names and the read mark; the host's page 1
        // is read up to the newest stored record.
        UserDeviceInfo again = session().getUserDeviceInfoDao().queryBuilder()
                .where(UserDeviceInfoDao.Properties.Mac.eq("A1B2C3D40001")).unique();
        again.setDevice(device);
        list = showRecords(again);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Hall Door Wireless zone alarm", text(list, 0, R.id.zone_name));
        assertNull(row(list, 0).findViewById(R.id.see_btn));
        await(PW + "#101*1#", 2);
        page(1, "2020-03-02 12:00:00,2,0,0", "2020-03-01 12:00:00,5,2,7", "2020-03-01 11:00:00,4,0,3",
                "2020-03-01 10:00:00,2,0,0", "2020-03-01 09:00:00,3,1,0");
        TestHost.idleFor(100);
        assertEquals(1, TestHost.count(device, PW + "#101*2#"));
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("2020-03-02 04:00:00", text(list, 0, R.id.time));
        List<AlarmRecord> stored = again.getAlarmRecords();
        assertEquals(8, stored.size());
        assertTrue(stored.get(5).isRemoved());
    }

    /**
     * A reply for another page than the one expected asks again; six full pages end the read. A
     * deleted record older than the newest 30 stored leaves the database.
     */
    @Test
    public void pagingAsksForTheExpectedPageAndStopsAfterPageSix() {
        RecyclerView list = showRecords(open("records2@example.com", "A1B2C3D40002", 1));
        await(PW + "#101*1#", 1);
        page(2, "2020-01-01 00:00:00,2,0,0");
        await(PW + "#101*1#", 2);
        for (int p = 1; p <= 6; p++) {
            String[] rows = new String[5];
            for (int i = 0; i < 5; i++) rows[i] = "2020-01-0" + p + " 1" + (5 - i) + ":00:00,2,0,0";
            page(p, rows);
            TestHost.idleFor(20);
            if (p < 6) await(PW + "#101*" + (p + 1) + "#", 1);
        }
        TestHost.idleFor(100);
        assertEquals(0, TestHost.count(device, PW + "#101*7#"));
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals("2020-01-01 07:00:00", text(list, 0, R.id.time));

        list.getRootView().findViewById(R.id.tab_ctrl).performClick();
        TestHost.idle();
        list.getRootView().findViewById(R.id.tab_record).performClick();
        TestHost.idle();
        await(PW + "#101*1#", 3);
        page(1, "2020-01-09 00:00:00,2,0,0", "2020-01-01 15:00:00,2,0,0");
        assertEquals(31, list.getAdapter().getItemCount());
        row(list, 30).findViewById(R.id.del_view).performClick();
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals(30, session().getAlarmRecordDao().queryBuilder()
                .where(AlarmRecordDao.Properties.Mac.eq("A1B2C3D40002")).count());
    }

    /**
     * Without the time-zone flag the host's time is shown as sent; zone 0 takes the local label
     * and accessories their names from the host.
     */
    @Test
    public void timeWithoutFlagAndNamesOfZoneZero() {
        RecyclerView list = showRecords(open("records3@example.com", "A1B2C3D40003", 3));
        await(PW + "#101*1#", 1);
        page(1, "2020-03-01 12:00:00,5,0,4");
        await(PW + "#41*00#", 1);
        await(PW + "#35*04#", 1);
        TestHost.reply(device, "35*04*Window#", 2);
        TestHost.reply(device, "41*00*ignored#", 2);
        assertEquals("Accessories in no zone Window Wireless zone alarm", text(list, 0, R.id.zone_name));
        assertEquals("2020-03-01 12:00:00", text(list, 0, R.id.time));
    }
}
