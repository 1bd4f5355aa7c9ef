/*
 * An EditText that calls an optional PreImeBackListener when the back key is released before the
 * input method sees it. The event then goes on to EditText's own pre-IME handling, whatever the
 * listener does.
 */
package com.quaneza.video.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class MarketEditText extends EditText {
    private PreImeBackListener listener;

    public MarketEditText(Context context) {
        super(context);
    }

    public MarketEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarketEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPreImeBackListener(PreImeBackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP triggers the listener, so one back press calls onBack once rather than
        // for both down and up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            listener.onBack(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface PreImeBackListener {
        void onBack(TextView v);
    }
}
