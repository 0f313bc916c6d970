/*
 * Drives ZoneManageActivity for one zone, which it opens with a zone name and number, and answers
 * the commands it writes using SettingsJobsTest's shared helpers. Because the open helper stores
 * the built activity in a static field, the click and checked helpers always act on the most
 * recent screen, so open must run before them. The first test covers a plain host: zone type,
 * switches, and adding, renaming and deleting accessories. The second covers GSM hosts: number
 * pickers, attribute switches and a hidden accessory list.
 */
package com.peldato.ws1n;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.peldato.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static com.peldato.ws1n.SettingsJobsTest.PW;
import static com.peldato.ws1n.SettingsJobsTest.device;
import static com.peldato.ws1n.SettingsJobsTest.reply;
import static com.peldato.ws1n.SettingsJobsTest.row;
import static com.peldato.ws1n.SettingsJobsTest.rows;
import static com.peldato.ws1n.SettingsJobsTest.s;
import static com.peldato.ws1n.SettingsJobsTest.sent;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ZoneManageActivity as a zone's row opens it, with the host played by TestHost. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class ZoneManageJobsTest {

    /**
     * Static and replaced by every open call; it is read by click and checked.
     */
    static ZoneManageActivity zone;

    static RecyclerView open(int zoneNum) {
        Intent intent = new Intent().putExtra("zoneName", "Hall").putExtra("zoneNum", zoneNum);
        zone = Robolectric.buildActivity(ZoneManageActivity.class, intent).setup().get();
        // Runs posted start-up work, which includes the zone query checked right after each open.
        TestHost.idle();
        return (RecyclerView) zone.findViewById(android.R.id.list);
    }

    static void click(int id) {
        zone.findViewById(id).performClick();
        // Runs posted work so the command written by the click is visible to the next check.
        TestHost.idle();
    }

    static boolean checked(int id) {
        int[] state = zone.findViewById(id).getDrawableState();
        // Turns the drawable state into text and looks for the checked attribute's value in it.
        return Arrays.toString(state).contains("" + android.R.attr.state_checked);
    }

    @Test
    public void zoneTypeSwitchesAndAccessories() {
        GizWifiDevice d = device("zone-plain@x.com", "AA0000000201", 1, "1.0");
        RecyclerView list = open(3);
        sent(d, PW + "#32*03#");
        reply(d, "32*03*2*1*0*1*1*05*Smoke#");
        // The reply's attributes select the delay zone type, turn the siren switch on and leave
        // home-arm off.
        assertTrue(((CompoundButton) zone.findViewById(R.id.radio_zone_delay)).isChecked());
        assertTrue(checked(R.id.siren_alarm_switch));
        assertFalse(checked(R.id.home_arm_switch));
        assertEquals(asList("Smoke", s(R.string.add_accessory)), rows(list));
        // Zone type "all", then home-arm, each written with CmdZoneAttr.
        click(R.id.radio_zone_all);
        sent(d, PW + "#44*03*3*1*0#");
        assertEquals(s(R.string.modify_success), reply(d, "44*03*3*1*0#"));
        assertFalse(((CompoundButton) zone.findViewById(R.id.radio_zone_delay)).isChecked());
        click(R.id.home_arm);
        sent(d, PW + "#44*03*3*1*1#");
        assertEquals(s(R.string.modify_success), reply(d, "44*03*3*1*1#"));
        assertTrue(checked(R.id.home_arm_switch));

        // Coding an accessory needs the host disarmed and gives up after 30 s.
        ShadowToast.reset();
        row(list, s(R.string.add_accessory)).performClick();
        assertEquals(s(R.string.need_disarm), ShadowToast.getTextOfLatestToast());
        // Once the host reports Sys_State 2, coding is allowed and the add row sends command 51.
        TestHost.reply(d, "63*2#", 2);
        row(list, s(R.string.add_accessory)).performClick();
        sent(d, PW + "#51*03#");
        assertTrue(zone.isShowProgressDialog());
        // After 30 s of looper time with no answer, the dialog is closed and command 51 is dropped
        // from the command cache, so the next press sends it again.
        TestHost.idleFor(30000);
        assertFalse(zone.isShowProgressDialog());
        assertTrue(zone.getCommandCache().indexOfKey(51) < 0);
        row(list, s(R.string.add_accessory)).performClick();
        sent(d, PW + "#51*03#");
        reply(d, "51*03*06#");
        assertFalse(zone.isShowProgressDialog());
        // The answer adds a row named from the string resource plus 6, from the "06" in the reply,
        // placed before the add row.
        assertEquals(asList("Smoke", s(R.string.accessory) + "6", s(R.string.add_accessory)), rows(list));

        // Rename and delete from the row's swipe buttons.
        row(list, "Smoke").findViewById(R.id.rename_view).performClick();
        SettingsJobsTest.dialog("Door");
        // After a rename the app reads the accessory's name back with command 35, and the row
        // shows the name from that answer.
        sent(d, PW + "#34*05*Door#");
        reply(d, "34*05#");
        sent(d, PW + "#35*05#");
        reply(d, "35*05*Door#");
        assertEquals("Door", rows(list).get(0));
        row(list, "Door").findViewById(R.id.del_view).performClick();
        // Deleting writes command 31, and the row goes once the host confirms it.
        sent(d, PW + "#31*05#");
        reply(d, "31*05#");
        assertEquals(asList(s(R.string.accessory) + "6", s(R.string.add_accessory)), rows(list));
    }

    @Test
    public void gsmLocationDurationDelayAndAvailability() {
        GizWifiDevice d = device("zone-gsm@x.com", "AA0000000202", 5, "2.0");
        RecyclerView list = open(3);
        sent(d, PW + "#32*03#");
        // Before the host has answered, confirm only reads the attributes.
        click(R.id.confirm);
        sent(d, PW + "#44*03#");
        // This reply sets location 4 and duration 2, turns the delay, arm and disarm switches on
        // and leaves home-arm off.
        reply(d, "32*03*4*2*1*1*0*1*0*0#");
        NumberPicker location = (NumberPicker) zone.findViewById(R.id.picker_1);
        NumberPicker duration = (NumberPicker) zone.findViewById(R.id.picker_2);
        assertEquals(4, location.getValue());
        assertEquals(2, duration.getValue());
        // This host type offers locations up to 9 on the first picker.
        assertEquals(9, location.getMaxValue());
        assertTrue(checked(R.id.delay_alarm_switch));
        assertTrue(checked(R.id.arm_switch));
        assertFalse(checked(R.id.home_arm_switch));
        assertTrue(checked(R.id.disarm_switch));
        location.setValue(6);
        duration.setValue(3);
        click(R.id.confirm);
        // Location 6 and duration 3 are written as two digits each, "06" and "03", followed by the
        // delay flag, still 1.
        sent(d, PW + "#44*03*06*03*1#");
        assertEquals(s(R.string.modify_success), reply(d, "44*03*06*03*1#"));
        click(R.id.delay_alarm);
        // Toggling delay writes the same command with the flag set to 0.
        sent(d, PW + "#44*03*06*03*0#");
        assertEquals(s(R.string.modify_success), reply(d, "44*03*06*03*0#"));
        assertFalse(checked(R.id.delay_alarm_switch));
        click(R.id.arm);
        // The arm switch uses command 45 instead of 44, and the switch shows off once the host
        // confirms.
        sent(d, PW + "#45*03*0*0*1#");
        assertEquals(s(R.string.modify_success), reply(d, "45*03*0*0*1#"));
        assertFalse(checked(R.id.arm_switch));
        // No add row on this host.
        assertEquals(Collections.<String>emptyList(), rows(list));

        // The newest GSM host: ten locations and no accessory list.
        device("zone-gsm11@x.com", "AA0000000203", 11, "2.0");
        // Type 11 raises the picker's maximum to 10 and hides the accessory list.
        list = open(2);
        assertEquals(10, ((NumberPicker) zone.findViewById(R.id.picker_1)).getMaxValue());
        assertEquals(View.INVISIBLE, list.getVisibility());
    }
}
