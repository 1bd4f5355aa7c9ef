/*
 * Hosts a single WebView page inside a loading frame and wires it to the action bar title, back
 * navigation, error handling, sharing and a JavaScript bridge; subclasses supply the URL, title
 * and optional header and bottom views through abstract and overridable hooks. onCreate runs
 * initCoreData before super.onCreate, then showLoadingFrame, whose createLoadedView calls
 * loadUrl(null, null), so the first load goes to getDefaultUrl. The two WebView client classes and
 * the activity share error_code, mRequestBakUrlMode and blockLoadingNetworkImage; error_code gates
 * title updates and web back navigation. Static reflection helpers set an HTTP proxy on the
 * WebView per Android version.
 */
package com.quaneza.video.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.api.TextObject;
import com.quaneza.video.R;
import com.quaneza.video.app.VideoApplication;
import com.quaneza.video.async.net.CommonTaskExecutor;
import com.quaneza.video.control.ShareManager;
import com.quaneza.video.model.ActionItem;
import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.StringUtils;
import com.quaneza.video.util.VersionUtils;
import com.quaneza.video.widget.ActionBarForBack;
import com.quaneza.video.widget.AndroidBug5497Workaround;
import com.quaneza.video.widget.AnzhiJavaScriptInterface;
import com.quaneza.video.widget.BaseActionBar;
import com.quaneza.video.widget.LoadingFrame;
import com.quaneza.video.widget.MarketWebViewLoadingFrame;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebPageBaseActivity extends ActionBarActivity implements
        View.OnClickListener, ActionBarForBack.OnNavigationListener,
        MarketWebViewLoadingFrame.OnReloadListener {
    
    public static final int REQUESTCODE_FROM_WEB = 0x1011;

    /**
     * Layout modes returned by getBottomLayoutType: in LINEAR the web frame is laid out above the
     * bottom view; in FLOAT it fills the parent and the bottom view, added after it, draws over
     * its lower edge.
     */
    public static final int TYPE_BOTTOM_LINEAR = 0;
    
    public static final int TYPE_BOTTOM_FLOAT = 1;
    
    protected MarketWebViewLoadingFrame webFrame;
    
    protected ViewGroup rootLayout;
    
    /**
     * Cached share parameters, filled by the setShareParameter variants and read back by
     * getShareText, getShareTitle and getTextObj when the share manager asks for content.
     */
    protected String shareTitle, shareIconUrl, shareText, shareUrl, shareSummary,shareExtraText;
    
    private String mBakMainUrl;
    
    private AnzhiJavaScriptInterface mJavaScriptInterface;
    
    protected String currentUrl;
    
    protected ActionBarForBack actionBar2;
    
    private View mHeaderCustomView;
    
    protected String pushInfo;

    protected TextView titleView;
    
    /**
     * Zero means the current load has no error; onReceivedError stores the negative WebView error
     * code here. While non-zero, canGoBack returns false and both refreshTitle overloads stop
     * showing page titles. showLoadingFrame resets it to 0, and so does onPageStarted unless an
     * error has been seen.
     */
    private int error_code = 0;

    protected ShareManager shareManager = null;

    protected LoadingFrame loadingFrame = null;
    
    /**
     * When true, onProgressChanged clears the WebView history once the load completes and then
     * resets it, and onReceivedError skips the backup retry and reports the failure at once.
     */
    private boolean mRequestBakUrlMode = false;

    /**
     * Set by initWebLayout after it blocks network images; the first onPageFinished unblocks them
     * and clears this flag, so the unblock happens only once per activity.
     */
    private boolean blockLoadingNetworkImage = false;

    /**
     * Must be assigned by a subclass before initWebLayout runs (for example in initData) to be
     * placed in the layout; bottomHeight is in pixels and is sent to the page in dp on each page
     * finish.
     */
    protected View bottomView;
    protected int bottomHeight;
    private String sid;

    /**
     * Becomes true once a loaded URL carries cbm=1; nothing in this class sets it back to false.
     */
    private boolean mCancelBackMotion = false;

    boolean firstFlag = false;
    boolean secondFlag = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs the subclass initData before super.onCreate, so data it prepares is in place for
        // anything the superclass builds during its own onCreate.
        initCoreData();

        super.onCreate(savedInstanceState);

        // Creates the loading frame whose createLoadedView triggers the first loadUrl; error_code
        // is reset there too.
        showLoadingFrame();

        if (isTransparentStatusBarAble()) {
            AndroidBug5497Workaround.assistActivity(this);
        }
        shareManager = new ShareManager(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (webFrame != null) {
            // Tells the page it is visible again on every resume; after onDestroy webFrame is null
            // and the call is skipped.
            webFrame.invokeJSMethod("anzhiOnResume");
        }
    }
    
    public MarketWebViewLoadingFrame getWebLoadingFrame() {
        return webFrame;
    }
    
    @Override
    public BaseActionBar createActionBarView() {
        // Anonymous subclass replaces the stock left view with the custom back arrow plus title
        // view when useTextTitle is true.
        actionBar2 = new ActionBarForBack(this) {
            @Override
            public View createLeftView() {
                if (useTextTitle()) {
                    return createCustomLeftView();
                } else {
                    return super.createLeftView();
                }
            }
        };

        // When titles may not follow the page, the default title is written once here; in
        // text-title mode it goes to titleView, which createCustomLeftView must already have
        // created.
        if (!isAllowChangeTitle()) {
            if (useTextTitle()) {
                titleView.setText(getDefaultTitle());
            } else {
                actionBar2.setTitle(getDefaultTitle());
            }
        }

        // The reload item's id is the same one setRefreshViewEnabled toggles while a page loads.
        if (useTextTitle()) {
            // actionbar上的刷新按钮
            ActionItem mActGoBrowserAction = new ActionItem(
                    BaseActionBar.MENU_FOR_WEB_REFRESH,
                    BaseActionBar.MENU_FOR_WEB_REFRESH,
                    R.drawable.ic_act_reload_selector,
                    null,
                    2,
                    null);
            actionBar2.addMenuItem(mActGoBrowserAction);
        }
        
        actionBar2.setOnNavigationListener(this);
        // Download and search items are hidden because this page only offers back and the web
        // refresh item.
        actionBar2.setMenuItemVisibility(BaseActionBar.MENU_DOWNLOAD,
                View.GONE);
        actionBar2.setMenuItemVisibility(BaseActionBar.MENU_SEARCH_ICON,
                View.GONE);
        
        //自定义隐藏其他icon
        actionBar2.setMenuItemVisibility(
                -9, View.GONE);

        return actionBar2;
    }

    /**
     * 判断软键盘是否打开
     * @return true软键盘打开
     */
    public boolean isSoftShowing() {
        // Treats any gap between the decor view height and the bottom of the visible frame as
        // keyboard height; for example a 1920 px decor with a visible bottom of 1100 gives 820, so
        // it reports true, while a full-height frame gives 0 and false.
        int screenHeight = getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int keyboardHeight = screenHeight - rect.bottom;
        return keyboardHeight != 0;
    }

    /**
     * 刷新页面后，界面控制
     */

    private void setRefreshViewEnabled(boolean enable) {
        // Only text-title mode adds the refresh item, so the toggle is skipped otherwise;
        // onPageStarted disables it and onPageFinished enables it again.
        if (useTextTitle()) {
            actionBar2.setMenuItemEnable(BaseActionBar.MENU_FOR_WEB_REFRESH, enable);
        }
    }

    private void setActionBarTitle(int resId) {
        // titleView exists only after createCustomLeftView ran, so this is a no-op in
        // action-bar-title mode.
        if(titleView != null) {
            titleView.setText(resId);
        }
    }

    protected View createCustomLeftView() {
        // Builds a horizontal bar of a back-arrow TextView (wrap width, full height) followed by a
        // title TextView that takes the remaining width and ellipsizes long titles at the end.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(-2, -1);

        // 加入左上角的返回图标
        Drawable drawable = getThemeDrawable(R.drawable.actionbar_ok);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        TextView tv1 = new TextView(this);
        tv1.setCompoundDrawables(drawable, null, null, null);
        tv1.setBackgroundDrawable(getThemeDrawable(R.drawable.actionbar_navi));
        tv1.setPadding(dip2px(10), 0, dip2px(3), 0);
        tv1.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(tv1, linParams);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow finishes the activity through onBackClick rather than stepping back
                // through web history as onNavigationBack does.
                onBackClick();
            }
        });

        titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(getThemeColor(R.color.bg_main));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimensionPixel(R.dimen.action_title_text_size));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(getThemeString(R.string.inner_embed_browse_loading_title));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(
                -1, -1);
        linearParams2.leftMargin = dip2px(8);
        linearLayout.addView(titleView, linearParams2);
        return linearLayout;

    }
    
    protected void onBackClick() {
        finish();
    }
    
    /**
     * Returns the URL unchanged; its side effect is scanning for cbm=1 through
     * checkCancelBackMotion. Subclasses can override it to rewrite the URL before a GET load.
     */
    protected String preprocessUrl(String urlParam) {
        
        if (urlParam != null) {
            urlParam.indexOf('?');
        }
        checkCancelBackMotion(urlParam);
        
        return urlParam;
    }
    
    public void loadUrl(String loadUrl, String title) {
        
        // An empty argument falls back to getDefaultUrl, which is how the loading frame's
        // loadUrl(null, null) reaches the subclass's start page.
        if (StringUtils.isEmpty(loadUrl)) {
            currentUrl = getDefaultUrl();
        } else {
            currentUrl = loadUrl;
        }
        
        // A supplied title is shown before the load starts, through the overload that writes the
        // action bar title.
        if (!StringUtils.isEmpty(title)) {
            refreshTitle(title);
        }
        
        byte[] postData = getPostData();

        // Returns quietly before the web frame is built or when even the default URL is empty.
        if (null == webFrame || TextUtils.isEmpty(currentUrl)) {
            return;
        }
        String url = (preprocessUrl(currentUrl)).toString();
        
        // Clearing the loaded flag re-arms the one-time completion check in onProgressChanged for
        // this load.
        webFrame.setLoaded(false);
        // A non-null getPostData switches to a POST of currentUrl itself; preprocessUrl still runs
        // first, so its cbm check applies to both paths.
        if (postData == null) {
            webFrame.loadUrl(url);
        } else {
            webFrame.postUrl(currentUrl, postData);
        }
    }

    /**
     * Called on create and from the error frame's reload; the LoadingFrame asks isLoadRequired
     * whether to load and then calls loadUrl with no arguments, so a reload from the error frame
     * goes back to the default URL, not the failed page.
     */
    protected void showLoadingFrame() {
        error_code = 0;
        loadingFrame = new LoadingFrame(this) {
            @Override
            public boolean load(View contentView) {
                return isLoadRequired();
            }

            @Override
            public View createLoadedView() {
                loadUrl(null, null);
                return null;
            }
        };
        loadingFrame.show();
    }

    protected void checkCancelBackMotion(String urlParam) {
        // 参数cbm=1时取消返回手势
        Uri u = Uri.parse(urlParam);
        // getQueryParameter throws for opaque URIs such as mailto: ones, so the lookup is wrapped
        // and any failure just leaves the flag unchanged; only the exact value "1" sets it.
        if (u != null) {
            try {
                String s = u.getQueryParameter("cbm");
                if (s != null && s.equals("1")) {
                    mCancelBackMotion = true;
                }
            }catch(Throwable e){
            }
        }
    }
    
    @Override
    public boolean interceptReturnGesture() {
        // Returns false once a URL with cbm=1 has been seen.
        return !mCancelBackMotion;
    }
    /**************************************************************************/
    // 子类协议
    /**************************************************************************/
    
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View createContentView() {
        
        // 网页视图
        initWebLayout();
        // The root layout is built by initWebLayout; it holds the optional header, the web frame
        // and the optional bottom view.
        return rootLayout;
    }
    
    /**
     * 数据初始化，默认调用。
     */
    protected void initCoreData() {
        // Default hook that only forwards to initData; it runs before super.onCreate.
        initData();
        
    }
    
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initWebLayout() {
        rootLayout = new RelativeLayout(this);
        // Anonymous frame supplies this activity's chrome and view clients, and picks LOAD_DEFAULT
        // or LOAD_NO_CACHE from isCacheEnabled.
        webFrame = new MarketWebViewLoadingFrame(this) {
            @Override
            public WebChromeClient getWebChromeClient() {
                return new MyWebChromeClient(WebPageBaseActivity.this);
            };
            
            @Override
            public WebViewClient getWebViewClient() {
                return new MyWebViewClient(WebPageBaseActivity.this);
            }
            
            @Override
            public int getWebViewCacheMode() {
                return isCacheEnabled() ? WebSettings.LOAD_DEFAULT
                        : WebSettings.LOAD_NO_CACHE;
            }
        };
        
        // Created through an overridable factory and set before any load, because onPageStarted
        // passes each page URL to it.
        mJavaScriptInterface = createJavaScriptInterface();
        webFrame.setJavaScriptInterface(mJavaScriptInterface);
        webFrame.setOnReloadListener(this);
        
        // Below KitKat images stay off until the first onPageFinished switches automatic loading
        // on.
        if (VersionUtils.hasKitKat()) {//4.4以上，自动加载图片
            webFrame.getWebView().getSettings().setLoadsImagesAutomatically(true);
        } else {
            webFrame.getWebView().getSettings().setLoadsImagesAutomatically(false);
        }
        // Network images are blocked until the first page finishes, which lets the page text
        // render before images are fetched.
        webFrame.getWebView().getSettings().setBlockNetworkImage(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webFrame.getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        
        blockLoadingNetworkImage = true;

        // Holds the header's id so the web frame can be anchored below it; it stays 0 when
        // createHeaderView returns null, and no BELOW rule is added.
        int bottomLayoutId = 0;
        mHeaderCustomView = createHeaderView();
        if (mHeaderCustomView != null) {
            mHeaderCustomView.setId(R.id.web_header_custom);

            RelativeLayout.LayoutParams headerCustomParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    getHeaderViewHeight());
            headerCustomParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The header starts hidden; onProgressChanged shows it after a load completes without
            // error.
            mHeaderCustomView.setVisibility(View.GONE);
            rootLayout.addView(mHeaderCustomView, headerCustomParams);

            bottomLayoutId = mHeaderCustomView.getId();
        }

        // In float mode the web frame is added before the bottom view, so it fills down to the
        // parent's bottom and the bottom view overlays it.
        if (getBottomLayoutType() == TYPE_BOTTOM_FLOAT) {
            RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            if (bottomLayoutId != 0) {
                webParams.addRule(RelativeLayout.BELOW, bottomLayoutId);
            }

            rootLayout.addView(webFrame, webParams);
        }

        if (bottomView != null) {
            RelativeLayout.LayoutParams bottomLayParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            bottomLayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The bottom view starts hidden; this class never makes it visible, so a subclass has
            // to.
            bottomView.setVisibility(View.GONE);
            rootLayout.addView(bottomView, bottomLayParams);
        }

        // In linear mode the web frame is added last and sits between the header and the bottom
        // view.
        if (getBottomLayoutType() == TYPE_BOTTOM_LINEAR) {
            RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            if (bottomLayoutId != 0) {
                webParams.addRule(RelativeLayout.BELOW, bottomLayoutId);
            }
            if (bottomView != null) {
                // The ABOVE rule needs a real id, so one is generated when the subclass left the
                // view without one.
                if (bottomView.getId() == View.NO_ID) {
                    bottomView.setId(View.generateViewId());
                }
                webParams.addRule(RelativeLayout.ABOVE, bottomView.getId());
            }

            rootLayout.addView(webFrame, webParams);
        }

    }
    
    @Override
    public void onReloadUrl() {
        // Rebuilds the loading frame, which reloads the default URL and resets error_code to 0.
        showLoadingFrame();
    }
    
    public void reload() {
        if (webFrame != null) {
            // The loading title is posted so it lands on the UI thread, then the WebView reloads
            // the current page in place.
            post(new Runnable() {
                
                @Override
                public void run() {
                    setActionBarTitle(R.string.inner_embed_browse_loading_title);
                    setActionBarTitle(R.string.inner_embed_browse_loading_title);
                }
            });
            webFrame.reload();
        }
    }


    @Override
    protected void onDestroy() {
        // Detaches and destroys the WebView after clearing its clients and download listener, then
        // nulls webFrame so later JS calls and resume notifications become no-ops.
        super.onDestroy();

        if (webFrame != null) {
            rootLayout.removeView(webFrame);
            webFrame.getWebView().setWebViewClient(null);
            webFrame.getWebView().setWebChromeClient(null);
            webFrame.getWebView().setDownloadListener(null);
            webFrame.getWebView().removeAllViews();
            webFrame.getWebView().destroy();
            webFrame = null;
        }
    }
    
    /**
     * Override to give the page a different JavaScript bridge; it is called once per
     * initWebLayout.
     */
    protected AnzhiJavaScriptInterface createJavaScriptInterface() {
        return new AnzhiJavaScriptInterface(this);
    }

    public String getPushInfo() {
        return pushInfo;
    }
    
    /**************************************************************************/
    // 设置页面回调接口
    /**************************************************************************/
    public class MyWebChromeClient extends MarketWebViewLoadingFrame.AnzhiWebChromeClient {
        public MyWebChromeClient(ThemeBasedActivity activity) {
            super(activity);
        }
        
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Completion is handled once per load, the first time progress reaches 50; for
            // progress 10, 50 then 80 only the 50 update passes, because the frame is then marked
            // loaded.
            if (newProgress >= 50 && webFrame != null && !webFrame.isLoaded()) {
                webFrame.setLoaded(true);
                // The loaded flag is set even after an error, but the frame is told the load
                // completed only when error_code is 0 and the network is enabled.
                if (error_code == 0 && !VideoApplication.isNetworkDisabled()) {
                    webFrame.onWebViewLoadCompleted();

                    //备份地址模式下，清除这次请求的记录
                    if(mRequestBakUrlMode) {
                        // Removes history entries from the backup-URL request so back navigation
                        // skips them.
                        webFrame.getWebView().clearHistory();
                        mRequestBakUrlMode = false;
                    }

                    // The URL is read on the UI thread, then saveLoadedUrl and the error_code
                    // reset run on the shared background executor.
                    final String url = view.getUrl();
                    CommonTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            saveLoadedUrl(url);
                            error_code = 0;
                        }
                    });

                    // The header is shown through a posted runnable, after onHeaderCustomViewShown
                    // has had a chance to fill it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.e("!!!! onProgressChanged post");
                            if (mHeaderCustomView != null) {
                                onHeaderCustomViewShown(mHeaderCustomView);
                                mHeaderCustomView.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                }
            }
        }
    
        @Override
        public void onReceivedTitle(WebView view, String title) {
            LogUtils.e(this + ",onReceivedTitle() title=" + title);
            // Passing 1 only changes the log label; the title is applied only when error_code is 0
            // and the text differs.
            refreshTitle(title, 1);
        }
        
    }

    /**
     * The context argument is ignored; the client works on the enclosing activity's fields
     * directly.
     */
    class MyWebViewClient extends WebViewClient {
        private Message mDontResend;
        private Message mResend;
        /**
         * Once set by a reported failure it stays true for the life of this client, so later
         * onPageStarted calls no longer reset error_code.
         */
        private boolean receivedError = false;
        /**
         * URL of the last ERR_CACHE_MISS, kept until doUpdateVisitedHistory sees it enter history
         * and reloads it.
         */
        String failedUrl = null;

        public MyWebViewClient(Context mContext) {

        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.e( "," + "onPageStarted() " + url);
            mJavaScriptInterface.setPageUrl(url);
            if (!receivedError) {
                error_code = 0;
            }
            // Refresh is disabled while a page loads and enabled again in onPageFinished.
            setRefreshViewEnabled(false);

        }
        
        // 页面加载资源
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
        
        // 页面加载完成
        @Override
        public void onPageFinished(WebView view, String url) {
            // Image settings are relaxed on the first finished page only; later pages find them
            // already enabled.
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }

            if (blockLoadingNetworkImage) {
                view.getSettings().setBlockNetworkImage(false);
                blockLoadingNetworkImage = false;
            }

            super.onPageFinished(view, url);

            LogUtils.e( "," + "onPageFinished() url=" + url);

            // Gives subclasses the final document title through refreshFromWebView.
            refreshFromWebView(view.getTitle());
            setRefreshViewEnabled(true);
            // Converts the bottom view height from pixels to dp for the page; for example 150 px
            // at density 3.0 sends 50.
            invokeJSMethod("setBottomHeight", (int) (bottomHeight / getResources().getDisplayMetrics().density));
        }

        // 直接重新提交表单
        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            LogUtils.e( "onFormResubmission() resend" + resend + ", dontResend "+ dontResend);
            // Resends form data without asking the user, so a back or reload over a POST page
            // repeats the request.
            resend.sendToTarget();
        }

        /**
         * 缓存未命中的地址进入历史时重新加载
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            LogUtils.e("doUpdateVisitedHistory() url=" + url + ", isReload " + isReload);
            // Reloads once when the cache-missed URL lands in history, then clears failedUrl so
            // the reload's own history update does not trigger another reload.
            if (url.equals(failedUrl)) {
                LogUtils.e("onReceivedError reload  url " + view.getUrl());
                webFrame.getWebView().reload();
                failedUrl = null;
            }
        }

        @Override
        public void onReceivedError(final WebView view,
                final int errorCode, final String description,
                final String failingUrl) {
            // Negative values are WebViewClient error codes; a cache miss is treated as still
            // loading rather than failed and returns before error_code is touched.
            if (errorCode < 0) {
                if ("net::ERR_CACHE_MISS".equals(description)) {
                    // 缓存未命中时记录地址，在doUpdateVisitedHistory中重新加载
                    LogUtils.e("errorCode " + errorCode + " onReceivedError ignore ERR_CACHE_MISS! " + failingUrl);
                    failedUrl = failingUrl;
                    if (webFrame != null) {
                        webFrame.setLoaded(false);
                        webFrame.onWebViewLoading();
                    }
                    return;
                }

                // Storing the negative code blocks web back navigation and makes
                // refreshTitle(String) fall back to the default title.
                error_code = errorCode;
            }

            final String url = view.getUrl();
            final String backupUrl = getRetryBackupUrl();
            // With no page URL, no backup URL, or a backup attempt already running, the failure is
            // shown at once; the base getRetryBackupUrl returns an empty string, so the base class
            // always takes this branch.
            if(StringUtils.isEmpty(url) || StringUtils.isEmpty(backupUrl) || mRequestBakUrlMode) {
                receivedError = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.e("errorCode " + errorCode + " onReceivedError " + description + ","
                        + failingUrl);
                setActionBarTitle(R.string.inner_embed_browse_error_title);
                if (webFrame != null) {
                    webFrame.onWebViewLoadFailed();
                }

            } else {
                // Otherwise the backup retry runs on the background executor; if
                // retryWithBackupUrl returns false, the failure handling is posted back to the UI
                // thread and mirrors the branch above.
                CommonTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if(!retryWithBackupUrl(url)) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    receivedError = true;
                                    // The qualified super call reaches WebViewClient's default
                                    // handler from inside the nested runnable.
                                    MyWebViewClient.super.onReceivedError(view, errorCode, description,
                                            failingUrl);
                                    LogUtils.e("errorCode " + errorCode + " onReceivedError " + description + ","
                                            + failingUrl);
                                    setActionBarTitle(R.string.inner_embed_browse_error_title);
                                    if (webFrame != null) {
                                        webFrame.onWebViewLoadFailed();
                                    }
                                }
                            });
                        }
                    }
                });
            }


        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

            LogUtils.e("shouldOverrideUrlLoading " + url);

            // With jumping enabled, a URL carrying ot=1 opens in a new WebPageActivity instead of
            // this view; for example ...?ot=1&title=T&sop=1 starts it with title T locked to
            // portrait.
            if (isJumpToPageEnabled()) {
                try {
                    Uri uri = Uri.parse(url);
                    // Opaque URIs are skipped because getQueryParameter throws on them; any
                    // failure here is logged and the URL falls through to normal handling.
                    if (uri != null && !uri.isOpaque()) {
                        String needJump = uri.getQueryParameter("ot");
                        String title = uri.getQueryParameter("title");
                        String sop = uri.getQueryParameter("sop");
                        if (needJump != null && "1".equals(needJump)) {
                            Intent intent = new Intent(WebPageBaseActivity.this,
                                    WebPageActivity.class);
                            intent.putExtra("EXTRA_URL", url);
                            intent.putExtra("EXTRA_NEED_LOAD_BOTTOMNAV", true);
                            if (sop != null && "1".equals(sop)) {
                                intent.putExtra(
                                        "EXTRA_SCREEN_ORIENTATION",
                                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                            intent.putExtra("EXTRA_TITLE", title);
                            startActivity(intent);
                            return true;
                        }
                    }
                } catch (Throwable t) {
                    LogUtils.e(t);
                }
            }
            // Non-http(s) schemes go to the system as a browsable VIEW intent; clearing component
            // and selector leaves resolution to action, category and data only. A failed start is
            // retried with FLAG_ACTIVITY_NEW_TASK, and a second failure is only logged.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                    startActivity(intent);
                } catch (Throwable t) {
                    LogUtils.e(t);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (Throwable e) {
                        LogUtils.e(t);
                    }
                }

            } else {
                if (view != null) {
                    try {
                        Uri uri = Uri.parse(url);
                        // Only anZhiReferer=1 adds a fixed Referer header; a parse failure falls
                        // back to a plain load.
                        String referrer = uri.getQueryParameter("anZhiReferer");
                        if ("1".equals(referrer)) {
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Referer", "http://www.market.example");
                            view.loadUrl(url, extraHeaders);
                        } else {
                            view.loadUrl(url);
                        }
                    } catch (Exception e) {
                        view.loadUrl(url);
                    }
                }
            }

            // Every path that completes returns true, so the WebView never navigates by itself;
            // http(s) loads happen through the explicit loadUrl calls above.
            return true;
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            if (handler != null) {
                // Each SSL error cancels the request, so pages with certificate problems do not
                // load.
                handler.cancel();
            }
        }
    }

    /**
     * Runs before super.onCreate, so the view hierarchy does not exist yet.
     */
    protected abstract void initData();

    /**
     * Its result is what the loading frame's load returns before it builds the page.
     */
    protected abstract boolean isLoadRequired();

    protected boolean isCacheEnabled() {
        return true;
    }

    /**
     * Used whenever loadUrl receives an empty URL, including the first load and error-frame
     * reloads.
     */
    protected abstract String getDefaultUrl();

    public boolean isAllowChangeTitle()  {
        return true;
    }

    /**
     * Shown when titles may not change, and by refreshTitle(String) when the page title is empty
     * or an error is set.
     */
    protected abstract String getDefaultTitle();
    
    /**
     * 页面加载完成后，以网页返回的title回调，供子类处理
     * @param title 网页返回的title
     */
    public void refreshFromWebView(String title) {

    }
    
    /**
     * Called on the background executor after a load completes without error, with the URL read
     * when progress reached 50.
     */
    protected abstract void saveLoadedUrl(String loadedUrl);
    
    /**
     * Chooses between the custom left title view and the action bar's own title; it also decides
     * whether the refresh item exists.
     */
    protected boolean useTextTitle() {
        return true;
    }

    /**
     * Returning non-null makes loadUrl POST these bytes to currentUrl instead of a GET.
     */
    protected byte[] getPostData() {
        return null;
    }

    /**
     * 返回底部布局的样式，目前支持TYPE_BOTTOM_FLOAT和TYPE_BOTTOM_LINEAR
     */
    protected int getBottomLayoutType() {
        return TYPE_BOTTOM_LINEAR;
    }

    /**
     * A non-null view is placed at the top, hidden, and shown after the first completed load.
     */
    protected View createHeaderView() {
        return null;
    }

    /**
     * Enables the ot=1 handling in shouldOverrideUrlLoading.
     */
    protected boolean isJumpToPageEnabled() {
        return false;
    }

    /**
     * Called on the UI thread right before the header is made visible.
     */
    protected void onHeaderCustomViewShown(View customView) {

    }

    public int getHeaderViewHeight() {
        // Height given to the header's layout params; the default wraps content.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void refreshTitle(String title) {
        if (!isAllowChangeTitle()) {
            return;
        }

        // Writes the action bar title even in text-title mode; an empty title, a negative
        // error_code or a disabled network shows the default title instead.
        if(!TextUtils.isEmpty(title) && error_code >= 0 && !VideoApplication.isNetworkDisabled()) {
            actionBar2.setTitle(title);
        } else {
            actionBar2.setTitle(getDefaultTitle());
        }
    }

    /**
     * from only selects the log message; the title changes only when error_code is exactly 0 and
     * the text differs from what titleView shows.
     */
    public void refreshTitle(String newTitle, int from) {
        if (from == 0) {
            LogUtils.e("refreshTitle pageLoadComple newTitle=" + newTitle);
        } else {
            LogUtils.e("refreshTitle titleReciver newTitle=" + newTitle);
        }
        if (!isAllowChangeTitle()) {
            return;
        }

        if(!TextUtils.isEmpty(newTitle) && error_code == 0 && (titleView == null || !titleView.getText().equals(newTitle))) {
            if (useTextTitle()) {
                titleView.setText(newTitle);
            } else {
                actionBar2.setTitle(newTitle);
            }
        }
    }

    /**************************************************************************/
    // web对应的js交互接口
    /**************************************************************************/
    public void invokeJSMethod(String methodName, Object... params) {
        // Forwards to the frame's JS bridge; it does nothing once the frame is gone.
        if (webFrame != null) {
            webFrame.invokeJSMethod(methodName, params);
        }
    }

    public void showToastForJs(String message) {
        showToastSafe(message, 0);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back steps through web history only when the WebView has history and no load error is
        // recorded; otherwise it falls to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webFrame.getWebView().canGoBack()
                    && canGoBack()) {
                webFrame.getWebView().goBack();
                
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * 返回处理，调用onNavigationBack
     */
    @Override
    protected boolean onBackPressedDefault() {
        // Routes every back press through onNavigationBack and reports it handled.
        onNavigationBack();
        return true;
    }
    
    public boolean canGoBack() {
        // A failed page (negative error_code) blocks web back so the user leaves the activity
        // instead of returning to the error state.
        return error_code == 0;
    }
    
    @Override
    public void onNavigationBack() {
        // Goes back one web page when possible, otherwise closes the activity.
        if (webFrame != null && webFrame.getWebView().canGoBack()
                && canGoBack()) {
            webFrame.getWebView().goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareManager != null) {
            // Results are forwarded so the share manager can finish flows it started.
            shareManager.onActivityResult(requestCode,resultCode,data);
        }

    }

    // 获取分享中需要的列表
    protected final void loadSharedExtraList() {
        // Requires shareManager, which onCreate creates.
        shareManager.getSharedExtraList();
    }

    /*
     * 为该页面设置相关分享参数
     */
    public void setShareParameter(String title, String iconUrl, String text, String url,String summary) {
        // Caches the values for later getShareText and getShareTitle calls and hands them to the
        // share manager, with this activity passed in both trailing roles.
        shareTitle = title;
        shareIconUrl = iconUrl;
        shareText = text;
        shareUrl = url;
        shareSummary = summary;
        shareManager.setShareParams(shareTitle, shareIconUrl,
                shareText, shareUrl, shareSummary,
                this,this);
    }

    public void setShareParameter(String title, String iconUrl, String text, String url,String summary,String shareExtraText) {
        shareTitle = title;
        shareIconUrl = iconUrl;
        shareText = text;
        shareUrl = url;
        this.shareSummary = summary;
        // The extra text is used only by getTextObj, which prefers it over shareText.
        this.shareExtraText = shareExtraText;
        shareManager.setShareParams(shareTitle, shareIconUrl,
                shareText, shareUrl, shareSummary,
                this,this);
    }

    /**设置分享参数，并弹出分享对话框*/
    public void setShareParaAndShowDialog(String title, String iconUrl, String text, String url, String summary) {
        shareTitle = title;
        shareIconUrl = iconUrl;
        shareText = text;
        shareUrl = url;
        shareSummary = summary;
        // Same caching as setShareParameter, but calls share instead of setShareParams.
        shareManager.share(shareTitle, shareIconUrl,
                shareText, shareUrl, shareSummary, this,this);
    }

    @Override
    public String getShareText(int appType) {
        // App type 1 gets text built by getTextObj with URL params appended; types 2, 3, 4 and 6
        // get the raw shareText; anything else goes to the superclass.
        switch(appType) {
            case 1:
                return getTextObj().text;
            case 2:
            case 3:
            case 4:
            case 6:
                return shareText;
            default:
                return super.getShareText(appType);
        }
    }

    @Override
    public String getShareTitle(int appType) {
        switch(appType) {
            case 1:
                return getTextObj().title;
            case 2:
            case 3:
            case 4:
            case 6:
                // An empty shareTitle falls back to whatever title is showing, from titleView or
                // the action bar depending on useTextTitle.
                if (!StringUtils.isEmpty(shareTitle)) {
                    return shareTitle;
                }
                return useTextTitle() ? titleView.getText() + "" : actionBar2.getTitleString();
            default:
                return super.getShareTitle(appType);
        }
    }

    /**
     * 文字分享带url,标题
     */
    private TextObject getTextObj() {
        // Builds title and text for app type 1; the text is the extra text when set, else
        // shareText, followed by ShareManager.appendUrlParams(1, shareUrl). In action-bar mode
        // with shareTitle set, the title is prefixed, so title "A" and text "B" give "AB" plus the
        // URL params.
        TextObject shareObj = new TextObject();
        if(useTextTitle()) {
            shareObj.title = titleView.getText() + "";
            shareObj.text = (StringUtils.isEmpty(shareExtraText) ? (shareText) : (shareExtraText)) + ShareManager.appendUrlParams(1,shareUrl);
        } else {
            if (!StringUtils.isEmpty(shareTitle)) {
                shareObj.title = shareTitle;
                shareObj.text = shareTitle + (StringUtils.isEmpty(shareExtraText) ? (shareText) : (shareExtraText)) + ShareManager.appendUrlParams(1, shareUrl);
            } else {
                shareObj.title = actionBar2.getTitleString();
                shareObj.text = (StringUtils.isEmpty(shareExtraText) ? (shareText) : (shareExtraText)) + ShareManager.appendUrlParams(1, shareUrl);
            }
        }
        return shareObj;
    }

    @Override
    public void onShareResult(int status, int resultCode) {
        // Only statuses 1 to 3 are reported to the page; every status still reaches the
        // superclass.
        switch (status) {
            case 1:
            case 2:
            case 3:
                loadJsShareResult(status, resultCode);
                break;
            default:
                break;
        }
        super.onShareResult(status, resultCode);
    }

    public void loadJsShareResult(int status, int resultCode) {
        if (webFrame != null) {
            // The page receives resultCode as appType and status as resultType; status 1 with
            // resultCode 2 sends {"appType":2,"resultType":1} to onSharedResult.
            JSONObject object = new JSONObject();
            try {
                object.put("appType", resultCode);
                object.put("resultType", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webFrame.invokeJSMethod("onSharedResult", object.toString());
        }
    }

    public static boolean setProxy(WebView webview, String host, int port) {
        // Only Honeycomb MR2 and older take the proxy path; on newer releases this returns false
        // without changing anything.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            return setProxyUpToHC(webview, host, port);
        }
        return false;
    }

    /**
     * Sets the proxy for Android devices up to Honeycomb.
     *
     * @param webview
     *            The WebView for which we want to set the proxy.
     * @param host
     *            The host to be set as proxy.
     * @param port
     *            The port to be set as proxy.
     * @return true if successful.
     */
    private static boolean setProxyUpToHC(WebView webview, String host,
                                         int port) {
        // Walks Network.getInstance(context) to its mRequestQueue and sets that queue's mProxyHost
        // to the given host and port; a failed lookup logs and returns false.
        LogUtils.d("Setting proxy with <= 3.2 API.");

        HttpHost actualHost = new HttpHost(host, port);
        Class network_class = null;
        Object network_instance = null;
        try {
            network_class = Class.forName("android.webkit.Network");
            if (network_class == null) {
                LogUtils.e(
                        "failed to get class for android.webkit.Network");
                return false;
            }
            Method getInstance_method = network_class.getMethod("getInstance",
                    new Class[]{Context.class});
            if (getInstance_method == null) {
                LogUtils.e( "failed to get getInstance method");
            }
            network_instance = getInstance_method.invoke(network_class,
                    new Object[]{webview.getContext()});

        } catch (Exception e) {
            LogUtils.e("error getting network: " + e);
            return false;
        }
        if (network_instance == null) {
            LogUtils
                    .e("error getting network: network is null");
            return false;
        }

        Object requestQueueObject;
        try {
            Field requestQueueField = network_class
                    .getDeclaredField("mRequestQueue");
            requestQueueObject = getFieldValueSafely(requestQueueField,
                    network_instance);
        } catch (Throwable t) {
            LogUtils.e("error getting field value");
            return false;
        }

        if (requestQueueObject == null) {
            LogUtils.e("Request queue is null");
            return false;
        }

        Field proxyHostField;
        try {
            Class request_queue_class = Class
                    .forName("android.net.http.RequestQueue");
            proxyHostField = request_queue_class
                    .getDeclaredField("mProxyHost");

        } catch (Throwable t) {
            LogUtils.e("error getting proxy host field");
            return false;
        }

        // Remembers the field's accessibility so the finally block restores it whether the write
        // succeeds or not.
        boolean temp = proxyHostField.isAccessible();
        try {
            proxyHostField.setAccessible(true);
            proxyHostField.set(requestQueueObject, actualHost);
        } catch (Throwable e) {
            LogUtils.e("error setting proxy host");
        } finally {
            proxyHostField.setAccessible(temp);
        }

        LogUtils
                .d("Setting proxy with <= 3.2 API successful!");
        return true;
    }

    /**
     * Sets the proxy for Android devices running ICS.
     *
     * @param webview
     *            The WebView for which we want to set the proxy.
     * @param host
     *            The host to be set as proxy.
     * @param port
     *            The port to be set as proxy.
     * @return true if successful.
     */
    private static boolean setProxyICS(WebView webview, String host, int port) {
        try {
            // Follows WebView.mWebViewCore, then WebViewCore.mBrowserFrame, then
            // BrowserFrame.sJavaBridge, and calls updateProxy with a new ProxyProperties(host,
            // port, null); any throwable along the chain returns false.
            LogUtils.d("Setting proxy with 4.0 API.");

            Class jwcjb = Class.forName("android.webkit.JWebCoreJavaBridge");
            Method updateProxyInstance = jwcjb.getDeclaredMethod(
                    "updateProxy",
                    Class.forName("android.net.ProxyProperties"));

            Class wv = Class.forName("android.webkit.WebView");
            Field mWVCfield = wv.getDeclaredField("mWebViewCore");
            Object mWVCobject = getFieldValueSafely(mWVCfield, webview);

            Class wvc = Class.forName("android.webkit.WebViewCore");
            Field mBFfield = wvc.getDeclaredField("mBrowserFrame");
            Object mBFobject = getFieldValueSafely(mBFfield, mWVCobject);

            Class bf = Class.forName("android.webkit.BrowserFrame");
            Field sJBfield = bf.getDeclaredField("sJavaBridge");
            Object sJBobject = getFieldValueSafely(sJBfield, mBFobject);

            Class proxyProperties = Class
                    .forName("android.net.ProxyProperties");
            Constructor proxyPropertiesInstance = proxyProperties
                    .getConstructor(String.class, int.class, String.class);

            updateProxyInstance.invoke(sJBobject,
                    proxyPropertiesInstance.newInstance(host, port, null));

            LogUtils
                    .d("Setting proxy with 4.0 API successful!");
            return true;

        } catch (Throwable e) {
            LogUtils.e("failed to set HTTP proxy: "
                    + e);
            return false;
        }
    }

    /**
     * Sets the proxy for Android devices running Jellybean. They a different
     * approach compared to ICS devices.
     *
     * @param webview
     *            The WebView for which we want to set the proxy.
     * @param host
     *            The host to be set as proxy.
     * @param port
     *            The port to be set as proxy.
     * @return true if successful.
     */
    private static boolean setProxyJB(WebView webview, String host, int port) {
        // Same chain as the ICS helper, but it starts from the WebViewClassic obtained through
        // fromWebView, because the core field lives on that class.
        LogUtils
                .d("Setting proxy with 4.1 - 4.3 API.");
        try {
            Class webViewClassic = Class
                    .forName("android.webkit.WebViewClassic");
            Class webViewClass = Class.forName("android.webkit.WebView");
            Method fromWebView = webViewClassic.getDeclaredMethod("fromWebView",
                    webViewClass);
            Object webViewClassicInstance = fromWebView.invoke(null, webview);

            Class webViewCoreClass = Class.forName("android.webkit.WebViewCore");
            Field webViewCoreField = webViewClassic.getDeclaredField("mWebViewCore");
            Object mWebViewCoreInstance = getFieldValueSafely(webViewCoreField, webViewClassicInstance);

            Class browserFrameClass = Class.forName("android.webkit.BrowserFrame");
            Field browserFrameField = webViewCoreClass.getDeclaredField("mBrowserFrame");
            Object browserFrameInstance = getFieldValueSafely(browserFrameField, mWebViewCoreInstance);

            Class JWebCoreJavaBridgeClass = Class
                    .forName("android.webkit.JWebCoreJavaBridge");

            Field objectField = browserFrameClass.getDeclaredField("sJavaBridge");
            Object object = getFieldValueSafely(objectField, browserFrameInstance);

            Class proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
            Constructor proxyPropertiesInstance = proxyPropertiesClass
                    .getConstructor(String.class, int.class, String.class);

            Method proxyUpdateMethod = JWebCoreJavaBridgeClass.getDeclaredMethod(
                    "updateProxy", proxyPropertiesClass);
            proxyUpdateMethod.invoke(
                    object, proxyPropertiesInstance.newInstance(host, port, null));

        } catch (Throwable e) {
            LogUtils.e("Setting proxy with >= 4.1 API failed with error: " + e.getMessage());
            return false;
        }

        LogUtils
                .d("Setting proxy with 4.1 - 4.3 API successful!");
        return true;
    }

    /**
     * Sets the proxy for Android devices running KitKat or above.
     *
     * @param webview
     *            The WebView for which we want to set the proxy.
     * @param host
     *            The host to be set as proxy.
     * @param port
     *            The port to be set as proxy.
     * @return true if successful.
     */
    @SuppressLint("NewApi")
    private static boolean setProxyKKPlus(WebView webview, String host, int port, String instanceName) {
        LogUtils
                .d("Setting proxy with >= 4.4 API.");

        try {
            Context appContext = webview.getContext()
                    .getApplicationContext();
            // Sets the JVM-wide proxy properties for both http and https; the port is stored as
            // text, so 8080 becomes "8080".
            System.setProperty("http.proxyHost", host);
            System.setProperty("http.proxyPort", port + "");
            System.setProperty("https.proxyHost", host);
            System.setProperty("https.proxyPort", port + "");

            // instanceName names the class whose public mLoadedApk field is read from the
            // application context.
            Class loadedApkClass = Class.forName(instanceName);

            Field mLoadedApkField = loadedApkClass
                    .getField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mloadedApk = mLoadedApkField.get(appContext);
            Class loadedApkClass1 = Class.forName("android.app.LoadedApk");
            Field mReceiversField = loadedApkClass1
                    .getDeclaredField("mReceivers");
            mReceiversField.setAccessible(true);
            ArrayMap receivers = (ArrayMap) mReceiversField
                    .get(mloadedApk);
            // LoadedApk.mReceivers maps to inner maps whose keys are registered receivers; each
            // one whose class name contains ProxyChangeListener gets a PROXY_CHANGE intent so it
            // rereads the properties set above.
            for (Object receiverMap : receivers.values()) {
                for (Object receiver : ((ArrayMap) receiverMap).keySet()) {
                    Class clazz = receiver.getClass();
                    if (clazz.getName().contains("ProxyChangeListener")) {
                        Method onReceiveMethod = clazz.getDeclaredMethod(
                                "onReceive", Context.class, Intent.class);
                        Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
                        onReceiveMethod.invoke(receiver, appContext, intent);
                    }
                }
            }

        } catch (Throwable e) {
            // Any failure is logged at verbose level and reported as false.
            LogUtils.v(e.getMessage());
            return false;
        }

        LogUtils
                .d("Setting proxy with >= 4.4 API successful!");
        return true;

    }

    /*
     * Gets the value of a given field.
     *
     * @param field
     *            The field we want to read.
     *
     * @param instance
     *            The instance where the field is located
     *
     * @return The field value or null.
     *
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    private static Object getFieldValueSafely(Field field,
                                              Object instance)
            throws IllegalArgumentException, IllegalAccessException {

        // Opens the field for the read and then puts its previous accessibility back.
        boolean oldAccessibleValue = field.isAccessible();
        field.setAccessible(true);

        Object result = field.get(instance);
        field.setAccessible(oldAccessibleValue);

        return result;

    }

    /**
     * Runs on the background executor from onReceivedError; returning false makes the caller show
     * the failure on the UI thread. The default only logs and returns false.
     */
    protected boolean retryWithBackupUrl(String url) {
        LogUtils.e("retryUseBakUrl: "+url+","+currentUrl);

        return false;
    }

    /**
     * An empty result sends onReceivedError straight to the failure branch without trying
     * retryWithBackupUrl.
     */
    protected String getRetryBackupUrl() {
        return "";
    }
}
