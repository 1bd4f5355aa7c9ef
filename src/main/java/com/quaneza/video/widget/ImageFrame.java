/*
 * Wraps an IconView in an inner FrameLayout, with an optional mask View stacked above it, and
 * configures both from style bits given at construction. Background and foreground calls on the
 * frame are forwarded to the IconView, so the frame itself draws no background. Subclasses adjust
 * the icon through two hook methods that init calls while the constructor runs.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.quaneza.video.R;

public class ImageFrame extends FrameLayout {

    /**
     * Bits combined in mStyles: the frame style sets the thumbnail background and optional icon
     * box; the press-mask style adds an overlay View.
     */
    public static final int STYLE_FRAME = 0x01;
    public static final int STYLE_PRESS_MASK =0x10;

    private int mStyles = 0;
    private IconView mImg;
    private FrameLayout mContentContainer;

    //处于按下状态的遮罩View
    private View mImgMask;

    public ImageFrame(Context context, int styles) {
        super(context);
        mStyles |= styles;
        init();
    }

    /**
     * XML inflation always uses STYLE_FRAME and never adds the mask.
     */
    public ImageFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStyles |= STYLE_FRAME;
        init();
    }

    public ImageFrame(Context context) {
        this(context, STYLE_FRAME);
    }

    /**
     * Returns false after release, since mImg is cleared.
     */
    public boolean hasForeground() {
        if (mImg != null)
            return mImg.hasForeground();
        return false;
    }

    public IconView getIconView() {
        return mImg;
    }

    public void setForegroundDrawable(Drawable d) {
        if (mImg != null)
            mImg.setForegroundDrawable(d, false);
    }

    public void setForegroundDrawable(Drawable d, boolean anim) {
        if (mImg != null)
            mImg.setForegroundDrawable(d, anim);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        if (mImg != null)
            mImg.setBackgroundDrawable(d);
    }

    @Override
    public void setBackgroundResource(int id) {
        if (mImg != null)
            mImg.setBackgroundResource(id);
    }

    /**
     * Children are added in order so the mask, added last, draws above the icon. The hooks run
     * from the constructor, so overrides must not depend on subclass fields.
     */
    private void init(){
    	//内容容器
    	mContentContainer = new FrameLayout(getContext());
    	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mContentContainer, params);
		
		//默认图标
        mImg = new IconView(getContext());
        // By default the icon keeps its intrinsic size, centred, with no shrink animation, on the
        // bg_icon_shape background.
        if(!needSpecifyDefaultIconSize()){
        	mImg.setStyle(IconView.FLAG_SCALE_DEFAULT_ICON, false);
        	mImg.setStyle(IconView.FLAG_PLAY_SCALE_ANIMATION, false);
        	mImg.setBackgroundResource(R.drawable.bg_icon_shape);
        }
        mImg.setDefaultResource(R.drawable.ic_launcher_background);
        LayoutParams imgParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mContentContainer.addView(mImg, imgParam);

		if ((mStyles & STYLE_FRAME) == STYLE_FRAME) {
			// Resolves to this class's override, so the thumbnail background goes onto the
			// IconView.
			setBackgroundResource(R.drawable.bg_subject_thumbnail);

	        int []iconSize = getSpecifyIconSize();

	        // The box only takes effect while FLAG_SCALE_DEFAULT_ICON is still set, i.e. when
	        // needSpecifyDefaultIconSize returns true; index 0 is width, 1 height.
	        if (iconSize!=null)
	        {
	            mImg.setScaleSize(iconSize[0],iconSize[1],true);
	        }
		}

        if ((mStyles & STYLE_PRESS_MASK) == STYLE_PRESS_MASK) {
            mImgMask = new View(getContext());
            mImgMask.setBackgroundResource(R.drawable.img_mask);
            LayoutParams imgMaskParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            mContentContainer.addView(mImgMask, imgMaskParam);
        }
    }
    
    /**
     * Enables aspect-fit foreground bounds; applied on the next measure, since setStyle requests
     * no layout.
     */
    public void setIconViewSize()
    {
        if (mImg != null)
        {
            mImg.setStyle(IconView.FLAG_SCALE_DEFAULT_SIZE,true);
        }
    }

    /**
     * Drops references without detaching children; afterwards the forwarding methods do nothing.
     */
    public void release() {
        mContentContainer = null;
        mImg = null;
        mImgMask = null;
    }

    //返回 true 时保留IconView默认图标的缩放样式，且不设置图标背景
    //需要在子类中重写此方法
    public boolean needSpecifyDefaultIconSize(){
    	return false;
    }

    //指定默认图标的尺寸，仅在 STYLE_FRAME 样式下生效
    //需要在子类中重写此方法
    public int[] getSpecifyIconSize() {
        // Null skips setScaleSize, so a scaled default icon fills the content area.
        return null;
    }
}
