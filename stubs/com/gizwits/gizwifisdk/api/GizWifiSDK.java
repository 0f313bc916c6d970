// Stand-in for the Gizwits cloud SDK's GizWifiSDK (see README.md): an in-process
// sign-in service and device registry. Accounts, tokens and the devices bound to each uid live in
// memory in sharedInstance(); every answer is posted to the listener on the main thread.
package com.gizwits.gizwifisdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GizWifiSDK {

    private static final GizWifiSDK instance = new GizWifiSDK();

    private GizWifiSDKListener listener;
    private List<String> productKeys = new ArrayList<>();
    private final Map<String, String[]> accounts = new HashMap<>(); // user name -> {password, uid}
    private final Map<String, String> tokens = new HashMap<>();     // token -> uid
    private final Map<String, Set<String>> bound = new HashMap<>(); // uid -> bound MACs
    private final Map<String, GizWifiDevice> devices = new LinkedHashMap<>(); // MAC -> device
    private final Set<String> local = new HashSet<>();              // MACs onboarded on this network
    private final List<GizWifiDevice> deviceList = new ArrayList<>();
    private String currentUid;

    public static GizWifiSDK sharedInstance() {
        return instance;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public synchronized void setListener(GizWifiSDKListener listener) {
        this.listener = listener;
    }

    private synchronized GizWifiSDKListener listener() {
        return listener;
    }

    private interface Call {
        void on(GizWifiSDKListener l);
    }

    private void answer(final Call call) {
        post(new Runnable() {
            @Override
            public void run() {
                GizWifiSDKListener l = listener();
                if (l != null) call.on(l);
            }
        });
    }

    /**
     * Unlike the real SDK, which starts against its cloud, this keeps only a copy of productKeys
     * and ignores appID, appSecret, cloudServiceInfo and autoSetDeviceDomain; it reports
     * GIZ_SDK_START_SUCCESS on every call.
     */
    public void startWithAppID(Context context, final String appID, String appSecret, List<String> productKeys,
                               ConcurrentHashMap<String, String> cloudServiceInfo, boolean autoSetDeviceDomain) {
        synchronized (this) {
            this.productKeys = productKeys == null ? new ArrayList<String>() : new ArrayList<>(productKeys);
        }
        answer(new Call() {
            public void on(GizWifiSDKListener l) {
                l.didNotifyEvent(GizEventType.GizEventSDK, GizWifiSDK.this, GizWifiErrorCode.GIZ_SDK_START_SUCCESS,
                        "started for " + appID);
            }
        });
    }

    /**
     * verifyCode and accountType are ignored, and accounts live only in this process's memory, so
     * they are gone on restart. A taken user name gives GIZ_OPENAPI_EMAIL_UNAVALIABLE whatever the
     * account type.
     */
    public void registerUser(String userName, String password, String verifyCode, GizUserAccountType accountType) {
        final GizWifiErrorCode result;
        final String uid, token;
        synchronized (this) {
            if (accounts.containsKey(userName)) {
                result = GizWifiErrorCode.GIZ_OPENAPI_EMAIL_UNAVALIABLE;
                uid = null;
                token = null;
            } else {
                result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
                uid = newId();
                token = newId();
                accounts.put(userName, new String[]{password, uid});
                tokens.put(token, uid);
            }
        }
        answer(new Call() {
            public void on(GizWifiSDKListener l) {
                l.didRegisterUser(result, uid, token);
            }
        });
    }

    /** Known accounts are told to check their mail; nothing else changes. */
    public void resetPassword(String userName, String verifyCode, String newPassword, GizUserAccountType accountType) {
        // verifyCode and newPassword are ignored and the stored password is not changed, so
        // userLogin still needs the old password after a successful reset.
        final boolean known;
        synchronized (this) {
            known = accounts.containsKey(userName);
        }
        answer(new Call() {
            public void on(GizWifiSDKListener l) {
                l.didChangeUserPassword(known ? GizWifiErrorCode.GIZ_SDK_SUCCESS
                        : GizWifiErrorCode.GIZ_OPENAPI_USER_NOT_EXIST);
            }
        });
    }

    /**
     * The check is against the in-memory accounts, not a cloud, so only accounts registered since
     * this process started can sign in. Each success issues a fresh token, and tokens issued
     * earlier stay valid.
     */
    public void userLogin(String userName, String password) {
        final String uid, token;
        synchronized (this) {
            String[] account = accounts.get(userName);
            if (account != null && account[0].equals(password)) {
                uid = account[1];
                token = newId();
                tokens.put(token, uid);
                currentUid = uid;
                refreshList();
            } else {
                uid = null;
                token = null;
            }
        }
        answer(new Call() {
            public void on(GizWifiSDKListener l) {
                l.didUserLogin(uid != null ? GizWifiErrorCode.GIZ_SDK_SUCCESS
                        : GizWifiErrorCode.GIZ_OPENAPI_USERNAME_PASSWORD_ERROR, uid, token);
            }
        });
    }

    /**
     * Only the token is checked; channelID, alias and pushType are dropped, so no push channel is
     * actually bound.
     */
    public void channelIDBind(String token, String channelID, String alias, GizPushType pushType) {
        final boolean known;
        synchronized (this) {
            known = tokens.containsKey(token);
        }
        answer(new Call() {
            public void on(GizWifiSDKListener l) {
                l.didChannelIDBind(known ? GizWifiErrorCode.GIZ_SDK_SUCCESS
                        : GizWifiErrorCode.GIZ_PUSHAPI_APPID_OR_TOKEN_ERROR);
            }
        });
    }

    public void channelIDUnBind(String token, String channelID) {
        final boolean known;
        synchronized (this) {
            known = tokens.containsKey(token);
        }
        answer(new Call() {
            public void on(GizWifiSDKListener l) {
                l.didChannelIDUnBind(known ? GizWifiErrorCode.GIZ_SDK_SUCCESS
                        : GizWifiErrorCode.GIZ_PUSHAPI_APPID_OR_TOKEN_ERROR);
            }
        });
    }

    /** Binds the device with this MAC (made if not yet known) to uid, then reports the new list. */
    public void bindRemoteDevice(String uid, String token, String mac, String productKey, String productSecret,
                                 boolean beOwner) {
        // productSecret and beOwner are ignored. Any MAC with a valid token is accepted, and a
        // device is created for it if none is known yet.
        final GizWifiErrorCode result;
        final String did;
        synchronized (this) {
            if (validToken(uid, token)) {
                GizWifiDevice device = device(mac, productKey);
                boundTo(uid).add(mac);
                result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
                did = device.getDid();
            } else {
                result = GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
                did = null;
            }
        }
        answer(new Call() {
            public void on(GizWifiSDKListener l) {
                l.didBindDevice(result, did);
            }
        });
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) getBoundDevices(uid, token);
    }

    /**
     * Answers didDiscovered with uid's bound devices and the devices onboarded here that nobody
     * has bound; getDeviceList() then returns the same list.
     */
    public void getBoundDevices(String uid, String token) {
        final GizWifiErrorCode result;
        final List<GizWifiDevice> list;
        synchronized (this) {
            if (validToken(uid, token)) {
                currentUid = uid;
                refreshList();
                result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
                list = new ArrayList<>(deviceList);
            } else {
                result = GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
                list = new ArrayList<>();
            }
        }
        answer(new Call() {
            public void on(GizWifiSDKListener l) {
                l.didDiscovered(result, list);
            }
        });
    }

    public synchronized List<GizWifiDevice> getDeviceList() {
        return new ArrayList<>(deviceList);
    }

    public void unbindDevice(String uid, String token, final String did) {
        final GizWifiErrorCode result;
        synchronized (this) {
            GizWifiDevice found = null;
            for (GizWifiDevice device : devices.values()) {
                if (device.getDid().equals(did)) found = device;
            }
            if (!validToken(uid, token)) {
                result = GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
            } else if (found == null || !boundTo(uid).remove(found.getMacAddress())) {
                result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
            } else {
                found.setBind(false);
                local.remove(found.getMacAddress()); // an unbound device is not offered again
                result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
            }
        }
        answer(new Call() {
            public void on(GizWifiSDKListener l) {
                l.didUnbindDevice(result, did);
            }
        });
    }

    /**
     * Nothing listens on the air here: the device set up is a new one, with a MAC and did made
     * now. With bind it is bound to the signed-in user; discovery is reported again either way.
     */
    public void setDeviceOnboardingDeploy(String ssid, String key, GizWifiConfigureMode mode, String softAPSSIDPrefix,
                                          int timeout, List<GizWifiGAgentType> gagentTypes, boolean bind) {
        final GizWifiDevice device;
        final String uid;
        // ssid, key, mode, softAPSSIDPrefix, timeout and gagentTypes are ignored, and this never
        // fails or times out, whereas the real call sends the network credentials to a physical
        // device over Wi-Fi.
        synchronized (this) {
            StringBuilder mac = new StringBuilder();
            byte[] bytes = new byte[6];
            new SecureRandom().nextBytes(bytes);
            for (byte b : bytes) mac.append(String.format("%02X", b & 0xff));
            // The device gets the first key passed to startWithAppID, or null if none was given.
            device = device(mac.toString(), productKeys.isEmpty() ? null : productKeys.get(0));
            local.add(device.getMacAddress());
            uid = currentUid;
            if (bind && uid != null) boundTo(uid).add(device.getMacAddress());
            refreshList();
        }
        answer(new Call() {
            public void on(GizWifiSDKListener l) {
                l.didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_SUCCESS, device.getMacAddress(), device.getDid(),
                        device.getProductKey());
            }
        });
        final List<GizWifiDevice> list = getDeviceList();
        answer(new Call() {
            public void on(GizWifiSDKListener l) {
                l.didDiscovered(GizWifiErrorCode.GIZ_SDK_SUCCESS, list);
            }
        });
    }

    public void setDeviceOnboarding(String ssid, String key, GizWifiConfigureMode mode, String softAPSSIDPrefix,
                                    int timeout, List<GizWifiGAgentType> gagentTypes) {
        setDeviceOnboardingDeploy(ssid, key, mode, softAPSSIDPrefix, timeout, gagentTypes, false);
    }

    /** The cloud ends a session: requests with this token are refused from now on. */
    public synchronized void expireToken(String token) {
        tokens.remove(token);
    }

    /**
     * Subscribing with the product secret binds a device that nobody has bound to the signed-in
     * user, as the cloud does for a device set up without bind.
     */
    synchronized void subscribed(GizWifiDevice device, String productSecret) {
        if (productSecret == null || currentUid == null || boundToAnyone(device.getMacAddress())) return;
        boundTo(currentUid).add(device.getMacAddress());
        device.setBind(true);
    }

    private boolean validToken(String uid, String token) {
        return uid != null && uid.equals(tokens.get(token));
    }

    private Set<String> boundTo(String uid) {
        Set<String> macs = bound.get(uid);
        if (macs == null) bound.put(uid, macs = new LinkedHashSet<>());
        return macs;
    }

    private boolean boundToAnyone(String mac) {
        for (Set<String> macs : bound.values()) {
            if (macs.contains(mac)) return true;
        }
        return false;
    }

    private GizWifiDevice device(String mac, String productKey) {
        GizWifiDevice device = devices.get(mac);
        if (device == null) devices.put(mac, device = new GizWifiDevice(mac, newId(), productKey));
        return device;
    }

    private void refreshList() {
        deviceList.clear();
        Set<String> mine = currentUid == null ? new LinkedHashSet<String>() : boundTo(currentUid);
        for (GizWifiDevice device : devices.values()) {
            device.setBind(mine.contains(device.getMacAddress()));
            if (device.isBind() || !boundToAnyone(device.getMacAddress()) && local.contains(device.getMacAddress())) {
                deviceList.add(device);
            }
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
