// Stand-in for the camera SDK's DefaultRationale (see README.md): an AndPermission
// Rationale that goes on with the request without asking first.
package com.jwkj.utils;

import android.content.Context;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public class DefaultRationale implements Rationale {

    @Override
    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
        executor.execute();
    }
}
