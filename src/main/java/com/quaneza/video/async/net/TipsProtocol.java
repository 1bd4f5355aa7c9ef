/*
 * Sends a timestamp to the server and, when the reply's CODE is 200, feeds each DATA row to the
 * shared TipsManager. It then replaces the local JSON cache for this key with the whole reply. The
 * error code is returned unchanged either way.
 */
package com.quaneza.video.async.net;

import android.content.Context;

import com.quaneza.video.async.net.cache.JSONCacheFile;
import com.quaneza.video.async.net.protocol.JSONProtocol;
import com.quaneza.video.util.TipsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsProtocol extends JSONProtocol {
	private static final String KEY = "TIPS";
	
	public final static String TIMESTAMP = "TIMESTAMP";
	
	public TipsProtocol(Context context) {
		super(context);
	}

	@Override
	public JSONObject buildRequestBody(JSONObject object, Object... params) throws JSONException {
		// The caller must pass the timestamp as the first argument, otherwise this throws an index
		// error.
		object.put(TipsProtocol.TIMESTAMP, params[0]);
		
		return object;
	}

	@Override
	public int handleResult(int errorCode, JSONObject jsonObject, Object... params) throws JSONException {
		if (jsonObject == null) return errorCode;
		
		JSONCacheFile cacheFile = new JSONCacheFile(context, this.getKey());
		// Any other CODE leaves both the cache file and TipsManager untouched.
		if(200 == jsonObject.optInt("CODE"))
		{
			if(cacheFile.exists())
			{
				cacheFile.delete();
			}
			
			TipsManager tipsManager = TipsManager.getInstance(context);
			
			// getJSONArray throws if DATA is missing, so a 200 reply without it aborts before the
			// cache is rewritten.
			JSONArray array =  jsonObject.getJSONArray("DATA");
			for(int i =0 ;i<array.length(); i++)
			{
				JSONArray data = array.getJSONArray(i);
				// Each row is read positionally as int, string, int; optInt and optString yield 0
				// and "" for absent slots.
				tipsManager.addTip(data.optInt(0), data.optString(1), data.optInt(2));
			}
			
			// The expire interval of 0 makes isExpired report this cache as expired whenever it is
			// checked.
			cacheFile.save(System.currentTimeMillis(), 0, jsonObject.toString());
		}
		
		return errorCode;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	
}
