/*
 * Mutable model of one channel tab; each setter stores its value as given, with no range or null
 * check.
 */
package com.quaneza.video.model;

/**
 * One channel tab of movie/v1/movieChannel.
 */
public class TabInfo {
    private int tabId;
    private String tabName;
    private int type;
    private int num;
    private String url;
    /**
     * Boxed, unlike the other numbers, so it is null until set; unboxing a null getResouce() into
     * an int throws NullPointerException.
     */
    private Integer resouce;
    private int pageSize;

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getResouce() {
        return resouce;
    }

    public void setResouce(Integer resouce) {
        this.resouce = resouce;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
