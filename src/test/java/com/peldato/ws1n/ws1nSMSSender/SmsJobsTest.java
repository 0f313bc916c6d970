/*
 * Drives the SMS screens through Robolectric as a user would. It logs in, opens SMS control from
 * the device list's drawer, taps buttons, answers SMSSender's confirm dialog and then plays the
 * network's sent report. ShadowSmsManager records the last text sent, and the screens' kept state
 * is read back from the CTDSharedPreferences file. Together these check the exact SMS text and
 * that the buttons and stored values change only after a successful report.
 */
package com.peldato.ws1n.ws1nSMSSender;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.peldato.numberpicker.NumberPicker;
import com.peldato.ws1n.DeviceListActivity;
import com.peldato.ws1n.R;
import com.peldato.ws1n.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS control (CentreSMSActivity with CtrlSMSFragment) and SMS zone set-up. */
@RunWith(RobolectricTestRunner.class)
public class SmsJobsTest {

    /**
     * This number is typed into the drawer dialog, and every test expects it as the SMS
     * destination.
     */
    private static final String PHONE = "13800138000";

    /**
     * Without this, lastSms() could return a text sent by an earlier test, and the null checks
     * made before a confirmation would fail.
     */
    @Before
    public void clearSentSms() {
        // The framework keeps one SmsManager for the whole run.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /**
     * This must be the same preferences file the screens write, or the stored state checks read
     * nothing.
     */
    private static SharedPreferences prefs() {
        return TestHost.context().getSharedPreferences("CTDSharedPreferences", Context.MODE_PRIVATE);
    }

    /** Taps SMS control in the device list's drawer and confirms its dialog with these fields. */
    private static DeviceListActivity fromDrawer(String phone, String password) {
        // A logged-in user is needed before the device list is built, since the drawer entry is on
        // that screen.
        TestHost.login("sms@example.com", "secret1");
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list.findViewById(R.id.back_btn).performClick();
        list.findViewById(R.id.sms_control_btn).performClick();
        // The latest dialog is assumed to be the one the SMS control entry just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.phone)).setText(phone);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.confirm_btn).performClick();
        return list;
    }

    /** The screen that the drawer entry started, past the permission requests of the list's start. */
    private static Intent started(Activity list) {
        // This drains every started intent, skipping the ones unrelated to the drawer entry. It
        // returns null when none is CentreSMSActivity, which the required-fields test relies on.
        for (Intent intent; (intent = shadowOf(list).getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(CentreSMSActivity.class.getName())) return intent;
        }
        return null;
    }

    /** Opens SMS control as a user does, from the drawer with the host's number and password. */
    private static ActivityController<CentreSMSActivity> centre() {
        // The password "1234" typed here becomes the prefix of every expected SMS text.
        Intent intent = started(fromDrawer(PHONE, "1234"));
        return Robolectric.buildActivity(CentreSMSActivity.class, intent).setup();
    }

    /** Opens the zone screen as a user does, from CentreSMSActivity's button. */
    private static SMSZoneManagerActivity zones() {
        CentreSMSActivity centre = centre().get();
        centre.findViewById(R.id.zone_manage_btn).performClick();
        // Building the zone screen from the intent CentreSMSActivity started means its SMS also go
        // to PHONE with password "1234".
        Intent next = shadowOf(centre).getNextStartedActivity();
        return Robolectric.buildActivity(SMSZoneManagerActivity.class, next).setup().get();
    }

    /**
     * This is null until a test sends an SMS, because of the clear before each test.
     */
    private static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** Taps a button of SMSSender's confirm dialog. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs posted main-thread work, so the SMS is sent or skipped before the caller
        // asserts.
        TestHost.idle();
    }

    private static void clickAndConfirm(Activity activity, int id) {
        activity.findViewById(id).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Plays the network: the SMS's sent report with this result code. */
    private static void report(int resultCode) throws Exception {
        // This fires the sent PendingIntent that SMSSender attached to the last SMS, with the
        // given result code. It needs an SMS to have been sent first. Idling then lets the screens
        // handle the result.
        lastSms().getSentIntent().send(resultCode);
        TestHost.idle();
    }

    private static boolean checked(Activity activity, int imageId) {
        // The switch state is read from the view's drawable state, since these views are not
        // CheckedTextViews.
        int[] state = activity.findViewById(imageId).getDrawableState();
        return Arrays.stream(state).anyMatch(s -> s == android.R.attr.state_checked);
    }

    @Test
    public void drawerEntryRequiresPhoneAndPassword() {
        // With both fields empty the dialog stays open, each field shows the required error, and
        // CentreSMSActivity is never started.
        DeviceListActivity list = fromDrawer("", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String required = list.getString(R.string.error_field_required);
        assertEquals(required, String.valueOf(((EditText) dialog.findViewById(R.id.phone)).getError()));
        assertEquals(required, String.valueOf(((EditText) dialog.findViewById(R.id.password)).getError()));
        assertNull(started(list));
    }

    @Test
    public void armBySmsChecksTheButtonOnceSent() throws Exception {
        // A stored DeviceState of 2 is shown as disarm checked when the screen opens.
        prefs().edit().putInt("DeviceState", 2).commit();
        ActivityController<CentreSMSActivity> controller = centre();
        CentreSMSActivity activity = controller.get();
        CheckedTextView arm = activity.findViewById(R.id.arm_btn);
        CheckedTextView disarm = activity.findViewById(R.id.disarm_btn);
        assertTrue(disarm.isChecked());

        // The first tap only opens the confirm dialog; nothing is sent until it is confirmed.
        arm.performClick();
        assertNull(lastSms());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PHONE, lastSms().getDestinationAddress());
        assertEquals("1234#63*1#", lastSms().getText());
        // Sending alone changes nothing shown; disarm stays checked until the report arrives.
        assertTrue(disarm.isChecked());

        // An OK report moves the check to arm and stores DeviceState 1.
        report(Activity.RESULT_OK);
        assertTrue(arm.isChecked());
        assertFalse(disarm.isChecked());
        assertEquals(1, prefs().getInt("DeviceState", -1));

        // Back from another screen (the zone screen), the sent state is still the one shown.
        controller.pause().stop().restart().start().resume();
        assertTrue(arm.isChecked());
        assertFalse(disarm.isChecked());
    }

    @Test
    public void aCancelledOrFailedSmsChangesNothing() throws Exception {
        CentreSMSActivity activity = centre().get();
        CheckedTextView homeArm = activity.findViewById(R.id.home_arm_btn);

        // Answering the negative button sends nothing.
        homeArm.performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(lastSms());

        clickAndConfirm(activity, R.id.home_arm_btn);
        assertEquals("1234#63*3#", lastSms().getText());
        // A failed report leaves the button unchecked and writes no DeviceState at all.
        report(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertFalse(homeArm.isChecked());
        assertFalse(prefs().contains("DeviceState"));
    }

    @Test
    public void zoneSetUpSendsDelayOnlyForTheConfirmedZone() throws Exception {
        // Zone 5, name 3 and tone 2 are sent zero-padded as "05*03*02", followed by the delay
        // flag.
        SMSZoneManagerActivity activity = zones();
        ((NumberPicker) activity.findViewById(R.id.zone_num)).setValue(5);
        ((NumberPicker) activity.findViewById(R.id.zone_name)).setValue(3);
        ((NumberPicker) activity.findViewById(R.id.alarm_tone)).setValue(2);

        // No zone confirmed yet: the delay switch asks for a confirmation first.
        activity.findViewById(R.id.delay_alarm).performClick();
        // The delay tap before any confirmed zone only shows the R.string.again toast.
        assertEquals(activity.getString(R.string.again), ShadowToast.getTextOfLatestToast());
        assertNull(lastSms());

        clickAndConfirm(activity, R.id.confirm);
        assertEquals(PHONE, lastSms().getDestinationAddress());
        assertEquals("1234#44*05*03*02*0#", lastSms().getText());
        report(Activity.RESULT_OK);
        // The zone, type and tone are stored only once the OK report arrives.
        assertEquals(5, prefs().getInt("zoneNumber", -1));
        assertEquals(3, prefs().getInt("zoneType", -1));
        assertEquals(2, prefs().getInt("alarmTone", -1));

        // Enabling the delay resends the same zone fields with the last field set to 1.
        clickAndConfirm(activity, R.id.delay_alarm);
        assertEquals("1234#44*05*03*02*1#", lastSms().getText());
        report(Activity.RESULT_OK);
        assertTrue(checked(activity, R.id.delay_alarm_switch));
        assertTrue(prefs().getBoolean("delayAlarmCheck", false));

        // Another zone: the delay switch is refused, and confirming it sends the delay off.
        ((NumberPicker) activity.findViewById(R.id.zone_num)).setValue(6);
        // With zone 6 picked but not confirmed, the delay tap sends nothing: the last SMS is still
        // the earlier one.
        ShadowSmsManager.TextSmsParams before = lastSms();
        activity.findViewById(R.id.delay_alarm).performClick();
        assertEquals(before, lastSms());
        // Confirming zone 6 sends the delay field as 0, and after the report the switch shows
        // unchecked.
        clickAndConfirm(activity, R.id.confirm);
        assertEquals("1234#44*06*03*02*0#", lastSms().getText());
        report(Activity.RESULT_OK);
        assertFalse(checked(activity, R.id.delay_alarm_switch));
        assertEquals(6, prefs().getInt("zoneNumber", -1));
    }

    /** A zone SMS's report that arrives after the user went back to SMS control is not taken as armed. */
    @Test
    public void zoneReportLeavesSmsControlAsItWas() throws Exception {
        // The lifecycle calls follow the order of a real round trip. SMS control pauses, the zone
        // screen starts, SMS control stops, and the zone is confirmed. The zone screen then pauses
        // while SMS control resumes, and only after that does the report arrive.
        prefs().edit().putInt("DeviceState", 2).commit();
        ActivityController<CentreSMSActivity> centre = centre();
        centre.get().findViewById(R.id.zone_manage_btn).performClick();
        ActivityController<SMSZoneManagerActivity> zones = Robolectric.buildActivity(SMSZoneManagerActivity.class,
                shadowOf(centre.get()).getNextStartedActivity());
        centre.pause();
        zones.setup();
        centre.stop();
        clickAndConfirm(zones.get(), R.id.confirm);
        zones.pause();
        centre.restart().start().resume();
        zones.stop().destroy();

        // This is the zone SMS's OK report, yet SMS control keeps disarm checked and DeviceState
        // stays 2.
        report(Activity.RESULT_OK);
        assertTrue(centre.get().<CheckedTextView>findViewById(R.id.disarm_btn).isChecked());
        assertFalse(centre.get().<CheckedTextView>findViewById(R.id.arm_btn).isChecked());
        assertEquals(2, prefs().getInt("DeviceState", -1));
    }

    @Test
    public void zoneSwitchesSendAllThreeFlagsAndKeepThem() throws Exception {
        SMSZoneManagerActivity activity = zones();
        ((NumberPicker) activity.findViewById(R.id.zone_num)).setValue(7);
        // For a zone with no kept flags, the arm switch starts checked.
        assertTrue(checked(activity, R.id.arm_switch));

        // Each tap sends all three flags after the zone number, not only the changed one. The
        // switch changes only after the report.
        clickAndConfirm(activity, R.id.home_arm);
        assertEquals("1234#45*07*1*1*0#", lastSms().getText());
        assertFalse(checked(activity, R.id.home_arm_switch));
        report(Activity.RESULT_OK);
        assertTrue(checked(activity, R.id.home_arm_switch));

        clickAndConfirm(activity, R.id.arm);
        // Tapping arm turns the first flag to 0 and keeps the home arm flag at 1.
        assertEquals("1234#45*07*0*1*0#", lastSms().getText());
        report(Activity.RESULT_OK);
        assertFalse(checked(activity, R.id.arm_switch));

        // Opened again, the screen shows the kept flags.
        SMSZoneManagerActivity again = zones();
        // A newly opened zone screen reads back the flags that were kept after the reports.
        assertFalse(checked(again, R.id.arm_switch));
        assertTrue(checked(again, R.id.home_arm_switch));
        assertFalse(checked(again, R.id.disarm_switch));
    }
}
