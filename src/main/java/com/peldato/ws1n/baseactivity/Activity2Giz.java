/*
 * Connects an activity to the GizWifiSDK: on start it registers one SDK listener that forwards
 * every SDK callback to an overridable protected method, and addDeviceListener attaches one shared
 * device listener to each device passed in. Most forwarding methods first run GizTreatCommon,
 * which shows network toasts on the main thread and, on token errors outside LoginActivity, starts
 * relogin. Relogin is a three-state machine (Idle, LoginGiz, PostBind) driven by a
 * BehaviorProcessor of publishers: it requests a login, didUserLogin pushes a push-channel bind
 * step, and didChannelIDBind completes or fails the chain. Server choice, token and uid live in
 * static fields shared by all instances and are persisted through save and restore calls.
 */
package com.peldato.ws1n.baseactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.peldato.ws1n.LoginActivity;
import com.peldato.ws1n.R;
import com.peldato.ws1n.rxjava.RepeatObservable;
import com.peldato.ws1n.version.ChooseServer;
import com.gizwits.gizwifisdk.api.GizUserInfo;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiGroup;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.api.GizWifiSSID;
import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.reactivestreams.Publisher;

public class Activity2Giz extends Activity1JPush {
    /**
     * Server choices returned by getServer; Invalid marks the cached server as not yet loaded.
     */
    public static final int Chinese = 0;
    public static final int American = 1;
    public static final int Invalid = -1;
    public static final String TokenKey = "token";
    private static final String ServerKey = "server";
    private static final String UidKey = "uid";
    protected static final String userNameKey = "userName";
    protected static final String userPasswordKey = "userPassword";
    /**
     * Static, so every activity shares one cached choice; it stays Invalid until setServer runs or
     * getServer restores it.
     */
    private static int server = Invalid;
    /**
     * Null means not cached, so getToken and getUid read storage on every call until a value is
     * set.
     */
    private static String token = null;
    private static String uid = null;
    /**
     * A listener with no overrides, used by closeDeviceListener to detach this activity's
     * callbacks from devices.
     */
    private static final GizWifiDeviceListener EmptyListener = new GizWifiDeviceListener();
    /**
     * Created lazily by addDeviceListener, and one instance is shared by all devices.
     */
    private GizWifiDeviceListener gizWifiDeviceListener;
    /**
     * Devices given the listener, kept so onActivityResult can reattach it; being a set, adding
     * the same device again keeps one entry.
     */
    private Set<GizWifiDevice> mDevices;
    /**
     * Relogin progress: Idle means nothing is running, LoginGiz waits for didUserLogin, and
     * PostBind waits for didChannelIDBind.
     */
    private enum State {
        Idle,
        LoginGiz,
        PostBind
    }
    /**
     * Set to Idle in onCreate; while it is still null no state check matches, so relogin returns
     * at once.
     */
    private State mState;
    /**
     * Each published item is a publisher of Runnables; switchOnNext runs only the most recent one,
     * cancelling the one before it.
     */
    private FlowableProcessor<Publisher<Runnable>> flowableProcessor;

    /**
     * Persists the choice as well, so getServer can restore it after the static cache is lost.
     */
    public void setServer(int server) {
        Activity2Giz.server = server;
        save(ServerKey, server);
    }

    /**
     * The build-wide ChooseServer.server wins when it is fixed; only for Multiple is the user's
     * choice used. Example: with Multiple and nothing saved, server is Invalid, restoreInt returns
     * the default American (1), and that value is cached.
     */
    public int getServer() {
        switch (ChooseServer.server) {
            case American:
                return American;
            case Chinese:
                return Chinese;
            case Multiple:
                if (server == Invalid) {
                    server = restoreInt(ServerKey, American);
                }
                return server;
        }
        // Any other value of ChooseServer.server is rejected here.
        throw new IndexOutOfBoundsException();
    }

    /**
     * Replaces the cache with the stored token; if storage holds null, later getToken calls read
     * storage again.
     */
    public void reloadToken() {
        token = restoreString(TokenKey);
    }

    public String getToken() {
        // Reads the static once into a local, so the null check and the returned value refer to
        // the same read.
        final String token = Activity2Giz.token;
        if (token == null) {
            return restoreString(TokenKey);
        } else {
            return token;
        }
    }

    public String getUid() {
        final String uid = Activity2Giz.uid;
        if (uid == null) {
            return restoreString(UidKey);
        } else {
            return uid;
        }
    }

    /**
     * Memory only; the value reaches storage only when saveTokenAndUid runs.
     */
    public void setToken(String token) {
        Activity2Giz.token = token;
    }

    public void setUid(String uid) {
        Activity2Giz.uid = uid;
    }

    /**
     * Writes the current statics, including null values, which is how onError in relogin clears
     * stored credentials.
     */
    public void saveTokenAndUid() {
        save(TokenKey, token);
        save(UidKey, uid);
    }

    /**
     * Forwards each SDK callback to the same-named method of this activity, so subclasses override
     * those methods instead of replacing the listener.
     */
    private GizWifiSDKListener gizWifiSDKListener = new GizWifiSDKListener() {
        @Override
        public void didSetDeviceOnboarding(GizWifiErrorCode result, String token, String ssid,
                                           String did) {
            Activity2Giz.this.didSetDeviceOnboarding(result, token, ssid, did);
        }

        @Override
        public void didGetSSIDList(GizWifiErrorCode result, List<GizWifiSSID> ssidList) {
            Activity2Giz.this.didGetSSIDList(result, ssidList);
        }

        @Override
        public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
            Activity2Giz.this.didDiscovered(result, deviceList);
        }

        @Override
        public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
            Activity2Giz.this.didUserLogin(result, uid, token);
        }

        @Override
        public void didRegisterUser(GizWifiErrorCode result, String errorMessage, String uid) {
            Activity2Giz.this.didRegisterUser(result, errorMessage, uid);
        }

        @Override
        public void didUpdateProduct(GizWifiErrorCode result, String productKey, String productInfo) {
            Activity2Giz.this.didUpdateProduct(result, productKey, productInfo);
        }

        @Override
        public void didBindDevice(GizWifiErrorCode result, String did) {
            Activity2Giz.this.didBindDevice(result, did);
        }

        @Override
        public void didUnbindDevice(GizWifiErrorCode result, String did) {
            Activity2Giz.this.didUnbindDevice(result, did);
        }

        @Override
        public void didGetCaptchaCode(GizWifiErrorCode result, String errorMessage, String areaCode,
                                      String phoneNumber) {
            Activity2Giz.this.didGetCaptchaCode(result, errorMessage, areaCode, phoneNumber);
        }

        @Override
        public void didRequestSendPhoneSMSCode(GizWifiErrorCode result, String token) {
            Activity2Giz.this.didRequestSendPhoneSMSCode(result, token);
        }

        @Override
        public void didVerifyPhoneSMSCode(GizWifiErrorCode result) {
            Activity2Giz.this.didVerifyPhoneSMSCode(result);
        }

        @Override
        public void didChangeUserPassword(GizWifiErrorCode result) {
            Activity2Giz.this.didChangeUserPassword(result);
        }

        @Override
        public void didChangeUserInfo(GizWifiErrorCode result) {
            Activity2Giz.this.didChangeUserInfo(result);
        }

        @Override
        public void didNotifyEvent(GizEventType eventType, Object eventSource, GizWifiErrorCode eventID,
                                   String eventMessage) {
            Activity2Giz.this.didNotifyEvent(eventType, eventSource, eventID, eventMessage);
        }

        @Override
        public void didTransAnonymousUser(GizWifiErrorCode result) {
            Activity2Giz.this.didTransAnonymousUser(result);
        }

        @Override
        public void didGetGroups(GizWifiErrorCode result, List<GizWifiGroup> groups) {
            Activity2Giz.this.didGetGroups(result, groups);
        }

        @Override
        public void didGetCurrentCloudService(GizWifiErrorCode result, ConcurrentHashMap<String, String> info) {
            Activity2Giz.this.didGetCurrentCloudService(result, info);
        }

        @Override
        public void didGetUserInfo(GizWifiErrorCode result, GizUserInfo userInfo) {
            Activity2Giz.this.didGetUserInfo(result, userInfo);
        }

        @Override
        public void didChannelIDBind(GizWifiErrorCode result) {
            Activity2Giz.this.didChannelIDBind(result);
        }

        @Override
        public void didChannelIDUnBind(GizWifiErrorCode result) {
            Activity2Giz.this.didChannelIDUnBind(result);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start, so the shared SDK instance is handed this activity's listener
        // whenever it becomes visible.
        GizWifiSDK.sharedInstance().setListener(gizWifiSDKListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reattaches the shared listener to every remembered device after returning from another
        // activity, so their callbacks reach this activity again.
        if (mDevices != null) {
            for (GizWifiDevice device : mDevices) {
                addDeviceListener(device);
            }
        }
    }

    /**
     * Leaves mDevices intact, so a later onActivityResult can attach the real listener again.
     */
    public void closeDeviceListener() {
        if (mDevices != null) {
            for (GizWifiDevice device : mDevices) {
                device.setListener(EmptyListener);
            }
        }
    }

    public void addDeviceListener(GizWifiDevice device) {
        if (gizWifiDeviceListener == null) {
            // Every device callback is forwarded to this activity's matching protected method.
            gizWifiDeviceListener = new GizWifiDeviceListener() {
                @Override
                public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
                    Activity2Giz.this.didSetSubscribe(result, device, isSubscribed);
                }

                @Override
                public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
                    Activity2Giz.this.didUpdateNetStatus(device, netStatus);
                }

                @Override
                public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
                    Activity2Giz.this.didSetCustomInfo(result, device);
                }

                @Override
                public void didGetHardwareInfo(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, String> hardwareInfo) {
                    Activity2Giz.this.didGetHardwareInfo(result, device, hardwareInfo);
                }

                @Override
                public void didExitProductionTesting(GizWifiErrorCode result, GizWifiDevice device) {
                    Activity2Giz.this.didExitProductionTesting(result, device);
                }

                @Override
                public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
                    Activity2Giz.this.didReceiveData(result, device, dataMap, sn);
                }
            };
        }
        if (mDevices == null) {
            mDevices = new HashSet<>();
        }
        mDevices.add(device);
        device.setListener(gizWifiDeviceListener);
    }

    protected void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
        GizTreatCommon(result);
        showLog("didSetSubscribe" + result);
    }

    protected void didGetHardwareInfo(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, String> hardwareInfo) {
        GizTreatCommon(result);
        showLog("didGetHardwareInfo" + result);
    }

    protected void didExitProductionTesting(GizWifiErrorCode result, GizWifiDevice device) {
        GizTreatCommon(result);
        showLog("didExitProductionTesting" + result);
    }

    protected void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
        GizTreatCommon(result);
        showLog("didReceiveData" + result);
    }

    /**
     * Recursively logs a device data map: byte arrays as hex, nested maps between "->" and "<-"
     * lines, and any other value by its class name only. Empty or null maps log nothing.
     */
    public void print(ConcurrentHashMap<String, Object> concurrentHashMap) {
        if (concurrentHashMap == null || concurrentHashMap.isEmpty()) {
            return;
        }
        for (ConcurrentHashMap.Entry<String, Object> entry : concurrentHashMap.entrySet()) {
            if (entry.getValue() instanceof byte[]) {
                final StringBuilder stringBuilder = new StringBuilder();
                for (byte b : (byte[])entry.getValue()) {
                    // Each byte becomes two lowercase hex digits and a space, with negative bytes
                    // shown unsigned; bytes {1, -1} give "01 ff ".
                    stringBuilder.append(String.format("%02x ", b));
                }
                Log.e("fffffb1", entry.getKey() + ":" + stringBuilder.toString());
            } else if (entry.getValue() instanceof ConcurrentHashMap) {
                Log.e("fffffb1", entry.getKey() + "->");
                // Recursion depth follows the nesting depth of the map.
                print((ConcurrentHashMap<String, Object>)entry.getValue());
                Log.e("fffffb1",  entry.getKey() + "<-");
            } else {
                // A ConcurrentHashMap cannot hold null values, so getValue() is non-null here.
                Log.e("fffffb1", entry.getKey() + ":" + entry.getValue().getClass().getSimpleName());
            }
        }
    }

    /**
     * Carries no error code, so GizTreatCommon is not run.
     */
    protected void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
        showLog("didUpdateNetStatus");
    }

    protected void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
        GizTreatCommon(result);
        showLog("didSetCustomInfo" + result);
    }

    protected void didNotifyEvent(GizEventType eventType, Object eventSource, GizWifiErrorCode eventID,
                                  String eventMessage) {
        // No GizTreatCommon here either, since eventID is not the result of a request.
        showLog("didNotifyEvent" + eventMessage + " " + eventType + " " + eventID);
    }

    protected void didSetDeviceOnboarding(GizWifiErrorCode result, String token, String ssid, String did) {
        GizTreatCommon(result);
        showLog("didSetDeviceOnboarding" + result);
    }

    protected void didGetSSIDList(GizWifiErrorCode result, List<GizWifiSSID> ssidList) {
        GizTreatCommon(result);
        showLog("didGetSSIDList" + result);
    }

    protected void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
        GizTreatCommon(result);
        showLog("didDiscovered" + result);
        // Logs each discovered device twice, once to logcat and once through showLog; only the
        // logcat line includes the IP address.
        if (deviceList != null && deviceList.size() > 0) {
            for (GizWifiDevice d : deviceList) {
                Log.e("didDiscovered", d.getProductName() + " did:" + d.getDid() + " bind:" + d.isBind() + " ip:" + d.getIPAddress() + " " + d.getMacAddress());
                showLog(d.getProductName() + " did:" + d.getDid() + " bind:" + d.isBind() + " " + d.getMacAddress());
            }
        }
    }

    protected void didUpdateProduct(GizWifiErrorCode result, String productKey, String productInfo) {
        GizTreatCommon(result);
        showLog("didUpdateProduct" + result);
    }

    protected void didBindDevice(GizWifiErrorCode result, String did) {
        GizTreatCommon(result);
        showLog("didBindDevice" + result);
    }

    protected void didUnbindDevice(GizWifiErrorCode result, String did) {
        GizTreatCommon(result);
        showLog("didUnbindDevice" + result);
    }

    protected void didGetCaptchaCode(GizWifiErrorCode result, String errorMessage, String areaCode,
                                     String phoneNumber) {
        GizTreatCommon(result);
        showLog("didGetCaptchaCode" + result);
    }

    protected void didRequestSendPhoneSMSCode(GizWifiErrorCode result, String token) {
        GizTreatCommon(result);
        showLog("didRequestSendPhoneSMSCode" + result);
    }

    protected void didVerifyPhoneSMSCode(GizWifiErrorCode result) {
        GizTreatCommon(result);
        showLog("didVerifyPhoneSMSCode" + result);
    }

    protected void didRegisterUser(GizWifiErrorCode result, String errorMessage, String uid) {
        GizTreatCommon(result);
        showLog("didRegisterUser" + result);
    }

    protected void didUserLogin(GizWifiErrorCode result, String uid, String token) {
        GizTreatCommon(result);
        showLog("didUserLogin" + result);
        // Only acts while relogin is waiting on the login and its subscriber is still attached;
        // any other login result does nothing beyond GizTreatCommon and the log.
        if (mState == State.LoginGiz && flowableProcessor != null && flowableProcessor.hasSubscribers()) {
            switch (result) {
                case GIZ_SDK_SUCCESS: {
                    // Kept in memory for now; onComplete in relogin persists them once the bind
                    // succeeds.
                    setToken(token);
                    setUid(uid);
                    final String id = getPushID();
                    // Without a push id the bind cannot run, so the chain fails and relogin's
                    // onError sends the user to LoginActivity.
                    if (TextUtils.isEmpty(id)) {
                        flowableProcessor.onNext(Flowable.error(new Exception()));
                        flowableProcessor.onComplete();
                        return;
                    }
                    // Publishing the bind step makes switchOnNext drop the login publisher and run
                    // the bind instead.
                    flowableProcessor.onNext(RepeatObservable.create(new Runnable() {
                        @Override
                        public void run() {
                            // getToken now returns the token just stored by setToken above.
                            GizWifiSDK.sharedInstance().channelIDBind(getToken(), id, "", GizPushType.GizPushJiGuang);
                        }
                    }));
                    // Result codes other than the two cases leave the state at LoginGiz and the
                    // login publisher in place.
                    mState = State.PostBind;
                    break;
                }
                case GIZ_OPENAPI_USERNAME_PASSWORD_ERROR: {
                    // A wrong stored user name or password fails the chain, so credentials are
                    // cleared and the login screen opens.
                    flowableProcessor.onNext(Flowable.error(new Exception()));
                    flowableProcessor.onComplete();
                    showErrorToast(R.string.user_password_error);
                    break;
                }
            }
        }
    }

    protected void didChangeUserPassword(GizWifiErrorCode result) {
        GizTreatCommon(result);
        showLog("didChangeUserPassword" + result);
    }

    protected void didChangeUserInfo(GizWifiErrorCode result) {
        GizTreatCommon(result);
        showLog("didChangeUserInfo" + result);
    }

    protected void didTransAnonymousUser(GizWifiErrorCode result) {
        GizTreatCommon(result);
        showLog("didSetCustomInfo" + result);
    }

    protected void didGetGroups(GizWifiErrorCode result, List<GizWifiGroup> groups) {
        GizTreatCommon(result);
        showLog("didGetGroups" + result);
    }

    protected void didGetCurrentCloudService(GizWifiErrorCode result, ConcurrentHashMap<String, String> info) {
        GizTreatCommon(result);
        showLog("didGetCurrentCloudService" + result);
    }

    protected void didGetUserInfo(GizWifiErrorCode result, GizUserInfo userInfo) {
        GizTreatCommon(result);
        showLog("didGetUserInfo" + result);
    }

    public void didChannelIDBind(GizWifiErrorCode result) {
        GizTreatCommon(result);
        Log.e("ffffffff", "didChannelIDBind" + result);
        showLog("didChannelIDBind" + result);
        // Completes the relogin only while waiting on the bind; other result codes leave the state
        // at PostBind.
        if (mState == State.PostBind && flowableProcessor != null && flowableProcessor.hasSubscribers()) {
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                // An empty inner publisher followed by completing the outer processor lets
                // switchOnNext complete, which triggers onComplete in relogin.
                flowableProcessor.onNext(Flowable.empty());
                flowableProcessor.onComplete();
            } else if (result == GizWifiErrorCode.GIZ_PUSHAPI_APPID_OR_TOKEN_ERROR) {
                // An app-id or token error fails the chain, so onError in relogin clears
                // credentials and opens the login screen.
                flowableProcessor.onNext(Flowable.error(new Exception()));
                flowableProcessor.onComplete();
            }
        }
    }

    public void didChannelIDUnBind(GizWifiErrorCode result) {
        GizTreatCommon(result);
        Log.e("ffffffff", "didChannelIDUnBind " + result);
        showLog("didChannelIDUnBind" + result);
    }

    /**
     * Shared handling for SDK result codes: network failures show a toast and token errors start a
     * silent relogin. Toasts are scheduled on a main-thread worker so they are shown on the UI
     * thread whichever thread calls this. Any other code does nothing here.
     */
    private void GizTreatCommon(GizWifiErrorCode result) {
        switch (result) {
            case GIZ_SDK_INTERNET_NOT_REACHABLE:
            case GIZ_SDK_DNS_FAILED:
                AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Activity2Giz.this, R.string.network_is_unreachable, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case GIZ_SDK_CONNECTION_ERROR:
                AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Activity2Giz.this, R.string.network_has_changed, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case GIZ_SDK_TOKEN_INVALID:
            case GIZ_OPENAPI_TOKEN_EXPIRED:
            case GIZ_OPENAPI_TOKEN_INVALID:
                // LoginActivity is excluded, since there the user is already entering credentials.
                if (!(this instanceof LoginActivity)) {
                    relogin();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the starting state before any SDK callback can reach this activity.
        mState = State.Idle;
    }

    private void relogin() {
        // Prevents overlapping relogins: a second token error during LoginGiz or PostBind returns
        // here.
        if (mState != State.Idle) {
            return;
        }
        // The dialog stays up until onError or onComplete cancels it.
        showProgressDialog(getString(R.string.wait));
        // A new processor for each relogin, so no publisher from an earlier attempt can reach the
        // new subscriber.
        flowableProcessor = BehaviorProcessor.create();
        Flowable.switchOnNext(flowableProcessor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceSubscriber<Runnable>() {
                    @Override
                    public void onNext(Runnable runnable) {
                        runnable.run();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Failure path: back to Idle, cached and stored credentials cleared, push
                        // stopped, then the login screen replaces this activity.
                        mState = State.Idle;
                        setToken(null);
                        setUid(null);
                        saveTokenAndUid();
                        cancelProgressDialog();
                        JPushInterface.stopPush(getApplicationContext());
                        startActivity(new Intent(Activity2Giz.this, LoginActivity.class));
                        finish();
                    }

                    @Override
                    public void onComplete() {
                        // Success path: persists the token and uid set in didUserLogin and returns
                        // to Idle.
                        mState = State.Idle;
                        saveTokenAndUid();
                        cancelProgressDialog();
                    }
                });
        if (mState == State.Idle) {
            // The first step repeats the login with the stored user name and password;
            // didUserLogin later replaces it with the bind step.
            flowableProcessor.onNext(RepeatObservable.create(new Runnable() {
                @Override
                public void run() {
                    GizWifiSDK.sharedInstance().userLogin(restoreString(userNameKey), restoreString(userPasswordKey));
                }
            }));
            // Set after publishing, so didUserLogin only handles a login result once this state is
            // in place.
            mState = State.LoginGiz;
        }
    }
}
