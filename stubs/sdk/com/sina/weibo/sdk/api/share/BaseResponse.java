// Stand-in for the Sina Weibo share SDK (not served here): the client's answer to a request.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
