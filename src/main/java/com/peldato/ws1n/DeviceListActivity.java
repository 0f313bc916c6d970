/*
 * Shows the signed-in user's Wi-Fi devices in a swipeable list, with sections for online, offline,
 * no-password and unbound devices followed by a divider and a camera entry. A tap takes the device
 * through a step-by-step state machine: Binding, Inputting, Subscribing, Verifying, DeviceType. It
 * then opens the device's control or edit screen. Each step pushes a publisher of Runnables into
 * flowableProcessor, and switchOnNext runs only the newest one on the main thread. SDK callbacks
 * (didDiscovered, didSetSubscribe, didReceiveData and the CTD reply listeners) move the machine on
 * through changeState, or end the chain with an error or a completion. mState, mTargetDevice and
 * mPasswordCache are shared by those callbacks, the password dialog and the list adapter. A side
 * drawer offers settings screens, QR-code binding and a logout that unbinds the push channel
 * before clearing the credentials.
 */
package com.peldato.ws1n;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.peldato.customalertdialog.CustomAlertDialog;
import com.peldato.swipeitem.DividerItemDecoration;
import com.peldato.swipeitem.OnSwipeItemTouchListener;
import com.peldato.swipeitem.SwipeViewHolder;
import com.peldato.ws1n.DeviceManager.DeviceAccess;
import com.peldato.ws1n.DeviceManager.PermissionCache;
import com.peldato.ws1n.DeviceManager.SubscribeCache;
import com.peldato.ws1n.DeviceManager.UnbindCache;
import com.peldato.ws1n.baseactivity.Activity0Base;
import com.peldato.ws1n.baseactivity.Activity3Init;
import com.peldato.ws1n.baseactivity.Activity4Device;
import com.peldato.ws1n.databases.UserDeviceInfo;
import com.peldato.ws1n.protocol.CtdProtocol;
import com.peldato.ws1n.protocol.GizProtocol;
import com.peldato.ws1n.protocol.ctd.commands.CmdDeviceVersion;
import com.peldato.ws1n.protocol.ctd.commands.CmdError;
import com.peldato.ws1n.protocol.ctd.commands.CmdQueryPermission;
import com.peldato.ws1n.rxjava.ActivityEvent;
import com.peldato.ws1n.rxjava.RepeatObservable;
import com.peldato.ws1n.utils.CTDDeviceMode;
import com.peldato.ws1n.utils.LicenseUtils;
import com.peldato.ws1n.ws1nSMSSender.CentreSMSActivity;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.hiflying.commons.utils.ByteTool;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.jwkj.P2PListener;
import com.jwkj.SettingListener;
import com.jwkj.activity.YooseeMainActivity;
import com.jwkj.global.MyApp;
import com.jwkj.utils.DefaultRationale;
import com.jwkj.utils.PermissionSetting;
import com.jwkj.utils.Utils;
import com.p2p.core.P2PHandler;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.reactivestreams.Publisher;

/**
 * Implements the drawer delegate so the toggle draws into mBackButton. It also implements the two
 * CTD listener interfaces, so permission-query and device-version replies parsed in didReceiveData
 * come back to onCTDReceiveQueryPermission and onCTDReceiveDeviceVersion.
 */
public class DeviceListActivity extends Activity3Init implements ActionBarDrawerToggle.DelegateProvider, View.OnClickListener, CmdQueryPermission.OnCTDQueryPermissionListener, CmdDeviceVersion.OnCTDDataListener {

    private static String TAG = "Test:";

    private SwipeRefreshLayout mRefreshLayout;

    private MAdapter mAdapter;

    /**
     * The device the state machine is working on. It is set by a row tap, by didDiscovered or by a
     * "did" intent extra, and entering Idle sets it back to null. changeState does nothing while
     * it is null.
     */
    private UserDeviceInfo mTargetDevice;

    /**
     * Current step of the device-opening flow. changeState assigns it after checking the order of
     * steps; the error path in resumeFlowable also resets it to Idle directly.
     */
    private State mState;

    /**
     * Passwords waiting to be verified, keyed by the SDK device object. checkPassword or a stored
     * password puts an entry in; a permission reply or a password error takes it out again.
     */
    private Map<GizWifiDevice, String> mPasswordCache;

    /**
     * Per-device helpers for permission queries, subscriptions and unbinding; their results come
     * back through the OnResult callbacks set in onCreate or through the SDK callbacks below.
     */
    private PermissionCache mPermissionCache;
    private SubscribeCache mSubscribeCache;
    private UnbindCache mUnbindCache;

    /**
     * Outer stream for the current flow, recreated by resumeFlowable each time Binding is entered.
     * Pushing a new publisher replaces the previous step; an error publisher ends the flow as a
     * failure, and completeFlowable ends it as a success.
     */
    private FlowableProcessor<Publisher<Runnable>> flowableProcessor;

    private DeviceAccess mDeviceAccess;

    private Dialog mDialog;

    private ImageButton mBackButton, mAddButton;

    private DrawerLayout mDrawerLayout;

    private Toast mBackToast;

    /**
     * True during the two seconds after the first back press; a second press inside that window
     * sends the task to the background.
     */
    private boolean isExit = false;

    private TextView tv_version;
    private Rationale mRationale;
    private PermissionSetting mSetting;


    /**
     * Request codes for startActivityForResult; of these, only toZxing is inspected in
     * onActivityResult.
     */
    private final static int toCentre = 1, toEdit = 2, toZxing = 3, toLanguage = 4, toCamera = 5, toGuide = 6, toAbout = 7, toFeedback = 8, toPushAlarm = 9;

    /**
     * Outer stream for the logout sequence, built in logout() and set to null once
     * didChannelIDUnBind completes it.
     */
    private FlowableProcessor<Publisher<Runnable>> logoutProcessor;
    /**
     * Camera-login state as it was last drawn; onRestart compares it with a fresh check to decide
     * whether the camera row must be redrawn.
     */
    private boolean  isCameraLogin;
    public Context mContext;

    private CmdDeviceVersion cmdDeviceVersion;

    /**
     * When refreshPassword is true, the next achieveRefresh resubscribes online devices that have
     * a stored password, and then clears the flag. isFirstTime lets didDiscovered read the "did"
     * intent extra once after creation or after onNewIntent.
     */
    private boolean refreshPassword = true, isFirstTime;


    /**
     * Registered in onCreate and unregistered in onDestroy; a LOGIN_ELSEWHERE broadcast logs the
     * user out through Utils.exitLogin.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("LOGIN_ELSEWHERE".equals(intent.getAction())) {
                Utils.exitLogin(DeviceListActivity.this);
            }
        }
    };

    /**
     * Handles messages 17, 18 and 19 as the inline comments and the toast describe. last_time
     * holds the moment the progress notification was last updated.
     */
    Handler handler = new Handler() {
        long last_time;

        @Override
        public void handleMessage(Message msg) {
            int progress = msg.arg1;
            switch (msg.what) {
                case 17:
                    // 下载进度，限制通知刷新频率
                    if (System.currentTimeMillis() - last_time > 1000L) {
                        MyApp.showDownNotification(17, progress);
                        last_time = System.currentTimeMillis();
                    }
                    break;
                case 18: {
                    // 下载完成，安装apk
                    MyApp.hideDownNotification();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(Environment.getExternalStorageDirectory() + "/m2g/apk/m2g.apk");
                    // The install step is skipped silently if the APK is missing or is not signed
                    // with the same certificates as the running app; the download notification has
                    // already been hidden at this point.
                    if (!file.exists() || !isSignedAsInstalledApp(file)) {
                        return;
                    }
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    mContext.startActivity(intent);
                    break;
                }
                case 19:
                    MyApp.showDownNotification(19, progress);
                    com.jwkj.utils.T.showShort(mContext, R.string.down_fault);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application object is stored in MyApp and the P2P layer is initialised before
        // super.onCreate runs.
        MyApp.app = getApplication();

        IntentFilter filter = new IntentFilter();
        filter.addAction("LOGIN_ELSEWHERE");
        registerReceiver(receiver, filter);

        P2PHandler.getInstance().p2pInit(this, new P2PListener(), new SettingListener());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        mContext = this;
        mRationale = new DefaultRationale();

        mSetting=new PermissionSetting(DeviceListActivity.this);

        mBackButton = (ImageButton) findViewById(R.id.back_btn);
        mAddButton = (ImageButton) findViewById(R.id.add_btn);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(android.R.id.list);
        TextView mTitleView = (TextView) findViewById(R.id.title_view);
        mTitleView.setText(getString(R.string.device_list));

        mAdapter = new MAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // The swipe touch listener lets a row slide aside to reveal the delete and edit views
        // built in onCreateViewHolder.
        mRecyclerView.addOnItemTouchListener(new OnSwipeItemTouchListener(mRecyclerView));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        mState = State.Idle;

        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // When Wi-Fi is off, the handler shows a toast, asks the system to turn Wi-Fi on and still
        // requests location permission. The granted action checks getWifiSSID again before opening
        // the provisioning screen.
        mAddButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 获取wifi服务
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                // 判断wifi是否开启
                if (!wifiManager.isWifiEnabled()) {
                    showErrorToast(R.string.phone_is_not_connect_wifi);
                    wifiManager.setWifiEnabled(true);

                        requestWifiPermission();


                } else {

                        requestWifiPermission();

                }
            }
        });

        // Local store of the user's bound devices, keyed by uid; achieveRefresh, didReceiveData
        // and the permission reply read from it and write to it.
        mDeviceAccess = new DeviceAccess(this, getUid());

        mUnbindCache = new UnbindCache(getUid(), getToken());
        // Unbind results close the progress dialog only while Idle, so a dialog that belongs to a
        // running state-machine step stays open.
        mUnbindCache.setOnResult(new UnbindCache.OnResult() {
            @Override
            public void onError(Throwable e) {
                if (mState == State.Idle) cancelProgressDialog();
            }

            @Override
            public void onComplete() {
                if (mState == State.Idle) cancelProgressDialog();
            }
        });

         mSubscribeCache=new SubscribeCache(getServer(),this);
         mPermissionCache=new PermissionCache(this);

        // A successful background subscription goes on to a permission query, except for the
        // device the state machine is handling; that device is verified by the Verifying step
        // instead.
        mSubscribeCache.setOnResult(new SubscribeCache.OnResult() {
            @Override
            public void onComplete(UserDeviceInfo targetDevice) {
                // 订阅成功后查询权限，正在处理的目标设备除外
                if (mTargetDevice == null || !mTargetDevice.equals(targetDevice)) {
                    mPermissionCache.run(targetDevice);
                }
            }

            @Override
            public void onError(UserDeviceInfo targetDevice, Throwable e) {

            }
        });
        mPasswordCache = new HashMap<>();
        // The drawer is wired before any refresh, because onActivityResult and onBackPressed read
        // mDrawerLayout.
        initDrawLayout();
        // Push is resumed only when it was stopped, which logout does, and the user has not turned
        // alarm push off; the alias is cleared along with it.
        if (JPushInterface.isPushStopped(getApplicationContext()) && restoreBoolean(PushAlarmActivity.PushAlarmKey, true)) {
            JPushInterface.resumePush(getApplicationContext());
            //清除别名
            JPushInterface.setAlias(getApplicationContext(), "", null);
        }
        // Snapshot of the camera login state, used by the camera row's icon and compared again in
        // onRestart.
        isCameraLogin = YooseeMainActivity.verifyLogin(this);
        // Makes the first successful discovery look for a "did" extra that opens a device
        // directly.
        isFirstTime = true;


        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_version.setText("v"+getVersionName(DeviceListActivity.this));

        requestPermissionStorage();
        requestPermissionLocation();
        // Storage and location permissions are requested at start, and the background service is
        // started. Device discovery itself begins in onStart.
        connect();

    }


    @Override
    protected void onDestroy() {

        unregisterReceiver(receiver);
        super.onDestroy();

    }

    /**
     * Starts the background service by action name; setPackage limits resolution of the intent to
     * this app's own package.
     */
    private void connect() {

        Intent intent = new Intent("com.peldato.yoosee.service.MAINSERVICE");
        intent.setPackage(getPackageName());
        startService(intent);
    }
    private void requestPermissionStorage() {

        // Nothing happens when the storage permission is granted. If it is permanently denied, the
        // settings prompt is shown so the user can enable it by hand.
        AndPermission.with(this)
                .permission(Permission.Group.STORAGE)
                .rationale(mRationale)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {


                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {

                        if (AndPermission.hasAlwaysDeniedPermission(DeviceListActivity.this, permissions)) {

                            mSetting.showSetting(permissions);

                        }

                    }
                })
                .start();

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the isFirstTime pass in didDiscovered read the "did" extra of this new
        // intent rather than of the old one.
        setIntent(intent);
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
            refresh();
        }
        // Overrides the true that refresh() has just set, so the list rebuilt for this intent does
        // not resubscribe stored-password devices.
        refreshPassword = false;
        isFirstTime = true;
    }

    /**
     * Asks the SDK for the bound device list again and again while the swipe spinner is visible.
     * Results arrive in didDiscovered, which stops the spinner; the next repetition then sees the
     * spinner off and disposes the loop. The loop is also cut at onPause.
     */
    private void refresh() {
        refreshPassword = true;
        RepeatObservable.create(new Runnable() {
            @Override
            public void run() {
                GizWifiSDK.sharedInstance().getBoundDevices(getUid(), getToken());
            }
        }).compose(this.<Runnable>bindUntilEvent(ActivityEvent.PAUSE))
                .subscribe(new ResourceSubscriber<Runnable>() {

                    @Override
                    public void onNext(Runnable runnable) {
                        // The spinner state is the loop's stop signal: onBackPressed, onComplete,
                        // onError and didDiscovered all clear it.
                        if (mRefreshLayout.isRefreshing()) {

                            Log.e("gogo","run");
                            runnable.run();

                        } else {
                            Log.e("gogo","cancel");
                            dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("gogo","onError");
                        // A TimeoutException means no repetition brought the spinner down, so the
                        // SDK is initialised again through initApp.
                        if (e instanceof TimeoutException) { // 刷新超时，重新初始化
                            initApp();
                        }
                    }

                    @Override
                    public void onComplete() {
                        Log.e("gogo","onComplete");
                        DeviceListActivity.this.onComplete();
                    }
                });
    }

    @Override
    protected void onComplete() {
        super.onComplete();
        if (mRefreshLayout.isRefreshing()) {

            mRefreshLayout.setRefreshing(false);

        }
    }

    @Override
    protected void onError(Throwable e) {
        super.onError(e);
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Aborts the running flow by switching to an error publisher, which lands in resumeFlowable's
     * onError and resets to Idle or schedules an unbind. If no flow is subscribed, nothing
     * happens.
     */
    private void forceStop() {

        if (flowableProcessor != null && flowableProcessor.hasSubscribers()) {
            flowableProcessor.onNext(Flowable.<Runnable>error(new Exception()));
            flowableProcessor.onComplete();
        }
    }

    @Override
    protected void onProgressDismiss() {
        super.onProgressDismiss();
        Log.e(TAG, "onProgressDismiss:" + mState);
    }

    /**
     * Builds a fresh stream for one device-opening flow. switchOnNext cancels the previous step
     * whenever a new publisher is pushed, Runnables run on the main thread, and the chain is cut
     * at onStop. It finishes in onError (failure cleanup) or onComplete (open the device screen).
     * It must run before any step pushes into flowableProcessor.
     */
    private void resumeFlowable() {
        Log.e(TAG, "case Binding:初始化：resumeFlowable()");
        flowableProcessor = BehaviorProcessor.create();

        Flowable.switchOnNext(flowableProcessor)
                .compose(this.<Runnable>bindUntilEvent(ActivityEvent.STOP))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceSubscriber<Runnable>() {

                    @Override
                    public void onNext(Runnable runnable) {
                        runnable.run();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof TimeoutException) {//请求超时
                            Log.e(TAG, "进入失败: 初始化SDK");
                            showErrorToast(R.string.time_out);

                        }

                        // A device still marked unbound that fails here is unbound again from a
                        // new thread after one second. The state is reset by hand rather than
                        // through changeState. If the failure came at the password step, a
                        // progress dialog is shown, and UnbindCache's result closes it now that
                        // the state is Idle.
                        if (mTargetDevice != null && mTargetDevice.getDeviceListState() == UserDeviceInfo.unbound) {

                            final GizWifiDevice device = mTargetDevice.getDevice();
                            Schedulers.newThread().scheduleDirect(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e(TAG, "resumeFlowable: 绑定设备失败，尝试解绑设备");
                                    mUnbindCache.unbindDevice(device);
                                }
                            }, 1L,TimeUnit.SECONDS);
                            if (mState == State.Inputting) {
                                showProgressDialog(getString(R.string.wait));
                            }
                            mState = State.Idle;
                            mTargetDevice = null;


                        } else {

                            Log.e("Test", "eeeeeeee1");
                            // Idle is accepted from any state, so this clears the dialog, the
                            // target's list state and mTargetDevice.
                            changeState(State.Idle);
                        }
                    }

                    @Override
                    public void onComplete() {

                        // Waits 500 ms, stops the per-device listeners and hands mTargetDevice to
                        // Activity4Device before starting the next screen. A device in editMode
                        // opens EditActivity. Any other device opens CentreActivity if the user is
                        // its admin, and SimpleCentreActivity if not.
                        AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "resumeFlowable: 绑定设备 执行..");
                                closeDeviceListener();
                                Log.e(TAG, "resumeFlowable: 关闭之前监听");

                                Activity4Device.setDeviceInfo(mTargetDevice);


                                if (mTargetDevice.getDeviceListState() != UserDeviceInfo.editMode) {
                                    Log.e(TAG, "resumeFlowable: 处理跳转到设备控制界面");
                                    Intent intent = new Intent(DeviceListActivity.this, mTargetDevice.isAdmin() ? CentreActivity.class : SimpleCentreActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivityForResult(intent, toCentre);
                                } else {
                                    Log.e(TAG, "resumeFlowable: 处理跳转到设备编辑界面");
                                    Intent intent = new Intent(DeviceListActivity.this, EditActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivityForResult(intent, toEdit);
                                }

                                Log.e("Test", "eeeeeeee2");
                                // Returns to Idle only after the new screen has been started,
                                // because this nulls mTargetDevice, which the lines above read.
                                changeState(State.Idle);


                            }
                        }, 500L,TimeUnit.MILLISECONDS);

                    }
                });


    }

    /**
     * Advances the flow one step and runs the new step's entry action. Binding is accepted only
     * from Idle, Inputting only from Binding, Subscribing only from Inputting, Verifying only from
     * Subscribing and DeviceType only from Verifying. Idle is accepted from any state. A call that
     * breaks this order, or any call while mTargetDevice is null, is ignored without notice.
     */
    private void changeState(final State target) {

       if (null == mTargetDevice) {
           Log.e(TAG, "mTargetDevice==null");
           return;
       }
        Log.e(TAG, "进入changeState()的State:" + target);

        //只允许按顺序切换状态
        switch (target) {
            case Inputting:
                if (mState == State.Binding) {

                } else {
                    return;
                }
                break;
            case Binding:
                if (mState == State.Idle) {

                } else {
                    return;
                }
                break;
            case Subscribing:

                if (mState == State.Inputting) {

                } else {
                    return;
                }
                break;
            case Verifying:

                if (mState == State.Subscribing) {

                } else {
                    return;
                }
                break;
            case DeviceType:

                if (mState == State.Verifying) {

                } else {
                    return;
                }
                break;
            default:
                break;
        }

        mState = target;
        Log.e(TAG, "赋值后 changeState()的State:" + target);

        // Several entry actions call changeState again to skip steps that are not needed. For
        // example, an offline device goes Subscribing, then Verifying, then DeviceType within one
        // call.
        switch (target) {  //状态跳入

            case Binding:

                // The dialog stays up across the following steps and is closed by Idle or by the
                // password prompt in Inputting.
                showProgressDialog(getString(R.string.wait));
                Log.e(TAG, "case Binding:");

                resumeFlowable();

                // With an SDK device object present, the flow goes straight to Inputting;
                // otherwise control falls through into the Idle case below, since there is no
                // break.
                if (mTargetDevice.getDevice() != null) {

                    Log.e(TAG, "case Binding:跳转到changeState(State.Inputting);");
                    changeState(State.Inputting);
                    return;
                }

                // 没有设备时直接回到初始状态
            case Idle:
                Log.e(TAG, "case Idle:恢复到所有步骤初始化...");
                cancelProgressDialog();
                mTargetDevice.setDeviceListState(0);
                mTargetDevice = null;

                break;
            case Inputting:
                Log.e(TAG, "State:" + target + "===case Inputting:密码处理..");
                // A stored password skips the prompt: it is placed in mPasswordCache under the
                // current device object, and the flow goes on to Subscribing.
                if (mTargetDevice.isHasPassword()) {
                    mPasswordCache.put(mTargetDevice.getDevice(), mTargetDevice.getPassword());
                    Log.e(TAG, "State:" + target + "===case Inputting:密码验证完成，进入设备订阅..");
                    changeState(State.Subscribing);
                    return;

                } else {
                    //密码为空，弹出密码框
                    cancelProgressDialog();
                    mTargetDevice.setDeviceListState(UserDeviceInfo.noPassword);
                }
                // This publisher never emits. Its subscribe callback only opens the password
                // dialog, so the dialog appears when switchOnNext takes up this step. The flow
                // then waits for checkPassword or for a dismissal.
                flowableProcessor.onNext(Flowable.create(new FlowableOnSubscribe<Runnable>() {
                    @Override
                    public void subscribe(FlowableEmitter<Runnable> e) throws Exception {
                        Log.e(TAG, "case Inputting:弹出输入密码框");
                        showInputPasswordDialog();
                    }
                }, BackpressureStrategy.BUFFER));


                break;
            case Subscribing:
                showProgressDialog(getString(R.string.wait));

                Log.e(TAG, "case Subscribing:State:" + target);

                // An offline device cannot be subscribed, so the subscription is skipped;
                // Verifying will also skip for the same reason, and the flow reaches DeviceType.
                if (mTargetDevice.getDevice().getNetStatus() == GizWifiDeviceNetStatus.GizDeviceOffline) {
                    Log.e(TAG, "State:" + target + "===case Subscribing:判断设备离线，重新改变为:changeState(State.Verifying);");
                    changeState(State.Verifying);
                    return;
                }

                // Repeated until didSetSubscribe reports success and moves to Verifying, or until
                // a newer publisher replaces this one.
                flowableProcessor.onNext(RepeatObservable.create(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "case Subscribing: run() 当前设备" + mTargetDevice.getDevice().getMacAddress() + "网络状态:" + mTargetDevice.getDevice().getNetStatus());
                        // If the held device object reports Unavailable, the SDK's current list is
                        // searched for an entry with the same MAC that is not Unavailable; that
                        // entry replaces the held object and is subscribed.
                        if (mTargetDevice.getDevice().getNetStatus() == GizWifiDeviceNetStatus.GizDeviceUnavailable) {
                            Log.e(TAG, "case Subscribing:检查到设备:GizDeviceUnavailable" + mTargetDevice.getDevice().getMacAddress());
                            List<GizWifiDevice> list = GizWifiSDK.sharedInstance().getDeviceList();
                            for (GizWifiDevice gizWifiDevice : list) {
                                if (mTargetDevice.getDevice().getMacAddress().equals(gizWifiDevice.getMacAddress())) {
                                    Log.e(TAG, "case Subscribing:新更换的设备的网络状态：" + gizWifiDevice.getNetStatus());
                                    if (gizWifiDevice.getNetStatus() != GizWifiDeviceNetStatus.GizDeviceUnavailable) {
                                        mTargetDevice.setDevice(gizWifiDevice);
                                        mTargetDevice.getDevice().setSubscribe(LicenseUtils.getProductSecret(getServer()), true);
                                    }
                                }
                            }
                        }

                        // A subscription is requested only when the device is reachable (Online or
                        // Controlled) and a password for this exact device object is waiting in
                        // mPasswordCache.
                        if ((mTargetDevice.getDevice().getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled || mTargetDevice.getDevice().getNetStatus() == GizWifiDeviceNetStatus.GizDeviceOnline)
                                && mPasswordCache.containsKey(mTargetDevice.getDevice())) {
                            Log.e(TAG, "go_changeState：Verifying：");
                            mTargetDevice.getDevice().setSubscribe(LicenseUtils.getProductSecret(getServer()), true);
                        }
                    }
                }));

                break;
            case Verifying:
                Log.e(TAG, "State:" + target);
                if (mTargetDevice.getDevice().getNetStatus() == GizWifiDeviceNetStatus.GizDeviceOffline) {
                    Log.e(TAG, "case Verifying:设备离线，go_changeState(State.DeviceType);");
                    changeState(State.DeviceType);
                    return;
                }

                Log.e(TAG, "State:" + target + "===case Verifying:验证权限：");
                // A device that already had a stored password skips the permission query; its
                // admin flag comes from the stored record.
                if (mTargetDevice.isHasPassword()) {
                    changeState(State.DeviceType);
                    return;
                }

                // The query carries the password typed for this device. The reply comes back
                // through didReceiveData, either as a permission reply to
                // onCTDReceiveQueryPermission or as error code 0, which aborts with a password
                // toast. The 500 ms delay holds back the start of the query.
                flowableProcessor.onNext(mPermissionCache.queryPermission(mTargetDevice.getDevice(),mTargetDevice, mPasswordCache.get(mTargetDevice.getDevice())).delay(500L,TimeUnit.MILLISECONDS));

                break;
            case DeviceType:
                // A device whose type is not -1 and whose version is not null has been identified
                // before, so the flow ends at once with completeFlowable.
                if (mTargetDevice.getDeviceType() != -1 && mTargetDevice.getDeviceVersion() != null) {
                    Log.e(TAG, "State:" + target + "===case DeviceType:completeFlowable()");
                    completeFlowable();
                    return;
                }
                // Resends the version query until onCTDReceiveDeviceVersion completes the flow.
                // cmdDeviceVersion keeps the latest command so that didReceiveData can route the
                // 0x19 reply to it.
                flowableProcessor.onNext(RepeatObservable.create(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "case DeviceType:发送 查询 设备类型");
                        cmdDeviceVersion = new CmdDeviceVersion(mTargetDevice.getPassword());
                        mTargetDevice.getDevice().write(cmdDeviceVersion.setOnCTDDataListener(DeviceListActivity.this).getSendMap(), 0x58);
                    }
                }));
                break;
            default:
                break;
        }


    }

    /**
     * Switches to an empty publisher, which also cancels any step still repeating, and then
     * completes the outer stream. switchOnNext then completes, and resumeFlowable's onComplete
     * opens the device screen.
     */
    private void completeFlowable() {
        flowableProcessor.onNext(Flowable.<Runnable>empty());
        flowableProcessor.onComplete();
    }

    /**
     * The permission and subscription caches are cleared as a whole, not only for this device. The
     * flag keeps the following rebuild from resubscribing. The device is removed from the local
     * store before the SDK unbind; didUnbindDevice then fetches the bound list again, and
     * UnbindCache's result closes the dialog.
     */
    private void deleteDevice(UserDeviceInfo deviceInfo) {
        // 1.删除权限记录, 2.删除订阅记录, 3.删除用户绑定关系
        mPermissionCache.clear();
        mSubscribeCache.clear();
        deviceInfo.setHasPassword(false);
        refreshPassword = false;

        mDeviceAccess.removeBoundDevice(deviceInfo);

        mUnbindCache.unbindDevice(deviceInfo.getDevice());
        showProgressDialog(getString(R.string.wait));
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e(TAG, "onResume刷新请求  onRefresh");
        Log.e(TAG, "refreshList5555");
        // Only asks for a rebuild; the adapter samples these requests every 500 ms, and a rebuild
        // is skipped while a flow is running.
        mAdapter.refreshList();


    }

    @Override
    protected void onStart() {
        super.onStart();

        // One second after start, a pull refresh begins, but only while no device flow is in
        // progress.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == State.Idle) {
                    mRefreshLayout.setRefreshing(true);
                    refresh();
                }
            }
        }, 1000L);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The drawer is closed without animation on return from another screen, unless it is
        // locked open.
        int lockMode = mDrawerLayout.getDrawerLockMode(GravityCompat.START);
        // Otherwise, it may be closed.
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START) && lockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
            mDrawerLayout.closeDrawer(GravityCompat.START, false);  // close it.
        }
        // The scan result must be exactly 12 hex digits after trimming and upper-casing, and
        // bindRemoteDevice receives it so. Anything else shows the invalid-code toast.
        if (requestCode == toZxing && resultCode == RESULT_OK) {
            String sn = data.getStringExtra("SCAN_RESULT");
            if (sn != null && sn.trim().toUpperCase().matches("^[0-9A-F]{12}$"))
            {
                showProgressDialog(getString(R.string.wait));
                // A scan of " 0a1b2c3d4e5f " becomes "0A1B2C3D4E5F" and is bound remotely;
                // didBindDevice reports the outcome and closes the progress dialog.
                GizWifiSDK.sharedInstance().bindRemoteDevice(getUid(), getToken(), sn.trim().toUpperCase(), LicenseUtils.getProductKey(getServer()), LicenseUtils.getProductSecret(getServer()), false);
            }else {
                showErrorToast(R.string.error_invalid_qr_code);
            }
        }
    }



    /**
     * Back presses are handled in this order: close the unlocked drawer, then stop the spinner,
     * which also ends the refresh loop, then arm the two-second exit window. A second press inside
     * the window moves the task to the background without finishing the activity.
     */
    @Override
    public void onBackPressed() {

        int lockMode = mDrawerLayout.getDrawerLockMode(GravityCompat.START);
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START) && lockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        } else if (!isExit) {
            isExit = true;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBackToast != null) mBackToast.cancel();
                    isExit = false;
                }
            }, 2000L);

            if (mBackToast == null) mBackToast = Toast.makeText(this, R.string.tip_exit, Toast.LENGTH_LONG);
            mBackToast.show();
        } else {
            if (mBackToast != null) mBackToast.cancel();
            moveTaskToBack(false);


        }
    }


    /**
     * successPermission matches the reply to a pending query by sn and device, and a reply it does
     * not match is ignored. The typed password is moved from mPasswordCache into the record.
     * Permission 1 makes the user a guest and 2 makes the user admin; any other value leaves the
     * admin flag as it was. The record is saved, and then either the flow advances or the list is
     * rebuilt.
     */
    @Override
    public void onCTDReceiveQueryPermission(int sn, int permission, final GizWifiDevice device) {
        final UserDeviceInfo userDeviceInfo = mPermissionCache.successPermission(sn, device);

        if (userDeviceInfo == null) return;
        Log.e(TAG,"返回密码权限："+permission+"_"+device.getMacAddress());

        if (mPasswordCache.containsKey(device)) {  //在请求中有密码才处理
            userDeviceInfo.setPassword(mPasswordCache.remove(device));  //密码保存 ，并从缓存移除
        }
        userDeviceInfo.setHasPassword(true);
        if (permission == 1) {//游客密码
            userDeviceInfo.setAdmin(false);
        } else if (permission == 2) {//管理密码
            userDeviceInfo.setAdmin(true);
        }
        mDeviceAccess.addBoundDevice(userDeviceInfo);   //保存权限和密码
        // Only a reply for the device the flow is verifying moves it on to DeviceType; replies for
        // background queries only refresh the list.
        if (mState == State.Verifying && device.getDid().equals(mTargetDevice.getDid())) {
            changeState(State.DeviceType);
        } else {
            Log.e(TAG,"refreshList11111");
            mAdapter.refreshList();
        }

    }

    /**
     * Password prompt for the Inputting step. Dismissing it while the state is still Inputting
     * aborts the flow through an error publisher. A password accepted by checkPassword has already
     * moved the state to Subscribing, so the dismissal that follows does not abort.
     */
    private void showInputPasswordDialog() {
        mDialog = new Dialog(this, R.style.transDialog);
        mDialog.setContentView(R.layout.dialog_input_password);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final EditText editText = (EditText) mDialog.findViewById(R.id.password);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action and a hardware Enter both submit. Enter's key-down is
                // consumed so that one press validates only once, on key-up.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    if (checkPassword(v)) mDialog.dismiss();
                } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                        return true;
                    else if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (checkPassword(v)) mDialog.dismiss();
                    }
                }
                return false;
            }
        });
        mDialog.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPassword(editText)) {

                    // The dismiss listener is removed before an accepted password closes the
                    // dialog, so that dismissal never reaches the abort path.
                    mDialog.setOnDismissListener(null);
                    mDialog.dismiss();

                }
            }
        });

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("ggggggg","i1");
                if (mState == State.Inputting) {
                    Log.e("ggggggg","i2");
                    Log.e("tnt","输入密码后执行");
                    flowableProcessor.onNext(Flowable.<Runnable>error(new Exception()));
                    flowableProcessor.onComplete();
                }

            }
        });

        mDialog.show();
        // The soft keyboard is requested 200 ms after the dialog is shown, so the window exists
        // when the input method is asked to attach.
        AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        },200L,TimeUnit.MILLISECONDS);

    }



    /**
     * Validates the typed password and, if accepted, caches it for the target's device object and
     * moves to Subscribing. An empty field shows the required error. Any length other than 6 shows
     * the error formatted with 6: "12345" is rejected and "123456" is accepted whatever its
     * characters. Returns true only when accepted.
     */
    private boolean checkPassword(TextView editText) {
        editText.setError(null);
        boolean cancel = false;

        String password = editText.getText().toString();

        if (TextUtils.isEmpty(password)) {
            editText.setError(getString(R.string.error_field_required));
            editText.requestFocus();
            cancel = true;
            //密码长度必须为6位
        } else if (password.length() != 6) {
            editText.setError(String.format(getString(R.string.error_invalid_code), 6));
            editText.requestFocus();
            cancel = true;
        }


        if (!cancel) {
            Log.e("Test",""+mTargetDevice.getDevice());
            mPasswordCache.put(mTargetDevice.getDevice(), password);
            changeState(State.Subscribing);
        }
        return !cancel;
    }

    /**
     * On success, the local store is updated from the list and listeners are re-registered for
     * every device. A flow waiting in Binding picks up its device and moves to Inputting. The list
     * is rebuilt, and a "did" extra seen for the first time starts a flow for that device. An
     * unauthenticated result initialises the SDK again. The spinner is cleared in every case.
     */
    @Override
    protected void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
        super.didDiscovered(result, deviceList);

        switch (result) {


            case GIZ_SDK_SUCCESS:
                if (deviceList != null) {
                    mDeviceAccess.update(deviceList);

                    //刷新监听列表
                    closeDeviceListener();
                    for (GizWifiDevice device : deviceList) {
                        addDeviceListener(device);
                    }
                    // The device is looked up again by MAC so that mTargetDevice gets the record
                    // with the SDK device object just discovered; the list state chosen by the tap
                    // is carried over.
                    if (mState == State.Binding) {
                        UserDeviceInfo userDeviceInfo = mDeviceAccess.getDeviceByMac(mTargetDevice.getMac());
                        if (userDeviceInfo != null && userDeviceInfo.getDevice() != null) {
                            if (userDeviceInfo.getDevice().getNetStatus() == GizWifiDeviceNetStatus.GizDeviceOffline) {

                                // An offline device aborts the flow with a toast; break leaves the
                                // switch, skipping the list rebuild and the "did" check for this
                                // callback.
                                flowableProcessor.onNext(Flowable.<Runnable>error(new Exception()));
                                flowableProcessor.onComplete();
                                showErrorToast(R.string.error_is_offline);
                                break;
                            }

                            if (mTargetDevice != null) {
                                userDeviceInfo.setDeviceListState(mTargetDevice.getDeviceListState());
                            }
                            mTargetDevice = userDeviceInfo;
                            changeState(State.Inputting);
                            break;

                        }
                    }
                }
                Log.e(TAG,"refreshList3333");
                mAdapter.refreshList();
                if (isFirstTime) {
                    isFirstTime = false;

                    String did = getIntent().getStringExtra("did");
                    if (!TextUtils.isEmpty(did)) {

                        UserDeviceInfo userDeviceInfo = mDeviceAccess.getDeviceByDid(did);
                        if (userDeviceInfo != null) {
                            // A flow already running is aborted before the device named by the
                            // intent is opened, because Binding is accepted only from Idle.
                            if (mState != State.Idle) forceStop();
                            mTargetDevice = userDeviceInfo;
                            changeState(State.Binding);
                        }
                    }
                }
                break;
            case GIZ_SDK_CLIENT_NOT_AUTHEN:
                initApp();
                break;
            default:
                break;
        }
        // Posted so the spinner is cleared after the current callback returns; the refresh loop
        // sees this and disposes.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshLayout.isRefreshing()) mRefreshLayout.setRefreshing(false);
            }
        });
    }


    /**
     * Only successful results are acted on. An Online or Controlled report for the target in
     * Subscribing moves to Verifying and records the subscription. Unavailable shows a network
     * toast for any device. Offline aborts the target's flow if it is subscribing and shows the
     * offline toast for any device. super is always called last.
     */
    @Override
    protected void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
        Log.e(TAG, "监听设备回调：didSetSubscribe（）的result:" + result);
        Log.e(TAG, "监听设备回调：设备状态：" + device.getNetStatus());

        if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result)
            switch (device.getNetStatus()) {
                case GizDeviceOnline:
                case GizDeviceControlled:
                    if (mState == State.Subscribing && mTargetDevice != null && device.getDid().equals(mTargetDevice.getDid())) {
                        changeState(State.Verifying);
                        mSubscribeCache.successSubscribe(mTargetDevice.getDevice());
                    }
                    break;
                case GizDeviceUnavailable:
                    showErrorToast(R.string.network_is_unreachable);
                    break;
                case GizDeviceOffline:
                    if (mState == State.Subscribing && mTargetDevice != null && device.getDid().equals(mTargetDevice.getDid())) {
                        flowableProcessor.onNext(Flowable.<Runnable>error(new Exception()));
                        flowableProcessor.onComplete();

                    }
                    showErrorToast(R.string.error_is_offline);
                    break;
            }
        super.didSetSubscribe(result, device, isSubscribed);
    }

    @Override
    protected void didBindDevice(GizWifiErrorCode result, String did) {
        // The progress dialog opened before bindRemoteDevice is closed whatever the result; a new
        // binding shows up through the next discovery.
        cancelProgressDialog();

        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            showToast(R.string.connect_success);
            Log.e("fffff", "didBindDevice " + result + " " + did);
            Log.e(TAG, "didBindDevice " + result + " " + did + "添加成功");
        } else {
            showToast(R.string.failed_try_again);
        }

        super.didBindDevice(result, did);
    }

    @Override
    protected void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
        super.didReceiveData(result, device, dataMap, sn);


        // A device that is not subscribed is resubscribed through SubscribeCache if it is known to
        // the store, and the rest of the payload is ignored.
        if (result == GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_SUBSCRIBED) {//设备未订阅，重新订阅
            Log.e(TAG, " didReceiveData()回调判断 设备未订阅xx " + device.getMacAddress());
            UserDeviceInfo targetDevice = mDeviceAccess.getTotalDevice(device);
            if (targetDevice != null) {

                mSubscribeCache.run(targetDevice);
            }
            return;
        }

        if (device == null) return;
        // The payload is unpacked twice: GizProtocol reads the SDK data map, and CtdProtocol
        // parses the custom bytes inside it. The order code chooses the handler: 0x9 goes to the
        // permission reply, 0x19 to the pending version command, and 99 to the error parser.
        if (!dataMap.isEmpty()) {
            GizProtocol gizProtocol = new GizProtocol(dataMap);
            if (!gizProtocol.isEmpty()) {
                Log.e(TAG, "数据返回 didReceiveData state " + device.getMacAddress());

                byte[] bytes = gizProtocol.getDefineData();
                Log.e(TAG, "返回的byte:" + ByteTool.bytes2HexString(bytes));
                CtdProtocol ctdProtocol = new CtdProtocol(bytes);
                if (ctdProtocol.getOrder() == 0x9) {
                    Log.e(TAG, "验证密码数据返回 " + device.getMacAddress());
                    CmdQueryPermission.receiveAndCheck(ctdProtocol.getData(), device, this);

                } else if (ctdProtocol.getOrder() == 0x19) {
                    Log.e(TAG, "版本号数据返回 " + device.getMacAddress());

                    if (cmdDeviceVersion != null) {
                        cmdDeviceVersion.receiveAndCheck(ctdProtocol.getData());
                    }
                } else if (ctdProtocol.getOrder() == 99) {
                    //错误处理
                    CmdError cmdError = new CmdError();
                    cmdError.setOnCTDDataListener(new CmdError.OnCTDDataListener() {
                        @Override
                        public void onCTDReceiveError(int errorCode, String password) {


                            // Error code 0 is handled as a rejected password, matched by comparing
                            // the reported password with the one cached or stored for this device.
                            if (errorCode == 0) {

                                UserDeviceInfo userDeviceInfo = mDeviceAccess.getDevice(device);
                                if (userDeviceInfo == null) {

                                    // For a device not yet in the store, only the flow that is
                                    // verifying this device with this exact password is aborted,
                                    // and its cached password is dropped.
                                    if (mPasswordCache.containsKey(device) && mPasswordCache.get(device).equals(password) && mState == State.Verifying && device.getDid().equals(mTargetDevice.getDid())) {

                                        flowableProcessor.onNext(Flowable.<Runnable>error(new Exception()));
                                        flowableProcessor.onComplete();
                                        mPasswordCache.remove(device);
                                        showErrorToast(R.string.password_error);

                                    }
                                } else {
                                    // A stored password that matches the rejected one is marked
                                    // invalid, so the next rebuild moves the device into the
                                    // no-password section. The pending permission query is failed
                                    // as well.
                                    if (userDeviceInfo.getPassword().equals(password)) {

                                        userDeviceInfo.setHasPassword(false);

                                    }
                                    mPermissionCache.failurePermission(device);
                                    if (mPasswordCache.containsKey(device) && mPasswordCache.get(device).equals(password)) {

                                        mPasswordCache.remove(device);
                                        if (mState == State.Verifying && device.getDid().equals(mTargetDevice.getDid())) {
                                            showErrorToast(R.string.password_error);
                                            flowableProcessor.onNext(Flowable.<Runnable>error(new Exception()));
                                            flowableProcessor.onComplete();
                                        }


                                    }

                                }
                            }
                        }
                    });
                    cmdError.receiveAndCheck(ctdProtocol.getData());

                }
                // For any known device with a password, the system-state field of the same payload
                // updates the shown mode; getSysState() is used directly as the ordinal into
                // CTDDeviceMode.values().
                UserDeviceInfo targetDevice = mDeviceAccess.getDevice(device);
                if (targetDevice != null && targetDevice.isHasPassword()) {//刷新设备模式
                    targetDevice.setMode(CTDDeviceMode.values()[gizProtocol.getSysState()]);
                    Log.e(TAG,"refreshList11111");
                    mAdapter.refreshList();
                }
            }

        }

    }

    @Override
    protected void didUnbindDevice(GizWifiErrorCode result, String did) {
        Log.e("tnt","解除设备回调：didUnbindDevice（）的result:" + result);
        super.didUnbindDevice(result, did);
        // After a successful unbind, UnbindCache is told about it and the bound list is requested
        // again, so the removed device leaves the list once discovery returns.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            mUnbindCache.successUnbind(did);

            GizWifiSDK.sharedInstance().getBoundDevices(getUid(), getToken());
            mAdapter.refreshList();
        }
    }

    @Override
    protected void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
        super.didUpdateNetStatus(device, netStatus);
        // Only status changes of the target's device matter here, matched by MAC. Going offline
        // shows a toast, and every change asks for a list rebuild.
        if (mTargetDevice != null && TextUtils.equals(device.getMacAddress(), mTargetDevice.getDevice().getMacAddress())) {
            if (netStatus == GizWifiDeviceNetStatus.GizDeviceOffline) {
                showToast(R.string.offline);
            }
            mAdapter.refreshList();
        }
    }


    @Override
    public void didChannelIDUnBind(GizWifiErrorCode result) {
        super.didChannelIDUnBind(result);
        // Completes the logout flow only while it is running and the push channel unbind
        // succeeded. The processor is then set to null, so a later callback does nothing.
        if (logoutProcessor != null && logoutProcessor.hasSubscribers() && result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {


            logoutProcessor.onNext(Flowable.<Runnable>empty());
            logoutProcessor.onComplete();
            logoutProcessor = null;
        }
    }


    @Override
    public void setToken(String token) {
        super.setToken(token);
        // Keeps UnbindCache's token in step with the session token; mUnbindCache is null until
        // onCreate creates it.
        if (mUnbindCache != null) mUnbindCache.setToken(token);
    }

    /**
     * Wires the drawer buttons to onClick and drives the add button from the drawer's slide
     * offset.
     */
    private void initDrawLayout() {
        mBackButton.setOnClickListener(this);
        findViewById(R.id.language_btn).setOnClickListener(this);
        findViewById(R.id.push_alarm_btn).setOnClickListener(this);
        findViewById(R.id.sms_control_btn).setOnClickListener(this);
        findViewById(R.id.feedback_btn).setOnClickListener(this);
        findViewById(R.id.about_btn).setOnClickListener(this);
        findViewById(R.id.accept_btn).setOnClickListener(this);
        findViewById(R.id.help_btn).setOnClickListener(this);
        findViewById(R.id.logout_btn).setOnClickListener(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // Context.getColor(int) exists only from API 23, so older versions read the color through
        // Resources.
        int drawerScrimColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? getColor(R.color.drawerScrimColor) : getResources().getColor(R.color.drawerScrimColor);
        mDrawerLayout.setScrimColor(drawerScrimColor);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout, 0, 0);
        drawerToggle.syncState();
        mDrawerLayout.addDrawerListener(drawerToggle);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // The add button fades and turns as the drawer opens: at offset 0.5 it has alpha
                // 0.5 and is rotated 45 degrees; it is hidden when fully open and shown again when
                // closed or settling.
                mAddButton.setAlpha(1.0f - slideOffset);
                mAddButton.setRotation(slideOffset * 90.0f);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                mAddButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                mAddButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_SETTLING) {
                    mAddButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Nullable
    @Override
    public ActionBarDrawerToggle.Delegate getDrawerToggleDelegate() {
        // Delegate that sends the toggle's indicator to mBackButton instead of an action bar. A
        // DrawerArrowDrawable is tinted with the primary color; its arrow and gap are scaled 1.4
        // times and its bars 1.2 times.
        return new ActionBarDrawerToggle.Delegate() {
            @Override
            public void setActionBarUpIndicator(Drawable upDrawable, @StringRes int contentDescRes) {
                if (upDrawable instanceof DrawerArrowDrawable) {
                    DrawerArrowDrawable drawerDrawable = (DrawerArrowDrawable) upDrawable;
                    int color = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? getColor(R.color.colorPrimary)
                            : getResources().getColor(R.color.colorPrimary);
                    drawerDrawable.setColor(color);
                    drawerDrawable.setArrowHeadLength(drawerDrawable.getArrowHeadLength() * 1.4f);
                    drawerDrawable.setArrowShaftLength(drawerDrawable.getArrowShaftLength() * 1.4f);
                    drawerDrawable.setBarThickness(drawerDrawable.getBarThickness() * 1.2f);
                    drawerDrawable.setBarLength(drawerDrawable.getBarLength() * 1.2f);
                    drawerDrawable.setGapSize(drawerDrawable.getGapSize() * 1.4f);
                }
                mBackButton.setImageDrawable(upDrawable);
            }

            @Override
            public void setActionBarDescription(@StringRes int contentDescRes) {
            }

            @Override
            public Drawable getThemeUpIndicator() {
                return mBackButton.getDrawable();
            }

            @Override
            public Context getActionBarThemedContext() {
                return DeviceListActivity.this;
            }

            @Override
            public boolean isNavigationVisible() {
                return true;
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_btn:
                startActivityForResult(new Intent(this, AboutActivity.class), toAbout);
                break;
            case R.id.accept_btn:
                requestPermission();
                break;
            case R.id.back_btn:
                // The back button opens or closes the drawer, but never closes one locked open or
                // opens one locked closed.
                int lockMode = mDrawerLayout.getDrawerLockMode(GravityCompat.START);
                if (mDrawerLayout.isDrawerVisible(GravityCompat.START) && lockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (lockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
                break;
            case R.id.feedback_btn:
                startActivityForResult(new Intent(this, FeedbackActivity.class), toFeedback);
                break;
            case R.id.help_btn:
                startActivityForResult(new Intent(this, GuideActivity.class), toGuide);
                break;
            case R.id.language_btn:
                startActivityForResult(new Intent(this, LanguageActivity.class), toLanguage);
                break;
            case R.id.logout_btn:
                // Logout runs only after the user confirms in the alert dialog.
                new CustomAlertDialog(this).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int id) {
                        logout();
                    }
                }).setMessage(R.string.logout_tip).show();
                break;
            case R.id.push_alarm_btn:

                startActivityForResult(new Intent(this, PushAlarmActivity.class), toPushAlarm);
                break;
            case R.id.sms_control_btn:
                CentreSMSActivity.showStartDialog(this);
                break;
        }
    }

    /**
     * The camera permission is needed before the QR scanner opens; the scan result comes back in
     * onActivityResult under toZxing.
     */
    private void requestPermission() {

        AndPermission.with(this)
                .permission(Permission.Group.CAMERA)
                .rationale(mRationale)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {

                        goZxing();
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {

                        if (AndPermission.hasAlwaysDeniedPermission(DeviceListActivity.this, permissions)) {

                            mSetting.showSetting(permissions);

                        }

                    }
                })
                .start();

    }

    /**
     * Location permission is requested before the provisioning screen opens. Even when it is
     * granted, a null SSID (phone not on Wi-Fi) stops with a toast.
     */
    private void requestWifiPermission() {

        AndPermission.with(this)
                .permission(Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION)
                .rationale(mRationale)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {

                        if (getWifiSSID() == null) {
                            showErrorToast(R.string.phone_is_not_connect_wifi);
                        } else {
                            startActivity(new Intent(DeviceListActivity.this, SmartLinkSoftApActivity.class));
                        }
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {

                        if (AndPermission.hasAlwaysDeniedPermission(DeviceListActivity.this, permissions)) {

                            mSetting.showSetting(permissions);

                        }

                    }
                })
                .start();


    }
    private void goZxing() {
        startActivityForResult(new Intent(this, CaptureActivity.class), toZxing );

    }

    /**
     * Logout first polls until a push ID exists, then polls channelIDUnBind. didChannelIDUnBind
     * completes the stream on success, and onComplete clears and saves the token and uid, stops
     * push and returns to the login screen. The stream is cut at onStop.
     */
    private void logout() {
        showProgressDialog(getString(R.string.wait));
        logoutProcessor = BehaviorProcessor.create();
        Flowable
                .switchOnNext(logoutProcessor)
                .compose(this.<Runnable>bindUntilEvent(ActivityEvent.STOP))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceSubscriber<Runnable>() {

                    @Override
                    public void onNext(Runnable runnable) {
                        runnable.run();
                    }

                    @Override
                    public void onError(Throwable e) {

                        if (e instanceof TimeoutException) {//请求超时
                            showErrorToast(R.string.time_out);
                            cancelProgressDialog();
                            Log.e("logout", "1");
                            // Calls this subscriber's own onComplete, so a timed-out unbind still
                            // finishes the logout.
                            onComplete();

                        }
                    }

                    @Override
                    public void onComplete() {
                        Log.e("logout", "3");
                        setToken(null);
                        setUid(null);
                        saveTokenAndUid();
                        cancelProgressDialog();
                        JPushInterface.stopPush(getApplicationContext());
                        startActivity(new Intent(DeviceListActivity.this, LoginActivity.class));
                        finish();
                    }
                });



        logoutProcessor.onNext(RepeatObservable.create(new Runnable() {
            @Override
            public void run() {
                final String id = getPushID();
                if (!TextUtils.isEmpty(id)) {
                    // Pushing into logoutProcessor from inside the running step makes switchOnNext
                    // drop the ID poll and start the unbind poll.
                    logoutProcessor.onNext(RepeatObservable.create(new Runnable() {

                        @Override
                        public void run() {
                            GizWifiSDK.sharedInstance().channelIDUnBind(getToken(), id);
                        }
                    }));
                }
            }
        }));
    }

    /**
     * Flattens the section lists into one RecyclerView. indexOf maps a position to a view type and
     * an index within its section. Rebuilds are requested through refreshList and sampled every
     * 500 ms.
     */
    private class MAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View types for the sections; -1 is used for the divider row and for any position outside
         * the lists.
         */
        private final int
                type_online = 0,
                type_offline = 1,
                type_unbound = 2,
                type_no_password = 3,
                type_camera = 4;

        private int[] mTypes;
        private List<UserDeviceInfo> mOnlineDevices, mOfflineDevices, mUnboundDevices, mNoPasswordDevices;
        private List<String> mCameras;

        /**
         * Sections in display order, parallel to mTypes. The null entry counts as one divider row,
         * so the divider and the camera row are always present, even when every device list is
         * empty.
         */
        private List[] mLists;

        /**
         * Set when the sampling stream below is subscribed; refreshList does nothing while it is
         * null.
         */
        private io.reactivex.functions.Action onRefresh;




        public MAdapter() {
            mOnlineDevices = new ArrayList<>();
            mOfflineDevices = new ArrayList<>();
            mUnboundDevices = new ArrayList<>();
            mNoPasswordDevices = new ArrayList<>();
            mCameras = new ArrayList<>();
            mLists = new List[]{
                    mOnlineDevices,
                    mOfflineDevices,
                    mNoPasswordDevices,
                    mUnboundDevices,
                    null,
                    mCameras
            };
            mTypes = new int[]{
                    type_online,
                    type_offline,
                    type_no_password,
                    type_unbound,
                    -1,
                    type_camera
            };

            mCameras.add(getString(R.string.camera));


            // Each refreshList call emits one item. sample keeps at most one per 500 ms window, so
            // five calls within 200 ms cause a single rebuild at the end of the window. The
            // rebuild runs on the main thread and stops at onDestroy.
            Flowable.create(new FlowableOnSubscribe<Object>() {
                @Override
                public void subscribe(final FlowableEmitter<Object> e) throws Exception {
                    onRefresh = new io.reactivex.functions.Action() {
                        @Override
                        public void run() {
                            Log.e(TAG," gogo refresh2");
                            e.onNext(new Object());
                        }
                    };

                }
            }, BackpressureStrategy.BUFFER)
                    .sample(500L,TimeUnit.MILLISECONDS)
                    .compose(DeviceListActivity.this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResourceSubscriber<Object>() {
                        @Override
                        public void onNext(Object o) {
                            //get device list.
                            List<GizWifiDevice> deviceList = GizWifiSDK.sharedInstance().getDeviceList();
                            if (deviceList == null) return;
                            Log.e(TAG, "onRefresh ：onNext 获取列表 length = " + deviceList.size());
                            achieveRefresh(deviceList);
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable t) {

                        }
                    });
        }

        /**
         * Online and offline rows get a swipe holder with the shared delete/edit content.
         * No-password rows get a swipe holder with a delete-only layout. Unbound and camera rows
         * get a plain holder, and the divider (-1) gets an empty one.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            RecyclerView.ViewHolder holder;
            View view;


            switch (viewType) {
                case type_online:
                    view = inflater.inflate(R.layout.device_list_item_online, parent, false);
                    View delView = inflater.inflate(R.layout.activity_device_list_swipe_content, parent, false);
                    holder = new DeviceViewHolder(new SwipeViewHolder.SwipeHelper(view, true, new View[]{delView}));
                    break;

                case type_offline:
                    view = inflater.inflate(R.layout.device_list_item_offline, parent, false);
                    ((TextView)view.findViewById(R.id.device_mode)).setText(R.string.offline);
                    delView = inflater.inflate(R.layout.activity_device_list_swipe_content, parent, false);
                    holder = new DeviceViewHolder(new SwipeViewHolder.SwipeHelper(view, true, new View[]{delView}));
                    break;

                case type_no_password:
                    view = inflater.inflate(R.layout.device_list_item_offline, parent, false);
                    ((TextView)view.findViewById(R.id.device_mode)).setText(R.string.unbound);
                    delView = inflater.inflate(R.layout.left_swipe_del, parent, false);
                    holder = new DeviceViewHolder(new SwipeViewHolder.SwipeHelper(view, true, new View[]{delView}));
                    break;
                case type_unbound:
                    view = inflater.inflate(R.layout.device_list_item_offline, parent, false);
                    ((TextView)view.findViewById(R.id.device_mode)).setText(R.string.unbound);
                    holder = new NameViewHolder(view);
                    break;
                case type_camera:
                    view = inflater.inflate(R.layout.device_list_item_camera, parent, false);
                    holder = new NameViewHolder(view);
                    break;
                default:
                    view = inflater.inflate(R.layout.device_list_item_divide, parent, false);
                    holder = new EmptyViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            int[] ints = indexOf(position);
            if (ints == null) return -1;
            return ints[0];
        }

        // 返回 {视图类型, 所在列表中的下标}，null 列表表示一个分隔项
        private int[] indexOf(int index) {
            int[] indexes = new int[2];
            int size = 0;
            for (int i = 0; i < mLists.length; i++) {
                if (mLists[i] == null) {
                    size++;
                    if (index < size) {
                        indexes[0] = -1;
                        indexes[1] = 0;
                        return indexes;
                    }
                    continue;
                }
                if (index < size + mLists[i].size()) {
                    indexes[0] = mTypes[i];
                    indexes[1] = index - size;
                    return indexes;
                }
                size += mLists[i].size();
            }
            return null;
        }

        /**
         * The instanceof checks skip binding when a recycled holder does not match the type.
         * Online and offline taps open the device in controlMode. The edit button enters editMode
         * for admins only. Unbound and no-password taps start Binding without setting a list
         * state.
         */
        private void onBindViewHolder(RecyclerView.ViewHolder holder, int viewType, int index) {
            Log.e(TAG, "设备网络类型：" + viewType);
            switch (viewType) {
                case -1:
                    break;
                case type_online:
                    if (!(holder instanceof DeviceViewHolder)) break;
                    DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
                    final UserDeviceInfo onlineInfo = mOnlineDevices.get(index);
                    deviceViewHolder.imageView.setImageResource(onlineInfo.getDisplayDrawable(true));
                    deviceViewHolder.nameText.setText(onlineInfo.getDisplayName());
                    // Only online rows set the mode text; offline rows keep the fixed "offline"
                    // text set when the view was created.
                    deviceViewHolder.modeText.setText(onlineInfo.getMode().getStringId());
                    deviceViewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new CustomAlertDialog(v.getContext()).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int id) {
                                    deleteDevice(onlineInfo);
                                }
                            }).setMessage(R.string.remove_device_tip).show();
                        }
                    });
                    deviceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mTargetDevice = onlineInfo;
                            Log.e(TAG, "type_online点击时，设备网络状态:" + mTargetDevice.getDevice().getNetStatus());
                            mTargetDevice.setDeviceListState(UserDeviceInfo.controlMode);
                            changeState(State.Binding);
                        }
                    });
                    deviceViewHolder.editBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onlineInfo.isAdmin()) {
                                mTargetDevice = onlineInfo;
                                mTargetDevice.setDeviceListState(UserDeviceInfo.editMode);
                                changeState(State.Binding);
                            } else {
                                showErrorToast(R.string.insufficient_permissions_to_enter);
                            }
                        }
                    });
                    break;
                case type_offline:
                    if (!(holder instanceof DeviceViewHolder)) break;
                    deviceViewHolder = (DeviceViewHolder) holder;
                    final UserDeviceInfo offlineInfo = mOfflineDevices.get(index);
                    deviceViewHolder.imageView.setImageResource(offlineInfo.getDisplayDrawable(false));
                    deviceViewHolder.nameText.setText(offlineInfo.getDisplayName());
                    deviceViewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new CustomAlertDialog(DeviceListActivity.this).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int id) {
                                    deleteDevice(offlineInfo);
                                }
                            }).setMessage(R.string.remove_device_tip).show();
                        }
                    });
                    deviceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mTargetDevice = offlineInfo;
                            Log.e(TAG, "type_offline点击时，设备网络状态:" + mTargetDevice.getDevice().getNetStatus());
                            mTargetDevice.setDeviceListState(UserDeviceInfo.controlMode);
                            changeState(State.Binding);
                        }
                    });
                    deviceViewHolder.editBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (offlineInfo.isAdmin()) {
                                mTargetDevice = offlineInfo;
                                mTargetDevice.setDeviceListState(UserDeviceInfo.editMode);
                                changeState(State.Binding);
                            } else {
                                showErrorToast(R.string.insufficient_permissions_to_enter);
                            }
                        }
                    });
                    break;
                case type_unbound:
                    if (!(holder instanceof NameViewHolder)) break;
                    NameViewHolder nameViewHolder = (NameViewHolder) holder;
                    final UserDeviceInfo unboundInfo = mUnboundDevices.get(index);
                    nameViewHolder.imageView.setImageResource(unboundInfo.getDisplayDrawable(false));
                    nameViewHolder.nameText.setText(unboundInfo.getDisplayName());
                    nameViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mTargetDevice = unboundInfo;
                            Log.e(TAG, "type_unbound点击时，设备网络状态:" + mTargetDevice.getDevice().getNetStatus());
                            changeState(State.Binding);
                        }
                    });
                    break;
                case type_no_password:
                    if (!(holder instanceof DeviceViewHolder)) break;
                    deviceViewHolder = (DeviceViewHolder) holder;
                    final UserDeviceInfo noPasswordInfo = mNoPasswordDevices.get(index);
                    deviceViewHolder.imageView.setImageResource(noPasswordInfo.getDisplayDrawable(false));
                    deviceViewHolder.nameText.setText(noPasswordInfo.getDisplayName());
                    deviceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mTargetDevice = noPasswordInfo;
                            Log.e(TAG, "type_no_password点击时，设备网络状态:" + mTargetDevice.getDevice().getNetStatus());
                            changeState(State.Binding);
                        }
                    });
                    deviceViewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new CustomAlertDialog(DeviceListActivity.this).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int id) {
                                    deleteDevice(noPasswordInfo);
                                }
                            }).setMessage(R.string.remove_device_tip).show();
                        }
                    });
                    break;
                case type_camera:
                    if (!(holder instanceof NameViewHolder)) break;
                    nameViewHolder = (NameViewHolder) holder;
                    nameViewHolder.nameText.setText(mCameras.get(index));
                    nameViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DeviceListActivity.this, YooseeMainActivity.class);
                            intent.putExtra("language", Activity0Base.getAppLanguage());
                            intent.putExtra("country", Activity0Base.getAppCountry());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivityForResult(intent, toCamera);
                        }
                    });
                    ((ImageView) holder.itemView.findViewById(R.id.imageView)).setImageState(new int[]{isCameraLogin ? android.R.attr.state_checked : 0}, false);
                    break;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int[] index = indexOf(position);
            if (index == null || holder == null) return;
            // Swipe holders are reset before rebinding, since a recycled holder may come from
            // another position.
            if (holder instanceof SwipeViewHolder) ((SwipeViewHolder) holder).reset();
            onBindViewHolder(holder, index[0], index[1]);
        }

        @Override
        public int getItemCount() {
            int size = 0;
            for (List list : mLists) {
                if (list == null) {
                    size++;
                    continue;
                }
                size += list.size();
            }
            return size;
        }

        /**
         * Rebuilds every section from the SDK list, but only while Idle, so no row changes under a
         * running flow. A device without a stored record goes to unbound if the SDK reports it
         * unbound or it is marked unbound; otherwise it goes to no-password with an empty
         * password. A stored device goes to no-password without a valid password, to offline when
         * offline, and to online for any other status, Controlled and Unavailable included.
         */
        private synchronized void achieveRefresh(List<GizWifiDevice> deviceList) {
            if (mState != State.Idle)return;
            mOnlineDevices.clear();
            mOfflineDevices.clear();
            mNoPasswordDevices.clear();
            mUnboundDevices.clear();
            for (GizWifiDevice wifiDevice : deviceList) {
                UserDeviceInfo userDeviceInfo = mDeviceAccess.getDevice(wifiDevice);
                if (userDeviceInfo == null) {

                    UserDeviceInfo temp = mDeviceAccess.getTempDevice(wifiDevice);
                    if (temp == null) temp = UserDeviceInfo.wrapInstant(wifiDevice, getUid());
                    if (!wifiDevice.isBind() || temp.getDeviceListState() == UserDeviceInfo.unbound) {
                        mUnboundDevices.add(temp);
                        continue;
                    }
                    if (mState == State.Idle) {
                        temp.setPassword("");
                        temp.setAlias(wifiDevice.getAlias());//初始默认状态

                        mNoPasswordDevices.add(temp);
                    }
                } else {
                    Log.e("gogo","1test2");
                    userDeviceInfo.wrap(wifiDevice);
                    userDeviceInfo.setAlias(wifiDevice.getAlias());
                    // Resubscribes online devices with a stored password; the subscription result
                    // then starts a permission query through the OnResult callback in onCreate.
                    if (refreshPassword) {
                        switch (wifiDevice.getNetStatus()) {
                            case GizDeviceOnline:
                                // 在线且已有密码的设备重新订阅
                                if (mState == State.Idle && !TextUtils.isEmpty(userDeviceInfo.getPassword())) {
                                    mSubscribeCache.run(userDeviceInfo);
                                }
                                break;
                            case GizDeviceUnavailable:
                            case GizDeviceControlled:
                            case GizDeviceOffline:
                            default:
                                break;
                        }
                    }
                    List<UserDeviceInfo> list = userDeviceInfo.isHasPassword()
                            ? (wifiDevice.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceOffline ? mOfflineDevices : mOnlineDevices)
                            : mNoPasswordDevices;
                    list.add(userDeviceInfo);
                }
            }
            // Cleared after one pass, so only the first rebuild after refresh() resubscribes.
            refreshPassword = false;

            MAdapter.this.notifyDataSetChanged();
        }

        /**
         * Exceptions from the emitter are printed and swallowed, so a request made after the
         * stream has ended does not crash the caller.
         */
        private void refreshList() {

            if (onRefresh!=null) try {
                onRefresh.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class NameViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameText;

        NameViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            nameText = (TextView) itemView.findViewById(R.id.device_name);
        }
    }

    private class DeviceViewHolder extends SwipeViewHolder {
        ImageView imageView;
        TextView nameText;
        TextView modeText;
        View delBtn, editBtn;

        DeviceViewHolder(SwipeHelper swipeHelper) {
            super(swipeHelper);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            nameText = (TextView) itemView.findViewById(R.id.device_name);
            modeText = (TextView) itemView.findViewById(R.id.device_mode);
            delBtn = itemView.findViewById(R.id.del_view);
            editBtn = itemView.findViewById(R.id.edit_view);
        }
    }

    /**
     * Steps in the order changeState enforces; Idle is both the start and the reset state.
     */
    private enum State {
        Idle,
        Binding,
        Inputting,
        Subscribing,
        Verifying,
        DeviceType,
    }


    @Override
    public void onCTDReceiveDeviceVersion(String type, String version) {


        // Replies are used only while the flow waits in DeviceType. The type string is parsed as
        // an int, stored with the version and the record is saved before the flow completes.
        if (mState == State.DeviceType) {
            Log.e(TAG,"返回设备类型："+version);
            mTargetDevice.setDeviceType(Integer.parseInt(type));
            mTargetDevice.setDeviceVersion(version);
            mDeviceAccess.updateDevice(mTargetDevice);
            completeFlowable();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every cached permission query and subscription is dropped when the screen stops; the
        // flow and logout streams end at the same point through their STOP binding.
        mPermissionCache.clear();
        mSubscribeCache.clear();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // XOR is true only when the saved and current camera login states differ. The flag is then
        // flipped and the last row, the camera entry, is redrawn.
        if (isCameraLogin ^ YooseeMainActivity.verifyLogin(this)) {
            isCameraLogin ^= true;
            mAdapter.notifyItemChanged(mAdapter.getItemCount() - 1);
        }
        // A password dialog left open is dismissed; while the state is still Inputting, its
        // dismiss listener pushes the abort error.
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    }

    /**
     * Reads versionName from getPackageInfo, which returns null if the lookup throws.
     */
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * Returns true only when the APK has signatures and the installed package's signature array is
     * equal to it, element by element and in the same order. An unreadable archive, a missing
     * signature or a missing installed package returns false.
     */
    private boolean isSignedAsInstalledApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {

        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    /**
     * Nothing happens when location is granted. If it is permanently denied, the settings prompt
     * is shown, as for storage.
     */
    private void requestPermissionLocation() {

        AndPermission.with(this)
                .permission(Permission.Group.LOCATION)
                .rationale(mRationale)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {


                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {

                        if (AndPermission.hasAlwaysDeniedPermission(DeviceListActivity.this, permissions)) {

                            mSetting.showSetting(permissions);

                        }

                    }
                })
                .start();

    }

}
