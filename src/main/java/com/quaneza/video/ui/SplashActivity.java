/*
 * Splash screen: it starts Baidu statistics and sends a log GET on UnimportantTaskExecutor. It
 * then fades the splash layout in over three seconds and, when the fade ends, opens
 * SlidingActivity and finishes itself.
 */
package com.quaneza.video.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.quaneza.video.R;
import com.quaneza.video.async.UnimportantTaskExecutor;
import com.quaneza.video.async.net.HttpEngine;
import com.quaneza.video.util.DataPref;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatService.start(this);

        // requestWindowFeature must come before setContentView; Android throws if it is called
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.activity_splash);

        // Fades from 10% to full opacity.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f,1.0f);

        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DataPref dataPref = DataPref.getInstance(SplashActivity.this);
                // The query string comes from DataPref.getParames and is appended to the log path;
                // the request runs on the executor, not the UI thread.
                HttpEngine.getInstance(SplashActivity.this).sendGet("movie/v1/userInfo/log?".concat(dataPref.getParames()), 1);
            }
        });

        alphaAnimation.setDuration(3000);
        relativeLayout.startAnimation(alphaAnimation);
        // The listener is set in the same onCreate call as startAnimation, before any frame is
        // drawn, so the end callback still fires.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(SplashActivity.this,SlidingActivity.class);
                startActivity(intent);
                // finish removes the splash from the back stack, so pressing back in
                // SlidingActivity does not return to it.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }
}
