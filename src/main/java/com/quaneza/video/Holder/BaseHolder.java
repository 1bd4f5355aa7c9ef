/*
 * Base for list row holders: it ties one data item of type Data to its hosting ThemeBasedActivity
 * and a row position, and setData lets the same holder be rebound to another item.
 */
package com.quaneza.video.Holder;

import com.quaneza.video.ui.ThemeBasedActivity;

public class BaseHolder<Data> {


    private Data mData;

    private ThemeBasedActivity activity;
    /**
     * Protected so subclasses can read it directly; stays 0 until setPosition is called.
     */
    protected int position;

    public BaseHolder(ThemeBasedActivity activity, Data data) {
        mData = data;
        this.activity = activity;
    }

    public ThemeBasedActivity getActivity() {
        return activity;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public Data getData() {
        return mData;
    }

    public void setData(Data data) {
        mData = data;
    }


}
