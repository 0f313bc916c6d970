/*
 * Covers the start screen's routing and the login screen, using the app's default shared
 * preferences as the record of what was stored. The small static helpers launch an activity from
 * an intent, read the intent it started next and reduce that intent to a short class name, which
 * the tests compare. Each test starts with the static token and uid caches cleared, so the app
 * decides from the preferences alone.
 */
package com.peldato.ws1n;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the start and logging in. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginJobsTest {

    /**
     * The same default preferences the app reads, so writes here steer routing and reads check
     * what login stored.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TestHost.context());

    @Before
    public void setUp() {
        // The caches are static and would otherwise carry one test's login into the next.
        TestHost.clearCachedAccount();
    }

    static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs posted work, such as a start screen's hand-over, before the caller looks for the
        // next intent.
        TestHost.idle();
        return activity;
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        // Gives the class name relative to the package, such as ".LoginActivity"; a missing intent
        // gives null, so assertEquals reports it.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void startShowsIntroOnceThenLoginOrDeviceList() throws Exception {
        // On the first start the intro screen is opened, flagged with fromWelcome.
        Activity welcome = launch(new Intent(TestHost.context(), WelcomeActivity.class));
        Intent intro = next(welcome);
        assertEquals(".AboutActivity", screen(intro));
        assertTrue(intro.getBooleanExtra("fromWelcome", false));

        Activity about = launch(intro);
        about.getWindow().getDecorView().findViewById(R.id.skip_btn).performClick();
        assertEquals(".LoginActivity", screen(next(about)));
        assertTrue(about.isFinishing());

        // A second start skips the intro and goes to login, so the intro is shown only once.
        assertEquals(".LoginActivity", screen(next(launch(new Intent(TestHost.context(), WelcomeActivity.class)))));

        // A stored token alone is enough to route the start screen to the device list.
        prefs.edit().putString("token", "t").commit();
        assertEquals(".DeviceListActivity", screen(next(launch(new Intent(TestHost.context(), WelcomeActivity.class)))));
    }

    @Test
    public void loginReachesDeviceListWithTokenAndUid() throws Exception {
        String uid = TestHost.login("login@example.com", "secret1")[0];
        // Clearing everything except firstTime wipes what TestHost.login stored, so the token, uid
        // and name checked below can only come from LoginActivity itself.
        prefs.edit().clear().putBoolean("firstTime", false).commit();
        Activity login = launch(new Intent(TestHost.context(), LoginActivity.class));

        type(login, R.id.user_name, "login@example.com");
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.confirm).performClick();
        // Runs the login callback so the activity can store the account and start the next screen.
        TestHost.idle();

        assertEquals(".DeviceListActivity", screen(next(login)));
        assertEquals(uid, prefs.getString("uid", null));
        assertNotNull(prefs.getString("token", null));
        assertEquals("login@example.com", prefs.getString("userName", null));
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() throws Exception {
        // Registers the account with secret1 so that secret2 below is a wrong password for an
        // existing user.
        TestHost.login("wrong@example.com", "secret1");
        prefs.edit().clear().putBoolean("firstTime", false).commit();
        LoginActivity login = (LoginActivity) launch(new Intent(TestHost.context(), LoginActivity.class));

        // Pressing confirm with both fields empty sets the required-field error on each of them.
        login.findViewById(R.id.confirm).performClick();
        String required = login.getString(R.string.error_field_required);
        assertEquals(required, ((EditText) login.findViewById(R.id.user_name)).getError().toString());
        assertEquals(required, ((EditText) login.findViewById(R.id.password)).getError().toString());

        type(login, R.id.user_name, "wrong@example.com");
        type(login, R.id.password, "secret2");
        login.findViewById(R.id.confirm).performClick();
        TestHost.idle();

        assertEquals(login.getString(R.string.user_password_error), ShadowToast.getTextOfLatestToast());
        assertNull(next(login));
        // After the refused login the progress dialog is gone, no screen is started and no token
        // is stored.
        assertFalse(login.isShowProgressDialog());
        assertNull(prefs.getString("token", null));
    }
}
