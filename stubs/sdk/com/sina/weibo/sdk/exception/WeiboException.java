// Stand-in for the Sina Weibo share SDK (not served here): an SDK error.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
