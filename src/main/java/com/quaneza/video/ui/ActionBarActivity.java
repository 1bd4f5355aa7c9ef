/*
 * Builds every screen in code: a RelativeLayout root holds an action bar and a content view, both
 * from subclass factories, plus a floating drop-down menu container shown under the bar. onCreate
 * calls init to build the tree, then the setupExtra hook, then installs the root, so subclasses
 * can already use actionBar and contentView inside setupExtra. A touch on the root closes the
 * drop-down unless it lands on the menu or on the last clicked action view. Action clicks, the
 * menu key and the back key open, toggle or close the menu. After normal dispatch, each touch is
 * also passed to a ReturnGesture, except when paged content is past its first page or the touch
 * falls on a registered ignored view.
 */
package com.quaneza.video.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaneza.video.R;
import com.quaneza.video.model.ActionItem;
import com.quaneza.video.widget.BaseActionBar;
import com.quaneza.video.widget.LoadingFrame;
import com.quaneza.video.widget.PageGroup;
import com.quaneza.video.widget.ReturnGesture;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class ActionBarActivity extends ThemeBasedActivity implements BaseActionBar.OnActionItemClickListener {
	public final static int ID_ACTION_BAR = R.id.action_bar;
	public final static int ID_ACTION_BAR_SUBMENU_TXT = R.id.action_btn_expand_menu_txt;

	/**
	 * Master switch for the return gesture. Nothing in this class changes it, so in practice the
	 * gesture is controlled by interceptReturnGesture and the ignored views.
	 */
	private boolean mHandleReturnGesture = true;

	protected RelativeLayout rootView;
	protected BaseActionBar actionBar, specialActionBar;
	protected View contentView;
	// 主要给截流作用，比如要导航菜单出现后，不允许从屏幕边缘拖出导航菜单。 默认是在contentView里面进行截流
	// 如果contentView不是PageGroup，那么就使用它
	protected View interceptGroup;
	protected ExpandedMenuAdapter menuAdapter;

	private ListView mExpandedMenu;
	private RelativeLayout mMenuContainer;
	/**
	 * Item whose menu is open. A second click on the same item with a positive action id closes
	 * the menu instead of reopening it. It is cleared whenever the menu is hidden through this
	 * class.
	 */
	private ActionItem mCurClickItem;
	/**
	 * Last action view clicked. The root does not treat touches on it as outside the menu, so
	 * onActionItemClick can do the toggling itself.
	 */
	private View mPreClickMenu;

	private OnActionBarSubMenuItemClickListener mMenuItemClickListener;

	private ReturnGesture mReturnGesture;
	private List<View> mIgnoredViews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first, because it creates actionBar, contentView and the menu container
		// that setupExtra and the rest of the class read.
		init();
		setupExtra();
		setContentView(rootView);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closing the menu here means the screen never comes back with a stale drop-down still
		// open.
		collapseActionMenu();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Normal dispatch always runs first and its result is returned unchanged. The return
		// gesture only observes the event and cannot consume it.
		boolean result = super.dispatchTouchEvent(ev);
		if (mHandleReturnGesture && interceptReturnGesture()) {
			if (!isInIgnoredView(ev)) {
				mReturnGesture.dispatchTouchEvent(ev, getBackMotionDistance());
			}
		}

		return result;
	}

	/**
	 * Returns the bar built by createActionBarView, never specialActionBar. The menu key path goes
	 * through it.
	 */
	public BaseActionBar getMarketActionBar() {
		return actionBar;
	}

	public void setSpecialActionBar(BaseActionBar bar) {
		this.specialActionBar = bar;
	}

	public RelativeLayout getRootView() {
		return ActionBarActivity.this.rootView;
	}

	public void setMenuContainerVisiblity(int visiblity) {
		if (null != mMenuContainer) {
			mMenuContainer.setVisibility(visiblity);
		}

	}

	/**
	 * Unlike setMenuContainerVisiblity this has no null guard, so it must not be called before
	 * init has run in onCreate.
	 */
	public void setMenuContainerLayoutParams(ViewGroup.LayoutParams params) {
		mMenuContainer.setLayoutParams(params);
	}

	public void setOnActionSubMenuItemClickListener(OnActionBarSubMenuItemClickListener listener) {
		mMenuItemClickListener = listener;
	}

	public void setMenuAdapterData(List<ActionItem> items) {
		menuAdapter.setData(items);
	}
	
	public void setInterceptGroup(View v){
		this.interceptGroup=v;
	}

	/**
	 * The checks are ordered. A PageGroup content view decides first, then a PageGroup loaded
	 * inside a LoadingFrame, and interceptGroup is only consulted when neither applies. For
	 * example, a PageGroup content view on page 2 returns false even if interceptGroup is on page
	 * 0. Any other layout allows the gesture.
	 */
	public boolean interceptReturnGesture() {
		// 默认的判断是，当是PageGroup（有滑页的时候），并且当前处于第一页的状态。 如果不允许滑屏（contentView不是PageGroup），那么就直接使用interceptGroup
		// 否则就直接允许一切return
		if (contentView instanceof PageGroup) {
			return ((PageGroup) contentView).getSelection() == 0;
		}
		if (contentView instanceof LoadingFrame) {
			View loadedView = ((LoadingFrame) contentView).getLoadedView();
			if (loadedView instanceof PageGroup) {
				return ((PageGroup) loadedView).getSelection() == 0;
			}
		}
		if (interceptGroup instanceof PageGroup) {
			return ((PageGroup) interceptGroup).getSelection() == 0;
		}
		return true;
	}

	/**
	 * 给截流返回手势判断时，添加要忽略的view，比如拖拽条，seekBar等控件上的滑动，不会触发返回
	 * 
	 * @param view
	 */
	public void addIgnoredView(View view) {
		// Null and duplicate views are skipped, so each view is stored once and a single
		// removeIgnoredView drops it.
		if (null != view && !mIgnoredViews.contains(view)) {
			mIgnoredViews.add(view);
		}
	}

	/**
	 * 去除添加的要忽略的view
	 * 
	 * @param view
	 */
	public void removeIgnoredView(View view) {
		if (null != view && mIgnoredViews.contains(view)) {
			mIgnoredViews.remove(view);
		}
	}

	/**
	 * 清除添加的所有的要忽略的view
	 */
	public void clearIgnoredViews() {
		mIgnoredViews.clear();
	}

	/**
	 * event是否在view里
	 * 
	 * @param ev
	 * @return
	 */
	private boolean isInIgnoredView(MotionEvent ev) {
		Rect frame = new Rect();

		for (View view : mIgnoredViews) {
			// A view that is not shown, including one under a hidden parent, never blocks the
			// gesture.
			if ((view != null) && view.isShown()) {
				view.getHitRect(frame);
				int[] locationOnScreen = new int[2];
				view.getLocationOnScreen(locationOnScreen);

				// getHitRect is in parent coordinates. Raw minus screen location gives the
				// view-local point, and adding frame.left and frame.top maps it back into the
				// parent. Example: a view at screen (100,300) with hit rect (20,50,220,90) and a
				// touch at raw (150,310) gives (70,60), which is inside.
				if (frame.contains((int) ev.getRawX() - locationOnScreen[0] + frame.left,
						(int) ev.getRawY() - locationOnScreen[1] + frame.top)) {
					return true;
				}
			}
		}

		return false;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the menu key on the down event keeps the default handling away; the real work
		// happens in onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// With no action bar, the menu key falls through to the default handling.
			if (getMarketActionBar() != null) {
				getMarketActionBar().triggerActionMenu();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open drop-down and is consumed. Only the next press reaches the
			// default handling.
			if (isExpandActionMenu()) {
				collapseActionMenu();
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	private void init() {
		mReturnGesture = new ReturnGesture(this);
		mIgnoredViews = new LinkedList<View>();

		// 把右上导航菜单容器拉至主布局，进行事件拦截，使其主布局之后所有的布局不响应事件
		this.rootView = new RelativeLayout(this) {
			@Override
			public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
				// 点击菜单控件，要拦截事件，否则会分发给下层
				// 同样，点上次点击的菜单控件，也要拦截掉，然后自己处理下就OK哒
				if (isMotionEventInView(mMenuContainer, ev) || isMotionEventInView(mPreClickMenu, ev)) {
					return super.onInterceptTouchEvent(ev);
				} else {
					// 事件只要不在菜单控件上，一律消失
					setMenuContainerVisiblity(View.GONE);
					mCurClickItem = null;
					// Returning false means the root never steals the touch, so the tap that
					// dismisses the menu still reaches the view beneath it.
					return false;
				}
			};

			/**
			 * 判断事件是否落在view中
			 * 
			 * @param ev
			 * @return
			 */
			public boolean isMotionEventInView(View view, MotionEvent ev) {
				if (view == null || ev == null) {
					return false;
				}
				// ev is in root coordinates while getLocationOnScreen is screen-based, so the
				// vertical bounds are moved up by the status bar height; x is compared unchanged.
				// Example: a status bar of 60 and a view at screen y 200 that is 48 tall give the
				// range 140 to 188.
				int discrepancy = getStatusBarHeight();
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				int left = location[0];
				int right = left + view.getWidth();

				int up = location[1] - discrepancy;
				int down = location[1] + view.getHeight() - discrepancy;// 去掉状态栏高度

				return ev.getX() >= left && ev.getX() < right && ev.getY() >= up && ev.getY() < down;
			}

		};

		// 定制 出口
		actionBar = createActionBarView();
		if (null != actionBar) {
			// The fixed id lets the content view and the overflow menu be laid out BELOW the bar.
			actionBar.setId(1);
			actionBar.setOnActionItemClickListener(this);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDimensionPixel(R.dimen.action_bar_height));
			int marginTop = 0;
			// With a transparent status bar, the bar is pushed down by the status bar height so
			// the status bar does not cover it.
			if (isTransparentStatusBarAble()) {// 透明状态栏时加上状态栏高度
				marginTop = getStatusBarHeight();
				lp.topMargin = marginTop;
			}
			rootView.addView(actionBar, lp);
		}

		contentView = createContentView();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		if (null != actionBar) {
			layoutParams.addRule(RelativeLayout.BELOW, actionBar.getId());
		}
		// When loadContentView returns false, the content view is still created but stays detached
		// until showContentView adds it.
		if (loadContentView()) {
			rootView.addView(contentView, layoutParams);
		}

		// The menu container is added last, so it draws above the bar and the content. It starts
		// GONE and is placed again on every expandMenu.
		mMenuContainer = new RelativeLayout(this);
		mMenuContainer.setPadding(1, 0, 0, 1);

		menuAdapter = new ExpandedMenuAdapter();
		mExpandedMenu = new ListView(this);
		mExpandedMenu.setCacheColorHint(0);
		mExpandedMenu.setBackgroundColor(0);
		mExpandedMenu.setVerticalScrollBarEnabled(false);
		mExpandedMenu.setAdapter(menuAdapter);
		mExpandedMenu.setDivider(null);// 这里是否要设置为透明px?
		mMenuContainer.addView(mExpandedMenu);
		int width = getThemeDimensionPixel(R.dimen.action_expanded_item_width);// 菜单的长度
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		setMenuContainerVisiblity(View.GONE);
		rootView.addView(mMenuContainer, lp);
	}
	
	/**
	 * 当loadContentView方法返回false时，使用此方法手动显示contentView
	 * */
	public void showContentView(){
		// Adding a view that already has a parent throws IllegalStateException, so call this once,
		// and only when loadContentView returned false.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (null != actionBar) {
			layoutParams.addRule(RelativeLayout.BELOW, actionBar.getId());
		}
		rootView.addView(contentView, layoutParams);
	}

	@Override
	public void onActionItemClick(View v) {
		mPreClickMenu = v;
		ActionItem item = (ActionItem) v.getTag();
		// Traced cases: a nonzero id with sub-items opens them; a nonzero id without sub-items
		// goes straight to the listener; id 0 always goes to expandMenu, which shows nothing
		// unless the item has sub-items. A repeat click toggles the menu closed only for positive
		// ids.
		if (mCurClickItem != null && mCurClickItem.getActionId() > 0
				&& mCurClickItem.getActionId() == item.getActionId()) {
			setMenuContainerVisiblity(View.GONE);
			mCurClickItem = null;
			return;
		} else {
			mCurClickItem = item;
		}
		if (item.getActionId() != 0) {

			if (item.getSubActionItems().size() > 0)
				expandMenu(v);
			else {
				if (mMenuItemClickListener != null) {
					mMenuItemClickListener.onActionBarSubMenuItemClick(item);
				}
			}
		} else {
			expandMenu(v);
		}
	}

	protected boolean isActionItemEnabled(ActionItem item) {
		// Only the item equal to the subclass's checked item can be disabled. With the default
		// null checked item, every item is enabled.
		ActionItem checkedItem = getCheckedActionItem();
		if (null != checkedItem && checkedItem.equals(item)) {
			return checkedItem.isEnable();
		}
		return true;
	}

	public Animation getSearchAnimation(float width) {
		// Combines a slide left by width with a fade from opaque to clear over the same 1000 ms,
		// both speeding up toward the end.
		AnimationSet animationSet = new AnimationSet(false);

		TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -width,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		anim.setDuration(1000);
		animationSet.addAnimation(anim);
		float fromAlpha = 1.0f;
		float toAlpha = 0.0f;

		AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnimation.setDuration(1000);
		animationSet.addAnimation(alphaAnimation);
		// fillAfter keeps the view shifted and fully transparent once the animation ends.
		animationSet.setFillAfter(true);
		animationSet.setInterpolator(new AccelerateInterpolator());
		return animationSet;
	}

	/**
	 * One drop-down row built in code: a centered label, a bubble dot placed right of the label,
	 * and a 1px divider along the top inset 8dp on each side. The row is sized to the theme's item
	 * width and height.
	 */
	class SubMenuViewHolder extends RelativeLayout {
		private TextView txtView;
		private ImageView imgView;

		public TextView getTxtView() {
			return txtView;
		}

		public ImageView getImgView() {
			return imgView;
		}

		public SubMenuViewHolder(ThemeBasedActivity context, boolean isForumItem) {
			super(context);

			RelativeLayout.LayoutParams txtLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			txtLp.addRule(RelativeLayout.CENTER_VERTICAL);
			txtView = new TextView(context);
			txtView.setGravity(Gravity.CENTER);
			txtView.setId(ID_ACTION_BAR_SUBMENU_TXT);
			txtView.setTextColor(getThemeColorStateList(R.color.dlg_title));
			txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getThemeDimensionPixel(R.dimen.action_expanded_item_text_size));
			// Forum items get no left padding; all other items get 5dp.
			txtView.setPadding(isForumItem ? 0 : dip2px(5f), 0, 0, 0);
			addView(txtView, txtLp);

			RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			imgLp.addRule(RelativeLayout.RIGHT_OF, txtView.getId());
			imgLp.topMargin = context.dip2px(10f);
			imgLp.leftMargin = context.dip2px(2f);
			imgView = new ImageView(context);
			imgView.setImageResource(R.drawable.bg_actionbar_bubble);
			addView(imgView, imgLp);

			View dividerView = new View(context);
			dividerView.setBackgroundDrawable(context.getResDrawable(R.drawable.divider));
			RelativeLayout.LayoutParams dividerLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			dividerLp.leftMargin = context.dip2px(8f);
			dividerLp.rightMargin = context.dip2px(8f);
			dividerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(dividerView, dividerLp);

			setLayoutParams(new ListView.LayoutParams(getThemeDimensionPixel(R.dimen.action_expanded_item_width),
					getThemeDimensionPixel(R.dimen.action_expanded_item_height)));
			setBackgroundDrawable(getThemeDrawable(R.color.bg_main));

			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object obj = v.getTag();
					// Without a listener the click does nothing and the menu stays open. With one,
					// the menu is closed before the callback, so the callback sees it collapsed.
					if (obj instanceof ActionItem && mMenuItemClickListener != null) {
						setMenuContainerVisiblity(View.GONE);
						mCurClickItem = null;
						mMenuItemClickListener.onActionBarSubMenuItemClick((ActionItem) obj);
					}
				}
			});
		}
	}

	public class ExpandedMenuAdapter extends BaseAdapter {
		private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
		
		/**
		 * Every item with a matching id is updated, and each match triggers its own refresh. No
		 * match changes nothing.
		 */
		public void changeItemDotVisible(int actionId , boolean show){
			for (ActionItem item : mActionItems) {
				if(actionId==item.getActionId()){
					item.setDotVisible(show);
					this.notifyDataSetChanged();
				}
			}
		}
		
		public void setData(List<ActionItem> items) {
			// The items are copied into this adapter's own list, so later changes to the caller's
			// list are not seen until setData runs again.
			mActionItems.clear();
			mActionItems.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mActionItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mActionItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used; every position reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActionItem item = mActionItems.get(position);
			// A new row is built on every call and convertView is never reused, so each item's
			// setView always points at its latest row.
			SubMenuViewHolder holder = new SubMenuViewHolder(ActionBarActivity.this, item.isForumItem());

			item.setView(holder);
			holder.setTag(item);
			holder.getTxtView().setText(item.getActionText());
			ImageView imgView = holder.getImgView();
			if (isActionItemEnabled(item)) {
				holder.setEnabled(true);
			} else {
				holder.setEnabled(false);
			}
			if (item.isDotVisible()) {
				imgView.setVisibility(View.VISIBLE);
			} else {
				imgView.setVisibility(View.GONE);
			}
			return holder;
		}
	}

	/**
	 * There are two layouts. Id -1 shows the action bar's own item list, aligned right below the
	 * bar. Any other id shows the item's sub-items aligned to the bar's right edge, and shows
	 * nothing when it has none. A hidden, invisible or disabled view opens nothing.
	 */
	public void expandMenu(View view) {
		if (view == null) {
			return;
		}

		ActionItem actionItem = (ActionItem) view.getTag();

		if (view == null || view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE
				|| !view.isEnabled()) {
			return;
		}

		if (actionItem.getActionId() != -1) {
			// The container is detached and re-added with new params, which also puts it back on
			// top of the root's other children.
			if (actionItem.getSubActionItems().size() > 0) {
				// 先把menuContainer从rootView上移除掉
				rootView.removeView(mMenuContainer);
				// 把menuContainer放到期望位置
				int width = getThemeDimensionPixel(R.dimen.action_expanded_item_width);// 菜单的长度
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.rightMargin = 0;
				// Example: a bar measured at 1080px with a 400px menu gives leftMargin 680,
				// pinning the menu to the bar's right edge. getBottom already includes any status
				// bar top margin.
				lp.leftMargin = actionBar.getMeasuredWidth() - width - lp.rightMargin;
				lp.topMargin = actionBar.getBottom();
				// 加载子item数据
				setMenuContainerVisiblity(View.VISIBLE);
				menuAdapter.setData(actionItem.getSubActionItems());
				// 再把menuContainer从rootView上添加回来
				rootView.addView(mMenuContainer, lp);
			}
		} else {
			// 先把menuContainer从rootView上移除掉
			rootView.removeView(mMenuContainer);

			// 把menuContainer放到期望位置
			int width = getThemeDimensionPixel(R.dimen.action_expanded_item_width);// 菜单的长度
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.BELOW, actionBar.getId());

			// 加载子item数据
			setMenuContainerVisiblity(View.VISIBLE);
			menuAdapter.setData(actionBar.getActionItems());

			// 再把menuContainer从rootView上添加回来
			rootView.addView(mMenuContainer, lp);
		}
	}

	public void collapseActionMenu() {
		setMenuContainerVisiblity(View.GONE);
		mCurClickItem = null;
	}

	public boolean isExpandActionMenu() {
		if (null != mMenuContainer) {
			// Open means VISIBLE; GONE and INVISIBLE both count as closed.
			return mMenuContainer.getVisibility() == View.VISIBLE;
		}

		return false;
	}

	public interface OnActionBarSubMenuItemClickListener {
		public void onActionBarSubMenuItemClick(ActionItem actionItem);
	}

	/**
	 * 为指定view弹出软键盘
	 * 
	 * @param v
	 */
	@Override
	protected void showInputMethodManager(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && v != null) {
			// Any RuntimeException thrown while showing the keyboard is swallowed, and the call
			// then does nothing.
			try {
				imm.showSoftInput(v, 0);
			} catch (RuntimeException e) {
			}

		}
	}

	/**
	 * Runs after init and before setContentView; it is empty by default.
	 */
	protected void setupExtra() {

	}
	
	/**
	 * Returning false keeps contentView out of the tree until showContentView is called.
	 */
	public boolean loadContentView(){
		return true;
	}

	/**
	 * The default of null makes isActionItemEnabled treat every item as enabled.
	 */
	protected ActionItem getCheckedActionItem() {
		return null;
	}
	
	public int getSelectedPosition(int count){
		return -1;
	}
	
	public boolean getFollowChangeMenu(){
		return false;
	}

	/**
	 * Called once from init. Returning null gives a screen with no bar, content filling the root
	 * from the top, and a menu key that falls through to the default handling.
	 */
	public abstract BaseActionBar createActionBarView();

	/**
	 * Called once from init, after the bar exists and before loadContentView is consulted.
	 */
	public abstract View createContentView();
	
}
