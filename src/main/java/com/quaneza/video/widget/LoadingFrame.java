/*
 * A FrameLayout that stacks alternative state views (unloaded, loading, offline, no content) and
 * swaps in a subclass-built loaded view once data has been loaded. The constructors capture the
 * ThemeBasedActivity and call init, which asks the overridable factory methods for each state view
 * and adds them in that order. show() drives a small state machine: from UNLOADED it shows the
 * loading view and runs a LoadingTask, either directly or through the loader workgroup. The task
 * calls the subclass's load and then onLoadResult, which shows the offline view on failure, or
 * attaches the loaded view (or the no-content view when hasContent() is false). mState, changed
 * under synchronized(this) in show, reset, setLoading, resetNo and showTargetView and also by
 * onLoadResult, decides whether a later show() reloads, is ignored or calls onRefresh.
 */
package com.quaneza.video.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaneza.video.R;
import com.quaneza.video.async.BackgroundTask;
import com.quaneza.video.async.ThreadPool;
import com.quaneza.video.async.UIBackgroundTask;
import com.quaneza.video.async.net.AsyncContentLoader;
import com.quaneza.video.ui.SlidingActivity;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A special loading frame which can display a loading layout, a offline
 * layout and a loaded layout. By using this widget, you can do the loading work
 * asynchronously in background and provide a more smooth UI to user.
 */
@SuppressLint("NewApi")
public abstract class LoadingFrame extends FrameLayout implements
        View.OnClickListener {

    /**
     * Initial state, and the state after a failed load, after reset, or after a no-content result
     * when isResetOnNoContent() is true; show() starts a new load only from here.
     */
    public static final int STATE_UNLOADED = 0;

    /**
     * Set by show() when a task is started, and by setLoading(); while in this state show() only
     * logs.
     */
    public static final int STATE_LOADING = 1;

    /**
     * Set after a successful load with content, or without content when isResetOnNoContent() is
     * false; show() then calls onRefresh() instead of reloading.
     */
    public static final int STATE_LOADED = 2;
    /**
     * Index assigned through setPosition and left for subclasses to read.
     */
    protected int position;

    /**
     * Theme-aware host activity; it stays null when the context is not a ThemeBasedActivity, yet
     * init and the default factories call into it, so those paths need such a context.
     */
    private ThemeBasedActivity mActivity;

    // -- Internal
    private LoadingTask mCurrentLoadingTask;
    private int mState;
    private View mUnloadedView;
    private View mLoadingView;
    private View mOfflineView;
    private View mNoContentView;
    /**
     * Subclass view from createLoadedView, or mNoContentView itself after a load without content;
     * show() detaches it before the next load.
     */
    private View mLoadedView;
    /**
     * Optional view from createBackgroundView, added just below mLoadedView and removed together
     * with it by show().
     */
    private View mBackgroundView;
    private String mTips;
    /**
     * The two retry controls built by createOfflineView (index 0 in the default layout, index 1 in
     * the landscape layout), kept so onChangeTheme can restyle them.
     */
    private TextView[] retryBtn;
    /**
     * Every container created by createOfflineView, so changeOfflineView can switch each one back
     * to its default layout; it must exist before createOfflineView runs, which is why init
     * creates it first.
     */
    private List<RelativeLayout> offlineLayout;
    /**
     * Spinner image from createLoadingView, restyled by onChangeTheme.
     */
    private MarketImageView progress;


    // -- Image views
    private ImageView imgView_portrait;
    private ImageView imgView_landscape;
    /**
     * Tip text under the spinner; setLoadingText writes to it.
     */
    private TextView mTextTips;

    // -- Getters --
    public String getTips() {
        return mTips;
    }

    public View getLoadedView() {
        return mLoadedView;
    }

    public int getState() {
        return mState;
    }


    /**
     * Reports GONE when no no-content view exists, so callers can treat a missing view as hidden.
     */
    public int getNoContentViewVisiblity() {
        if (mNoContentView != null) {
            return mNoContentView.getVisibility();
        }
        return View.GONE;
    }

    /**
     * 设置LoadingFrame中的文字
     */
    public void setLoadingText(final String text) {
        // The update is queued through the activity rather than applied here, so it can be called
        // from the loading thread; text and view are checked only when the runnable runs, and
        // empty text leaves the current tip unchanged.
        mActivity.post(new Runnable() {

            @Override
            public void run() {
                if ((!StringUtils.isEmpty(text)) && (mTextTips != null)) {
                    mTextTips.setText(text);
                    mTextTips.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Called from every constructor, so subclass overrides of the factory and is* hooks run before
     * the subclass's own field initializers and must not rely on them. Children are added in the
     * order unloaded, loading, offline, no content, so later ones draw above earlier ones in the
     * frame.
     */
    private void init() {
        if (isTransparentBackground()) {
            setBackgroundColor(0x00000000);
        } else {
            // Opaque theme colour unless the subclass asks for a transparent background.
            setBackgroundDrawable(mActivity
                    .getResDrawable(R.color.general_rule_c_4));
        }

        mState = STATE_UNLOADED;

        // create unloaded view
        mUnloadedView = createUnloadedView();
        // One params object is shared by every addView below; all state views fill the frame.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        if (mUnloadedView != null) {
            mUnloadedView.setTag("mUnloadedView");
            addView(mUnloadedView, params);
        }
        // create loading view
        mLoadingView = createLoadingView();
        if (mLoadingView != null) {
            mLoadingView.setTag("mLoadingView");
            addView(mLoadingView, params);
            // When starting offline, the loading view is hidden and the offline view below is
            // shown instead; no load is started by init.
            if (isStartOffline()) {
                mLoadingView.setVisibility(View.GONE);
            }
        }

        // create offline view
        offlineLayout = new ArrayList<RelativeLayout>();
        mOfflineView = createOfflineView();
        if (mOfflineView != null) {
            mOfflineView.setTag("mOfflineView");
            addView(mOfflineView, params);
            if (isStartOffline()) {
                mOfflineView.setVisibility(View.VISIBLE);
            } else {
                mOfflineView.setVisibility(View.GONE);
            }
        }
        // after call this function,
        // loadingview,loadedview and offlineview all could be null
        // 3 view could be modified by sub class
        // create no content view
        mNoContentView = createNoContentView();
        if (mNoContentView != null) {
            mNoContentView.setVisibility(View.GONE);
            // consume clicks so they don't reach the views below
            mNoContentView.setClickable(true);
            // A subclass may return a view it has already attached elsewhere; only a parentless
            // view is added here.
            if (mNoContentView.getParent() == null) {
                addView(mNoContentView, params);
            }

        }

    }

    /**
     * Each constructor assigns mActivity before init because init's background setup and the
     * default view factories dereference it.
     */
    public LoadingFrame(Context context) {
        super(context);

        if (context instanceof ThemeBasedActivity) {
            mActivity = (ThemeBasedActivity) context;
        }

        init();
    }

    public LoadingFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof ThemeBasedActivity) {
            mActivity = (ThemeBasedActivity) context;
        }
        init();
    }

    public LoadingFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context instanceof ThemeBasedActivity) {
            mActivity = (ThemeBasedActivity) context;
        }
        init();
    }

    // -- Convenience methods. Should be overwrite by subclasses --
    protected boolean isTransparentBackground() {
        return false;
    }

    /**
     * When true, init shows the offline view instead of the loading view at construction.
     */
    protected boolean isStartOffline() {
        return false;
    }

    /**
     * When true, show() runs load() and onLoadResult on the calling thread inside its synchronized
     * block instead of queueing the task.
     */
    public boolean isSynLoad() {
        return false;
    }

    /**
     * When true, a successful load removes this frame from its parent and adds the loaded view to
     * that parent instead; the background view is not added in that case.
     */
    protected boolean shouldReplaceParent() {
        return false;
    }

    /**
     * Optional view placed under the loaded view after a load with content; none by default.
     */
    public View createBackgroundView() {
        return null;
    }

    /**
     * 子类必须实现该方法，用于返回数据加载成功后需要显示的视图
     */
    public abstract View createLoadedView();

    /**
     * 子类可以继承此方法，用于LoadingFrame的状态处于unloaded时(即在等待数据加载时)的显示
     *
     * @return 如果返回值是null, 那么unloaded view这个View将不会被添加到视图中。
     */
    public View createUnloadedView() {
        return null;
    }

    public boolean isShowLoading() {
        return true;
    }

    public boolean isOtherViewCoverOffline() {
        return false;
    }

    /**
     * 子类必须实现该方法，在该方法中进行数据加载的操作。这个方法将会在后台线程中执行。
     *
     * @param parent 可以作为inflating view的根view
     * @return {@code true} 数据加载成功 <br>
     * {@code false} 数据加载失败
     */
    public abstract boolean load(final View parent);

    /**
     * Decides the state after a load without content: true returns to UNLOADED so the next show()
     * reloads, false sets LOADED so the next show() calls onRefresh.
     */
    protected boolean isResetOnNoContent() {
        return true;
    }

    /**
     * called after loading succeeds to decide whether the loaded view or the
     * no content view is shown; the child class can override it
     */
    public boolean hasContent() {
        // Queried once per successful load inside onLoadResult; false routes the result to the
        // no-content view instead of createLoadedView.
        return true;
    }

    /**
     * Called after a failed load has shown the offline view, with mState already UNLOADED.
     */
    protected void onLoadFailed() {
    }

    /**
     * Read once, by createNoContentView; true makes both refresh buttons INVISIBLE, so they keep
     * their space in the layout.
     */
    protected boolean isRetryHidden() {
        return false;
    }


    /**
     * Cancels through the shared loader instance, not through mCurrentLoadingTask, and leaves
     * mState as it is.
     */
    public void cancelLoad() {
        AsyncContentLoader.getInstance().cancelExecutingTasks();
    }

    /**
     * 完成页面的配置，包括加载的状态、加载中页面还有加载完成后页面
     */
    public void show() {

        // The whole transition runs under the frame's lock, so concurrent show(), reset() or
        // setLoading() calls see a consistent mState.
        synchronized (this) {
            switch (mState) {
                case LoadingFrame.STATE_UNLOADED:
                    LogUtils.d("Current state is UNLOADED, start to load!");
                    mState = STATE_LOADING;

                    // if last ui is mLoadedView,we will remove it from parent
                    if (mLoadedView != null) {
                        // If the last result had no content, mLoadedView is mNoContentView, so
                        // this detaches the no-content view from the frame; resetNo scans the
                        // children and re-adds it.
                        removeView(mLoadedView);
                        if (mBackgroundView != null) {
                            removeView(mBackgroundView);
                            mBackgroundView = null;
                        }
                        mLoadedView = null;

                    }

                    // Leaves only the loading view visible among the offline, loading and
                    // no-content views; the unloaded view is not touched here.
                    if (mOfflineView != null) {
                        mOfflineView.setVisibility(View.GONE);
                    }
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                    if (mNoContentView != null) {
                        mNoContentView.setVisibility(View.GONE);
                    }

                    // create and start the async loading task
                    // if there is a old task, we would cancel it
                    if (mCurrentLoadingTask != null) {
                        // The older task is cancelled so that only the newest one is tracked by
                        // mCurrentLoadingTask.
                        mCurrentLoadingTask.cancel();
                    }
                    mCurrentLoadingTask = new LoadingTask();

                    // Synchronous path: load runs on the calling thread while the lock is held,
                    // and its result goes straight to onLoadResult. mLoadedView was cleared above,
                    // so load receives null as parent here, while the async path passes
                    // mLoadingView.
                    if (isSynLoad()) {
                        // Status is set by hand around the direct call so the task reports
                        // running, then finished.
                        mCurrentLoadingTask.mStatus = BackgroundTask.Status.RUNNING;
                        mCurrentLoadingTask.onLoadResult(load(mLoadedView));
                        mCurrentLoadingTask.mStatus = BackgroundTask.Status.FINISHED;
                    } else {
                        // Async path: the workgroup runs the task, whose doInBackground calls
                        // loadContent and whose onPostExecute hands the Boolean to onLoadResult.
                        getAsyncContentLoader().addTask(mCurrentLoadingTask);
                    }
                    break;
                case LoadingFrame.STATE_LOADING:
                    LogUtils.d("Current state is LOADING, do nothing!");
                    break;

                case LoadingFrame.STATE_LOADED:
                    LogUtils.d("Current state is LOADED, refresh!");
                    // Already loaded: no reload happens, only the subclass refresh hook runs; a
                    // reload needs reset() first.
                    onRefresh();
                    break;
            }
        }

    }

    /**
     * Overridable target for the async LoadingTask; the default is the shared AsyncContentLoader
     * instance.
     */
    public ThreadPool.Workgroup getAsyncContentLoader() {
        return AsyncContentLoader.getInstance();
    }

    /**
     * Height in pixels of a spacer added under the spinner and tip; 0 adds none.
     */
    protected int getLoadingViewPaddingBottom() {
        return 0;
    }

    /**
     * Bottom padding in pixels applied to both offline layouts; 0 leaves their padding as
     * inflated.
     */
    protected int getOfflineViewPaddingBottom() {
        return 0;
    }

    /**
     * 重置加载状态
     */
    public void reset() {
        // Returns to UNLOADED so the next show() loads again. Only the loading, loaded and
        // unloaded views change, so an offline or no-content view that is showing stays visible.
        synchronized (this) {
            mState = STATE_UNLOADED;

            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }

            if (mLoadedView != null) {
                mLoadedView.setVisibility(View.GONE);
            }
            if (mUnloadedView != null) {
                mUnloadedView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Puts up the loading view and sets LOADING without creating a task, so a later show() only
     * logs until the state is changed again.
     */
    public void setLoading() {
        synchronized (this) {
            mState = STATE_LOADING;

            if (mUnloadedView != null) {
                mUnloadedView.setVisibility(View.GONE);
            }
            if (mLoadedView != null) {
                mLoadedView.setVisibility(View.GONE);
            }
            if (mNoContentView != null) {
                mNoContentView.setVisibility(View.GONE);
            }

            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Shows the no-content view alone and sets UNLOADED, so the next show() hides it and reloads.
     * Requires mNoContentView to be non-null.
     */
    public void resetNo() {
        synchronized (this) {

            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
            if (mLoadedView != null) {
                mLoadedView.setVisibility(View.GONE);
            }
            if (mUnloadedView != null) {
                mUnloadedView.setVisibility(View.GONE);
            }
            if (mOfflineView != null) {
                mOfflineView.setVisibility(View.GONE);
            }
            if (mBackgroundView != null) {
                mBackgroundView.setVisibility(View.GONE);
            }
            findNoContentImg();

            mNoContentView.setVisibility(View.VISIBLE);
            mState = STATE_UNLOADED;
            boolean isSame = false;
            // show() may have detached the no-content view when it was last used as mLoadedView,
            // so it is re-added as a full-size child when this scan does not find it.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) == mNoContentView) {
                    isSame = true;
                    break;
                }
            }
            if (!isSame) {
                addView(mNoContentView, new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            }
        }
    }

    /**
     * Only TypeOfflineView is handled; any other type leaves the frame unchanged.
     */
    public void showTargetView(EViewType viewType, Drawable imgId) {
        switch (viewType) {

            case TypeOfflineView:
                synchronized (this) {

                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    if (mLoadedView != null) {
                        mLoadedView.setVisibility(View.GONE);
                    }
                    if (mUnloadedView != null) {
                        mUnloadedView.setVisibility(View.GONE);
                    }
                    if (mNoContentView != null) {
                        mNoContentView.setVisibility(View.GONE);
                    }
                    if (mBackgroundView != null) {
                        mBackgroundView.setVisibility(View.GONE);
                    }

                    // A non-null drawable replaces the icon in the default offline container
                    // (R.id.innercontainer); this relies on the layout built by createOfflineView.
                    if (imgId != null) {
                        View innercontainer = mOfflineView
                                .findViewById(R.id.innercontainer);
                        ImageView img = (ImageView) innercontainer
                                .findViewById(R.id.img_icon);
                        img.setImageDrawable(imgId);

                    }
                    mOfflineView.setVisibility(View.VISIBLE);
                    // UNLOADED lets a retry, which calls show(), start a fresh load.
                    mState = STATE_UNLOADED;
                    boolean isSame = false;
                    // Re-adds the offline view if it is no longer a child of this frame.
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i) == mOfflineView) {
                            isSame = true;
                            break;
                        }
                    }
                    if (!isSame) {
                        addView(mOfflineView, new RelativeLayout.LayoutParams(
                                LayoutParams.FILL_PARENT,
                                LayoutParams.FILL_PARENT));
                    }

                }
                break;
        }
    }

    /**
     * Hook called by show() in the LOADED state; does nothing by default.
     */
    public void onRefresh() {

    }

    /**
     * Measures with AT_MOST of this frame's size and places the view inside the padding at once,
     * giving it bounds before it is attached. For a 1080 px wide frame with 20 px left and right
     * padding, left is 20 and right is 1080 - 20 - 20 = 1040.
     */
    private void measureAndLayoutLoadedView(View loadedView) {

        loadedView.measure(MeasureSpec.makeMeasureSpec(getWidth(),
                MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(),
                MeasureSpec.AT_MOST));
        int right = getRight() - getLeft() - getPaddingLeft()
                - getPaddingRight();
        int bottom = getBottom() - getTop() - getPaddingTop()
                - getPaddingBottom();

        loadedView.layout(getPaddingLeft(), getPaddingTop(), right, bottom);

    }

    /**
     * Looks for the icon inside the default no-content container; returns null when the view has
     * no R.id.innercontainer. Requires mNoContentView to be non-null.
     */
    public ImageView findNoContentImg() {

        View innercontanier = mNoContentView.findViewById(R.id.innercontainer);
        if (innercontanier != null) {
            ImageView img = (ImageView) innercontanier
                    .findViewById(R.id.img_icon);
            return img;
        }


        return null;

    }

    /**
     * Builds a vertical, centred column: spinner, tip text with a top margin, and an optional
     * spacer. Called from init, so it relies on mActivity already being set.
     */
    public View createLoadingView() {

        LinearLayout request = new LinearLayout(getContext());
        request.setOrientation(LinearLayout.VERTICAL);
        request.setGravity(Gravity.CENTER);

        progress = new MarketImageView(getContext());
        progress.setImageDrawable(mActivity.getThemeDrawable(R.drawable.video_spinner));

        // add tips
        mTextTips = new TextView(mActivity);

        mTextTips.setGravity(Gravity.CENTER_HORIZONTAL);
        mTextTips.setGravity(Gravity.CENTER_HORIZONTAL);
        mTextTips.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_5));
        mTextTips.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mActivity.getDimensionPixel(R.dimen.no_content_page_text_size));
        // mTips wins when it is non-empty; otherwise the generic loading string is shown.
        if (!StringUtils.isEmpty(mTips)) {
            mTextTips.setText(mTips);
        } else {
            mTextTips.setText(mActivity.getString(R.string.loading));
        }

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER_HORIZONTAL;
        request.addView(progress, param);

        // update the margintop
        LinearLayout.LayoutParams textParam =
        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textParam.topMargin = mActivity.dip2px(6.0f);
        textParam.gravity = Gravity.CENTER_HORIZONTAL;
        // add tips
        request.addView(mTextTips, textParam);

        // The spacer sits under the centred content, so it shifts the spinner and text up by half
        // its height: a padding of 100 px moves them up 50 px.
        int loadingPadding = getLoadingViewPaddingBottom();
        if (loadingPadding != 0) {
            LinearLayout.LayoutParams dummy = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, loadingPadding);
            request.addView(new View(mActivity), dummy);
        }

        return request;
    }

    /**
     * Builds a full-size container holding two alternative layouts, the default one with id
     * innercontainer and a second with id landscape, and only the first is visible at first. Both
     * retry controls call show(), which restarts loading because a failed load leaves the state
     * UNLOADED.
     */
    public View createOfflineView() {

        RelativeLayout upHalf = new RelativeLayout(getContext());
        upHalf.setId(R.id.offline_view);
        upHalf.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        View offline = mActivity
                .inflate(R.layout.offline_layout);
        offline.setId(R.id.innercontainer);

        imgView_portrait = (ImageView) offline.findViewById(R.id.img_icon);
        imgView_portrait.setImageResource(R.drawable.bg_no_comment);

        // Two slots: the default Button and the landscape refresh control.
        retryBtn = new TextView[2];
        Button btn = (Button) offline.findViewById(R.id.btn_offline_retry);
        btn.setBackgroundDrawable(mActivity
                .getThemeDrawable(R.drawable.btn_normal));
        btn.setTextColor(mActivity.getResources().getColor(R.color.txt_color));
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                mActivity.getDimensionPixel(R.dimen.loading_frame_btn_width),
                mActivity.getDimensionPixel(R.dimen.list_item_op_height));
        btnParams.addRule(RelativeLayout.BELOW, R.id.txt_offline);
        btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        btnParams.setMargins(
                0,
                mActivity
                        .getDimensionPixel(R.dimen.loading_frame_btn_margin_right),
                0, 0);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingFrame.this.show();
            }
        });
        retryBtn[0] = btn;

        View offline_3G = mActivity
                .inflate(R.layout.landscape_btn_no_content_layout);
        imgView_landscape = (ImageView) offline_3G.findViewById(R.id.img_icon);
        TextView landscape_refresh = (TextView) offline_3G
                .findViewById(R.id.txt_no_content);
        imgView_landscape.setImageResource(R.drawable.bg_no_comment);
        landscape_refresh.setText(R.string.offline_text);
        landscape_refresh.setTextColor(Color.BLACK);
        landscape_refresh.setTextSize(18f);
        offline_3G.setId(R.id.landscape);

        TextView landscape_btn = (TextView) offline_3G
                .findViewById(R.id.btn_no_content_refresh);
        landscape_btn.setBackgroundDrawable(mActivity
                .getThemeDrawable(R.drawable.btn_normal));
        landscape_btn.setTextColor(mActivity.getResources().getColor(
                R.color.txt_color));
        landscape_btn.setText(R.string.retry);
        btnParams.addRule(RelativeLayout.BELOW, R.id.txt_offline);
        btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        btnParams.setMargins(
                0,
                mActivity
                        .getDimensionPixel(R.dimen.loading_frame_btn_margin_right),
                0, 0);
        landscape_btn.setLayoutParams(btnParams);
        landscape_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingFrame.this.show();
            }
        });
        retryBtn[1] = landscape_btn;

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The same bottom padding goes to the content body of both layouts, so switching between
        // them keeps the same bottom inset.
        int offlinePadding = getOfflineViewPaddingBottom();
        if (offlinePadding != 0) {
            View content = offline.findViewById(R.id.offline_content);
            content.setPadding(0, 0, 0, offlinePadding);
            View content3G = offline_3G.findViewById(R.id.relative_content);
            content3G.setPadding(0, 0, 0, offlinePadding);
        }

        // Both layouts share one params object and fill and centre in the container.
        upHalf.addView(offline, param);
        upHalf.addView(offline_3G, param);
        upHalf.findViewById(R.id.innercontainer).setVisibility(View.VISIBLE);
        upHalf.findViewById(R.id.landscape).setVisibility(View.GONE);

        // if add more offline layout,add it to private member
        offlineLayout.add(upHalf);

        return upHalf;

    }

    /**
     * Switches every offline container back to its default layout and hides the landscape one.
     */
    public void changeOfflineView() {
        for (int i = 0; i < offlineLayout.size(); i++) {
            if (offlineLayout != null) {
                offlineLayout.get(i).findViewById(R.id.innercontainer)
                        .setVisibility(View.VISIBLE);
                offlineLayout.get(i).findViewById(R.id.landscape)
                        .setVisibility(View.GONE);
            }

        }
    }

    /**
     * Same switch for the no-content view: shows the default container and hides the scroll
     * container that wraps the landscape layout; returns early when there is no such view.
     */
    public void changNoContentView() {
        if (mNoContentView == null) {
            return;
        }
        View upbtn = mNoContentView.findViewById(R.id.innercontainer);
        if (upbtn != null) {
            upbtn.setVisibility(View.VISIBLE);
        }
        View upimg = mNoContentView.findViewById(R.id.scrollcontainer);
        if (upimg != null) {
            upimg.setVisibility(View.GONE);

        }

    }

    /**
     * Builds two alternative layouts: the landscape layout wrapped in a ScrollView (id
     * scrollcontainer) and the default layout (id innercontainer), which is shown by default. Each
     * has a refresh control that gets the subclass's text and listener, or this frame as listener,
     * in which case onClick handles it.
     */
    public View createNoContentView() {
        // use relative layout to make it always centered
        RelativeLayout noContentView = new RelativeLayout(mActivity);
        noContentView.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ScrollView scrollcontainer = new ScrollView(mActivity);
        RelativeLayout upimg = (RelativeLayout) RelativeLayout.inflate(
                getContext(), R.layout.landscape_btn_no_content_layout, null);

        RelativeLayout upbtn = (RelativeLayout) RelativeLayout.inflate(
                getContext(), R.layout.btn_no_content_layout, null);

        upimg.setId(R.id.landscape);
        upbtn.setId(R.id.innercontainer);

        TextView landscape_btn = (TextView) upimg
                .findViewById(R.id.btn_no_content_refresh);

        landscape_btn.setBackgroundDrawable(mActivity
                .getThemeDrawable(R.drawable.btn_normal));
        // A null text keeps the inflated button label; the same value is applied to both buttons
        // below.
        String btnText = getNoContentBtnTxtString();
        if (btnText != null) {
            landscape_btn.setText(btnText);
        }
        // Without a subclass listener, clicks go to onClick, which matches on
        // R.id.btn_no_content_refresh.
        OnClickListener onclick = getNoContentBtnClickListener();
        if (onclick == null) {
            landscape_btn.setOnClickListener(this);
        } else {
            landscape_btn.setOnClickListener(onclick);
        }
        boolean retryHidden = isRetryHidden();
        if (retryHidden) {
            landscape_btn.setVisibility(View.INVISIBLE);
        }

        TextView btn = (TextView) upbtn.findViewById(R.id.btn_no_content_refresh);

        btn.setBackgroundDrawable(mActivity
                .getThemeDrawable(R.drawable.btn_normal));

        if (btnText != null) {
            btn.setText(btnText);
        }
        if (onclick == null) {
            btn.setOnClickListener(this);
        } else {
            btn.setOnClickListener(onclick);
        }
        if (retryHidden) {
            btn.setVisibility(View.INVISIBLE);
        }

        // Applies the subclass text to both layouts; null or empty text keeps the inflated text.
        setRefreshTxt(upimg, upbtn, getNoContentTxtString());

        // add to scrollcontainer
        scrollcontainer.setId(R.id.scrollcontainer);
        // fillViewport lets the wrapped layout stretch to the scroll view's height when it is
        // shorter.
        scrollcontainer.setFillViewport(true);
        scrollcontainer.addView(upimg, params);

        // apply the bottom padding requested by the subclass
        int bottomPadding = getNoContentViewBottomPadding();
        // The same bottom padding goes to the content bodies of both layouts.
        if (bottomPadding != 0) {
            View content = upimg.findViewById(R.id.relative_content);
            content.setPadding(0, 0, 0, bottomPadding);

            View content3G = upbtn.findViewById(R.id.no_content_body);
            content3G.setPadding(0, 0, 0, bottomPadding);

        }
        // Added in this order, so findViewById on the no-content view reaches children of the
        // scroll container before those of the default layout.
        noContentView.addView(scrollcontainer, params);
        noContentView.addView(upbtn, params);

        // set up btn as default
        noContentView.findViewById(R.id.scrollcontainer).setVisibility(
                View.GONE);
        noContentView.findViewById(R.id.innercontainer).setVisibility(
                View.VISIBLE);
        return noContentView;

    }

    protected int getNoContentViewBottomPadding() {
        return 0;
    }

    /**
     * Text for both no-content layouts, read when the view is built and again after each load
     * without content.
     */
    protected String getNoContentTxtString() {
        return null;
    }

    protected String getNoContentBtnTxtString() {
        return null;
    }

    /**
     * Listener for both refresh buttons; null makes this frame the listener.
     */
    protected OnClickListener getNoContentBtnClickListener() {
        return null;
    }

    /**
     * True only when an offline view exists and is VISIBLE.
     */
    public boolean isOfflineViewShown() {
        return (mOfflineView != null && mOfflineView.getVisibility() == View.VISIBLE);

    }

    /**
     * Background task for perform the loading procedures.
     *
     */
    class LoadingTask extends UIBackgroundTask {

        @Override
        protected void onPostExecute(Object result) {
            onLoadResult((Boolean) result);
        }

        @Override
        protected Object doInBackground() {
            return loadContent();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onProgress((Void[]) values);
        }

        @Override
        protected boolean onPrepare(Object... params) {
            return false;
        }

        /**
         * Runs from doInBackground: lowers the thread's priority to background, skips work when
         * the activity is finishing, and passes mLoadingView to load as the inflation parent.
         */
        protected Boolean loadContent() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            if (mActivity != null && mActivity.isFinishing()) {
                // A finishing activity counts as a failed load.
                return false;
            }
            return load(mLoadingView);
        }

        protected void onProgress(Void... values) {
        }

        /**
         * Applies a load result to the views and mState; reached from onPostExecute or, with
         * isSynLoad(), directly from show().
         */
        protected void onLoadResult(Boolean result) {

            // Nothing changes while the activity is finishing, so mState stays LOADING.
            if (mActivity != null && mActivity.isFinishing()) {
                return;
            }
            // Failure: back to UNLOADED, the loading view is swapped for the offline view, then
            // the subclass hook runs.
            if (result == false) {
                mState = STATE_UNLOADED;
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                    mOfflineView.setVisibility(View.VISIBLE);
                }
                onLoadFailed();
            } else {

                // hasContent() is read once and reused below for the layout override and the final
                // state.
                boolean hasContent = hasContent();
                // inflate and layout loaded view
                if (hasContent) {
                    mLoadedView = createLoadedView();
                    mBackgroundView = createBackgroundView();
                    if (mNoContentView != null) {
                        mNoContentView.setVisibility(View.GONE);
                    }
                } else {
                    if (mNoContentView != null) {
                        setRefreshTxt(mNoContentView.findViewById(R.id.landscape), mNoContentView.findViewById(R.id.innercontainer), getNoContentTxtString());
                        findNoContentImg();
                        mNoContentView.setVisibility(View.VISIBLE);
                    }
                    // The no-content view stands in as the loaded view, so the attach steps below
                    // move it to the end of the children, and show() later detaches it through
                    // mLoadedView.
                    mLoadedView = mNoContentView;
                }

                if (mLoadedView != null) {

                    // A view can have only one parent, so it is detached from any current parent
                    // before it is added again below.
                    ViewParent p = mLoadedView.getParent();
                    if (p instanceof ViewGroup) {
                        ((ViewGroup) p).removeView(mLoadedView);
                    }
                    // Normalises the layout params: none becomes full-size RelativeLayout params,
                    // other types are copied by width and height, and existing RelativeLayout
                    // params are kept. The background view gets the same new params in the first
                    // two cases.
                    ViewGroup.LayoutParams params = mLoadedView.getLayoutParams();
                    if (params == null) {

                        mLoadedView
                                .setLayoutParams(new RelativeLayout.LayoutParams(
                                        LayoutParams.FILL_PARENT,
                                        LayoutParams.FILL_PARENT));
                        if (mBackgroundView != null) {
                            mBackgroundView.setLayoutParams(new RelativeLayout.LayoutParams(
                                    LayoutParams.FILL_PARENT,
                                    LayoutParams.FILL_PARENT));
                        }

                    } else if (!(params instanceof RelativeLayout.LayoutParams)) {
                        mLoadedView
                                .setLayoutParams(new RelativeLayout.LayoutParams(
                                        params.width, params.height));
                        if (mBackgroundView != null) {
                            mBackgroundView.setLayoutParams(new RelativeLayout.LayoutParams(
                                    params.width, params.height));
                        }
                    }

                    mLoadedView.setVisibility(View.VISIBLE);

                    // Measured and laid out before it is attached.
                    measureAndLayoutLoadedView(mLoadedView);

                    // Subclass override params replace the normalised ones, but only when real
                    // content was loaded.
                    if (getLoadViewSpecialLayoutParams() != null && hasContent) {
                        mLoadedView
                                .setLayoutParams(getLoadViewSpecialLayoutParams());
                        if (mBackgroundView != null) {
                            mBackgroundView.setLayoutParams(getLoadViewSpecialLayoutParams());
                        }
                    }

                    // add loaded view to this sub-class of LoadingFrame
                    ViewParent partent = getParent();
                    // Replacing the parent: this frame leaves its parent and the loaded view is
                    // added at the end of that parent's children, without the background view.
                    if (shouldReplaceParent() && partent != null
                            && partent instanceof ViewGroup) {
                        ViewGroup parentGroup = (ViewGroup) partent;
                        parentGroup.removeView(LoadingFrame.this);
                        parentGroup.addView(mLoadedView);
                    } else {
                        // Otherwise the background view goes in first so the loaded view is drawn
                        // above it, and both sit above the state views added by init.
                        if (mBackgroundView != null) {
                            LoadingFrame.this.addView(mBackgroundView);
                        }
                        LoadingFrame.this.addView(mLoadedView);
                    }
                }

                // make loading view invisible
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }

                // Example: hasContent() false with the default isResetOnNoContent() gives
                // UNLOADED, so the next show() detaches the no-content view and reloads; any other
                // success gives LOADED.
                if (!hasContent && isResetOnNoContent()) {
                    mState = STATE_UNLOADED;
                } else {
                    mState = STATE_LOADED;
                }
            }
        }

    }

    /**
     * Optional params applied to the loaded and background views after a load with content; null
     * keeps the normalised ones.
     */
    protected RelativeLayout.LayoutParams getLoadViewSpecialLayoutParams() {
        return null;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPageID() {
        return -1;
    }

    /**
     * Handles refresh buttons that use this frame as listener: unless the host already is a
     * SlidingActivity, it starts SlidingActivity with FLAG_ACTIVITY_CLEAR_TASK. Clicks from views
     * with any other id are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_no_content_refresh) {
            if (!(mActivity instanceof SlidingActivity)) {

                Intent intent = new Intent();
                intent.setClass(mActivity, SlidingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mActivity.startActivity(intent);
            }
        }
    }

    /**
     * Posts the update with runOnUiThread so it may be called from any thread; does nothing
     * without a no-content view or an activity.
     */
    public void setNoContentViewPrompt(final int textId) {
        if (mNoContentView != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // With the default no-content view, findViewById walks children in order, so
                    // this first match is the text in the landscape layout inside the scroll
                    // container; the inner lookup below covers the default layout.
                    TextView noContentTxt = (TextView) mNoContentView.findViewById(R.id.txt_no_content);
                    if (noContentTxt != null) {
                        noContentTxt.setText(textId);
                    }
                    View inner = mNoContentView.findViewById(R.id.innercontainer);
                    TextView innerTxt = inner != null ? (TextView) inner.findViewById(R.id.txt_no_content) : null;
                    if (innerTxt != null) {
                        innerTxt.setText(textId);
                    }
                }
            });
        }
    }

    /**
     * Writes the same text to the txt_no_content view in both layouts; empty or null text changes
     * nothing. Both views must contain that id.
     */
    private void setRefreshTxt(View content, View innercontent, String text) {
        if (!StringUtils.isEmpty(text)) {
            TextView txt_content = (TextView) content.findViewById(R.id.txt_no_content);
            txt_content.setText(text);
            TextView txt_innercontent = (TextView) innercontent.findViewById(R.id.txt_no_content);
            txt_innercontent.setText(text);
        }
    }

    /**
     * This enum defines the default types of views that can be shown
     * in a {@link LoadingFrame} object.
     */
    public enum EViewType {
        /**
         * The view type of unloaded view, that is,
         * {@link LoadingFrame#createUnloadedView()}.
         */
        TypeUnloadedView,

        /**
         * The view type of loading view, that is,
         * {@link LoadingFrame#createLoadingView()}.
         */
        TypeLoadingView,

        /**
         * The view type of loaded view, that is,
         * {@link LoadingFrame#createLoadedView()}.
         */
        TypeLoadedView,

        /**
         * The view type of offline view, that is,
         * {@link LoadingFrame#createOfflineView()}.
         */
        TypeOfflineView,

        /**
         * The view type of no content view, that is,
         * {@link LoadingFrame#createNoContentView()}.
         */
        TypeNoContentView,

    }

    /**
     * 查看当前显示的界面是哪个界面
     */
    public View getCurrentVisibleView() {
        View view = null;
        // Returns the first VISIBLE child by index, which is the earliest added and lowest drawn;
        // a visible unloaded view added first by init is returned even when a loaded view is also
        // visible. Null when nothing is visible.
        for (int i = 0; i < getChildCount(); ++i) {
            if (getChildAt(i) != null
                    && getChildAt(i).getVisibility() == View.VISIBLE) {
                view = getChildAt(i);
                break;
            }
        }

        return view;
    }

    /**
     * Reapplies the theme button drawable to both retry controls and the theme spinner to the
     * progress image; the null checks cover subclasses whose factories did not build them.
     */
    public void onChangeTheme() {
        if (retryBtn != null) {
            for (int i = 0; i < retryBtn.length; i++) {
                retryBtn[i].setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.btn_normal));
            }
        }
        if (progress != null) {
            progress.setImageDrawable(mActivity.getThemeDrawable(R.drawable.video_spinner));
        }


    }

    private void setNoContentImg(ImageView imgView, Drawable drawable) {
        if (imgView != null && drawable != null) {
            return;
        }

    }

}
