// Stand-in for the old WeChat SDK package (not served here). No WeChat client is installed on this
// machine, so the API answers as then: nothing registered, nothing sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // All three arguments are ignored, unlike the real factory.
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return false;
            }

            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
