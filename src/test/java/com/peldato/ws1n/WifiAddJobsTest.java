/*
 * Walks through adding a device from the device list's add button, across SmartLinkSoftApActivity,
 * SmartLinkActivity, SoftApActivity and SoftApTipActivity. The wifi helper plays the phone's Wi-Fi
 * state, both the WifiManager's connection info and a sticky network-state broadcast, and the
 * tests switch it mid-flow to trigger the screens' reactions. Success is judged by toasts,
 * finishing screens, the next started activity and changes to the SDK's device list. Onboarding
 * results are also fed by calling the activity's didSetDeviceOnboarding directly.
 */
package com.peldato.ws1n;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a device over Wi-Fi from the device list's add button. */
@RunWith(RobolectricTestRunner.class)
public class WifiAddJobsTest {

    private Application app;

    @Before
    public void setUp() {
        app = (Application) TestHost.context();
        // On recent Android versions the connected SSID is only reported to apps with location
        // permission, so both permissions are granted before each test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The phone joins the network ssid (null: leaves Wi-Fi), as the system reports it. */
    private void wifi(String ssid) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // "<unknown ssid>" and network id -1 are what WifiManager reports when no network is
        // joined.
        shadowOf(info).setSSID(ssid == null ? "<unknown ssid>" : ssid);
        shadowOf(info).setNetworkId(ssid == null ? -1 : 7);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(
                ssid == null ? NetworkInfo.DetailedState.DISCONNECTED : NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, ssid != null);
        // A sticky broadcast is still delivered to receivers registered after it was sent, so
        // screens created later also see the last state.
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        TestHost.idle();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Checks that the next started screen is the expected one and then builds it from that
        // same intent, keeping its extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static SmartLinkActivity smartLink(String password) {
        // Built without an intent, so the screen uses whatever Wi-Fi state the last wifi call set.
        SmartLinkActivity activity = Robolectric.buildActivity(SmartLinkActivity.class).setup().get();
        TestHost.idle();
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        return activity;
    }

    private static List<String> names(Activity activity) {
        RecyclerView list = activity.findViewById(android.R.id.list);
        List<String> texts = new ArrayList<>();
        // A RecyclerView's children are the rows currently attached, not every adapter item, and
        // rows without a device_name view are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.device_name);
            if (name != null) texts.add(name.getText().toString());
        }
        return texts;
    }

    /**
     * The list is rebuilt from a stream sampled every 500 ms of real time (RxJava's computation
     * scheduler): waits, at most 5 s, for the name to be shown.
     */
    private static void awaitListed(Activity activity, String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!names(activity).contains(name)) {
            if (System.currentTimeMillis() > end) throw new AssertionError(names(activity).toString());
            // idleFor moves the looper clock, while the sleep lets real time pass for the sampled
            // stream; both are needed for the list to update.
            TestHost.idleFor(100);
            Thread.sleep(20);
        }
    }

    @Test
    public void addDeviceOverWifi() throws InterruptedException {
        TestHost.login("wifi-add@example.com", "secret1");
        wifi("HomeNet");
        // The saved password is expected to be filled into the password field of the Smart Link
        // screen.
        app.getSharedPreferences("ws1n_wifi", Context.MODE_PRIVATE).edit().putString("wifi_pw", "homepass").commit();
        ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class).setup();
        // Gives the device list's start-up work 1500 ms of looper time before the add button is
        // pressed.
        TestHost.idleFor(1500);
        list.get().findViewById(R.id.add_btn).performClick();
        TestHost.idle();
        SmartLinkSoftApActivity choose = next(list.get(), SmartLinkSoftApActivity.class);
        // The list is paused and stopped as if covered by the new screens, and is brought back
        // with restart().resume() below.
        list.pause().stop();
        choose.findViewById(R.id.smart_link_btn).performClick();
        SmartLinkActivity link = next(choose, SmartLinkActivity.class);
        TestHost.idle();
        assertEquals(link.getString(R.string.wifi_name_tip, "HomeNet"),
                ((TextView) link.findViewById(R.id.wifi_name)).getText().toString());
        assertEquals("homepass", ((EditText) link.findViewById(R.id.password)).getText().toString());

        // Snapshot of the device list before onboarding; removing it from the later list leaves
        // only the devices that were added.
        List<GizWifiDevice> before = GizWifiSDK.sharedInstance().getDeviceList();
        link.findViewById(R.id.confirm_btn).performClick();
        TestHost.idle();
        assertEquals(link.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
        assertTrue(link.isFinishing());
        List<GizWifiDevice> added = GizWifiSDK.sharedInstance().getDeviceList();
        added.removeAll(before);
        assertEquals(1, added.size());

        list.restart().resume();
        TestHost.idleFor(1000); // the start's refresh, which listens to the new device
        GizWifiDevice device = added.get(0);
        awaitListed(list.get(), device.getMacAddress());
        // The new device is listed but not yet bound to the account.
        assertFalse(device.isBind());
        // Opening it subscribes with the product secret, which binds it to the account.
        DeviceListJobsTest.answerPermission(list.get(), device, "2");
        // Waits for the app's second write to the device, after which it reports bound.
        TestHost.awaitWritten(device, 2);
        assertTrue(device.isBind());
    }

    @Test
    public void addWithoutWifiConnection() {
        TestHost.login("wifi-none@example.com", "secret1");
        wifi(null);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        TestHost.idleFor(1500);
        list.findViewById(R.id.add_btn).performClick();
        TestHost.idle();
        // Without a Wi-Fi connection the add button only shows this toast.
        assertEquals(list.getString(R.string.phone_is_not_connect_wifi), ShadowToast.getTextOfLatestToast());
        // Drains every started intent, so the check holds even if other screens were started on
        // the way.
        for (Intent started; (started = shadowOf(list).getNextStartedActivity()) != null; ) {
            assertFalse(started.toString(), started.getComponent().getClassName().equals(SmartLinkSoftApActivity.class.getName()));
        }
    }

    /**
     * The SDK's timeouts are played to the screen; a new password is saved. A timeout after which
     * the list holds exactly one more device than before (one was bound already) counts as success.
     */
    @Test
    public void timeouts() {
        // Binding one device first means the list already holds one device before onboarding
        // starts.
        TestHost.bind(TestHost.login("wifi-timeout@example.com", "secret1"), "A0A0A0A0A0A1");
        wifi("HomeNet");
        SmartLinkActivity link = smartLink("newpass1");
        link.findViewById(R.id.confirm_btn).performClick();
        // The new password is saved as soon as confirm is pressed, before any result arrives.
        assertEquals("newpass1", app.getSharedPreferences("ws1n_wifi", Context.MODE_PRIVATE).getString("wifi_pw", null));
        // A timeout is passed in directly; with exactly one device added, it counts as success.
        link.didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_TIMEOUT, null, null, null);
        assertEquals(link.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
        assertTrue(link.isFinishing());
        TestHost.idle();

        // No device joined (another one appeared meanwhile, so the list did not grow by one):
        // the first timeout retries, the second leads to the hotspot tips.
        link = smartLink("newpass1");
        GizWifiSDK.sharedInstance().setListener(null);
        link.findViewById(R.id.confirm_btn).performClick();
        GizWifiSDK.sharedInstance().setDeviceOnboardingDeploy("HomeNet", "x", null, null, 30, null, false);
        TestHost.idle();
        link.didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_TIMEOUT, null, null, null);
        assertEquals(link.getString(R.string.another_connect), ShadowToast.getTextOfLatestToast());
        assertFalse(link.isFinishing());
        // On the first timeout the screen stays open with its progress dialog still showing, as it
        // retries.
        assertTrue(link.isShowProgressDialog());
        TestHost.idle();
        // A second timeout gives up: the screen finishes and opens the hotspot tips.
        link.didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_TIMEOUT, null, null, null);
        assertTrue(link.isFinishing());
        next(link, SoftApTipActivity.class);
    }

    @Test
    public void hotspotAndLostWifi() {
        TestHost.login("wifi-hotspot@example.com", "secret1");
        wifi("HomeNet");
        // Starts with an empty password, as no saved one is wanted for this path.
        SmartLinkActivity link = smartLink("");
        // Losing Wi-Fi while this screen is open raises a dialog asking the user to keep Wi-Fi on.
        wifi(null);
        CharSequence message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText();
        assertEquals(link.getString(R.string.smart_link_keep_wifi), message.toString());
        // Joining a network with this hotspot name makes the Smart Link screen finish and open
        // SoftApActivity.
        wifi("XPG-GAgent-1A2B");
        assertTrue(link.isFinishing());
        SoftApActivity softAp = next(link, SoftApActivity.class);

        ((EditText) softAp.findViewById(R.id.wifi_name)).setText("HomeNet");
        softAp.findViewById(R.id.confirm_btn).performClick();
        TestHost.idle();
        assertEquals(softAp.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
        assertTrue(softAp.isFinishing());
    }
}
