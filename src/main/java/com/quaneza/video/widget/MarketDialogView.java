/*
 * Builds a dialog body in code as a vertical stack: a title bar with an optional logo, title text
 * and two image buttons; a padded visible area holding a container for one content view; a
 * one-pixel divider; and a bar of up to three buttons. The constructor builds all of it once
 * through initLayout. Callers then fill it through setters that swap the content view and change
 * texts, listeners and visibility. Content always goes through setContentView, which keeps at most
 * one view in the container and remembers it in mContent. Showing or hiding the neutral or
 * negative button reruns resetButtonsLayout, which picks backgrounds and dividers for the buttons
 * still visible.
 */
package com.quaneza.video.widget;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaneza.video.R;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.StringUtils;
import com.quaneza.video.util.SystemUtils;

public class MarketDialogView extends LinearLayout {

    private View mBottomDivider;
    private LinearLayout mGrpButtons;
    private ImageButton mTitleExit;
    /**
     * Padded area between the title bar and the button bar, and the parent of mContainer; it is
     * protected so subclasses can reach it.
     */
    protected LinearLayout mVisibleArea;
    protected LinearLayout mContainer;
    /**
     * The one view currently inside mContainer; it is null until setContentView gets a view, and
     * setContentView(null) sets it back to null.
     */
    private View mContent;
    private TextView mBtnPositive;
    private TextView mBtnNeutral;
    private TextView mBtnNegative;
    private ThemeBasedActivity mActivity;
    private View mNeutralDivider;
    private View mNegativeDivider;
    private View mLogoView;
    private RelativeLayout mGrpTitle;
    private TextView mTxtTitle;
    private ImageButton mBtnClose;

    /**
     * The activity supplies every theme color, dimension, drawable and string, and is the context
     * for the child views. The layout is built right away, so every view field except mContent is
     * non-null once construction returns.
     */
    public MarketDialogView(ThemeBasedActivity activity) {
        super(activity);
        mActivity = activity;
        initLayout();
    }

    public Context getThemeContext() {
        return mActivity;
    }

    public View getContentView() {
        return mContent;
    }

    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        // Horizontal inset shared by the title bar and the visible area, so their contents start
        // at the same distance from the dialog edge.
        int pl = mActivity.getThemeDimensionPixel(R.dimen.general_rule_padding);

        /*************************************
         * <pre>
         *  Title Group
         * </pre>
         **************************************/
        LinearLayout.LayoutParams grpTitleLp;
        {
            mGrpTitle = new RelativeLayout(getThemeContext());
            mGrpTitle.setId(R.id.dlg_title_bar);
            mGrpTitle.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_dlg_title));
            mGrpTitle.setPadding(pl, 0, pl, 0);
            grpTitleLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    mActivity.getThemeDimensionPixel(R.dimen.dlg_title_height));
            addView(mGrpTitle, grpTitleLp);
        }

        /*************************************
         * <pre>
         *  Title ICON
         * </pre>
         **************************************/
        RelativeLayout.LayoutParams iconLp;
        {
            mLogoView = new View(getThemeContext());
            mLogoView.setId(R.id.dlg_logo);
            mLogoView.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_launcher_background));
            final int size = mActivity.getThemeDimensionPixel(R.dimen.dlg_title_icon_size);
            iconLp = new RelativeLayout.LayoutParams(size, size);
            iconLp.addRule(RelativeLayout.CENTER_VERTICAL);

            iconLp.setMargins(0, 0, mActivity.getThemeDimensionPixel(R.dimen.dlg_title_logo_padding), 0);
            mGrpTitle.addView(mLogoView, iconLp);
            // The logo starts hidden. The title text is anchored RIGHT_OF it, so
            // setLogoVisible(true) makes the icon and its right margin take space before the
            // title.
            mLogoView.setVisibility(GONE);
        }
        /*************************************
         * <pre>
         *  Title Text
         * </pre>
         **************************************/
        {
            mTxtTitle = new TextView(getThemeContext());
            mTxtTitle.setTextColor(mActivity.getThemeColor(R.color.dlg_title));
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mActivity.getThemeDimensionPixel(R.dimen.dlg_title_text_size));
            mTxtTitle.setText(R.string.dlg_title_common);

            RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            titleLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            titleLp.addRule(RelativeLayout.RIGHT_OF, mLogoView.getId());

            mGrpTitle.addView(mTxtTitle, titleLp);
        }
        /*************************************
         * <pre>
         *  Title Close
         * </pre>
         **************************************/
        {
            mBtnClose = new ImageButton(mActivity);
            mBtnClose.setImageDrawable(mActivity.getThemeDrawable(R.drawable.ic_pop));
            mBtnClose.setBackgroundDrawable(null);
            // mBtnClose and mTitleExit sit at the same right-hand spot with the same size and
            // padding, and both start hidden. Each has its own visibility setter and its own
            // listener setter.
            mBtnClose.setVisibility(GONE);
            final int size = mActivity.getThemeDimensionPixel(R.dimen.dlg_title_exit_size);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            int margin = mActivity.dip2px(5);
            mBtnClose.setPadding(margin, margin, margin, margin);

            mGrpTitle.addView(mBtnClose, lp);

        }

        /*************************************
         * <pre>
         *  Title Exit
         * </pre>
         **************************************/
        {
            mTitleExit = new ImageButton(getThemeContext());
            mTitleExit.setImageDrawable(mActivity.getThemeDrawable(R.drawable.ic_pop));
            mTitleExit.setBackgroundDrawable(null);
            final int size = mActivity.getThemeDimensionPixel(R.dimen.dlg_title_exit_size);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int margin = mActivity.dip2px(5);
            mTitleExit.setPadding(margin, margin, margin, margin);

            mGrpTitle.addView(mTitleExit, lp);
            setTitleExitVisible(false);
        }

        /*************************************
         * <pre>
         *  Content View
         * </pre>
         **************************************/
        {

            // Order matters here: createContainerView adds mContainer into mVisibleArea, so the
            // visible area must exist first or that call throws a NullPointerException.
            createVisibleAreaView(pl, grpTitleLp);
            createContainerView(pl, grpTitleLp);

        }

        /*************************************
         * <pre>
         *  Buttons Setting
         * </pre>
         **************************************/

        {
            mBottomDivider = new View(getThemeContext());
            mBottomDivider.setId(R.id.dlg_button_bar_divider);
            mBottomDivider.setBackgroundResource(R.drawable.divider);
            // Exactly one pixel high across the full width, separating the content from the button
            // bar; setButtonsVisible hides it together with the bar.
            LinearLayout.LayoutParams grpDividerLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            addView(mBottomDivider, grpDividerLp);

            mGrpButtons = new LinearLayout(getThemeContext());
            mGrpButtons.setId(R.id.dlg_button_bar);
            mGrpButtons.setOrientation(LinearLayout.HORIZONTAL);
            mGrpButtons.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams grpButtonLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            addView(mGrpButtons, grpButtonLp);
            int h = mActivity.getThemeDimensionPixel(R.dimen.dlg_button_bar_height);
            LinearLayout.LayoutParams button_lp;

            mBtnPositive = new TextView(getThemeContext());
            mBtnPositive.setGravity(Gravity.CENTER);
            mBtnPositive.setTextColor(mActivity.getThemeColor(R.color.dlg_btn_other));
            mBtnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mActivity.getThemeDimensionPixel(R.dimen.dlg_button_text_size));

            mBtnNeutral = new TextView(getThemeContext());
            mBtnNeutral.setVisibility(GONE);
            mBtnNeutral.setGravity(Gravity.CENTER);
            mBtnNeutral.setBackgroundResource(R.drawable.btn_dlg);
            mBtnNeutral.setTextColor(mActivity.getThemeColor(R.color.dlg_btn_other));
            mBtnNeutral.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mActivity.getThemeDimensionPixel(R.dimen.dlg_button_text_size));
            mNeutralDivider = new View(getThemeContext());
            mNeutralDivider.setVisibility(GONE);
            mNeutralDivider.setId(R.id.dlg_button_neutral_divider);
            mNeutralDivider.setBackgroundResource(R.drawable.divider);

            LinearLayout.LayoutParams neutral_divider_lp = new LinearLayout.LayoutParams(1,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mBtnNegative = new TextView(getThemeContext());
            mBtnNegative.setGravity(Gravity.CENTER);
            mBtnNegative.setTextColor(mActivity.getThemeColor(R.color.dlg_btn_left));
            mBtnNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mActivity.getThemeDimensionPixel(R.dimen.dlg_button_text_size));
            mNegativeDivider = new View(getThemeContext());
            mNegativeDivider.setId(R.id.dlg_button_negative_divider);
            mNegativeDivider.setBackgroundResource(R.drawable.divider);

            // This one params object is shared by all three buttons. Each is MATCH_PARENT with
            // weight 1, so the visible buttons split the bar's width equally, less the one-pixel
            // dividers. Because the object is shared, editing one button's params, as
            // setPositiveMargin and resetButtonsLayout do, changes all three.
            button_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, h);
            button_lp.gravity = Gravity.CENTER;
            button_lp.weight = 1f;
            // Left-to-right order is negative, its divider, neutral, its divider, positive;
            // resetButtonsLayout depends on this order when it names the left and right button.
            mGrpButtons.addView(mBtnNegative, button_lp);
            mGrpButtons.addView(mNegativeDivider, neutral_divider_lp);
            mGrpButtons.addView(mBtnNeutral, button_lp);
            mGrpButtons.addView(mNeutralDivider, neutral_divider_lp);
            mGrpButtons.addView(mBtnPositive, button_lp);
            // These starting backgrounds match a negative-and-positive pair; resetButtonsLayout
            // replaces them when the set of visible buttons changes.
            mBtnPositive.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.dlg_btn_right));
            mBtnNegative.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.dlg_btn_left));
        }

    }


    /**
     * Height 0 with weight 1 lets this area take whatever vertical space the title bar, divider
     * and button bar leave. The width comes from getDialogWidth, which is WRAP_CONTENT unless a
     * subclass overrides it.
     */
    public void createVisibleAreaView(int pl, LinearLayout.LayoutParams grpTitleLp) {
        mVisibleArea = new LinearLayout(getThemeContext());
        mVisibleArea.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(getDialogWidth(),
                0, 1.0f);
        mVisibleArea.setPadding(pl, mActivity.dip2px(16), pl, mActivity.dip2px(16));
        addView(mVisibleArea, contentLp);
    }

    /**
     * Holder for the single content view: full width of the visible area and as tall as its
     * content. Its child is replaced by setContentView.
     */
    public void createContainerView(int pl, LinearLayout.LayoutParams grpTitleLp) {
        mContainer = new LinearLayout(getThemeContext());
        mContainer.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(-1, -2);
        containerLp.gravity = Gravity.CENTER_VERTICAL;

        mVisibleArea.addView(mContainer, containerLp);
    }

    /**
     * Recomputes button backgrounds and dividers from the buttons that are not GONE; an INVISIBLE
     * button still counts. With one button, both dividers hide and that button gets
     * bg_dialog_body_down. With two, the left one gets dlg_btn_left, the right one dlg_btn_right,
     * and only the divider between them shows. For example, negative and positive visible gives
     * left = negative, right = positive, with the negative divider shown. With zero or three
     * buttons nothing is changed.
     */
    private void resetButtonsLayout() {
        int buttonCount = (mBtnPositive.getVisibility() == View.GONE ? 0 : 1)
                + (mBtnNegative.getVisibility() == View.GONE ? 0 : 1)
                + (mBtnNeutral.getVisibility() == View.GONE ? 0 : 1);
        if (buttonCount == 1) {
            TextView tv;
            if (mBtnPositive.getVisibility() == View.VISIBLE) {
                tv = mBtnPositive;
            } else if (mBtnNegative.getVisibility() == View.VISIBLE) {
                tv = mBtnNegative;
            } else {
                tv = mBtnNeutral;
            }

            mNeutralDivider.setVisibility(View.GONE);
            mNegativeDivider.setVisibility(View.GONE);

            tv.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.bg_dialog_body_down));
            ((LinearLayout.LayoutParams) tv.getLayoutParams()).leftMargin = 0;
        } else if (buttonCount == 2) {

            TextView tvLeft;
            TextView tvRight;

            // When the negative button is visible it is always leftmost, so the right one is
            // whichever of neutral or positive remains; otherwise the pair is taken to be neutral
            // and positive.
            if (mBtnNegative.getVisibility() == View.VISIBLE) {
                tvLeft = mBtnNegative;

                if (mBtnNeutral.getVisibility() == View.VISIBLE) {
                    tvRight = mBtnNeutral;
                } else {
                    tvRight = mBtnPositive;
                }

                mNeutralDivider.setVisibility(View.GONE);
                // The negative divider sits right after the negative button, so it separates the
                // pair even when the neutral button between them is gone.
                mNegativeDivider.setVisibility(View.VISIBLE);
            } else {
                mNeutralDivider.setVisibility(View.VISIBLE);
                mNegativeDivider.setVisibility(View.GONE);

                tvLeft = mBtnNeutral;
                tvRight = mBtnPositive;
            }

            tvLeft.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.dlg_btn_left));
            tvRight.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.dlg_btn_right));

        }
    }

    public void setVisibleAreaPadding(final int left, int top, int right, int bottom) {
        if (mVisibleArea != null) {
            mVisibleArea.setPadding(left, top, right, bottom);

        }
    }

    /**
     * Edits the positive button's params in place and sets margins of 2 and 6 through
     * ThemeBasedActivity.dip2px with the given activity, not mActivity.
     */
    public void setPositiveMargin(ThemeBasedActivity activity) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBtnPositive.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.leftMargin = ThemeBasedActivity.dip2px(activity, 2);
        layoutParams.rightMargin = ThemeBasedActivity.dip2px(activity, 6);
    }

    public void setImgIconSize(int width, int height, int rightMargin) {
        RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(
                mActivity.getThemeDimensionPixel(width), mActivity.getThemeDimensionPixel(height));
        relativeLayout.rightMargin = mActivity.getThemeDimensionPixel(rightMargin);
        relativeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
    }

    public void setLogoVisible(boolean visible) {
        if (mLogoView != null) {
            mLogoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitle(int resid) {
        setTitle(mActivity.getThemeString(resid));
    }

    /**
     * The text is passed through StringUtils.getHighLightTextByHtml before display, so callers may
     * pass markup.
     */
    public void setTitle(CharSequence title) {
        if (mTxtTitle != null) {
            mTxtTitle.setText(StringUtils.getHighLightTextByHtml(title));
        }
    }

    public void setTitleExitVisible(boolean visible) {
        if (mTitleExit != null) {
            mTitleExit.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleExitClickListener(OnClickListener l) {
        mTitleExit.setOnClickListener(l);
    }

    /**
     * This setter has no null check, because initLayout always creates mBtnClose.
     */
    public void setBtnCloseVisible(boolean visible) {
        mBtnClose.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPositiveButtonText(int resid) {
        setPositiveButtonText(mActivity.getThemeString(resid));
    }

    public void setPositiveButtonText(CharSequence text) {
        mBtnPositive.setText(text);
    }

    public void setPositiveButtonTextSize(int unit, float size) {
        mBtnPositive.setTextSize(unit, size);
    }

    public void setPositiveButtonListener(OnClickListener l) {
        mBtnPositive.setOnClickListener(l);
    }

    /**
     * Unlike the neutral and negative setters, this one does not rerun resetButtonsLayout.
     * Backgrounds and dividers keep their previous state until one of those setters is called.
     */
    public void setPositiveButtonVisible(boolean visible) {
        mBtnPositive.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNeutralButtonVisible(boolean visible) {
        mBtnNeutral.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The divider follows the button first; resetButtonsLayout may then override it when one
        // or two buttons remain.
        mNeutralDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
        resetButtonsLayout();
    }

    public void setNeutralButtonText(int resid) {
        setNeutralButtonText(mActivity.getThemeString(resid));
    }

    public void setNeutralButtonTextSize(int unit, float size) {
        mBtnNeutral.setTextSize(unit, size);
    }

    public void setNeutralButtonText(CharSequence text) {
        mBtnNeutral.setText(text);
    }

    public void setNeutralButtonListener(OnClickListener l) {
        mBtnNeutral.setOnClickListener(l);
    }

    public void setCloseButtonListener(OnClickListener l) {
        mBtnClose.setOnClickListener(l);
    }

    public void setNegativeButtonVisible(boolean visible) {
        mBtnNegative.setVisibility(visible ? View.VISIBLE : View.GONE);
        mNegativeDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
        resetButtonsLayout();
    }

    public void setNegativeButtonText(int resid) {
        setNegativeButtonText(mActivity.getThemeString(resid));
    }

    /**
     * Setting the text also makes the negative button visible, but resetButtonsLayout is not
     * rerun.
     */
    public void setNegativeButtonText(CharSequence text) {
        mBtnNegative.setText(text);
        mBtnNegative.setVisibility(View.VISIBLE);
    }

    public void setNegativeButtonTextSize(int unit, float size) {
        mBtnNegative.setTextSize(unit, size);
    }

    public void setNegativeButtonListener(OnClickListener l) {
        mBtnNegative.setOnClickListener(l);
    }

    public void setTitleVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        mGrpTitle.setVisibility(visibility);
    }

    public void setButtonsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        mGrpButtons.setVisibility(visibility);
        mBottomDivider.setVisibility(visibility);
    }

    public void setButtonBarBackgroundResource(int resId) {
        mGrpButtons.setBackgroundResource(resId);
    }

    public void setButtonBarBackgroundDrawable(Drawable drawable) {
        mGrpButtons.setBackgroundDrawable(drawable);
    }

    public void setTitleTextColor(int color) {
        mTxtTitle.setTextColor(color);
    }

    /**
     * Only the positive and negative buttons are recolored; the neutral button keeps its theme
     * color.
     */
    public void setButtonTextColor(int color) {
        mBtnPositive.setTextColor(color);
        mBtnNegative.setTextColor(color);
    }

    /**
     * The value is applied to the positive and negative buttons as a background resource id; the
     * neutral button is left as it is.
     */
    public void setButtonResource(int color) {
        mBtnPositive.setBackgroundResource(color);
        mBtnNegative.setBackgroundResource(color);
    }

    public void setButtonDrawable(int color) {
        mBtnPositive.setBackgroundDrawable(mActivity.getThemeDrawable(color));
        mBtnNegative.setBackgroundDrawable(mActivity.getThemeDrawable(color));
    }

    public void setBottomDividerDrawable(Drawable drawable) {
        mBottomDivider.setBackgroundDrawable(drawable);
    }

    /**
     * Removes every child of the title bar, including the logo, the title text and both image
     * buttons. After that, calls such as setTitle or setTitleExitVisible change views that are no
     * longer shown. The bar height becomes WRAP_CONTENT, and a view without RelativeLayout params
     * gets wrap-content ones. A null view leaves the bar untouched.
     */
    public void setTitleView(View view) {
        if (view == null) {
            return;
        }
        mGrpTitle.removeAllViews();
        mGrpTitle.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        if (!(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }
        mGrpTitle.addView(view);
    }

    /**
     * Keeps at most one content view: any previous one is detached from mContainer first, and null
     * just clears the content. The new view gets the id dlg_content, and a null lp means
     * wrap-content LinearLayout params.
     */
    public void setContentView(View view, ViewGroup.LayoutParams lp) {
        if (mContent != null) {
            mContainer.removeView(mContent);
        }
        mContent = view;
        if (mContent == null) {
            return;
        }
        mContent.setId(R.id.dlg_content);
        ViewGroup.LayoutParams clp = lp;
        if (clp == null) {
            clp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        mContainer.addView(mContent, clp);
    }

    public void setContentView(View view) {
        setContentView(view, null);
    }

    public void setListContent(ListAdapter mCountryAdapter) {

    }

    /** A grid of three columns over the adapter's items. */
    public void setGridContent(ListAdapter mCountryAdapter) {
        GridView grid = new GridView(mActivity);
        grid.setNumColumns(3);
        grid.setAdapter(mCountryAdapter);
        setContentView(grid, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTextContent(int msgId) {
        setTextContent(msgId, false);
    }

    public void setTextContent(int msgId, boolean scrollable) {
        setTextContent(mActivity.getThemeString(msgId), scrollable);
    }

    public void setTextContent(CharSequence msg) {
        setTextContent(msg, false);
    }

    /**
     * Replaces the title bar's fixed height with the lottery dimension by editing the bar's
     * existing layout params.
     */
    public void setLotteryDialog() {
        int h = mActivity.getThemeDimensionPixel(R.dimen.dlg_title_bar_height_lottery);
        if (mGrpTitle != null) {
            mGrpTitle.getLayoutParams().height = h;
        }
    }

    public void setShareDialog() {
        // The side padding is the sum of two theme dimensions and replaces the pl inset from
        // initLayout; the exit button is also shown.
        int pp = mActivity.getThemeDimensionPixel(R.dimen.dlg_share_title_bar_padding)
                + mActivity.getThemeDimensionPixel(R.dimen.dlg_content_padding_left_right);
        if (mGrpTitle != null) {
            mGrpTitle.setPadding(pp, 0, pp, 0);
        }
        setTitleExitVisible(true);
    }

    /**
     * Largest height the text content may take: 90% of the screen height minus
     * mActivity.dip2px(200). With heightPixels 1920 and dip2px(200) returning 600, that is 1728 -
     * 600 = 1128 pixels; the double is truncated to int.
     */
    private int getMaxHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) (metrics.heightPixels * 0.90 - mActivity.dip2px(200));
    }

    public void setTextContent(CharSequence msg, boolean scrollable) {
        final TextView txt = new WordBreakTextView(getThemeContext());
        txt.setTextColor(mActivity.getThemeColor(R.color.dlg_msg));
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mActivity.getThemeDimensionPixel(R.dimen.dlg_msg_title_size));
        txt.setGravity(Gravity.CENTER_VERTICAL);
        txt.setText(StringUtils.getHighLightTextByHtml(msg));

        setContentView(txt);

        // The text size in pixels serves as the line height in the overflow checks below.
        final int lineHeight = mActivity.getThemeDimensionPixel(R.dimen.dlg_msg_title_size);

        // Posted so it runs after txt is attached; getLineCount returns 0 until the text has a
        // layout. If lineHeight times the line count exceeds getMaxHeight, the view is clamped.
        // For example, 40 px × 30 lines = 1200 > 1128, so the height becomes 1128.
        txt.post(new Runnable() {
            @Override
            public void run() {
                int tipHeight = getMaxHeight();
                if (lineHeight * txt.getLineCount() > tipHeight) {
                    ViewGroup.LayoutParams lp = txt.getLayoutParams();
                    lp.height = tipHeight;
                    txt.setLayoutParams(lp);
                }
                // A one-line message gets padding of dip2px(10) above and below; longer messages
                // get bottom padding only.
                if (txt.getLineCount() == 1) {
                    txt.setPadding(0, mActivity.dip2px(10), 0, mActivity.dip2px(10));
                } else {
                    // MIUI devices report a non-empty UI version code property
                    if (TextUtils.isEmpty(SystemUtils.getSystemProperty("ro.miui.ui.version.code"))) {
                        txt.setPadding(0, 0, 0, mActivity.dip2px(2));
                    } else {
                        txt.setPadding(0, 0, 0, mActivity.dip2px(8));
                    }

                }
            }
        });
        // After 300 ms the same text view is wrapped in a RelativeLayout inside a ScrollView, and
        // that ScrollView becomes the content.
        if (scrollable) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Detaches txt from mContainer first: a view that still has a parent cannot be
                    // added to the RelativeLayout, and addView would throw IllegalStateException.
                    setContentView(null);
                    ScrollView scrollView = new ScrollView(getContext());
                    RelativeLayout relativeLayout = new RelativeLayout(getContext());
                    relativeLayout.addView(txt, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));
                    scrollView.addView(relativeLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));

                    int maxHeight = getMaxHeight();
                    // The same line estimate decides the height: taller text gets the ScrollView
                    // capped at getMaxHeight, and shorter text keeps a wrap-content size.
                    if (lineHeight * txt.getLineCount() > maxHeight) {
                        setContentView(scrollView, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, maxHeight));
                    } else {
                        setContentView(scrollView);
                    }
                }
            }, 300);
        }

    }

    /**
     * The string is loaded as HTML markup with an empty base URL; it is not fetched as an address.
     */
    public void setWebContent(String url) {
        WebView contentView = new WebView(mActivity);
        contentView.loadDataWithBaseURL("", url, "text/html", "utf-8", "");
        contentView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                try {
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.e(e);
                }
                return true;
            }
        });
        setContentView(contentView);
    }

    @SuppressLint("NewApi")
    public void setContentBackground(Drawable bg) {

        // The background covers the whole padded visible area, not just the content view.
        mVisibleArea.setBackgroundDrawable(bg);

    }

    /**
     * Called from the constructor through initLayout, so an override runs before the subclass's
     * own fields are initialized and must not depend on them.
     */
    public int getDialogWidth() {
        return LayoutParams.WRAP_CONTENT;
    }

}
