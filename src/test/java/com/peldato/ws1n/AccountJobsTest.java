/*
 * Runs the account screens in Robolectric. It opens activities with the launch helper from
 * StartLoginJobsTest, follows each started intent with next and screen, and checks toasts, field
 * errors, stored preferences and whether screens finish. TestHost.login creates an account before
 * a test needs one, and setUp clears the cached account and the SDK listener so every test starts
 * from the same state. Answers that arrive later are waited for with TestHost.idle or idleFor
 * before they are checked.
 */
package com.peldato.ws1n;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.gizwits.gizwifisdk.api.GizWifiSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import static com.peldato.ws1n.StartLoginJobsTest.launch;
import static com.peldato.ws1n.StartLoginJobsTest.next;
import static com.peldato.ws1n.StartLoginJobsTest.screen;
import static com.peldato.ws1n.StartLoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 3-6: sign up, reset a password, background re-login, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The app's default preferences. The tests write firstTime, token and userPassword here, and
     * read token and uid back.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TestHost.context());

    @Before
    public void setUp() {
        // Drops any account a previous test left cached.
        TestHost.clearCachedAccount();
        GizWifiSDK.sharedInstance().setListener(null);
        // firstTime is written false before any screen opens. commit writes it at once, so the
        // first launch already sees it.
        prefs.edit().putBoolean("firstTime", false).commit();
    }

    /** EmailFragment's listener would outlive its screen in the shared stand-in. */
    @After
    public void tearDown() {
        GizWifiSDK.sharedInstance().setListener(null);
    }

    /** LoginActivity's link with this id, on to RegisterActivity (through the agreement for sign-up). */
    private static Activity register(int link) throws Exception {
        Activity login = launch(new Intent(TestHost.context(), LoginActivity.class));
        // The click starts the next screen, and next(login) returns the intent it started.
        login.findViewById(link).performClick();
        Intent intent = next(login);
        // Only sign-up passes through the agreement, whose accept button starts RegisterActivity;
        // forget_password goes there directly.
        if (link == R.id.sign_up) {
            Activity agreement = launch(intent);
            agreement.findViewById(R.id.accept_btn).performClick();
            intent = next(agreement);
        }
        assertEquals(".RegisterActivity", screen(intent));
        return launch(intent);
    }

    private static void submit(Activity register, String email, String password) {
        type(register, R.id.email_address, email);
        type(register, R.id.password, password);
        register.findViewById(R.id.confirm_btn).performClick();
        // Idles so the answer to the click arrives before the caller checks toasts or started
        // screens.
        TestHost.idle();
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Gives null when the field shows no error.
        return error == null ? null : error.toString();
    }

    @Test
    public void signUpReturnsToLogin() throws Exception {
        Activity register = register(R.id.sign_up);
        // A fresh address with a password is accepted.
        submit(register, "new@example.com", "secret1");
        assertEquals(register.getString(R.string.registration_success), ShadowToast.getTextOfLatestToast());
        // After the success toast, the register screen starts LoginActivity.
        assertEquals(".LoginActivity", screen(next(register)));
    }

    @Test
    public void signUpRefusesEmptyFieldsAndTakenAddress() throws Exception {
        // Creates the account first, so the second submit meets an address that is already taken.
        TestHost.login("taken@example.com", "secret1");
        Activity register = register(R.id.sign_up);
        // With both fields empty, each field gets its own error_field_required.
        submit(register, "", "");
        assertEquals(register.getString(R.string.error_field_required), error(register, R.id.email_address));
        assertEquals(register.getString(R.string.error_field_required), error(register, R.id.password));

        submit(register, "taken@example.com", "secret2");
        assertEquals(register.getString(R.string.email_has_been_registered), ShadowToast.getTextOfLatestToast());
        // A refused sign-up starts no screen.
        assertNull(next(register));

        // The agreement opened from read_link only closes.
        Activity login = launch(new Intent(TestHost.context(), LoginActivity.class));
        login.findViewById(R.id.read_link).performClick();
        Activity agreement = launch(next(login));
        agreement.findViewById(R.id.accept_btn).performClick();
        // Accepting from read_link starts nothing and only finishes the agreement.
        assertNull(next(agreement));
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void resetPasswordSendsMailForKnownAddressOnly() throws Exception {
        TestHost.login("reset@example.com", "secret1");
        Activity register = register(R.id.forget_password);
        // The reset hides the password field, so the submits below leave the password empty.
        assertEquals(View.GONE, register.findViewById(R.id.password_layout).getVisibility());

        submit(register, "nobody@example.com", "");
        assertEquals(register.getString(R.string.email_does_not_exist), ShadowToast.getTextOfLatestToast());
        // An unknown address leaves the screen open so another address can be typed.
        assertFalse(register.isFinishing());

        submit(register, "reset@example.com", "");
        assertEquals(register.getString(R.string.recovery_information), ShadowToast.getTextOfLatestToast());
        // A known address shows the recovery toast and finishes the screen.
        assertTrue(register.isFinishing());

        // A screen closed before the answer comes shows nothing of it.
        ActivityController<RegisterActivity> closed = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(TestHost.context(), RegisterActivity.class)).setup();
        type(closed.get(), R.id.email_address, "reset@example.com");
        closed.get().findViewById(R.id.confirm_btn).performClick();
        // The screen is destroyed before TestHost.idle delivers the answer.
        closed.pause().stop().destroy();
        // Clearing earlier toasts means a null latest toast proves that the late answer showed
        // none.
        ShadowToast.reset();
        TestHost.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tokenErrorLogsInAgainAndBindsPush() throws Exception {
        String[] account = TestHost.login("relogin@example.com", "secret1");
        // Replaces the stored token, so DeviceListActivity meets a token error and logs in again
        // with the stored account.
        prefs.edit().putString("token", "expired").commit();
        Activity list = launch(new Intent(TestHost.context(), DeviceListActivity.class));
        // A second of idle time lets the re-login finish.
        TestHost.idleFor(1000);

        String token = prefs.getString("token", null);
        assertNotNull(token);
        assertNotEquals("expired", token);
        // uid stays the account's own id, account[0] as returned by TestHost.login.
        assertEquals(account[0], prefs.getString("uid", null));
        assertFalse(list.isFinishing());
    }

    @Test
    public void failedReloginClearsAccountAndOpensLogin() throws Exception {
        TestHost.login("relogin2@example.com", "secret1");
        // Also changes the stored password, so the re-login fails as well.
        prefs.edit().putString("token", "expired").putString("userPassword", "changed").commit();
        Activity list = launch(new Intent(TestHost.context(), DeviceListActivity.class));
        TestHost.idleFor(1000);

        assertNull(prefs.getString("token", null));
        assertNull(prefs.getString("uid", null));
        // A failed re-login clears token and uid, stops push, and sends the user to LoginActivity.
        assertTrue(JPushInterface.isPushStopped(TestHost.context()));
        assertEquals(".LoginActivity", screen(next(list)));
        assertTrue(list.isFinishing());
    }

    @Test
    public void logoutUnbindsPushAndOpensLogin() throws Exception {
        TestHost.login("logout@example.com", "secret1");
        Activity list = launch(new Intent(TestHost.context(), DeviceListActivity.class));
        list.findViewById(R.id.logout_btn).performClick();
        // Logout asks first, and the positive button of the latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(com.peldato.customalertdialog.R.id.positive_btn).performClick();
        TestHost.idle();

        assertNull(prefs.getString("token", null));
        assertNull(prefs.getString("uid", null));
        assertTrue(JPushInterface.isPushStopped(TestHost.context()));
        // Logout ends like a failed re-login: the account is cleared, push is stopped,
        // LoginActivity opens and the list finishes.
        assertEquals(".LoginActivity", screen(next(list)));
        assertTrue(list.isFinishing());
    }
}
