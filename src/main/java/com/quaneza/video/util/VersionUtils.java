/*
 * Answers whether the running Android API level is at least a given release by comparing
 * Build.VERSION.SDK_INT with fixed numbers, plus one exact check that pairs level 19 with a
 * manufacturer.
 */
package com.quaneza.video.util;

import android.os.Build;

public class VersionUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean hasIceCremaSandwich() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /** A Meizu device on Android 4.4. */
    public static boolean isMezuKitkat() {
        // Requires exactly level 19, not 19 or later; the manufacturer comparison ignores case.
        return Build.VERSION.SDK_INT == 19 && "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
