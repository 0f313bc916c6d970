/*
 * Robolectric tests of adding an appliance and of per-mode appliance linkage, started from the
 * centre screen's tiles that CentreJobsBase sets up. Each test opens the centre with open, fills
 * its appliance list with list, taps a tile, and builds each next screen from the intent the
 * previous one started, through start. sent gives the count of frames so far, and awaitSent waits
 * for the next expected frame after that count. host feeds in a reply, and answer taps yes or no
 * in the latest confirmation dialog.
 */
package com.peldato.ws1n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding an appliance and the appliance linkage per mode, from the centre's tiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class HomeAppJobsTest extends CentreJobsBase {

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestHost.idle();
        return activity;
    }

    String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_tip)).getText().toString();
    }

    /** Answers the open CustomAlertDialog with yes or no. */
    static void answer(boolean yes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The button ids come from the customalertdialog module, whose layout the dialog uses.
        dialog.findViewById(yes ? com.peldato.customalertdialog.R.id.positive_btn
                : com.peldato.customalertdialog.R.id.negative_btn).performClick();
        TestHost.idle();
    }

    @Test
    public void addingAnApplianceWalksThePairingAndClosesBothScreens() {
        open("add-flow@example.com", "C0C0C0000011", PLAIN);
        list(new String[]{"1", "1", "0", "Plug"});
        image(5).performClick();
        AddHomeAppActivity add = start(AddHomeAppActivity.class, shadowOf(centre).getNextStartedActivity());
        add.findViewById(R.id.light).performClick();
        assertTrue(checked((ImageView) add.findViewById(R.id.light)));
        ((TextView) add.findViewById(R.id.text)).setText("Lamp");
        // Counting frames first lets awaitSent look only at what the next tap sends.
        int n = sent();
        add.findViewById(R.id.confirm_btn).performClick();
        awaitSent(n, PW + "#14*03*Lamp#");
        // The reply names slot 2 for the Lamp of type 03, and the pairing frames below carry it as
        // 02.
        host("14*03*2*Lamp#");

        Intent pairing = shadowOf(add).getNextStartedActivityForResult().intent;
        AddHomeAppProcessActivity process = start(AddHomeAppProcessActivity.class, pairing);
        assertEquals(process.getString(R.string.add_home_app_tip1), tip(process));
        n = sent();
        process.findViewById(R.id.button_add).performClick();
        // Pairing sends 01 for the first step and 00 for the second. Each step is acknowledged by
        // the host and confirmed with yes.
        awaitSent(n, PW + "#12*03*02*01#");
        host("12*03*02*01#");
        answer(true);
        TestHost.idleFor(1100);
        assertEquals(process.getString(R.string.add_home_app_tip2), tip(process));
        n = sent();
        process.findViewById(R.id.button_add).performClick();
        awaitSent(n, PW + "#12*03*02*00#");
        host("12*03*02*00#");
        answer(true);
        assertTrue(process.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(process).getResultCode());

        // Returning RESULT_OK to the add screen closes it as well.
        shadowOf(add).receiveResult(pairing, Activity.RESULT_OK, null);
        assertTrue(add.isFinishing());
    }

    @Test
    public void addScreenAsksForTypeAndNameAndSaysFullOnSlotZero() {
        open("add-full@example.com", "C0C0C0000012", PLAIN);
        AddHomeAppActivity add = start(AddHomeAppActivity.class, new Intent(centre, AddHomeAppActivity.class));
        TextView name = add.findViewById(R.id.text);
        add.findViewById(R.id.confirm_btn).performClick();
        // Without a chosen type, confirm only shows a toast; without a name, the field shows an
        // error.
        assertEquals(add.getString(R.string.select_image), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.plug).performClick();
        add.findViewById(R.id.confirm_btn).performClick();
        assertNotNull(name.getError());
        name.setText("Fan");
        int n = sent();
        add.findViewById(R.id.confirm_btn).performClick();
        awaitSent(n, PW + "#14*01*Fan#");
        // Slot 0 in the reply leaves no room: the screen reports the limit of 4 and starts
        // nothing.
        host("14*01*0*Fan#");
        assertEquals(add.getString(R.string.home_app_is_full, 4), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void noOrBackDuringPairingRemovesTheAppliance() {
        open("add-undo@example.com", "C0C0C0000013", PLAIN);
        // Built by hand with type 1, slot 4 and a name; the frames carry these as 01 and 04.
        Intent intent = new Intent(centre, AddHomeAppProcessActivity.class)
                .putExtra(AddHomeAppActivity.Type, 1).putExtra(AddHomeAppActivity.Num, 4)
                .putExtra(AddHomeAppActivity.Name, "Kettle");
        AddHomeAppProcessActivity process = start(AddHomeAppProcessActivity.class, intent);
        int n = sent();
        process.findViewById(R.id.button_add).performClick();
        awaitSent(n, PW + "#12*01*04*01#");
        host("12*01*04*01#");
        n = sent();
        answer(false);
        assertEquals(process.getString(R.string.failed_try_again), ShadowToast.getTextOfLatestToast());
        // Answering no shows a failure toast and sends the removal frame 13. The screen waits for
        // the host's acknowledgement before finishing as cancelled.
        awaitSent(n, PW + "#13*01*04#");
        assertFalse(process.isFinishing());
        host("13*01*04#");
        assertTrue(process.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(process).getResultCode());

        process = start(AddHomeAppProcessActivity.class, intent);
        n = sent();
        // Back during pairing sends the same removal frame and closes once it is acknowledged.
        process.onBackPressed();
        awaitSent(n, PW + "#13*01*04#");
        host("13*01*04#");
        assertTrue(process.isFinishing());
    }

    CheckedTextView row(Activity activity, int position, int id) {
        // A short idle lets the adapter bind before its holders are looked up; a position not laid
        // out has no holder.
        TestHost.idleFor(20);
        RecyclerView rows = activity.findViewById(android.R.id.list);
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void linkageOfAModeIsReadEditedAndWritten() {
        open("linkage-set@example.com", "C0C0C0000014", LINKED);
        list(new String[]{"1", "1", "0", "Plug"}, new String[]{"3", "2", "0", "Lamp"});
        image(7).performClick();
        HomeAppLinkageActivity modes = start(HomeAppLinkageActivity.class, shadowOf(centre).getNextStartedActivity());
        int n = sent();
        modes.findViewById(R.id.arm_btn).performClick();
        HomeAppLinkageSetActivity set = start(HomeAppLinkageSetActivity.class, shadowOf(modes).getNextStartedActivity());
        awaitSent(n, PW + "#17*2#");
        // The host links the lamp (on) to arming.
        host("17*2*1*1*03*02*1#");
        // The plug is not linked: its indicator is off and its switch hidden. The lamp is linked,
        // with its switch on.
        assertFalse(row(set, 0, R.id.indicator).isChecked());
        assertEquals(View.GONE, row(set, 0, R.id.checked_view).getVisibility());
        assertTrue(row(set, 1, R.id.indicator).isChecked());
        assertTrue(row(set, 1, R.id.checked_view).isChecked());
        // A row recycled for the plug does not keep showing the lamp's switch.
        RecyclerView rows = set.findViewById(android.R.id.list);
        RecyclerView.ViewHolder recycled = rows.findViewHolderForAdapterPosition(1);
        // Rebinding the lamp's holder to the plug must clear the switch. Binding it back keeps
        // later taps on the lamp's row.
        rows.getAdapter().bindViewHolder(recycled, 0);
        assertFalse(((CheckedTextView) recycled.itemView.findViewById(R.id.checked_view)).isChecked());
        rows.getAdapter().bindViewHolder(recycled, 1);

        row(set, 0, R.id.indicator).performClick();
        row(set, 0, R.id.checked_view).performClick();
        row(set, 1, R.id.checked_view).performClick();
        n = sent();
        set.findViewById(R.id.confirm).performClick();
        // The taps link the plug and switch it on, and turn the lamp's switch off. The frame then
        // holds mode 2 and 2 entries: 01*01*1 for the plug and 03*02*0 for the lamp, matching the
        // types and slots given to list.
        awaitSent(n, PW + "#18*2*2*01*01*1*03*02*0#");
        // The reply 18*2*1 counts as success: a toast, and the screen closes.
        host("18*2*1#");
        assertEquals(set.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
    }

    @Test
    public void linkageFailureStaysAndAMissingModeCloses() {
        open("linkage-fail@example.com", "C0C0C0000015", LINKED);
        list(new String[]{"4", "1", "0", "TV"});
        image(6).performClick();
        Intent intent = shadowOf(centre).getNextStartedActivity();
        // A copy gets the SOS status, which is mode 1 in the frames, so the original intent stays
        // without it for the second start.
        HomeAppLinkageSetActivity set = start(HomeAppLinkageSetActivity.class, new Intent(intent)
                .setClass(centre, HomeAppLinkageSetActivity.class)
                .putExtra(HomeAppLinkageSetActivity.STATUS_KEY, HomeAppLinkageSetActivity.SOS));
        awaitSent(0, PW + "#17*1#");
        host("17*1*0*0#");
        int n = sent();
        set.findViewById(R.id.confirm).performClick();
        // With nothing linked, the write holds mode 1 and 0 entries, and the failing reply keeps
        // the screen open.
        awaitSent(n, PW + "#18*1*0#");
        host("18*1*0#");
        assertEquals(set.getString(R.string.failed_try_again), ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());

        // The tile's own intent has no STATUS_KEY, so the screen finishes at once.
        set = start(HomeAppLinkageSetActivity.class, intent.setClass(centre, HomeAppLinkageSetActivity.class));
        assertTrue(set.isFinishing());
    }
}
