// Stand-in for the Sina Weibo share SDK (not served here): an image message.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public byte[] imageData;
    public String imagePath;
}
