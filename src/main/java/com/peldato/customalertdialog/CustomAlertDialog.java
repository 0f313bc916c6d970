/*
 * Builds a confirm dialog from a fixed layout on a transparent window, with chaining setters that
 * fill in the message and show and wire the positive and negative buttons.
 */
package com.peldato.customalertdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

public class CustomAlertDialog extends Dialog implements DialogInterface {

    /**
     * The content view is set here so that the setters' findViewById calls can find the layout's
     * buttons and message view.
     */
    public CustomAlertDialog(Context context) {
        super(context, R.style.customTransDialog);
        setContentView(R.layout.customalertdialog_dialog_confirm);
        // A transparent window background means only the layout's own drawing shows around the
        // dialog.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }


    /**
     * Makes the button visible and labels it. A click passes BUTTON_POSITIVE to the listener, if
     * one is given, and then dismisses the dialog. Returns this for chaining.
     */
    public CustomAlertDialog setPositiveButton(@StringRes int textId, final OnClickListener listener) {
        TextView positiveButton = findViewById(R.id.positive_btn);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(textId);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(CustomAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
                CustomAlertDialog.this.dismiss();
            }
        });
        return this;
    }

    /**
     * Mirrors setPositiveButton, but reports BUTTON_NEGATIVE to the listener.
     */
    public CustomAlertDialog setNegativeButton(@StringRes int textId, final OnClickListener listener) {
        TextView negativeButton = findViewById(R.id.negative_btn);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(textId);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(CustomAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
                CustomAlertDialog.this.dismiss();
            }
        });
        return this;
    }

    /**
     * The layout is expected to hold its message view under the platform id android.R.id.message.
     */
    public CustomAlertDialog setMessage(@StringRes int textId) {
        TextView message = findViewById(android.R.id.message);
        message.setText(textId);
        return this;
    }
}
