/*
 * Requests the configured placeholder images, with caching on and the protocol key as the cache
 * file name. handleResult writes its output into caller-supplied containers instead of returning
 * it. Slot 0 gets the default offline image URL, slot 1 the default no-content URL, and slot 2 a
 * list of per-page entries. The reply's timestamp is also stored in DataPref.
 */
package com.quaneza.video.async.net.protocol;

import android.content.Context;

import com.quaneza.video.model.NoContentImgInfo;
import com.quaneza.video.util.DataPref;
import com.quaneza.video.util.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoContentImgProtocol extends JSONProtocol {
	public final static String KEY = "GET_CONFIGURED_IMG";
	
	public NoContentImgProtocol(Context context){
		super(context);
	}
	
	@Override
	protected int getProtocolVersion() {
		return 3;
	}
	
	@Override
	public int handleResult(int errorCode, JSONObject jsonObject,
			Object... params) throws JSONException {
		// With no body nothing is stored or appended, and the caller's containers stay as they
		// were.
		if(jsonObject == null){
			return errorCode;
		}
		
		// optLong yields 0 when TIMESTAMP is absent, and that 0 is still saved.
		long lTimestamp = jsonObject.optLong(TIMESTAMP);
		DataPref.getInstance(context).setConfiguredImgTimestamp(lTimestamp);
		
		String defaultOfflineURL = jsonObject.optString(DATA_DEFAULT_OFFLINE);
		// Appending rather than assigning means the caller should pass empty StringBuilders to
		// receive just the URL.
		if(!StringUtils.isEmpty(defaultOfflineURL)){
			((StringBuilder)params[0]).append(defaultOfflineURL);
		}
		
		String defaultNoContentURL = jsonObject.optString(DATA_DEFAULT_NO_CONTENT);
		if(!StringUtils.isEmpty(defaultNoContentURL)){
			((StringBuilder)params[1]).append(defaultNoContentURL);
		}
		
		List<NoContentImgInfo> NoContentImgInfos = (List<NoContentImgInfo>)params[2];
		JSONArray otherNoContentImgInfosUrl = jsonObject.optJSONArray(DATA_OTHER_NO_CONTENT);
		
		if(otherNoContentImgInfosUrl != null){
			// Each row is a two-element array: an int page/status sum and a URL.
			for(int i = 0 , count = otherNoContentImgInfosUrl.length();i<count; i++){
				JSONArray noContentImgInfo = otherNoContentImgInfosUrl.optJSONArray(i);
				NoContentImgInfo info = new NoContentImgInfo();
				// getInt and getString throw on a missing or mistyped slot, leaving any rows
				// already added in the list.
				info.setPageIdStatusSum(noContentImgInfo.getInt(0));
				info.setURL(noContentImgInfo.getString(1));
				NoContentImgInfos.add(info);
			}
		}
		
		return errorCode;
	}

	@Override
	protected String getCacheFileName(Object... params){
		return getKey();
	}
	
	@Override
	protected boolean shouldUseCache(){
		return true;
	}
	
	@Override
	public JSONObject buildRequestBody(JSONObject object,
			Object... params) throws JSONException {
		return object;
	}

	@Override
	public String getKey() {
		return KEY;
	}
	
	private static final String TIMESTAMP = "TIMESTAMP";
	private static final String DATA_DEFAULT_OFFLINE = "DATA_DEFAULT_OFFLINE";
	private static final String DATA_DEFAULT_NO_CONTENT = "DATA_DEFAULT_NO_CONTENT";
	private static final String DATA_OTHER_NO_CONTENT = "DATA_OTHER_NO_CONTENT";
}
