/*
 * Builds the home screen: it inflates the layout, makes a tap on the search view open
 * SlidingActivity, and shows a recommendation group in the bottom frame straight away. At the same
 * time a background task sends a GET for the classification list, tagged with the device IMEI. The
 * handler field turns a JSON reply into a row of text-link views. It handles only messages whose
 * what is 0, parses them into Classification objects and copies each into a TxtLinkInfo in
 * mLinkList. It sizes each view from the screen width.
 */
package com.quaneza.video.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaneza.video.Holder.TxtLinkHolder;
import com.quaneza.video.R;
import com.quaneza.video.async.UnimportantTaskExecutor;
import com.quaneza.video.async.net.HttpEngine;
import com.quaneza.video.model.Classification;
import com.quaneza.video.model.TxtLinkInfo;
import com.quaneza.video.util.DataPref;
import com.quaneza.video.util.StringUtils;
import com.quaneza.video.widget.DetailScrollView;
import com.quaneza.video.widget.GlobalData;
import com.quaneza.video.widget.RecommendPageGroup;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ThemeBasedActivity implements View.OnClickListener,
        DetailScrollView.OnStickyScrollChangedListener {

    private LinearLayout mRootView;
    /**
     * Frame that holds the RecommendPageGroup added by addRecommend.
     */
    private FrameLayout mBottomLayout;
    /**
     * Row that receives one view per parsed link; the handler only ever adds to it.
     */
    private LinearLayout mLinkLayout;

    private View mSearchView;

    /**
     * Replaced with a fresh list whenever a what-0 message arrives.
     */
    private List<TxtLinkInfo> mLinkList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mRootView = (LinearLayout) findViewById(R.id.main_root);
        mBottomLayout = (FrameLayout) findViewById(R.id.main_layout_bottom);
        mLinkLayout = (LinearLayout) findViewById(R.id.txt_link_layout);

        mSearchView = findViewById(R.id.main_search);
        mSearchView.setOnClickListener(this);

        // Runs after the views are looked up, because addRecommend writes into mBottomLayout.
        initData();
    }

    private void initData() {
        // The request is started off the UI thread, and the reply comes back through handler.
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DataPref pref = DataPref.getInstance(MainActivity.this);
                String urlPath = "movie/v1/base/classify?imei="
                        + StringUtils.getUrlEncodedString(pref.getIMEI(), pref.getIMEI());
                HttpEngine.getInstance(MainActivity.this).sendGet(urlPath, 1, handler, 0);
            }
        });

        // The recommendation group does not wait for the link reply, so it is added whatever the
        // request returns.
        addRecommend();
    }

    private void addRecommend() {
        RecommendPageGroup pg = new RecommendPageGroup(MainActivity.this);
        pg.show();
        mBottomLayout.addView(pg);
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the main looper and its view changes run on the UI thread.
     */
    private final Handler handler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Gson gson = new Gson();
            String json = (String) msg.obj;
            int index = msg.what;
            if (index == 0) {
                mLinkList = new ArrayList<>();

                // A null or empty reply leaves mLinkList empty and adds no views.
                if (null != json) {
                    List<Classification> linkList = gson.fromJson(json, new TypeToken<List<Classification>>() {
                    }.getType());

                    if (null != linkList && !linkList.isEmpty()) {
                        for (Classification c : linkList) {
                            mLinkList.add(new TxtLinkInfo(c.getId(), c.getName(), c.getImg(), c.getLink()));
                        }

                        // Items share the screen width across at most four columns, so with seven
                        // links each is a quarter of the screen wide and the row scrolls sideways.
                        // The list is known to be non-empty here, so column is never zero.
                        int column = Math.min(mLinkList.size(), 4);
                        GlobalData.getInstance();
                        // Integer division, so with three links on a 1000-pixel screen each item
                        // gets 333 pixels and one pixel is left over.
                        int itemWidth = GlobalData.screenWidth / column;

                        TxtLinkHolder holder;
                        LinearLayout.LayoutParams params;
                        for (int i = 0; i < mLinkList.size(); i++) {
                            holder = new TxtLinkHolder(MainActivity.this, mLinkList.get(i));
                            holder.setupHolder();

                            params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER;
                            mLinkLayout.addView(holder.getRootView(), params);
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    public void onStickyScrollChanged(int top, int oldTop) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the search view registers this listener, so any other id falls through with no
        // action.
        if (id == R.id.main_search) {
            Intent intent = new Intent(this, SlidingActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onStickyTouchUp() {

    }
}
