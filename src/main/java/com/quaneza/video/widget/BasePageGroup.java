/*
 * Builds a vertical screen of swipeable pages: an optional action bar, a tab bar, and a pager that
 * fills the remaining height. Every constructor runs init, which creates and adds the views and
 * then connects a PageAdapter to the pager and a TabAdapter to the tab bar. Both adapters take
 * their count from getPageCount. The page adapter builds one LoadingFrame per page key on first
 * request and caches it in loadingFrames, and that frame's callbacks forward to the abstract
 * loadPage, createLoadedView and onPageRefresh hooks. Tab selection and pager docking come back
 * through the listener methods and drive frame display, analysis path updates, onPageShown and
 * updateMenu.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.quaneza.video.R;
import com.quaneza.video.analysis.path.PathAnalysis;
import com.quaneza.video.ui.ThemeBasedActivity;

/**
 * Subclasses supply the page count, titles, loaded views, loading and refresh logic, and can
 * override the protected hooks to change the key scheme, styling and empty views.
 */
public abstract class BasePageGroup extends StickyNavLayout implements IPageGroup, PagerTabBar3.OnTabSelectListener,
        ViewPager.OnPageChangeListener {

    /** The page adapter, handle the view types for the pager. */
    public class PageAdapter implements Adapter {

        /**
         * Observers are not stored; the pager reads the count from getPageCount each time it asks.
         */
        @Override
        public void registerDataSetObserver(final DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(final DataSetObserver observer) {
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public Object getItem(final int position) {
            // Returns the cached frame, or null when getView has not yet built one for this
            // position.
            return getLoadingFrame(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public int getItemViewType(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // convertView is ignored; the cache guarantees one frame per page key, reused on later
            // calls.
            LoadingFrame frame = getLoadingFrame(position);
            if (frame == null) {
                // Each override captures position and forwards to the group's per-page hook, so
                // the frame holds no page logic itself.
                frame = new LoadingFrame(getActivity()) {

                    @Override
                    public boolean load(final View contentView) {
                        return loadPage(position, contentView);
                    }

                    @Override
                    public View createLoadedView() {
                        return BasePageGroup.this.createLoadedView(position);
                    }

                    @Override
                    public void onRefresh() {
                        // Goes through requestRefresh, which drops the request while the pager is
                        // scrolling or being dragged.
                        requestRefresh(position);
                    }

                    @Override
                    public boolean hasContent() {
                        return BasePageGroup.this.hasContent(position);
                    }

                    @Override
                    public View createNoContentView() {
                        final View result = BasePageGroup.this.createNoContentView(position);
                        // A null from the group hook falls back to the frame's default empty view.
                        return result != null ? result : super.createNoContentView();
                    }

                    @Override
                    public String getNoContentTxtString() {
                        return BasePageGroup.this.getNoContentText(position);
                    }
                };
                frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // Stored under the page key, not the raw position; getLoadingFrame looks frames up
                // the same way, so an overridden getPageKey changes both sides together.
                loadingFrames.put(getPageKey(position), frame);
            }
            return frame;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isEmpty() {
            return getCount() <= 0;
        }
    }

    /** The tab adapter, providing the tab views for the tab bar. */
    public class TabAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final TagView tagView;
            // A reused TagView keeps its one-time styling; only a new view gets single-line text,
            // horizontal padding and the bubble color.
            if (convertView instanceof TagView) {
                tagView = (TagView) convertView;
            } else {
                tagView = new TagView(getActivity(), 0, false);
                tagView.getTagTextView().setSingleLine(true);
                // The spacing value is applied as left and right padding, with no vertical
                // padding.
                tagView.setPadding(getTabBarVerticalSpacing(), 0, getTabBarVerticalSpacing(), 0);
                tagView.setBubbleTextColor(getActivity().getThemeColor(R.color.navi_bubble));
            }
            // mIsLandscape is fixed at construction and selects the action-bar color variant for
            // tab text in landscape.
            if(!mIsLandscape){
                tagView.setTagTextColor(getActivity().getThemeColorStateList(R.color.tab_tag));
            }else{
                tagView.setTagTextColor(getActivity().getThemeColorStateList(R.color.tab_tag_in_action_bar));
            }
            
            // Title, text size and hidden bubble are set on every bind, so a reused view shows no
            // values from another position; onPrepareTab runs last and can override any of them.
            tagView.setTagText(getPageTitle(position));
            tagView.setTagTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            tagView.setBubbleVisible(false);
            onPrepareTab(position, tagView);

            return tagView;
        }
    }

    public static final int ID_ACTION_BAR = R.id.action_bar;

    public static final int ID_TAB_BAR = R.id.tab_bar;

    /** Sort menu */
    public static final int MENU_SORT_INSTALLED = 0;
    /**
     * Installed-app sort submenu ids are 11–15 and local APK ones 16–20, distinct from the
     * top-level ids 0–9.
     */
    public static final int SUBMENU_INSTALLED_SORT_NAME = 11;
    public static final int SUBMENU_INSTALLED_SORT_TIME = 12;
    public static final int SUBMENU_INSTALLED_SORT_SIZE = 13;
    public static final int SUBMENU_INSTALLED_SORT_LOCATION = 14;
    public static final int SUBMENU_INSTALLED_SORT_STATUS = 15;

    /** Sort menu */
    public static final int MENU_SORT_LOCAL_APK = 1;
    public static final int SUBMENU_LOCALAPK_SORT_NAME = 16;
    public static final int SUBMENU_LOCALAPK_SORT_TIME = 17;
    public static final int SUBMENU_LOCALAPK_SORT_SIZE = 18;
    public static final int SUBMENU_LOCALAPK_SORT_LOCATION = 19;
    public static final int SUBMENU_LOCALAPK_SORT_STATUS = 20;

    /** Main menu */
    public static final int MENU_SEARCH = 2;
    public static final int MENU_FAVORITES = 3;
    public static final int MENU_THEME = 4;

    public static final int MENU_FEEDBACK = 5;
    public static final int MENU_SETTINGS = 6;
    public static final int MENU_ABOUT = 7;
    public static final int MENU_FEEDBACK_NEW = 8;
    public static final int MENU_EXIT = 9;
    protected ThemeBasedActivity activity;

    protected ActionBar actionBar;

    protected PagerTabBar3 tabBar;

    protected MarketViewPager viewPager;

    protected PageAdapter pageAdapter;

    /**
     * Keyed by getPageKey and filled lazily by PageAdapter.getView; a missing entry means the page
     * has not been requested yet.
     */
    protected SparseArray<LoadingFrame> loadingFrames;

    /**
     * Per-position sizes read by hasContent; a missing entry counts as 200.
     */
    protected SparseIntArray pageContentSizes;

    private String mPath;

    private boolean mIsLandscape = false;

    /**
     * Stays false until the first valid onPageDocked; show uses it to choose between selecting the
     * default page and reshowing the current frame.
     */
    private boolean mPageInited = false;

    private TabAdapter mTabAdapter;

    protected boolean mIsEmbedded = false;

    private int mDensityDpi;

    /**
     * The activity field is set when the context is a ThemeBasedActivity.
     */
    public BasePageGroup(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof ThemeBasedActivity) {
            this.activity = (ThemeBasedActivity) context;
        }
        // init runs inside this superclass constructor, so subclass overrides it calls, such as
        // getPageCount or createActionBar, execute before the subclass's own field initializers.
        init();
    }

    /**
     * isLandscape selects tab text colors; isEmbedded is stored in mIsEmbedded for subclasses.
     */
    public BasePageGroup(final ThemeBasedActivity activity, final boolean isLandscape, final boolean isEmbedded) {
        super(activity);
        this.activity = activity;
        mIsLandscape = isLandscape;
        mIsEmbedded = isEmbedded;
        init();
    }

    public BasePageGroup(final ThemeBasedActivity activity, final boolean isLandscape) {
        this(activity, isLandscape, false);
    }

    public ThemeBasedActivity getActivity() {
        return activity;
    }

    @Override
    public PagerTabBar3 getTabBar() {
        return tabBar;
    }

    public TabAdapter getTabAdapter() {
        return mTabAdapter;
    }

    public PageAdapter getPageAdapter(){
        return pageAdapter;
    }

    public void addPagerTouchInterceptor(final View interceptor) {
        viewPager.addInterceptorView(interceptor);
    }

    public void removePagerTouchInterceptor(final View interceptor) {
        viewPager.removeInterceptorView(interceptor);
    }

    private int mTabWidth, mTabHeight;

    protected void init() {
        // Total tab width is page count times item width, e.g. 4 pages at 120 px gives 480.
        mTabWidth = getPageCount() * getTabItemWidth();
        // Uses the activity field, which the (Context, AttributeSet) constructor assigns only when
        // the context is a ThemeBasedActivity.
        mTabHeight = activity.getThemeDimensionPixel(R.dimen.tab_bar_height);
        mDensityDpi = activity.getResources().getDisplayMetrics().densityDpi;
        pageContentSizes = new SparseIntArray();
        setOrientation(LinearLayout.VERTICAL);
        // createContentView creates tabBar and viewPager, so every call on them below needs this
        // line first; it also reads mTabHeight assigned above.
        createContentView();
        loadingFrames = new SparseArray<LoadingFrame>(10);
        pageAdapter = new PageAdapter();
        viewPager.setRepeatable(false);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(this);

        mTabAdapter = new TabAdapter();
        tabBar.setId(ID_TAB_BAR);
        tabBar.setFocusable(true);
        tabBar.setAdapter(mTabAdapter);
        // Links the tab bar to the pager so that each can follow the other's selection.
        tabBar.setViewPager(viewPager);
        tabBar.setOnTabSelectListener(this);
        tabBar.setShowingTabCount(-1);
        tabBar.setFlingEnbaled(false);
        tabBar.setTouchExpansion(0, getActivity().getThemeDimensionPixel(R.dimen.tab_touch_expansion_bottom));

        tabBar.setSelector(getActivity().getThemeDrawable(R.drawable.tab_selector));
        // The background resource comes from getTabBackgroundDrawable, which subclasses can
        // override.
        tabBar.setBackgroundDrawable(activity.getThemeDrawable(getTabBackgroundDrawable()));
    }

    protected int getTabBackgroundDrawable(){
        return R.drawable.bg_ab_indicat;
    }

    public void setTabBarVisibility(int visibility) {
        tabBar.setVisibility(visibility);
    }

    public void refreshanimation() {
        final int selection = tabBar.getSelection();
        if (selection >= 0 && loadingFrames.size() > 0) {
        }
    }

    protected int getTabItemWidth() {
        return activity.getThemeDimensionPixel(R.dimen.tab_item_width);
    }

    /**
     * Used as the left and right padding of each tab view; 0 by default.
     */
    protected int getTabBarVerticalSpacing(){
        return 0;
    }

    public void setTabRepeat(boolean isRepeat) {
        tabBar.setShowingTabCount(3);
    }

    private void createContentView() {
        // Order matters: addContentViews needs actionBar, tabBar and viewPager to exist.
        actionBar = createActionBar();
        createTabBarAndPager();
        addContentViews();
    }

    /**
     * Overrides must assign both tabBar and viewPager, since init and addContentViews use them
     * unchecked.
     */
    protected void createTabBarAndPager() {
        tabBar = new PagerTabBar3(getActivity());
        viewPager = new MarketViewPager(getActivity());
    }

    protected void addContentViews() {
        // index becomes 1, clamped by the child count: with an action bar the tab bar goes after
        // it, and with no action bar in an empty layout it goes at 0.
        int index = 0;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getActivity().getDimensionPixel(R.dimen.action_bar_height));
        if (actionBar != null) {
            actionBar.setId(ID_ACTION_BAR);
            addView(actionBar, params);
        }
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mTabHeight);
        index++;
        index = Math.min(index, getChildCount());
        addView(tabBar, index, params);
        // Zero height with weight 1 makes the pager take all vertical space left after the bars.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;
        addView(viewPager, params);
    }

    public void requestRefresh(final int position) {
        // Refreshes are ignored while the pager is moving, so no page reloads mid-swipe.
        if (viewPager.isScrolling() || viewPager.isDragging()) {
            return;
        }
        onPageRefresh(position);
    }

    public void showDialogSafe(final int index) {
        getActivity().showDialogSafe(index);
    }

    public void showDialogSafe(final int index, final Bundle bundle) {
        getActivity().showDialogSafe(index, bundle);
    }

    @Override
    public void show() {
            PathAnalysis.alter(getRootUiNode());
            setVisibility(View.VISIBLE);
            // Before the first dock, the default page is selected after a 200 ms delay without
            // animation and the pager layout is reset; after that, the selected frame is shown
            // again unless the pager is moving.
            if (!mPageInited) {
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        final int defaultPage = getDefaultPage();
                        selectPageInner(defaultPage, false);
                        viewPager.resetLayout();
                    }
                }, 200);
            } else if (!viewPager.isScrolling() && !viewPager.isDragging()) {
                final int selection = tabBar.getSelection();
                // Bounds use the page count; a selected tab whose frame has not been built yet is
                // skipped.
                if (selection >= 0 && selection < getPageCount() && getLoadingFrame(selection) != null) {
                    getLoadingFrame(selection).show();
                }
            }
    }

    @Override
    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void selectPage(final int index) {
        selectPageInner(index, true);
    }

    /*** Select page. */
    private void selectPageInner(final int position, boolean needAni) {
        // Bounds come from the tab bar's total count rather than getPageCount; out-of-range
        // indexes are ignored.
        if (position < 0 || position >= tabBar.getTotalTabCount()) {
            return;
        }
        tabBar.resetLayout();
        tabBar.selectTab(position, needAni);
    }

    @Override
    public int getSelection() {
        // Returns -1 when tabBar is null.
        return tabBar == null ? -1 : tabBar.getSelection();
    }

    @Override
    public void onTabSelected(final int index) {
        // Posted, so checkCover and updateMenu run after the current selection callback has
        // returned.
        post(new Runnable() {
            @Override
            public void run() {
                checkCover(index);
                updateMenu(index);
            }
        });
    }

    @Override
    public void onPageDocked(final int position, final boolean isUserPanel) {
        // Docking events are ignored while the group is hidden or invisible.
        if (getVisibility() == View.VISIBLE) {
            // When isUserPanel is true, only the last page is handled.
            if (!isUserPanel || position == getPageCount() - 1) {
                if (position >= 0 && position < getPageCount()) {
                    // Marks the group initialized, so later show calls reshow this frame instead
                    // of reselecting the default page.
                    mPageInited = true;
                    PathAnalysis.remove(getRootUiNode(), false);
                    // The analysis path switches from the root node to this page's node before the
                    // frame is shown.
                    PathAnalysis.append(getOpNode(position));
                    final LoadingFrame loadingFrame = getLoadingFrame(position);
                    if (loadingFrame != null) {
                        loadingFrame.show();
                    }
                    // onPageShown runs even when no frame exists yet for this position.
                    onPageShown(position);

                }
            }
        }
    }

    @Override
    public void onPageSelected(final int position) {
    }

    public void checkCover(final int position) {
        getActivity().getGuidePage();
    }

    public void refreshCurPage(final int position) {
        // resetNo runs later on the UI thread through post, not during this call.
        post(new Runnable() {
            @Override
            public void run() {
                getLoadingFrame(position).resetNo();
            }
        });
    }

    public void resetCurPage(final int position) {
        getLoadingFrame(position).reset();
    }

    /*** Get the {@link LoadingFrame}. */
    protected LoadingFrame getLoadingFrame(final int position) {
        // Negative positions clamp to 0, so -1 returns the frame for page 0's key.
        final int realPos = Math.max(0, position);
        final int pageKey = getPageKey(realPos);
        return loadingFrames.get(pageKey);
    }

    public boolean hasContent(final int position) {
        // True when the stored size is at most 200 or unset: 150 gives true, unset reads 200 and
        // gives true, 300 gives false.
        return pageContentSizes.get(position, 200) > 200 ? false : true;
    }

    protected void setPageContentSize(final int position, final int size) {
        // Keyed by raw position, unlike loadingFrames, which uses the page key.
        pageContentSizes.put(position, size);
    }

    /*** Called when page has not content and subclass want to create an exclusive empty view. */
    public View createNoContentView(final int position) {
        return null;
    }

    protected String getNoContentText(final int position) {
        return null;
    }

    protected void onPageShown(final int position) {
    }

    public View getNaviBar() {
        return null;
    }

    protected ActionBar createActionBar() {
        return null;
    }

    /*** Called when tab is prepared. */
    public void onPrepareTab(final int position, final TagView view) {
    }

    /**
     * The default key is the position; an override changes which cached frame each position maps
     * to.
     */
    protected int getPageKey(final int position) {
        return position;
    }

    public abstract View createLoadedView(final int position);

    /**
     * Page selected by the delayed step in the first show call.
     */
    public int getDefaultPage() {
        return 0;
    }

    public abstract int getPageCount();

    /*** Called when need to load page. */
    public abstract boolean loadPage(int pageIndex, View contentView);

    /*** Called after a tab is selected; subclasses may update their menu. */
    public void updateMenu(final int pos) {
    }

    public abstract void onPageRefresh(int position);

    public abstract CharSequence getPageTitle(final int index);

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return false;
    }
}
