// Stand-in for the camera SDK's MyApp (see README.md): holds the application and
// shows or cancels the download notification (what 17: progress, 19: failed).
package com.jwkj.global;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class MyApp {

    public static Application app;

    private static final int ID = 17;
    private static final String CHANNEL = "download";

    public static void showDownNotification(int what, int progress) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Download", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download);
        if (what == 19) {
            builder.setContentTitle("Download failed");
        } else {
            builder.setContentTitle("Downloading").setProgress(100, progress, false).setOngoing(true);
        }
        manager.notify(ID, builder.build());
    }

    public static void hideDownNotification() {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ID);
    }
}
