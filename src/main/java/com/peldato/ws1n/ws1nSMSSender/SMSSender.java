/*
 * Puts SMS sending behind a confirmation dialog shown on the activity passed to the constructor.
 * attemptSendSMS builds the dialog, and only its positive button leads on. That button first calls
 * sendSMS, which shows a toast when the number or body is null. It then calls
 * SmsSendUtils.sendSmsWithBody with the same number, body and intent, so callers can tag each send
 * with extras.
 */
package com.peldato.ws1n.ws1nSMSSender;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.peldato.ws1n.R;

/**
 * 当用户发送消息时会用到这个工具类 manage SMS sending in this {@link SMSSender}
 * Class.
 */

public class SMSSender {

    private Activity mContext;


    private Runnable mRunnable;

    public SMSSender(Activity context) {
        this.mContext = context;
    }

    public Context getContext() {
        return this.mContext;
    }

    /**
     * 检查号码和内容，为空时提示
     */
    public void sendSMS(String phone, final String body, Intent intent) {
        // The checks run in order, so a null number reports only the phone message even when the
        // body is also null.
        Log.e("ddd", "sendSMS");
        // 如果没有号码，直接退出函数
        if (phone == null) {
            Toast.makeText(mContext, getContext().getString(R.string.empty_phone), Toast.LENGTH_SHORT).show();
            return;
        }
        if (body == null) {
            Toast.makeText(mContext, getContext().getString(R.string.empty_body), Toast.LENGTH_SHORT).show();
            return;
        }

    }

    /**
     * 用户在确定发送时调用 the function that the user can perform when they want to
     * send SMS
     */
    public void attemptSendSMS(final String number, final String body, final Intent action) {
        // Cancel passes a null listener, so the dialog simply closes and nothing is sent.
        new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth)
                .setMessage(mContext.getString(R.string.confirm_send_or_not))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The intent handed in by the caller is passed unchanged to
                        // SmsSendUtils.sendSmsWithBody after the null checks.
                        sendSMS(number, body, action);
                        SmsSendUtils.sendSmsWithBody(getContext(), number, body, action);
                        Log.e("run_sms", "run: " + getContext() + number);

                    }
                }).show();

    }
}
