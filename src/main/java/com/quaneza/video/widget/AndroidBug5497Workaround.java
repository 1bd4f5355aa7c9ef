/*
 * Resizes the first child of the activity's content frame whenever the visible window height
 * changes, such as when the soft keyboard opens or closes. It only applies to activities that
 * report a transparent status bar. A global layout listener posts each check to run after the
 * current layout pass. The check compares the visible frame height with the last height it handled
 * and rewrites the child's FrameLayout height in place.
 */
package com.quaneza.video.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.quaneza.video.R;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.util.VersionUtils;

/**
 * Android Bug 解决方案
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(ThemeBasedActivity activity) {
        if (activity == null) {
            return;
        }
        if (activity.isTransparentStatusBarAble()) {
            // The instance is not stored here; the layout listener registered in the constructor
            // holds the only reference to it.
            new AndroidBug5497Workaround(activity);
        }
    }

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    int statusBarHeight = 0;
    int statusBarOffset = 0;
    private int lastOrientation = -1;

    int extraOffset = 0;

    private AndroidBug5497Workaround(final ThemeBasedActivity activity) {
        statusBarHeight = activity.getStatusBarHeight();
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                activity.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        possiblyResizeChildOfContent(activity);
                    }
                }, 0L);
            }
        });
        // The listener only posts work, so these params are always assigned before the first
        // resize check reads them.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent(final ThemeBasedActivity activity) {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first check always runs.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: with a root height of 1920 and a visible height of 1100, the difference of
            // 820 is more than 480, so the height becomes 1100 plus statusBarOffset.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference + statusBarOffset;
            } else {
                if (GlobalData.screenHeight == statusBarHeight + usableHeightNow || VersionUtils.isMezuKitkat()) {
                    // The offset is remembered and added to every later keyboard-open height.
                    statusBarOffset = statusBarHeight;
                }
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();

            View reqeustLayout = mChildOfContent.findViewById(R.id.android_bug_need_reqeust_layout);
            // The extra layout request is skipped for a WebView and for a missing view.
            if (!(reqeustLayout instanceof WebView) && reqeustLayout != null) {
                reqeustLayout.requestLayout();
            }

            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The visible display frame leaves out the area covered by the keyboard, so this height
        // shrinks when the keyboard opens.
        return (r.bottom - r.top);
    }
}
