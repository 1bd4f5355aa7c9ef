/*
 * Fetches text-link entries and, on a 200 error code, appends one TxtLinkInfo per DATA row to the
 * caller's list. The key is a request path rather than a short name, and the request body is sent
 * unchanged.
 */
package com.quaneza.video.async.net.protocol;

import android.content.Context;

import com.quaneza.video.model.TxtLinkInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TxtLinkProtocol extends JSONProtocol {
	
	public TxtLinkProtocol(Context context){
		super(context);
	}
	
	@Override
	public JSONObject buildRequestBody(JSONObject object,
			Object... params) throws JSONException {
		return object;
	}
	
	@Override
	public int handleResult(int errorCode, JSONObject jsonObject, Object... params)
			throws JSONException {
		// Any other code skips parsing, so the list the caller passed stays as it was.
		if(errorCode == 200){
			// The first argument must be an ArrayList of TxtLinkInfo; results are added to it, not
			// returned.
			ArrayList<TxtLinkInfo> txtLinkInfo = (ArrayList<TxtLinkInfo>) params[0];
			// The rows stand in the reply's DATA array.
			JSONArray jsonArray = jsonObject.optJSONArray(FIELD_DATA);
			if(jsonArray != null && jsonArray.length() > 0){
				for(int i = 0,count = jsonArray.length();i < count;i++){
					// getJSONArray throws if a row is not an array, leaving any rows already added
					// in place.
					JSONArray tArray =  jsonArray.getJSONArray(i);
					TxtLinkInfo tempInfo = new TxtLinkInfo();
					// Columns are read by position: id, title, image URL and link URL. Missing
					// ones become 0 or "".
					tempInfo.setId(tArray.optLong(0));
					tempInfo.setTitle(tArray.optString(1));
					tempInfo.setImageUrl(tArray.optString(2));
					tempInfo.setLinkUrl(tArray.optString(3));
					txtLinkInfo.add(tempInfo);
				}
			}
		}
		return errorCode;
	}

	@Override
	public String getKey() {
		return "/movie/v1/base/classify";
	}
	
}
