package com.peldato.ws1n.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Builders for the app's dialogs.
 */
public class UIFactory {

    /**
     * A dialog builder that the back key and a touch outside cannot cancel, so the caller's own
     * buttons decide how it closes.
     */
    public static AlertDialog.Builder buildAlertDialog(Context context) {
        return new AlertDialog.Builder(context).setCancelable(false);
    }
}
