/*
 * Shows a web page in a full-screen window, with the URL, title, share JSON, caching and source
 * read from intent extras in initData. In portrait it builds a bar with back, title and share
 * icons above the web frame. With EXTRA_LANDSCAPE it locks to sensor landscape and shows a waiting
 * toast instead. The share JSON is parsed into the inherited share fields, which the action bar's
 * share item hands to the share list. saveLoadedUrl and the refreshTitle overrides share
 * isRefreshedTitle. On destroy it updates PathAnalysis.
 */
package com.quaneza.video.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneza.video.R;
import com.quaneza.video.analysis.path.PathAnalysis;
import com.quaneza.video.model.ActionItem;
import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.StringUtils;
import com.quaneza.video.widget.ActionBarForBack;
import com.quaneza.video.widget.AndroidBug5497Workaround;
import com.quaneza.video.widget.BaseActionBar;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPageActivity extends WebPageBaseActivity {

    private String mAnalysisInfo; // 统计信息
    /**
     * Source codes carried by EXTRA_FROM; mFrom falls back to FROM_LIST, and within this class
     * only FROM_COOPERATE_CHANNEL changes behaviour, in createActionBarView.
     */
    public static final int FROM_LIST = 1;
    public static final int FROM_RECOMMEND = 2;
    public static final int FROM_PUSH = 3;
    public static final int FROM_POP_AD = 4;
    public static final int FROM_BANNER = 5;
    public static final int FROM_ZHIYOO= 6;

    public static final int FROM_COOPERATE_CHANNEL = 7;
    public static final int FROM_EXCELLENT_SELECT = 8;
    public static final int FROM_WAP_CREATE_LAUNCHER = 9;
    public static final int FROM_WAP_CONTENT = 10;
    public static final int FROM_WAP_THIRDPART_DOMAIN = 11;  //使用第三方地址打开的wap页

    private int mType;
    public static final String EXTRA_ANALYSIS_INFO = "EXTRA_ANALYSIS_INFO";
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_NAME = "EXTRA_NAME";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    public static final String EXTRA_NEED_LOAD_BOTTOM = "EXTRA_NEED_LOAD_BOTTOMNAV";
    public static final String EXTRA_POST_WEB_LOADCOMPLETE = "EXTRA_POST_WEB_LOADCOMPLETE";
    public static final String EXTRA_SHARED_WEB_ID = "EXTRA_SHARED_WEB_ID";
    public static final String EXTRA_NEW_ACTIONBAR = "EXTRA_NEW_ACTIONBAR";
    public static final String EXTRA_CACHE_MODE = "EXTRA_CACHE_MODE";
    private String mId = null;
    private int mTagId = -1;//标签 id
    private int mCooperateId = -1; //联运id
    public static final String EXTRA_ID = "EXTRA_ID";
    public static final String EXTRA_TAG_ID = "EXTRA_TAG_ID";
    public static final String EXTRA_COOPERATE_ID = "EXTRA_COOPERATE_ID";
    public static final String EXTRA_ALLOW_CHANGE_TITLE = "EXTRA_ALLOW_CHANGE_TITLE";

    private int mFrom;
    public static final String EXTRA_SCREEN_ORIENTATION = "EXTRA_SCREEN_ORIENTATION";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_FROM = "EXTRA_FROM";
    public static final String EXTRA_SHARE = "EXTRA_SHARE";
    public static final String EXTRA_FLAG = "EXTRA_FLAG";
    public static final String EXTRA_LANDSCAPE = "EXTRA_LANDSCAPE";
    /**
     * These initial values hold only until initData runs; it overwrites each from its extra,
     * falling back to true for the boolean flags and -1 for the shared web id.
     */
    private long mSharedWebId = -1;
    private boolean mShowNewActionBar = true;
    private boolean mIsNeedLoadBottomNav;
    private boolean mIsPostWebLoadComplete = true;
    private String mUrl;
    private String title;
    private ImageView backView, shareView;
    private RelativeLayout mBarView;
    private TextView barText;
    private boolean mIsAllowChangeTitle;
    private String mShareString;
    private boolean mUseWebViewCache;
    private int mShowFlag;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isFullScreen returns true in every case, so the market action bar is always hidden and
        // the window always gets FLAG_FULLSCREEN.
        if (isFullScreen()) {
            getMarketActionBar().setVisibility(View.GONE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if(isTransparentStatusBarAble()){
            AndroidBug5497Workaround.assistActivity(this);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // A missing extra means portrait. The custom bar is built only in that branch, so
        // mBarView, backView, barText and shareView stay null in landscape.
        boolean isLandscape = getIntent().getBooleanExtra(EXTRA_LANDSCAPE, false);
        if (isLandscape) {
            //横屏播放
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            showToastSafe("点击播放后需要1至5分钟，请耐心等待", Toast.LENGTH_LONG);
        } else {
            createBar();
        }
    }

    /**
     * Builds a theme-coloured bar: back icon pinned left, title text spanning the whole width and
     * centred, share icon pinned right. Both icons report clicks to this activity's onClick.
     */
    private void createBar() {
        mBarView = new RelativeLayout(this);
        mBarView.setId(R.id.txt_link_body);
        int paddingSize = getThemeDimensionPixel(R.dimen.bar_rule_padding);
        mBarView.setPadding(paddingSize, 0, paddingSize, 0);//设置内边距

        mBarView.setBackgroundColor(getThemeColor(R.color.bg_main));

        backView = new ImageView(this);
        backView.setId(R.id.head_back);
        backView.setImageResource(R.drawable.backs);
        backView.setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The title view is added after the back icon and before the share icon, so it lies
        // between them in drawing order while covering the full width.
        mBarView.addView(backView, layoutParams);

        barText = new TextView(this);
        barText.setId(R.id.head_text);
        barText.setText(getThemeString(R.string.movie_thr));
        barText.setGravity(Gravity.CENTER);
        barText.setTextColor(getThemeColor(R.color.txt_color_normal));
        barText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixel(R.dimen.text_size_18_pt));
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mBarView.addView(barText, layoutParams);

        // A tap on the share icon opens the share dialog with what the page posted.
        shareView = new ImageView(this);
        shareView.setId(R.id.head_share);
        shareView.setImageResource(R.drawable.share);
        shareView.setOnClickListener(this);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mBarView.addView(shareView, layoutParams);

        // The bar takes bar_height at the top of rootLayout, and the web frame gets a top margin
        // of the same height so the page starts directly below the bar instead of underneath it.
        int barHeight = getThemeDimensionPixel(R.dimen.bar_height);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, barHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP);
        rootLayout.addView(mBarView, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = barHeight;
        webFrame.setLayoutParams(layoutParams);
    }

    @Override
    protected boolean isStatusBarTransparentEnabled() {
        // Since isFullScreen always returns true, this always returns false.
        return !isFullScreen();
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    public boolean interceptReturnGesture() {
        return super.interceptReturnGesture();
    }

    @Override
    protected boolean isLoadRequired() {
        return true;
    }

    /**
     * Appends tracking parameters, choosing "&" when the URL already has a query. For example,
     * "page", "v", "12", 3 gives "page?sid=v&ainfo=12&from=3". A null or empty URL returns ""
     * rather than a bare query.
     */
    public static String checkUrl(String shareUrl, String sourceType, String sourceId, int sourceLocation) {
        if (TextUtils.isEmpty(shareUrl)) {
            return "";
        }
        return shareUrl + ((shareUrl.indexOf("?") == -1) ? "?" : "&") + "sid=" + sourceType + "&ainfo=" + sourceId + "&from=" + sourceLocation;
    }

    protected void parseShareString(String shareString) {
        // The check and the parse both read the mShareString field, not the shareString argument,
        // so the field must be set before the call; an empty field leaves the share fields as they
        // were.
        if (StringUtils.isEmpty(mShareString)) {
            return;
        }
        JSONObject jsonObject = null;
        // A malformed string throws in the constructor before any field is assigned, so all share
        // fields keep their previous values.
        try {
            jsonObject = new JSONObject(mShareString);
            if (jsonObject != null) {
                // optString yields an empty string for a missing key, so absent entries become ""
                // rather than null.
                shareTitle = jsonObject.optString("POST_TITLE");
                shareText = jsonObject.optString("SHAREPOST");
                shareUrl = jsonObject.optString("SHAREURL");
                // The SHARE_ICON value fills both the summary and the icon URL.
                shareSummary = shareIconUrl = jsonObject.optString("SHARE_ICON");
            }
        } catch (JSONException e) {

        }
    }

    @Override
    public BaseActionBar createActionBarView() {
        // This branch is taken only after initData has filled mFrom with FROM_COOPERATE_CHANNEL
        // and mShareString with a non-empty value; every other case uses the base action bar.
        if(mFrom == FROM_COOPERATE_CHANNEL && !StringUtils.isEmpty(mShareString)) {
            ActionBarForBack bar = new ActionBarForBack(this) {
                @Override
                public View createLeftView() {
                    // With the new action bar enabled, the left side uses the base class's custom
                    // view instead of the standard back view.
                    if (useTextTitle()) {
                        return createCustomLeftView();
                    }
                    return super.createLeftView();
                }
            };
            actionBar = bar;

            // When the title is locked, the default title is written once here, to titleView for
            // the text-title style or to the bar otherwise.
            if (!isAllowChangeTitle()) {
                if (useTextTitle()) {
                    titleView.setText(getDefaultTitle());
                } else {
                    bar.setTitle(getDefaultTitle());
                }
            }

            // The share item is shown explicitly, and clicks on it reach onActionItemClick through
            // this activity.
            ActionItem actionItem = new ActionItem(
                    R.id.share, R.id.share, R.drawable.actionbar_share, null, 2, null);
            actionBar.addMenuItem(actionItem);
            actionBar.setMenuItemVisibility(R.id.share, View.VISIBLE);
            actionBar.setOnActionItemClickListener(this);

            if (useTextTitle()) {
                // reload button
                actionItem = new ActionItem(
                        BaseActionBar.MENU_FOR_WEB_REFRESH, BaseActionBar.MENU_FOR_WEB_REFRESH, R.drawable.ic_act_reload_selector, null, 2, null);
                actionBar.addMenuItem(actionItem);
            }
            bar.setOnNavigationListener(this);
            // Download, search and the -9 item are hidden so only share, and reload in the
            // text-title style, remain from this class's additions.
            actionBar.setMenuItemVisibility(BaseActionBar.MENU_DOWNLOAD, View.GONE);
            actionBar.setMenuItemVisibility(BaseActionBar.MENU_SEARCH_ICON, View.GONE);
            actionBar.setMenuItemVisibility(-9, View.GONE);
            return actionBar;
        }
        return super.createActionBarView();
    }

    @Override
    public void onActionItemClick(View view) {
        // Every clicked item's view tag is expected to hold its ActionItem; the share id is
        // handled here and all others go to the base class.
        ActionItem actionItem = (ActionItem) view.getTag();
        if (actionItem.getActionId() == R.id.share) {
            // Hands over the fields filled by parseShareString, then opens the share list; the
            // bar's own share icon in onClick opens the list without this step.
            setShareParameter(shareTitle, shareIconUrl, shareText, shareUrl, shareSummary);
            loadSharedExtraList();
        }else {
            super.onActionItemClick(view);
        }
    }

    @Override
    protected byte[] getPostData() {
        return super.getPostData();
    }

    @Override
    protected String getDefaultUrl() {
        return mUrl;
    }

    @Override
    protected String getDefaultTitle() {
        return title;
    }

    @Override
    public boolean isAllowChangeTitle() {
        return mIsAllowChangeTitle;
    }

    @Override
    protected boolean useTextTitle() {
        return mShowNewActionBar;
    }

    @Override
    protected void saveLoadedUrl(String url) {
        // Until either refreshTitle overload has run, each loaded URL posts the default title with
        // version 0. That call sets isRefreshedTitle, so later loads stop reposting. An empty
        // default title posts nothing.
        if (!isRefreshedTitle && !StringUtils.isEmpty(getDefaultTitle())) {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshTitle(getDefaultTitle(), 0);
                }
            });
        }
    }

    @Override
    protected void initData() {

        Intent i = getIntent();
        mAnalysisInfo = i.getStringExtra(EXTRA_ANALYSIS_INFO);
        mUrl = i.getStringExtra(EXTRA_URL);
        title = i.getStringExtra(EXTRA_TITLE);
        mId = i.getStringExtra(EXTRA_ID);
        mTagId = i.getIntExtra(EXTRA_TAG_ID, -1);
        mCooperateId = i.getIntExtra(EXTRA_COOPERATE_ID, -1);
        mIsAllowChangeTitle = i.getBooleanExtra(EXTRA_ALLOW_CHANGE_TITLE, true);
        mShareString = i.getStringExtra(EXTRA_SHARE);
        // Runs only after mShareString is assigned, since the parser reads that field.
        parseShareString(mShareString);

        // Any URL extra replaces the EXTRA_TITLE value with the app name and locks the title. Only
        // a launch without a URL keeps the passed title and the EXTRA_ALLOW_CHANGE_TITLE setting.
        if (mUrl != null) {
            title = getString(R.string.app_name);
            mIsAllowChangeTitle = false;
        }

        mFrom = i.getIntExtra(EXTRA_FROM, FROM_LIST);

        LogUtils.e("mFlag:"+mShowFlag);
        mIsNeedLoadBottomNav = i.getBooleanExtra(EXTRA_NEED_LOAD_BOTTOM, true);
        mIsPostWebLoadComplete = i.getBooleanExtra(EXTRA_POST_WEB_LOADCOMPLETE, true);
        mSharedWebId = i.getLongExtra(EXTRA_SHARED_WEB_ID, -1);
        mShowNewActionBar = i.getBooleanExtra(EXTRA_NEW_ACTIONBAR, true);
        mUseWebViewCache = i.getBooleanExtra(EXTRA_CACHE_MODE, true);
    }

    @Override
    protected boolean isCacheEnabled() {
        return mUseWebViewCache;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the base teardown, the last UI node is removed from PathAnalysis and the move is
        // marked as backward.
        PathAnalysis.removeToLastPathUiNode();
        PathAnalysis.markBackward();
    }

    /**
     * Set by either refreshTitle overload and read by saveLoadedUrl. It is never reset, so it
     * stays true for the rest of the activity's life.
     */
    private boolean isRefreshedTitle;

    @Override
    public void refreshTitle(String title) {
        isRefreshedTitle = true;
        super.refreshTitle(title);
    }

    @Override
    public void refreshTitle(String title, int version) {
        isRefreshedTitle = true;
        super.refreshTitle(title, version);
    }

    @Override
    public void onClick(View v) {
        // Only the two icons from createBar are handled; any other view id is ignored.
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.head_share:
                loadSharedExtraList();
                break;
        }
    }

    private boolean isFullScreen() {
        return true;
    }

    public interface OnLoadCompleteInterface {
        void onLoadComplete(String msg);
    }
}
