/*
 * Robolectric tests of the device editing screen: one per group of its list, plus the factory
 * restore and a guest's blocked entry. open logs in, binds and subscribes a device, stores a
 * matching record through the greenDAO session, and hands it over through Activity4Device before
 * building the screen; the other helpers rely on it having run. A row tap opens a group's panel,
 * and confirm fills that panel's fields and taps its confirm button. Commands to the device are
 * read back with TestHost.awaitWritten and answered with TestHost.reply, while stored reloads the
 * record from the database.
 */
package com.peldato.ws1n;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.peldato.ws1n.baseactivity.Activity4Device;
import com.peldato.ws1n.databases.UserDeviceInfo;
import com.peldato.ws1n.databases.gen.DaoMaster;
import com.peldato.ws1n.databases.gen.UserDeviceInfoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Managing a device (EditActivity): each group of the list, and the factory restore. */
@RunWith(RobolectricTestRunner.class)
public class EditJobsTest {

    /**
     * Set by open and read by the helpers; a test that skips open builds its own dao.
     */
    private GizWifiDevice device;
    private UserDeviceInfo info;
    private UserDeviceInfoDao dao;
    private EditActivity activity;

    /**
     * Hands EditActivity a bound, subscribed device with a stored admin record, as
     * DeviceListActivity does, and opens the screen.
     */
    private void open(String user, String mac) {
        String[] account = TestHost.login(user, "secret");
        device = TestHost.bind(account, mac);
        device.setSubscribe("secret", true);
        TestHost.idle();
        // The stored record carries password 123456 and type 7 and version V2.1, which the info
        // group shows. It also carries the flag true, which the guest test sets to false.
        info = new UserDeviceInfo(null, mac, device.getDid(), user, "123456", null, null, account[0],
                true, 7, "V2.1", true);
        info.setDevice(device);
        dao = new DaoMaster(new DaoMaster.DevOpenHelper(TestHost.context(), "devices.db").getWritableDb())
                .newSession().getUserDeviceInfoDao();
        dao.insert(info);
        // Set before the activity is built so the screen starts with this record.
        Activity4Device.setDeviceInfo(info);
        activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        TestHost.idle();
    }

    /** A row of the list (groups: 0 name, 1 control, 2 setting, 3 share, 4 info), laid out. */
    private View row(int position) {
        RecyclerView list = activity.findViewById(android.R.id.list);
        // Measuring and laying out the list by hand at 480 by 4000 creates view holders for the
        // rows. findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapRow(int position) {
        row(position).performClick();
        TestHost.idle();
    }

    /** Fills the fields of the open panel and taps its confirm button. */
    private void confirm(int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(texts[i]);
        }
        activity.findViewById(R.id.confirm_btn).performClick();
        TestHost.idle();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private UserDeviceInfo stored() {
        // detachAll empties the session's identity cache, so load reads the row from the database
        // instead of returning the in-memory info.
        dao.detachAll();
        return dao.load(info.getId());
    }

    @Test
    public void renameSetsTheAliasUntilTheCloudHasIt() {
        open("edit-name@example.com", "ACCF23E10001");
        tapRow(0);
        confirm(new int[]{R.id.name}, "Hall");
        // The new alias reaches the device, the database and the displayed name, and no progress
        // dialog is left open.
        assertEquals("Hall", device.getAlias());
        assertEquals("Hall", stored().getAlias());
        assertEquals("Hall", info.getDisplayName());
        assertFalse(activity.isShowProgressDialog());
        assertEquals(activity.getString(R.string.modify_success), toast());
    }

    @Test
    public void controlPasswordIsSentToTheHost() {
        open("edit-ctrl@example.com", "ACCF23E10002");
        tapRow(1);
        confirm(new int[]{R.id.password}, "654321");
        // The frame is the current password, then "#11*", the new control password and a closing
        // "#".
        assertEquals("123456#11*654321#", TestHost.awaitWritten(device, 1));
        // The progress dialog stays until the host's reply arrives.
        assertTrue(activity.isShowProgressDialog());
        TestHost.reply(device, "11*654321#", 0);
        assertFalse(activity.isShowProgressDialog());
        assertEquals(activity.getString(R.string.modify_success), toast());
    }

    @Test
    public void settingPasswordStoresTheOneTheHostReturns() {
        open("edit-set@example.com", "ACCF23E10003");
        tapRow(2);
        confirm(new int[]{R.id.old_password, R.id.new_password}, "123456", "222222");
        assertEquals("123456#10*222222#", TestHost.awaitWritten(device, 1));
        TestHost.reply(device, "10*222222#", 0);
        // After the reply, the new password replaces the old one both in memory and in the
        // database.
        assertEquals("222222", info.getPassword());
        assertEquals("222222", stored().getPassword());
        assertEquals(activity.getString(R.string.modify_success), toast());
    }

    @Test
    public void passwordsMustHoldSixCharactersAndTheOldOneMustMatch() {
        open("edit-checks@example.com", "ACCF23E10004");
        tapRow(1);
        confirm(new int[]{R.id.password}, "12345");
        EditText ctrl = activity.findViewById(R.id.password);
        // Five characters fail the six-character minimum; an empty field gets the required error
        // instead.
        assertEquals(activity.getString(R.string.error_invalid_code, 6), ctrl.getError().toString());
        confirm(new int[]{R.id.password}, "");
        assertEquals(activity.getString(R.string.error_field_required), ctrl.getError().toString());

        tapRow(1);
        tapRow(2);
        confirm(new int[]{R.id.old_password, R.id.new_password}, "000000", "222222");
        // An old password other than the stored 123456 is rejected with a toast.
        assertEquals(activity.getString(R.string.old_password_error), toast());
        // Both fields are checked, each showing its own error.
        confirm(new int[]{R.id.old_password, R.id.new_password}, "1", "");
        assertTrue(((EditText) activity.findViewById(R.id.old_password)).getError() != null);
        assertTrue(((EditText) activity.findViewById(R.id.new_password)).getError() != null);

        // None of the rejected inputs wrote to the device or opened the progress dialog, even
        // after 200 ms.
        TestHost.idleFor(200);
        assertTrue(device.getWritten().isEmpty());
        assertFalse(activity.isShowProgressDialog());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareShowsTheMacAsAQrCode() throws Exception {
        open("edit-share@example.com", "ACCF23E10005");
        // Tapping the share row shows its QR image in the row just below it, at position 4.
        tapRow(3);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) row(4).findViewById(R.id.image)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // NATIVE graphics mode is needed so the bitmap holds real pixels. The PURE_BARCODE hint
        // suits an image that holds only the code, which must decode to the MAC.
        assertEquals("ACCF23E10005", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
    }

    @Test
    public void deviceInfoShowsTypeVersionAndMac() {
        open("edit-info@example.com", "ACCF23E10006");
        tapRow(4);
        // Type 7 is shown zero-padded to three digits.
        assertEquals("007", ((TextView) activity.findViewById(R.id.device_type)).getText().toString());
        assertEquals("V2.1", ((TextView) activity.findViewById(R.id.device_version)).getText().toString());
        assertEquals("ACCF23E10006", ((TextView) activity.findViewById(R.id.mac_address)).getText().toString());
    }

    @Test
    public void factoryRestoreIsSentOnlyOnceConfirmed() {
        open("edit-restore@example.com", "ACCF23E10007");
        tapRow(6);
        // Tapping restore only asks; nothing is written before the dialog's positive button is
        // tapped.
        assertTrue(device.getWritten().isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        // The restore command is the password followed by 19, with no argument.
        assertEquals("123456#19#", TestHost.awaitWritten(device, 1));
        TestHost.reply(device, "19#", 0);
        assertFalse(activity.isShowProgressDialog());
        assertEquals(activity.getString(R.string.modify_success), toast());
    }

    @Test
    public void aGuestCannotOpenTheDeviceForEditing() {
        String[] account = TestHost.login("edit-guest@example.com", "secret");
        GizWifiDevice guestDevice = TestHost.bind(account, "ACCF23E10008");
        dao = new DaoMaster(new DaoMaster.DevOpenHelper(TestHost.context(), "devices.db").getWritableDb())
                .newSession().getUserDeviceInfoDao();
        // The record's flag is false here, the case the list refuses to open for editing.
        dao.insert(new UserDeviceInfo(null, "ACCF23E10008", guestDevice.getDid(), "edit-guest@example.com",
                "123456", null, null, account[0], false, 7, "V2.1", true));
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        TestHost.idleFor(1500);
        RecyclerView rows = list.findViewById(android.R.id.list);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 4000);
        View edit = null;
        // Takes the first laid-out row that has an edit button.
        for (int i = 0; i < rows.getChildCount() && edit == null; i++) {
            edit = rows.getChildAt(i).findViewById(R.id.edit_view);
        }
        edit.performClick();
        assertEquals(list.getString(R.string.insufficient_permissions_to_enter), toast());
        TestHost.idleFor(1000);
        // Drains every started intent after the wait, so a delayed start of EditActivity would
        // also fail.
        for (Intent started; (started = shadowOf(list).getNextStartedActivity()) != null; ) {
            assertNotEquals(EditActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
