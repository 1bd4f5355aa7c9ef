/*
 * Builds a tag out of a text label, an optional icon, a text badge, an image badge and an optional
 * background image, all inside one RelativeLayout. The constructor fixes the style and the icon
 * and background flags, and init() reads them once to create the children and give each its layout
 * rules. Those rules put the icon left of the text, put it above the text, or centre every child
 * on the same spot. Every later setter changes those children or their LayoutParams in place, so
 * the icon and background setters return early when the matching child was never created.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 說明：標籤的視圖樣式
 */
public class TagView extends RelativeLayout implements PagerTabBar3.HalfTextView {
    /**
     * Horizontal puts the icon to the left of the label and vertical puts it above. Overlying
     * centres the background, icon and label on the same spot.
     */
    public final static int STYLE_HORIZONTAL = 0;   //標籤為橫向：水平排列
    public final static int STYLE_VERTICAL = 1;     //標籤為縱向：垂直排列
    public final static int STYLE_OVERLYING = 2;    //中部圖標覆蓋文字中部

    //標籤的元件ID
    public final static int ID_ICON = 1;
    /**
     * These are the view ids of the children. RelativeLayout rules such as RIGHT_OF, BELOW and
     * ALIGN_TOP find their anchor sibling by these ids, so the ids must stay distinct within one
     * tag.
     */
    public final static int ID_TAG = 2;
    public final static int ID_BUBBLE = 3;
    public final static int ID_BACKGROUND = 4;

    /**
     * Read by init() to pick the arrangement and by the margin setters to pick which margin to
     * change. It has no setter, so the arrangement stays fixed after construction.
     */
    private int mStyle = STYLE_HORIZONTAL;          //控制項風格，預設為橫向
    private TextView mTxtTag;                       //標籤文字控制項
    /**
     * Created only when the tag is built with an icon; otherwise it stays null, which is why the
     * icon methods check mHasIcon first.
     */
    private ImageView mImgIcon;                     //標籤內容圖示控制項
    private TextView mTxtBubble;                    //驚嘆泡控制項
    private ImageView mImgBubble;                   //圖示驚嘆泡
    private boolean mHasIcon;                       //標籤是否設定顯示圖標
    /**
     * Still 0 while init() runs, because no constructor sets it first. The label therefore starts
     * flush against the icon until setIconTextMargin is called.
     */
    private int mIconTextMargin;                    //標籤與文字之間的邊距
    private boolean mHasBackground;                 //是否設有背景
    /**
     * Created only in the overlying style with the background flag set.
     */
    private ImageView mImgBackground;               //標籤背景圖示控制項

    public TagView(Context context) {
        // Vertical style with an icon and no background.
        this(context, STYLE_VERTICAL, true);
    }

    public TagView(Context context, int style) {
        this(context, style, true);
    }

    public TagView(Context context, int style, boolean hasIcon) {
        this(context, style, hasIcon, false);
    }

    public TagView(Context context, AttributeSet attrs) {
        // Built from XML this way, the fields keep their defaults: horizontal style, no icon and
        // no background. Only the label and the text badge are laid out.
        super(context, attrs);
        init();
    }

    /**
     * 構造方法3
     *
     * @param context    上下文
     * @param style      風格
     * @param hasIcon    是否有標籤圖標
     * @param hasBground 是否有背景
     */
    public TagView(Context context, int style, boolean hasIcon, boolean hasBground) {
        super(context);
        // The fields are assigned after super(context) and before init(), because init() reads
        // them to build the children.
        this.mStyle = style;
        this.mHasIcon = hasIcon;
        this.mHasBackground = hasBground;
        init();
    }

    /**
     * 獲取標籤風格
     *
     * @return
     */
    public int getStyle() {
        return mStyle;
    }

    /**
     * 獲取圖標視圖對象
     *
     * @return
     */
    public ImageView getIconView() {
        return mImgIcon;
    }

    /**
     * 獲取標籤文字視圖
     *
     * @return
     */
    public TextView getTagTextView() {
        return mTxtTag;
    }

    /**
     * 獲取標籤驚嘆泡視圖
     *
     * @return
     */
    public TextView getBubbleView() {
        return mTxtBubble;
    }

    /**
     * 獲得展示寫真角標的View
     *
     * @return
     */
    public ImageView getImgBubbleView() {
        return mImgBubble;
    }

    /**
     * 獲取標籤文字顏色
     *
     * @return
     */
    public int getTagTextColor() {
        // For a ColorStateList, this is the colour for the label's current drawable state, which
        // the label copies from this layout.
        return mTxtTag.getCurrentTextColor();
    }

    /**
     * Creates every child once and adds the ones the style uses. Children added later draw on top
     * of earlier ones. A style value other than the three constants matches no case, so no child
     * is added.
     */
    private void init() {
        mTxtTag = new TextView(getContext());//標籤文字
        mTxtTag.setId(ID_TAG);
        // The children copy the pressed and selected state of this layout, so state-list colours
        // and drawables change when the whole tag is pressed or selected.
        mTxtTag.setDuplicateParentStateEnabled(true);
        // Drops the extra font padding above and below the glyphs, so the label's height is just
        // its text and the icon-to-text gap stays exact.
        mTxtTag.setIncludeFontPadding(false);

        mTxtBubble = new TextView(getContext());//角標提示視圖，（文字）
        mTxtBubble.setId(ID_BUBBLE);
        mTxtBubble.setGravity(Gravity.CENTER);
        mTxtBubble.setDuplicateParentStateEnabled(true);

        mImgBubble = new ImageView(getContext());
        mImgBubble.setDuplicateParentStateEnabled(true);
        // Only the vertical style adds mImgBubble to the layout. In the other styles it is never
        // attached, and its setters change a detached view. Default LayoutParams are set here for
        // setImgBubbleMargin() and similar casts; the vertical branch replaces them.
        mImgBubble.setVisibility(View.INVISIBLE);
        mImgBubble.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        switch (mStyle) {
            case STYLE_HORIZONTAL://水平視圖
                if (mHasIcon) {
                    mImgIcon = new ImageView(getContext());//圖標
                    mImgIcon.setId(ID_ICON);
                    mImgIcon.setDuplicateParentStateEnabled(true);
                    RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // The icon sits on the left edge, centred vertically.
                    imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    mImgIcon.setLayoutParams(imgParams);
                    addView(mImgIcon);
                }

                mTxtTag.setGravity(Gravity.CENTER);
                // The label fills the tag's height and centres its text, so it lines up with the
                // vertically centred icon.
                RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
                if (mHasIcon) {
                    labelParams.addRule(RelativeLayout.RIGHT_OF, mImgIcon.getId());
                    labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    // The gap between icon and label; see mIconTextMargin.
                    labelParams.leftMargin = mIconTextMargin;
                } else {
                    labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
                mTxtTag.setLayoutParams(labelParams);
                addView(mTxtTag);

                RelativeLayout.LayoutParams bubbleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                // The text badge shares the top and right edges of the icon, which places it at
                // the icon's top-right corner. Without an icon it uses the label's corner instead.
                if (mHasIcon) {
                    bubbleParams.addRule(RelativeLayout.ALIGN_TOP, mImgIcon.getId());
                    bubbleParams.addRule(RelativeLayout.ALIGN_RIGHT, mImgIcon.getId());
                } else {
                    bubbleParams.addRule(RelativeLayout.ALIGN_TOP, mTxtTag.getId());
                    bubbleParams.addRule(RelativeLayout.ALIGN_RIGHT, mTxtTag.getId());
                }
                mTxtBubble.setLayoutParams(bubbleParams);
                // Hidden and taking no space until setBubbleVisible(true) is called.
                mTxtBubble.setVisibility(View.GONE);
                addView(mTxtBubble);


                break;
            case STYLE_VERTICAL:// 垂直視圖
                if (mHasIcon) {
                    mImgIcon = new ImageView(getContext());//圖標
                    mImgIcon.setId(ID_ICON);
                    mImgIcon.setDuplicateParentStateEnabled(true);
                    RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // The icon sits at the top, centred horizontally.
                    imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    mImgIcon.setLayoutParams(imgParams);
                    addView(mImgIcon);
                }

                mTxtTag.setGravity(Gravity.CENTER);
                // The label spans the full width below the icon and centres its text, so it lines
                // up under the icon.
                RelativeLayout.LayoutParams labelParams2 = new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                if (mHasIcon) {
                    labelParams2.addRule(RelativeLayout.BELOW, mImgIcon.getId());
                    labelParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    labelParams2.topMargin = mIconTextMargin;
                } else {
                    labelParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
                mTxtTag.setLayoutParams(labelParams2);
                addView(mTxtTag);

                RelativeLayout.LayoutParams bubbleParams2 = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (mHasIcon) {
                    bubbleParams2.addRule(RelativeLayout.ALIGN_TOP, mImgIcon.getId());
                    bubbleParams2.addRule(RelativeLayout.ALIGN_RIGHT, mImgIcon.getId());
                } else {
                    bubbleParams2.addRule(RelativeLayout.ALIGN_TOP, mTxtTag.getId());
                    bubbleParams2.addRule(RelativeLayout.ALIGN_RIGHT, mTxtTag.getId());
                }
                mTxtBubble.setLayoutParams(bubbleParams2);
                mTxtBubble.setVisibility(View.GONE);
                addView(mTxtBubble);
                RelativeLayout.LayoutParams bubbleParams3 = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The image badge uses the same anchor as the text badge, so the two overlap at
                // the same corner.
                if (mHasIcon) {
                    bubbleParams3.addRule(RelativeLayout.ALIGN_TOP, mImgIcon.getId());
                    bubbleParams3.addRule(RelativeLayout.ALIGN_RIGHT, mImgIcon.getId());
                } else {
                    bubbleParams3.addRule(RelativeLayout.ALIGN_TOP, mTxtTag.getId());
                    bubbleParams3.addRule(RelativeLayout.ALIGN_RIGHT, mTxtTag.getId());
                }
                mImgBubble.setLayoutParams(bubbleParams3);
                mImgBubble.setVisibility(View.GONE);
                addView(mImgBubble);
                break;
            case STYLE_OVERLYING://中部覆蓋樣式
                // Background, icon and label are each centred in the tag. Because they are added
                // in this order, the label draws over the icon and the icon over the background.
                if (mHasBackground) {
                    mImgBackground = new ImageView(getContext());
                    mImgBackground.setId(ID_BACKGROUND);
                    mImgBackground.setDuplicateParentStateEnabled(true);
                    RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mImgBackground.setLayoutParams(imgParams);
                    addView(mImgBackground);
                }
                if (mHasIcon) {
                    mImgIcon = new ImageView(getContext());//圖標
                    mImgIcon.setId(ID_ICON);
                    mImgIcon.setDuplicateParentStateEnabled(true);
                    RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mImgIcon.setLayoutParams(imgParams);
                    addView(mImgIcon);
                }
                mTxtTag.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                tagParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                mTxtTag.setLayoutParams(tagParams);
                addView(mTxtTag);

                RelativeLayout.LayoutParams bubbleParams4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                // The text badge is also centred and added last, so it draws over everything else.
                bubbleParams4.addRule(RelativeLayout.CENTER_IN_PARENT);
                mTxtBubble.setLayoutParams(bubbleParams4);
                mTxtBubble.setVisibility(View.GONE);
                addView(mTxtBubble);
                break;
        }
    }

    /**
     * 設置標籤顯示文字(資源ID)
     *
     * @param resource 文字ID
     */
    public void setTagText(Integer resource) {
        // null hides the label with GONE and leaves its old text in place. Any other value is
        // unboxed to a string resource id, set as the text and made visible.
        if (resource != null) {
            mTxtTag.setText(resource);
            setTagTextVisible(true);
        } else {
            setTagTextVisible(false);
        }
    }

    /**
     * 設置標籤顯示文字（文字內容）
     *
     * @param text 標籤文字
     */
    public void setTagText(CharSequence text) {
        // Same rule as the resource overload: null hides the label, and anything else, even an
        // empty string, is shown.
        if (text != null) {
            mTxtTag.setText(text);
            setTagTextVisible(true);
        } else {
            setTagTextVisible(false);
        }
    }

    /**
     * 設置標籤文字大小
     *
     * @param size
     */
    public void setTagTextSize(float size) {
        // The single-argument form takes the size in sp.
        mTxtTag.setTextSize(size);
    }

    /**
     * 設置標籤文字大小
     *
     * @param size
     */
    public void setTagTextSize(int unit, float size) {
        // The unit is a TypedValue unit such as COMPLEX_UNIT_PX or COMPLEX_UNIT_DIP.
        mTxtTag.setTextSize(unit, size);
    }

    /**
     * 設置標籤文字顏色
     *
     * @param color 標籤文字顏色
     */
    public void setTagTextColor(int color) {
        mTxtTag.setTextColor(color);
    }

    /**
     * 設置標籤文字顏色
     *
     * @param colorStateList 標籤文字顏色
     */
    public void setTagTextColor(ColorStateList colorStateList) {
        mTxtTag.setTextColor(colorStateList);
    }

    /**
     * 設置標籤文字陰影
     *
     * @param radius
     * @param dx
     * @param dy
     * @param color
     */
    public void setTagTextShadow(float radius, int dx, int dy, int color) {
        mTxtTag.setShadowLayer(radius, dx, dy, color);
    }

    /**
     * 設置標籤文字是否顯示
     *
     * @param visible
     */
    public void setTagTextVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden label takes no space in the layout.
        mTxtTag.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 設置標籤圖標與文字標籤之間的邊距
     */
    public void setIconTextMargin(int margin) {
        // Applies only when the tag has an icon. The value is stored for setTagIconVisible(true)
        // and written to the label's left margin in the horizontal style or top margin in the
        // vertical style. The overlying style stores it but changes no margin. For example,
        // setIconTextMargin(8) in the vertical style gives topMargin 8; hiding the icon sets it to
        // 0, and showing it again restores 8.
        if (!mHasIcon)
            return;

        mIconTextMargin = margin;
        ViewGroup.LayoutParams layoutParams = mTxtTag.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            switch (mStyle) {
                case STYLE_HORIZONTAL:
                    ((RelativeLayout.LayoutParams) layoutParams).leftMargin = margin;
                    break;
                case STYLE_VERTICAL:
                    ((RelativeLayout.LayoutParams) layoutParams).topMargin = margin;
                    break;
            }
        }
    }

    /**
     * 設置標籤文字背景
     *
     * @param resource
     */
    public void setTagTextBackgroundResource(Integer resource) {
        // null is ignored and the current background stays.
        if (resource != null) {
            mTxtTag.setBackgroundResource(resource);
        }
    }

    /**
     * 設置標籤文字背景
     *
     * @param drawable
     */
    public void setTagTextBackgroundDrawable(Drawable drawable) {
        if (drawable != null) {
            mTxtTag.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 設置標籤透明度
     *
     * @param alpha
     */
    @SuppressWarnings("deprecation")
    public void setBackgroundAlpha(float alpha) {
        if (!mHasBackground || mImgBackground == null)
            return;

    }

    /**
     * 設置標籤圖標
     * 注意!當前只有覆蓋樣式的標籤才有背景圖標
     *
     * @param drawable
     */
    public void setBackgroundIcon(Drawable drawable) {
        // Both checks are needed. The background view exists only when the flag was set and the
        // style is overlying, so with the flag set in another style the field is still null.
        if (!mHasBackground || mImgBackground == null)
            return;
        // null leaves the current image.
        if (drawable != null) {

            mImgBackground.setImageDrawable(drawable);
        }
    }

    /**
     * 設置標籤圖標
     *
     * @param resource
     */
    public void setTagIcon(Integer resource) {
        // Ignored without an icon. A null resource hides the icon and removes the gap before the
        // label; a non-null one is set as the image and shown.
        if (!mHasIcon)
            return;
        if (resource != null) {
            mImgIcon.setImageResource(resource);
            setTagIconVisible(true);
        } else {
            setTagIconVisible(false);
        }
    }

    /**
     * 設置標籤圖標
     *
     * @param bitmap
     */
    public void setTagIcon(Bitmap bitmap) {
        if (!mHasIcon)
            return;
        if (bitmap != null) {
            mImgIcon.setImageBitmap(bitmap);
            setTagIconVisible(true);
        } else {
            setTagIconVisible(false);
        }
    }

    /**
     * 設置標籤圖標
     *
     * @param drawable
     */
    public void setTagIcon(Drawable drawable) {
        if (!mHasIcon)
            return;
        if (drawable != null) {
            mImgIcon.setImageDrawable(drawable);
            setTagIconVisible(true);
        } else {
            setTagIconVisible(false);
        }
    }

    /**
     * 設置標籤圖標大小
     */
    public void setTagIconSize(int width, int height) {
        // Ignored without an icon. Width and height go straight into the icon's existing
        // LayoutParams, in pixels or as WRAP_CONTENT or MATCH_PARENT.
        if (!mHasIcon)
            return;
        mImgIcon.getLayoutParams().width = width;
        mImgIcon.getLayoutParams().height = height;
    }

    /**
     * @param visible
     */
    public void setTagIconVisible(boolean visible) {
        // Shows or hides the icon and keeps the label's gap in step with it. Showing restores
        // mIconTextMargin, and hiding sets the gap to 0 so no space is left for a missing icon.
        // The overlying style has no gap to change.
        if (!mHasIcon)
            return;
        if (visible) {
            mImgIcon.setVisibility(View.VISIBLE);
            // The cast holds because init() gave the label RelativeLayout.LayoutParams.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTxtTag.getLayoutParams();
            switch (mStyle) {
                case STYLE_HORIZONTAL:
                    layoutParams.leftMargin = mIconTextMargin;
                    break;
                case STYLE_VERTICAL:
                    layoutParams.topMargin = mIconTextMargin;
                    break;
            }
        } else {
            mImgIcon.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTxtTag.getLayoutParams();
            switch (mStyle) {
                case STYLE_HORIZONTAL:
                    layoutParams.leftMargin = 0;
                    break;
                case STYLE_VERTICAL:
                    layoutParams.topMargin = 0;
                    break;
            }
        }
    }

    /**
     * 置氣泡位置是否對齊標籤文字
     *
     * @param alignTag
     */
    public void setBubbleAlignTagText(boolean alignTag) {
        // Ignored without an icon, since there is then no icon to anchor to. addRule replaces the
        // earlier anchor for the same verb, so this switches the text badge between the label's
        // top-right corner and the icon's. The image badge keeps its own anchor.
        if (!mHasIcon)
            return;
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mTxtBubble.getLayoutParams();
        if (alignTag) {
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, mTxtTag.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, mTxtTag.getId());

        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, mImgIcon.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, mImgIcon.getId());

        }
    }

    /**
     * 設置氣泡顯示文字
     *
     * @param text
     */
    public void setBubbleText(int text) {
        // The int is a string resource id.
        mTxtBubble.setText(text);

    }

    /**
     * 設置氣泡顯示內容
     *
     * @param text
     */
    public void setBubbleText(CharSequence text) {
        mTxtBubble.setText(text);
    }

    /**
     * 設置氣泡文字尺寸（單位：sp）
     *
     * @param size
     */
    public void setBubbleTextSize(float size) {
        mTxtBubble.setTextSize(size);
    }

    /**
     * 設置氣泡文字尺寸
     *
     * @param unit
     * @param size
     */
    public void setBubbleTextSize(int unit, float size) {
        mTxtBubble.setTextSize(unit, size);
    }

    /**
     * 設置氣泡文字顏色
     *
     * @param color
     */
    public void setBubbleTextColor(int color) {
        mTxtBubble.setTextColor(color);
    }

    /**
     * 設置氣泡文字顏色
     *
     * @param colorStateList
     */
    public void setBubbleTextColor(ColorStateList colorStateList) {
        mTxtBubble.setTextColor(colorStateList);
    }

    /**
     * 設置氣泡文字背景
     *
     * @param drawable
     */
    public void setBubbleBackground(Drawable drawable) {
        mTxtBubble.setBackgroundDrawable(drawable);
    }

    /**
     * 設置寫真角標圖片
     *
     * @param drawable
     */
    public void setImgBubbleDrawable(Drawable drawable) {
        mImgBubble.setImageDrawable(drawable);
    }

    /**
     * 設置泡泡顯示或隱藏
     *
     * @param visible 控制項狀態
     */
    public void setBubbleVisible(boolean visible) {
        // Hiding uses INVISIBLE, so the badge keeps its space. It starts out GONE after init(), so
        // it takes space only after the first call here.
        if (visible) {
            mTxtBubble.setVisibility(View.VISIBLE);
        } else {
            mTxtBubble.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 寫真角標顯示控制
     *
     * @param visible
     */
    public void setImgBubbleVisible(boolean visible) {
        // Same INVISIBLE rule as the text badge.
        if (visible) {
            mImgBubble.setVisibility(View.VISIBLE);
        } else {
            mImgBubble.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public TextView getHalfTextView() {
        // Hands out the same TextView as getTagTextView.
        return getTagTextView();
    }

    /**
     * 設置氣泡邊距
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setBubbleMargin(int left, int top, int right, int bottom) {

        // setMargins replaces all four margins at once. The cast holds because init() gave the
        // badge RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mTxtBubble.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
    }


    /**
     * 寫真角標圖片邊距
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setImgBubbleMargin(int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mImgBubble.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
    }

    public void setBubbleMarginTop(int top) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mTxtBubble.getLayoutParams();
        // Only the top changes: margins (4, 2, 6, 0) with top 10 become (4, 10, 6, 0).
        layoutParams.setMargins(layoutParams.leftMargin, top, layoutParams.rightMargin, layoutParams.bottomMargin);
    }

    public void setImgBubbleMarginTop(int top) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mImgBubble.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, top, layoutParams.rightMargin, layoutParams.bottomMargin);
    }

    /**
     * 設置氣泡寬度
     *
     * @param width 寬度
     */
    public void setBubbleWidth(int width) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mTxtBubble.getLayoutParams();
        // Pixels or WRAP_CONTENT or MATCH_PARENT, written into the existing LayoutParams.
        layoutParams.width = width;

    }

    /**
     * 寫真角標寬度
     *
     * @param width
     */
    public void setImgBubbleWidth(int width) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mImgBubble.getLayoutParams();
        // Same as setBubbleWidth, for the image badge.
        layoutParams.width = width;

    }

    /**
     * 設置氣泡高度
     *
     * @param height 高度
     */
    public void setBubbleHeight(int height) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mTxtBubble.getLayoutParams();
        // Same rule as the width setters, for the height.
        layoutParams.height = height;

    }

    /**
     * 寫真角標高度
     *
     * @param height
     */
    public void setImgBubbleHeight(int height) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mImgBubble.getLayoutParams();
        layoutParams.height = height;

    }
}
