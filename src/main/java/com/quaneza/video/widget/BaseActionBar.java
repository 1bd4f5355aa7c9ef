/*
 * Builds a themed action bar as a RelativeLayout with three slots: a left view and an optional
 * center view from the subclass, and a right-hand LinearLayout of menu buttons. Each ActionItem
 * passed to addMenuItem is stored in a list and rendered by createMenu as a TagView in that
 * container. The TagView is also indexed by action id so later calls can change its visibility,
 * enabled state, text or count bubble. Sub-menu items are only attached to their parent ActionItem
 * and get no view here. Taps are forwarded to one OnActionItemClickListener.
 */
package com.quaneza.video.widget;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaneza.video.R;
import com.quaneza.video.model.ActionItem;
import com.quaneza.video.ui.ThemeBasedActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActionBar extends RelativeLayout {

    /**
     * Default width in dp of an icon button, converted with dip2px when the item's own width is
     * not positive.
     */
    public static final int RIGHT_VIEW_ICON_WIDTH = 38;

    /**
     * Fixed view ids for this bar's children; the RelativeLayout rules in init refer to them, so
     * they must stay distinct from each other.
     */
    private static final int RIGHT_VIEW_ID = 3;
    private static final int CENTER_VIEW_ID = 2;

    public static final int TOP_VIEW_ID = 4;
    public static final int LEFT_ICON_VIEW_ID = 5;
    public static final int LEFT_ARROW_VIEW_ID = 6;

    public static final int LEFT_VIEW_ID = 1;

    public static final int MENU_SEARCH_ICON = -1;
    public static final int MENU_SLIDE = -2;
    public static final int MENU_DOWNLOAD = -4;
	public static final int MENU_FOR_WEB_REFRESH = -7;
	public static final int MENU_MSG_ICON = -9;
	public static final int MENU_FOR_WEB_STOPLOADING = -10;
	public static final int MENU_SHARE = -13;
    public static final int MENU_OPERATE_MORE = 24;

    public static final int SUBMENU_TXT_DOWNLOAD = 25;
    public static final int SUBMENU_TXT_MANAGE = 26;
    public static final int SUBMENU_TXT_FEEDBACK = 27;
    
    protected ThemeBasedActivity themeActivity;
    private OnActionItemClickListener mActionItemClickListener;
    private LinearLayout mOperationContainer;
    private View centerV;

    /**
     * Every item ever added, in insertion order, including items whose views were later hidden;
     * getActionItemById and the sub-menu methods search it.
     */
    private List<ActionItem> mActionItems;
    /**
     * Action id to rendered view; a second item with the same id replaces the entry, leaving the
     * earlier view in the container but no longer reachable by id.
     */
    private Map<Integer, TagView> mActionItemView = null;
    /**
     * Read only by createMenu's text-only branch at creation time, so it affects only text-only
     * items added after setClickable is called.
     */
    private boolean isClickable = true;
    private boolean mScrollState = true;
    /**
     * Number of added items that have an action icon or a text icon; it only ever grows.
     */
    private int mResidentCount;
    private boolean isSupportSearchAnim;

    /**
     * The map must exist before init runs; init calls the abstract create methods, which execute
     * before any field initializers of the subclass have run.
     */
    @SuppressLint("UseSparseArrays")
	public BaseActionBar(ThemeBasedActivity context) {
        super(context);
        themeActivity = context;
        mActionItemView = new HashMap<Integer, TagView>();
        init();
    }

    public abstract View createLeftView();

    public abstract View createCenterView();

    public List<ActionItem> getActionItems() {
        return mActionItems;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mActionItemClickListener = listener;
    }

    @Override
    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }
    
    /**
     * Whether the search bar animation is supported.
     */
	public boolean isSupportSearchAnim() {
		return isSupportSearchAnim;
	}

	/**
	 * set true to support search bar anim
	 */
	public void setSupportSearchAnim(boolean isSupportSearchAnim) {
	    this.isSupportSearchAnim = isSupportSearchAnim;
    }

    public void onFinished() {
    }

	/**
	 * Builds the layout once: background, optional status-bar spacer, right container, left view,
	 * then the center view between them.
	 */
	private void init() {
        mActionItems = new ArrayList<>();
        // background
        setBackgroundDrawable(themeActivity.getThemeDrawable(R.drawable.action_bar_background));
        boolean transparentTop = themeActivity.isTransparentStatusBarWithActionBar();

        // A missing left or right view is replaced by an empty View so the id-based layout rules
        // still have an anchor.
        View left = createLeftView();
        if (null == left)
            left = new View(themeActivity);
        left.setId(LEFT_VIEW_ID);

        centerV = createCenterView();
        if (centerV != null)
            centerV.setId(CENTER_VIEW_ID);

        View right = createRightView();
        if (null == right)
            right = new View(themeActivity);
        right.setId(RIGHT_VIEW_ID);

        View top = null;
        // create top view
        if (transparentTop) {
            // With a transparent status bar, a spacer as tall as the status bar is pinned to the
            // top and every other child is placed below it.
            top = new View(themeActivity);
            top.setId(TOP_VIEW_ID);

            RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, themeActivity.getStatusBarHeight());
            topParams.addRule(ALIGN_PARENT_TOP);
            addView(top, topParams);
        }

        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        if (transparentTop) {
            rightParams.addRule(BELOW, TOP_VIEW_ID);
        }
        addView(right, rightParams);

        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        if (transparentTop) {
            leftParams.addRule(BELOW, TOP_VIEW_ID);
        }
        // Without a center view, the left view stretches up to the right container instead of
        // being wrap-width only.
        if (centerV == null)
            leftParams.addRule(LEFT_OF, RIGHT_VIEW_ID);
        addView(left, leftParams);

        // add center view
        if (centerV != null) {
            // The center view fills the space between the left and right views.
            RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            centerParams.addRule(RIGHT_OF, left.getId());
            centerParams.addRule(LEFT_OF, right.getId());
            if (transparentTop) {
                centerParams.addRule(BELOW, TOP_VIEW_ID);
            }
            addView(centerV, centerParams);
        }
    }

    /**
     * Also assigns mOperationContainer, which createMenu and getRightView use; an override that
     * does not call this leaves that field null.
     */
    public View createRightView() {
        mOperationContainer = new LinearLayout(themeActivity);
        mOperationContainer.setGravity(Gravity.CENTER);
        return mOperationContainer;
    }

    public View getCenterView() {
        return centerV;
    }

    public View getRightView() {
        return mOperationContainer;
    }

    /**
     * Linear search returning the first item with the id, or null if there is none.
     */
    public ActionItem getActionItemById(int actionId) {
        for (ActionItem actionItem : getActionItems()) {
            if (actionItem.getActionId() == actionId)
                return actionItem;
        }
        return null;
    }

    /**
     * The action id is passed twice to the ActionItem constructor; the view is created
     * immediately.
     */
    public void addMenuItem(int actionId, Integer drawable, CharSequence text) {
        ActionItem item = new ActionItem(actionId, actionId, drawable, text);
        addMenuItem(item);
    }

    public void addMenuItem(ActionItem item) {
        mActionItems.add(item);
        // 找出常驻menu数量
        if (item.getActionIcon() != null
                || item.getTextIcon() != null) {
            mResidentCount++;
        }
        // The view is built right away, so styling fields on the item must be set before it is
        // added.
        createMenu(item);
    }

    /**
     * index is the action id of the parent item; if no parent has that id, the call does nothing.
     * Sub items are stored only and get no view.
     */
    public void addSubMenuItem(int index, int actionId, CharSequence text) {
        ActionItem item = null;
        for (ActionItem actionItem : mActionItems) {
            if (actionItem.getActionId() == index) {
                item = actionItem;
                // 找到该menuId对应的actionItem
                break;
            }
        }

        if (item == null)
            return;

        ActionItem subMenuItem = new ActionItem(index, actionId, null, text);

        item.getSubActionItems().add(subMenuItem);

    }

    public void addSubMenuItem(ActionItem subMenuItem) {
        if (subMenuItem == null) return;
        // The parent is found through the sub item's parent menu id; an unknown parent means the
        // item is silently dropped.
        ActionItem item = getActionItemById(subMenuItem.getParentMenuId());
        if (item != null) item.getSubActionItems().add(subMenuItem);
    }

    public void removeSubMenuItem(ActionItem subMenuItem) {
        if (subMenuItem == null) return;

        for (ActionItem actionItem : mActionItems) {
            if (actionItem.getActionId() == subMenuItem.getParentMenuId()) {
                // Removal goes through List.remove, so it uses the ActionItem's equals; only the
                // first parent with a matching id is searched.
                actionItem.getSubActionItems().remove(subMenuItem);
                // 找到该menuId对应的actionItem
                break;
            }
        }
    }

    public void addSubMenuItem(int index, int actionId, Integer drawable, CharSequence text) {
        ActionItem item = null;
        for (ActionItem actionItem : mActionItems) {
            if (actionItem.getActionId() == index) {
                item = actionItem;
                // 找到该menuId对应的actionItem
                break;
            }
        }

        if (item == null)
            return;

        ActionItem subMenuItem = new ActionItem(index, actionId, drawable, text);

        item.getSubActionItems().add(subMenuItem);

    }

    /**
     * 创建右侧的menu视图
     */
    public void createMenu(final ActionItem actionItem) {
        // The branch is chosen in order: an action icon wins, then a text icon, and otherwise a
        // plain text button.
        if (themeActivity == null)
            return;
        if (mActionItems.size() > 0) {

            // 图标---->常驻右边的menu
            if (actionItem.getActionIcon() != null) {

                final Integer backgroundIcon = actionItem.getBackgroundIcon();
                // The last flag tells TagView whether a background icon will be set.
                final TagView tagView = new TagView(themeActivity, actionItem.getStructureStyle(), true, backgroundIcon != null);

                // 背景
                if (backgroundIcon != null) {
                    tagView.setBackgroundIcon(themeActivity.getThemeDrawable(backgroundIcon));
                }

                // A positive icon width sets a square icon, for example 24 giving 24 by 24.
                if (actionItem.getIconWidth() > 0)
                    tagView.setTagIconSize(actionItem.getIconWidth(), actionItem.getIconWidth());
                // 设置常驻menu的图标
                tagView.setTagIcon(themeActivity.getThemeDrawable(actionItem.getActionIcon()));

                Drawable d = tagView.getIconView().getDrawable();
                // An animated icon starts stopped; setMenuItemBubble with isAnim restarts it.
                if (d != null && d instanceof AnimationDrawable) {
                    ((AnimationDrawable) d).stop();
                }

                // 设置常驻menu的文字
                tagView.setTagText(actionItem.getActionText());
                tagView.setFocusable(true);
                tagView.setClickable(true);

                tagView.setTag(actionItem);
                tagView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mActionItemClickListener != null) {
                            mActionItemClickListener.onActionItemClick(tagView);
                        }
                    }
                });

                // The icon button has a fixed width: the item's width if positive, else 38 dp
                // converted to pixels. Its height fills the bar.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(actionItem.getWidth() > 0 ? actionItem.getWidth() : themeActivity
                        .dip2px(RIGHT_VIEW_ICON_WIDTH), LayoutParams.MATCH_PARENT);
                // The item's right margin value is applied as the left margin of the view, falling
                // back to a theme dimension when it is zero or negative.
                params.leftMargin = actionItem.getRightMargin() > 0 ? actionItem.getRightMargin() : themeActivity.getThemeDimensionPixel(R.dimen.action_item_right_margin);
                // Structure style 2 uses the same margin on both sides and a fixed bubble size;
                // other styles get the bubble background and offsets instead.
                if (actionItem.getStructureStyle() == 2) {
                    params.rightMargin = params.leftMargin;
                    tagView.setTagTextColor(themeActivity.getThemeColor(R.color.white));
                    tagView.setTagTextSize(TypedValue.COMPLEX_UNIT_PX, themeActivity.getDimensionPixel(R.dimen.text_size_16_pt));

                    tagView.setBubbleWidth(themeActivity.getDimensionPixel(R.dimen.action_download_count_width));
                    tagView.setBubbleHeight(themeActivity.getDimensionPixel(R.dimen.action_download_count_width));

                } else {
                    tagView.setTagTextColor(themeActivity.getThemeColor(R.color.white));
                    tagView.setTagTextSize(TypedValue.COMPLEX_UNIT_PX, themeActivity.getDimensionPixel(R.dimen.text_size_16_pt));
                    tagView.setBubbleTextColor(themeActivity.getThemeColor(R.color.navi_bubble));
                    tagView.setBubbleTextSize(TypedValue.COMPLEX_UNIT_PX, themeActivity.getDimensionPixel(R.dimen.text_size_13_pt));
                    tagView.setBubbleBackground(themeActivity.getThemeDrawable(R.drawable.bg_actionbar_bubble));
                    tagView.setBubbleMargin(-themeActivity.getThemeDimensionPixel(R.dimen.action_bubble_top_margin),
                            themeActivity.getDimensionPixel(R.dimen.tab_item_bubble_top_margin), themeActivity.getDimensionPixel(R.dimen.tab_item_bubble_right_margin),
                            0
                        );
                }
                // Bubbles start hidden until setMenuItemBubble is called with a positive count.
                tagView.setBubbleVisible(false);
                mOperationContainer.addView(tagView, params);
                // Indexed by action id so the setMenuItem and getMenuItem methods can find the
                // view later.
                mActionItemView.put(actionItem.getActionId(), tagView);

            } else if (actionItem.getTextIcon() != null) {// 文字背景图标

                // A text button drawn on the item's text background resource, wrap-sized and
                // centered vertically in the container.
                final TagView tagView = new TagView(themeActivity, actionItem.getStructureStyle(), false);
                tagView.setBackgroundDrawable(themeActivity.getResDrawable(R.drawable.actionbar_navi));
                tagView.setTagText(actionItem.getActionText());
                tagView.setTagTextColor(themeActivity.getThemeColor(R.color.white));
                tagView.setTagTextSize(TypedValue.COMPLEX_UNIT_PX, themeActivity.getDimensionPixel(R.dimen.action_menu_text_size));
                tagView.setTagTextBackgroundResource(actionItem.getTextIcon());

                tagView.setBubbleTextColor(themeActivity.getThemeColor(R.color.navi_bubble));
                tagView.setBubbleTextSize(TypedValue.COMPLEX_UNIT_PX, themeActivity.getDimensionPixel(R.dimen.text_size_13_pt));
                tagView.setBubbleBackground(themeActivity.getThemeDrawable(R.drawable.bg_actionbar_bubble));
                tagView.setBubbleMargin(0, themeActivity.getDimensionPixel(R.dimen.tab_item_bubble_top_margin), themeActivity.getDimensionPixel(R.dimen.tab_item_bubble_right_margin),
                        0);

                tagView.setFocusable(true);
                tagView.setTag(actionItem);
                tagView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mActionItemClickListener != null) {
                            mActionItemClickListener.onActionItemClick(tagView);
                        }
                    }
                });

                tagView.getTagTextView().setPadding(themeActivity.getDimensionPixel(R.dimen.action_item_right_icon_padding_left), 0,
                        themeActivity.getDimensionPixel(R.dimen.action_item_right_icon_padding_right), 0);
                tagView.setBubbleMarginTop(-themeActivity.getThemeDimensionPixel(R.dimen.action_bubble_top_margin));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                mOperationContainer.addView(tagView, params);
                mActionItemView.put(actionItem.getActionId(), tagView);

            } 
            
            else {// 文字

                final TagView tagView = new TagView(themeActivity, actionItem.getStructureStyle(), false);
                tagView.setTagText(actionItem.getActionText());
                tagView.setBackgroundDrawable(themeActivity.getThemeDrawable(R.drawable.actionbar_navi));
                tagView.setTagTextColor(themeActivity.getThemeColor(R.color.white));
                tagView.setTagTextSize(TypedValue.COMPLEX_UNIT_PX, themeActivity.getDimensionPixel(R.dimen.action_menu_txt_only_size));
                tagView.setBubbleTextColor(themeActivity.getThemeColor(R.color.navi_bubble));
                tagView.setBubbleTextSize(TypedValue.COMPLEX_UNIT_PX, themeActivity.getDimensionPixel(R.dimen.text_size_13_pt));
                tagView.setFocusable(true);
                tagView.setTag(actionItem);
                // A text-only button created while the bar is unclickable gets no listener and
                // stays inert even if clickable is set back later.
                if (isClickable)
                    tagView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mActionItemClickListener != null) {
                                mActionItemClickListener.onActionItemClick(tagView);
                            }
                        }
                    });

                final int text_pading = themeActivity.getDimensionPixel(R.dimen.action_menu_txt_only_pading_lr);
                tagView.getTagTextView().setPadding(text_pading, 0, text_pading, 0);
                // The width is the item's width if positive, otherwise wrap content.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(actionItem.getWidth() > 0 ? actionItem.getWidth() : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.leftMargin = actionItem.getRightMargin() > 0 ? actionItem.getRightMargin() : themeActivity.getThemeDimensionPixel(R.dimen.action_item_right_margin);
                params.gravity = Gravity.CENTER;
                mOperationContainer.addView(tagView, params);
                mActionItemView.put(actionItem.getActionId(), tagView);
            }
        }
    }

    /**
     * An unknown action id is ignored.
     */
    public void setMenuItemVisibility(int actionID, int visibility) {
        if (mActionItemView.get(actionID) != null) {
            mActionItemView.get(actionID).setVisibility(visibility);
        }
    }

    /**
     * Returns false for an unknown id as well as for a view that is INVISIBLE or GONE.
     */
    public boolean isMenuItemVisibility(int actionID) {
        if (mActionItemView.get(actionID) != null) {
            return mActionItemView.get(actionID).getVisibility() == VISIBLE;
        }
        return false;
    }

    public void setMenuItemEnable(int actionId, boolean enable) {

        if (mActionItemView.get(actionId) != null) {
            mActionItemView.get(actionId).setEnabled(enable);
        }
    }

    public void setMenuItemView(int actionID, int size, boolean isHomePage) {
        setMenuItemView(actionID, size, isHomePage, true);
    }

    /**
     * A positive size is shown as the button text, so 5 becomes "5"; zero or a negative value
     * clears the text and hides the bubble.
     */
    public void setMenuItemView(int actionID, int size, boolean isHomePage, boolean isStudentUser) {

        TagView tagView = mActionItemView.get(actionID);
        if (tagView == null)
            return;

        if (size > 0) {
            tagView.setTagText(String.valueOf(size));
        } else {
            tagView.setTagText("");
            tagView.setBubbleVisible(false);
        }
    }

    /**
     * A positive size shows the bubble with that number, so 3 shows "3"; zero or a negative value
     * hides it.
     */
    public void setMenuItemBubble(int actionID, int size, boolean isAnim) {
        TagView tagView = mActionItemView.get(actionID);
        if (tagView == null)
            return;
        if (size > 0) {
            tagView.setBubbleVisible(true);
            tagView.setBubbleText(String.valueOf(size));
            if (isAnim) {
                ImageView imageView = tagView.getIconView();
                if (imageView == null)
                    return;
                Drawable d = imageView.getDrawable();
                if (d != null && d instanceof AnimationDrawable) {
                    // restart the icon animation
                    AnimationDrawable animationDrawable = (AnimationDrawable) d;
                    // Stopping first is needed because start on an AnimationDrawable that is
                    // already running does not restart it.
                    animationDrawable.stop();
                    animationDrawable.start();
                }
            }
        } else {
            tagView.setBubbleVisible(false);
        }
    }

    /**
     * When run, hides the bubble of the given view; a null view is ignored.
     */
    class PauseAnimRunnable implements Runnable {
        private TagView tv;

        public PauseAnimRunnable(TagView tagView) {
            tv = tagView;
        }

        @Override
        public void run() {
            if (tv != null)
                tv.setBubbleVisible(false);
        }
    }

    public TagView getMenuItemTagView(int actionID) {

        if (mActionItemView.get(actionID) != null) {
            return mActionItemView.get(actionID);
        }
        return null;
    }

    /**
     * For a TagView, returns the x its left edge would have if it sat flush against the
     * container's right padding, in this bar's coordinates. For example, right 1080, width 96 and
     * padding 0 give 984. Any other view gets the container's left edge.
     */
    public int getViewLocation(View v) {
        int x = 0;
        if (v instanceof TagView) {
            x = mOperationContainer.getRight() - v.getWidth() - mOperationContainer.getPaddingRight();
        } else {
            x = mOperationContainer.getLeft();
        }

        return x;
    }

    public int getResidentCount() {
        return mResidentCount;
    }

    /**
     * Returns true if there is more than one action item.
     */
    private boolean hasCollapsedItems() {
        return mActionItems.size() > 1;
    }

    public void triggerActionMenu() {
        // If there are no collapsed items, don't do anything.
        if (!hasCollapsedItems())
            return;
    }

    public void setTitleVisibility(int out) {

    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public View getMenuItemView(int actionId) {

        return mActionItemView.get(actionId);
    }

    /**
     * The view passed in is the TagView whose tag is the clicked ActionItem.
     */
    public static interface OnActionItemClickListener {

        void onActionItemClick(View view);
    }
}
