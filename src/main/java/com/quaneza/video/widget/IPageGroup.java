package com.quaneza.video.widget;

import android.view.KeyEvent;
import android.view.View;

public interface IPageGroup {
    /**
     * Node handles are returned as long values.
     */
    long getRootUiNode();

    long getUiNode(int position);

    long getOpNode(int position);

    /**
     * 获得现在选中的页面
     */
    int getSelection();

    /**
     * 选择子标签页, viewpager以及tabbar都会选中该页
     *
     * @param index 页面
     */
    void selectPage(int index);

    /**
     * 选择子标签页, viewpager以及tabbar都会选中该页
     *
     * @param index        页面
     * @param showProgress 是否显示等待条
     */
    void selectPage(int index, boolean showProgress);

    /**
     * 当前标签被点击了
     */
    void currentTabClicked(int index);

    /**
     * 按键抬起事件
     *
     * @return 是否消耗该事件
     */
    public boolean onKeyUp(int keyCode, KeyEvent event);

    /**
     * 切换主题
     */
    void onChangeTheme();

    /**
     * Activity onPause 回调
     */
    void onActivityPause();

    /**
     * Activity onResume回调
     */
    void onActivityResume();

    /** 切换横竖屏全屏显示 **/
    void onOrientationChanged(boolean isFullScreen);

    /**
     * 标签栏控件
     *
     * @return view
     */
    View getTabBar();

    /**
     * menu退出完成回调
     */
    void closeMenu();

    void changeMenuState();

    /**
     * 隐藏menubar
     */
    void hide();

    /**
     * 显示menubar
     */
    void show();

    void onActivityDestroy();
}
