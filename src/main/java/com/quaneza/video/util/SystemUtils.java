/*
 * Reads facts about the device: the ABIs it supports as a bit set, system properties through
 * reflection, phone and SIM identifiers, the Android ID, the Wi-Fi MAC address, and whether
 * external storage is mounted and how much room it has. Every method is a standalone static call
 * with no shared state. Most readers turn any exception into null, or 0 for space, so callers must
 * handle a missing value rather than a thrown failure.
 */
package com.quaneza.video.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device facts. The phone identifiers need READ_PHONE_STATE; without it they are null.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class SystemUtils {
    // Each ABI has its own bit, so several can be ORed together and tested with a mask.
    public static final int ABI_ARMEABI = 1;
    public static final int ABI_ARMEABI_V7A = 2;
    public static final int ABI_ARM64_V8A = 4;
    public static final int ABI_X86 = 8;
    public static final int ABI_MIPS = 0x10;
    public static final int ABI_X86_64 = 0x20;
    public static final int ABI_MIPS64 = 0x40;

    /** The ABIs the device runs, as ABI_* bits. */
    public static int getABI() {
        // Starts with no bits, and names not matched below add nothing, so a device with only
        // unknown ABIs gives 0. Example: SUPPORTED_ABIS of arm64-v8a, armeabi-v7a, armeabi gives 4
        // | 2 | 1 = 7.
        int abi = 0;
        for (String name : Build.SUPPORTED_ABIS) {
            if ("armeabi".equals(name)) {
                abi |= ABI_ARMEABI;
            } else if ("armeabi-v7a".equals(name)) {
                abi |= ABI_ARMEABI_V7A;
            } else if ("arm64-v8a".equals(name)) {
                abi |= ABI_ARM64_V8A;
            } else if ("x86".equals(name)) {
                abi |= ABI_X86;
            } else if ("mips".equals(name)) {
                abi |= ABI_MIPS;
            } else if ("x86_64".equals(name)) {
                abi |= ABI_X86_64;
            } else if ("mips64".equals(name)) {
                abi |= ABI_MIPS64;
            }
        }
        return abi;
    }

    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is reached by reflection because it is not public API; failing to
            // find the class or method, or failing to invoke it, returns null instead of throwing.
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    // Shared by the identifier readers below, each of which wraps the call in try/catch so a
    // missing service or permission gives null.
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getIMEI(Context context) {
        try {
            return telephony(context).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIMSI(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSimSN(Context context) {
        try {
            return telephony(context).getSimSerialNumber();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getTel(Context context) {
        try {
            return telephony(context).getLine1Number();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getWifiMacAddress(Context context) {
        try {
            // The Wi-Fi service is taken from the application context, not from the caller's
            // context.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getExternalSpace() {
        // The directory path is read whether or not the volume is mounted, so pair this with
        // isSDCardAvailable; an unreadable volume yields 0 from getAvailableSpace.
        return getAvailableSpace(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /** Free bytes on the volume that holds path; 0 when it can't be read. */
    public static long getAvailableSpace(String path) {
        try {
            StatFs fs = new StatFs(path);
            return fs.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
