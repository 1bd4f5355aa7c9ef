/*
 * Exposes methods to JavaScript in a web page under the name held in INTERFACE_NAME, so the page
 * can reach the activity that hosts it. From the page, script can read settings, the network type,
 * the app version and device identifiers. It can also open video playback or share dialogs, copy
 * text, close the page or change the orientation, and ask the activity to run a callback string in
 * its web view. Two in-memory sets record the download ids and package names the page has
 * registered, and mCallbacks keeps the last comma-separated callback list. The identifier getters
 * depend on setPageUrl being called with each page that starts, because isOwnPage reads that URL.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.quaneza.video.R;
import com.quaneza.video.app.VideoApplication;
import com.quaneza.video.async.net.Connectivity;
import com.quaneza.video.model.BannerVideoInfo;
import com.quaneza.video.ui.MainActivity;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.ui.VideoPlayActivity;
import com.quaneza.video.ui.WebPageActivity;
import com.quaneza.video.ui.WebPageBaseActivity;
import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.SettingsManager;
import com.quaneza.video.util.StringUtils;
import com.quaneza.video.util.SystemUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AnzhiJavaScriptInterface {

	/**
	 * Name the web view should register this object under; getJavaScriptInterfaceName returns the
	 * same value.
	 */
	public static final String INTERFACE_NAME = "AnzhiActivitys";

	/**
	 * 本地化的活动页面
	 */
	public static final int TYPE_FROM_ACTIVITY = 1;

	/**
	 * 来自云推送
	 */
	public static final int TYPE_FROM_CLOUD_PUSH = 2;

	/**
	 * 来自第三方网页
	 */
	public static final int TYPE_FROM_THIRD_BROWS = 3;

	public static final int TYPE_FROM_COOPERATE_WEB = 4;

	/**
	 * 默认为未定义
	 */
	public static final int FLAG_UNDEFINE = 0;

	/**
	 * 通过包名进入详情
	 */
	public static final int FLAG_IN_DETAIL_BY_PKG = 1;

	/**
	 * 已安装直接走当前弹出页面显示
	 */
	public static final int FLAG_SHOW_INSTALLED_DIALOG = 2;

	/**
	 * 可以走pkg安装
	 */
	public static final int FLAG_IN_PKG_INSTALL = 4;

	protected ThemeBasedActivity activity;
	private boolean isShowProgress = false;
	/**
	 * 用来存储那些已经注册回调的APP
	 */
	private Set<Long> appIds;

	/**
	 * Package names the page registered as install observers; as a HashSet, registering a name
	 * twice keeps one entry and one unregister removes it.
	 */
	private Set<String> appPkgs;

	/**
	 * Names from the last non-empty registerCallback call; null until such a call.
	 */
	private String[] mCallbacks;

	/**
	 * The page the web view started last, set on the main thread by the web view's client; the
	 * device's identifiers go only to pages on the app's own server.
	 */
	private volatile String mPageUrl;

	public AnzhiJavaScriptInterface(ThemeBasedActivity activity) {
		this.activity = activity;
		appIds = new HashSet<Long>();
		appPkgs = new HashSet<String>();
	}

	/**
	 * Looks up the boxed id, e.g. after registerDownloadObserver(5) this returns true until
	 * unRegisterDownloadObserver(5) is called.
	 */
	@JavascriptInterface
	public boolean hasRegisterDownloadObsever(long appId) {
		return appIds.contains(appId);
	}

	@JavascriptInterface
	public boolean hasRegisterInstallObserver(String pkg) {
		return appPkgs.contains(pkg);
	}

	@JavascriptInterface
	public void registerDownloadObserver(long appId) {
		appIds.add(appId);
	}

	@JavascriptInterface
	public void unRegisterDownloadObserver(long appId) {
		appIds.remove(appId);
	}

	@JavascriptInterface
	public void registerInstallObserver(String pkg) {
		appPkgs.add(pkg);
	}

	@JavascriptInterface
	public void unRegisterInstallObserver(String pkg) {
		appPkgs.remove(pkg);
	}

	/**
	 * 提供h5获取头部高度的接口，当前固定返回0
	 */
	@JavascriptInterface
	public int getHeaderHeight() {
		return 0;
	}

	public void setProgressState(int state) {
		// Only a state of 1 turns the flag on; any other value, such as 0 or 2, turns it off.
		isShowProgress = state == 1;
	}

	public boolean isShowProgess() {
		return isShowProgress;
	}

	@JavascriptInterface
	public void registerCallback(String content) {
		// A null or empty string leaves the previous list in place; "a,b" gives two names, and
		// String.split drops trailing empty pieces, so "a,b," also gives two.
		if (!StringUtils.isEmpty(content)) {
			mCallbacks = content.split(",");
		}
	}

	@JavascriptInterface
	public void showToastForJs(String content) {
		activity.showToastSafe(content, Toast.LENGTH_SHORT);
	}

	public void setPageUrl(String url) {
		mPageUrl = url;
	}

	private boolean isOwnPage() {
		// Reads the volatile field once so the null check and the prefix test see the same value;
		// before setPageUrl is called the URL is null and the result is false.
		String url = mPageUrl;
		return url != null && url.startsWith(activity.getString(R.string.server_url));
	}

	@JavascriptInterface
	public String getIMEI() {
		// Pages whose URL does not start with the server_url string resource get an empty string
		// rather than the identifier.
		return isOwnPage() ? SystemUtils.getIMEI(activity) : "";
	}

	@JavascriptInterface
	public String getIMSI() {
		return isOwnPage() ? SystemUtils.getIMSI(activity) : "";
	}

	@JavascriptInterface
	public String getTel() {
		// Both a page that fails isOwnPage and an empty number end as "", so the script never
		// receives null here.
		String mPhoneNumber = isOwnPage() ? SystemUtils.getTel(activity) : null;
		if (!StringUtils.isEmpty(mPhoneNumber)) {
			return mPhoneNumber;
		} else {
			return "";
		}
	}

	@JavascriptInterface
	public void closePage() {
		if (activity != null) {
			// Skipping finish when the activity is already finishing makes repeated calls from the
			// page harmless.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	@JavascriptInterface
	public void getShareDialog(String content) {
		try {
			LogUtils.e(content);
			// Keys missing from the JSON become empty strings through optString, and malformed
			// JSON is only printed with no dialog shown; the title is passed as null on both
			// paths.
			JSONObject jsonObject = new JSONObject(content);
			String shareText = jsonObject.optString("TEXT");
			String url = jsonObject.optString("URL");
			String picUrl = jsonObject.optString("ACTIONURL");
			String picWeixinUrl = jsonObject.optString("URLWEIXIN");
			// Hosts of any other activity type ignore the request.
			if (activity instanceof WebPageBaseActivity) {
				((WebPageBaseActivity) activity).setShareParaAndShowDialog(
						null, url, shareText, picUrl, picWeixinUrl);
			} else if (activity instanceof MainActivity) {
				this.showShareDialog(null, url, shareText, picUrl, picWeixinUrl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void postShareInfo(String content) {
		try {
			LogUtils.e(content);
			JSONObject jsonObject = new JSONObject(content);
			String title = jsonObject.optString("TITLE");
			String shareText = jsonObject.optString("TEXT");
			String url = jsonObject.optString("URL");
			String picUrl = jsonObject.optString("ACTIONURL");
			String picWeixinUrl = jsonObject.optString("URLWEIXIN");
			String weiboText = jsonObject.optString("WEIBOTEXT");
			// Only a WebPageBaseActivity host stores the values; for other hosts the parsed fields
			// are dropped.
			if (activity instanceof WebPageBaseActivity)
				((WebPageBaseActivity) activity).setShareParameter(title, url,
						shareText, picUrl, picWeixinUrl, weiboText);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void openVideoForActivity(String url, String descriptor,
			int direction) {
		if (activity == null) {
			return;
		}
		// VideoPlayActivity must read the info under the same "EXTRA_VIDEO_INFO" key; direction
		// becomes the player's orientation.
		Intent intent = new Intent(activity, VideoPlayActivity.class);
		BannerVideoInfo videoInfo = new BannerVideoInfo();
		videoInfo.setmTitle(descriptor);
		videoInfo.setmVideoUrl(url);
		videoInfo.setOrientation(direction);
		intent.putExtra(
				"EXTRA_VIDEO_INFO", videoInfo);
		activity.startActivity(intent);
	}

	@JavascriptInterface
	public void copyText(String content) {
		if (activity == null) {
			return;
		}
		StringUtils.copyText(activity, content);
	}

	@JavascriptInterface
	public void loadNewUrlCurrentPage(String url, String ref) {
		if (activity instanceof WebPageBaseActivity) {
			((WebPageActivity) activity).loadUrl(url, ref);
		}
	}

	@JavascriptInterface
	public void requestOrientation(final int orientation) {
		if (activity != null) {
			// Methods called from JavaScript run on the web view's bridge thread, not the UI
			// thread, so the orientation change is posted to the activity.
			activity.post(new Runnable() {
				@Override
				public void run() {
					activity.setRequestedOrientation(orientation);
				}
			});
		}
	}

	@JavascriptInterface
	public void setFastScrollBarEnable(boolean isEnable) {
		// In MainActivity the flag goes to setFastScrollBtnEnable; in a web page activity it goes
		// to the loading frame's fast-scroll web view, and is skipped when the frame is null.
		if (activity instanceof MainActivity) {
			setFastScrollBtnEnable(isEnable);
		} else if (activity instanceof WebPageBaseActivity) {
			MarketWebViewLoadingFrame webLoadingFrame = ((WebPageBaseActivity) activity)
					.getWebLoadingFrame();
			if (webLoadingFrame != null) {
				webLoadingFrame.getFastScrollWebView().setFastScrollBarEnable(
						isEnable);
			}
		}
	}

	public void setFastScrollBtnEnable(boolean isEnable) {

	}

	@JavascriptInterface
	public String getClientAppInfo() {
		try {
			// Produces JSON such as {"versioncode":12,"version":"1.2"}; any exception while
			// building it returns null instead of partial JSON.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("versioncode", VideoApplication.getVersionCode());
			jsonObject.put("version", VideoApplication.getVersionName());
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取当前网络类型
	 */
	@JavascriptInterface
	public String getNetWorkType() {
		String res = "";
		try {
			// Any throwable from the connectivity lookup is swallowed, and the page gets the empty
			// string.
			res = Connectivity.getInstance(activity).getNetWorkClassName();
		} catch (Throwable e) {
		}
		return res;
	}

	/**
	 * 判断用户视频播放是否静音
	 */
	@JavascriptInterface
	public boolean videoInSilentMode() {
		return SettingsManager.getInstance(activity).isSilencePlay();
	}

	/**
	 * 视频是否开启自己播放
	 */
	@JavascriptInterface
	public int getAutoPlayType() {
		return SettingsManager.getInstance(activity).getVideoAutoPlayFlag();
	}

	/**
	 * json格式为： { POST: 0, //0直接调用postCallback, 1为强制在主线程调用postCallback
	 * CALLBACK : "aaa" //java中调用postCallback的字符串 }
	 * 
	 * @param json
	 */
	@JavascriptInterface
	public void postCallback(String json) {
		try {
			LogUtils.e("JavascriptInterface postCallback " + json);
			JSONObject jsonObject = new JSONObject(json);
			// A missing CALLBACK key gives null here instead of an empty string.
			final String callback = jsonObject.optString("CALLBACK", null);
			if (!StringUtils.isEmpty(callback)) {
				// A POST of 1 posts invokeJs to the activity; any other value, including an absent
				// key, runs it on the calling thread. Example:
				// {"POST":1,"CALLBACK":"javascript:f()"} posts loadUrl("javascript:f()").
				int isPost = jsonObject.optInt("POST", 0);
				if (isPost == 1) {
					activity.post(new Runnable() {
						@Override
						public void run() {
							invokeJs(callback);
						}
					});
				} else {
					invokeJs(callback);
				}
			}
		} catch (Throwable e) {
			// Malformed JSON and errors from invokeJs are logged and not passed back to the page.
			LogUtils.e(e);
		}
	}

	private void invokeJs(String func) {
		// The string goes to the web view's loadUrl unchanged, so it must be a loadable URL such
		// as a javascript: URL; hosts without a loading frame or web view drop it.
		if (!(activity instanceof WebPageBaseActivity)) {
			return;
		}
		MarketWebViewLoadingFrame webLoadingFrame = ((WebPageBaseActivity) activity)
				.getWebLoadingFrame();
		if (webLoadingFrame != null && webLoadingFrame.getWebView() != null) {
			webLoadingFrame.getWebView().loadUrl(func);
			LogUtils.e("JavascriptInterface invokeJs 活动內览等 " + func);
		}
	}

	protected void showShareDialog(String title, String url, String content,
			String imgUrl, String imgWeixinUrl) {

	}

	public String getJavaScriptInterfaceName() {
		return INTERFACE_NAME;
	}

	/**
	 * Hides the soft keyboard of the page's web view.
	 */
	static class HideSoftInputTask implements Runnable {

		/**
		 * Both fields must be set before run is called, since no constructor sets them and run
		 * dereferences each.
		 */
		AnzhiJavaScriptInterface jsInterface;
		MarketWebViewLoadingFrame webLoadingFrame;

		@Override
		public void run() {
			InputMethodManager inputManager = (InputMethodManager) jsInterface.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The web view's window token selects the window whose keyboard is hidden; flag 0
			// requests no extra hide options.
			inputManager.hideSoftInputFromWindow(webLoadingFrame.getWebView().getWindowToken(), 0);
		}
	}
}
