/*
 * Plain holder pairing a long value, mPageIdStatusSum, with a URL string. It has no logic beyond
 * getters and setters.
 */
package com.quaneza.video.model;

public class NoContentImgInfo {

    /**
     * 页面id
     */
    private long mPageIdStatusSum;

    /**
     * URl
     */
    private String mURL;

    /**
     * Starts with the long value 0 and a null URL, so getURL returns null until setURL is called.
     */
    public NoContentImgInfo ()
    {
        this.mPageIdStatusSum = 0;
        this.mURL = null;
    }

    public long getPageIdStatusSum() {
        return mPageIdStatusSum;
    }

    public String getURL() {
        return mURL;
    }

    public void setPageIdStatusSum(long mPageIdStatusSum) {
        this.mPageIdStatusSum = mPageIdStatusSum;
    }

    public void setURL(String mURL) {
        this.mURL = mURL;
    }
}
