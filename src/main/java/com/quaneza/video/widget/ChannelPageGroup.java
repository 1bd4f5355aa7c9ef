/*
 * Drives a tabbed pager whose tabs are the selected entries of a channel item list, plus a
 * pull-down panel with a drag grid of selected items and a second grid of unselected ones. An
 * IDataSource supplies the list: loadChannelData reads it, updateChannelList diffs it against the
 * current list by id, name and editable flag, and refreshTabBarAndViewPager applies the result on
 * the UI thread or holds it until the view is attached. In editable mode, tapping a grid cell
 * flies a bitmap snapshot of it to the other grid and moves the item between the two adapters when
 * the flight ends. hidePanel rebuilds the list from both adapters and saves it only when it
 * differs from the snapshot showPanel took. The mEditAnimationShowing flag, set by the running
 * animations, makes item taps be ignored until they finish.
 */
package com.quaneza.video.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneza.video.R;
import com.quaneza.video.adapter.DragAdapter;
import com.quaneza.video.adapter.OtherAdapter;
import com.quaneza.video.model.ChannelItem;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ChannelPageGroup extends BasePageGroup implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        DragGrid.DeleteModeChangeListener {

    /**
     * Duration in ms shared by the panel, grid-cell and bottom-layout animations, and also the
     * delay before quickSelection switches tabs, so the switch follows the closing panel.
     */
    private static final int ANIMATION_DURATION_MILLIS = 200;
    /**
     * Half-width in px of the square around the ACTION_DOWN point; an up or cancel that lands
     * inside it counts as a tap for closing the panel.
     */
    private static final int CLICK_MOTION_OFFSET = 8;

    /**
     * Full channel list, selected and unselected; tab titles and both grids are derived from it by
     * copying. It is replaced as a whole by loadChannelData, asyncChannelItems and the runnable in
     * refreshTabBarAndViewPager, and may be null before the first load.
     */
    private List<ChannelItem> mChannelItems;
    /**
     * Holds the UI update requested while detached; only the latest request is kept, and
     * onAttachedToWindow posts it and clears it.
     */
    private Runnable mAfterOnAttachedToWindowRunnable;
    private boolean mAttachedToWindow;

    /**
     * Mirrors the drag grid's delete mode as reported to onDeleteModeChange; setDeleteUI keeps the
     * bottom hint visible while it is true.
     */
    private boolean isDeleteMode = false;

    private ImageButton mExpandButton;

    private OtherAdapter mOtherAdapter;

    private DragAdapter mDragAdapter;
    /**
     * Outer scroll layout of the panel; its visibility alone decides panelShowing.
     */
    private QuaneZaScrollView mEditChannelLayout;
    /**
     * Panel content; its bottom edge separates touches that belong to the panel from touches that
     * dismiss it.
     */
    private View mEditChannelLayoutInner;

    private GridView mOtherGridView;

    private DragGrid mDragGridView;
    private TextView mEnterForum;
    private View tab_bar_line_image;

    private View mHintLayoutTop;
    private TextView mHintTopTv;
    /**
     * Layout below the drag grid that slides one row up or down when a removal or addition changes
     * the drag grid's row count.
     */
    private LinearLayout bottomAnimaLayout;

    private ThemeBasedActivity activity;
    private View topBar;
    protected Animation alphaOutAnimation;
    protected Animation alphaInAnimation;
    /**
     * Raw screen coordinates of the last ACTION_DOWN; -1 while no gesture has been recorded.
     */
    private int mMotionX = -1;
    private int mMotionY = -1;

    private IDataSource mDataSource;
    private View otherLineView;
    private Button mEditColumnBtn;
    private Animation mPanelInAnimation;
    private Animation mPanelOutAnimation;

    /**
     * Set on every updateChannelList call and cleared once a diff is applied; if it is still true
     * when hidePanel runs in editable mode, new data arrived while the panel was open and is
     * applied then.
     */
    private boolean mDataChanged;
    /**
     * True while panel or item animations run; onItemClick returns at once while it is set, so a
     * second move cannot start mid-flight.
     */
    private boolean mEditAnimationShowing;
    /**
     * Display height in px, read once in init; MoveAnim clamps the flight's target y to it.
     */
    private int height;

    private int mType = 0;

    public View getTopBar() {
        return topBar;
    }

    /**
     * Subclasses return true to enable editable mode: background loading, moving items between
     * grids, delete mode text and saving a new order on hide. When false, grid taps only select a
     * tab.
     */
    protected boolean isEditableMode() {
        return false;
    }

    protected abstract int getPanelUiNode();

    /**
     * String resource id for the top hint outside delete mode; init and onDeleteModeChange set it
     * on mHintTopTv.
     */
    protected abstract int getTopHintText();

    /**
     * String resource id shown in the top hint while the drag grid is in delete mode.
     */
    protected abstract int getTopChangeHintText();

    protected void onPanelShown() {

    }

    protected void onPanelHidden() {

    }

    /**
     * Source and sink of the channel list; it must be set before loadChannelData or hidePanel read
     * from it, and hidePanel may call getChannelItemList several times in one pass.
     */
    public static interface IDataSource {

        List<ChannelItem> getChannelItemList();

        void saveChannelItemList(List<ChannelItem> channelList);

    }

    public ChannelPageGroup(ThemeBasedActivity activity) {
        super(activity, false);
        this.activity = activity;
    }

    private Context context;
    /**
     * Layout-inflation constructor; the context is cast to ThemeBasedActivity, so it must be one,
     * and it is also kept for the dip conversion fallback in setDeleteUI.
     */
    public ChannelPageGroup(Context context, AttributeSet attrs) {
        super((ThemeBasedActivity)context, attrs);
        this.context = context;
        this.activity = (ThemeBasedActivity) context;
    }

    public ChannelPageGroup(ThemeBasedActivity activity, boolean isEmbedded) {
        super(activity, false, isEmbedded);
        this.activity = activity;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected  void init() {
        // Looks up views in the channel_view layout that createTabBarAndPager inflates, so those
        // ids must exist there.
        super.init();
        getTabBar().setShowingTabCount(-2);
        tabBar.setFlingEnbaled(true);

        mEnterForum = (TextView) findViewById(R.id.channel_enter_forum);
        tab_bar_line_image = findViewById(R.id.tab_bar_line_image);
        mExpandButton = (ImageButton) findViewById(R.id.expandButton);
        // Embedded pages hide the expand button, so the panel cannot be opened by tapping, and
        // dispatchKeyEvent's back-key handling is skipped because it requires the button to be
        // visible.
        if (mIsEmbedded) {
            mExpandButton.setVisibility(View.GONE);
            mEnterForum.setVisibility(View.GONE);
            tab_bar_line_image.setVisibility(View.GONE);
            mEnterForum.setOnClickListener(this);
        } else {
            mExpandButton.setOnClickListener(this);
            mEnterForum.setVisibility(View.GONE);
            tab_bar_line_image.setVisibility(View.GONE);
            mExpandButton.setVisibility(View.VISIBLE);
        }

        mEditChannelLayout = (QuaneZaScrollView) findViewById(R.id.editChannelLayout);
        mEditChannelLayout.setOnClickListener(this);
        mEditChannelLayoutInner = findViewById(R.id.editChannelLayoutInner);

        mDragGridView = (DragGrid) findViewById(R.id.dragGrid);
        mDragGridView.setOnItemClickListener(this);
        mDragGridView.setOnDeleteModeChangeListener(this);
        mDragGridView.setOverScrollMode(OVER_SCROLL_NEVER);

        mOtherGridView = (GridView) findViewById(R.id.otherGrid);
        mOtherGridView.setOnItemClickListener(this);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD){
            mEditChannelLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mOtherGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mEditChannelLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        topBar = findViewById(R.id.topBar);
        mHintLayoutTop = findViewById(R.id.hint_layout_top);

        mHintTopTv = (TextView) findViewById(R.id.hint_tv_top);
        mHintTopTv.setText(getTopHintText());
        mHintTopTv.setOnClickListener(this);

        mEditColumnBtn = (Button) findViewById(R.id.editButton);
        mEditColumnBtn.setText(R.string.column_edit);
        mEditColumnBtn.setOnClickListener(this);

        otherLineView = findViewById(R.id.hint_tv_line);

        bottomAnimaLayout = (LinearLayout) findViewById(R.id.bottomAnimaLayout);

        // Only the two slide animations carry MyAnimationListener; its end callback re-enables the
        // expand button that showPanel and hidePanel disable, so the button stays inert for the
        // whole slide.
        mPanelInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_top);
        mPanelInAnimation.setDuration(ANIMATION_DURATION_MILLIS);
        mPanelInAnimation.setAnimationListener(new MyAnimationListener(View.VISIBLE));
        mPanelOutAnimation= AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top);
        mPanelOutAnimation.setDuration(ANIMATION_DURATION_MILLIS);
        mPanelOutAnimation.setAnimationListener(new MyAnimationListener(View.INVISIBLE));
        alphaInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in);
        alphaInAnimation.setDuration(ANIMATION_DURATION_MILLIS);
        alphaOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);
        alphaOutAnimation.setDuration(ANIMATION_DURATION_MILLIS);

        height = activity.getWindowManager().getDefaultDisplay().getHeight();

        // In editable mode the scroll view stretches its content to fill the viewport.
        if(isEditableMode()){
            mEditChannelLayout.setFillViewport(true);
        }else{
            mEditChannelLayout.setFillViewport(false);
        }
    }

    protected int getActionBarHeight(){
        // Returns the activity's status bar height.
        return activity.getStatusBarHeight();
    }

    @Override
    protected void createTabBarAndPager() {
        // Inflates the channel layout into this group itself, so the tab bar, pager and panel
        // views found here and in init are children of this view.
        inflate(getContext(), R.layout.channel_view, this);
        tabBar = (PagerTabBar3) findViewById(R.id.tabBar);
        viewPager = (MarketViewPager) findViewById(R.id.marketViewPager);
    }

    @Override
    protected void addContentViews() {
        // The action bar, when present, is inserted at index 0 so it sits above the inflated
        // content, with height taken from action_bar_height.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getActivity().getDimensionPixel(R.dimen.action_bar_height));

        if (actionBar != null) {
            actionBar.setId(R.id.action_bar);
            addView(actionBar, 0, params);
        }
    }

    @Override
    public void onClick(View v) {
        // Expand taps are ignored while this group is not visible; edit taps give the drag grid
        // the inverse of its current delete mode.
        int id = v.getId();
        switch (id) {
            case R.id.channel_enter_forum:
                onEnterForumClick();
                break;
            case R.id.expandButton:
                if (getVisibility() != View.VISIBLE) {
                    break;
                }
                if (panelShowing()) {
                    hidePanel();
                } else {
                    showPanel();
                }
                break;
            case R.id.editButton:
                mDragGridView.onDeleteModeChange(!mDragGridView
                        .isInDeleteMode());
                break;
        }
    }

    public void setDeleteUI(){
        // Sets the line view's bottom margin to 15 dp, converted through the activity or, without
        // one, through the stored context.
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)otherLineView.getLayoutParams();
        if(activity != null){
            layoutParams.bottomMargin= activity.dip2px(15);
        }else{
            layoutParams.bottomMargin= ThemeBasedActivity.dip2px(context, 15);
        }
        if (isEditableMode()) {
            // In editable mode the bottom hint and line are visible when the other adapter's count
            // is anything but 1 or delete mode is on. Example: count 1 and not in delete mode
            // gives INVISIBLE and a zero margin; a null adapter outside delete mode also gives
            // INVISIBLE.
            int visibility = (mOtherAdapter != null
                    && mOtherAdapter.getCount() != 1) || isDeleteMode ? View.VISIBLE
                    : View.INVISIBLE;
            if(visibility == View.INVISIBLE){
                layoutParams.bottomMargin=0;
            }
            otherLineView.setVisibility(visibility);
            findViewById(R.id.hint_tv_bottom).setVisibility(visibility);

        } else {
            // Outside editable mode the middle and bottom hints and the edit button are removed,
            // and the line stays visible.
            findViewById(R.id.hint_tv_middle).setVisibility(View.GONE);
            findViewById(R.id.hint_tv_bottom).setVisibility(View.GONE);

            mEditColumnBtn.setVisibility(View.GONE);
            otherLineView.setVisibility(View.VISIBLE);
        }
    }

    private boolean panelShowing() {
        // hidePanel sets the layout INVISIBLE before its out animation starts, so this turns false
        // as soon as hiding begins, not when the slide ends.
        return mEditChannelLayout != null
                && mEditChannelLayout.getVisibility() == View.VISIBLE;
    }

    public void setDataSource(IDataSource dataSource) {
        mDataSource = dataSource;
    }

    public View getEditChannelLayout() {
        return mEditChannelLayout;
    }

    @Override
    public int getPageCount() {
        // Page count is the number of selected items; each call rebuilds the selected list by
        // copying.
        LogUtils.d("getPageCount:" + getColumnList().size());
        return getColumnList().size();
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        // Positions past the end get an empty title instead of an index exception.
        if (pos >= getColumnList().size()) {
            return "";
        }
        return getColumnList().get(pos).getName();
    }

    protected int getCurrentColumnId() {
        // Reads the id at the clamped selection index of mChannelItems; it throws if mChannelItems
        // is null or shorter than the selection.
        int selection = getSelection();
        ChannelItem item = mChannelItems.get(selection);
        return item.getId();
    }

    @Override
    public int getSelection() {
        // Clamps a negative selection, such as -1 from the base class, to the first page.
        return Math.max(0, super.getSelection());
    }

    public int getSelectionByColumnId(int columnId) {
        // Returns the first position in the selected list whose id matches, or -1; the position
        // counts only selected items.
        List<ChannelItem> list = getSelectedList();
        for (int i = 0; i < list.size(); i++) {
            ChannelItem item = list.get(i);
            if (item.getId() == columnId) {

                return i;
            }
        }
        return -1;
    }

    protected List<ChannelItem> getColumnList() {
        return getSelectedList();
    }

    protected List<ChannelItem> getSelectedList() {
        // Returns new ChannelItem objects built from each entry, in list order; an empty list when
        // nothing is loaded.
        List<ChannelItem> list = new ArrayList<ChannelItem>();

        if (mChannelItems == null) {
            return list;
        }

        for (ChannelItem channelItem : mChannelItems) {
            channelItem = new ChannelItem(channelItem);
            if (channelItem.isSelected()) {
                list.add(channelItem);
            }
        }

        return list;
    }

    protected List<ChannelItem> getUnSelectedList() {
        // Same as getSelectedList but keeps the unselected entries.
        List<ChannelItem> list = new ArrayList<ChannelItem>();

        if (mChannelItems == null) {
            return list;
        }

        for (ChannelItem channelItem : mChannelItems) {
            channelItem = new ChannelItem(channelItem);
            if (!channelItem.isSelected()) {
                list.add(channelItem);
            }
        }

        return list;
    }

    protected void loadChannelData() {
        // Outside editable mode the data source is read and applied synchronously on the calling
        // thread, replacing mChannelItems directly without a diff.
        if (!isEditableMode()) {
            mChannelItems = mDataSource.getChannelItemList();
            refreshTabBar();
            refreshAdapter();
            return;
        }
        // In editable mode the read runs on a new thread, and a null or empty result leaves
        // everything unchanged. The diff is taken against an empty old list, so every item counts
        // as added: new [A,B,C] yields [A,B,C] with orderIds 1, 2 and 3.
        Runnable loadRunnable = new Runnable() {

            @Override
            public void run() {
                List<ChannelItem> channelList = mDataSource.getChannelItemList();
                if (channelList == null || channelList.size() == 0){
                    return;
                }

                ArrayList<ChannelItem> newChannelList = new ArrayList<ChannelItem>(
                        channelList);
                updateChannelList(new ArrayList<ChannelItem>(),
                        newChannelList, false);
            }
        };
        Thread loadThread = new Thread(loadRunnable);
        loadThread.setPriority(Thread.MAX_PRIORITY);
        try {
            loadThread.start();
        } catch (InternalError e) {
        }
    }

    private void asyncChannelItems() {
        // Rebuilds mChannelItems from what the grids show: drag grid items are marked selected and
        // numbered from 0 in grid order, then other grid items are marked unselected and numbered
        // on. Example: drag [A,B], other [C] gives A=0 and B=1 selected, C=2 unselected.
        List<ChannelItem> listChannelItems = new ArrayList<ChannelItem>();
        int count = 0;
        if (mDragAdapter != null) {
            // The ArrayList copy holds the same item objects, so the setSelected and setOrderId
            // calls change the adapters' items too.
            List<ChannelItem> selectedChannelItems = new ArrayList<ChannelItem>(
                    mDragAdapter.getChannelList());
            for (ChannelItem channelItem : selectedChannelItems) {
                channelItem.setSelected(true);
                channelItem.setOrderId(count++);
            }
            listChannelItems.addAll(selectedChannelItems);
        }
        if (mOtherAdapter != null) {
            List<ChannelItem> unselectedChannelItems = new ArrayList<ChannelItem>(
                    mOtherAdapter.getChannelList());

            for (ChannelItem channelItem : unselectedChannelItems) {
                channelItem.setSelected(false);
                channelItem.setOrderId(count++);
            }

            listChannelItems.addAll(unselectedChannelItems);
        }
        mChannelItems = listChannelItems;
    }

    protected synchronized void updateChannelList(List<ChannelItem> oldList,
                                                  List<ChannelItem> newList, boolean forceRefresh) {
        if(!forceRefresh){
            clone2OldChannelItems(oldList);
        }
        mDataChanged = true;
        // While the panel is open an unforced update only sets mDataChanged; hidePanel applies it
        // later with forceRefresh true.
        if (!panelShowing() || forceRefresh) {
            List<ChannelItem> lList;
            // Works on a copy of the old list so the caller's list is not modified.
            if (oldList != null && oldList.size() > 0) {
                lList = new ArrayList<ChannelItem>(oldList);
            } else {
                lList = new ArrayList<ChannelItem>();
            }

            boolean dataChanged = dataChanged(lList, newList);

            if (dataChanged) {

                List<ChannelItem> addList = new ArrayList<ChannelItem>();
                List<ChannelItem> updateList = new ArrayList<ChannelItem>();
                List<ChannelItem> deleteList = new ArrayList<ChannelItem>();
                whatDifferentBetweenList(lList, newList, addList, deleteList,
                        updateList);

                // Merge keeps the old order: deletions and updates are matched by id, additions go
                // at the end. Example: old [A,B], new [B',C] with B' renamed gives delete A,
                // update B to B', add C, so [B',C] with orderIds 1 and 2. A changed selected flag
                // or orderId alone does not count as an update.
                for (ChannelItem delete : deleteList) {
                    int index = contain(delete, lList, 0);
                    if (index >= 0) {
                        lList.remove(index);
                    }
                }

                for (ChannelItem update : updateList) {
                    int index = contain(update, lList, 0);
                    if (index >= 0) {
                        lList.set(index, update);
                    }
                }

                for (ChannelItem add : addList) {
                    lList.add(add);
                }
                resetOrderId(lList);

                mDataChanged = false;
                refreshTabBarAndViewPager(lList);
            } else {
                // With no difference nothing is redrawn, except on the first load when the
                // adapters do not exist yet.
                mDataChanged = false;
                if (mDragAdapter == null) {
                    refreshTabBarAndViewPager(lList);
                }
            }
        }
    }

    private void resetOrderId(List<ChannelItem> lList) {
        // Order ids run from 1 in list order, whereas asyncChannelItems numbers from 0.
        int i = 0;
        for (ChannelItem item : lList) {
            item.setOrderId(++i);
        }
    }

    private void refreshTabBar() {
    	// Embedded pages always show the top bar. Otherwise the counts use the full list, selected
    	// and unselected: one item or none hides the top bar without notifying the tab adapter; 2
    	// to 5 show it without the expand button; 6 or more show the button as well.
    	if(mIsEmbedded){
            topBar.setVisibility(View.VISIBLE);
    		getTabAdapter().notifyDataSetChanged();
    	} else {
    		if (mChannelItems.size() <= 1) {
    			topBar.setVisibility(View.GONE);
    		} else {
    			if(mChannelItems.size() <= 5){
    				mExpandButton.setVisibility(View.GONE);
    			} else {
    				mExpandButton.setVisibility(View.VISIBLE);
    			}
                topBar.setVisibility(View.VISIBLE);
    			getTabAdapter().notifyDataSetChanged();
    		}
    	}
    }


    private void refreshAdapter(){
        // Adapters are created on first use, with the cell drawable chosen by mode, and later only
        // get new copies of the lists and a notify.
        if (mDragAdapter == null) {
            int selectedId = isEditableMode() ? R.drawable.selector_column_item
                    : R.drawable.selector_column_item2;
            mDragAdapter = new DragAdapter(getContext(), getSelectedList(),
                    selectedId, mDragGridView);

            mDragGridView.setAdapter(mDragAdapter);
        } else {
            mDragAdapter.setListDate(getSelectedList());
            mDragAdapter.notifyDataSetChanged();
        }

        if (mOtherAdapter == null) {
            mOtherAdapter = new OtherAdapter(getContext(),
                    getUnSelectedList());
            mOtherGridView.setAdapter(mOtherAdapter);
        } else {
            mOtherAdapter.setListDate(getUnSelectedList());
            mOtherAdapter.notifyDataSetChanged();
        }
        // Placeholder mode on the other adapter follows editable mode.
        if (isEditableMode()) {
            mOtherAdapter.setPlaceHolder(true);
        } else {
            mOtherAdapter.setPlaceHolder(false);
        }
    }

    private void refreshTabBarAndViewPager(final List<ChannelItem> channelList) {
        // The update re-selects the page of the drag adapter's current item before the tab bar and
        // pager are redrawn from the new list.
        Runnable uiUpdate = new Runnable() {
            public void run() {
                mChannelItems = channelList;
                if(mDragAdapter != null){
                    selectPage(mDragAdapter.getCurrentItem());
                }
                refreshTabBar();
                viewPager.resetLayout();
                refreshAdapter();
            }
        };
        // Runs at once on the UI thread, matched by comparing the current thread id with the
        // activity's UI thread id; posts from other threads; before attachment it is stored,
        // replacing any earlier pending update.
        if (mAttachedToWindow) {
            int tid = android.os.Process.myTid();
            if(tid == activity.getUIThreadId()){
                uiUpdate.run();
            } else {
                post(uiUpdate);
            }
        } else {
            mAfterOnAttachedToWindowRunnable = uiUpdate;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        if (mAfterOnAttachedToWindowRunnable != null) {
            // Posted rather than run, so the update happens after attachment completes.
            post(mAfterOnAttachedToWindowRunnable);
            mAfterOnAttachedToWindowRunnable = null;
        }
    }

    private boolean dataChanged(List<ChannelItem> old, List<ChannelItem> now) {
        // Same comparison as whatDifferentBetweenList, with the add, delete and update lists
        // discarded.
        return whatDifferentBetweenList(old, now, new ArrayList<ChannelItem>(),
                new ArrayList<ChannelItem>(), new ArrayList<ChannelItem>());
    }

    private boolean whatDifferentBetweenList(List<ChannelItem> old,
                                             List<ChannelItem> now, List<ChannelItem> addList,
                                             List<ChannelItem> deleteList, List<ChannelItem> updateList) {
        // A null old list counts as changed whenever the new one is non-null; a null new list
        // counts as unchanged and leaves the output lists untouched.
        if (old == null) {
            return now != null;
        }

        if (now == null) {
            return false;
        }

        List<ChannelItem> oldList = new ArrayList<ChannelItem>(old);
        List<ChannelItem> newList = new ArrayList<ChannelItem>(now);

        addList.clear();
        deleteList.clear();
        updateList.clear();

        // Walks the new list from the end; each id match is removed from the old copy so
        // duplicates pair with distinct entries, and a match without an equal name and editable
        // flag is an update. Example: old [A,B], new [A,C,D] gives adds D then C, reversed below
        // to [C,D], and B left over as a delete.
        for (int i = newList.size() - 1; i >= 0; i--) {
            ChannelItem newChannelItem = newList.get(i);

            int indexInOldList = contain(newChannelItem, oldList, 0);
            if (indexInOldList >= 0) {
                if (contain(newChannelItem, oldList, 2) < 0) {
                    updateList.add(newChannelItem);
                }
                oldList.remove(indexInOldList);
            } else {

                addList.add(newChannelItem);
            }
        }

        // Old entries no new item matched by id are the deletions.
        deleteList.addAll(oldList);

        if (addList.size() > 0) {
            Collections.reverse(addList);
        }

        if (addList.size() > 0 || deleteList.size() > 0
                || updateList.size() > 0) {
            return true;
        }

        return false;
    }

    private List<ChannelItem> mOldChannelItems;

    private void clone2OldChannelItems(List<ChannelItem> channelItems) {
        // Deep snapshot through clone; null or empty input keeps the previous snapshot. A clone
        // failure is rethrown unchecked so callers need no handler.
        if (channelItems != null && channelItems.size() > 0) {
            mOldChannelItems = new ArrayList<ChannelItem>(channelItems.size());
            for (ChannelItem item : channelItems) {
                try {
                    mOldChannelItems.add(item.clone());
                } catch (CloneNotSupportedException e) {
                    throw new IllegalArgumentException("对象无法复制:ChannelItem");

                }
            }
        }
    }

    // compareType: 0 id, 1 also name, 2 also editable, 3 also selected, 4 also orderId
    private int contain(ChannelItem item, List<ChannelItem> list, int compareType) {
        // Returns the index of the first entry matching at the requested level, or -1; from level
        // 1 up, the searched item's name must be non-null because equals is called on it.
        for (int i = 0; i < list.size(); i++) {
            ChannelItem item2 = list.get(i);

            boolean result = true;

            if (compareType >= 0) {
                result = item.getId() == item2.getId() ? true : false;
            }

            if (result && 1 <= compareType) {
                result = item.getName().equals(item2.getName());
            }

            if (result && 2 <= compareType) {
                result = item.isEditable() == item2.isEditable() ? true : false;
            }

            if (result && 3 <= compareType) {
                result = item.isSelected() == item2.isSelected() ? true : false;
            }

            if (result && 4 <= compareType) {
                result = item.getOrderId() == item2.getOrderId() ? true : false;
            }

            if (result) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public synchronized void onItemClick(AdapterView<?> parent, final View view,
                                         final int position, long id) {

        // Taps are dropped while any panel or item animation is running.
        if (mEditAnimationShowing) {
            return;
        }

        switch (parent.getId()) {
            case R.id.dragGrid:
                // In editable mode a cell with a null tag is a plain tab selection; a tagged cell
                // is a removal request, and its tag is cleared so the flag does not carry over.
                if (isEditableMode()) {
                    if (view.getTag() == null) {
                        quickSelection(R.id.dragGrid, position);
                        return;
                    } else {
                        view.setTag(null);
                    }
                }else{
                    quickSelection(R.id.dragGrid, position);
                    return;
                }

                // Removal is refused while the drag grid holds 5 items or fewer. Example: with 6
                // items one can be removed, leaving 5.
                if (mDragAdapter.getCount() <= 5) {
                    getActivity().showToastSafe(R.string.column_min_size, Toast.LENGTH_LONG);
                    return;
                }
                // Items whose editable flag is off stay in the drag grid.
                if (mDragAdapter.getItem(position) == null || !mDragAdapter.getItem(position).isEditable()){
                    return;
                }
                // A bitmap copy of the tapped cell becomes the view that flies to the other grid.
                final ImageView moveImageView = getView(view);
                if (moveImageView != null) {
                    mEditAnimationShowing = true;

                    final int[] startLocation = new int[2];
                    view.getLocationInWindow(startLocation);
                    final ChannelItem channel = ((DragAdapter) parent
                            .getAdapter()).getItem(position);

                    mOtherAdapter.setVisible(false);
                    // After a 50 ms delay: later drag cells shift back one slot, the bottom layout
                    // slides up if the last row empties, the snapshot flies to the other grid's
                    // first visible cell, the tapped cell is hidden and other grid cells shift one
                    // slot right to make room. Any exception, such as getChildAt returning null,
                    // clears the animation flag so taps are not blocked afterwards.
                    activity.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                if (position != mDragAdapter.getCount() - 1){
                                    dragGridOtherItemmAnim(position + 1, mDragAdapter.getCount() - 1);
                                }
                                if (bottomLayoutIsMoveAnima(true)) {
                                    animateBottomLayout(view.getHeight(), true);
                                }

                                int[] endLocation = new int[2];
                                mOtherGridView.getChildAt(mOtherGridView.getFirstVisiblePosition())
                                        .getLocationInWindow(endLocation);
                                MoveAnim(moveImageView, startLocation, endLocation,
                                        mDragGridView, position, view, true, channel);
                                mDragAdapter.setRemove(position);
                                view.setVisibility(View.INVISIBLE);
                                moveOtherItemsRight();
                            }catch (Exception e){
                                mEditAnimationShowing = false;
                            }
                        }
                    }, 50);
                }

                break;
            case R.id.otherGrid:
                if (isEditableMode()) {
                    // In editable mode the other grid's last position does nothing.
                    if (position == mOtherAdapter.getCount() - 1) {
                        return;
                    }
                } else {
                    quickSelection(R.id.otherGrid, position);
                    return;
                }
                final ImageView moveImageView2 = getView(view);
                if (moveImageView2 != null) {
                    mEditAnimationShowing = true;

                    final TextView newTextView = (TextView) view
                            .findViewById(R.id.text_item);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    final ChannelItem channel = ((OtherAdapter) parent
                            .getAdapter()).getItem(position);
                    mDragAdapter.setVisible(false);

                    // After 50 ms the snapshot flies toward the drag grid's last visible cell, the
                    // bottom layout slides down if a new row starts, later other cells shift one
                    // slot left and the item is marked for removal; an exception clears the
                    // animation flag.
                    activity.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                final int[] endLocation = new int[2];
                                mDragGridView.getChildAt(
                                        mDragGridView.getLastVisiblePosition())
                                        .getLocationInWindow(endLocation);
                                MoveAnim(moveImageView2, startLocation, endLocation,
                                        mOtherGridView, position, view, false, channel);
                                if (bottomLayoutIsMoveAnima(false)) {
                                    animateBottomLayout(view.getHeight(), false);
                                }
                                if (position != mOtherAdapter.getCount() - 1){
                                    moveOtherItemsLeft(position + 1, mOtherAdapter.getCount() - 1);
                                }

                                mOtherAdapter.setRemove(position);
                                view.setVisibility(View.INVISIBLE);
                            }catch (Exception e){
                                mEditAnimationShowing = false;
                            }
                        }
                    }, 50);
                }
                break;
            default:
                break;
        }
    }

    protected void moveOtherItemsLeft(int start, int end) {
        // Shifts positions start through end-1 one slot earlier; end itself is not animated.
        for(int i=start; i<end; i++){
            otherGridViewItemLeftMove(i);
        }
    }

    private void otherGridViewItemLeftMove(int i){
        final int leftMoveAnimationDuringTime = ANIMATION_DURATION_MILLIS;
        // Adapter position is converted to a child index by subtracting the first visible
        // position; cells that are off screen come back null and are skipped.
        View item = mOtherGridView.getChildAt(i - mOtherGridView.getFirstVisiblePosition());
        if(item == null){
            return;
        }

        int numColumns = getResources().getInteger(R.integer.channel_num_columns);
        float offsetX;
        float offsetY;
        // A first-column cell jumps to the last column of the row above: right by (columns-1)
        // widths plus gaps and up one row. Example with 4 columns: i=4 gives 5 % 4 = 1, so it
        // moves from column 0 of row 1 to column 3 of row 0. Other cells move left one cell plus
        // gap.
        if ((i+1)%numColumns == 1) {
            offsetX = (item.getWidth() * (numColumns - 1))+ ((numColumns - 1) * activity.getDimensionPixel(R.dimen.column_grid_v_space));
            offsetY = -(item.getHeight() + activity.getDimensionPixel(R.dimen.column_grid_v_space));

        } else {
            offsetX = -(item.getWidth() + activity.getDimensionPixel(R.dimen.column_grid_v_space));
            offsetY = 0;
        }

        TranslateAnimation animation = new TranslateAnimation(
                0,
                offsetX,
                0,
                offsetY);
        animation.setDuration(leftMoveAnimationDuringTime);
        // Without fillAfter the cells snap back when the slide ends; the adapter update in
        // MoveAnim's end callback then shows the real layout.
        animation.setFillAfter(false);

        item.startAnimation(animation);
    }

    protected void moveOtherItemsRight() {
        // Shifts every position except the last one slot later.
        for(int i=0; i<mOtherAdapter.getCount() - 1; i++){
            otherGridViewItemRightMove(i);
        }
    }

    private void otherGridViewItemRightMove(int i){
        final int rightMoveAnimationDuringTime = ANIMATION_DURATION_MILLIS;
        View item = mOtherGridView.getChildAt(i - mOtherGridView.getFirstVisiblePosition());
        if(item == null){
            return;
        }

        int numColumns = getResources().getInteger(R.integer.channel_num_columns);
        float offsetX;
        float offsetY;
        // A last-column cell wraps to the first column of the next row: left by (columns-1)
        // cell-plus-gap widths and down one row. Example with 4 columns: i=3 gives 4 % 4 = 0.
        // Other cells move right one cell plus gap.
        if ((i+1)%numColumns == 0) {
            offsetX = (-(item.getWidth() + activity.getDimensionPixel(R.dimen.column_grid_v_space))) * (numColumns - 1);
            offsetY = item.getHeight() + activity.getDimensionPixel(R.dimen.column_grid_v_space);

        } else {
            offsetX = item.getWidth() + activity.getDimensionPixel(R.dimen.column_grid_v_space);
            offsetY = 0;
        }

        TranslateAnimation animation = new TranslateAnimation(
                0,
                offsetX,
                0,
                offsetY);
        animation.setDuration(rightMoveAnimationDuringTime);
        animation.setFillAfter(false);

        item.startAnimation(animation);
    }

    private boolean bottomLayoutIsMoveAnima(boolean dragGrid) {
        // Checked before the adapters change. Removing from a drag grid whose count % columns is 1
        // empties its last row, so the bottom moves up; adding to a full last row (count % columns
        // is 0) starts a new row. Example with 4 columns: removing from 5 leaves one row.
        int numColumns = getResources().getInteger(R.integer.channel_num_columns);
        if (dragGrid) {
            return mDragAdapter.getCount() % numColumns == 1;
        } else {
            return mDragAdapter.getCount() % numColumns == 0;
        }
    }

    protected void animateBottomLayout(int animHeight, boolean dragGrid) {
        // Shifts the bottom layout by one row height plus gap, up for a drag grid removal and down
        // for an addition.
        int heightOffset = animHeight + activity.getDimensionPixel(R.dimen.column_grid_v_space);
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
                (dragGrid ? (0 - heightOffset) : heightOffset));
        animation.setDuration(ANIMATION_DURATION_MILLIS);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(false);
        animationSet.addAnimation(animation);
        bottomAnimaLayout.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation lets the layout stay where the adapter change puts it.
                bottomAnimaLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

    }

    private ImageView getView(View view) {
        // The cell is drawn through its drawing cache and copied into a new Bitmap, because
        // disabling the cache releases the cached bitmap.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(cache);
        return iv;
    }


    private void dragGridOtherItemmAnim(int start, int end) {
        // Positions start through end inclusive each slide into the slot before them.
        for(int i=start; i<=end; i++){
            animatedFromTo(i, i-1);
        }
    }

    private void animatedFromTo(int from, int to) {
        // Both the moving cell and its target slot must be on screen, otherwise nothing is
        // animated.
        View item1 = mDragGridView.getChildAt(from - mDragGridView.getFirstVisiblePosition());
        View item2 = mDragGridView.getChildAt(to - mDragGridView.getFirstVisiblePosition());
        if(item1 == null || item2 == null){
            return;
        }

        int[] loc1 = new int[2];
        item1.getLocationInWindow(loc1);

        int numColumns = getResources().getInteger(R.integer.channel_num_columns);
        float offsetX;
        float offsetY;
        // Same wrap rule as otherGridViewItemLeftMove, sized from the target cell: a first-column
        // cell goes to the last column of the row above, other cells move one slot left.
        if ((from+1)%numColumns == 1) {
            offsetX = (item2.getWidth() * (numColumns - 1))+ ((numColumns - 1) * activity.getDimensionPixel(R.dimen.column_grid_v_space));
            offsetY = -(item2.getHeight() + activity.getDimensionPixel(R.dimen.column_grid_v_space));

        } else {
            offsetX = -(item2.getWidth() + activity.getDimensionPixel(R.dimen.column_grid_v_space));
            offsetY = 0;
        }

        TranslateAnimation animation = new TranslateAnimation(
                0,
                offsetX,
                0,
                offsetY);
        animation.setDuration(ANIMATION_DURATION_MILLIS);
        animation.setFillAfter(false);

        item1.startAnimation(animation);
    }

    private void MoveAnim(View moveView, int[] startLocation,
                          int[] endLocation, final GridView targetGrid, final int position,
                          final View view, final boolean dragGrid, final ChannelItem channel) {

        if (moveView.getAnimation() != null) {
            moveView.clearAnimation();
        }
        int[] initLocation = new int[2];
        moveView.getLocationInWindow(initLocation);

        float toX;
        float toY;
        // The snapshot is added to the root view at its current window location and animated
        // there, above both grids.
        final ViewGroup moveViewGroup = getMoveViewGroup();
        final View mMoveView = getMoveView(moveViewGroup, moveView,
                initLocation);


        // Four targets: a drag removal that empties a row aims one row above the other grid's
        // first cell, because that grid moves up; an addition starting a row aims at the drag
        // grid's first column one row below the last cell; any other addition aims one cell right
        // of the last cell; any other removal aims at the other grid's first cell.
        if (bottomLayoutIsMoveAnima(dragGrid) && dragGrid) {
            toX = endLocation[0];
            toY = endLocation[1]
                    - view.getHeight() - activity.getDimensionPixel(R.dimen.column_grid_v_space);
        } else if (bottomLayoutIsMoveAnima(dragGrid) && !dragGrid) {
            int[] loc = new int[2];
            mDragGridView.getChildAt(0).getLocationInWindow(loc);
            toX = loc[0];
            toY = endLocation[1] + view.getHeight() + activity.getDimensionPixel(R.dimen.column_grid_v_space);
        } else if (!dragGrid) {
            toX = endLocation[0] + view.getWidth() + activity.getDimensionPixel(R.dimen.column_grid_v_space);
            toY = endLocation[1];
        } else {
            toX = endLocation[0];
            toY = endLocation[1];
        }

        // Targets below the display are clamped to its height.
        if (toY > height ) {
            toY = height;
        }
        TranslateAnimation mTanslateAnimation =new TranslateAnimation(startLocation[0],toX,startLocation[1],toY);
        mTanslateAnimation.setDuration(ANIMATION_DURATION_MILLIS);
        AnimationSet mAnimationSet = new AnimationSet(true);
        mAnimationSet.setFillAfter(false);

        mAnimationSet.addAnimation(mTanslateAnimation);
        mMoveView.startAnimation(mAnimationSet);
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mEditAnimationShowing = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the flight ends the snapshot is removed, the original cell reappears and
                // the item moves between adapters: added to the target, then removed from the
                // source at the position marked by setRemove.
                moveViewGroup.removeView(mMoveView);
                view.setVisibility(View.VISIBLE);

                if (targetGrid instanceof DragGrid) {
                    mOtherAdapter.addItem(channel);
                    mOtherAdapter.setVisible(true);
                    mOtherAdapter.notifyDataSetChanged();
                    mDragAdapter.remove();

                    // Keeps the highlight on the same channel: removing a cell before the current
                    // one shifts it back. Example: current 3, removed 1, new current 2.
                    if (position < mDragAdapter.getCurrentItem()) {
                        mDragAdapter.setCurrentItem(mDragAdapter.getCurrentItem() - 1);

                    }

                } else {
                    mDragAdapter.addItem(channel);
                    mDragAdapter.setVisible(true);
                    mDragAdapter.notifyDataSetChanged();
                    mOtherAdapter.remove();
                }

                mEditAnimationShowing = false;
                setDeleteUI();
            }
        });

    }

    private ViewGroup getMoveViewGroup() {
        // The root view is cast to ViewGroup, so the hierarchy's root must be one.
        ViewGroup moveViewGroup = (ViewGroup) getRootView();
        return moveViewGroup;
    }

    private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
        int x = initLocation[0];
        int y = initLocation[1];
        viewGroup.addView(view);
        // Margins set the snapshot's starting place, which takes effect only if the root lays
        // children out with FrameLayout params.
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    protected void onEnterForumClick() {

    }

    /**
     * Hook called with the chosen tab index before the panel hides.
     */
    protected void onQuickSelect(int index) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is intercepted only when the expand button is visible: it first leaves delete mode,
        // otherwise it closes an open panel if the button is enabled, meaning no slide is running;
        // in every other case the event passes on.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && mExpandButton.getVisibility() == View.VISIBLE) {
            if(mDragGridView.isInDeleteMode()){
                mDragGridView.onDeleteModeChange(false);
                return true;
            }
            if(panelShowing() && mExpandButton.isEnabled()){
                hidePanel();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mMotionX = (int) ev.getRawX();
            mMotionY = (int) ev.getRawY();
        }

        // While the panel is open, a gesture that started below the inner panel's bottom is
        // consumed and never reaches the pager behind it. An up or cancel within 8 px of the down
        // point closes the panel. Example: down at (100,900), up at (105,904) lies inside the
        // square, so the panel hides.
        if (panelShowing()) {

            final int[] location = new int[2];
            mEditChannelLayoutInner.getLocationInWindow(location);
            int innerBottom = location[1] + mEditChannelLayoutInner.getHeight();
            if (mMotionY > innerBottom) {
                if (ev.getAction() == MotionEvent.ACTION_UP
                        || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    Rect motionArea = new Rect(mMotionX
                            - CLICK_MOTION_OFFSET, mMotionY
                            - CLICK_MOTION_OFFSET, mMotionX
                            + CLICK_MOTION_OFFSET, mMotionY
                            + CLICK_MOTION_OFFSET);
                    if (motionArea.contains((int) ev.getRawX(),
                            (int) ev.getRawY())) {
                        hidePanel();
                    }
                }
                return true;
            }
        }

        // The reset below is skipped for consumed gestures; the next ACTION_DOWN overwrites the
        // stored point anyway.
        if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mMotionX = -1;
            mMotionY = -1;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 隐藏面板
     */
    public final void hidePanel() {
        // Closing twice does nothing; the expand button stays disabled until the out slide ends.
        if (!panelShowing()) {
            return;
        }

        mEditAnimationShowing = false;
        mExpandButton.setEnabled(false);
        mExpandButton.setSelected(false);
        mEditChannelLayout.setVisibility(View.INVISIBLE);
        mHintLayoutTop.setVisibility(View.INVISIBLE);

        startOutAnimation();
        onPanelHidden();
        setDeleteUI();

        // The rest only runs in editable mode.
        if (!isEditableMode()) {
            return;
        }

        // If data arrived while the panel was open, mChannelItems is rebuilt from the grids and
        // the new data is merged into it with forceRefresh.
        if (mDataChanged && mDataSource.getChannelItemList() != null
                && mDataSource.getChannelItemList().size() > 0) {
            ArrayList<ChannelItem> newChannelList = new ArrayList<ChannelItem>(
                    mDataSource.getChannelItemList());
            asyncChannelItems();
            updateChannelList(mChannelItems, newChannelList, true);
        }

        // Snapshot taken by showPanel; it is null if nothing was ever cloned.
        List<ChannelItem> oldItems = mOldChannelItems;

        // The grids are rebuilt into a list and each snapshot item must be found at its own index
        // with equal id, name, editable, selected and orderId. A different orderId alone counts as
        // a change even at the same index. An empty snapshot counts as unchanged; a null one
        // throws, which is caught and counted as changed.
        asyncChannelItems();
        ArrayList<ChannelItem> newItems = new ArrayList<ChannelItem>(
                mChannelItems);
        boolean sameOrder = true;
        try {
            for (int i = 0; i < oldItems.size(); i++) {
                if (contain(oldItems.get(i), newItems, 4) != i) {
                    sameOrder = false;
                    break;
                }
            }
        } catch (Exception e) {
            sameOrder = false;
        }

        if (!sameOrder) {
            // Only a changed order is saved to the data source and pushed to the tab bar and
            // pager.
            mDataSource.saveChannelItemList(newItems);
            refreshTabBarAndViewPager(newItems);
        }
    }

    protected ImageButton getExpandButton() {
        return mExpandButton;
    }

    private void showPanel() {
        // Needs the adapters, so the panel cannot open before the first load has built them.
        if (panelShowing()) {
            return;
        }
        if (mDragAdapter == null) {
            return;
        }
        // Snapshot used by hidePanel to detect a reordering.
        clone2OldChannelItems(mChannelItems);

        mExpandButton.setEnabled(false);
        mExpandButton.setSelected(true);
        mEditChannelLayout.setVisibility(View.VISIBLE);
        mHintLayoutTop.setVisibility(View.VISIBLE);
        mDragGridView.onDeleteModeChange(false);

        // Highlight mapping: in editable mode the tab index is a drag grid position; otherwise tab
        // indices count other grid items first, then drag grid items. Example: 3 unselected and
        // selection 4 highlight drag position 1.
        if (isEditableMode()) {
            mDragAdapter.setCurrentItem(getSelection());
            mOtherAdapter.setCurrentItem(-1);
        } else if (getSelection() < getUnSelectedList().size()) {
            mOtherAdapter.setCurrentItem(getSelection());
            mDragAdapter.setCurrentItem(-1);
        } else {
            mDragAdapter.setCurrentItem(getSelection()
                    - getUnSelectedList().size());
            mOtherAdapter.setCurrentItem(-1);
        }
        mDragAdapter.notifyDataSetChanged();
        mOtherAdapter.notifyDataSetChanged();
        setDeleteUI();
        startInAnimation();

        onPanelShown();
    }

    private void startInAnimation() {
        // The content slides while the outer layout and hint fade, and both share one alpha
        // animation object.
        mEditChannelLayoutInner.startAnimation(mPanelInAnimation);
        mEditChannelLayout.startAnimation(alphaInAnimation);
        mHintLayoutTop.startAnimation(alphaInAnimation);
    }

    private void startOutAnimation() {
        mEditChannelLayoutInner.startAnimation(mPanelOutAnimation);
        mEditChannelLayout.startAnimation(alphaOutAnimation);
        mHintLayoutTop.startAnimation(alphaOutAnimation);
    }

    private void quickSelection(int source, int position) {
        // Editable mode maps only drag grid taps, unchanged. Otherwise other grid positions map
        // unchanged and drag grid positions are offset by the unselected count. Example: 2
        // unselected and drag position 1 give index 3.
        if (isEditableMode()) {
            if (source == R.id.dragGrid) {
                quickSelection(position);
            }
        } else {
            if (source == R.id.dragGrid) {
                quickSelection(position + getUnSelectedList().size());
            } else if (source == R.id.otherGrid) {
                quickSelection(position);
            }
        }
    }

    private void quickSelection(int position) {
        // The subclass is notified and the panel starts closing; the tab is selected once the
        // close animation's duration has passed.
        onQuickSelect(position);
        hidePanel();
        final int selected = position;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                getTabBar().selectTab(selected, true);
            }
        }, ANIMATION_DURATION_MILLIS);
    }

    @Override
    public void onDeleteModeChange(boolean inDeleteMode) {
        // Only editable mode reacts: button and hint text switch between the edit and finish
        // strings, the flag is recorded and the bottom hint visibility is recomputed.
        if (isEditableMode()) {
            int btnTextId;
            int hintTextId;
            if (inDeleteMode) {
                btnTextId = R.string.finish_choose;
                hintTextId = getTopChangeHintText();
            } else {
                btnTextId = R.string.column_edit;
                hintTextId = getTopHintText();
            }
            mEditColumnBtn.setText(btnTextId);
            mHintTopTv.setText(hintTextId);
            isDeleteMode = inDeleteMode;
            setDeleteUI();
        }
    }

    @Override
    protected int getPageKey(int position) {
        // Id of the selected item at the position, or -1 past the end; each call copies the
        // selected list twice.
        if (getColumnList() != null && getColumnList().size() > position) {
            return getColumnList().get(position).getId();
        } else {
            return -1;
        }
    }

    @Override
    protected int getTabBarVerticalSpacing() {
        return getResources().getDimensionPixelSize(R.dimen.tab_bar_h_space);
    }

    @Override
    protected int getTabBackgroundDrawable() {
        return R.drawable.nothing;
    }

    /**
     * Hook called when a panel slide ends, with VISIBLE after showing and INVISIBLE after hiding.
     */
    protected void onPanelAnimationEnd(final int afterVisibility) {

    }

    /**
     * Listener for the panel slides that carries the panel's final visibility. Its start sets the
     * animation flag; its end clears it, re-enables the expand button and calls
     * onPanelAnimationEnd.
     */
    class MyAnimationListener implements Animation.AnimationListener {

        private int afterVisibility;

        public MyAnimationListener(int afterVisibility) {
            this.afterVisibility = afterVisibility;
        }

        @Override
        public void onAnimationStart(Animation animation) {

            mEditAnimationShowing = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mEditAnimationShowing = false;
            mExpandButton.setEnabled(true);
            onPanelAnimationEnd(afterVisibility);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
