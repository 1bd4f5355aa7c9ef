/*
 * Checks and requests runtime permissions, and on platforms below API 23 treats every permission
 * as already granted.
 */
package com.quaneza.video.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class PermissionUtil {
    public static boolean hasPermission(Context context, String permission) {
        // Below API 23, permissions are granted at install time, so true is returned without
        // asking.
        return Build.VERSION.SDK_INT >= 23 ? context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED : true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            // On older platforms no request is made, and no result callback follows.
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            // Null means either "old platform" or "nothing denied". Callers must test for null,
            // not for an empty array.
            return null;
        }

        ArrayList<String> result = new ArrayList<String>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                result.add(permission);
            }
        }
        return result.size() > 0 ? result.toArray(new String[result.size()]) : null;
    }
}
