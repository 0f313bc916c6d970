/*
 * Drives CentreActivity's settings tab under Robolectric against a host played by TestHost,
 * checking the commands the app writes and how the list reacts to the replies. Each test first
 * calls device() to log in, bind, subscribe and store an admin device, and hand it on through
 * Activity4Device.setDeviceInfo. It then calls settings() to open the tab, clicks group rows,
 * awaits each command with sent() and answers it with reply(). The static used list lets sent()
 * match each written command once, and device() clears it. The static controller and centre are
 * shared by settings() and close(), so a second settings() in a test destroys the earlier
 * activity, and after() closes the last one.
 */
package com.peldato.ws1n;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.peldato.numberpicker.NumberPicker;
import com.peldato.ws1n.DeviceManager.DeviceAccess;
import com.peldato.ws1n.baseactivity.Activity4Device;
import com.peldato.ws1n.databases.UserDeviceInfo;
import com.peldato.ws1n.utils.CTDDeviceMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab of CentreActivity, group by group, with the host played by TestHost. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class SettingsJobsTest {

    /**
     * Stored as the device's password in device(); every awaited command starts with it and a '#',
     * as in "123456#54#".
     */
    static final String PW = "123456";

    /** A bound, subscribed device handed on as DeviceListActivity hands it (Activity4Device.setDeviceInfo). */
    static GizWifiDevice device(String user, String mac, int type, String version) {
        String[] account = TestHost.login(user, "secret1");
        GizWifiDevice device = TestHost.bind(account, mac);
        // Idling after subscribing lets the subscription settle before the SDK's device list is
        // handed to DeviceAccess below.
        device.setSubscribe("YOUR_PRODUCT_SECRET", true);
        TestHost.idle();
        DeviceAccess access = new DeviceAccess(TestHost.context(), account[0]);
        access.update(GizWifiSDK.sharedInstance().getDeviceList());
        // The setters that follow give the stored record its password, admin flag, type, version
        // and armed mode; type and version decide which groups the list shows, as
        // groupsByTypeAndFlag checks.
        UserDeviceInfo info = access.getTempDevice(device);
        info.setPassword(PW);
        info.setHasPassword(true);
        info.setAdmin(true);
        info.setDeviceType(type);
        info.setDeviceVersion(version);
        // Starting armed is why adding a remote in remotes() first brings the need-disarm toast,
        // until a state-2 reply is played.
        info.setMode(CTDDeviceMode.CTD_MODE_ARM);
        access.addBoundDevice(info);
        Activity4Device.setDeviceInfo(info);
        // The indices in used point into a written list; left over from an earlier device, they
        // would make sent() skip this device's writes at the same positions.
        used.clear();
        return device;
    }

    /**
     * Indices into TestHost.written(device) that sent() has already matched, shared by all sent()
     * calls for the current device.
     */
    static final List<Integer> used = new ArrayList<>();

    /** Waits until the app writes this text to the host once more (each write is matched once). */
    static void sent(final GizWifiDevice device, final String text) {
        // The condition scans every write for the first equal one not yet used, so two sent()
        // calls with the same text need two separate writes, as the repeated #33# in zones() does.
        TestHost.await(text, () -> {
            List<String> written = TestHost.written(device);
            for (int i = 0; i < written.size(); i++) {
                // ArrayList.add returns true, so recording the index also ends the wait.
                if (written.get(i).equals(text) && !used.contains(i)) return used.add(i);
            }
            return false;
        });
    }

    /** Plays the host's reply (system state 1, armed) and returns the toast it brought, if any. */
    static String reply(GizWifiDevice device, String ctd) {
        // Resetting first means only a toast raised by this reply is returned.
        ShadowToast.reset();
        // State 1 is armed; the tests pass 2 to TestHost.reply directly when the host must be
        // disarmed.
        TestHost.reply(device, ctd, 1);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first shown text in a row. */
    static String text(View view) {
        // Depth-first: a hidden TextView is skipped, so a row whose first label is hidden yields
        // its next shown text.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) return ((TextView) view).getText().toString();
        // A view that is no ViewGroup ends the loop at once and gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    /** The texts of the list's rows, top to bottom (laid out tall enough for all). */
    static List<String> rows(RecyclerView list) {
        // 480 wide matches the w480dp qualifier; 9000 tall lets the RecyclerView lay out every row
        // as a child, so child order is row order.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 9000);
        List<String> rows = new ArrayList<>();
        // A row with no shown text adds null, keeping indices aligned with getChildAt.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(text(list.getChildAt(i)));
        return rows;
    }

    static View row(RecyclerView list, String text) {
        // indexOf takes the topmost row when two rows share a text.
        int index = rows(list).indexOf(text);
        if (index < 0) throw new AssertionError(text + " not in " + rows(list));
        return list.getChildAt(index);
    }

    static void click(RecyclerView list, String text) {
        row(list, text).performClick();
        // Idling runs the work the click posted, so the group's requests are written before sent()
        // looks for them.
        TestHost.idle();
    }

    static String s(int id) {
        return TestHost.context().getString(id);
    }

    /** Types text into the latest input dialog (42/49) and confirms it. */
    static void dialog(String text) {
        // Idling first lets the dialog opened by the click be created before it is fetched.
        TestHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText(text);
        dialog.findViewById(R.id.confirm_btn).performClick();
        TestHost.idle();
    }

    static CentreActivity centre;
    static ActivityController<CentreActivity> controller;

    /** Opens the centre and its settings tab (closing the one before); returns the settings list. */
    static RecyclerView settings() {
        close();
        controller = Robolectric.buildActivity(CentreActivity.class).setup();
        centre = controller.get();
        TestHost.idle();
        centre.findViewById(R.id.tab_set).performClick();
        TestHost.idle();
        SetFragment fragment = (SetFragment) centre.getSupportFragmentManager().findFragmentByTag("set");
        return (RecyclerView) fragment.getView().findViewById(android.R.id.list);
    }

    @After
    public void after() {
        close();
    }

    static void close() {
        // Lifecycle steps go in Android's order; nulling the controller makes a repeated close()
        // do nothing.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
        TestHost.idle();
    }

    @Test
    public void delayTimes() {
        GizWifiDevice d = device("set-delay@x.com", "AA0000000101", 1, "1.0");
        RecyclerView list = settings();
        sent(d, PW + "#70#");
        sent(d, PW + "#54#");
        // The reply lists exit, entry and siren time: 54*05*30*02 gives exit 5, entry 30 and siren
        // 2, as the pickers show.
        reply(d, "54*05*30*02#");
        click(list, s(R.string.delay_setting));
        // Child 1 is the panel opened under the delay row, which is the first row.
        View delay = list.getChildAt(1);
        NumberPicker siren = (NumberPicker) delay.findViewById(R.id.picker_0);
        NumberPicker exit = (NumberPicker) delay.findViewById(R.id.picker_1);
        NumberPicker entry = (NumberPicker) delay.findViewById(R.id.picker_2);
        assertEquals(2, siren.getValue());
        assertEquals(5, exit.getValue());
        assertEquals(30, entry.getValue());
        exit.setValue(10);
        delay.findViewById(R.id.confirm).performClick();
        // Only the exit picker changed to 10, so entry 30 and siren 02 are sent back unchanged.
        sent(d, PW + "#54*10*30*02#");
        assertEquals(s(R.string.modify_success), reply(d, "54*10*30*02#"));
        delay.findViewById(R.id.restore).performClick();
        // Restore writes 00, 40 and 03 whatever the pickers hold.
        sent(d, PW + "#54*00*40*03#");
        assertEquals(s(R.string.modify_success), reply(d, "54*00*40*03#"));
    }

    @Test
    public void remotes() {
        GizWifiDevice d = device("set-remote@x.com", "AA0000000102", 1, "1.0");
        RecyclerView list = settings();
        click(list, s(R.string.remote_control_manage));
        sent(d, PW + "#47#");
        reply(d, "47*01*2*1*Door#");
        // A remote with an empty name is shown as the remote label plus its number, here "3".
        reply(d, "47*03*2*2*#");
        String third = s(R.string.remote_control) + "3";
        List<String> rows = rows(list);
        int at = rows.indexOf(s(R.string.remote_control_manage));
        assertEquals(rows.subList(at + 1, at + 4), asList("Door", third, s(R.string.add_remote_control)));
        // Coding a remote needs the host disarmed.
        ShadowToast.reset();
        click(list, s(R.string.add_remote_control));
        assertEquals(s(R.string.need_disarm), ShadowToast.getTextOfLatestToast());
        // A state-2 reply lets the next add go on to command 50.
        TestHost.reply(d, "63*2#", 2);
        click(list, s(R.string.add_remote_control));
        sent(d, PW + "#50#");
        // The host's 50*04 answer adds remote 4 to the list.
        reply(d, "50*04#");
        assertTrue(rows(list).contains(s(R.string.remote_control) + "4"));
        // Rename (dialog 49), then the stored name is read back.
        row(list, "Door").findViewById(R.id.rename_view).performClick();
        dialog("Gate");
        // After the host acknowledges the rename, the app reads the name back with 48 and shows
        // the name from that reply.
        sent(d, PW + "#49*01*Gate#");
        reply(d, "49*01#");
        sent(d, PW + "#48*01#");
        reply(d, "48*01*Gate#");
        assertTrue(rows(list).contains("Gate"));
        row(list, third).findViewById(R.id.del_view).performClick();
        // The row goes only after the host's 46*03 acknowledgement below.
        sent(d, PW + "#46*03#");
        reply(d, "46*03#");
        assertFalse(rows(list).contains(third));
    }

    @Test
    public void zones() {
        GizWifiDevice d = device("set-zone@x.com", "AA0000000103", 1, "1.0");
        RecyclerView list = settings();
        String zones = s(R.string.zone_manage), other = s(R.string.unattributed_accessories), add = s(R.string.add_zone);
        click(list, zones);
        sent(d, PW + "#40#");
        // Opening zones asks for the zone list and the 33 state together.
        sent(d, PW + "#33#");
        reply(d, "40*01*2*1*Hall#");
        reply(d, "40*03*2*2*#");
        // With 33*0010 the unattributed-accessories row is shown; 33*0000 below removes it.
        reply(d, "33*0010#");
        String third = s(R.string.zone) + "3";
        List<String> rows = rows(list);
        int at = rows.indexOf(zones);
        assertEquals(asList("Hall", third, other, add), rows.subList(at + 1, at + 5));
        // Add takes the lowest free zone, 2.
        click(list, add);
        dialog("Kitchen");
        sent(d, PW + "#42*02*Kitchen#");
        reply(d, "42*02#");
        sent(d, PW + "#41*02#");
        reply(d, "41*02*Kitchen#");
        row(list, "Hall").findViewById(R.id.rename_view).performClick();
        dialog("Porch");
        sent(d, PW + "#42*01*Porch#");
        reply(d, "42*01#");
        sent(d, PW + "#41*01#");
        reply(d, "41*01*Porch#");
        row(list, third).findViewById(R.id.del_view).performClick();
        sent(d, PW + "#43*03#");
        reply(d, "43*03#");
        rows = rows(list);
        // Kitchen, zone 2, sits between Porch (1) and the unattributed row once zone 3 is gone.
        assertEquals(asList("Porch", "Kitchen", other, add), rows.subList(at + 1, at + 5));
        // The unattributed row and a zone's row open ZoneManageActivity.
        click(list, other);
        Intent intent = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals(ZoneManageActivity.class.getName(), intent.getComponent().getClassName());
        // The unattributed row passes zoneNum 0; a zone's row passes its own number and name.
        assertEquals(0, intent.getIntExtra("zoneNum", -1));
        click(list, "Kitchen");
        intent = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals("Kitchen", intent.getStringExtra("zoneName"));
        assertEquals(2, intent.getIntExtra("zoneNum", -1));
        // No accessory left outside a zone: only that row goes.
        click(list, zones);
        // Collapsing and reopening the group leads to two more #33# writes, each matched once
        // through used.
        click(list, zones);
        sent(d, PW + "#33#");
        sent(d, PW + "#33#");
        rows(list);
        int[] removed = {-1};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                // Keeps the start of the last range the adapter reports as removed.
                removed[0] = start;
            }
        });
        reply(d, "33*0000#");
        // Header at at, Porch at+1, Kitchen at+2, so the unattributed row was at at+3.
        assertEquals(at + 3, removed[0]);
        rows = rows(list);
        assertEquals(asList("Porch", "Kitchen", add), rows.subList(at + 1, at + 4));
        // All ten zones in use.
        for (int z = 1; z <= 10; z++) reply(d, "40*" + z + "*10*" + z + "*#");
        ShadowToast.reset();
        click(list, add);
        assertEquals(s(R.string.zone_is_full), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void numbersAndCentre() {
        GizWifiDevice d = device("set-number@x.com", "AA0000000104", 5, "2.0");
        RecyclerView list = settings();
        click(list, s(R.string.phone_number_setting));
        sent(d, PW + "#22#");
        sent(d, PW + "#21#");
        // GSM number 1 comes back as 111 with the others empty; a field holding a stored number is
        // disabled.
        reply(d, "22*111**#");
        reply(d, "21*7001*****#");
        rows(list);
        TextView gsm0 = (TextView) list.findViewById(R.id.gsm_phone_0).findViewById(R.id.text);
        TextView tel1 = (TextView) list.findViewById(R.id.tel_phone_1).findViewById(R.id.text);
        assertEquals("111", gsm0.getText().toString());
        assertFalse(gsm0.isEnabled());
        tel1.setText("7002");
        list.findViewById(R.id.tel_phone_1).findViewById(R.id.confirm_btn).performClick();
        // The second tel field, tel_phone_1, is sent as index 02; indices in commands start at 01.
        sent(d, PW + "#21*02*7002#");
        assertEquals(s(R.string.modify_success), reply(d, "21*02*7002#"));
        // Once saved, the field is disabled like any stored number.
        assertFalse(tel1.isEnabled());
        // A stored number's button clears it.
        list.findViewById(R.id.gsm_phone_0).findViewById(R.id.confirm_btn).performClick();
        // Pressing the button of a stored number sends index 01 with an empty number, and the
        // field is emptied after the acknowledgement.
        sent(d, PW + "#22*01*#");
        assertEquals(s(R.string.modify_success), reply(d, "22*01*#"));
        assertEquals("", gsm0.getText().toString());

        click(list, s(R.string.centre_net_setting));
        sent(d, PW + "#23#");
        sent(d, PW + "#24#");
        reply(d, "23*#");
        reply(d, "24*#");
        rows(list);
        View userId = list.findViewById(R.id.user_id);
        TextView idText = (TextView) userId.findViewById(R.id.text);
        idText.setText("12");
        userId.findViewById(R.id.confirm_btn).performClick();
        // "12" is refused in the field with the invalid-code error for length 4; the four-digit
        // "1234" is then written as 24*1234.
        assertEquals(TestHost.context().getString(R.string.error_invalid_code, 4), idText.getError().toString());
        idText.setText("1234");
        userId.findViewById(R.id.confirm_btn).performClick();
        sent(d, PW + "#24*1234#");
        assertEquals(s(R.string.modify_success), reply(d, "24*1234#"));
        View centreNum = list.findViewById(R.id.center_num);
        ((TextView) centreNum.findViewById(R.id.text)).setText("5550");
        centreNum.findViewById(R.id.confirm_btn).performClick();
        sent(d, PW + "#23*01*5550#");
        assertEquals(s(R.string.modify_success), reply(d, "23*01*5550#"));
    }

    @Test
    public void switchesAndRingCount() {
        GizWifiDevice d = device("set-switch@x.com", "AA0000000105", 5, "2.0");
        RecyclerView list = settings();
        click(list, s(R.string.function_switches));
        // Opening the switches group requests each order from 72 to 78.
        for (int order = 72; order <= 78; order++) sent(d, PW + "#" + order + "#");
        reply(d, "78*0#");
        click(list, s(R.string.silent_mode));
        sent(d, PW + "#78*1#");
        // After the acknowledged 78*1 the silent-mode indicator shows the checked state.
        assertEquals(s(R.string.modify_success), reply(d, "78*1#"));
        int[] state = row(list, s(R.string.silent_mode)).findViewById(R.id.indicator).getDrawableState();
        assertTrue(Arrays.toString(state).contains("" + android.R.attr.state_checked));

        // A second device in the same test: device() clears used and settings() closes the earlier
        // centre.
        d = device("set-ring@x.com", "AA0000000106", 2, "1.0");
        list = settings();
        click(list, s(R.string.ring_count));
        sent(d, PW + "#26#");
        // The count 05 sets the picker to 5; 7 is sent back as two digits, 26*07.
        reply(d, "26*05#");
        rows(list);
        NumberPicker picker = (NumberPicker) list.findViewById(R.id.picker);
        assertEquals(5, picker.getValue());
        picker.setValue(7);
        list.findViewById(R.id.confirm_btn).performClick();
        sent(d, PW + "#26*07#");
        assertEquals(s(R.string.modify_success), reply(d, "26*07#"));
    }

    @Test
    public void sirensAndDoorPrompt() {
        GizWifiDevice d = device("set-siren@x.com", "AA0000000107", 5, "2.0");
        RecyclerView list = settings();
        sent(d, PW + "#70#");
        sent(d, PW + "#81#");
        sent(d, PW + "#54#");
        reply(d, "70*0#");
        click(list, s(R.string.wireless_siren));
        sent(d, PW + "#70*1#");
        assertEquals(s(R.string.modify_success), reply(d, "70*1#"));
        // Siren response is the siren time of the delay command, 0 when off.
        reply(d, "54*10*20*00#");
        click(list, s(R.string.siren_response));
        sent(d, PW + "#54*10*20*03#");
        assertEquals(s(R.string.modify_success), reply(d, "54*10*20*03#"));
        // This host's delay row has no siren-time picker and resends the siren time.
        click(list, s(R.string.delay_setting));
        View delay = list.getChildAt(1);
        assertNull(delay.findViewById(R.id.picker_0));
        assertEquals(10, ((NumberPicker) delay.findViewById(R.id.picker_1)).getValue());
        ((NumberPicker) delay.findViewById(R.id.picker_1)).setValue(15);
        delay.findViewById(R.id.confirm).performClick();
        sent(d, PW + "#54*15*20*03#");
        reply(d, "81*0#");
        click(list, s(R.string.door_open_prompt));
        sent(d, PW + "#81*1#");
        assertEquals(s(R.string.modify_success), reply(d, "81*1#"));
    }

    /** Which groups the list holds, by device type and version (flag). */
    @Test
    public void groupsByTypeAndFlag() {
        String delay = s(R.string.delay_setting), remote = s(R.string.remote_control_manage), zone = s(R.string.zone_manage),
                phone = s(R.string.phone_number_setting), centreNet = s(R.string.centre_net_setting), ring = s(R.string.ring_count),
                switches = s(R.string.function_switches), siren = s(R.string.wireless_siren), response = s(R.string.siren_response),
                door = s(R.string.door_open_prompt);
        GizWifiDevice phoneOnly = device("set-t2@x.com", "AA0000000108", 2, "1.0");
        RecyclerView list = settings();
        // A type 2 host shows six groups, without centre network, switches, siren response or door
        // prompt.
        assertEquals(asList(delay, remote, zone, phone, ring, siren), rows(list));
        click(list, phone);
        // A GSM list in reply has no lines to show in.
        sent(phoneOnly, PW + "#22#");
        reply(phoneOnly, "22*111**#");
        rows(list);
        // The GSM reply is played, yet no GSM line appears to hold it.
        assertNull(list.findViewById(R.id.gsm_phone_0));

        device("set-t4@x.com", "AA0000000109", 4, "1.0");
        assertEquals(asList(delay, remote, zone, siren, door), rows(settings()));

        device("set-t3@x.com", "AA0000000110", 3, "1.0");
        assertEquals(asList(delay, remote, zone, phone, centreNet, siren, response), rows(settings()));

        GizWifiDevice d = device("set-t3v2@x.com", "AA0000000111", 3, "2.0");
        list = settings();
        assertEquals(asList(delay, remote, zone, phone, centreNet, switches, siren, response), rows(list));
        click(list, switches);
        assertFalse(rows(list).contains(s(R.string.silent_mode)));
        assertTrue(rows(list).contains(s(R.string.power_down_sms_prompt)));
        // No add rows for remotes or zones on this host.
        click(list, remote);
        click(list, zone);
        // Number-00 replies for remotes and zones leave each group empty, and the row after each
        // header is the next group, so no add row is shown.
        reply(d, "47*00*0*0*#");
        reply(d, "40*00*0*0*#");
        List<String> rows = rows(list);
        assertEquals(zone, rows.get(rows.indexOf(remote) + 1));
        assertEquals(phone, rows.get(rows.indexOf(zone) + 1));

        d = device("set-t11@x.com", "AA0000000112", 11, "2.0");
        list = settings();
        assertEquals(asList(delay, remote, zone, phone, centreNet, switches, siren, door), rows(list));
        click(list, zone);
        reply(d, "40*00*0*0*#");
        rows = rows(list);
        // Type 11 with version 2.0 does show the add-zone row after the zone header.
        assertEquals(s(R.string.add_zone), rows.get(rows.indexOf(zone) + 1));
    }
}
