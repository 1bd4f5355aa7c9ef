/*
 * Drives sharing of a title, text, link and icon from one activity to SMS, WeChat, QQ, Qzone and
 * Weibo. A caller passes the content to share(). On a background thread, share() builds the list
 * of targets enabled in DataPref, then shows a grid dialog on the UI thread. Tapping an entry adds
 * a source tag to the link and hands off to the matching SDK. The field type records the target
 * last used, and every result callback reports that value to the IShareResultListener. The hosting
 * activity must forward onActivityResult here so Weibo SSO and QQ can finish their flows.
 */
package com.quaneza.video.control;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quaneza.video.R;
import com.quaneza.video.adapter.ShareListAdapter;
import com.quaneza.video.async.AsyncImageLoader;
import com.quaneza.video.async.net.CommonTaskExecutor;
import com.quaneza.video.model.AccessTokenInfo;
import com.quaneza.video.model.AppShareInfo;
import com.quaneza.video.model.ShareConfigInfo;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.util.AppManager;
import com.quaneza.video.util.DataPref;
import com.quaneza.video.util.GraphicUtils;
import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.StorageUtils;
import com.quaneza.video.util.StringUtils;
import com.quaneza.video.util.VersionUtils;
import com.quaneza.video.widget.MarketDialog;
import com.quaneza.video.widget.MarketDialogView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Serves as the QQ result listener and as the Weibo and WeChat listener registered with
 * ResponseManager. One instance therefore receives the results of whichever share it started last.
 */
public class ShareManager implements IUiListener, ResponseManager.OnWeiboRespListener, ResponseManager.OnWeixinRespListener {

	/**
	 * Permission scope string passed to AuthInfo when Weibo SSO authorization is needed.
	 */
	private final static String SINA_SCOPE ="email,direct_messages_read,direct_messages_write,"
        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
        + "follow_app_official_microblog," + "invitation_write";
	/**
	 * Result codes passed as the first argument of IShareResultListener.onShareResult.
	 */
	public final static int TYPE_SHARE_RESULT_OK = 1;
	public final static int TYPE_SHARE_RESULT_CANCLE = 2;
	public final static int TYPE_SHARE_RESULT_FAILED = 3;
	/**
	 * Package names put in the dialog bundle under EXTRA_SHARE_APP_PKG when a target cannot be
	 * used.
	 */
	public final static String WEIXIN = "com.tencent.mm";
	public final static String WEIBO = "com.sina.weibo";
	public final static String QQ = "com.tencent.mobileqq";
	public final static String SHARE_WEIBO_ERROR = "SHARE_WEIBO_ERROR";
	/**
	 * Stored under SHARE_WEIBO_ERROR so the dialog can tell a missing Weibo client apart from one
	 * whose API level is refused.
	 */
	public final static int WEIBO_ERROR_UNINSTALL = 1;
	public final static int WEIBO_ERROE_UNSUPPORT = 2 ;
	private ShareListAdapter mShareListAdapter;
	private AccessTokenInfo mAccessToken;
	public static final String EXTRA_SHARE_APP_PKG = "EXTRA_SHARE_APP_PKG";
    public static final String EXTRA_SHARE_APP_NAME = "EXTRA_SHARE_APP_NAME";
	/**
	 * Target of the current share: 0 SMS, 1 Weibo, 2 Qzone, 3 WeChat chat, 4 WeChat moments, 6 QQ
	 * friend. These match the cases in appendUrlParams. It is overwritten by each share and read
	 * later by the result callbacks.
	 */
	public int type = 0;
	public String mShareText;
	public String mShareURL;
	public String mShareIconUrl;
	public String mShareIconUrlWeixin;
	public String postTitle;
	private DataPref mDataPref;
	private IShareResultListener mResultListener;
	private IShareContentCallBack mShareCallBack;
	private ThemeBasedActivity mActivity;
	private MarketDialog mShareDialog;
	private String mShareSMS;
	/**微博认证授权回调类，可用于用户认证 */
	private SsoHandler mSsoHandler;
	/** 微博分享接口实例*/
	private IWeiboShareAPI  mWeiboShareAPI;
	/**
	 * Loaded lazily on the first Weibo tap, then reused by shareToWeibo for the app id and
	 * redirect URL.
	 */
	private ShareConfigInfo weiboConfigInfo = null;
	private boolean mFromBBS;
	/**
	 * Both click flags are reset on every dialog tap and set only by the matching branch.
	 * onActivityResult then forwards results only to the SDK that was actually used.
	 */
	private boolean isWeiboClick = false;
	/**
	 * Written on a worker thread and read by shareToWeixin, which may run later on the UI thread.
	 */
	private Drawable mWXDrawable = null;
	
	/**
	 * Static and set true after each QQ friend share. Nothing in this class ever resets it.
	 */
	public static boolean hasSharedByQQ = false;
	private Tencent mTencent;
	private boolean isTencentClick = false;
	
	/**
	 * Lets the caller supply text for each target type. getShareTitle and getShareText fall back
	 * to the stored title and text when the callback returns an empty value.
	 */
	public interface IShareContentCallBack {
		String getShareTitle(int type);
		String getShareText(int type);
	}
	
	/**
	 * The shareType argument is the value of the type field when the result arrives.
	 */
	public interface IShareResultListener {
		void onShareResult(int result, int shareType);
	}
	
	public ShareManager(ThemeBasedActivity act) {
		mActivity = act;
		mDataPref = DataPref.getInstance(mActivity);
	}
	
	/**
	 * Only stores the values. Nothing is shown until getSharedExtraList runs.
	 */
	public void setShareParams(String title, String shareIconUrl, String shareText, String shareUrl, String shareIconUrlWeixin,
			IShareContentCallBack shareCallBack, IShareResultListener resultListener) {
		postTitle = title;
		mShareIconUrl = shareIconUrl;
		mShareText = shareText;
		mShareURL = shareUrl;
		mShareIconUrlWeixin = shareIconUrlWeixin;
		mShareCallBack = shareCallBack;
		mResultListener = resultListener;
	}
	
	/**
	 * Combines storing the parameters with starting the asynchronous list build. The dialog
	 * appears later, once the worker thread posts back.
	 */
	public void share(String title, String shareIconUrl, String shareText, String shareUrl, String shareIconUrlWeixin,
			IShareContentCallBack shareCallBack, IShareResultListener resultListener) {
		setShareParams(title, shareIconUrl, shareText, shareUrl, shareIconUrlWeixin, shareCallBack, resultListener);
		
		getSharedExtraList();
	}
	
	public void setFromBBS(boolean fromBBS) {
		mFromBBS = fromBBS;
	}
	
	public String getSMSText(){
		return mShareSMS;
	}
	public void setShareSMSText(String shareSMSContent) {
		this.mShareSMS = shareSMSContent;
	}
	/**
	 * Runs on CommonTaskExecutor because the package manager query and the preference reads are
	 * done off the UI thread. Entries are added in a fixed order: WeChat chat, WeChat moments, QQ
	 * friend, Qzone, Weibo, then SMS. Each is marked installed without checking for its app.
	 */
	public final void getSharedExtraList() {
		CommonTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				AppManager.getInstance(mActivity);
				final Vector<AppShareInfo> result = new Vector<AppShareInfo>();
				
				// weixin
				if(mDataPref.getSwitchShareApp(1)){
					AppShareInfo appInfo = new AppShareInfo();
					appInfo.setInstalled(true);
					appInfo.setAppType(3);
					appInfo.setName(mActivity.getThemeString(R.string.weixin_friend_title));
					appInfo.setIconUrl(mDataPref.getWeiXinShareInfo().getIconUrl1());
					result.add(appInfo);
				}	
				if(mDataPref.getSwitchShareApp(1)){
					AppShareInfo appInfo = new AppShareInfo();
					appInfo.setInstalled(true);
					appInfo.setAppType(4);
					appInfo.setName(mActivity.getThemeString(R.string.weixin_friend_circle_title));
					appInfo.setIconUrl(mDataPref.getWeiXinShareInfo().getIconUrl2());
					result.add(appInfo);
				}
				
				//qq
				if(mDataPref.getSwitchShareApp(4)){
					AppShareInfo appInfo = new AppShareInfo();
					appInfo.setInstalled(true);
					appInfo.setAppType(6);
					appInfo.setName(mActivity.getThemeString(R.string.qqfriend_title));
					appInfo.setIconUrl(mDataPref.getQQZoneShareInfo().getIconUrl2());
					result.add(appInfo);
				}
				if(mDataPref.getSwitchShareApp(8)){
					AppShareInfo appInfo = new AppShareInfo();
					appInfo.setInstalled(true);
					appInfo.setAppType(2);
					appInfo.setName(mActivity.getThemeString(R.string.qqzone_title));
					appInfo.setIconUrl(mDataPref.getQQZoneShareInfo().getIconUrl1());
					result.add(appInfo);
				}
				
				//weibo
				if(mDataPref.getSwitchShareApp(16)){
					AppShareInfo appInfo = new AppShareInfo();
					appInfo.setInstalled(true);
					appInfo.setAppType(1);
					appInfo.setName(mActivity.getThemeString(R.string.weibo_title));
					appInfo.setIconUrl(mDataPref.getSinaShareInfo().getIconUrl1());
					result.add(appInfo);
				}
				//sms share
				if(mDataPref.getSwitchShareApp(32)){
					final Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("smsto://1000"));
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					final List<ResolveInfo> list = mActivity.getPackageManager().queryIntentActivities(intent, 0);
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							final ResolveInfo info = list.get(i);
							if (info.activityInfo != null) {
								final ApplicationInfo appInfo = info.activityInfo.applicationInfo;
								if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
									AppShareInfo shareItem = new AppShareInfo();
									final String name = appInfo.loadLabel(mActivity.getPackageManager()).toString();
									shareItem.setName(name);
									shareItem.setInfo(info);
									shareItem.setInstalled(true);
									shareItem.setAppType(0);
									result.add(shareItem);
									
									break;
								}
							}
						}
					}
				}
				// The dialog must be built on the UI thread, so the finished list is posted back
				// through the activity.
				mActivity.post(new Runnable() {
                    @Override
                    public void run() {
                    	createShareExtraListDialog(result);
                    }
                });
			}
		});
	}
	
	/**
	 * Returns without showing anything if a share dialog is already open. It also returns if the
	 * share text or URL is empty, and in that case the prepared list is discarded.
	 */
	private void createShareExtraListDialog(final Vector<AppShareInfo> result) {
		if (mShareDialog != null && mShareDialog.isShowing()) {
			return;
		}
		if (StringUtils.isEmpty(mShareText) || StringUtils.isEmpty(mShareURL)) {
			return;
		}
		mShareListAdapter = new ShareListAdapter(mActivity, result);

		MarketDialog.Builder b = new MarketDialog.Builder(mActivity);
		b.setTitle(mActivity.getThemeString(R.string.share_dialog_title));
		b.setGridContent(mShareListAdapter);
		b.setButtonsVisible(false);
		mShareDialog =  b.create();
		MarketDialogView dialogView = mShareDialog.getDialogView();
		dialogView.setTitleExitVisible(true);
		GridView content = (GridView) dialogView.getContentView();
		int listPadding = mActivity.getThemeDimensionPixel(R.dimen.dlg_share_list_padding);
		content.setPadding(0, listPadding, 0, listPadding);
		content.setVerticalSpacing(mActivity.getThemeDimensionPixel(R.dimen.dlg_share_list_vertical_spacing));
		content.setSelector(R.drawable.nothing);
		content.setBackgroundDrawable(null);
		content.setCacheColorHint(0);
		
		// Each tap closes the dialog first, then branches on the entry's app type. Unknown types
		// do nothing beyond closing the dialog.
		content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mShareDialog.dismissSafe();
				Bundle displayBundle = new Bundle();
				isWeiboClick = false;
				isTencentClick = false;
				AppShareInfo info = result.get(position);
				String shareURL = appendUrlParams(info.getAppType(), mShareURL);
				if (info.getAppType() == 0) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					String msg = "";
			        // With no custom SMS text, the body is title + text + tagged URL, with the
			        // title only if it is non-empty. Otherwise the custom SMS text is used with
			        // only the azpid pair appended.
			        if (StringUtils.isEmpty(getSMSText())) {
			            msg = mShareText + shareURL;
			            if (!StringUtils.isEmpty(postTitle)) {
			                msg = postTitle + msg;
			            }
			        } else {
			            msg = getSMSText() + "&azpid=21";
			        }
					intent.putExtra("android.intent.extra.TEXT", msg);
					intent.putExtra("sms_body", msg);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(new ComponentName(info.getInfo().activityInfo.packageName, info.getInfo().activityInfo.name));
					mActivity.startActivity(intent);
					type = 0;
					// SMS apps give no result callback, so an observer on ResponseManager.URI_SMS
					// reports the outcome instead. A new observer is registered on every SMS tap.
					mActivity.getContentResolver().registerContentObserver(ResponseManager.URI_SMS, true,
							new ResponseManager.ShareSmsObserver(mActivity, mResultListener));
				} else if (info.getAppType() == 3 
						|| info.getAppType() == 4) {
					if (info.isInstalled()) {
						// Loading the WeChat thumbnail may hit the network, so it runs on a worker
						// thread.
						CommonTaskExecutor.execute(new Runnable() {
							@Override
							public void run() {
								mWXDrawable = null;
								if(!StringUtils.isEmpty(mShareIconUrlWeixin)){
									mWXDrawable =  getShareAppIcon(mShareIconUrlWeixin);
								}
								// On Marshmallow and later the WeChat call is posted to the UI
								// thread. On older versions it runs directly on the worker thread.
								if(VersionUtils.hasMarshmallow()){
									mActivity.post(new Runnable() {
	                                    @Override
	                                    public void run() {
	                                    	shareToWeixin(info, mWXDrawable);
	                                    }
	                                });
								}else {
									shareToWeixin(info, mWXDrawable);
								}
								
							}
						});
					} else {
						displayBundle.putString(EXTRA_SHARE_APP_NAME, mActivity.getThemeString(R.string.share_weixin_name));
						displayBundle.putString(EXTRA_SHARE_APP_PKG, WEIXIN);
						mActivity.showDialogSafe(ThemeBasedActivity.DIALOG_SHARE_APP_UNINSTALLED, displayBundle);
					}
				} else if (info.getAppType() == 1) {
					if (info.isInstalled()) {
						// Any exception from creating or probing the Weibo API leaves the support
						// flag false, which leads to the unsupported dialog below.
						if(weiboConfigInfo == null){
							weiboConfigInfo = mDataPref.getSinaShareInfo();
						}
						boolean isSuportWeixinSdk = false;
						try {
							// 创建微博分享接口实例
							mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mActivity, weiboConfigInfo.getAppId());
							// 检查微博客户端环境是否正常
							isSuportWeixinSdk = mWeiboShareAPI.isWeiboAppSupportAPI();
						} catch (Exception e) {
							LogUtils.e("Weibo Environment Not support!");
						}
						// A supported client is still refused when it reports this one specific
						// API level. That case also gets the unsupported dialog.
						if (isSuportWeixinSdk && mWeiboShareAPI.getWeiboAppSupportAPI() != 10350) {
							mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
							isWeiboClick = true;
							shareToWeibo(info);
						} else {
							displayBundle.putString(EXTRA_SHARE_APP_NAME, mActivity.getThemeString(R.string.share_weibo_name));
							displayBundle.putString(EXTRA_SHARE_APP_PKG, WEIBO);
							displayBundle.putInt(SHARE_WEIBO_ERROR, WEIBO_ERROE_UNSUPPORT);
							mActivity.showDialogSafe(ThemeBasedActivity.DIALOG_SHARE_APP_UNINSTALLED, displayBundle);
						}
					} else {
						displayBundle.putString(EXTRA_SHARE_APP_NAME, mActivity.getThemeString(R.string.share_weibo_name));
						displayBundle.putString(EXTRA_SHARE_APP_PKG, WEIBO);
						displayBundle.putInt(SHARE_WEIBO_ERROR, WEIBO_ERROR_UNINSTALL);
						mActivity.showDialogSafe(ThemeBasedActivity.DIALOG_SHARE_APP_UNINSTALLED, displayBundle);
					}
				} else if (info.getAppType() == 2 || info.getAppType() == 6) {
					// QQ分享
					if (info.isInstalled()) {
						// The Tencent instance is created once, using the Qzone config app id, and
						// is reused for both QQ friend and Qzone shares.
						isTencentClick = true;
						ShareConfigInfo shareItem = mDataPref.getQQZoneShareInfo();
						if (mTencent == null) {
							mTencent = Tencent.createInstance(shareItem.getAppId(), mActivity.getApplicationContext());
						}
						shareToQq(info);
					} else {
						displayBundle.putString(EXTRA_SHARE_APP_NAME, mActivity.getThemeString(R.string.share_qq_name));
						displayBundle.putString(EXTRA_SHARE_APP_PKG, QQ);
						mActivity.showDialogSafe(ThemeBasedActivity.DIALOG_SHARE_APP_UNINSTALLED, displayBundle);
					}
				}
			}
		});
		mActivity.showDialogSafe(5, mShareDialog);
	}
	
	/**
	 * Registers this object for Weibo responses and loads the saved token. If the token is invalid
	 * it runs SSO authorization first and sends the share only after that succeeds. Any exception
	 * is only logged, so the user sees nothing.
	 */
	protected void shareToWeibo(AppShareInfo info) {
		// 注册微博分享callback
		ResponseManager.getInstance().setWeiboRespListener(this);
		type = 1;
		mAccessToken = mDataPref.getSinaAccessToken();
		try {
			if(!isAccessTokenValid()){
				AuthInfo authInfo = new AuthInfo(mActivity, weiboConfigInfo.getAppId(), weiboConfigInfo.getRedirectUrl(), SINA_SCOPE);
				mSsoHandler = new SsoHandler(mActivity, authInfo);
				//进行授权认证
				mSsoHandler.authorize(new WeiboAuthListener() {
					
					@Override
					public void onWeiboException(WeiboException arg0) {
						mActivity.showToastSafe(mActivity.getThemeString(R.string.weibo_share_author_error), 0);
					}
					
					@Override
					@SuppressLint("NewApi")
					public void onComplete(Bundle bundle) {
						// On a valid session, the uid, token and expiry are copied into the saved
						// token with the current time as its timestamp. Then the share is sent. On
						// an invalid session only the error code, if any, is shown.
						Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
						if(accessToken.isSessionValid()){
							mAccessToken.setOpenId(accessToken.getUid());
							mAccessToken.setToken(accessToken.getToken());
							mAccessToken.setExpiresTime(accessToken.getExpiresTime());
							mAccessToken.setTimeStamp(System.currentTimeMillis());
							mDataPref.setSinaAccessToken(mAccessToken);
							sendWeiboShare(true, true, false, false, false, false);
						}else {
							// 当您注册的应用程序签名不正确时，就会收到错误code，请确保签名正确
			                String code = bundle.getString("code");
			                if(code != null){
			                	mActivity.showToastSafe(mActivity.getThemeString(R.string.weibo_share_author_sign_error) + ", " + code, 0);
			                }
						}
					}
					
					@Override
					public void onCancel() {
						mActivity.showToastSafe(mActivity.getThemeString(R.string.weibo_share_author_cancle), 0);
					}
				});
			}else {
				sendWeiboShare(true, true, false, false, false, false);
			}	
		} catch (Exception e) {
			LogUtils.d(e.toString());
		}
	}
	
	/**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * 注意：当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息，
     * 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
     * @param hasText    分享的内容是否有文本
     * @param hasImage   分享的内容是否有图片
     * @param hasWebpage 分享的内容是否有网页
     * @param hasMusic   分享的内容是否有音乐
     * @param hasVideo   分享的内容是否有视频
     * @param hasVoice   分享的内容是否有声音
     */
    protected void sendWeiboShare(boolean hasText, boolean hasImage, 
            boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
        // 检查微博客户端环境是否正常
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
                sendWeiboMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
            } else {
                sendWeiboMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
            }    
        } else {
        	mActivity.showToastSafe(mActivity.getThemeString(R.string.weibo_share_version_error), 0);
        }
    }
    
    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * 当{@link IWeiboShareAPI#getWeiboAppSupportAPI()} < 10351 时，只支持分享单条消息，即
     * 文本、图片、网页、音乐、视频中的一种，不支持Voice消息。
     * @param hasText    分享的内容是否有文本
     * @param hasImage   分享的内容是否有图片
     * @param hasWebpage 分享的内容是否有网页
     * @param hasMusic   分享的内容是否有音乐
     * @param hasVideo   分享的内容是否有视频
     */
    protected void sendWeiboMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
            boolean hasMusic, boolean hasVideo) {
        // 1. 初始化微博的分享消息
        final WeiboMessage message = new WeiboMessage();
        // WeiboMessage holds a single media object. The text set here is replaced by the image
        // whenever an image object can be built.
        if (hasText) {
            message.mediaObject = buildWeiboTextObject();
        }
        if (hasImage) {
        	// Building the image may download it, so the request is built and sent from a worker
        	// thread on this path.
        	CommonTaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					ImageObject temp = buildWeiboImageObject();
					if(temp != null) 
					  message.mediaObject = temp;
					
					// 2. 初始化从第三方到微博的消息请求
					SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
					// 用transaction唯一标识一个请求
					request.transaction = String.valueOf(System.currentTimeMillis());
					request.message = message;
					
					// 3. 发送请求消息到微博，唤起微博分享界面
					mWeiboShareAPI.sendRequest(mActivity, request);
				}
			});
        }else {
        	
	        // 2. 初始化从第三方到微博的消息请求
	        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
	        // 用transaction唯一标识一个请求
	        request.transaction = String.valueOf(System.currentTimeMillis());
	        request.message = message;
	        
	        // 3. 发送请求消息到微博，唤起微博分享界面
	        mWeiboShareAPI.sendRequest(mActivity, request);
        }
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * @param hasText    分享的内容是否有文本
     * @param hasImage   分享的内容是否有图片
     * @param hasWebpage 分享的内容是否有网页
     * @param hasMusic   分享的内容是否有音乐
     * @param hasVideo   分享的内容是否有视频
     * @param hasVoice   分享的内容是否有声音
     */
    protected void sendWeiboMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
            boolean hasMusic, boolean hasVideo, boolean hasVoice) {
  
        // 1. 初始化微博的分享消息
        final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Unlike the single-message path, text and image go into separate slots here and are sent
        // together.
        if (hasText) {
            weiboMessage.textObject = buildWeiboTextObject();
        }
        
        // Same threading as the single-message path: the image is built on a worker thread and the
        // request is sent from there.
        if (hasImage) {
        	CommonTaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					ImageObject temp = buildWeiboImageObject();
					if(temp != null) 
				      weiboMessage.imageObject = temp;
					
					// 2. 初始化从第三方到微博的消息请求
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					// 用transaction唯一标识一个请求
					request.transaction = String.valueOf(System.currentTimeMillis());
					request.multiMessage = weiboMessage;

					// 3. 发送请求消息到微博，唤起微博分享界面
					mWeiboShareAPI.sendRequest(mActivity, request);
				}
			});
        }else {
	        // 2. 初始化从第三方到微博的消息请求
	        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
	        // 用transaction唯一标识一个请求
	        request.transaction = String.valueOf(System.currentTimeMillis());
	        request.multiMessage = weiboMessage;
	        
	        // 3. 发送请求消息到微博，唤起微博分享界面
	        mWeiboShareAPI.sendRequest(mActivity, request);
        }
    }

    /**
     * 判断之前保存的授权信息是否有效
     */
    protected boolean isAccessTokenValid() {
    	// Treats the expiry as a span of milliseconds measured from the saved timestamp. Example:
    	// a timestamp 3,600,000 ms old and an expiry of 7,200,000 is valid. A zero expiry, a zero
    	// timestamp or an empty token is always invalid.
    	String token = mAccessToken.getToken();
    	long expires = mAccessToken.getExpiresTime();
    	long timeStamp = mAccessToken.getTimeStamp();
        boolean b = !StringUtils.isEmpty(token) && expires != 0 && timeStamp != 0 && 
                (System.currentTimeMillis() - timeStamp) <= expires;
        return b;
    }
    
    /**
     * 创建文本消息对象。
     * 
     * @return 文本消息对象。
     */
    protected TextObject buildWeiboTextObject() {
        TextObject textObject = new TextObject();
        textObject.title = getShareTitle(1);
        textObject.text = getShareText(1);
        return textObject;
    }
    
    /**
     * 创建图片消息对象。
     * 
     * @return 图片消息对象。
     */
    protected ImageObject buildWeiboImageObject() {
        // Returns null when the icon cannot be loaded or is not a BitmapDrawable, or when the
        // cached file is missing, empty or over 10 MB. Weibo then gets a text-only share.
        Drawable shareIcon = getShareAppIcon(mShareIconUrl);
        if(shareIcon != null && shareIcon instanceof BitmapDrawable){
        	ImageObject imageObject = new ImageObject();
	        Bitmap iconBitmap = ((BitmapDrawable)shareIcon).getBitmap();
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
			iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			// The PNG bytes are decoded back into a bitmap so the JPEG re-encoding below starts
			// from the same image that was compressed.
			Bitmap tempBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));  
			byte[] byteArray = baos.toByteArray();  
			try {
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}  
			int quality = 100;
			// Only for BBS shares over 32 KB: re-encodes as JPEG at quality 100, 90, 80, 70 and
			// 60, stopping early once under the limit. At most five passes run.
			while(mFromBBS && quality > 50 && byteArray != null && byteArray.length > 32 * 1024){
				byteArray = GraphicUtils.bmpToByteArray(tempBitmap, quality, Bitmap.CompressFormat.JPEG);
				quality = quality - 10;
				if(byteArray != null){
					LogUtils.i("msg.thumbData:" + byteArray.length /1024 + "k" + ", quality=" + quality);
				}
			}
			// Quality below 100 means the loop re-encoded the image. The smaller bytes are then
			// saved under the URL hash, so imagePath points to the reduced file.
			if(quality < 100 && byteArray != null){
				int size = byteArray.length; 
				Object[] params = new Object[]{new ByteArrayInputStream(byteArray), size};
				StorageUtils.saveIcon(mActivity.getBaseContext(), String.valueOf(mShareIconUrl.hashCode()), params);
			}
	        imageObject.imageData = byteArray;
	        imageObject.imagePath = StorageUtils.getIconCacheOrSDCardPath(mActivity.getBaseContext(), String.valueOf(mShareIconUrl.hashCode()));
	        try {
	        	File file = new File(imageObject.imagePath);
	        	if(!file.exists() || file.length() == 0 || file.length() > 10 * 1024 * 1024){
	        		return null;
	        	}
	        } catch (Exception e) {
	        	return null;
	        }
	        
	        return imageObject;
        }
        return null;
    }
    
	/**
	 * Does nothing unless the Tencent instance was created on a QQ tap. Type 2 goes to Qzone with
	 * a list of image URLs. Type 6 goes to a QQ friend with a single image URL.
	 */
	protected void shareToQq(AppShareInfo info) {
		if (mTencent == null) {
			return;
		}
		Bundle params = new Bundle();
		type = info.getAppType();
		ResponseManager.SHARE_TYPE = type;
		String shareURL = appendUrlParams(info.getAppType(), mShareURL);

		if (type == 2) {
			params.putString("title", getShareTitle(type));
			params.putString("summary", getShareText(type));
			params.putString("targetUrl", shareURL);
			params.putInt("req_type", 1);
			ArrayList<String> imageUrlForQzone = new ArrayList<String>();
			if (!StringUtils.isEmpty(mShareIconUrl)) {
				imageUrlForQzone.add(mShareIconUrl);
			}
			params.putStringArrayList("imageUrl", imageUrlForQzone);
			mTencent.shareToQzone(mActivity, params, this);
		} else if (type == 6) {
			// Type 6 sets a single imageUrl string, not the list used for Qzone, and adds an
			// appName built from the app label and the Tencent app id.
			params.putInt("req_type", 1);
			params.putString("title", getShareTitle(type));
			params.putString("summary", getShareText(type));
			params.putString("targetUrl", shareURL);
			if (!StringUtils.isEmpty(mShareIconUrl)) {
				params.putString("imageUrl", mShareIconUrl);
			}
			params.putString("appName", mActivity.getString(R.string.app_name) + mTencent.getAppId());
			mTencent.shareToQQ(mActivity, params, this);
			hasSharedByQQ = true;
		}
	}
	
	
	/**
	 * Callbacks from the QQ SDK for both QQ friend and Qzone shares. Each reports the current type
	 * to the listener, if one is set.
	 */
	@Override
	public void onCancel() {
		LogUtils.e("qq分享取消");
		if(mResultListener != null){
			mResultListener.onShareResult(TYPE_SHARE_RESULT_CANCLE, type);
		}
	}

	@Override
	public void onError(UiError arg0) {
		LogUtils.e("qq 分享错误");
		if(mResultListener != null){
			mResultListener.onShareResult(TYPE_SHARE_RESULT_FAILED, type);
		}
	}

	@Override
	public void onComplete(Object arg0) {
		LogUtils.e("qq == 分享成功");
		if(mResultListener != null){
			mResultListener.onShareResult(TYPE_SHARE_RESULT_OK, type);
		}
	}
	
	
	@Override
	public void onWeiboResp(BaseResponse response) {
		// Weibo codes 0, 1 and 2 map to OK, cancel and failed. Any other code is logged nowhere
		// and reaches no listener.
		switch (response.errCode) {
		case 0:
			if(mResultListener != null){
				mResultListener.onShareResult(TYPE_SHARE_RESULT_OK, type);
			}
			LogUtils.e("微博分享成功");
			break;
		case 1:
			if(mResultListener != null){
				mResultListener.onShareResult(TYPE_SHARE_RESULT_CANCLE, type);
			}
			LogUtils.e("微博分享取消");
			break;
		case 2:
			if(mResultListener != null){
				mResultListener.onShareResult(TYPE_SHARE_RESULT_FAILED, type);
			}
			LogUtils.e("微博分享失败");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onWeixinResp(BaseResp response) {
		final int errCode = response.errCode;
		// WeChat code 0 is success, -2 is reported as cancel and -3 as failed. Other codes produce
		// no callback.
		switch (errCode) {
		case 0:
			if(mResultListener != null){
				mResultListener.onShareResult(TYPE_SHARE_RESULT_OK, type);
			}
			LogUtils.e("微信分享成功");
			break;
		case -2:
			LogUtils.e("微信分享失败");
			if(mResultListener != null){
				mResultListener.onShareResult(TYPE_SHARE_RESULT_CANCLE, type);
			}
			break;
		case -3:
			LogUtils.e("微信分享失败");
			if(mResultListener != null){
				mResultListener.onShareResult(TYPE_SHARE_RESULT_FAILED, type);
			}
			break;
		default:
			break;
		}	
	}
	
	//将授权和分享结果转交给微博、QQ的SDK处理
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Weibo SSO is forwarded only after a Weibo tap, and only when a handler exists and the
        // result carries data.
        if(isWeiboClick && mSsoHandler != null && intent != null){
        	mSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
        }
        // Tencent's result hook is called for every activity result after a QQ tap, including ones
        // that belong to other requests.
        if (isTencentClick) {
        	Tencent.onActivityResultData(requestCode, resultCode, intent, this);
        }
    }
	
	protected void shareToWeixin(AppShareInfo info, Drawable drawable) {
		// 注册微信分享callback
		ResponseManager.getInstance().setWeixinRespListener(this);
		// Creates and registers the WeChat API with the configured app id on every call, then
		// builds a webpage message whose URL is tagged for the chosen scene.
		type = info.getAppType();
		ShareConfigInfo shareItem = mDataPref.getWeiXinShareInfo();
		final IWXAPI api = WXAPIFactory.createWXAPI(mActivity, shareItem.getAppId(), true);
		api.registerApp(shareItem.getAppId()); // 将appid 注册到微信

		final WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = appendUrlParams(info.getAppType(), mShareURL);
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = getShareTitle(type);
		msg.description = getShareText(type);
		// Without a drawable, the message is sent with no thumbnail.
		if (drawable != null) {
			if(mFromBBS){
				Bitmap tempBitmap = GraphicUtils.drawableToBitmap(drawable);
				byte[] bytes = null;
				int quality = 100;
				// First pass is PNG at 100. While the data is still over 32 KB it switches to JPEG
				// at 90, 80, 70 and 60, giving at most five encodes.
				do{
					bytes = GraphicUtils.bmpToByteArray(tempBitmap, quality, quality < 100 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG);
					quality = quality - 10;
					if(bytes != null){
						LogUtils.i("msg.thumbData:" + bytes.length /1024 + "k" + ", quality=" + quality);
					}
				}while(quality > 50 && bytes != null && bytes.length > 32 * 1024);
				msg.thumbData = bytes;
			} else {
				// Outside BBS shares the thumbnail is sent at its default encoding with no size
				// reduction.
				Bitmap iconBitmap = GraphicUtils.drawableToBitmap(drawable);
				byte[] byteArray = GraphicUtils.bmpToByteArray(iconBitmap);
				msg.thumbData = byteArray;
				LogUtils.i(byteArray.length /1024 + "====");
			}
		}

		msg.mediaObject = webpage;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "vshare" + ":" + System.currentTimeMillis();
		req.message = msg;
		// Type 3 targets a chat and type 4 targets moments. Any other type leaves the SDK's
		// default scene.
		if (type == 3) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (type == 4) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		// Set just before sending so ResponseManager knows which target the pending response
		// belongs to.
		ResponseManager.SHARE_TYPE = type;
		api.sendReq(req);
	}
	
	/**
	 * @Description:  get app's icon image for share
	 */
	private synchronized Drawable getShareAppIcon(String url) {
		// Synchronized because worker threads from Weibo and WeChat taps may load icons at the
		// same time. It checks the local cache under the URL's hash first and downloads only on a
		// miss. A null URL throws here.
		String cacheKey = String.valueOf(url.hashCode());
		Drawable shareIcon = AsyncImageLoader.loadLocalImage(mActivity, cacheKey, false);
		if(shareIcon == null){
			if(mFromBBS){
				shareIcon = AsyncImageLoader.downloadImage(mActivity, cacheKey, url, false, AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD, false);
			}else {
				shareIcon = AsyncImageLoader.downloadImage(mActivity, cacheKey, url, false);
			}
		}
		return shareIcon;
	}
	
	/**
	 * Returns the callback's title for this type when it is non-empty, and otherwise the stored
	 * title, which may itself be null.
	 */
	public String getShareTitle(int type){
		if(mShareCallBack != null){
			String title = mShareCallBack.getShareTitle(type);
			if(!StringUtils.isEmpty(title)){
				return title;
			}
		}
		return postTitle;
		
	}
	/**
	 * Same fallback rule as getShareTitle, applied to the body text.
	 */
	public String getShareText(int type){
		if(mShareCallBack != null){
			String text = mShareCallBack.getShareText(type);
			if(!StringUtils.isEmpty(text)){
				return text;
			}
		}
		return mShareText;
		
	}
	
	public static String appendUrlParams(int type, String url) {
		StringBuilder postParams = new StringBuilder();
		postParams.append(url);
		// Chooses the separator so the tag extends an existing query rather than starting a second
		// one.
		if (url.indexOf('?') != -1) {
			postParams.append('&');
		} else {
			postParams.append('?');
		}
		// Type 5 and any other unlisted value produce azfrom=UN.
		switch (type) {
			case 0:
				postParams.append("azfrom").append('=')
						.append("sms");
				break;
			case 1:
				String sina = "weibo";
				postParams.append("azfrom").append('=')
						.append(sina);
				break;
			case 2:
				String qqzone = "qqzone";
				postParams.append("azfrom").append('=')
						.append(qqzone);
				break;
			case 3:
				String weixin_friend = "weixinfriend";
				postParams.append("azfrom").append('=')
						.append(weixin_friend);
				break;
			case 4:
				String weixin_circle= "weixincircle";
				postParams.append("azfrom").append('=')
						.append(weixin_circle);
				break;
			case 6:
				String qq_friend= "qqfriend";
				postParams.append("azfrom").append('=')
						.append(qq_friend);
				break;
			default:
				String un = "UN";
				postParams.append("azfrom").append('=')
						.append(un);
				break;
		}
		postParams.append('&').append("azpid").append('=')
					.append("21");
		return postParams.toString();
	}
	
}
