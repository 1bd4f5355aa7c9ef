package com.quaneza.video.widget;

/**
 * Lets list items know when the list starts flinging and when it comes to rest.
 */
public interface IScrollFlingAndIdleListener {
    /**
     * listview fling 回调
     */
    public void onScrollFling();

    /**
     * listview idle 回调
     */
    public void onScrollIdle();
}
