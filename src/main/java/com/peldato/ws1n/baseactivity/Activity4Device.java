/*
 * Runs the command exchange with one device over the Gizwits SDK. `write` caches each command in
 * `mCommandCache` under its order number and then sends it on an io thread. Replies arrive in
 * `didReceiveData`, are unwrapped from the Giz data map into CTD frames, and are matched to the
 * cached command by order. A matched command is removed when it completes, or resent five seconds
 * later when its check returns -1. Order 99 frames go to `cmdError`, whose callback returns the
 * user to the device list on a password error. Subclasses override the empty hooks for door state,
 * remote numbers and zone numbers.
 */
package com.peldato.ws1n.baseactivity;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.peldato.ws1n.DeviceListActivity;
import com.peldato.ws1n.R;
import com.peldato.ws1n.databases.UserDeviceInfo;
import com.peldato.ws1n.protocol.CtdCommand;
import com.peldato.ws1n.protocol.CtdProtocol;
import com.peldato.ws1n.protocol.GizProtocol;
import com.peldato.ws1n.protocol.ctd.commands.CmdError;
import com.peldato.ws1n.protocol.ctd.commands.CmdQueryPermission;
import com.peldato.ws1n.utils.CTDDeviceMode;
import com.peldato.ws1n.utils.LicenseUtils;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class Activity4Device extends Activity3Init implements CmdError.OnCTDDataListener {

    private static final String TAG = "Activity4Device";
    /**
     * Static, so every instance shares it. `setDeviceInfo` must be called before `onStart`,
     * because `onStart` and the callbacks dereference it.
     */
    private static UserDeviceInfo mDeviceInfo;
    /**
     * Pending commands keyed by order number. `write`, `didReceiveData` and the resend runnable
     * lock on this object before using it.
     */
    private final SparseArray<CtdCommand> mCommandCache = new SparseArray<>();
    private CmdError cmdError = new CmdError();
    /**
     * Random number from 0 to 9999, fixed for each instance and sent with the permission query.
     */
    private final int sn = (int) (Math.random() * 10000);
    @Override
    protected void onStart() {
        super.onStart();
        // Registers the device listener each time the activity starts.
        addDeviceListener(mDeviceInfo.getDevice());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public int getSn() {
        return sn;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeDeviceListener();
    }

    public static void setDeviceInfo(UserDeviceInfo deviceInfo) {
        Activity4Device.mDeviceInfo = deviceInfo;
    }

    public UserDeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public SparseArray<CtdCommand> getCommandCache() {
        return mCommandCache;
    }

    @Override
    protected void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            for (GizWifiDevice device : deviceList) {
                Log.e(TAG, "discover" + device.getNetStatus() + " " + device.getMacAddress());
                // Compares references, so only the same `GizWifiDevice` object as the stored one
                // re-registers the listener.
                if (device == mDeviceInfo.getDevice()) {
                    closeDeviceListener();
                    addDeviceListener(device);
                }
            }
        }
        super.didDiscovered(result, deviceList);
    }

    @Override
    protected void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
        super.didReceiveData(result, device, dataMap, sn);
        // On a timeout, the bound-device list is requested again and this reply is dropped.
        if (result == GizWifiErrorCode.GIZ_SDK_REQUEST_TIMEOUT) {
            GizWifiSDK.sharedInstance().getBoundDevices(getUid(), getToken());
            return;
        }
        // An unsubscribed device is subscribed again with the product secret for the current
        // server.
        if (result == GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_SUBSCRIBED) {
            device.setSubscribe(LicenseUtils.getProductSecret(getServer()), true);
            return;
        }
        if (device == null || dataMap == null) {
            return;
        }
        // When the device is offline or the internet is unreachable, every pending command is
        // dropped, so no resend will find it.
        if (device.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceOffline
                || result == GizWifiErrorCode.GIZ_SDK_INTERNET_NOT_REACHABLE) {
            mCommandCache.clear();
            return;
        }
        Log.e(TAG, result + " " + device.getMacAddress() + " Thread:" + Thread.currentThread().getId());
        if (dataMap.isEmpty()) return;
        GizProtocol gizProtocol = new GizProtocol(dataMap);
        if (gizProtocol.isEmpty()) return;
        byte[] receive = gizProtocol.getDefineData();
        CtdProtocol ctdProtocol = new CtdProtocol(receive);
        final int order = ctdProtocol.getOrder();
        // Order 99 is an error frame; `CmdError` checks it and calls back `onCTDReceiveError`.
        if (order == 99) {
            cmdError.setOnCTDDataListener(this);
            cmdError.receiveAndCheck(ctdProtocol.getData());
        } else {
            synchronized (mCommandCache) {
                if (mCommandCache.indexOfKey(order) >= 0) {
                    // A result of 0 completes the command and -1 schedules a resend. Any other
                    // value leaves the command cached without further action.
                    final int received = mCommandCache.get(order)
                            .receiveAndCheck(ctdProtocol.getData());
                    Log.e(TAG, "接收的命令类型:" + ctdProtocol.getOrder());
                    try {
                        Log.e(TAG, "接收的命令内容:" + x16toString(BytetoString(receive), "GB2312"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (received == 0) {
                        onSuccess(order);
                        // An order 82 command stays cached after success, so later frames with
                        // that order are still matched.
                        if (order != 82) {
                            mCommandCache.remove(order);
                        }
                    } else if (received == -1) {
                        // After 5000 ms the command is reset and resent only if it is still
                        // cached. If a success or a clear has removed it in the meantime, nothing
                        // is sent.
                        getHandler().postDelayed(new Runnable() {  //重复定时
                            @Override
                            public void run() {
                                synchronized (mCommandCache) {
                                    if (mCommandCache.indexOfKey(order) >= 0) {
                                        mDeviceInfo.getDevice().write(mCommandCache.get(order)
                                                .reset().getSendMap(), 88);

                                    }
                                }
                            }
                        },5000);
                    }
                }
            }
        }
        // Runs for every non-empty frame, including order 99 and unmatched orders. The system
        // state indexes `CTDDeviceMode.values()`, so it must be within the enum's range.
        onCurrentMode(CTDDeviceMode.values()[gizProtocol.getSysState()]);
        if (order == 81) {
            onDoorState(ctdProtocol.getData());
        }
        if (order == 85) {
            onRemoteNum(ctdProtocol.getData());
        }
        if (order == 86) {
            onZoneNum(ctdProtocol.getData());
        }
    }
    /**
     * Parses hex pairs, separated by spaces, back into bytes and decodes them with `charSet`; null
     * or empty input gives null. A pair that fails to parse leaves a zero byte, and a failed
     * decode returns the stripped hex. For example, "41 42" becomes "4142", then bytes 0x41 0x42,
     * then "AB". With an odd digit count the last digit is dropped.
     */
    public static String x16toString( String x16,String charSet) throws UnsupportedEncodingException {
        if ((x16 == null) || (x16.equals("")))
            return null;
        else
            x16 = x16.replace(" ", "");
        byte[] bBytes = new byte[x16.length() / 2];
        for (int i = 0; i < bBytes.length; i++) {
            try {
                bBytes[i] = (byte) (0xff & Integer.parseInt(
                        x16.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String str = x16;

        try {
            str = new String(bBytes, charSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Writes two uppercase hex digits and a space for each byte, so {0x1F, 0xA0} gives "1F A0 "
     * with a trailing space.
     */
    public static String BytetoString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 3]; // 因为如果用空格隔开为3 ，不用则为2
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 3] = hexArray[v >>> 4];
            hexChars[j * 3 + 1] = hexArray[v & 0x0F];
            hexChars[j * 3 + 2] = ' ';
        }
        return new String(hexChars);
    }

    protected void onDoorState(byte[][] data) {
    }

    protected void onCurrentMode(CTDDeviceMode mode) {
        // Stores the new mode only when the device has a password and the mode differs from the
        // stored one.
        if (mDeviceInfo.isHasPassword() && (mDeviceInfo.getMode() != mode)) {
            mDeviceInfo.setMode(mode);
        }
    }

    protected void onRemoteNum(byte[][] data) {
    }

    protected void onZoneNum(byte[][] data) {
    }

    protected void onSuccess(int order) {
        Log.e(TAG, "onSuccess " + order);
    }

    @Override
    protected void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
        super.didUpdateNetStatus(device, netStatus);
        Log.e(TAG, "update" + netStatus + " " + device.getMacAddress() + " " + device.getNetStatus());
        // Once the device is controllable, a permission query with the stored password and this
        // instance's `sn` is sent. Any other status finishes the activity.
        if (netStatus == GizWifiDeviceNetStatus.GizDeviceControlled) {
            device.write(new CmdQueryPermission(mDeviceInfo.getPassword(), sn)
                    .getSendMap(), 88);
        } else {
            finish();
        }
    }


    /**
     * Caches the command under the cache lock on a new thread, then sends it on an io thread. The
     * cached entry lets `didReceiveData` match the reply and drive resends. A later command with
     * the same order replaces the earlier one.
     */
    public void write(final CtdCommand ctdCommand) {
        Schedulers.newThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                synchronized (mCommandCache) {
                    mCommandCache.put(ctdCommand.getOrder(), ctdCommand);
                    Schedulers.io().scheduleDirect(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceInfo.getDevice().write(ctdCommand.getSendMap(), 88);
                        }
                    });
                }
            }
        });

    }

    /**
     * Caches the command without sending it, so replies with its order are still matched and
     * handled.
     */
    public void addAllFinalCmd(CtdCommand ctdCommand) {
        mCommandCache.put(ctdCommand.getOrder(), ctdCommand);
    }


    public String getPassword() {
        return mDeviceInfo.getPassword();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-registers the listener when control comes back from another activity.
        addDeviceListener(mDeviceInfo.getDevice());//返回后重新注册监听器
    }

    @Override
    public void onCTDReceiveError(int number, String message) {
        // Acts only on error number 0 whose message equals the stored password. It stops
        // listening, drops pending commands and opens the device list, clearing the activities
        // above it.
        if ((number == 0) && getPassword().equals(message)) {
            closeDeviceListener();
            mCommandCache.clear();
            showErrorToast(R.string.password_error);
            cancelProgressDialog();
            Intent intent = new Intent(this, DeviceListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
