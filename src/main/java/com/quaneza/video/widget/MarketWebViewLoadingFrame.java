/*
 * Wraps a WebView in a frame that switches between a loading spinner, the loaded page and an
 * offline/retry screen. The three full-size children are stacked offline, web, loading, and the
 * page's progress and error callbacks choose which one is visible: reaching 50% progress with no
 * recorded error shows the page, while a received error shows the offline screen until reload()
 * resets the state. Every visibility switch is posted through the activity. Subclasses shape the
 * layout and WebView through overridable hooks, and the constructor calls these before the
 * subclass's own fields are assigned. The nested classes pass vertical drags at the top on to an
 * outer view group, and handle JavaScript alerts and new-window requests.
 */
package com.quaneza.video.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaneza.video.R;
import com.quaneza.video.async.net.ApnInfo;
import com.quaneza.video.async.net.Connectivity;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.ui.WebPageActivity;
import com.quaneza.video.ui.WebPageBaseActivity;
import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.StringUtils;
import com.quaneza.video.util.VersionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class MarketWebViewLoadingFrame extends FrameLayout implements ScrollWebView.OnScrollChangedListerner {

    /**
     * Spinner plus optional tip text; it is added last, so it covers the other two children until
     * the visibilities change.
     */
    private View mLoadingView;

    /**
     * RelativeLayout holding the WebView and the optional view under it.
     */
    private View mLoadedView;

    private View mOfflineView;

    private FastScrollWebView mWebView;

    private ThemeBasedActivity mActivity;

    private boolean isLoaded = false;

    /**
     * Last WebView error code, or 0 for none; a nonzero value stops the progress callback from
     * marking the page loaded.
     */
    private int mErrorCode = 0;
    private RelativeLayout container;

    private OnWebViewScrollListener scrollListener;

    /**
     * One params object shared by the portrait and landscape offline layouts, filling and centring
     * both in their wrapper.
     */
    private RelativeLayout.LayoutParams layout_lp = null;

    /**
     * Every offline wrapper built by createOfflineView, so changeOfflineView can reset all of them
     * to the portrait layout.
     */
    private List<RelativeLayout> offlineLayout;
    private TextView retryBtn;

    public MarketWebViewLoadingFrame(ThemeBasedActivity activity) {
        super(activity);
        mActivity = activity;

        init("");
    }

    public MarketWebViewLoadingFrame(ThemeBasedActivity activity, String loadingTips) {
        super(activity);
        mActivity = activity;
        init(loadingTips);

    }

    private MarketWebViewLoadingFrame.OnReloadListener mReloadListener;

    /**
     * Builds the three states in a fixed order: offline, web, loading. In a FrameLayout later
     * children draw on top, so all three start visible but only the loading view shows.
     * createOfflineView needs offlineLayout to exist, which is why the list is created first.
     */
    private void init(String loadingTips) {
        mLoadingView = createLoadingView(loadingTips);
        mLoadedView = createWebContainer();
        offlineLayout = new ArrayList<RelativeLayout>();
        mOfflineView = createOfflineView();
        addView(mOfflineView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(mLoadedView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        addView(mLoadingView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return mWebView.getWebView();
    }

    public FastScrollWebView getFastScrollWebView() {
        return mWebView;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Registers the object under the name it reports itself; a null argument is ignored.
     */
    public void setJavaScriptInterface(AnzhiJavaScriptInterface ajsi) {
        if (ajsi != null){
            mWebView.getWebView().addJavascriptInterface(ajsi, ajsi.getJavaScriptInterfaceName());
        }
    }

    public void setBottomPadding(int padding) {
        setPadding(0, 0, 0, padding);
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public void setScrollListener(OnWebViewScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnReloadListener(OnReloadListener listener) {
        mReloadListener = listener;
    }

    /**
     * Applies the APN proxy before loading, so the request on a mobile connection goes through the
     * carrier proxy.
     */
    public void loadUrl(String url){
        checkNetWork();

        mWebView.loadUrl(url);
        LogUtils.i("WebView loadUrl = " + url);
    }

    public void postUrl(String url, byte[] postData) {
        checkNetWork();

        mWebView.postUrl(url, postData);
        LogUtils.i("WebView postUrl = " + url);
    }

    /**
     * Only non-WiFi connections that are up get a proxy, and only when the APN reports a non-empty
     * host. WiFi and no-network cases leave the WebView settings untouched.
     */
    private void checkNetWork(){
        ApnInfo apnInfo = Connectivity.getInstance(getContext()).getCurrentApnInfo();
        //set web proxy
        if (apnInfo.getNetType() != Connectivity.NetType.WIFI && apnInfo.getNetType() != Connectivity.NetType.NONE){
            String proxy = apnInfo.getProxy();
            int port = apnInfo.getPort();
            if (!StringUtils.isEmpty(proxy)){
                WebPageBaseActivity.setProxy(mWebView.getWebView(), proxy, port);
            }
        }
    }

    /**
     * 构建LoadingView
     */
    @SuppressLint("NewApi")
    private View createLoadingView(String loadingTips) {
        // The tip text is hidden when loadingTips is empty, leaving only the spinner centred.
        ImageView imgLoading = new MarketImageView(getContext());
        imgLoading.setImageDrawable(mActivity.getThemeDrawable(R.drawable.video_spinner));
        TextView txtLoadingTips = new TextView(mActivity);
        txtLoadingTips.setGravity(Gravity.CENTER_HORIZONTAL);
        txtLoadingTips.setTextColor(mActivity.getColorRes(R.color.general_rule_c_5));
        txtLoadingTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getDimensionPixel(R.dimen.no_content_page_text_size));
        if (StringUtils.isEmpty(loadingTips)) {
            txtLoadingTips.setVisibility(View.GONE);
        } else {
            txtLoadingTips.setVisibility(View.VISIBLE);
            txtLoadingTips.setText(loadingTips);
        }
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams loadingLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        loadingLp.gravity = Gravity.CENTER_HORIZONTAL;
        content.addView(imgLoading, loadingLp);

        LinearLayout.LayoutParams noContentLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        noContentLp.topMargin = mActivity.getDimensionPixel(R.dimen.tip_top_bottom);
        noContentLp.gravity = Gravity.CENTER_HORIZONTAL;
        content.addView(txtLoadingTips, noContentLp);
        content.setBackgroundColor(mActivity.getThemeColor(R.color.bg_main));

        // The spacer is part of the centred stack, so it lifts the visible content. For example, a
        // 100 px spacer makes the stack 100 px taller and moves the spinner up by 50 px.
        int paddingBottom = getLoadingViewPaddingBottom();
        if (paddingBottom != 0){
            LinearLayout.LayoutParams paddingLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    paddingBottom);
            View paddingView = new View(mActivity);
            content.addView(paddingView, paddingLp);
        }

        return content;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected View createWebContainer() {
         // The optional bottom view gets a fixed id so the WebView's ABOVE rule can refer to it.
         container = new RelativeLayout(mActivity);
        // create webview
        View viewUnderWebView = getViewUnderWebView();
        if (viewUnderWebView != null){
            viewUnderWebView.setId(R.id.webview_loading_bottom);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(viewUnderWebView, lp);
        }

        // The anonymous subclass routes the scroll-handling decision to the canScrollWebView hook.
        mWebView = new FastScrollWebView(mActivity) {

            @Override
            protected boolean shouldHandleScroll()  {
                return canScrollWebView();
            }
        };
        WebSettings settings = mWebView.getWebView().getSettings();

        // Multiple windows together with script-opened windows make window.open reach
        // onCreateWindow in the chrome client.
        settings.setSupportMultipleWindows(true);
        settings.setCacheMode(getWebViewCacheMode());
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);

        // Built-in zoom stays on for pinch zoom, while the on-screen zoom buttons are hidden where
        // the API allows it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }

        if (VersionUtils.hasKitKat()) {
            settings.setDatabaseEnabled(true);
            settings.setDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());

            settings.setAppCacheEnabled(true);
            settings.setAppCachePath(getContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        }

        //4.4后支持WebView调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Remote debugging of page content follows the app's debug-logging flag.
            WebView.setWebContentsDebuggingEnabled(LogUtils.isDebugable());
        }

        //setting webview database path
        settings.setDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());

        //设置mobile浏览器内存缓存路径
        settings.setAppCachePath(getContext().getDir("cache", Context.MODE_PRIVATE).getPath());

        // The clients come from overridable getters. The defaults link page progress and errors
        // back to this frame's state switching.
        mWebView.getWebView().setWebChromeClient(getWebChromeClient());
        mWebView.getWebView().setWebViewClient(getWebViewClient());

        mWebView.requestFocusFromTouch();
        mWebView.setBackgroundColor(mActivity.getThemeColor(R.color.bg_main));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Without a view underneath, the WebView simply fills the container.
        if (viewUnderWebView != null) {
            lp.addRule(RelativeLayout.ABOVE, R.id.webview_loading_bottom);
        }
        int margin = getLoadedViewBottomMargin();
        if (margin != 0){
            lp.bottomMargin = margin;
        }
        container.addView(mWebView, lp);
        return container;
    }

    // Hook for subclasses; the base frame returns false.
    protected boolean canScrollWebView() {
        // Hook for subclasses; the base frame returns false.
        return false;
    }

    /**
     * Hooks read once during construction; 0 means no margin, spacer or padding is added.
     */
    public int getLoadedViewBottomMargin(){
        return 0;
    }

    public int getLoadingViewPaddingBottom(){
        return 0;
    }

    public int getOfflineViewPaddingBottom(){
        return 0;
    }


    /**
     * Builds a wrapper with a portrait offline layout and a landscape one stacked on top of each
     * other, with the portrait one shown. Both retry controls call reload(). The retryBtn field is
     * reassigned partway through, so afterwards it holds the landscape refresh button. A nonzero
     * offline padding is applied to the content views of both layouts. Each wrapper is recorded in
     * offlineLayout.
     */
    public View createOfflineView(){
        RelativeLayout rlView = new RelativeLayout(getContext());
        rlView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // The inner layout's id is what changeOfflineView and the final visibility lines look up.
        View inner = mActivity.inflate(R.layout.offline_layout);
        inner.setId(R.id.innercontainer);
        //设置按钮样式
        retryBtn = (Button) inner.findViewById(R.id.btn_offline_retry);

        retryBtn.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.btn_normal));
        retryBtn.setTextColor(mActivity.getResources().getColor(R.color.txt_color));
        RelativeLayout.LayoutParams retryParams = new RelativeLayout.LayoutParams(mActivity.getDimensionPixel(R.dimen.loading_frame_btn_width), mActivity.getDimensionPixel(R.dimen.list_item_op_height));
        retryParams.addRule(RelativeLayout.BELOW, R.id.txt_offline);
        retryParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        retryParams.setMargins(0, mActivity.getDimensionPixel(R.dimen.loading_frame_btn_margin_right), 0 ,0);

        retryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        //横屏显示
        View inner_landscape = mActivity.inflate(R.layout.landscape_btn_no_content_layout);
        ImageView noContentIcon = (ImageView) inner_landscape.findViewById(R.id.img_icon);
        TextView txtNoContent = (TextView) inner_landscape.findViewById(R.id.txt_no_content);
        noContentIcon.setImageResource(R.drawable.bg_no_comment);
        txtNoContent.setText(R.string.offline_text);
        txtNoContent.setTextColor(Color.BLACK);
        txtNoContent.setTextSize(18);
        inner_landscape.setId(R.id.landscape);

        retryBtn = (TextView) inner_landscape.findViewById(R.id.btn_no_content_refresh);
        retryBtn.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.btn_normal));
        retryBtn.setTextColor(mActivity.getResources().getColor(R.color.txt_color));
        retryBtn.setText(R.string.retry);
        retryParams.addRule(RelativeLayout.BELOW, R.id.txt_offline);
        retryParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        retryParams.setMargins(0, mActivity.getDimensionPixel(R.dimen.loading_frame_btn_margin_right), 0 ,0);
        retryBtn.setLayoutParams(retryParams);

        retryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();

            }
        });

        layout_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout_lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        int paddingBottom = getOfflineViewPaddingBottom();
        if (paddingBottom != 0){
            View contentView = inner.findViewById(R.id.offline_content);
            contentView.setPadding(0, 0, 0, paddingBottom);
            View contentView_landscape = inner_landscape.findViewById(R.id.relative_content);
            contentView_landscape.setPadding(0, 0, 0, paddingBottom);
        }
        rlView.addView(inner, layout_lp);
        rlView.addView(inner_landscape, layout_lp);
        offlineLayout.add(rlView);
        rlView.findViewById(R.id.innercontainer).setVisibility(View.VISIBLE);
        rlView.findViewById(R.id.landscape).setVisibility(View.GONE);
        return rlView;
    }

    /**
     * Default cache mode always goes to the network. Like the other hooks, it is called from the
     * constructor.
     */
    public int getWebViewCacheMode(){
        return WebSettings.LOAD_NO_CACHE;
    }

    protected View getViewUnderWebView(){
        return null;
    }

    /**
     * Forces every recorded offline wrapper back to its portrait layout and hides the landscape
     * one.
     */
    public void changeOfflineView(){
        for (int i = 0; i < offlineLayout.size(); i++){
            if (offlineLayout != null){
                offlineLayout.get(i).findViewById(R.id.innercontainer).setVisibility(View.VISIBLE);
                offlineLayout.get(i).findViewById(R.id.landscape).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows only the loading view and clears isLoaded and the error code, so the next progress
     * report can complete the load again. The frame does not reload the page by itself: the new
     * load starts only if a reload listener is set.
     */
    public void reload() {
        mActivity.post(new Runnable() {

            @Override
            public void run() {
                mOfflineView.setVisibility(View.GONE);
                mLoadedView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                isLoaded = false;
                mErrorCode = 0;
                if (mReloadListener != null) {
                    mReloadListener.onReloadUrl();
                }
            }
        });
    }

    public WebChromeClient getWebChromeClient() {
        return new MarketWebChromeClient(mActivity);
    }

    public WebViewClient getWebViewClient() {
        return new MarketWebViewClient();
    }

    public interface OnReloadListener {
        public void onReloadUrl();
    }

    /**
     * Chrome client that reports the page as loaded once progress reaches the threshold.
     */
    class MarketWebChromeClient extends AnzhiWebChromeClient {

        MarketWebChromeClient(ThemeBasedActivity activity) {
            super(activity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtils.e("onProgressChanged " + newProgress + ", isLoaded " + isLoaded);
            // Progress 50 counts as loaded. For example, 30 does nothing, the first report of 50
            // or more with no error sets isLoaded and shows the page, and later reports such as 80
            // are skipped because isLoaded is already true.
            if (newProgress >= 50 && (!isLoaded) && (mErrorCode == 0)) {
                isLoaded = true;
                onWebViewLoadCompleted();
            }
        }
    }

    /**
     * webviewclient构建
     */
    class MarketWebViewClient extends WebViewClient {


        /**
         * Recording the code blocks the progress path from later showing the page, so the offline
         * screen stays until reload() clears the code.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.e("errorCode " + errorCode);
            mErrorCode = errorCode;
            onWebViewLoadFailed();
        }
    }

    /**
     * The header is inserted as the WebView's first child at the top. The page is then told the
     * header height in CSS pixels, from pixels divided by screen density: 300 px at density 2.0
     * gives setHeaderHeight(150).
     */
    public void setHeaderView(final View view, final int height){
        if (mWebView != null){
            AbsoluteLayout.LayoutParams headerParams = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0);
            mWebView.addView(view, 0, headerParams);
            //通知前面插入一块白色区域
            invokeJSMethod("setHeaderHeight", (int)(height/getResources().getDisplayMetrics().density));
        }
    }

    /**
     * The three state methods each post a switch that leaves exactly one of the offline, loading
     * and loaded views visible.
     */
    public void onWebViewLoadCompleted() {
        mActivity.post(new Runnable() {

            @Override
            public void run() {

                mOfflineView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mLoadedView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void onWebViewLoadFailed() {
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                mOfflineView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                mLoadedView.setVisibility(View.GONE);
            }
        });
    }

    public void onWebViewLoading() {

        mActivity.post(new Runnable() {
            @Override
            public void run() {
                mOfflineView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadedView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a javascript: URL on the UI thread. CharSequence arguments are wrapped in single
     * quotes, Integer and Long are written as is, and other types are logged and skipped. For
     * example, ("f", "a", 5) gives javascript:f('a',5), and no arguments give javascript:f().
     * isLoaded is cleared first, so the progress callback can mark the frame loaded again.
     */
    public void invokeJSMethod(final String methodName, final Object... args) {
        if (mWebView != null) {
            post(new Runnable() {

                @Override
                public void run() {
                    String argsParam = "";
                    // 拼接参数
                    if (args != null && args.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < args.length; i++) {
                            Object arg = args[i];
                            if (arg instanceof CharSequence) {
                                sb.append("'").append(arg).append("'");
                            } else if (arg instanceof Integer || arg instanceof Long) {
                                sb.append(arg);
                            } else {
                                LogUtils.e("Unsupport datatype " + arg);
                                continue;
                            }
                            if (i != args.length - 1) {
                                sb.append(",");
                            }
                        }
                        argsParam = sb.toString();
                    }
                    // 调用JS方法
                    if (argsParam.equals("") || argsParam.equals(",")) {
                        isLoaded = false;
                        LogUtils.e("loadUrl " + String.format("javascript:%s()", methodName));
                        mWebView.loadUrl(String.format("javascript:%s()", methodName));
                    } else {
                        isLoaded = false;
                        LogUtils.e("loadUrl " +  String.format(
                                "javascript:%s(%s)", methodName, argsParam));
                        mWebView.loadUrl(String.format(
                                "javascript:%s(%s)", methodName, argsParam));
                    }
                }
            });
        }
    }

    /**
     * 透传webview的滑动事件
     */
    public interface OnWebViewScrollListener {
        public boolean onScrollScreen();
    }


    /**
     * Scroll changes reported by the WebView are ignored here.
     */
    @Override
    public void onSChanged(int l,int t,int oldl,int oldt) {
    }


    /**
     * Variant that hands vertical drags made at scroll position 0 to an outer view group, once
     * that group's onInterceptTouchEvent claims them.
     */
    static public class ObservableMarketWebViewLoadingFrame extends MarketWebViewLoadingFrame {

        /**
         * True once the outer group has taken the current gesture; it is cleared on down, up and
         * cancel.
         */
        private boolean mIntercepted;

        /**
         * Copy of the latest move event, refreshed on every ACTION_MOVE.
         */
        private MotionEvent mPrevMoveEvent;

        private ViewGroup mTouchInterceptionViewGroup;

        public ObservableMarketWebViewLoadingFrame(ThemeBasedActivity activity) {
            super(activity);
        }

        public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
            mTouchInterceptionViewGroup = viewGroup;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Without an interception group the frame handles touches normally.
            if (mTouchInterceptionViewGroup == null) {
                return super.onTouchEvent(event);
            }
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIntercepted = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (mPrevMoveEvent == null) {
                    mPrevMoveEvent = event;
                }
                mPrevMoveEvent = MotionEvent.obtainNoHistory(event);
                if (VersionUtils.hasHoneycomb() &&
                        (getScrollY() == 0)) {
                    // Once a gesture is handed off, later moves are refused until the gesture
                    // ends.
                    if (mIntercepted) {
                        return false;
                    }
                    final ViewGroup target;
                    if (mTouchInterceptionViewGroup == null) {
                        target = (ViewGroup) getParent();
                    } else {
                        target = mTouchInterceptionViewGroup;
                    }
                    final MotionEvent interceptEvent = MotionEvent.obtainNoHistory(event);
                    // If the target claims the move, a copy re-labelled as ACTION_DOWN is posted
                    // to it so it starts its own gesture. This frame's gesture is cancelled so the
                    // WebView stops tracking the finger.
                    if (target.onInterceptTouchEvent(interceptEvent)) {
                        mIntercepted = true;
                        interceptEvent.setAction(MotionEvent.ACTION_DOWN);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (target instanceof StickyNavLayout){
                                    ((StickyNavLayout) target).mNeedIntecept = true;
                                }
                                target.dispatchTouchEvent(interceptEvent);
                            }
                        });
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(event);
                        return false;
                    } else {
                        return super.onTouchEvent(event);
                    }
                }
                break;
            }
            default:
                break;
            }
            return super.onTouchEvent(event);
        }

    }

    /**
     * Chrome client that routes JavaScript alerts to the activity's dialog and opens window.open
     * targets in a separate page activity.
     */
    public static class AnzhiWebChromeClient extends WebChromeClient {
        ThemeBasedActivity activity;

        public AnzhiWebChromeClient(ThemeBasedActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            LogUtils.e(this + " onJsAlert() message=" + message);
            // An empty message shows no dialog, and nothing is shown once the activity is
            // finishing.
            if (!StringUtils.isEmpty(message)) {
                if (activity != null && !activity.isFinishing()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("MSG", message);
                    activity.showDialogSafe(17, bundle);
                }
            }
            // Cancelling the result releases the page's alert() at once, and returning true tells
            // the WebView not to show its own dialog.
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            LogUtils.e(this + ",onJsConfirm() message=" + message);
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            LogUtils.e(this + ",onJsPrompt() message=" + message);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            LogUtils.e(this +  ",onCreateWindow()"
                + " isDialog " + isDialog
                + ", isUserGesture " + isUserGesture
                + ", resultMsg " + resultMsg
            );
            // A bare WebView is handed back as the new window. Its first navigation is intercepted
            // and started in WebPageActivity under EXTRA_URL, so the new window itself never
            // renders the page.
            WebView innerView = new WebView(view.getContext());
            innerView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils.e(this + ",onCreateWindow() inner shouldOverrideUrlLoading url " + url);
                    Intent intent = new Intent(activity, WebPageActivity.class);
                    intent.putExtra("EXTRA_URL", url);
                    activity.startActivity(intent);
                    return true;
                }
            });
            // sendToTarget completes the window request; returning true tells the WebView a window
            // was supplied.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(innerView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            LogUtils.e(this + ",onCloseWindow()"
                    + " url " + window.getUrl()
            );
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            LogUtils.e(this + ",onJsBeforeUnload()"
                + " url " + url
                + ", message " + message
                + ", result " + result
        );
            // Returning false leaves the beforeunload prompt to the WebView's default handling.
            return false;
        }

    }
}
