package com.peldato.ws1n.ws1nSMSSender;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

/**
 * Sends a text message straight through the framework's SmsManager; SMSSender has already asked
 * the user to confirm. The command texts are short, so one message holds each. The sent report
 * comes back as a broadcast of the given intent, with the screen's sent action, to its receiver.
 */
public class SmsSendUtils {

    private static final String SENT = "com.peldato.ws1n.SMS_SENT";

    /**
     * The sent action of the screen that sends (the context handed to SMSSender): each screen
     * hears only the reports of its own messages.
     */
    public static String sent(Context screen) {
        return SENT + "." + screen.getClass().getSimpleName();
    }
    /**
     * Each message gets its own request code, so a report still due keeps its own extras.
     */
    private static int requestCode;

    public static void sendSmsWithBody(Context context, String number, String body, Intent intent) {
        intent.setAction(sent(context)).setPackage(context.getPackageName());
        PendingIntent sent = PendingIntent.getBroadcast(context, requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        SmsManager.getDefault().sendTextMessage(number, null, body, sent, null);
    }
}
