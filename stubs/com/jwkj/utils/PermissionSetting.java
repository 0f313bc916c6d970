// Stand-in for the camera SDK's PermissionSetting (see README.md): opens this
// app's page in the system settings, where denied permissions can be granted.
package com.jwkj.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

public class PermissionSetting {

    private final Context context;

    public PermissionSetting(Context context) {
        this.context = context;
    }

    public void showSetting(List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
