/*
 * Relays share results back to whoever started them. A lazily created singleton keeps one Weibo
 * and one Weixin listener, and the notice methods forward a non-null SDK response to the current
 * listener. ShareSmsObserver watches the SMS provider after an SMS share. The first outbox change
 * reports success to its web page or listener, and a three-minute timer stops watching if no
 * change arrives.
 */
package com.quaneza.video.control;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.quaneza.video.app.VideoApplication;
import com.quaneza.video.ui.MainActivity;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.ui.WebPageBaseActivity;
import com.quaneza.video.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 处理一些操作后的回调监听，比如微信，微博的回调。 短信的几分钟回调
 */
public class ResponseManager {
	public static int SHARE_TYPE = -1;
	
    /**
     * volatile so a listener set on one thread is seen by the thread that delivers the response.
     * Setting a new listener replaces the old one.
     */
    private volatile OnWeiboRespListener mWeiboRespListener;
    private volatile OnWeixinRespListener mWeixinRespListener;

    private static ResponseManager mInstance;

    private ResponseManager() {
    }

    public static ResponseManager getInstance() {
        if (mInstance == null) {
            mInstance = new ResponseManager();
        }
        return mInstance;
    }

    
    public  void setWeiboRespListener(OnWeiboRespListener listener) {
        this.mWeiboRespListener = listener;
    }
    
    public  void setWeixinRespListener(OnWeixinRespListener listener) {
        this.mWeixinRespListener = listener;
    }
    
    public void noticeWeiboResp(BaseResponse baseResponse) {
    	// With no listener or a null response, the callback is dropped silently.
    	if (mWeiboRespListener != null && baseResponse != null) {
    		mWeiboRespListener.onWeiboResp(baseResponse);
    	}
    }
    
    public void noticeWeixinResp(BaseResp baseResp) {
    	if (mWeixinRespListener != null && baseResp != null) {
    		mWeixinRespListener.onWeixinResp(baseResp);
    	}
    }
    
    
    public interface OnWeiboRespListener {
    	public  void onWeiboResp(BaseResponse baseResponse);
    }
    
    public interface OnWeixinRespListener {
    	public  void onWeixinResp(BaseResp baseResp);
    }
    
    
    public static final Uri URI_SMS_OUTBOX = Uri.parse("content://sms/outbox");
    public static final Uri URI_SMS = Uri.parse("content://sms");
    
    /**
     * 1000 * 60 * 3 = 180000 ms, the three-minute watch window.
     */
    private static final long    SMS_MONITOR_TIME = 1000 * 60 * 3;
    
    @SuppressLint("SimpleDateFormat")
	public static final  class ShareSmsObserver extends ContentObserver {
    	/**
    	 * volatile because onChange, dispatched without a Handler, and the delayed timeout
    	 * runnable can run on different threads.
    	 */
    	private volatile boolean  isChange = false;
    	private ContentResolver   resolver = null;
    	private ThemeBasedActivity activity = null;
    	private ShareManager.IShareResultListener mListernr;
    	
    	public ShareSmsObserver(ThemeBasedActivity activity) {
			// A null Handler makes ContentObserver call onChange directly on the notifying thread
			// rather than through a Looper.
			super(null);
			this.activity = activity;
			if (activity instanceof MainActivity) {
				mainActivity = (MainActivity) activity;
			}
			resolver = activity.getContentResolver();
			// 超时后若未发送短信则取消监控
	        VideoApplication.getApplication().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// If no outbox change was seen within the window, the observer unregisters
					// itself and drops the MainActivity reference; otherwise onChange has already
					// unregistered it.
					if (!isChange) {
						mainActivity = null;
						resolver.unregisterContentObserver(ShareSmsObserver.this);
					}
				}
			}, SMS_MONITOR_TIME);			
		}
    	
    	/**
    	 * Static, so every observer shares one field. The latest MainActivity passed in wins, and
    	 * either path of any observer clears it.
    	 */
    	private static MainActivity mainActivity;
    	public ShareSmsObserver(ThemeBasedActivity activity, ShareManager.IShareResultListener listernr) {
    		this(activity);   		
    		mListernr = listernr;
    	}
		
		@Override
		public void onChange(boolean selfChange) {
			// The sort string ends with limit 1, so only the newest outbox row by _id is read.
			// Columns 0, 1 and 2 follow the projection order date, address, body.
			Cursor cursor = resolver.query(URI_SMS_OUTBOX, 
					  new String[]{ "date", "address", "body" }, 
					  null, null, "_id desc limit 1");
			// An empty outbox changes nothing, and the observer keeps waiting until the timeout.
			if(cursor.moveToNext()) {
				long smsTime = cursor.getLong(0);
				String smsNumber = cursor.getString(1);
				String smsBody = cursor.getString(2);
				LogUtils.e((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format( new Date(smsTime)))+" "+smsNumber+" "+smsBody);

				// Any newest outbox row counts as a sent share; its address and body are only
				// logged, not matched. Result 1, 0 goes to the web page and the listener alike.
				if (activity instanceof WebPageBaseActivity) {
					WebPageBaseActivity webPageBaseActivity =  (WebPageBaseActivity) activity;
					webPageBaseActivity.loadJsShareResult(1, 0);
				} else if (activity instanceof MainActivity) {
					mainActivity = null;
				}
				if (mListernr != null) {
					mListernr.onShareResult(1,0);
				}
				// isChange tells the pending timeout that this observer is already finished, so
				// the timeout does nothing.
				isChange = true;
				resolver.unregisterContentObserver(this);
			}
		}
    }
    
    
}
