/*
 * Wraps the system ConnectivityManager in a lazily made singleton. Every query starts from the
 * active network and treats one that is absent or not connected as no network. It then classifies
 * the network by its type and, for mobile, its radio subtype. Proxy settings come from the JVM's
 * http.proxyHost and http.proxyPort properties.
 */
package com.quaneza.video.async.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Reads the state of the device's network connection.
 */
public class Connectivity {
    public enum NetType {
        NONE, WIFI, MOBILE
    }

    private static Connectivity sInstance;
    private final ConnectivityManager mManager;

    private Connectivity(Context context) {
        // The application context is used so the singleton does not hold the first caller's
        // activity.
        mManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized Connectivity getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Connectivity(context);
        }
        return sInstance;
    }

    private NetworkInfo active() {
        NetworkInfo info = mManager.getActiveNetworkInfo();
        // A network that is active but not yet connected counts as none.
        return info != null && info.isConnected() ? info : null;
    }

    private boolean isConnected(int type) {
        NetworkInfo info = active();
        return info != null && info.getType() == type;
    }

    public boolean isWifiConnected() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Availability here is the same test as being connected on an active network.
     */
    public boolean isWifiAvailable() {
        return isWifiConnected();
    }

    public boolean isMobileConnected() {
        return isConnected(ConnectivityManager.TYPE_MOBILE);
    }

    public boolean isMobileAvailable() {
        return isMobileConnected();
    }

    public ApnInfo getCurrentApnInfo() {
        NetworkInfo info = active();
        // Anything connected that is not Wi-Fi, such as ethernet, is reported as MOBILE.
        NetType type = info == null ? NetType.NONE
                : info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.MOBILE;
        String proxy = System.getProperty("http.proxyHost");
        int port = -1;
        try {
            // A missing port property gives -1 through the default, and a non-numeric one also
            // falls back to -1; "8080" gives 8080.
            port = Integer.parseInt(System.getProperty("http.proxyPort", "-1"));
        } catch (NumberFormatException e) {
            port = -1;
        }
        return new ApnInfo(type, proxy, port);
    }

    /** "wifi", "2g", "3g", "4g", "mobile" for another mobile network, or "" with none. */
    public String getNetWorkClassName() throws Exception {
        NetworkInfo info = active();
        if (info == null) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Subtypes not listed fall through to "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "mobile";
        }
    }
}
