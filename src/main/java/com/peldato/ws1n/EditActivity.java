/*
 * Shows a device-management screen as a RecyclerView of collapsible rows: renaming the device,
 * changing its control and setting passwords, showing its MAC as a QR code, showing device
 * details, and a factory-restore row. Tapping a group row inserts or removes its detail view
 * directly below it. The detail views are inflated once in onCreate and wired up in initSubView.
 * Each confirm button goes through onAttemptConfirm, which validates input, writes a protocol
 * command or sets the cloud alias, and shows a progress dialog. The command callbacks and
 * didSetCustomInfo close that dialog and save changed values through the DAO, which is opened in
 * onCreate and closed in onDestroy.
 */
package com.peldato.ws1n;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldato.customalertdialog.CustomAlertDialog;
import com.peldato.swipeitem.DividerItemDecoration;
import com.peldato.swipeitem.OnSwipeItemTouchListener;
import com.peldato.ws1n.baseactivity.Activity4Device;
import com.peldato.ws1n.databases.gen.DaoMaster;
import com.peldato.ws1n.databases.gen.DaoSession;
import com.peldato.ws1n.databases.gen.UserDeviceInfoDao;
import com.peldato.ws1n.protocol.ctd.commands.CmdCtrlPassword;
import com.peldato.ws1n.protocol.ctd.commands.CmdRestoreFactory;
import com.peldato.ws1n.protocol.ctd.commands.CmdSetPassword;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class EditActivity extends Activity4Device implements
        CmdCtrlPassword.OnCTDDataListener, CmdSetPassword.OnCTDDataListener, CmdRestoreFactory.OnCTDDataListener {

    /**
     * These five detail views are inflated once and handed unchanged to each holder made for their
     * view type, so text typed into them survives collapsing and re-expanding a group.
     */
    private ViewGroup mHostNameView;
    private ViewGroup mCtrlPasswordView;
    private ViewGroup mSetPasswordView;
    private ViewGroup mQRCodeView;
    private ViewGroup mDeviceInformationView;

    private MAdapter mAdapter;
    /**
     * View-type codes returned by getItemViewType: 1 to 3 are the fixed rows, and 4 to 8 are the
     * detail rows that getType maps each group title to.
     */
    private final int type_group = 1;
    private final int type_restore = 2;
    private final int type_divide = 3;
    private final int type_host_name = 4;
    private final int type_ctrl_password = 5;
    private final int type_set_password = 6;
    private final int type_qr_code = 7;
    private final int type_device_info = 8;

    private EditText hostNameText;
    private EditText ctrlPasswordText;
    private EditText setOldPasswordText;
    private EditText setNewPasswordText;
    private TextView deviceType;
    private TextView deviceVersion;
    private TextView macAddress;
    /**
     * Name last submitted for the host, kept so the retry loop and didSetCustomInfo can resend it
     * and compare against it.
     */
    private String mHostName;
    private UserDeviceInfoDao userDeviceInfoDao;
    private DaoMaster.DevOpenHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        initTopBar(getString(R.string.device_manage));
        RecyclerView view = (RecyclerView) findViewById(android.R.id.list);
        LayoutInflater inflater = LayoutInflater.from(this);

        mHostNameView = (ViewGroup) inflater.inflate(R.layout.activity_edit_host_name, view, false);
        mCtrlPasswordView = (ViewGroup) inflater.inflate(R.layout.activity_edit_ctrl_password, view, false);
        mSetPasswordView = (ViewGroup) inflater.inflate(R.layout.activity_edit_set_password, view, false);
        mQRCodeView = (ViewGroup) inflater.inflate(R.layout.activity_edit_qr_code, view, false);
        mDeviceInformationView = (ViewGroup) inflater.inflate(R.layout.activity_edit_info, view, false);

        mAdapter = new MAdapter();
        view.setAdapter(mAdapter);
        view.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        view.addOnItemTouchListener(new OnSwipeItemTouchListener(view));

        initSubView();

        // The helper is kept in a field so onDestroy can close the database; the DAO taken from
        // the session persists alias and password changes.
        helper = new DaoMaster.DevOpenHelper(this, "devices.db");
        DaoMaster daoMaster = new DaoMaster(helper.getWritableDb());
        DaoSession session = daoMaster.newSession();
        userDeviceInfoDao = session.getUserDeviceInfoDao();
    }

    /**
     * Fills the pre-inflated detail views from getDeviceInfo() and binds each confirm button to
     * onAttemptConfirm. The EditText passed to onAttemptConfirm is what tells it which action to
     * run, so each button must pass its own field.
     */
    private void initSubView() {
        hostNameText = (EditText) mHostNameView.findViewById(R.id.name);
        Log.e("ffffffffffffffff", (getDeviceInfo() != null) + " f");
        hostNameText.setText(getDeviceInfo().getAlias());
        setConfirmEditText(hostNameText);
        mHostNameView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttemptConfirm(hostNameText);
            }
        });

        ctrlPasswordText = (EditText) mCtrlPasswordView.findViewById(R.id.password);
        setConfirmEditText(ctrlPasswordText);
        mCtrlPasswordView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttemptConfirm(ctrlPasswordText);
            }
        });

        setOldPasswordText = (EditText) mSetPasswordView.findViewById(R.id.old_password);
        setNewPasswordText = (EditText) mSetPasswordView.findViewById(R.id.new_password);
        // Only the new-password field is handed to onAttemptConfirm, which reads the old-password
        // field directly through setOldPasswordText.
        setConfirmEditText(setNewPasswordText);
        mSetPasswordView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttemptConfirm(setNewPasswordText);
            }
        });

        ImageView imageView = (ImageView) mQRCodeView.findViewById(R.id.image);
        // For a null MAC, getBarCode returns null and the image stays empty.
        imageView.setImageBitmap(getBarCode(getDeviceInfo().getMac()));

        deviceType = (TextView) mDeviceInformationView.findViewById(R.id.device_type);
        deviceVersion = (TextView) mDeviceInformationView.findViewById(R.id.device_version);
        macAddress = (TextView) mDeviceInformationView.findViewById(R.id.mac_address);

        // Pads the numeric type to three digits, so 7 is shown as "007".
        deviceType.setText(String.format(Locale.ROOT, "%03d", getDeviceInfo().getDeviceType()));
        deviceVersion.setText(getDeviceInfo().getDeviceVersion());
        macAddress.setText(getDeviceInfo().getMac());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate; userDeviceInfoDao must not be used after this.
        helper.close();
    }

    @Override
    protected void onAttemptConfirm(TextView view) {
        super.onAttemptConfirm(view);
        if (view == hostNameText) {
            // Sends the alias now and starts the 2-second retry loop, which keeps resending until
            // didSetCustomInfo cancels the progress dialog.
            mHostName = view.getText().toString();
            getDeviceInfo().getDevice().setCustomInfo(null, mHostName);
            showProgressDialog(getString(R.string.wait));
            repeatSetName();
        } else if (view == ctrlPasswordText) {
            if (isValid(ctrlPasswordText)) {
                // Sends the value from getPassword() together with the new six-character control
                // password. The dialog stays up until onCTDReceiveCtrlPassword runs.
                write(new CmdCtrlPassword(getPassword(), ctrlPasswordText.getText().toString()).setOnCTDDataListener(this));
                showProgressDialog(getString(R.string.wait));
            }
        } else if (view == setNewPasswordText) {
            // The non-short-circuit & runs isValid on both fields, so each one shows its own
            // error. When both fail, focus ends on the old-password field because it is checked
            // last.
            if (isValid(setNewPasswordText) & isValid(setOldPasswordText)) {
                // The typed old password must equal getPassword() before the command is sent;
                // otherwise only an error toast appears and no dialog is shown.
                if (getPassword().equals(setOldPasswordText.getText().toString())) {
                    write(new CmdSetPassword(getPassword(), setNewPasswordText.getText().toString()).setOnCTDDataListener(this));
                    showProgressDialog(getString(R.string.wait));
                } else {
                    showErrorToast(R.string.old_password_error);
                }
            }
        }
    }

    /**
     * Clears any earlier error, then accepts only input of exactly six characters. For example, ""
     * gets the required-field error, "12345" gets the invalid-code error formatted with 6, and
     * "123456" passes. On failure the field takes focus and false is returned.
     */
    private boolean isValid(TextView view) {
        view.setError(null);
        String name = view.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // The code must be non-empty and exactly 6 characters long.
        if (TextUtils.isEmpty(name)) {
            view.setError(getString(R.string.error_field_required));
            focusView = view;
            cancel = true;
        } else if (name.length() != 6) {
            view.setError(String.format(getString(R.string.error_invalid_code), 6));
            focusView = view;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Every 2000 ms, while the progress dialog is still showing, resends the alias and schedules
     * itself again. Only cancelling the dialog ends the loop, so any path that finishes the rename
     * must call cancelProgressDialog.
     */
    private void repeatSetName() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowProgressDialog()) {

                    getDeviceInfo().getDevice().setCustomInfo(null, mHostName);
                    repeatSetName();
                }
            }
        }, 2000);
    }

    @Override
    public void onCTDReceiveCtrlPassword(String ctrlPassword) {
        cancelProgressDialog();
        showCorrectToast(R.string.modify_success);
    }

    @Override
    public void onCTDReceiveSetPassword(String setPassword) {
        // Stores the password value reported back by the command in the device record and writes
        // the record to the database.
        getDeviceInfo().setPassword(setPassword);
        userDeviceInfoDao.update(getDeviceInfo());
        cancelProgressDialog();
        showCorrectToast(R.string.modify_success);
    }

    @Override
    public void onCTDReceiveRestoreFactory() {
        cancelProgressDialog();
        showCorrectToast(R.string.modify_success);
    }

    @Override
    protected void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
        super.didSetCustomInfo(result, device);
        Log.e("fffff", "didSetCustomInfo " + result + " " + device.getAlias());

        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            if (mHostName.equals(device.getAlias())) {
                getDeviceInfo().setAlias(mHostName);
                userDeviceInfoDao.update(getDeviceInfo());
                cancelProgressDialog();
                showCorrectToast(R.string.modify_success);
            } else {
                getDeviceInfo().getDevice().setCustomInfo(null, mHostName);
            }
        }
    }

    /**
     * Holds the icon, title and expand indicator of one group row.
     */
    class GroupHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        ImageView indicator;

        public GroupHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            textView = (TextView) itemView.findViewById(R.id.text);
            indicator = (ImageView) itemView.findViewById(R.id.indicator);
        }
    }

    /**
     * Wraps the fixed rows and the pre-inflated detail views; none of them need per-position
     * binding beyond the restore click.
     */
    class SimpleHolder extends RecyclerView.ViewHolder {

        public SimpleHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Backs the list with DataHolder entries whose getType is the view type. A group entry, when
     * checked, is followed directly by the entry for its detail view.
     */
    private class MAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<DataHolder> mList = new ArrayList<>();

        /**
         * Starts with the five groups collapsed, then a divider and the restore row, so every
         * inserted detail row always has another row after it.
         */
        public MAdapter() {
            mList.add(new GroupDataHolder(R.drawable.im_1, R.string.set_host_name));
            mList.add(new GroupDataHolder(R.drawable.im_2, R.string.set_control_password));
            mList.add(new GroupDataHolder(R.drawable.im_3, R.string.set_setting_password));
            mList.add(new GroupDataHolder(R.drawable.im_4, R.string.device_share));
            mList.add(new GroupDataHolder(R.drawable.im_5, R.string.device_infomation));
            mList.add(new SimpleDataHolder(type_divide));
            mList.add(new SimpleDataHolder(type_restore));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                // Fixed rows are inflated fresh each time; the detail types reuse the views held
                // by the activity.
                case type_group:
                    return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_edit_group, parent, false));
                case type_restore:
                    return new SimpleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_edit_restore, parent, false));
                case type_divide:
                    return new SimpleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_list_item_divide, parent, false));
                case type_host_name:
                    return new SimpleHolder(mHostNameView);
                case type_ctrl_password:
                    return new SimpleHolder(mCtrlPasswordView);
                case type_set_password:
                    return new SimpleHolder(mSetPasswordView);
                case type_qr_code:
                    return new SimpleHolder(mQRCodeView);
                case type_device_info:
                    return new SimpleHolder(mDeviceInformationView);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            return mList.get(position).getType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int type = mList.get(position).getType();

            switch (type) {
                case type_group:
                    final GroupDataHolder groupData = (GroupDataHolder) mList.get(position);
                    final GroupHolder groupHolder = (GroupHolder) holder;
                    groupHolder.imageView.setImageResource(groupData.getDrawableId());
                    groupHolder.textView.setText(groupData.getNameId());
                    // The checked state drives the indicator drawable; 0 clears it back to the
                    // unchecked look.
                    groupHolder.indicator.setImageState(new int[]{groupData.isChecked() ? android.R.attr.state_checked : 0}, false);
                    groupHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the position at click time instead of the bound position,
                            // because inserts and removals above this row shift it after binding.
                            final int adapterPosition = groupHolder.getAdapterPosition();
                            final GroupDataHolder groupData = (GroupDataHolder) mList.get(adapterPosition);
                            groupData.setChecked(!groupData.isChecked());
                            groupHolder.indicator.setImageState(new int[]{groupData.isChecked() ? android.R.attr.state_checked : 0}, false);
                            // A result of -1 means the title has no detail view, so only the
                            // indicator flips.
                            int detailType = getType(groupData.getNameId());
                            if (detailType == -1) {
                                return;
                            }
                            if (groupData.isChecked()) {
                                // Expanding the group at position 1, for example, inserts its
                                // detail at position 2 and shifts every later row down by one.
                                mList.add(adapterPosition + 1, new SimpleDataHolder(detailType));
                                notifyItemInserted(adapterPosition + 1);
                            } else {
                                // Collapses by removing the consecutive rows right after the group
                                // whose type equals this group's detail type. The loop stops at
                                // the first row of another type, and one always exists because the
                                // divider and restore rows end the list.
                                while (true) {
                                    if (mList.get(adapterPosition + 1).getType() == detailType) {
                                        mList.remove(adapterPosition + 1);
                                        notifyItemRemoved(adapterPosition + 1);
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                    });
                    break;
                case type_restore:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Asks for confirmation before sending the restore command with
                            // getPassword(); onCTDReceiveRestoreFactory later closes the progress
                            // dialog.
                            new CustomAlertDialog(EditActivity.this)
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            write(new CmdRestoreFactory(getPassword()).setOnCTDDataListener(EditActivity.this));
                                            showProgressDialog(getString(R.string.wait));
                                        }
                                    })
                                    .setMessage(R.string.restore_tip)
                                    .show();
                        }
                    });
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    /**
     * Maps a group's title string id to the view type of its detail row; any other id yields -1.
     */
    private int getType(int nameId) {
        switch (nameId) {
            case R.string.set_host_name:
                return type_host_name;
            case R.string.set_control_password:
                return type_ctrl_password;
            case R.string.set_setting_password:
                return type_set_password;
            case R.string.device_share:
                return type_qr_code;
            case R.string.device_infomation:
                return type_device_info;
            default:
                return -1;
        }
    }

    /**
     * A list entry whose getType value is used directly as the RecyclerView view type.
     */
    private interface DataHolder {
        int getType();
    }

    private class SimpleDataHolder implements DataHolder {
        private int type;

        public SimpleDataHolder(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }
    }

    /**
     * Group row data; isChecked records whether the detail row is expanded and starts as false.
     */
    private class GroupDataHolder implements DataHolder {
        private int drawableId;
        private int nameId;
        private boolean isChecked;

        public GroupDataHolder(int drawableId, int nameId) {
            this.drawableId = drawableId;
            this.nameId = nameId;
        }

        public int getDrawableId() {
            return drawableId;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public int getNameId() {
            return nameId;
        }

        @Override
        public int getType() {
            return type_group;
        }
    }

    /**
     * Encodes the content as a QR code sized by the qr_size dimension, with UTF-8 text and no
     * margin. The bit matrix becomes a bitmap with set bits black and clear bits white. Returns
     * null for null content or when encoding throws WriterException.
     */
    private Bitmap getBarCode(String content) {
        if (content == null) {
            return null;
        }
        int size = (int) getResources().getDimension(R.dimen.qr_size);
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // One int per pixel in row-major order: pixel (x, y) sits at y * width + x. For a 200
            // by 200 matrix that makes 40,000 entries, and (3, 2) lands at index 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }

                }
            }
            // RGB_565 has no alpha channel, which the fully opaque black and white used here do
            // not need.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
