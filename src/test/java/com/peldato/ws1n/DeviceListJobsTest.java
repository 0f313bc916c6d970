/*
 * Exercises DeviceListActivity against the accounts and devices simulated by TestHost. Each test
 * logs in, binds devices, starts the activity with start(), and checks the rows, toasts, dialogs
 * and started activities. Opening a device follows a fixed order: password dialog, then a "#9*"
 * query whose reply carries the permission, then the "#25#" query, then CentreActivity or
 * SimpleCentreActivity. A stored password skips the first two steps. The helpers drag() and
 * frames() send raw touch events and draw frames so that the drawer and swiped rows reach their
 * end state.
 */
package com.peldato.ws1n;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.jwkj.activity.YooseeMainActivity;
import com.peldato.ws1n.DeviceManager.DeviceAccess;
import com.peldato.ws1n.rxjava.RepeatObservable;
import com.peldato.ws1n.databases.UserDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DeviceListActivity's jobs: list, add by QR code, open a device, delete, camera row, back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobsTest {

    private static List<String> rows(Activity activity) {
        // getChildCount counts only laid-out children, so rows() describes what is on screen, not
        // the whole adapter.
        RecyclerView list = activity.findViewById(android.R.id.list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.device_name);
            TextView mode = list.getChildAt(i).findViewById(R.id.device_mode);
            // Children without a device_name view are skipped. A row without a mode view gives its
            // name alone, as "Camera" does.
            if (name != null) texts.add(name.getText() + (mode == null ? "" : "|" + mode.getText()));
        }
        return texts;
    }

    private static void awaitRows(final Activity activity, final String expected) {
        // The expected text is the list's toString, e.g. "[ACCF23000003|Unbound, Camera]".
        TestHost.await(expected, () -> rows(activity).toString().equals(expected));
    }

    private static DeviceListActivity start(Intent intent, String rows) {
        // A null rows argument skips the wait, for tests where the list does not settle on its
        // own.
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
        TestHost.idleFor(1000); // onStart refreshes after a second
        if (rows != null) awaitRows(activity, rows);
        // Drains the starts made so far, so a later getNextStartedActivity returns only what the
        // test itself caused.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the storage and location permission requests of onCreate
        }
        return activity;
    }

    private static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.device_name);
            // The first child whose name matches exactly is returned. Otherwise the AssertionError
            // lists the rows seen, to help with diagnosis.
            if (text != null && name.contentEquals(text.getText())) return list.getChildAt(i);
        }
        throw new AssertionError(name + " not in " + rows(activity));
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves 30 ms apart and evenly spaced. From y 20 to 400, each step adds 38 px, and
        // ACTION_UP follows at 300 ms.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x1, y1, 0));
        frames((Activity) view.getContext());
    }

    /** Draws the screen for a second, frame by frame: the drawer and a swiped row settle while drawn. */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Drawing goes into an offscreen bitmap sized to the decor view, so the decor must already
        // be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 17 ms each advance about one second.
        for (int i = 0; i < 60; i++) {
            TestHost.idleFor(17);
            decor.draw(canvas);
        }
    }

    /** Types into the password dialog and presses confirm; returns the dialog. */
    private static Dialog enterPassword(String password) {
        // The newest dialog is used, so this must follow the click that opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.confirm_btn).performClick();
        TestHost.idle();
        return dialog;
    }

    /** Taps the row, enters 123456 and answers the permission query with this permission. */
    static void answerPermission(Activity activity, GizWifiDevice device, String permission) {
        // A device with no stored record shows its MAC as the row name, so the row is found by
        // MAC.
        row(activity, device.getMacAddress()).performClick();
        TestHost.idle();
        enterPassword("123456");
        String query = TestHost.awaitWritten(device, 1);
        // The group captures the serial digits between "9*" and "#". The reply must echo them to
        // be matched to the query.
        Matcher sn = Pattern.compile("^123456#9\\*(\\d+)#$").matcher(query);
        assertTrue(query, sn.find());
        // This reply has the form "9*<serial>*<permission>#".
        TestHost.reply(device, "9*" + sn.group(1) + "*" + permission + "#", 2);
    }

    @Test
    public void listShowsSectionsNamesModesAndCameraRowAndPullDownRereads() {
        // account[0] is passed as the user to DeviceAccess, and account[1] is passed to
        // expireToken below.
        String[] account = TestHost.login("list@example.com", "secret1");
        GizWifiDevice known = TestHost.bind(account, "ACCF23000001");
        TestHost.bind(account, "ACCF23000011");
        UserDeviceInfo info = UserDeviceInfo.wrapInstant(known, account[0]);
        info.setPassword("123456");
        info.setHasPassword(true);
        info.setDeviceType(1);
        // Only the known device has a stored record, which is why its row shows a mode of
        // "Unknown" while the other shows "Unbound".
        new DeviceAccess(TestHost.context(), account[0]).addBoundDevice(info);
        DeviceListActivity activity = start(new Intent(), "[Host001-0001|Unknown, ACCF23000011|Unbound, Camera]");
        // The host's mode report turns "Unknown" into "Home arm" in the row.
        TestHost.reply(known, "63*1#", 3); // the host reports its mode
        awaitRows(activity, "[Host001-0001|Home arm, ACCF23000011|Unbound, Camera]");

        known.setCustomInfo(null, "Hall"); // renamed elsewhere: only a new discovery shows it
        SwipeRefreshLayout layout = activity.findViewById(R.id.refresh_layout);
        // A downward drag from y 20 to 400 starts the pull-to-refresh.
        drag(layout, 100, 20, 100, 400);
        assertTrue(layout.isRefreshing());
        // The spinner's settling animation, which calls the listener at its end, runs only when
        // drawn by the view root, which Robolectric does not do.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
        // The listener re-reads the device list, so the name set above now shows.
        listener.onRefresh();
        awaitRows(activity, "[Hall|Home arm, ACCF23000011|Unbound, Camera]");
    }

    @Test
    public void addByQrCode() {
        TestHost.login("scan@example.com", "secret1");
        // With the camera permission already granted, the accept button goes straight to the
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        DeviceListActivity activity = start(new Intent(), "[Camera]");
        activity.findViewById(R.id.accept_btn).performClick();
        TestHost.idle();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // This code has 11 characters, one short of the 12 in every MAC used here, and is rejected
        // with a toast.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ACCF2300000"));
        TestHost.idle();
        assertEquals("This QR code is not a device code", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ACCF23000003"));
        // A valid code adds an unbound row and shows a toast.
        awaitRows(activity, "[ACCF23000003|Unbound, Camera]");
        assertEquals("Device connected", ShadowToast.getTextOfLatestToast());
    }

    /** Binding, Inputting (the dialog), Subscribing, Verifying (order 9), DeviceType (order 25). */
    @Test
    public void openAsAdmin() {
        String[] account = TestHost.login("admin@example.com", "secret1");
        GizWifiDevice device = TestHost.bind(account, "ACCF23000002");
        DeviceListActivity activity = start(new Intent(), "[ACCF23000002|Unbound, Camera]");
        row(activity, "ACCF23000002").performClick();
        TestHost.idle();
        // Five characters fail validation: the dialog stays open with an error, and nothing is
        // written to the device.
        Dialog dialog = enterPassword("12345");
        assertTrue(dialog.isShowing());
        assertEquals("Enter 6 characters", String.valueOf(((EditText) dialog.findViewById(R.id.password)).getError()));
        assertTrue(device.getWritten().isEmpty());

        enterPassword("123456");
        assertFalse(dialog.isShowing());
        // awaitWritten waits for the first write, the permission query.
        String query = TestHost.awaitWritten(device, 1);
        Matcher sn = Pattern.compile("^123456#9\\*(\\d+)#$").matcher(query);
        assertTrue(query, sn.find());
        // Permission 2 leads, after the type reply, to CentreActivity. Permission 1 in openAsGuest
        // leads to SimpleCentreActivity.
        TestHost.reply(device, "9*" + sn.group(1) + "*2#", 2);
        assertEquals("123456#25#", TestHost.awaitWritten(device, 2));
        // Nothing starts until the type query is answered.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestHost.reply(device, "25*1*V1.0#", 2);
        // The next screen starts after a delay, which this idle covers.
        TestHost.idleFor(500);
        assertEquals(CentreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openAsGuest() {
        String[] account = TestHost.login("guest@example.com", "secret1");
        GizWifiDevice device = TestHost.bind(account, "ACCF23000004");
        DeviceListActivity activity = start(new Intent(), "[ACCF23000004|Unbound, Camera]");
        answerPermission(activity, device, "1");
        TestHost.awaitWritten(device, 2);
        TestHost.reply(device, "25*1*V1.0#", 2);
        TestHost.idleFor(500);
        assertEquals(SimpleCentreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsPasswordError() {
        String[] account = TestHost.login("wrong@example.com", "secret1");
        GizWifiDevice device = TestHost.bind(account, "ACCF23000005");
        DeviceListActivity activity = start(new Intent(), "[ACCF23000005|Unbound, Camera]");
        row(activity, "ACCF23000005").performClick();
        TestHost.idle();
        enterPassword("123456");
        TestHost.awaitWritten(device, 1);
        // The host rejects the password. The flow reports it by toast and starts nothing.
        TestHost.reply(device, "99*0*123456#", 2);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        row(activity, "ACCF23000005").performClick(); // back at the start: the dialog again
        TestHost.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unansweredQueryTimesOut() {
        String[] account = TestHost.login("timeout@example.com", "secret1");
        GizWifiDevice device = TestHost.bind(account, "ACCF23000006");
        DeviceListActivity activity = start(new Intent(), "[ACCF23000006|Unbound, Camera]");
        row(activity, "ACCF23000006").performClick();
        TestHost.idle();
        enterPassword("123456");
        TestHost.awaitWritten(device, 1);
        // Idling 25 s passes the wait for the permission query's reply. The await then gives the
        // toast time to appear.
        TestHost.idleFor(25000);
        TestHost.await("time_out", () -> "The request timed out".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedPasswordSkipsDialogAndPermissionQuery() {
        String[] account = TestHost.login("stored@example.com", "secret1");
        GizWifiDevice device = TestHost.bind(account, "ACCF23000007");
        UserDeviceInfo info = UserDeviceInfo.wrapInstant(device, account[0]);
        // A stored password of "654321" skips both the dialog and the permission query, so the
        // first write is already the type query.
        info.setPassword("654321");
        info.setHasPassword(true);
        new DeviceAccess(TestHost.context(), account[0]).addBoundDevice(info);
        DeviceListActivity activity = start(new Intent(), "[ACCF23000007|Unknown, Camera]");
        row(activity, "ACCF23000007").performClick();
        assertEquals("654321#25#", TestHost.awaitWritten(device, 1));
        TestHost.reply(device, "25*1*V1.0#", 2);
        TestHost.idleFor(500);
        assertEquals(SimpleCentreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void didExtraOpensThatDevice() {
        String[] account = TestHost.login("did@example.com", "secret1");
        TestHost.bind(account, "ACCF23000008");
        GizWifiDevice device = TestHost.bind(account, "ACCF23000009");
        // With a "did" extra, the activity starts the open flow for that device by itself, and the
        // password dialog appears without a tap.
        start(new Intent().putExtra("did", device.getDid()), null); // the list waits for the flow
        TestHost.await("password dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        enterPassword("123456");
        assertTrue(TestHost.awaitWritten(device, 1).startsWith("123456#9*"));
    }

    @Test
    public void deleteBySwipe() {
        String[] account = TestHost.login("delete@example.com", "secret1");
        TestHost.bind(account, "ACCF2300000A");
        DeviceListActivity activity = start(new Intent(), "[ACCF2300000A|Unbound, Camera]");
        swipeDelete(activity, "ACCF2300000A");
        awaitRows(activity, "[Camera]");
        // After the swipe delete, the device is gone from the SDK's list, not just from the
        // screen.
        assertTrue(GizWifiSDK.sharedInstance().getDeviceList().isEmpty());
    }

    private static void swipeDelete(Activity activity, String name) {
        View row = row(activity, name);
        // A leftward drag along the row, 30 px below its top, from x 300 to 20, scrolls the row to
        // reveal its delete view.
        drag(activity.findViewById(android.R.id.list), 300, row.getTop() + 30, 20, row.getTop() + 30);
        assertTrue(row.getScrollX() > 0);
        row.findViewById(R.id.del_view).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Remove this device from your account?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The device is removed only after this confirm dialog is accepted.
        confirm.findViewById(R.id.positive_btn).performClick();
    }

    /** The token expires: the delete logs in again in the background, then unbinds with the new token. */
    @Test
    public void deleteAfterTokenExpired() {
        String[] account = TestHost.login("expired@example.com", "secret1");
        TestHost.bind(account, "ACCF2300000B");
        DeviceListActivity activity = start(new Intent(), "[ACCF2300000B|Unbound, Camera]");
        // The token is expired before the delete, so the unbind first fails and is retried after a
        // background login.
        GizWifiSDK.sharedInstance().expireToken(account[1]);
        swipeDelete(activity, "ACCF2300000B");
        // Idling one RepeatObservable period lets that retry run.
        TestHost.idleFor(RepeatObservable.PERIOD_SECONDS * 1000);
        awaitRows(activity, "[Camera]");
        assertTrue(GizWifiSDK.sharedInstance().getDeviceList().isEmpty());
    }

    @Test
    public void cameraRowOpensCameraScreen() {
        TestHost.login("camera@example.com", "secret1");
        DeviceListActivity activity = start(new Intent(), "[Camera]");
        row(activity, "Camera").performClick();
        // The camera row opens the camera screen directly, with no password or query.
        assertEquals(YooseeMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesDrawerThenTwiceWithinTwoSecondsLeaves() {
        TestHost.login("back@example.com", "secret1");
        DeviceListActivity activity = start(new Intent(), "[Camera]");
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        // The back button opens the drawer. frames() lets its animation finish so isDrawerOpen
        // holds.
        activity.findViewById(R.id.back_btn).performClick();
        frames(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // While the drawer is open, back only closes it.
        activity.onBackPressed();
        frames(activity);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));

        // The first back with the drawer closed only shows the tip toast.
        activity.onBackPressed();
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        TestHost.idleFor(2000);
        activity.onBackPressed(); // more than 2 s later: only the tip again
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        // 1900 ms is within two seconds of the previous tip, so this back moves the task to the
        // back without finishing the activity.
        TestHost.idleFor(1900);
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}
