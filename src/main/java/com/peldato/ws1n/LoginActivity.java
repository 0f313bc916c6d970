/*
 * Runs the login screen. It restores the last saved account, hides a restored password behind a
 * mask and checks the form. It then signs in through GizWifiSDK and binds the JPush registration
 * id before opening DeviceListActivity. Each step of the sign-in is pushed into one
 * BehaviorProcessor, and mState (Idle, LoginGiz, GetId, PostBind) decides which SDK callback may
 * push the next step. Success completes the chain and saves the credentials. A wrong password, a
 * failed bind, or dismissing the dialog or pausing during a login pushes an error that returns the
 * screen to Idle. Where allowed, the user can also switch servers, with a failed switch reverted.
 */
package com.peldato.ws1n;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.peldato.ws1n.baseactivity.Activity3Init;
import com.peldato.ws1n.rxjava.RepeatObservable;
import com.peldato.ws1n.version.ChooseServer;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.reactivestreams.Publisher;

public class LoginActivity extends Activity3Init {

    // UI references.
    private CheckBox hasRead;
    /**
     * True while the password field shows figureMask instead of a restored password;
     * onAttemptConfirm then sends the stored password, and the first edit of the field drops the
     * mask.
     */
    private boolean hasPassword;
    private AutoCompleteTextView mUserEdit;
    private EditText mPasswordEdit;
    private View mUserDel;
    private View mPasswordDel;
    /**
     * Follows the hasRead checkbox through its listener; it starts true.
     */
    private Boolean checkState=true;
    //上次登录的用户名和密码
    private String userName;
    /**
     * Both values are restored in onCreate and overwritten by login(), but they are written back
     * to storage only by start(), after the whole login chain succeeds.
     */
    private String password;
    private TextView readLink;
    /**
     * Created anew by each login(); every Publisher pushed into it replaces the previous one under
     * switchOnNext, and completing it lets the chain finish.
     */
    private FlowableProcessor<Publisher<Runnable>> flowableProcessor;
    public final static String ACTION_FORGET_PASSWORD = "action_forget_password";
    public final static String ACTION_SIGN_UP = "action_sign_up";
    public final static String ACTION_READ_LINK = "action_read_link";
    /**
     * Eight placeholder characters shown in the password field so the restored password itself is
     * never put into the view.
     */
    private static final String figureMask = "12345678";
    //服务器选择
    private TextView mServerText;
    private RadioGroup mServerGroup;
    /**
     * Tracks how far the login chain has got; SDK callbacks act only in the state they expect.
     */
    private State mState;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //设置EditText可以输入密码和获取上次登录的用户名和密码
        userName = restoreString("userName");
        password = restoreString("userPassword");
        // The mask is active exactly when a stored password was found.
        hasPassword = password != null;
        mUserEdit = (AutoCompleteTextView) findViewById(R.id.user_name);
        mPasswordEdit = (EditText) findViewById(R.id.password);
        mUserDel = findViewById(R.id.user_del);
        mPasswordDel = findViewById(R.id.password_del);
        hasRead=(CheckBox)findViewById(R.id.read);
        hasRead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
       @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean b) {
        if(b==true){
            checkState=true;
        }else {
            checkState=false;
        }

       }
        });

        readLink=(TextView) findViewById(R.id.read_link);
        readLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(LoginActivity.this,ReadLinkActivity.class);
                intent.setAction(ACTION_READ_LINK);
                startActivity(intent);
            }
        });
        // The field gets the mask, not the stored password; the real value stays in the password
        // field.
        if (password != null)
            mPasswordEdit.setText(figureMask);
        if (userName != null)
            mUserEdit.setText(userName);
        //防止editText遮挡
        mUserDel.setTag(R.id.not_hide_input,new Object());
        mPasswordDel.setTag(R.id.not_hide_input,new Object());
        //根据是否聚焦显示删除按钮
        mUserEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                // The visibility change is posted to the main thread. The button is shown only
                // when the field is focused and non-empty, so focusing an empty username field
                // keeps it GONE.
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        mUserDel.setVisibility(hasFocus && ((TextView) view).getText().length() != 0
                        ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
        mPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        mPasswordDel.setVisibility(hasFocus && ((TextView) view).getText().length() != 0
                                ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
        //根据内容是否为空显示删除按钮
        mUserEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing into an empty field shows the delete button, and emptying the field hides
                // it again.
                mUserDel.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        mPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, final int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, final int start, int before, final int count) {
                // The first edit of a masked field keeps only the newly typed characters. For
                // example, typing "a" after the eight mask characters gives start 8 and count 1,
                // so the field becomes "a". Deleting one mask character gives count 0, so the
                // field becomes empty.
                if (hasPassword) {
                    hasPassword = false;
                    // This setText re-enters the watcher, but hasPassword is already false, so the
                    // nested call changes nothing.
                    mPasswordEdit.setText(s.subSequence(start, start + count));
                    if (count == 0) {
                        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                            @Override
                            public void run() {
                                mPasswordDel.setVisibility(View.GONE);
                            }
                        });
                    } else
                        mPasswordEdit.setSelection(count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPasswordDel.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        //点删除按钮后清空EditText
        mUserDel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The delete buttons act when they gain focus, not on click. The clearing runs 10
                // ms later on the main thread, after this focus callback has returned.
                if (hasFocus)
                    AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                        @Override
                        public void run() {
                            mUserDel.setVisibility(View.GONE);
                            mUserEdit.setText("");
                            // The stored credentials are erased along with the text, so the next
                            // onCreate restores nothing.
                            save("userName", null);
                            // If a mask was showing, this setText passes through the password
                            // watcher, and that watcher also resets hasPassword.
                            mPasswordEdit.setText("");
                            save("userPassword", null);
                            mUserEdit.requestFocus();
                        }
                    }, 10, TimeUnit.MILLISECONDS);
            }
        });
        mPasswordDel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                        @Override
                        public void run() {
                            mPasswordDel.setVisibility(View.GONE);
                            // The mask is dropped before the text is cleared, so the watcher does
                            // not treat the clear as an edit of the mask.
                            hasPassword = false;
                            mPasswordEdit.setText("");
                            save("userPassword", null);
                            mPasswordEdit.requestFocus();
                        }
                    }, 10, TimeUnit.MILLISECONDS);
            }
        });
        //服务器选择
        mServerText = (TextView) findViewById(R.id.choose_server_text);
        mServerGroup = (RadioGroup) findViewById(R.id.server_select);
        // Only a Multiple setting lets the user pick a server; otherwise the radio group is
        // hidden, and mServerText still names the current server.
        switch (ChooseServer.server) {
            case Multiple:
                mServerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Checking the server in use (refreshServer, or onError going back to it)
                        // starts nothing.
                        if (checkedId == (getServer() == Chinese ? R.id.chinese_server : R.id.usa_server)) return;
                        showProgressDialog(getString(R.string.wait));
                        switch (checkedId) {
                            case R.id.chinese_server:
                                setServer(Chinese);
                                break;
                            case R.id.usa_server:
                                setServer(American);
                                break;
                            default:
                                return;
                        }
                        // The result of initApp comes back through onComplete or onError below,
                        // and both close the progress dialog.
                        initApp();
                    }
                });
                break;
            default:
                mServerGroup.setVisibility(View.INVISIBLE);
                break;
        }
        // Checking the radio button for the current server hits the early return in the listener,
        // so no switch starts here.
        refreshServer();
        setConfirmEditText(mPasswordEdit);
        mState = State.Idle;
    }

    /**
     * Brings the radio group and label in line with getServer(). Any server other than Chinese is
     * labelled foreign_server.
     */
    private void refreshServer() {
        switch (getServer()) {
            case Chinese:
                mServerGroup.check(R.id.chinese_server);
                break;
            case American:
                mServerGroup.check(R.id.usa_server);
                break;
        }
        mServerText.setText(getServer() == Chinese ? R.string.domestic_server : R.string.foreign_server);
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If fields are missing, the errors are presented and no actual login
     * attempt is made.
     */
    @Override
    protected void onAttemptConfirm(TextView v) {
        super.onAttemptConfirm(v);

        // Reset errors.
        mUserEdit.setError(null);
        mPasswordEdit.setError(null);

        // Store values at the time of the login attempt.
        final String username = mUserEdit.getText().toString();
        // With the mask untouched, the stored password is used, not the eight mask characters.
        final String password = hasPassword ? this.password : mPasswordEdit.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            mPasswordEdit.setError(getString(R.string.error_field_required));
            focusView = mPasswordEdit;
            cancel = true;
        }

        // Check that a user name was entered.
        if (TextUtils.isEmpty(username)) {
            mUserEdit.setError(getString(R.string.error_field_required));
            focusView = mUserEdit;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Start the login and show a progress spinner.
            login(username, password);
            showProgressDialog(getString(R.string.wait));
        }
    }

    private void login(final String username, final String password) {
        userName = username;
        this.password = password;
        flowableProcessor = BehaviorProcessor.create();
        // switchOnNext subscribes only to the newest Publisher and drops the previous one. The
        // stream completes only after the processor itself completes and the last inner Publisher
        // completes. Each emitted Runnable is run on the main thread.
        Flowable.switchOnNext(flowableProcessor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceSubscriber<Runnable>() {
                    @Override
                    public void onNext(Runnable runnable) {
                        runnable.run();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failure while waiting for the push id gets its own toast; otherwise
                        // only a TimeoutException shows a message.
                        if (mState == State.GetId)
                            showToast("get register id failed");
                        else if (t instanceof TimeoutException)
                            showErrorToast(R.string.time_out);
                        cancelProgressDialog();
                        mState = State.Idle;
                        // Any failure stops JPush if a push id exists and push is still running.
                        if (getPushID() != null && !JPushInterface.isPushStopped(getApplicationContext()))
                            JPushInterface.stopPush(getApplicationContext());
                    }

                    @Override
                    public void onComplete() {
                        // start() runs before the state returns to Idle.
                        start();
                        mState = State.Idle;
                    }
                });
        // The first step is pushed only when no login is in progress. The state moves to LoginGiz
        // so that didUserLogin accepts the result.
        if (mState == State.Idle) {
            flowableProcessor.onNext(RepeatObservable.create(new Runnable() { @Override public void run() {
                GizWifiSDK.sharedInstance().userLogin(username, password); } }));
            mState = State.LoginGiz;
        }
    }

    @Override
    protected void onProgressDismiss() {
        super.onProgressDismiss();
        // Dismissing the dialog during a login aborts it. The error publisher reaches onError,
        // which resets the state to Idle.
        if (mState != State.Idle) {
            flowableProcessor.onNext(Flowable.error(new Exception()));
            flowableProcessor.onComplete();
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen goes through the same abort path as dismissing the dialog.
        onProgressDismiss();
        super.onPause();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_server:
                // The button switches to whichever server is not current; initApp's result arrives
                // in onComplete or onError.
                showProgressDialog(getString(R.string.wait));
                if (getServer() == Chinese)
                    setServer(American);
                else
                    setServer(Chinese);
                initApp();
                break;
            case R.id.confirm:
               // Confirm always tries to log in. If the agreement box is unchecked, it is checked
               // first.
               if(checkState==false){
                   hasRead.setChecked(true);
                   onAttemptConfirm(mPasswordEdit);
               }else{
                   onAttemptConfirm(mPasswordEdit);}
                break;
            case R.id.forget_password:
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.setAction(ACTION_FORGET_PASSWORD);
                startActivity(intent);
                break;
            case R.id.sign_up:
                intent = new Intent(this, ReadLinkActivity.class);
                intent.setAction(ACTION_SIGN_UP);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onComplete() {
        super.onComplete();
        // refreshServer brings the radio group and label back in line with getServer() before the
        // dialog closes.
        refreshServer();
        if (isShowProgressDialog())
            cancelProgressDialog();
    }

    @Override
    protected void onError(Throwable e) {
        super.onError(e);
        // Switches back to the other server. For example, if a switch to American failed, it sets
        // Chinese and checks chinese_server. The radio listener then returns early, because the
        // checked id matches the server, so no new switch starts.
        if (getServer() == Chinese) {
            setServer(American);
            mServerGroup.check(R.id.usa_server);
        } else {
            setServer(Chinese);
            mServerGroup.check(R.id.chinese_server);
        }
        showErrorToast(R.string.fail_change);
        if (isShowProgressDialog())
            cancelProgressDialog();
    }

    @Override
    protected void didUserLogin(GizWifiErrorCode result, String uid, String token) {
        Log.e("fffff","gg "+result);
        super.didUserLogin(result, uid, token);
        // Results that arrive outside LoginGiz are ignored, for example a login result that comes
        // in after the user dismissed the dialog.
        if (mState != State.LoginGiz)
            return;
        switch (result) {
            case GIZ_SDK_SUCCESS:
                // The token and uid are kept in memory now; start() persists them through
                // saveTokenAndUid.
                setToken(token);
                setUid(uid);
                // This step reads the push id. It pushes the bind step only if the id is non-empty
                // and the state is still GetId; the bind step then moves the state to PostBind.
                flowableProcessor.onNext(RepeatObservable.create(new Runnable() {
                    @Override
                    public void run() {
                        final String id = getPushID();
                        Log.e("tttttttt1",getUid()+" "+id);
                        if (!TextUtils.isEmpty(id) && mState == State.GetId) {
                            flowableProcessor.onNext(RepeatObservable.create(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("ffffffff",id);
                                    Log.e("ffffffff", "channelIDBind");
                                    GizWifiSDK.sharedInstance().channelIDBind(getToken(), id, "", GizPushType.GizPushJiGuang);
                                }
                            }));
                            mState = State.PostBind;
                        }
                    }
                }));
                // The state is set right after the step is pushed; the step's runnable checks for
                // GetId before it binds.
                mState = State.GetId;
                break;
            case GIZ_OPENAPI_USERNAME_PASSWORD_ERROR:
                // The chain is failed only while it still has a subscriber; the error toast is
                // shown either way.
                if (flowableProcessor.hasSubscribers()) {
                    flowableProcessor.onNext(Flowable.error(new Exception()));
                    flowableProcessor.onComplete();
                }
                showErrorToast(R.string.user_password_error);
                break;
        }
    }

    @Override
    public void didChannelIDBind(GizWifiErrorCode result) {
        super.didChannelIDBind(result);
        // A successful bind finishes the chain only in PostBind. The empty publisher plus
        // completion reaches onComplete, which calls start().
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                if (mState == State.PostBind) {
                    flowableProcessor.onNext(Flowable.empty());
                    flowableProcessor.onComplete();
                }
        } else if (result == GizWifiErrorCode.GIZ_PUSHAPI_APPID_OR_TOKEN_ERROR) {
            // A token or app id error fails the chain, so onError closes the dialog and resets to
            // Idle.
            flowableProcessor.onNext(Flowable.error(new Exception()));
            flowableProcessor.onComplete();
            Log.e("ffffffff", "uid:"+getUid());
        }
    }

    @Override
    protected void didGetCurrentCloudService(GizWifiErrorCode result, ConcurrentHashMap<String, String> currentCloudServiceInfo) {
        super.didGetCurrentCloudService(result, currentCloudServiceInfo);
    }

    /**
     * Stores the token and uid, opens the device list and closes this screen. Only then are the
     * user name and real password saved, to be masked again by the next onCreate.
     */
    private void start() {
        saveTokenAndUid();
        startActivity(new Intent(LoginActivity.this, DeviceListActivity.class));
        cancelProgressDialog();
        finish();
        save("userName", userName);
        save("userPassword", password);
    }

    /**
     * Login progress: Idle, then LoginGiz while waiting for userLogin, GetId while reading the
     * push id, and PostBind while waiting for channelIDBind.
     */
    private enum State {
        Idle,
        LoginGiz,
        GetId,
        PostBind
    }
}
