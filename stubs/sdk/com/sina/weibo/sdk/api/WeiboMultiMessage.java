// Stand-in for the Sina Weibo share SDK (not served here): a text and image message.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
