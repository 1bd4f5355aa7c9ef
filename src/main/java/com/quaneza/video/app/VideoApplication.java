/*
 * Keeps the process-wide application instance in a static field, set at the start of onCreate
 * before the storage directory and path analysis are set up. The static helpers (network check,
 * version lookup) therefore work only after onCreate has run. Toasts and delayed runnables go
 * through one handler bound to the main looper, so any thread may call them.
 */
package com.quaneza.video.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quaneza.video.R;
import com.quaneza.video.analysis.path.PathAnalysis;
import com.quaneza.video.async.net.Connectivity;
import com.quaneza.video.util.StorageUtils;

/**
 * The application: the process-wide context, the UI-thread handler, and the start-up work.
 */
public class VideoApplication extends Application {
    private static VideoApplication sApplication;
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getApplication already returns this instance during the init calls
        // below.
        sApplication = this;
        mHandler = new Handler(Looper.getMainLooper());
        StorageUtils.initExternalStorageDir(this);
        PathAnalysis.init();
    }

    public static VideoApplication getApplication() {
        return sApplication;
    }

    /** True when no network is connected. */
    public static boolean isNetworkDisabled() {
        return Connectivity.getInstance(sApplication).getCurrentApnInfo().getNetType() == Connectivity.NetType.NONE;
    }

    /**
     * Flags 0 asks for no extra package details; a failed lookup surfaces as the checked exception
     * the version getters pass on.
     */
    private static PackageInfo packageInfo() throws Exception {
        return sApplication.getPackageManager().getPackageInfo(sApplication.getPackageName(), 0);
    }

    public static int getVersionCode() throws Exception {
        return packageInfo().versionCode;
    }

    public static String getVersionName() throws Exception {
        return packageInfo().versionName;
    }

    public void showToastSafe(final int resId, final int duration) {
        showToastSafe(getString(resId), duration);
    }

    public void showToastSafe(final CharSequence text, final int duration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VideoApplication.this, text, duration).show();
            }
        });
    }

    /** The server URL of a protocol key. */
    public String getProtocolRequestUrl(String key) {
        // The key is appended directly after dropping one leading slash, so server_url must end
        // with its own slash; "/movie/v1/list" and "movie/v1/list" give the same URL.
        return getString(R.string.server_url) + (key.startsWith("/") ? key.substring(1) : key);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        mHandler.postDelayed(r, delayMillis);
    }
}
