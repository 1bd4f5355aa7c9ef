// Stand-in for the Sina Weibo share SDK (not served here). No Weibo client is installed on this
// machine, so the API it hands out answers as the SDK does then: no support, nothing sent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        // Both arguments are ignored, unlike the real SDK, which keeps them.
        return new IWeiboShareAPI() {
            public boolean isWeiboAppSupportAPI() {
                return false;
            }

            public int getWeiboAppSupportAPI() {
                return -1;
            }

            public boolean registerApp() {
                return false;
            }

            public boolean sendRequest(Activity activity, Object request) {
                return false;
            }
        };
    }
}
