/*
 * Drives SimpleCentreActivity for a guest account, with the alarm host's replies played through
 * TestHost. Each test first calls guest, which stores the device that await and the replies work
 * on, then builds the activity, waits for the commands it writes and answers them. It then checks
 * the mode label and the checked state of tiles in the activity's RecyclerView. Tiles are found by
 * adapter position after a forced layout, and positions from 4 on hold the appliances in the order
 * the host's replies list them.
 */
package com.peldato.ws1n;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.peldato.ws1n.databases.UserDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The guest's centre: mode, mode tiles (with the open-door query on arming), appliances.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleCentreJobsTest {

    /**
     * Every command the app writes starts with this password and '#', as each awaited text shows.
     */
    private static final String PW = "654321";
    /**
     * Set by each guest call, so in the second test it switches to the second guest's device.
     */
    private GizWifiDevice device;

    /** A bound, subscribed device with a guest password, handed on as DeviceListActivity does. */
    private UserDeviceInfo guest(String user, String mac, int type) {
        // Passing false for admin stores the record as a guest's.
        UserDeviceInfo info = TestHost.opened(user, mac, PW, false, type);
        device = info.getDevice();
        return info;
    }

    /** Waits until the app has written text (count times in all) to the host. */
    private void await(final String text, final int count) {
        // Counts exact matches over every write so far, so a count of 1 is also met by an
        // identical write made earlier.
        TestHost.await(text, () -> TestHost.count(device, text) >= count);
    }

    private static View tile(SimpleCentreActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        // A 20000 px tall exact size lays out every tile, so the holder lookup below finds one for
        // any position; a position left off screen would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean checked(View tile) {
        // The image button's drawable state holds state_checked exactly when it is shown as
        // checked, which is how tiles report their state.
        int[] state = tile.findViewById(R.id.image_btn).getDrawableState();
        for (int s : state) if (s == android.R.attr.state_checked) return true;
        return false;
    }

    private static String mode(SimpleCentreActivity activity) {
        return ((TextView) activity.findViewById(R.id.device_mode)).getText().toString();
    }

    @Test
    public void guestSeesModeArmsWithDoorCheckAndSwitchesAppliances() {
        guest("guest1@example.com", "B1B2C3D40001", 4);
        SimpleCentreActivity activity = Robolectric.buildActivity(SimpleCentreActivity.class).setup().get();
        // Runs the start-up work; the mode stays "Unknown" until a reply with a Sys_State arrives.
        TestHost.idle();
        assertEquals("Unknown", mode(activity));
        await(PW + "#16#", 1);
        // Both replies carry Sys_State 2, which the test expects to show as "Disarm" with tile 1
        // checked.
        TestHost.reply(device, "16*2*1*01*03*1*Lamp#", 2);
        TestHost.reply(device, "16*2*2*03*05*0*Fan#", 2);
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        // Six tiles: the four at positions 0 to 3 plus one appliance for each of the two replies.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Disarm", mode(activity));
        assertTrue(checked(tile(activity, 1)));
        assertEquals("Lamp", ((TextView) tile(activity, 4).findViewById(R.id.text)).getText().toString());
        assertTrue(checked(tile(activity, 4)));

        // An appliance tile switches it; the host's answer sets its state.
        tile(activity, 5).findViewById(R.id.image_btn).performClick();
        await(PW + "#12*03*05*01#", 1);
        TestHost.reply(device, "12*03*05*01#", 2);
        assertTrue(checked(tile(activity, 5)));

        // Arming: the host mode, then (door flag) the open doors with their names.
        tile(activity, 0).findViewById(R.id.image_btn).performClick();
        // The pressed tile is checked at once, before the host has answered.
        assertTrue(checked(tile(activity, 0)));
        await(PW + "#63*1#", 1);
        await(PW + "#82*1#", 1);
        // Sys_State 1 turns the label to "Arm" and unchecks the Disarm tile.
        TestHost.reply(device, "63*1#", 1);
        assertEquals("Arm", mode(activity));
        assertFalse(checked(tile(activity, 1)));
        // Each open door in this reply leads to two name queries, 41 with its first number and 35
        // with its second, and the answers are joined as "Hall Door".
        TestHost.reply(device, "82*1*02*07#", 1);
        await(PW + "#41*02#", 1);
        TestHost.reply(device, "41*02*Hall#", 1);
        await(PW + "#35*07#", 1);
        TestHost.reply(device, "35*07*Door#", 1);
        // The name for 07 is asked for only once, so the answers do not trigger repeat queries.
        assertEquals(1, TestHost.count(device, PW + "#35*07#"));
        Intent door = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoorWithPictureActivity.class.getName(), door.getComponent().getClassName());
        assertArrayEquals(new String[]{"Hall Door"}, door.getStringArrayExtra("DOOR_ITEM"));

        // Any report's Sys_State sets the mode.
        TestHost.reply(device, "9*1*1#", 3);
        // Sys_State 3 shows as "Home arm" and checks tile 2.
        assertEquals("Home arm", mode(activity));
        assertTrue(checked(tile(activity, 2)));

        // A page holds five open doors, so a full one asks for the next.
        TestHost.reply(device, "82*1*01*01*01*02*01*03*01*04*01*05#", 1);
        // Advances the looper clock by 50 ms before waiting for the query for the second page.
        TestHost.idleFor(50);
        await(PW + "#82*2#", 1);
    }

    /**
     * Without the door flag arming queries no doors, and a pressed tile pops up again when no
     * report comes; an offline device shows "Offline".
     */
    @Test
    public void armWithoutDoorFlagAndOffline() throws Exception {
        // With device type 3 instead of 4, arming leads to no open-door query, as checked below.
        guest("guest2@example.com", "B1B2C3D40002", 3);
        SimpleCentreActivity activity = Robolectric.buildActivity(SimpleCentreActivity.class).setup().get();
        TestHost.idle();
        tile(activity, 0).findViewById(R.id.image_btn).performClick();
        assertTrue(checked(tile(activity, 0)));
        await(PW + "#63*1#", 1);
        // No report arrives within these 2000 ms of looper time, so the pressed tile must have
        // popped up by the end.
        TestHost.idleFor(2000);
        assertFalse(checked(tile(activity, 0)));
        assertEquals(0, TestHost.count(device, PW + "#82*1#"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A new guest replaces the device field, so the reflection below acts on the new device.
        guest("guest3@example.com", "B1B2C3D40003", 4);
        // netStatus is a private field of GizWifiDevice, so reflection is used to mark the device
        // offline before the activity reads it.
        Field status = GizWifiDevice.class.getDeclaredField("netStatus");
        status.setAccessible(true);
        status.set(device, GizWifiDeviceNetStatus.GizDeviceOffline);
        // Only onCreate runs here, and the "Offline" label is already expected at that point.
        activity = Robolectric.buildActivity(SimpleCentreActivity.class).create().get();
        assertEquals("Offline", mode(activity));
    }
}
