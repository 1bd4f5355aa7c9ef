/*
 * Plain holder for a tag: its name, numeric id, and a weight range with a start and an end value.
 * The setters store any values as given. Nothing in this type checks that the start is not above
 * the end, and no code here reads the range.
 */
package com.quaneza.video.model;

public class TipsInfo {

    /**
     * 标签名
     */
    private String mTipName;

    /**
     * 权重区间
     */
    private int mWeightFrom;

    /**
     * 权重区间
     */
    private int mWeightTo;

    /**
     * 标签ID
     */
    private int mId;

    /**
     * 获取标签名
     */
    public String getTipName() {
        return mTipName;
    }

    /**
     * 获取权重区间起始值
     */
    public int getWeightFrom() {
        return mWeightFrom;
    }

    /**
     * 获取权重区间结束值
     */
    public int getWeightTo() {
        return mWeightTo;
    }

    /**
     * 获取标签ID
     */
    public int getId() {
        return mId;
    }

    /**
     * 设置标签名
     */
    public void setTipName(String mTipName) {
        this.mTipName = mTipName;
    }
    /**
     * 设置权重起始值
     */
    public void setWeightFrom(int mWeightFrom) {
        this.mWeightFrom = mWeightFrom;
    }

    /**
     * 设置权重结束值
     */
    public void setWeightTo(int mWeightTo) {
        this.mWeightTo = mWeightTo;
    }

    /**
     * 设置标签ID
     */
    public void setId(int mId) {
        this.mId = mId;
    }
}
