/*
 * Reports cache use to the server by wrapping a caller-built JSON object under the REQUEST field.
 * The reply is not parsed; its error code is passed straight back.
 */
package com.quaneza.video.async.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class NotiUseCacheProtocol extends JSONProtocol
{
	public NotiUseCacheProtocol(Context context)
	{
		super(context);
	}
	
	public static final String FIELD_REQUEST = "REQUEST";
	
	public NotiUseCacheProtocol(Context context, String KeySuffix)
	{
		// The suffix is handed to the base class along with the fixed KEY.
		super(context, KeySuffix);		
	}
	
	@Override
	public JSONObject buildRequestBody(JSONObject object,
			Object... params) throws JSONException {
		// The first argument must be a JSONObject; anything else fails the cast.
		object.put(FIELD_REQUEST, (JSONObject)params[0]);
		return object;
	}

	@Override
	public int handleResult(int errorCode, JSONObject jsonObject,
			Object... params) throws JSONException {
		return errorCode;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	
	public final static String KEY = "NOTIFY_USE_CACHE";
	
}
