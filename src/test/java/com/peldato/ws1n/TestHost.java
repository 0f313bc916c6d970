package com.peldato.ws1n;

import android.content.Context;
import android.preference.PreferenceManager;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.peldato.ws1n.DeviceManager.DeviceAccess;
import com.peldato.ws1n.baseactivity.Activity2Giz;
import com.peldato.ws1n.baseactivity.Activity4Device;
import com.peldato.ws1n.databases.UserDeviceInfo;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: plays the user's account in the Gizwits stand-in and the alarm host behind
 * a device (what the app wrote, and the host's replies).
 */
public final class TestHost {

    private TestHost() {
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Registers the account in the stand-in if needed, logs it in and stores what LoginActivity
     * stores (token, uid, name and password); the static token and uid caches are cleared so that
     * the app reads them from storage. Returns {uid, token}.
     */
    public static String[] login(String user, String password) {
        final String[] result = new String[2];
        GizWifiSDK sdk = GizWifiSDK.sharedInstance();
        sdk.setListener(new GizWifiSDKListener() {
            @Override
            public void didUserLogin(GizWifiErrorCode code, String uid, String token) {
                result[0] = uid;
                result[1] = token;
            }
        });
        sdk.registerUser(user, password, null, null);
        idle();
        sdk.userLogin(user, password);
        idle();
        sdk.setListener(null);
        clearCachedAccount();
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("token", result[1]).putString("uid", result[0])
                .putString("userName", user).putString("userPassword", password)
                .putBoolean("firstTime", false).commit();
        return result;
    }

    /** Binds the device with this MAC to the account and returns the stand-in's device. */
    public static GizWifiDevice bind(String[] account, String mac) {
        GizWifiSDK sdk = GizWifiSDK.sharedInstance();
        sdk.bindRemoteDevice(account[0], account[1], mac, "YOUR_PRODUCT_KEY", "YOUR_PRODUCT_SECRET", false);
        idle();
        for (GizWifiDevice device : sdk.getDeviceList()) {
            if (device.getMacAddress().equals(mac)) return device;
        }
        throw new AssertionError("not bound: " + mac);
    }

    /**
     * A device as DeviceListActivity hands it on once opened: bound to a logged-in account,
     * subscribed, its record (password, admin or guest, type, version V1.0) stored, and set as
     * Activity4Device's device. The record's getDevice() is the stand-in's device.
     */
    public static UserDeviceInfo opened(String user, String mac, String password, boolean admin, int type) {
        String[] account = login(user, "secret1");
        GizWifiDevice device = bind(account, mac);
        device.setSubscribe("YOUR_PRODUCT_SECRET", true);
        idle();
        UserDeviceInfo info = UserDeviceInfo.wrapInstant(device, account[0]);
        info.setPassword(password);
        info.setHasPassword(true);
        info.setAdmin(admin);
        info.setDeviceType(type);
        info.setDeviceVersion("V1.0");
        new DeviceAccess(context(), account[0]).addBoundDevice(info);
        Activity4Device.setDeviceInfo(info);
        return info;
    }

    /** The Define_Data texts the app wrote to the device, oldest first. */
    public static List<String> written(GizWifiDevice device) {
        List<String> texts = new ArrayList<>();
        for (ConcurrentHashMap<String, Object> map : device.getWritten()) {
            texts.add(new String((byte[]) map.get("Define_Data")));
        }
        return texts;
    }

    /** How many times the app wrote this text to the device. */
    public static int count(GizWifiDevice device, String text) {
        return Collections.frequency(written(device), text);
    }

    /**
     * Runs the main looper until done holds, at most 5 s: the app writes to the host and rebuilds
     * its lists from background threads.
     */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError(what);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Waits until the device holds count writes and returns the last of them. */
    public static String awaitWritten(final GizWifiDevice device, final int count) {
        await("written: " + count, () -> device.getWritten().size() >= count);
        return written(device).get(count - 1);
    }

    /** Plays the host: a CTD reply such as "63*1#", with the host's Sys_State. */
    public static void reply(GizWifiDevice device, String ctd, int sysState) {
        ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<>();
        data.put("Define_Data", ctd.getBytes());
        data.put("Sys_State", sysState);
        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();
        map.put("data", data);
        map.put("alerts", new ConcurrentHashMap<String, Object>());
        device.receive(map);
        idle();
    }

    /** Clears Activity2Giz's static token and uid caches, which outlive one test. */
    public static void clearCachedAccount() {
        try {
            for (String name : new String[]{"token", "uid"}) {
                Field field = Activity2Giz.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
