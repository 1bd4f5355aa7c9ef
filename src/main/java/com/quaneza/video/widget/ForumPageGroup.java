/*
 * Shows a forum's theme categories as channel tabs, with one scrollable grid page of videos for
 * each category, and acts as its own data source. It registers itself as the data source and then
 * asks the parent to load channel data. Tab items come from getChannelItemList, and the grid for
 * each page is built by createLoadedView. Page indexes are used directly as category indexes. Each
 * page's grid and adapter are kept so that onActivityResume can refresh the visible page.
 */
package com.quaneza.video.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaneza.video.R;
import com.quaneza.video.adapter.RecommendAdapter;
import com.quaneza.video.control.NoContentImgManager;
import com.quaneza.video.model.ChannelItem;
import com.quaneza.video.model.RecommendVideoInfo;
import com.quaneza.video.model.SubjectInfo;
import com.quaneza.video.model.VideoInfo;
import com.quaneza.video.ui.ThemeBasedActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ForumPageGroup extends ChannelPageGroup implements ChannelPageGroup.IDataSource {
    private static final String TAG = "ForumPageGroup_";
    private ThemeBasedActivity activity;
    /**
     * Supplies every category and video shown; page i reads getThemeCategorys().get(i).
     */
    private RecommendVideoInfo mForumDetailInfo;
    /**
     * Keyed by page index and filled by createLoadedView; a rebuilt page replaces the earlier
     * entry.
     */
    private SparseArray<ObservableGridView> mListViews;
    private SparseArray<RecommendAdapter> mListAdapters;
    private String cacheFileName;
    private static final int IS_MARKET = 0;
    private ViewGroup mParentViewGroup;
    private static final int SORT_REPLAY = 1;
    private static final int SORT_POST_FORUM = 2;

    public ForumPageGroup(ThemeBasedActivity activity, RecommendVideoInfo videoInfo) {
        this(activity, videoInfo,true);
    }

    public ForumPageGroup(ThemeBasedActivity activity, RecommendVideoInfo videoInfo , boolean is3GEnable) {
        super(activity, is3GEnable);
        this.activity =activity;
        this.mForumDetailInfo = videoInfo;
        // The data source must be set before loadChannelData, because loading reads the channel
        // list and pages through it.
        this.setDataSource(this);
        super.loadChannelData();
        mListViews = new SparseArray<>();
        mListAdapters = new SparseArray<>();
    }

    /**
     * Returns null, so createLoadedView passes touch interception to this group instead.
     */
    public ViewGroup getParentViewGroup(){
    	return null;
    }
    protected void init() {
		// Resolved before super.init so the parent is ready before any grid built during
		// initialization uses it.
		mParentViewGroup = getParentViewGroup();
		super.init();
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reapplied after every resize so the header keeps its theme-defined height.
        setTopViewHeight(getActivity().getThemeDimensionPixel(R.dimen.forum_detail_header_height));
    }


    public boolean hasContent(int page) {
        // An index outside the category list makes List.get throw, so callers must pass a valid
        // page.
        return mForumDetailInfo.getThemeCategorys().get(page).getChilds().size() > 0;
    }

    @Override
    protected void onPageShown(int page) {
    }

    @Override
    protected void onPanelShown() {
        super.onPanelShown();
    }

    private void updateLastRefreshTime(int index) {
    }

    @Override
    public boolean loadPage(int page, View contentView) {
        // Each page gets a fixed content size of 200 and always reports success.
        setPageContentSize(page, 200);
        return true;
    }

    @Override
    protected void onEnterForumClick() {

    }

    @Override
    public View createLoadedView(int page) {
        if (getActivity() == null) {
            return null;
        }
        ObservableGridView gridView = new ObservableGridView(this.getActivity());
        gridView.setId(R.id.id_stickynavlayout_contentview);
        // nextInt(3) yields 0 to 2, so the grid gets 1 to 3 columns, chosen anew each time a page
        // is built.
        gridView.setNumColumns(new Random().nextInt(3) + 1);
        // Scroll touches are handed to the outer parent when one is given, otherwise to this
        // group.
        if (mParentViewGroup == null) {
			gridView.setTouchInterceptionViewGroup(this);
		} else {
			gridView.setTouchInterceptionViewGroup(mParentViewGroup);
		}
        mListViews.put(page, gridView);
        gridView.setCacheColorHint(0);
        gridView.setVerticalScrollBarEnabled(false);
        // The adapter is built over the category's own child list, so changes to that list appear
        // after notifyDataSetChanged.
        List<VideoInfo> videoList = mForumDetailInfo.getThemeCategorys().get(page).getChilds();
        RecommendAdapter adapter = new RecommendAdapter(this.getActivity(), videoList);
        mListAdapters.put(page, adapter);
        gridView.setAdapter(adapter);
        gridView.setBackgroundColor(0xffffffff);
        return gridView;
    }

    @Override
	public View createNoContentView(int page) {
		View noContentView = getActivity().inflate(R.layout.no_content_layout);
        noContentView.findViewById(R.id.btn_no_content_goto_home).setVisibility(View.INVISIBLE);
        Drawable drawable = NoContentImgManager.getInstance(mContext).getNoContentImgDrawable(1048576, true);
        ImageView imageView = (ImageView) noContentView.findViewById(R.id.img_icon);
        if (drawable != null) {
            ViewGroup.LayoutParams imgLayoutParams = imageView.getLayoutParams();
            // The cast requires the manager to return a BitmapDrawable.
            Bitmap bitmap1 = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap1 != null) {
                // Scales by density divided by 1.5; for example, a 90 px tall bitmap at density
                // 3.0 is shown 180 px tall, and at density 1.5 it keeps its size.
                float density = mContext.getResources().getDisplayMetrics().density;
                imgLayoutParams.height = (int) (bitmap1.getHeight() * density / 1.5f);
                imgLayoutParams.width = (int) (bitmap1.getWidth() * density / 1.5f);
                imageView.setLayoutParams(imgLayoutParams);
            }
            imageView.setImageDrawable(drawable);
        }
		return noContentView;
	}

    @Override
    public void selectPage(int selection, boolean smooth) {
    }

    @Override
    public void saveChannelItemList(List<ChannelItem> channelItems) {

    }

    @Override
    public List<ChannelItem> getChannelItemList() {
        List<ChannelItem> channelItems = new ArrayList<ChannelItem>();
        List<SubjectInfo> categoryInfoList = mForumDetailInfo.getThemeCategorys();
        // Tab order follows category order; for example, the third category gets orderId 2.
        // Recommended categories start selected, and no tab can be edited.
        for (int i = 0; i < categoryInfoList.size(); i++) {
            SubjectInfo categoryInfo = categoryInfoList.get(i);
            ChannelItem channelItem = new ChannelItem();
            channelItem.setEditable(false);
            channelItem.setSelected(categoryInfo.isRecommend());
            channelItem.setId(categoryInfo.getId());
            channelItem.setName(categoryInfo.getName());
            channelItem.setOrderId(i);
            channelItems.add(channelItem);
        }
        return channelItems;
    }

    @Override
    protected String getNoContentText(int page) {
        return "暂时无内容";
    }

    @Override
    protected int getTopChangeHintText() {
        return -1;
    }


    @Override
    protected int getPanelUiNode() {
        return 0;
    }

    @Override
    public long getRootUiNode() {
        return 0;
    }

    @Override
    public long getUiNode(int index) {
        return 0;
    }

    @Override
    public long getOpNode(int index) {
        return 0;
    }

    @Override
    public void currentTabClicked(int index) {

    }

    @Override
    protected int getTopHintText() {
        return R.string.column_hint_forum;
    }

    @Override
    public void closeMenu() {
    }

    @Override
    public void changeMenuState() {
    }

    @Override
    protected List<ChannelItem> getColumnList() {
        List<ChannelItem> channelItems = new ArrayList<ChannelItem>();
        // Unselected columns come first, followed by selected ones.
        channelItems.addAll(super.getUnSelectedList());
        channelItems.addAll(super.getSelectedList());
        return channelItems;
    }

    public MarketViewPager getMarketViewPager() {
        return viewPager;
    }

    @Override
    public void onActivityResume() {
        // SparseArray.get returns null for a page with no grid built yet, so only an existing
        // adapter is refreshed.
        if (mListAdapters.get(getSelection()) != null) {
            mListAdapters.get(getSelection()).notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onPageRefresh(final int page) {
    }

    @Override
    protected void adjustContainerHeight(final int widthMeasureSpec, final int heightMeasureSpec) {
        // When the top bar is visible, the container loses one tab-bar height; for example, 1920
        // measured minus 144 gives 1776, and with the bar hidden it stays 1920.
        ViewGroup contianer = getContainer();
        if (contianer != null && contianer.getLayoutParams() != null) {
            ViewGroup.LayoutParams contentlayoutParams = contianer.getLayoutParams();
            int dimension = this.getResources().getDimensionPixelSize(R.dimen.tab_bar_height);
            contentlayoutParams.height = getMeasuredHeight() - (getTopBar().getVisibility() != View.VISIBLE ? 0 : dimension);
        }

        // Re-measures the body exactly at its current width and at this group's height minus the
        // tab bar's measured height, so the body fills the space below the tabs.
        View expandPanel = findViewById(R.id.bodyLayout);
        expandPanel.measure(MeasureSpec.makeMeasureSpec(expandPanel.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec
                .makeMeasureSpec(getMeasuredHeight() - getTabBar().getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    public void onOrientationChanged(final boolean portrait) {

    }

    @Override
    public void onChangeTheme() {

    }
}
