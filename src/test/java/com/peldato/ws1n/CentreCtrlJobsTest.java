/*
 * Drives the admin centre's control tab through CentreJobsBase. Each test opens CentreActivity for
 * a fresh device, clicks tiles or feeds host replies through host() and list(), then checks what
 * the app wrote with awaitSent and what the tiles show with checked() and label(). The write count
 * from sent() is taken before each action, so awaitSent only matches text written after it. Time
 * passes only through TestHost.idleFor and idle, so timeouts such as the 2 s mode highlight are
 * reached by idling past them.
 */
package com.peldato.ws1n;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.peldato.ws1n.utils.DoorListener;
import com.peldato.ws1n.utils.NewListenerManager;
import com.peldato.ws1n.utils.ScanListener;
import com.peldato.ws1n.utils.ScanListenerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The admin centre's control tab: mode tiles, appliances, the open-door alert and the
 * tabs, with the host played through TestHost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class CentreCtrlJobsTest extends CentreJobsBase {

    @Test
    public void modeTileSendsTheModeAndTheHostReplySetsIt() {
        open("ctrl-mode@example.com", "C0C0C0000001", PLAIN);
        // The count excludes earlier writes, such as the "#16#" list request made by open, from
        // the awaitSent below.
        int n = sent();
        image(0).performClick();
        // Tile 0 sends mode 1, so the text written is "123456#63*1#". Each mode tile sends its
        // position plus one.
        awaitSent(n, PW + "#63*1#");
        // The highlight is set as soon as the tile is clicked, before the host has answered.
        assertTrue(checked(0));
        // No word from the host within 2 s: the highlight is dropped again.
        TestHost.idleFor(2100);
        assertFalse(checked(0));

        n = sent();
        image(1).performClick();
        awaitSent(n, PW + "#63*2#");
        // This time the host echoes mode 2, so after the same 2100 ms idle the highlight stays on
        // tile 1, unlike tile 0 above.
        TestHost.reply(device, "63*2#", 2);
        TestHost.idleFor(2100);
        assertTrue(checked(1));
        assertFalse(checked(0));
        // Any report carries the host's mode: home arm (3) moves the highlight.
        TestHost.reply(device, "63*3#", 3);
        // Mode 3 lands on tile 2, following the same position-plus-one rule.
        assertTrue(checked(2));
        assertFalse(checked(1));
    }

    @Test
    public void withLinkageTheLinkedAppliancesFollowTheMode() {
        open("ctrl-linkage@example.com", "C0C0C0000002", LINKED);
        // Each array is {type, num, on, name}. Appliance tiles follow the four mode tiles, so Plug
        // is at position 4 and Lamp at 5.
        list(new String[]{"1", "1", "0", "Plug"}, new String[]{"3", "2", "0", "Lamp"});
        int n = sent();
        // Tile 3 sends mode 4.
        image(3).performClick();
        awaitSent(n, PW + "#63*4#");
        n = sent();
        host("63*4#");
        // Host state SOS (4) is linkage mode 1.
        awaitSent(n, PW + "#17*1#");
        // After the host's linkage reply, only the plug's tile (4) is lit. The lamp's tile (5)
        // stays off.
        host("17*1*1*1*01*01*1#");
        assertTrue(checked(4));
        assertFalse(checked(5));
    }

    @Test
    public void appliancesAreListedSwitchedAndDeleted() throws Exception {
        open("ctrl-apps@example.com", "C0C0C0000003", PLAIN);
        list(new String[]{"1", "1", "0", "Plug"}, new String[]{"3", "2", "1", "Lamp"});
        assertEquals("Plug", label(4));
        assertEquals("Lamp", label(5));
        // The lamp was listed with on = "1", so its tile starts checked.
        assertTrue(checked(5));
        // Four mode tiles, two appliances and one more tile make 7. The add tile is at position 6
        // here, and at 8 once four appliances are listed.
        assertEquals(7, tiles().getAdapter().getItemCount());

        int n = sent();
        image(4).performClick();
        // The plug's type and number are sent two-digit padded ("01*01"), followed by the
        // requested state.
        awaitSent(n, PW + "#12*01*01*01#");
        // The tile lights at once on click. The host's reply below then overrides it.
        assertTrue(checked(4));
        // The host's answer decides: it stayed off.
        host("12*01*01*00#");
        assertFalse(checked(4));

        // Pull-down asks for the list again.
        n = sent();
        SwipeRefreshLayout refresh = centre.findViewById(R.id.refresh_layout);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // directly stands in for a real pull-down gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        awaitSent(n, PW + "#16#");

        // A long press enters delete mode; the plug's delete badge removes it once the host agrees.
        View lamp = tile(5);
        // getLeft and getTop are relative to the RecyclerView, so this is the lamp's centre in the
        // coordinates that tiles() receives events in.
        float x = lamp.getLeft() + lamp.getWidth() / 2f, y = lamp.getTop() + lamp.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        tiles().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the tap timeout plus the long-press timeout lets the pending long-press
        // callback run before ACTION_UP arrives. The extra 50 ms is a margin.
        TestHost.idleFor(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50);
        tiles().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The long press was on the lamp, yet the plug's badge shows, so delete mode applies to
        // every appliance tile.
        View badge = tile(4).findViewById(R.id.del_btn);
        assertEquals(View.VISIBLE, badge.getVisibility());
        n = sent();
        badge.performClick();
        awaitSent(n, PW + "#13*01*01#");
        host("13*01*01#");
        // The count drops from 7 to 6 only after the host confirms, and the lamp moves up to
        // position 4.
        assertEquals(6, tiles().getAdapter().getItemCount());
        assertEquals("Lamp", label(4));
    }

    @Test
    public void addTileOpensTheAddScreenUnderTheLimitAndSaysFullAtIt() {
        open("ctrl-full@example.com", "C0C0C0000004", PLAIN);
        // Four appliances fill positions 4 to 7, which puts the add tile at position 8.
        String[][] four = {{"1", "1", "0", "A"}, {"2", "2", "0", "B"}, {"3", "3", "0", "C"}, {"4", "4", "0", "D"}};
        list(four);
        image(8).performClick();
        assertEquals(centre.getString(R.string.home_app_is_full, 4), ShadowToast.getTextOfLatestToast());
        // At the PLAIN limit of 4, the add tile shows a toast and starts no activity.
        assertNull(shadowOf(centre).getNextStartedActivity());

        // With linkage the limit is 10; the add tile then opens AddHomeAppActivity.
        open("ctrl-room@example.com", "C0C0C0000005", LINKED);
        list(four);
        image(8).performClick();
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(AddHomeAppActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void armingWithDoorFlagShowsTheOpenDoorsByName() {
        open("ctrl-door@example.com", "C0C0C0000006", LINKED);
        int n = sent();
        image(0).performClick();
        awaitSent(n, PW + "#63*1#");
        // On a LINKED device, arming also asks for page 1 of the open doors.
        awaitSent(n, PW + "#82*1#");
        n = sent();
        // The reply lists zone/accessory pairs: zone 01 with accessory 03, and zone 00 with
        // accessory 05.
        host("82*1*01*03*00*05#");
        // One name is asked for at a time, the zone's first, so none is asked twice.
        awaitSent(n, PW + "#41*01#");
        host("41*01*Hall#");
        awaitSent(n, PW + "#35*03#");
        host("35*03*Front door#");
        awaitSent(n, PW + "#41*00#");
        // The name given for zone 00 is not used. That door is labelled with the
        // unattributed-accessories text instead.
        host("41*00*x#");
        awaitSent(n, PW + "#35*05#");
        // An empty accessory name falls back to the accessory text plus the number without its
        // leading zero: "05" gives "5".
        host("35*05*#");
        assertEquals(1, TestHost.count(device, PW + "#35*03#"));
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(DoorWithPictureActivity.class.getName(), next.getComponent().getClassName());
        assertArrayEquals(new String[]{"Hall Front door",
                        centre.getString(R.string.unattributed_accessories) + " " + centre.getString(R.string.accessory) + "5"},
                next.getStringArrayExtra("DOOR_ITEM"));
        DoorWithPictureActivity alert = Robolectric.buildActivity(DoorWithPictureActivity.class, next).setup().get();
        // The alert's list shows one row per open door, 2 here.
        assertEquals(2, ((ListView) alert.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void openDoorPagesHoldFiveAndAreAskedInOrder() {
        open("ctrl-pages@example.com", "C0C0C0000007", LINKED);
        // The host's own report of page 1 (the query stays cached from the start): 5 doors, so
        // page 2 follows.
        int n = sent();
        // Five pairs fill a page, so the app asks for page 2.
        host("82*1*01*01*01*02*01*03*01*04*01*05#");
        TestHost.idleFor(50);
        awaitSent(n, PW + "#82*2#");
        // A page out of turn is dropped and the due page asked for again.
        n = sent();
        // Page 3 arrives while page 2 is due. It is dropped and "#82*2#" is written again.
        host("82*3*01*09#");
        awaitSent(n, PW + "#82*2#");
        // A short page ends the query; names are asked for.
        n = sent();
        // A page with one door ends the query, and name lookups start with zone 01.
        host("82*2*02*06#");
        awaitSent(n, PW + "#41*01#");
        // A page repeating the last door starts over from page 1.
        host("82*1*01*07*01*08*01*09*01*10*01*11#");
        TestHost.idleFor(50);
        n = sent();
        // The only door on this page, 01*11, repeats the last door of page 1, so the query
        // restarts with "#82*1#".
        host("82*2*01*11#");
        awaitSent(n, PW + "#82*1#");
    }

    @Test
    public void tabsShowOneFragmentAndHostEventsAreHandedOn() {
        open("ctrl-tabs@example.com", "C0C0C0000008", LINKED);
        // A final array lets the anonymous listeners record what they hear.
        final boolean[] heard = new boolean[2];
        DoorListener door = new DoorListener() {
            @Override
            public void notifyDoorState(boolean isOpened) {
                heard[0] = isOpened;
            }
        };
        ScanListener scan = new ScanListener() {
            @Override
            public void notifyScanState() {
                heard[1] = true;
            }
        };
        NewListenerManager.getInstance().registerListtener(door);
        ScanListenerManager.getInstance().registerListtener(scan);
        try {
            // TestHost.idle lets the fragment transaction commit before assertShown inspects it.
            centre.findViewById(R.id.tab_record).performClick();
            TestHost.idle();
            assertShown("record");
            int n = sent();
            centre.findViewById(R.id.tab_ctrl).performClick();
            TestHost.idle();
            assertShown("ctrl");
            // Switching back to the control tab asks for the appliance list again.
            awaitSent(n, PW + "#16#");

            host("81*1#");
            host("85*01#");
            // The door report reaches the door listener with true, and the scan report calls the
            // scan listener.
            assertTrue(heard[0]);
            assertTrue(heard[1]);
        } finally {
            // The managers are singletons from getInstance, so unregistering in finally keeps
            // these listeners out of later tests, even when an assertion fails.
            NewListenerManager.getInstance().unRegisterListener(door);
            ScanListenerManager.getInstance().unRegisterListener(scan);
        }
    }

    void assertShown(String tag) {
        for (String t : new String[]{"ctrl", "record", "set"}) {
            Fragment f = centre.getSupportFragmentManager().findFragmentByTag(t);
            // Each of the three fragments must be hidden unless its tag matches. The tag is the
            // failure message, and a missing fragment throws a NullPointerException.
            assertEquals(t, t.equals(tag), !f.isHidden());
        }
    }
}
