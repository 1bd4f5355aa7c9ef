// Stand-in for the Sina Weibo share SDK (not served here): a single-object message.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public Object mediaObject;
}
