/*
 * Shows a web page inside a theme-based activity and links it to sharing and touch handling.
 * getLoadedView builds the root layout, the JavaScript bridge and the loading-frame web view, and
 * most other methods cast and use that frame, so it must run before loadData's createLoadedView
 * reaches loadUrl. The chrome and page clients share error_code and the frame's loaded flag to
 * decide when a load counts as complete. The bridge stores share fields that the ShareManager
 * callbacks read back. Overridable hooks return defaults here: empty URL, no POST data, zero
 * padding and an empty completion handler.
 */
package com.quaneza.video.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.sina.weibo.sdk.api.TextObject;
import com.quaneza.video.R;
import com.quaneza.video.app.VideoApplication;
import com.quaneza.video.async.net.CommonTaskExecutor;
import com.quaneza.video.control.ShareManager;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.ui.WebPageActivity;
import com.quaneza.video.util.DataPref;
import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.StringUtils;
import com.quaneza.video.util.VersionUtils;
import com.quaneza.video.widget.MarketViewPager.OnItemTouchListener;
import com.quaneza.video.widget.MarketWebViewLoadingFrame.AnzhiWebChromeClient;
import com.quaneza.video.widget.MarketWebViewLoadingFrame.ObservableMarketWebViewLoadingFrame;
import com.quaneza.video.widget.MarketWebViewLoadingFrame.OnReloadListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebViewPage implements
		PreferenceManager.OnActivityResultListener,
		ShareManager.IShareContentCallBack, ShareManager.IShareResultListener,
		WebPageActivity.OnLoadCompleteInterface, OnReloadListener {
	protected String shareUrl;
	protected String shareText; // 分享内容
	protected String shareLinkParams; // 分享参数
	protected String shareImageUrl; // 分享图片
	protected String pageTitle; // 页面title
	/**
	 * Chooses the cache mode in getWebViewCacheMode: true gives LOAD_DEFAULT, false gives
	 * LOAD_NO_CACHE; set through setWebViewCache.
	 */
	private boolean mUseCache = true;
	/**
	 * Set to true when getLoadedView blocks network images; onPageFinished unblocks them once and
	 * clears it.
	 */
	private boolean mIsBlockLoadImage = false;
	private int mType;
	private int mShowFlag;
	/**
	 * Zero means no error; negative WebView error codes are stored here, except cache misses, and
	 * a nonzero value stops the progress callback from reporting completion.
	 */
	private int error_code = 0;
	private LoadingFrame mLoadFrame;
	private AnzhiJavaScriptInterface mJavaScriptInterface;
	/**
	 * Held as Object but always cast to ObservableMarketWebViewLoadingFrame; null before
	 * getLoadedView and after destroy.
	 */
	private Object mLoadingWebView;// MarketWebViewLoadingFrame
	private ThemeBasedActivity mActivity;
	private PageGroup mPageGroup;

	private ShareManager mShareManager;
	/**
	 * Read from DataPref just before the first URL load in createLoadedView.
	 */
	private String sid;
	private RelativeLayout mRootView;

	public static class WebInteractRelativeLayout extends RelativeLayout
			implements OnItemTouchListener {
		/**
		 * Starts at ACTION_UP, so there is no interception until the page reports a touch.
		 */
		private int action = MotionEvent.ACTION_UP;
		private int x;
		private int y;

		public WebInteractRelativeLayout(ThemeBasedActivity context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onInterceptTouchEvent2(MotionEvent ev) {
			// Intercepts only while the last action reported by the page is DOWN or MOVE, meaning
			// the page is handling a gesture.
			boolean result = action == MotionEvent.ACTION_DOWN
					|| action == MotionEvent.ACTION_MOVE;
			return result;
		}

		/**
		 * Resets the stored action to UP so that a lost UP report cannot leave interception on for
		 * good.
		 */
		private Runnable runnable = new Runnable() {
			@Override
			public void run() {
				action = MotionEvent.ACTION_UP;
			}
		};

		public void setTouchEventInfo(int action, int x, int y) {
			this.action = action;
			this.x = x;
			this.y = y;
			// Each report cancels the pending reset; a non-UP action reschedules it, so
			// interception ends at most one second after the last DOWN or MOVE report.
			removeCallbacks(runnable);
			if (action != MotionEvent.ACTION_UP) {
				postDelayed(runnable, 1 * 1000L);
			}
		}

	}

	/**
	 * initParams runs before mShareManager is created, so an override must not use the share
	 * manager.
	 */
	public CustomWebViewPage(ThemeBasedActivity activity, PageGroup pageGroup) {
		mActivity = activity;
		mPageGroup = pageGroup;
		initParams();
		mShareManager = new ShareManager(mActivity);
	}

	/**
	 * Needs getLoadedView to have run and destroy not yet, otherwise mLoadingWebView is null and
	 * the cast call fails.
	 */
	public WebView getWebView() {
		return ((ObservableMarketWebViewLoadingFrame) mLoadingWebView)
				.getWebView();
	}

	public String getSid() {
		return this.sid;
	}

	/**
	 * 通知 js 分享结果
	 * 
	 * @param resultType
	 *            结果类型
	 * @param appType
	 *            分享平台
	 */
	public void loadJsShareResult(int resultType, int appType) {
		// Skips the callback once the web view has been destroyed or before it exists.
		if (mLoadingWebView != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("appType", appType);
				json.put("resultType", resultType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Sends one JSON string argument such as appType 2 and resultType 1 to the page
			// function onSharedResult.
			callJsMethod("onSharedResult", json.toString());
		}
	}

	public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
		((ObservableMarketWebViewLoadingFrame) mLoadingWebView)
				.setTouchInterceptionViewGroup(viewGroup);
	}

	/**
	 * The listener must implement IScrollFlingAndIdleListener, or the cast throws
	 * ClassCastException.
	 */
	public void setScrollFlingAndIdleListener(Object listener) {
		((ObservableMarketWebViewLoadingFrame) mLoadingWebView)
				.getFastScrollWebView().setScrollFlingAndIdleListener(
						(IScrollFlingAndIdleListener) listener);
	}

	public void loadUrl(String url, String extra) {
		if (mLoadingWebView == null) {
			return;
		}
		// An empty argument falls back to the getUrl hook; if that is empty too, nothing loads.
		if (StringUtils.isEmpty(url)) {
			url = getUrl();
		}
		byte[] postData = getPostData();
		if (!TextUtils.isEmpty(url)) {
			String tmp = url;
			boolean hashParams = tmp != null && tmp.indexOf('?') > 0;
			tmp += hashParams ? "&" : "?";
			{
				((ObservableMarketWebViewLoadingFrame) mLoadingWebView)
						.setLoaded(false);
				// A GET uses the URL with the separator added, while a POST sends the unchanged
				// URL with the hook's body.
				if (postData == null) {
					((ObservableMarketWebViewLoadingFrame) mLoadingWebView)
							.loadUrl(tmp);
				} else {
					((ObservableMarketWebViewLoadingFrame) mLoadingWebView)
							.postUrl(url, postData);
				}
			}
		}

	}

	class MyWebChromeClient extends AnzhiWebChromeClient {

		public MyWebChromeClient(ThemeBasedActivity activity) {
			super(activity);
		}

		/**
		 * Marks the frame as loaded the first time progress reaches 70, so later progress events
		 * for the same load do nothing until the loaded flag is cleared again.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			/*
			 * 结合WebViewClient的错误状态回调，在进度达到70时判断是否内部页面加载错误，
			 * 有错误或无网络时不通知加载完成
			 */
			if (newProgress >= 70 && mLoadingWebView != null
					&& !((ObservableMarketWebViewLoadingFrame) mLoadingWebView).isLoaded()) {
				((ObservableMarketWebViewLoadingFrame) mLoadingWebView)
						.setLoaded(true);
				// The loaded flag is already set, so a failed or offline load never reports
				// completion for this attempt.
				if (error_code != 0 || VideoApplication.isNetworkDisabled()) {
					return;
				}
				((ObservableMarketWebViewLoadingFrame) mLoadingWebView)
						.onWebViewLoadCompleted();
				// Reads the URL here on the callback before handing off to CommonTaskExecutor;
				// error_code is cleared only after the completion hook runs.
				final String url = view.getUrl();
				CommonTaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						CustomWebViewPage.this.onLoadComplete(url);
						error_code = 0;
					}
				});
			}
		}
	}

	class MyWebViewClient extends WebViewClient {
		/**
		 * Once any error is reported this stays true, and onPageStarted then no longer clears
		 * error_code.
		 */
		private boolean receivedError = false;
		/**
		 * Holds the URL of a cache-miss error so doUpdateVisitedHistory can reload it.
		 */
		String failingUrl = null;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mJavaScriptInterface.setPageUrl(url);
			if (!receivedError) {
				error_code = 0;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Turns image loading back on after the page finishes, because getLoadedView turns it
			// off before KitKat and always blocks network images, so text shows before images.
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}
			if (mIsBlockLoadImage) {
				view.getSettings().setBlockNetworkImage(false);
				mIsBlockLoadImage = false;
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			LogUtils.e("onFormResubmission() resend" + resend + ", dontResend "
					+ dontResend);
			// Always resubmits form data without asking the user.
			resend.sendToTarget();
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			LogUtils.e("doUpdateVisitedHistory() url=" + url + ", isReload "
					+ isReload);
			// Reloads the cache-miss page once when it enters history, then forgets it so it does
			// not reload again.
			if (url.equals(failingUrl)) {
				// 缓存未命中的页面直接重新加载
				LogUtils.e("onReceivedError reload  url " + view.getUrl());
				((ObservableMarketWebViewLoadingFrame) mLoadingWebView)
						.getWebView().reload();
				failingUrl = null;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only negative codes, the WebView ERROR constants, are stored in error_code; other
			// codes still mark the load as failed below.
			if (errorCode < 0) {
				// A cache miss leaves the frame loading and not yet loaded instead of failed; if
				// the frame is gone it falls through and is recorded as an error.
				if ("net::ERR_CACHE_MISS".equals(description)) {
					LogUtils.e("errorCode " + errorCode
							+ " onReceivedError ignore ERR_CACHE_MISS! "
							+ failingUrl);
					this.failingUrl = failingUrl;
					if (mLoadingWebView != null) {
						((ObservableMarketWebViewLoadingFrame) mLoadingWebView)
								.setLoaded(false);
						((ObservableMarketWebViewLoadingFrame) mLoadingWebView)
								.onWebViewLoading();
						return;
					}
				}
				error_code = errorCode;
			}
			receivedError = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
			LogUtils.e("errorCode " + errorCode + " onReceivedError "
					+ description + "," + failingUrl);
			if (mLoadingWebView != null) {
				((ObservableMarketWebViewLoadingFrame) mLoadingWebView)
						.onWebViewLoadFailed();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancels on any SSL error, so the page load stops rather than going on.
			if (handler != null) {
				handler.cancel();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// http and https links stay in this web view; other schemes go to ACTION_VIEW, retried
			// once with FLAG_ACTIVITY_NEW_TASK. The method always returns true, so WebView never
			// handles the link itself.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				if (view != null) {
					view.loadUrl(url);
				}
			} else {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					mActivity.startActivity(intent);
				} catch (Throwable e) {
					LogUtils.e(e);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						mActivity.startActivity(intent);
					} catch (Throwable e2) {
						LogUtils.e(e);
					}
				}
			}
			return true;
		}
	}

	public void loadData() {
		// load runs the loadProtocolData hook; on success createLoadedView fetches the sid and
		// starts the page load.
		mLoadFrame = new LoadingFrame(mActivity) {
			@Override
			public boolean load(View containerView) {
				return loadProtocolData();
			}

			@Override
			public View createLoadedView() {
				DataPref dataPref = DataPref.getInstance(mActivity);
				sid = dataPref.getSID();
				loadUrl(null, null);
				// Returns no view because the web view is supplied through getLoadedView instead.
				return null;
			}

		};
		mLoadFrame.show();
	}

	public View getLoadedView() {
		mRootView = new WebInteractRelativeLayout(mActivity);
		mJavaScriptInterface = getJavaScriptInterface();
		mLoadingWebView = getDefaultMarketWebViewLoadingFrame();
		// Before KitKat, images load only after onPageFinished switches automatic loading back on.
		if (VersionUtils.hasKitKat()) { // 4.4以上版本自动加载图片
			((ObservableMarketWebViewLoadingFrame) mLoadingWebView).getWebView()
					.getSettings().setLoadsImagesAutomatically(true);
		} else {
			((ObservableMarketWebViewLoadingFrame) mLoadingWebView).getWebView()
					.getSettings().setLoadsImagesAutomatically(false);
		}
		((ObservableMarketWebViewLoadingFrame) mLoadingWebView).getWebView()
				.getSettings().setBlockNetworkImage(true);
		// Tells onPageFinished to lift the network image block.
		mIsBlockLoadImage = true;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		((ObservableMarketWebViewLoadingFrame) mLoadingWebView)
				.setOnReloadListener(this);
		((ObservableMarketWebViewLoadingFrame) mLoadingWebView)
				.setJavaScriptInterface(mJavaScriptInterface);
		mRootView.addView(
				((ObservableMarketWebViewLoadingFrame) mLoadingWebView),
				layoutParams);

		return mRootView;
	}

	private ObservableMarketWebViewLoadingFrame getDefaultMarketWebViewLoadingFrame() {
		return new ObservableMarketWebViewLoadingFrame(mActivity) {

			@Override
			public WebViewClient getWebViewClient() {
				return new MyWebViewClient();
			}

			@Override
			public WebChromeClient getWebChromeClient() {
				// Keeps the page title for share titles; it is not shown anywhere here.
				return new MyWebChromeClient(mActivity) {
					@Override
					public void onReceivedTitle(WebView view, String title) {
						pageTitle = title;
					}
				};
			}

			@Override
			public int getWebViewCacheMode() {
				// Read by the frame to set the WebSettings cache mode from mUseCache.
				return mUseCache ? WebSettings.LOAD_DEFAULT
						: WebSettings.LOAD_NO_CACHE;
			}

			@Override
			public int getLoadedViewBottomMargin() {
				return mActivity
						.getThemeDimensionPixel(R.dimen.action_nave_icon_left_padding);
			}

			@Override
			public int getLoadingViewPaddingBottom() {
				return CustomWebViewPage.this.getLoadingViewPaddingBottom();
			}

			@Override
			public int getOfflineViewPaddingBottom() {
				return CustomWebViewPage.this.getOfflineViewPaddingBottom();
			}

			@Override
			protected boolean canScrollWebView() {
				return true;
			}

		};
	}

	public int getLoadingViewPaddingBottom() {
		return 0;
	};

	public int getOfflineViewPaddingBottom() {
		return 0;
	}

	public byte[] getPostData() {
		return null;
	}

	public String getUrl() {
		return "";
	}

	public void setWebViewCache(boolean useCache) {
		this.mUseCache = useCache;
	}

	public void initParams() {
	}

	/**
	 * Builds the bridge that the page calls: share requests fill the share fields and open
	 * ShareManager, and touch reports drive WebInteractRelativeLayout.
	 */
	public AnzhiJavaScriptInterface getJavaScriptInterface() {
		return new AnzhiJavaScriptInterface(mActivity) {

			@Override
			protected void showShareDialog(String title, String shareUrl,
					String shareText, String shareLinkParams,
					String shareImageUrl) {
				// These fields are read back later by getShareText and getTextObj when
				// ShareManager asks for content.
				CustomWebViewPage.this.shareUrl = shareUrl;
				CustomWebViewPage.this.shareText = shareText;
				CustomWebViewPage.this.shareLinkParams = shareLinkParams;
				CustomWebViewPage.this.shareImageUrl = shareImageUrl;
				CustomWebViewPage.this.mShareManager.setShareParams(
						CustomWebViewPage.this.pageTitle, shareUrl, shareText,
						shareLinkParams, shareImageUrl,
						CustomWebViewPage.this, CustomWebViewPage.this);
				CustomWebViewPage.this.mShareManager.getSharedExtraList();
			}

			@JavascriptInterface
			public void handledTouchEvent(int action, int x, int y) {
				LogUtils.d("MarketViewPager2 handledTouchEvent:" + action + ","
						+ x + "," + y);
				// Forwards the page's touch state so the parent pager can decide whether to
				// intercept.
				if (mRootView instanceof WebInteractRelativeLayout) {
					((WebInteractRelativeLayout) mRootView).setTouchEventInfo(
							action, x, y);
				}
			}

			@Override
			public void setFastScrollBtnEnable(boolean enable) {
				if (mLoadingWebView != null)
					((ObservableMarketWebViewLoadingFrame) mLoadingWebView)
							.getFastScrollWebView()
							.setFastScrollBarEnable(enable);
			}

		};
	}

	public int getErrorCode() {
		return error_code;
	}

	public void onReceivedTittle(WebView webView, String title, int type) {
		if (StringUtils.isEmpty(title)) {
			return;
		}
	}

	
	@Override
	public void onLoadComplete(String url) {
	};

	public boolean loadProtocolData() {
		return true;
	};

	/**
	 * Detaches the clients and download listener before destroying, and sets the field to null so
	 * a second call does nothing.
	 */
	public void destroy() {
		if (mLoadingWebView != null) {
			mRootView
					.removeView(((ObservableMarketWebViewLoadingFrame) mLoadingWebView));
			WebView _w_v_ = getWebView();
			_w_v_.setWebViewClient(null);
			_w_v_.setWebChromeClient(null);
			_w_v_.setDownloadListener(null);
			_w_v_.removeAllViews();
			_w_v_.destroy();
			mLoadingWebView = null;
		}
	}

	/**
	 * Has no null check, so callers must make sure the frame still exists, as loadJsShareResult
	 * does.
	 */
	protected void callJsMethod(String name, Object... data) {
		((ObservableMarketWebViewLoadingFrame) mLoadingWebView)
				.invokeJSMethod(name, data);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		this.mShareManager.onActivityResult(requestCode, resultCode, data);
		// Returns false after forwarding the result to the share manager.
		return false;
	}

	@Override
	public void onShareResult(int resultType, int shareType) {
		// Only result types 1 to 3 are passed to the page; any other value is dropped.
		switch (resultType) {
		case 1:
		case 2:
		case 3:
			this.loadJsShareResult(resultType, shareType);
			break;
		default:
			break;
		}

	}

	@Override
	public String getShareText(int shareType) {
		// Type 1 gets shareText plus the link parameters appended by ShareManager; types 2, 3, 4
		// and 6 get plain shareText; any other type gets null.
		switch (shareType) {
		case 1:
			TextObject toj = getTextObj();
			return toj.text;
		case 2:
		case 3:
		case 4:
		case 6:
			return shareText;
		default:
			return null;
		}
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// Adding "" turns a null title into the string "null" instead of a null field.
		textObject.title = pageTitle + "";
		textObject.text = shareText
				+ ShareManager.appendUrlParams(1, shareLinkParams);
		return textObject;
	}

	@Override
	public String getShareTitle(int shareType) {
		return pageTitle;
	}

	@Override
	public void onReloadUrl() {
		LogUtils.e("customWeb reload");
		// Clears the error and re-runs the loading frame, which calls loadProtocolData and
		// createLoadedView again.
		error_code = 0;
		mLoadFrame.reset();
		mLoadFrame.show();
	}
}
