/*
 * Collects feedback text, shows how many of 800 characters remain as the user types, and on
 * confirm hands the text to an email app. The tip is set once in onCreate and then kept current by
 * a text watcher. The confirm button and the onAttemptConfirm override share one path: build a
 * mailto intent from the field and start it, falling back to an error toast.
 */
package com.peldato.ws1n;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldato.ws1n.baseactivity.Activity0Base;

public class FeedbackActivity extends Activity0Base {

    /**
     * Only feeds the remaining-count tip; nothing in this class stops input past it, so the count
     * can go below zero.
     */
    private static final int LimitLength = 800;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initTopBar(getString(R.string.feedback));
        final EditText editText = (EditText) findViewById(R.id.edit_text);
        textView = (TextView) findViewById(R.id.text_tip);
        // Sets the tip for whatever the field holds now; the watcher below takes over for later
        // edits.
        textView.setText(getString(R.string.feedback_limit,LimitLength - editText.length()));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed from the whole text after every edit, e.g. 35 characters gives 800 -
                // 35 = 765.
                textView.setText(getString(R.string.feedback_limit,LimitLength - s.length()));
            }
        });
        setConfirmEditText(editText);
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button goes through the same override as any other caller of
                // onAttemptConfirm.
                onAttemptConfirm(editText);
            }
        });
    }

    @Override
    protected void onAttemptConfirm(TextView editText) {
        super.onAttemptConfirm(editText);
        // SENDTO with mailto data lets only apps that handle email addresses receive it; the
        // address is fixed.
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:feedback@mail.example"));
        // Subject is the app name followed directly by the feedback title, with no separator.
        data.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name_gradle) + getString(R.string.feedback));
        data.putExtra(Intent.EXTRA_TEXT, editText.getText());
        // With no email app installed startActivity throws ActivityNotFoundException, which
        // becomes an error toast instead of a crash.
        try {
            startActivity(data);
        } catch (ActivityNotFoundException e) {
            showErrorToast(R.string.no_email_app);
        }
    }

}
