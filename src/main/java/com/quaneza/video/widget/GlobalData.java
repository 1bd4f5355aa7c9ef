/*
 * Holds display metrics in static fields that are filled the first time an instance is
 * constructed, normally through getInstance. screenHeight always holds the longer side and
 * screenWidth the shorter side, whatever the orientation. displayDensity comes from a system
 * property and defaults to 160.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.quaneza.video.app.VideoApplication;
import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.StringUtils;
import com.quaneza.video.util.SystemUtils;

public class GlobalData {
    /**
     * Created lazily by the synchronized getInstance; any other instance built with the public
     * constructor shares the same static fields.
     */
    private static GlobalData mInstance;

    // 手机屏幕高、宽、密度、缩放密度
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    public static float screenDensity = 0;
    public static int displayDensity = 160;
    public static float scaledDensity = 0;

    public synchronized static GlobalData getInstance() {
        if (mInstance == null) {
            mInstance = new GlobalData();

        }

        return mInstance;
    }

    public GlobalData() {
        init();

    }

    private void init() {

        // Metrics are read only while some field is still zero, so values from the first call stay
        // fixed, for example across rotations.
        if (screenDensity == 0 || screenWidth == 0 || screenHeight == 0 || scaledDensity == 0) {
            WindowManager windowManager = (WindowManager) VideoApplication.getApplication().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(dm);
            // 当前显示器的像素密度
            screenDensity = dm.density;
            // 当前显示器分辨率(px)
            screenHeight = Math.max(dm.heightPixels, dm.widthPixels);
            // For example, 1920x1080 in landscape still gives screenHeight 1920 and screenWidth
            // 1080.
            screenWidth = Math.min(dm.heightPixels, dm.widthPixels);
            // 字体缩放密度
            scaledDensity = dm.scaledDensity;

            // The second property is tried when the first is empty, and "160" is used when both
            // are.
            String value = SystemUtils.getSystemProperty("ro.sf.lcd_density");
            if (StringUtils.isEmpty(value)) {
                value = SystemUtils.getSystemProperty("qemu.sf.lcd_density");
                if (StringUtils.isEmpty(value))
                    value = "160";
            }
            displayDensity = Integer.parseInt(value);
            LogUtils.i("dm.density：" + dm.density + " dm.widthPixels:" + dm.widthPixels + " dm.heightPixels:" + dm.heightPixels + " dm.scaledDensity:" + dm.scaledDensity + " screenWidth:" + screenWidth + " screenHeight:" + screenHeight);
        }
    }

}
