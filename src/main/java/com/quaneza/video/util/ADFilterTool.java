/*
 * Reports whether a URL contains any substring from the adBlockUrl string array resource, stopping
 * at the first match.
 */
package com.quaneza.video.util;

import android.content.Context;

import com.quaneza.video.R;

public class ADFilterTool {

    /**
     * 查看url中是否包含广告关键字
     */
    public static boolean hasAd(Context context, String url) {
        String[] adUrls = context.getResources().getStringArray(R.array.adBlockUrl);
        for (String adUrl : adUrls) {
            if (url.contains(adUrl)) {
                return true;
            }
        }
        return false;
    }

}
