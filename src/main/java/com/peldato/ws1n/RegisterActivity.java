package com.peldato.ws1n;

import android.os.Bundle;

import com.peldato.ws1n.baseactivity.Activity0Base;

/**
 * Hosts EmailFragment: sign-up for LoginActivity.ACTION_SIGN_UP, a password reset otherwise.
 */
public class RegisterActivity extends Activity0Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initTopBar(getString(isSignUp() ? R.string.sign_up : R.string.reset_password));
        if (savedInstanceState == null) {
            EmailFragment fragment = new EmailFragment();
            // EmailFragment registers its SDK listener when its hidden state changes, so it is
            // added hidden and then shown.
            getSupportFragmentManager().beginTransaction().add(R.id.layout, fragment).hide(fragment).commitNow();
            getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
        }
    }

    public boolean isSignUp() {
        return LoginActivity.ACTION_SIGN_UP.equals(getIntent().getAction());
    }
}
