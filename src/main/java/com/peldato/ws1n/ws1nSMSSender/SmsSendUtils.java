package com.peldato.ws1n.ws1nSMSSender;

import android.content.Context;
import android.telephony.SmsManager;

/**
 * Sends a text message straight through the framework's SmsManager; SMSSender has already asked
 * the user to confirm. The command texts are short, so one message holds each.
 */
public class SmsSendUtils {

    public static void sendSmsWithBody(Context context, String number, String body) {
        SmsManager.getDefault().sendTextMessage(number, null, body, null, null);
    }
}
