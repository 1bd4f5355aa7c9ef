/*
 * Hosts a row of tabs above a MarketViewPager whose pages are LoadingFrame views, and routes each
 * frame's loading, empty-content and offline callbacks back to per-position hooks that subclasses
 * override. Construction runs onPreInit and then createViewPager, so any flag that shapes the
 * layout, tabHidden above all, must be set before the pager exists. Frames are built lazily by
 * PageAdapter and cached in mPages, whose length is fixed once from getInnerCount. show(),
 * onPageDocked and mPageInited decide whether the default page is selected or the current frame is
 * shown. onActivityFinished drops the frames, releases the pager and clears the activity, after
 * which most methods return early.
 */
package com.quaneza.video.widget;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaneza.video.R;
import com.quaneza.video.analysis.path.PathAnalysis;
import com.quaneza.video.app.VideoApplication;
import com.quaneza.video.async.ThreadPool;
import com.quaneza.video.async.net.AsyncContentLoader;
import com.quaneza.video.model.VideoInfo;
import com.quaneza.video.ui.MainActivity;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.util.GraphicUtils;
import com.quaneza.video.util.StringUtils;

/**
 * Base widget for a tabbed page group: a tab bar above a view pager whose
 * pages are loading frames. Inherit it rather than use it, and change some
 * properties if you have special requirement.
 */
@SuppressLint("NewApi")
public abstract class PageGroup extends RelativeLayout implements IPageGroup,PagerTabBar2.OnCurrentTabClickListener,
		PagerTabBar2.OnTabSelectListener, PagerTabBar3.OnCurrentTabClickListener, PagerTabBar3.OnTabSelectListener,
		ViewPager.OnPageChangeListener {
	/**
	 * Null before createViewPager and again after onActivityFinished; most public methods check
	 * for null and return early.
	 */
	protected MarketViewPager pager;
	protected PagerTabBar2 tab2;
	/**
	 * Read from the theme only when the tab bar is shown; otherwise it stays 0.
	 */
	protected int tabHeight;
	private PagerTabBar mTab;
	private PagerTabBar3 mTab3;
	/**
	 * Compared with 160 in adjustStyle to choose between the landscape and portrait tab styles.
	 */
	private int mDensityDpi;
	/**
	 * Sized to one slot per page; onInterceptTouchEvent checks only the slot of the selected page.
	 */
	public GifImageView[] mGifViews;
	/**
	 * One cached frame per position, filled on demand by PageAdapter.getView and emptied by
	 * clearPages and onActivityFinished; its length never changes after createViewPager.
	 */
	private LoadingFrame[] mPages;
	private PageAdapter mPageAdapter;
	private TabAdapter mTabAdapter;
	protected ThemeBasedActivity activity;
	protected boolean landscape = false;
	/**
	 * Width of the whole tab bar in the landscape style, for example 3 pages times a 100px tab
	 * item gives 300px.
	 */
	private int mTabWidth;
	private static final int LANDSCAPE_TAB_COLUMN_COUNT = 3;
	private static final int PORTRAIT_TAB_COLUMN_COUNT = 3;
	public static final int ID_ACTION_BAR = R.id.action_bar;
	public static final int ID_TAB_BAR = R.id.tab_bar;
	public static final int ID_TAB_LAY = R.id.tab_bar_lay;
	public static final int ID_TIP_GUIDE_ARROW = R.id.tip_guide_arrow;
	public static final int TAB_GUIDE_TIP_DURATION = 3000;
	private String mPath;
	private boolean mShouldTabRepeat = false;
	/**
	 * Stays false until the first onPageDocked call that is not an initial docking; show() uses it
	 * to pick between selecting the default page and showing the current frame.
	 */
	private boolean mPageInited = false;
	private Object[] mRpParams;
	/**
	 * Together with landScape, holds the no-content layouts built by the latest
	 * createNoContentView call; onChangeTheme re-themes their refresh buttons.
	 */
	private RelativeLayout innerContainer = null;
	private RelativeLayout landScape = null;
	/**
	 * Reassigned on every createNoContentView build and shared by the scroll container, the
	 * landscape layout and the portrait layout of that build.
	 */
	private RelativeLayout.LayoutParams layout_lp = null;

	protected boolean tabHidden;
	/**
	 * Returned to the pager through shouldInitOnLayout, so it must be set before the pager first
	 * lays out.
	 */
	private boolean isOnlayoutNeedCreatChild = true;
	/**
	 * Set only by the int-typed constructor; every other constructor leaves it at 0.
	 */
	private int tabType;
	/**
	 * Per-position cache of no-content views, so each page builds its empty layout only once.
	 */
	private RelativeLayout[] rootNoContainers;
	public static final int MENU_SORT_INSTALLED = 1;

	public static final int MENU_SORT_EBOOK_TOP_TOTAL = 22;
	public static final int MENU_SORT_EBOOK_TOP = 21;
	public static final int MENU_SORT_EBOOK_TOP_FREE = 23;
	public static final int SUBMENU_INSTALLED_SORT_STATUS = 15;
	public static final int SUBMENU_INSTALLED_SORT_LOCATION = 14;
	public static final int SUBMENU_INSTALLED_SORT_SIZE = 13;
	public static final int SUBMENU_INSTALLED_SORT_TIME = 12;
	public static final int SUBMENU_INSTALLED_SORT_NAME = 11;

	public static final int SUBMENU_LOCALAPK_SORT_LOCATION = 19;
	public static final int SUBMENU_LOCALAPK_SORT_SIZE = 18;
	public static final int SUBMENU_LOCALAPK_SORT_TIME = 17;
	public static final int SUBMENU_LOCALAPK_SORT_NAME = 16;
	public static final int SUBMENU_LOCALAPK_SORT_STATUS = 20;
	protected Object[] launchParams = null;

	/**
	 * Portrait with the tab bar shown. Because init() runs inside this constructor, a subclass's
	 * onPreInit override runs before that subclass's own field initializers.
	 */
	public PageGroup(ThemeBasedActivity activity, AttributeSet attrs) {
		super(activity, attrs);
		this.activity = activity;
		landscape = false;
		tabHidden = false;
		init();
	}

	public PageGroup(ThemeBasedActivity activity, boolean landscape) {
		this(activity, landscape, false);
	}

	/**
	 * tabHidden keeps its default of false here, so onPreInit is the only way to hide the tab bar
	 * on this path.
	 */
	public PageGroup(ThemeBasedActivity activity, boolean landscape, int type) {
		super(activity);
		this.activity = activity;
		this.landscape = landscape;
		this.tabType = type;
		init();
	}

	public PageGroup(ThemeBasedActivity activity, boolean landscape, boolean hideTab) {
		super(activity);
		this.activity = activity;
		this.landscape = landscape;
		tabHidden = hideTab;
		init();
	}

	/**
	 * setupWithVideo runs before onPreInit and before the pager is built, so video data can affect
	 * the page count and the layout.
	 */
	public PageGroup(ThemeBasedActivity activity, boolean landscape, boolean hideTab, VideoInfo video, boolean bRecommand) {
		super(activity);
		this.activity = activity;
		this.landscape = landscape;
		tabHidden = hideTab;
		initWithVideo(activity, video, bRecommand);
	}

	/**
	 * Null when the hosting activity is not a MainActivity, or once onActivityFinished has cleared
	 * it.
	 */
	public MainActivity getMainActivity() {
		ThemeBasedActivity activity = getActivity();
		return activity instanceof MainActivity ? (MainActivity) activity : null;
	}

	public ThemeBasedActivity getActivity() {
		return activity;
	}

	/**
	 * Subclasses return true to get PagerTabBar3. Every tab-related branch consults this method
	 * and only one bar is built, so its answer must not change over the group's life.
	 */
	protected boolean isTabBar3() {
		return false;
	}

	@Override
	public View getTabBar() {
		if (isTabBar3()) {
			return mTab3;
		}
		return tab2;
	}

	public MarketViewPager getViewPager() {
		return pager;
	}

	public void setTabBarVisibility(int visibility) {
		if (isTabBar3()) {
			if (mTab3 != null) {
				mTab3.setVisibility(visibility);
			}
		} else {
			if (tab2 != null) {
				tab2.setVisibility(visibility);
			}
		}
	}

	/**
	 * A null drawable is ignored, so the current selector stays.
	 */
	public void setTabBarSelector(Drawable selectDrawable) {
		if (null == selectDrawable) {
			return;
		}

		if (isTabBar3()) {
			if (mTab3 != null) {
				mTab3.setSelector(selectDrawable);
			}
		} else {
			if (tab2 != null) {
				tab2.setSelector(selectDrawable);
			}
		}
	}

	public String getPath() {
		return mPath;
	}

	public TabAdapter getTabAdapter() {
		return mTabAdapter;
	}

	public PageAdapter getPageAdapter() {
		return mPageAdapter;
	}
	/**
	 * Returns null for a negative or too-large index and for a page whose frame has not been
	 * created yet.
	 */
	public String getCurrentPageTips(int index) {
		if (index >= 0 && mPages != null && mPages.length > index && mPages[index] != null)
			return mPages[index].getTips();
		return null;
	}

	/**
	 * Range-checked like getCurrentPageTips, but it may return null for a position the adapter has
	 * not built yet.
	 */
	public LoadingFrame getPageView(int index) {
		if (index >= 0 && mPages != null && mPages.length > index)
			return mPages[index];
		return null;
	}

	/**
	 * With the tab bar hidden getSelection gives 0, so this returns the single page's frame.
	 */
	public LoadingFrame getCurrentPageView() {
		int index = getSelection();
		if (index >= 0 && mPages != null && mPages.length > index)
			return mPages[index];
		return null;
	}

	public int getTabType() {
		return tabType;
	}

	public PagerTabBar2 getTab2() {
		return tab2;
	}

	public int getTabHeight() {
		return tabHeight;
	}

	public MarketViewPager getPager() {
		return pager;
	}

	public Object[] getRpParams() {
		return mRpParams;
	}

	/**
	 * Interceptor views are handed to the pager; the call does nothing once the pager is released.
	 */
	public void addPagerTouchInterceptor(View interceptor) {
		if (pager == null)
			return;
		pager.addInterceptorView(interceptor);
	}

	public void removePagerTouchInterceptor(View interceptor) {
		if (pager == null)
			return;
		pager.removeInterceptorView(interceptor);
	}
	
	public boolean hasPagerTouchDispatcher() {
		if( null != pager) {
			return pager.getTouchDispatcher() != null;
		}
		
		return false;
	}
	
	public void setPagerTouchDispatcher(MarketViewPager.TouchDispatcher pagerTouchDispatcher) {
		if (pager == null)
			return;
		pager.setTouchDispatcher(pagerTouchDispatcher);
	}

	/**
	 * Forwarded to the pager through isLayoutLocked; subclasses return true to lock the pager's
	 * layout.
	 */
	protected boolean isPagerInterceptable() {
		return false;
	}

	public void setPath(String path) {
		mPath = path;
	}

	/**
	 * Takes effect only before the pager is built (from onPreInit()); the pages and the tab bar
	 * are built once for the flag's value, so later calls leave it as built.
	 */
	public void hideTab(boolean hideTab) {
		if (pager == null) {
			tabHidden = hideTab;
		}
	}

	public void setRpParams(Object[] rpParams) {
		this.mRpParams = rpParams;
	}

	/**
	 * @param isOnlayoutNeedCreatChild
	 *            是否在需要创建Adapter时调用onLayout，默认为true
	 */
	public void setOnlayoutNeedCreatChild(boolean isOnlayoutNeedCreatChild) {
		this.isOnlayoutNeedCreatChild = isOnlayoutNeedCreatChild;
	}

	/**
	 * onPreInit has to come first: createViewPager reads tabHidden and getInnerCount, and both the
	 * arrays and the tab bar are built from the values they have at that moment.
	 */
	protected void init() {
		onPreInit();
		createViewPager();
	}

	protected void initWithVideo(final ThemeBasedActivity activity, final VideoInfo video, final boolean bRecommand) {
		setupWithVideo(activity, video, bRecommand);
		init();
	}

	/**
	 * 在创建之前做视频相关的设置
	 */
	protected void setupWithVideo(final ThemeBasedActivity activity, final VideoInfo video, final boolean bRecommand) {

	}

	protected boolean isOnlayoutNeedCreatChild() {
		return isOnlayoutNeedCreatChild;
	}

	/**
	 * Builds the pager and its hooks, sizes the per-page arrays once, and creates and styles the
	 * tab bar unless it is hidden. getPageCount must already give the final count here.
	 */
	protected void createViewPager() {
		pager = new MarketViewPager(activity) {
			@Override
			protected boolean isLayoutLocked() {
				// 提供给子类来锁定布局
				return isPagerInterceptable();
			};

			@Override
			protected boolean shouldInitOnLayout() {
				// PageGroup可以在需要时（如onLayout）才创建Adapter，也可以在Init就马上创建Adapter
				return isOnlayoutNeedCreatChild();
			};
		};
		// The tag lets code that holds only the pager reach this group.
		pager.setTag(this);
		if (pager == null) {
			return;
		}
		pager.setId(R.id.android_bug_need_reqeust_layout);
		// getInnerCount gives 1 when the tab bar is hidden, so a hidden-tab group has exactly one
		// page slot.
		mGifViews = new GifImageView[getInnerCount()];
		mPages = new LoadingFrame[getInnerCount()];
		rootNoContainers = new RelativeLayout[getInnerCount()];
		
		pager.setRepeatable(false);
		mPageAdapter = new PageAdapter();
		pager.setAdapter(mPageAdapter);
		pager.setOnPageChangeListener(this);

		// tabHidden must already hold its final value here. hideTab() called later leaves it as
		// it is. When hidden, the pager fills the group and no tab adapter exists.
		if (!tabHidden) {
			mTabAdapter = new TabAdapter();
			if (isTabBar3()) {
				mTab3 = new PagerTabBar3(activity);
				mTab3.setSoundEnbaled(true);
				mTab3.setId(R.id.tab_bar);
				mTab3.setFocusable(true);
				mTab3.setAdapter(mTabAdapter);
				mTab3.setViewPager(pager);
				mTab3.setOnTabSelectListener(this);
				mTab3.setShowingTabCount(-2);
				mTab3.setFlingEnbaled(true);
				mTab3.setSkipScrollingTab(true);
				mTab3.setCurrentTabClickListener(this);
				mTab3.setTouchExpansion(0, getActivity().getThemeDimensionPixel(R.dimen.tab_touch_expansion_bottom));
				mTab3.setSelector(getActivity().getThemeDrawable(R.drawable.tab_selector));
			} else {
				tab2 = new PagerTabBar2(activity);
				tab2.setSoundEnbaled(true);
				tab2.setId(R.id.tab_bar);
				tab2.setCurrentTabClickListener(this);
				tab2.setFocusable(true);
				tab2.setAdapter(mTabAdapter);
				tab2.setSkipScrollingTab(true);
				tab2.setViewPager(pager);
				tab2.setOnTabSelectListener(this);
				tab2.setScrollEnabled(false);
			}
			// The landscape tab width scales with the page count, for example 4 pages at 80px make
			// 320px.
			mTabWidth = getInnerCount() * getTabItemWidth();
			tabHeight = activity.getThemeDimensionPixel(R.dimen.tab_bar_height);
			mDensityDpi = activity.getResources().getDisplayMetrics().densityDpi;

			// On the portrait path adjustStyle goes on to layoutTabBar, which adds both the tab
			// bar and the pager to this layout.
			adjustStyle();
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			addView(pager, params);
		}
	}

	/**
	 * Per-tab width taken from the theme; subclasses can override it to change mTabWidth.
	 */
	protected int getTabItemWidth() {
		return activity.getThemeDimensionPixel(R.dimen.tab_item_width);
	}

	/**
	 * Re-applies the style for the new orientation flag; when the tab bar is hidden only the flag
	 * changes.
	 */
	public void setLandscapeStyle(boolean flag) {
		landscape = flag;
		if (!tabHidden) {
			adjustStyle();
		}
	}

	/**
	 * Stores the flag and, in portrait, resets the showing count of whichever bar is in use. It
	 * dereferences that bar directly, so call it only when the tab bar exists.
	 */
	public void setTabRepeat(boolean shouldTabRepeat) {
		mShouldTabRepeat = shouldTabRepeat;
		if (!landscape) {
			if (isTabBar3()) {
				mTab3.setShowingTabCount(-2);
			} else {
				tab2.setShowingTabCount(-1);
			}
		}
	}

	/**
	 * The landscape style applies only when landscape is true and the density is above 160. At 240
	 * dpi in landscape the bar gets bottom-aligned params of mTabWidth by tabHeight; at 160 dpi
	 * the portrait style is used even in landscape. On the landscape path the bar is removed from
	 * this group and given new params, and neither view is added back here.
	 */
	private void adjustStyle() {
		if (pager == null) {
			return;
		}

		if (landscape && mDensityDpi > 160) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			pager.setLayoutParams(params);
			if (isTabBar3()) {
				mTab3.setSelector(activity.getThemeDrawable(R.drawable.landscape_tab_selector));
				mTab3.setBackgroundDrawable(null);
				removeView(mTab3);
				params = new RelativeLayout.LayoutParams(mTabWidth, tabHeight);
				params.addRule(ALIGN_PARENT_BOTTOM);
				mTab3.setLayoutParams(params);
			} else {
				tab2.setShowingTabCount(-1);
				tab2.setTouchExpansion(0, 0);
				tab2.setSelector(activity.getThemeDrawable(R.drawable.landscape_tab_selector));
				tab2.setBackgroundDrawable(null);
				removeView(tab2);
				params = new RelativeLayout.LayoutParams(mTabWidth, tabHeight);
				params.addRule(ALIGN_PARENT_BOTTOM);
				tab2.setLayoutParams(params);
			}

		} else {
			if (isTabBar3()) {
				mTab3.setBackgroundDrawable(GraphicUtils.getRepeatDrawble(activity.getThemeDrawable(R.drawable.bg_tab)));
				layoutTabBar();
			} else {
				tab2.setShowingTabCount(-1);
				tab2.setTouchExpansion(0, activity.getThemeDimensionPixel(R.dimen.tab_touch_expansion_bottom));
				tab2.setSelector(activity.getThemeDrawable(R.drawable.tab_selector));
				tab2.setBackgroundDrawable(GraphicUtils.getRepeatDrawble(activity.getThemeDrawable(R.drawable.bg_tab)));
				layoutTabBar();
			}
		}
	}

	/**
	 * Puts the bar at the top at full width and tabHeight high, with the pager below it offset by
	 * a themed top margin. Removing both views first lets onChangeTheme call this again without
	 * adding duplicates.
	 */
	protected void layoutTabBar() {
		if (isTabBar3()) {
			removeView(mTab3);
			LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, tabHeight);
			// Android throws if addView receives a view that still has a parent, so the bar is
			// detached from any other parent first.
			if (mTab3.getParent() instanceof ViewGroup) {
				((ViewGroup) mTab3.getParent()).removeView(mTab3);
			}
			addView(mTab3, params);
			removeView(pager);
			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params.addRule(BELOW, mTab3.getId());
			params.topMargin = activity.getThemeDimensionPixel(R.dimen.view_pager_top_margin);
			addView(pager, params);
		} else {
			removeView(tab2);
			LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, tabHeight);
			if (tab2.getParent() instanceof ViewGroup) {
				((ViewGroup) tab2.getParent()).removeView(tab2);
			}
			addView(tab2, params);
			removeView(pager);
			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params.addRule(BELOW, tab2.getId());
			params.topMargin = activity.getThemeDimensionPixel(R.dimen.view_pager_top_margin);
			addView(pager, params);
		}
	}

	/**
	 * A refresh asked for while the pager is scrolling or being dragged is dropped, not deferred;
	 * the subclass's onPageRefresh is never called for it.
	 */
	public void requestRefresh(int page) {
		if (pager == null) {
			return;
		}

		if (pager.isScrolling() || pager.isDragging()) {
			return;
		}
		onPageRefresh(page);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claims the touch stream when it lands on a visible gif view of the selected page, so the
		// pager's children do not receive it.
		if (mGifViews != null && getSelection() >= 0 && getSelection() < mGifViews.length 
				&& mGifViews[getSelection()] != null && mGifViews[getSelection()].isShown() 
				&& mGifViews[getSelection()].contains(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
	
	public void showDialogSafe(int id) {
		activity.showDialogSafe(id);
	}

	public void showDialogSafe(int id, Bundle args) {
		activity.showDialogSafe(id, args);
	}

	/**
	 * Only the frame cache is cleared; the adapter creates new frames on its next getView for each
	 * position, and rootNoContainers keeps its cached views.
	 */
	public void clearPages() {
		for (int i = 0; i < mPages.length; i++) {
			mPages[i] = null;
		}
		mPageAdapter.notifyDataSetChanged();
	}

	/**
	 * Resets only the selected frame, and only if it has been built; it is skipped while the pager
	 * is moving.
	 */
	public void reset() {
		if (pager == null) {
			return;
		}
		if (pager.isScrolling() || pager.isDragging()) {
			return;
		}
		int currentIndex;
		if (isTabBar3()) {
			currentIndex = mTab3 != null ? mTab3.getSelection() : 0;
		} else {
			currentIndex = tab2 != null ? tab2.getSelection() : 0;
		}
		if (currentIndex < 0 || currentIndex >= mPages.length) {
			return;
		}
		if (mPages[currentIndex] != null) {
			mPages[currentIndex].reset();
		}
	}

	/**
	 * On the first show the default page is selected without smooth scrolling and a delayed
	 * relayout is scheduled; after a page has docked, the current frame is shown instead, unless
	 * the pager is moving.
	 */
	@Override
	public void show() {
		PathAnalysis.alter(getRootUiNode());
		setVisibility(View.VISIBLE);

		if (pager == null) {
			return;
		}
		if (!mPageInited) {
			selectPageInner(getDefaultPage(), false);
			cycleRequestLayout();
		} else {
			if (pager == null) {
				return;
			}
			
			if (pager.isScrolling() || pager.isDragging()) {
				return;
			}
			int currentIndex;
			if (isTabBar3()) {
				currentIndex = mTab3.getSelection();
			} else {
				currentIndex = tab2.getSelection();
			}
			if (currentIndex < 0 || currentIndex >= mPages.length) {
				return;
			}

			mPages[currentIndex].show();
		}
	}

	/**
	 * After 200 ms resets the pager's layout, then asks the nearest ancestor that has no layout
	 * pending to lay out. It stops there, because any ancestors already pending are going to lay
	 * out anyway.
	 */
	public void cycleRequestLayout() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (pager == null) {
					return;
				}
				// 内部请求重新布局MarketViewPager
				pager.resetLayout();
				for (ViewParent parent = pager.getParent(); parent != null; parent = parent.getParent()) {
					if (!parent.isLayoutRequested()) {
						parent.requestLayout();
						break;
					}
				}
			}
		}, 200);
	}

	/**
	 * After 200 ms re-lays-out the current page, forces layout on the nearest ViewGroup ancestor
	 * that has none pending, and then calls the onListRefreshed hook. Nothing runs if the pager
	 * has been released or has no current page.
	 */
	public void refreshList() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (pager == null) {
					return;
				}

				View view = pager.getCurrentPage();

				if (view == null) {
					return;
				}

				view.requestLayout();
				// 强制最近一个未请求布局的父容器重新布局
				for (ViewParent parent = pager.getParent(); parent != null; parent = parent.getParent()) {
					if (parent instanceof ViewGroup && !parent.isLayoutRequested()) {
						((ViewGroup) parent).forceLayout();
						break;
					}
				}
				onListRefreshed();
			}
		}, 200);
	}

	@Override
	public void hide() {
		setVisibility(View.INVISIBLE);
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * Defaults to smooth scrolling.
	 */
	@Override
	public void selectPage(int id) {
		selectPageInner(id, true);
	}

	@Override
	public void selectPage(int id, boolean smoothScroll) {
		selectPageInner(id, smoothScroll);
	}

	/**
	 * Ids outside the tab range are ignored without error; for example, id 5 with 3 tabs does
	 * nothing. With the tab bar hidden there is no bar, so nothing is selected.
	 */
	private void selectPageInner(int id, boolean smoothScroll) {
		if (isTabBar3()) {
			if (mTab3 != null && id >= 0 && id < mTab3.getTotalTabCount()) {
				mTab3.selectTab(id, smoothScroll);
			}
		} else {
			if (tab2 != null && id >= 0 && id < tab2.getTotalTabCount()) {
				tab2.selectTab(id, smoothScroll);
			}
		}
	}

	/**
	 * Returns 0 when no bar exists, which the page-lookup methods treat as the first page.
	 */
	@Override
	public int getSelection() {
		if (isTabBar3()) {
			return mTab3 != null ? mTab3.getSelection() : 0;
		} else {
			return tab2 != null ? tab2.getSelection() : 0;
		}
	}

	@Override
	public void onTabSelected(int id) {
	}

	@Override
	public void onCurrentTabClicked(int id) {
		currentTabClicked(id);
	}

	/**
	 * The menu update is posted so it runs after the page-change dispatch has finished, and it is
	 * skipped once the activity is finishing or has been cleared.
	 */
	@Override
	public void onPageSelected(final int id) {
		if (activity != null && !activity.isFinishing()) {
			post(new Runnable() {
				@Override
				public void run() {
					updateMenu(id);
				}
			});
		}
	}
	public void updateMenu(int id){}

	@Override
	public void changeMenuState() {
	}

	@Override
	public void closeMenu() {
	}

	/**
	 * Ignored while the group is not visible and for initial dockings. When isNeedShow is false
	 * the frame is always shown. When it is true and the offline view is up, the frame is shown
	 * only if the network is enabled and no other view covers the offline view; with the network
	 * disabled, for example, the frame stays hidden but onPageShown still runs. Any exception is
	 * swallowed, which skips the remaining steps.
	 */
	@Override
	public void onPageDocked(final int id, boolean initPage) {
		if (getVisibility() != View.VISIBLE) {
			return;
		}

		if (!initPage && id >= 0) {
			try {
				if (id < mPages.length) {
					mPageInited = true;
					PathAnalysis.remove(getRootUiNode(),false);
					PathAnalysis.alter(getOpNode(id));
					if (mPages[id] != null) {
						if (!isNeedShow(id)) {
							mPages[id].show();
						} else if (!mPages[id].isOfflineViewShown()
								|| (!VideoApplication.isNetworkDisabled() && !mPages[id]
										.isOtherViewCoverOffline())) {
							mPages[id].show();
						}
					}
					onPageShown();
				}
			} catch(Exception e) {
				
			}
		}
	}

	protected void onPageShown() {

	}

	/**
	 * Posted to the UI thread; the page index is used as given, without a range check.
	 */
	public void resetNoCurPage(final int page) {
		post(new Runnable() {
			@Override
			public void run() {
				LoadingFrame frame = mPages[page];
				if (frame != null) {
					frame.resetNo();
				}
			}
		});
	}

	public void showCurPage(final int page) {
		post(new Runnable() {
			@Override
			public void run() {
				LoadingFrame frame = mPages[page];
				if (frame != null) {
					frame.show();
				}
			}
		});
	}

	/**
	 * Acts immediately; the page must be in range and its frame must already exist.
	 */
	public void resetCurPage(int page) {
		if (mPages != null) {
			mPages[page].reset();
		}
	}

	public void cancelLoad(int page) {
		if (mPages != null) {
			mPages[page].cancelLoad();
		}
	}

	/**
	 * Re-themes every built frame and rebinds the tabs so TabAdapter.getView reapplies the theme
	 * colors, then restyles the bar and the refresh buttons of the latest no-content layouts.
	 */
	@Override
	public void onChangeTheme() {
		if (mPages == null) {
			return;
		}
		for (LoadingFrame frame : mPages) {
			if (frame != null) {
				frame.onChangeTheme();
			}
		}
		if (mTabAdapter != null) {
			mTabAdapter.notifyDataSetChanged();
		}
		if (!tabHidden) {
			adjustStyle();
		}
		if (landScape != null) {
			landScape.findViewById(R.id.btn_no_content_refresh)
					.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.btn_normal));
		}
		if (innerContainer != null) {
			innerContainer.findViewById(R.id.btn_no_content_refresh)
					.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.btn_normal));
		}
	}

	@Override
	public void onActivityPause() {
		closeMenu();
	}

	@Override
	public void onActivityResume() {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * True when the first tab is selected, and always true with the tab bar hidden, because
	 * getSelection returns 0 then.
	 */
	public boolean interceptReturnGesture() {
		return getSelection() == 0;
	}

	@Override
	public void onOrientationChanged(boolean landscape) {
	}

	protected void onPreInit() {

	}

	@Override
	public void onActivityDestroy() {
		onActivityFinished();
	}

	/**
	 * After this the pager is null, so most methods return early, and frames' createLoadedView and
	 * createBackgroundView return null because the activity is cleared.
	 */
	public void onActivityFinished() {
		if (mPages != null) {
			for (int i = 0; i < mPages.length; i++) {
				if (mPages[i] != null) {
					mPages[i] = null;
				}
			}
		}
		if (pager != null) {
			pager.setTouchDispatcher(null);
			pager.release();
			pager = null;
		}
		activity = null;
	}

	protected void setLaunchedParams(Object... params) {
		launchParams = params;
	}

	public boolean hasContent(int position) {
		return true;
	}

	protected boolean isOfflineViewHidden(int position) {
		return false;
	}

	/**
	 * Reached through requestRefresh, which every frame's onRefresh calls with its own position.
	 */
	public abstract void onPageRefresh(int page);

	public int getDefaultPage() {
		return 0;
	}

	/**
	 * Receives the frame's own id; the default passes it through unchanged.
	 */
	public int getPageID(int page, int id) {
		return id;
	}

	public boolean refreshOnNoContent(int page) {
		return true;
	}

	public abstract CharSequence getPageTitle(int position);

	public abstract View createLoadedView(int page);

	/**
	 * Receives the frame's default offline view; the default returns it unchanged.
	 */
	public View createOfflineView(int position, View parent) {
		return parent;
	}

	/**
	 * Built once per position and cached. It holds a landscape layout inside a scroll view,
	 * hidden, and a portrait layout, visible; the caller receives the root container.
	 */
	public View createNoContentView(int position) {
		if (rootNoContainers[position] == null) {
			rootNoContainers[position] = new RelativeLayout(getActivity());
			rootNoContainers[position].setId(R.id.no_content_view);
			rootNoContainers[position].setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// 最外层布局
			layout_lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layout_lp.addRule(RelativeLayout.CENTER_IN_PARENT);

			// 横屏的布局滚动父类
			ScrollView sc_landscape = new ScrollView(getActivity());
			sc_landscape.setVerticalScrollBarEnabled(false);

			// 横屏界面
			landScape = (RelativeLayout) inflate(getContext(), R.layout.landscape_btn_no_content_layout, null);
			// 竖屏界面
			innerContainer = (RelativeLayout) inflate(getContext(), R.layout.btn_no_content_layout, null);
			String content = getNoContentText(position);
			// The layout's own text is kept when the subclass supplies null or an empty string.
			if (!StringUtils.isEmpty(content)) {
				((TextView) landScape.findViewById(R.id.txt_no_content)).setText(content);
				((TextView) innerContainer.findViewById(R.id.txt_no_content)).setText(content);
			}

			// 设置横屏刷新按钮
			TextView land_btn_refresh = (TextView) landScape.findViewById(R.id.btn_no_content_refresh);
			land_btn_refresh.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.btn_normal));
			land_btn_refresh.setOnClickListener(onClickListenerForHome);

			if (isRefreshHidden(position))
				land_btn_refresh.setVisibility(View.GONE);

			// 设置竖屏刷新按钮
			TextView inner_btn_refresh = (TextView) innerContainer.findViewById(R.id.btn_no_content_refresh);
			inner_btn_refresh.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.btn_normal));
			inner_btn_refresh.setOnClickListener(onClickListenerForHome);

			if (isRefreshHidden(position))
				inner_btn_refresh.setVisibility(View.GONE);

			sc_landscape.setId(R.id.scrollcontainer);
			landScape.setId(R.id.landscape);
			innerContainer.setId(R.id.innercontainer);

			sc_landscape.setFillViewport(true);
			sc_landscape.addView(landScape, layout_lp);

			// Only a nonzero padding is applied, so the layouts keep their own bottom padding by
			// default.
			int paddingBottom = getNoContentPaddingBottom(position);
			if (paddingBottom != 0) {
				landScape.findViewById(R.id.relative_content).setPadding(0, 0, 0, paddingBottom);
				innerContainer.findViewById(R.id.no_content_body).setPadding(0, 0, 0, paddingBottom);
			}

			rootNoContainers[position].addView(sc_landscape, layout_lp);
			rootNoContainers[position].addView(innerContainer, layout_lp);

			// 隐藏横屏界面，显示竖屏界面
			rootNoContainers[position].findViewById(R.id.scrollcontainer).setVisibility(View.GONE);
			rootNoContainers[position].findViewById(R.id.innercontainer).setVisibility(View.VISIBLE);

		}
		return rootNoContainers[position];
	}

	/**
	 * createNoContentView must already have run for this page, otherwise its cache slot is null.
	 */
	public ImageView findNoContentImg(int page) {
		return (ImageView) rootNoContainers[page].findViewById(R.id.innercontainer).findViewById(R.id.img_icon);
	}

	protected int getNoContentPaddingBottom(int position) {
		return 0;
	}

	public abstract int getPageCount();

	public abstract boolean loadPage(int page, View view);

	public void loadedView(View view) {
	}

	/**
	 * A hidden tab bar forces a single page whatever getPageCount returns.
	 */
	private int getInnerCount() {
		if (tabHidden) {
			return 1;
		}

		return getPageCount();
	}

	protected boolean isRefreshHidden(int position) {
		return false;
	}

	protected String getNoContentText(int position) {
		return null;
	}

	public float getTagTextSize() {
		return activity.getThemeDimensionPixel(R.dimen.tab_bar_text);
	}

	/**
	 * Supplies one TagView per page with the same count as PageAdapter; reused views are re-themed
	 * and re-titled on every bind.
	 */
	public class TabAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return getInnerCount();

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TagView item;
			if (convertView instanceof TagView) {
				item = (TagView) convertView;
			} else {
				// Refuses to turn pressed while its parent is pressed, so a pressed state passed
				// down from the tab bar does not highlight every tab; a tab's own press still
				// applies.
				item = new TagView(activity, 0, false) {
					@Override
					public void setPressed(boolean pressed) {
						if (pressed && (getParent() instanceof View) && ((View) getParent()).isPressed()) {
							return;
						}
						super.setPressed(pressed);
					};
				};
				item.setBubbleTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimensionPixel(R.dimen.text_size_13_pt));
				item.getBubbleView().setMinWidth(activity.getThemeDimensionPixel(R.dimen.tab_bubble_size));
				item.setBubbleHeight(activity.getThemeDimensionPixel(R.dimen.tab_bubble_size));
				if (isTabBar3()) {
					item.setPadding(activity.getThemeDimensionPixel(R.dimen.tab_bar_h_space), 0,
							activity.getThemeDimensionPixel(R.dimen.tab_bar_h_space), 0);
				}
			}
			// Colors and drawables are set on every bind, not just at creation, so a theme change
			// followed by notifyDataSetChanged updates recycled tabs.
			item.setTagTextColor(activity.getThemeColorStateList(R.color.txt_color_normal));
			item.setBubbleTextColor(activity.getThemeColor(R.color.navi_bubble));
			item.setBubbleBackground(activity.getThemeDrawable(R.drawable.bg_actionbar_bubble));

			CharSequence text = getPageTitle(position);
			item.setTagText(text);
			item.getTagTextView().setLines(1);
			item.setTagTextSize(TypedValue.COMPLEX_UNIT_PX, getTagTextSize());
			item.setBubbleVisible(false);
			// Runs last, so a subclass can override any default set above, such as the hidden
			// bubble.
			onPrepareTab(position, item);
			return item;
		}
	}

	public void onPrepareTab(int position, TagView tagView) {
	}

	/**
	 * Keeps one frame per position for the group's life and ignores convertView, so each page view
	 * is created only once.
	 */
	public class PageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return getInnerCount();
		}

		@Override
		public Object getItem(final int position) {
			return mPages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LoadingFrame frame = mPages[position];
			if (frame == null) {
				// Every LoadingFrame hook forwards to the group's overridable method for this
				// position.
				frame = new LoadingFrame(activity) {

					@Override
					protected boolean isTransparentBackground() {
						return isLoadBlocked(position);
					};

					@Override
					protected int getLoadingViewPaddingBottom() {
						return getLoadingPaddingBottom(position);
					}

					@Override
					public boolean load(View parent) {
						return loadPage(position, parent);
					}

					@Override
					public boolean isSynLoad() {
						return isSynLoadPage(position);
					}

					@Override
					public View createLoadedView() {
						// The activity is cleared by onActivityFinished; returning null here
						// avoids building views afterwards.
						if (activity == null)
							return null;
						View view = PageGroup.this.createLoadedView(position);
						loadedView(view);
						return view;
					}

					@Override
					protected boolean isStartOffline() {
						return isOfflineViewHidden(position);
					}

					@Override
					public boolean isOtherViewCoverOffline() {
						return PageGroup.this.isOtherViewCoverOffline(position);
					}

					@Override
					public View createBackgroundView() {
						if (activity == null)
							return null;
						return PageGroup.this.createBackgroundView(position);
					}

					@Override
					public ThreadPool.Workgroup getAsyncContentLoader() {
						return PageGroup.this.getAsyncContentLoader(position);
					}

					@Override
					public void onRefresh() {
						requestRefresh(position);
					}

					@Override
					protected boolean isResetOnNoContent() {
						return PageGroup.this.refreshOnNoContent(position);
					}

					@Override
					public boolean hasContent() {
						return PageGroup.this.hasContent(position);
					}

					@Override
					public View createNoContentView() {
						// A null from the group falls back to the frame's own no-content view.
						View view = PageGroup.this.createNoContentView(position);
						if (view != null) {
							return view;
						}
						return super.createNoContentView();
					}

					@Override
					public View createOfflineView() {
						return PageGroup.this.createOfflineView(position, super.createOfflineView());

					}

					@Override
					protected int getOfflineViewPaddingBottom() {
						return getOfflinePaddingBottom(position);
					}

					@Override
					public int getPageID() {
						int id = PageGroup.this.getPageID(position, super.getPageID());
						return id;
					}

					@Override
					public ImageView findNoContentImg() {
						return PageGroup.this.findNoContentImg(position);

					}

				};
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				frame.setLayoutParams(params);
				mPages[position] = frame;
			}
			return frame;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isEmpty() {
			return getCount() <= 0;
		}

		/**
		 * Observers are not recorded, so notifyDataSetChanged on this adapter reaches no
		 * registered observer.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}

	public View createBackgroundView(int page) {
		return null;
	}

	public boolean isCurrentSelectedDynamicWebPage(int page) {
		return false;
	}

	/**
	 * The default of true makes onPageDocked check the offline state before showing a frame.
	 */
	public boolean isNeedShow(int page) {
		return true;
	}

	public boolean isOtherViewCoverOffline(int page) {
		return false;
	}

	public boolean isSynLoadPage(int page) {
		return false;
	}

	/**
	 * Every page shares the loader singleton unless a subclass returns its own workgroup.
	 */
	public ThreadPool.Workgroup getAsyncContentLoader(int page) {
		return AsyncContentLoader.getInstance();
	}

	protected void onListRefreshed() {
	}

	private View.OnClickListener onClickListenerForHome = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	protected boolean isLoadBlocked(int page) {
		return false;
	}

	protected int getLoadingPaddingBottom(int position) {
		return 0;
	}

	protected int getOfflinePaddingBottom(int position) {
		return 0;
	}
}
