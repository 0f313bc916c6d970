/*
 * Loads a local HTML asset into the web view. What the accept button does next depends only on the
 * action of the intent that opened this screen.
 */
package com.peldato.ws1n;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.peldato.ws1n.baseactivity.Activity0Base;

/**
 * The user agreement. Opened for LoginActivity.ACTION_SIGN_UP, agreeing leads on to sign-up;
 * otherwise it closes the page.
 */
public class ReadLinkActivity extends Activity0Base implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_link);
        initTopBar(getString(R.string.title_user_agreement));
        ((WebView) findViewById(R.id.web_view)).loadUrl("file:///android_asset/agreement-zh.html");
        findViewById(R.id.accept_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (LoginActivity.ACTION_SIGN_UP.equals(getIntent().getAction())) {
            Intent intent = new Intent(this, RegisterActivity.class);
            // Passing the action on makes RegisterActivity.isSignUp true, so it shows sign-up
            // rather than a reset.
            intent.setAction(LoginActivity.ACTION_SIGN_UP);
            startActivity(intent);
        }
        // Finishing in both cases keeps this page off the back stack.
        finish();
    }
}
