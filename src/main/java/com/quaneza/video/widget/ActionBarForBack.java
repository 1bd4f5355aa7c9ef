/*
 * Builds a back-navigation action bar whose left side is a pressable arrow followed by a
 * single-line title, and adds a share menu item during construction. createLeftView creates mTitle
 * and mIvArrow. Until it runs, the title setters do nothing, getTitleString returns an empty
 * string, and the getters return null. A tap on the arrow-and-title block goes to the navigation
 * listener if one is set, and otherwise finishes the activity. Two quick touches on the
 * surrounding layout are reported to the double-click listener.
 */
package com.quaneza.video.widget;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaneza.video.R;
import com.quaneza.video.model.ActionItem;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.util.StringUtils;

/**
 * 统一ActionBar项目
 * */
public class ActionBarForBack extends BaseActionBar {
	private boolean isDetailsInfor = true;
	private TextView mTitle;
	private ImageView mIvArrow;
	private OnNavigationListener mBackListener;
	private OnDoubleClickListener mDoubleClickListener;
	private ActionItem mCurClickItem;

	//返回点击监听
	private FinishOnClickListener finishOnClickListener;

	public ActionBarForBack(ThemeBasedActivity activity) {
		super(activity);
		initMenue(activity);
	}

	public void initMenue(ThemeBasedActivity activity) {

		 // Adds the share item, then fetches its tag view with -9, the same value given to the
		 // item, so that its bubble can be hidden.
		 ActionItem shareItem = new ActionItem(-13, -9, Integer.valueOf(R.drawable.actionbar_share), "", 0, null);
         addMenuItem(shareItem);

		TagView shareTagView = getMenuItemTagView(-9);
		shareTagView.setBubbleVisible(false);

		setSupportSearchAnim(true);
	}

	public void setOnNavigationListener(OnNavigationListener listener) {
		mBackListener = listener;
	}

	public void setOnDoubleClickListener(OnDoubleClickListener listener) {
		mDoubleClickListener = listener;
	}

	public void setTitle(int title) {
		setTitle(getResources().getString(title));
	}

	/**
	 * Null or empty titles are ignored, so this method cannot clear the title;
	 * setTitleVisibility(View.GONE) does that.
	 */
	public void setTitle(CharSequence title) {
		if (mTitle != null) {
			if (!StringUtils.isEmpty(title)) {
				mTitle.setText(title);
			}
		}
	}

	public String getTitleString() {
		if (mTitle != null) {
			// Appending to an empty string turns the CharSequence into a String.
			return mTitle.getText() + "";
		}
		return "";
	}

	@Override
	public void setTitleVisibility(int visibility) {
		if (mTitle == null) {
			return;
		}
		// GONE only clears the text and leaves the view's visibility as it was, so a later
		// setTitle shows text again; other values are applied to the view directly.
		if (visibility == View.GONE) {
			mTitle.setText(null);
		} else {
			mTitle.setVisibility(visibility);
		}
	}

	public TextView getTitle() {
		return mTitle;
	}

	public ImageView getIvArrow() {
		return mIvArrow;
	}

	/**
	 * Returning true puts the pressed background on the arrow alone instead of on the whole
	 * arrow-and-title block.
	 */
	protected boolean isArrowBackgroundEnabled() {
		return false;
	}

	@Override
	public View createLeftView() {
		RelativeLayout relativeLayout = new RelativeLayout(themeActivity);
		RelativeLayout backLayout = new RelativeLayout(themeActivity);
		// 1.创建返回键
		mIvArrow = new ImageView(themeActivity);
		mIvArrow.setImageResource(R.drawable.ic_back_personal);
		// A fixed id is required because the title is placed with RIGHT_OF this id.
		mIvArrow.setId(6);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		int leftPadding = themeActivity
				.getDimensionPixel(R.dimen.action_nave_icon_left_padding);
		// The arrow mirrors the pressed state of backLayout, which is the view that actually
		// receives the clicks.
		mIvArrow.setDuplicateParentStateEnabled(true);
		backLayout.addView(mIvArrow, lp);
		if (isArrowBackgroundEnabled()) {
			mIvArrow.setBackgroundDrawable(themeActivity
					.getThemeDrawable(R.drawable.actionbar_navi));
			// Here the arrow carries the background itself, so it also gets 8dp of right padding
			// inside that background.
			mIvArrow.setPadding(leftPadding, 0, themeActivity.dip2px(8f), 0);
		} else {
			backLayout.setBackgroundDrawable(themeActivity
					.getThemeDrawable(R.drawable.actionbar_navi));
			mIvArrow.setPadding(leftPadding, 0, 0, 0);
		}
		//添加中间标题
		mTitle = new TextView(themeActivity);
		mTitle.setGravity(Gravity.CENTER_VERTICAL);
		mTitle.setTextColor(themeActivity.getThemeColor(R.color.dlg_title));
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				themeActivity.getDimensionPixel(R.dimen.action_title_text_size));
		mTitle.setSingleLine(true);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		int titlePadding = themeActivity
				.getDimensionPixel(R.dimen.action_title_right_padding);
		mTitle.setPadding(0, 0, titlePadding, 0);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.RIGHT_OF, mIvArrow.getId());
		backLayout.addView(mTitle, lp);
		
		
		// Clicks on either the arrow or the title end up here, because only backLayout has a click
		// listener.
		finishOnClickListener = new FinishOnClickListener();
		backLayout.setOnClickListener(finishOnClickListener);
		relativeLayout.addView(backLayout, new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		//双击事件
		relativeLayout.setOnTouchListener(new DoubleOnTouchListener());
		return relativeLayout;
	}

	@Override
	public View createCenterView() {
		return null;
	}

	public interface OnNavigationListener {
		public void onNavigationBack();
	}

	public interface OnDoubleClickListener {
		public void onDoubleClick();
	}

	/**
	 * 双击事件
	 */
	class DoubleOnTouchListener implements OnTouchListener {
		/**
		 * The counter counts ACTION_DOWN events only: it goes to 1, then to 2, and is reset to 0
		 * after every second tap.
		 */
		int tapCount = 0;
		long firstTapTime = 0;
		long secondTapTime = 0;
		private final int DOUBLE_TAP_TIMEOUT = ViewConfiguration
				.getDoubleTapTimeout();

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				tapCount++;
				if (tapCount == 1) {
					firstTapTime = System.currentTimeMillis();
				} else if (tapCount == 2) {
					secondTapTime = System.currentTimeMillis();
					// Example with a 300 ms timeout: taps at 1000 and 1250 give 250, which fires
					// the listener. Taps at 1000 and 1500 give 500, which does not fire it, and
					// because of the reset a third tap starts a new pair.
					if (secondTapTime - firstTapTime <= DOUBLE_TAP_TIMEOUT) {
						if (mDoubleClickListener != null) {
							mDoubleClickListener.onDoubleClick();
						}
					}
					tapCount = 0;
					firstTapTime = 0;
					secondTapTime = 0;
				}
			}

			// Returning true claims the gesture, so the later events of the same touch keep
			// arriving here.
			return true;
		}
	}

	public void setDetailsInfor(boolean isDetailsInfor) {
		this.isDetailsInfor = isDetailsInfor;
	}

	/**
	 * 回退事件
	 */
	class FinishOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// A navigation listener replaces the default behaviour of finishing the activity.
			if (mBackListener != null) {
                mBackListener.onNavigationBack();
            } else {
                themeActivity.finish();
            }
		}
	}
	
}
