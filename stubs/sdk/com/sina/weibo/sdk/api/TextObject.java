// Stand-in for the Sina Weibo share SDK (not served here): a text message.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String title;
    public String text;
}
