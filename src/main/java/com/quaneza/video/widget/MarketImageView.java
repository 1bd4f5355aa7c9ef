/*
 * An ImageView that spins about its centre for as long as it is attached to a window. Attaching
 * starts an endless, linear, one-second rotation, and detaching clears it, so a removed view
 * leaves no animation running.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The loading spinner: an image that turns while it is shown.
 */
public class MarketImageView extends ImageView {

    public MarketImageView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both pivots are 0.5 relative to the view itself, so it turns about its centre whatever
        // its size.
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        startAnimation(spin);
    }

    @Override
    protected void onDetachedFromWindow() {
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
