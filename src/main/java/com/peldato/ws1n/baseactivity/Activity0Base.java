/*
 * Gives screens shared helpers that need an activity. onCreate reads the stored language and
 * applies it before super.onCreate, so the layouts a subclass sets afterwards resolve in that
 * language. Each lifecycle callback then emits an event into a BehaviorProcessor that
 * bindUntilEvent hands to UntilEvent. Preferences use the application's default SharedPreferences,
 * so a value saved by one screen is read by any other. One progress dialog is created lazily per
 * activity and reused; a back-press cancel reaches onProgressDismiss, and onDestroy dismisses it.
 */
package com.peldato.ws1n.baseactivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peldato.ws1n.R;
import com.peldato.ws1n.rxjava.ActivityEvent;
import com.peldato.ws1n.rxjava.UntilEvent;

import io.reactivex.FlowableTransformer;
import io.reactivex.processors.BehaviorProcessor;

import java.util.Locale;

/**
 * Base of every screen: progress dialog, toasts, preferences, top bar, confirm-on-Done, the main
 * Handler, the Wi-Fi SSID, the app language and lifecycle-bound streams.
 */
public class Activity0Base extends AppCompatActivity {
    /**
     * Preference key for the language code; setAppLocal writes it and onCreate reads it.
     */
    private static final String AppLanguageKey = "appLanguage";
    /**
     * The app language, read from storage by every screen's onCreate; null follows the system.
     */
    private static Locale appLocal;
    /**
     * Tied to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A BehaviorProcessor replays the latest event to a late subscriber, so a stream bound after
     * onResume still starts from RESUME.
     */
    private final BehaviorProcessor<ActivityEvent> lifecycle = BehaviorProcessor.create();
    /**
     * Created on the first showProgressDialog and reused afterwards.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Null when no language was ever saved, which leaves the system locale in force.
        String language = restoreString(AppLanguageKey);
        appLocal = language == null ? null : new Locale(language);
        // Applied before super.onCreate so the activity's resources already carry the chosen
        // language when a subclass inflates its layout.
        applyLocale(appLocal);
        super.onCreate(savedInstanceState);
        lifecycle.onNext(ActivityEvent.CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // Teardown events go out before the superclass call, mirroring set-up, so bound streams
        // end while the activity is still in that state.
        lifecycle.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.onNext(ActivityEvent.DESTROY);
        // Dismissed here so the dialog does not outlive the window it is attached to.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Ends the stream, with an error, when this activity reaches the given lifecycle event.
     */
    public <T> FlowableTransformer<T, T> bindUntilEvent(ActivityEvent event) {
        return UntilEvent.bind(lifecycle, event);
    }

    /**
     * A back press cancels the dialog and calls onProgressDismiss.
     */
    public void showProgressDialog(String message) {
        // Repeated calls only change the message of the same dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onProgressDismiss();
                }
            });
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * dismiss does not fire the cancel listener, so onProgressDismiss is not called from here.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public boolean isShowProgressDialog() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Called when the user cancels the progress dialog; screens abort what it waited for.
     */
    protected void onProgressDismiss() {
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * formatArgs fill the string's placeholders; the long duration sets this toast apart from the
     * others.
     */
    public void showErrorToast(int resId, Object... formatArgs) {
        Toast.makeText(this, getString(resId, formatArgs), Toast.LENGTH_LONG).show();
    }

    public void showCorrectToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showLog(String message) {
        Log.d(getClass().getSimpleName(), message);
    }

    /**
     * The application context's default preferences, so every activity reads and writes one store.
     */
    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    public void save(String key, String value) {
        // apply writes to disk in the background; a read right after still sees the new value from
        // memory.
        preferences().edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public void save(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    /**
     * null when nothing is stored under key.
     */
    public String restoreString(String key) {
        return preferences().getString(key, null);
    }

    public int restoreInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public boolean restoreBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    /**
     * The layout holds a top bar: back_btn goes back, title_view shows the title.
     */
    protected void initTopBar(String title) {
        ((TextView) findViewById(R.id.title_view)).setText(title);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The keyboard's Done (or Enter) on editText calls onAttemptConfirm.
     */
    protected void setConfirmEditText(TextView editText) {
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter is accepted too, but only on key-up, so the press and the release don't
                // confirm twice.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP)) {
                    onAttemptConfirm(v);
                    // Returning true consumes the action so the field does not handle it as well.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Hides the keyboard; screens override it to check and send what was typed.
     */
    protected void onAttemptConfirm(TextView v) {
        hideSoftInput(v);
    }

    private void hideSoftInput(View v) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * A touch outside the focused EditText hides the keyboard, unless it lands on a view tagged
     * R.id.not_hide_input.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            // Only a touch outside the focused field, and outside every view tagged
            // not_hide_input, hides the keyboard.
            if (focus instanceof EditText && !isHit(focus, ev)
                    && !hitsKeepInput(getWindow().getDecorView(), ev)) {
                hideSoftInput(focus);
            }
        }
        // The touch is always passed on, so hiding the keyboard never swallows it.
        return super.dispatchTouchEvent(ev);
    }

    private static boolean isHit(View view, MotionEvent ev) {
        Rect rect = new Rect();
        // A view that is not shown or has no visible area never counts as hit.
        return view.isShown() && view.getGlobalVisibleRect(rect)
                && rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    private static boolean hitsKeepInput(View view, MotionEvent ev) {
        // Searches the tree from the given view depth first and stops at the first tagged view
        // under the touch.
        if (view.getTag(R.id.not_hide_input) != null && isHit(view, ev)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hitsKeepInput(group.getChildAt(i), ev)) {
                    return true;
                }
            }
        }
        return false;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The connected Wi-Fi's name without quotes, or null when not connected.
     */
    public String getWifiSSID() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // A network id of -1 means no configured network is connected.
        if (info == null || info.getNetworkId() == -1 || info.getSSID() == null) {
            return null;
        }
        String ssid = info.getSSID();
        // A named network comes back in double quotes: "Home" including the quotes becomes Home.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        // An unquoted value is returned as it is, except the placeholder the system gives when the
        // name is hidden.
        return "<unknown ssid>".equals(ssid) ? null : ssid;
    }

    /**
     * The chosen app language, or null when the system language decides.
     */
    public static String getAppLanguage() {
        // appLocal is static, so these report what the last onCreate or setAppLocal set, in any
        // screen.
        return appLocal == null ? null : appLocal.getLanguage();
    }

    /**
     * The chosen app locale's country ("" for a language alone), or null when none is chosen.
     */
    public static String getAppCountry() {
        return appLocal == null ? null : appLocal.getCountry();
    }

    public static Locale getAppLocal() {
        return appLocal;
    }

    /**
     * Stores the app language (null: follow the system) and applies it; screens opened from now
     * on use it.
     */
    public void setAppLocal(Locale locale) {
        appLocal = locale;
        // Putting null removes the key, so later onCreate calls read null and follow the system
        // language again.
        save(AppLanguageKey, locale == null ? null : locale.getLanguage());
        applyLocale(locale);
    }

    private void applyLocale(Locale locale) {
        if (locale == null) {
            // With no choice made, the system configuration supplies the locale.
            locale = Resources.getSystem().getConfiguration().locale;
        }
        // Both the application's and this activity's resources are updated, so strings fetched
        // through either context match.
        for (Resources resources : new Resources[]{getApplicationContext().getResources(), getResources()}) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
