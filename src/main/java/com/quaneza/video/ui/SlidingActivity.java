/*
 * Main screen: it inflates the news layout into a root FrameLayout, routes the three search views
 * to SearchActivity, and fills a LoadingFrame in the top area with text links and tabs.
 * LoadingFrame.load fills mLinkList and mTabList through DataControlManager. createLoadedView then
 * lays the links out in one or two rows and posts a runnable that builds one ContentFragment per
 * tab, binds them to the ViewPager and TabLayout, and may show a one-time upgrade hint overlay.
 * The header's UCViewHeaderBehavior is kept so that a back press can reopen a collapsed header.
 */
package com.quaneza.video.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.sophix.SophixManager;
import com.quaneza.video.Holder.TxtLinkHolder;
import com.quaneza.video.R;
import com.quaneza.video.adapter.ContentFragmentAdapter;
import com.quaneza.video.behavior.UCViewHeaderBehavior;
import com.quaneza.video.control.DataControlManager;
import com.quaneza.video.model.TabInfo;
import com.quaneza.video.model.TxtLinkInfo;
import com.quaneza.video.util.DataPref;
import com.quaneza.video.widget.ContentFragment;
import com.quaneza.video.widget.GlobalData;
import com.quaneza.video.widget.ImageUtils;
import com.quaneza.video.widget.LoadingFrame;

import java.util.ArrayList;
import java.util.List;

import player.widget.media.IjkVideoHolder;

public class SlidingActivity extends ThemeBasedActivity implements View.OnClickListener{

    /**
     * Static, so these values are shared by every instance of the activity and outlive any single
     * one.
     */
    public static IjkVideoHolder mCurrentHolder;
    public static String mWatchingUrl;

    private LinearLayout mTopLayout;
    private FrameLayout mRoot;
    private View mSearchView;
    private FrameLayout newsViewTitleLayout;
    private ImageView barSearch;
    private TextView etHerdInput;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private RelativeLayout animView;
    private View translateView;

    /**
     * These lists are filled by load and read by createLoadedView and hasContent; createLinkView
     * replaces both with new lists.
     */
    private List<TxtLinkInfo> mLinkList;
    private List<TabInfo> mTabList;
    /**
     * Filled in the runnable posted from createLoadedView and handed to the adapter in
     * initViewData.
     */
    private List<ContentFragment> fragments = new ArrayList<>();
    private UCViewHeaderBehavior mUCViewHeaderBehavior;

    /**
     * Cell width in pixels for each text link. createLoadedView sets it before calling addTxtLink,
     * which reads it.
     */
    private int width = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A plain FrameLayout root lets checkAnim stack its overlay on top of the inflated layout
        // later.
        mRoot = new FrameLayout(this);
        setContentView(mRoot);
        View view = LayoutInflater.from(this).inflate(R.layout.uc_main_view_layout, null);
        // -1 is MATCH_PARENT, so the inflated layout fills the root in both directions.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        mRoot.addView(view, params);

        mTopLayout = (LinearLayout) view.findViewById(R.id.top_layout_link);
        mSearchView = view.findViewById(R.id.main_search);
        mSearchView.setOnClickListener(this);
        mTabLayout = (TabLayout) view.findViewById(R.id.news_view_tab_layout);
        mViewPager = (ViewPager) view.findViewById(R.id.news_view_content_layout);

        newsViewTitleLayout = (FrameLayout) view.findViewById(R.id.news_view_title_layout);
        barSearch = (ImageView) newsViewTitleLayout.findViewById(R.id.action_herd_bar_search);
        etHerdInput = (TextView) newsViewTitleLayout.findViewById(R.id.et_herd_input);
        barSearch.setOnClickListener(this);
        etHerdInput.setOnClickListener(this);

        // Both casts assume the header's params come from a CoordinatorLayout and carry a
        // UCViewHeaderBehavior; any other setup throws ClassCastException here.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) view.findViewById(R.id.news_view_header_layout).getLayoutParams();
        mUCViewHeaderBehavior = (UCViewHeaderBehavior) lp.getBehavior();

        // Must run after mTopLayout is found, because it adds the loading frame to that layout.
        createLinkView();
        /*热修复*/

        SophixManager.getInstance().queryAndLoadNewPatch();
    }

    private void createLinkView(){
        mLinkList = new ArrayList<>();
        mTabList = new ArrayList<>();
        LoadingFrame loading = new LoadingFrame(this) {

            @Override
            public boolean load(View page) {
                // The tab request's result is ignored; load success depends only on the text-link
                // request. Each attempt starts from empty lists, so a retry adds no tab twice.
                mLinkList.clear();
                mTabList.clear();
                DataControlManager.requestMainList(SlidingActivity.this, mTabList);
                return DataControlManager.requestMainTxt(SlidingActivity.this, mLinkList);
            }

            @Override
            public View createLoadedView() {

                // A vertical container: layout1 is always the first row, and layout2 becomes a
                // second row only when there are more than six links.
                LinearLayout linearLayout = new LinearLayout(SlidingActivity.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout layout1 = new LinearLayout(SlidingActivity.this);
                layout1.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.addView(layout1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                            ViewGroup.LayoutParams.WRAP_CONTENT
                ));

                // layout2 stays null for six links or fewer. The loop below touches it only when i
                // is above 5, which needs at least seven links.
                LinearLayout layout2 = null;
                if (mLinkList.size() > 6) {
                    layout2 = new LinearLayout(SlidingActivity.this);
                    layout2.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.addView(layout2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                ViewGroup.LayoutParams.WRAP_CONTENT
                    ));
                }

                // count is the column width divisor: with 4 links each cell is screenWidth / 4,
                // and with 9 links the cap keeps it at screenWidth / 6 so both rows share one
                // width. An empty list reaches here only if tabs loaded, and then no cell is sized.
                int count = Math.min(mLinkList.size(), 6);
                width = count > 0 ? GlobalData.getInstance().screenWidth / count : 0;
                for (int i = 0; i < mLinkList.size(); i++) {
                    // Indices 0 to 5 fill the first row with top padding. For example, with 9
                    // links, indices 6, 7 and 8 go to the second row without top padding.
                    if (i <= 5) {
                        addTxtLink(layout1, mLinkList.get(i));
                    } else {
                        addTxtLink(layout2, mLinkList.get(i), false);
                    }
                }

                // Fragment creation and tab setup run in a posted runnable rather than inside
                // createLoadedView itself.
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (TabInfo info : mTabList) {
                            fragments.add(ContentFragment.newInstance(info));
                        }
                        initViewData();
                        checkAnim();
                    }
                });
                return linearLayout;
            }

            @Override
            public boolean hasContent() {
                // The loaded view counts as having content if either request produced at least one
                // item.
                return mLinkList.size() > 0 || mTabList.size() > 0 ? true : false;
            }
        };
        mTopLayout.addView(loading);
        // Starts the load, load then createLoadedView, inside the top layout.
        loading.show();
    }

    private void addTxtLink(LinearLayout parent, TxtLinkInfo info){
        addTxtLink(parent, info, true);
    }

    /**
     * padTop sets what shouldPadTop returns: true for first-row links and false for second-row
     * links.
     */
    private void addTxtLink(LinearLayout parent, TxtLinkInfo info, final boolean padTop) {
        TxtLinkHolder<TxtLinkInfo> h = new TxtLinkHolder<TxtLinkInfo>(this, info) {
            @Override
            public boolean shouldPadTop() {
                return padTop;
            }

            @Override
            public Drawable loadInBackground(Object param1) {
                // The drawable loaded by the base holder is replaced with a rounded copy with a
                // border from ImageUtils.
                Drawable drawable = super.loadInBackground(param1);
                return ImageUtils.createRoundImageWithBorder(getActivity(), drawable);
            }

            @Override
            public boolean isRoundIcon() {
                return false;
            }
        };
        h.setupHolder();
        h.setTitleSize(R.dimen.text_size_13_pt);
        h.setTitleSignle(true);
        // Uses the width field computed in createLoadedView. The link is centered within a cell of
        // that width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        parent.addView(h.getRootView(), params);
    }

    /**
     * Shows an upgrade hint overlay when the stored last app version differs from the current
     * version code.
     */
    private void checkAnim(){
        final DataPref instance = DataPref.getInstance(this);
        /*版本升级提示*/
        if(instance.getLastAppVersion() != instance.getVersionCode()){
            animView = new RelativeLayout(this);
            mRoot.addView(animView);
            // A black view at 50% alpha dims the whole screen behind the hint icon.
            View bkView = new View(this);
            bkView.setBackgroundColor(Color.BLACK);
            bkView.setAlpha(0.5f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            animView.addView(bkView, layoutParams);
            translateView = new View(this);
            translateView.setBackgroundDrawable(getThemeDrawable(R.drawable.sliding_up));
            // The icon is a 45dp square, centered horizontally and raised 200dp from the bottom
            // edge.
            int widthHight = dip2px(45);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(widthHight, widthHight);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams2.bottomMargin = dip2px(200);
            animView.addView(translateView, layoutParams2);

            // Tapping anywhere on the overlay hides it with GONE; the overlay stays in mRoot.
            animView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animView.setVisibility(View.GONE);
                }
            });

            // X stays put and Y moves from 0 to minus 180dp in absolute pixels, so the icon slides
            // upward.
            final TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                                                        Animation.ABSOLUTE, 0.0f,
                                                                        Animation.ABSOLUTE, -dip2px(180));
            // Two seconds per pass; repeat count 2 means three passes, about 6 seconds. fillAfter
            // keeps the icon at its raised end position.
            animation.setDuration(2000);
            animation.setFillAfter(true);
            animation.setRepeatCount(2);
            translateView.setAnimation(animation);
            post(new Runnable() {
                @Override
                public void run() {
                    // setAnimation only attaches the animation. The posted reset and start then
                    // play it from its first frame.
                    animation.reset();
                    animation.start();
                }
            });
            // Stores the current version so the overlay does not appear again until the version
            // code changes.
            instance.setLastAppVersion(instance.getVersionCode());
        }
    }

    private void initViewData(){
        // Scrollable mode lets any number of tabs fit by scrolling horizontally instead of
        // shrinking.
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        ContentFragmentAdapter adapter = new ContentFragmentAdapter(fragments, getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // Builds one tab per adapter page, so this must run after the adapter is set.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected boolean onBackPressedDefault() {
        // When the header is collapsed, the back press reopens it and returns true to consume the
        // event. Otherwise the default handling applies.
        if(mUCViewHeaderBehavior.isClosed()){
            mUCViewHeaderBehavior.openPager();
            return true;
        }else {
            return super.onBackPressedDefault();
        }
    }

    /**
     * Left empty, so any message routed here is ignored.
     */
    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // The search box, the bar search icon and the header input all open the same
        // SearchActivity.
        if(v.getId() == R.id.main_search || v.getId() == R.id.action_herd_bar_search || v.getId() == R.id.et_herd_input){
            startActivity(new Intent(SlidingActivity.this,SearchActivity.class));
        }
    }
}
