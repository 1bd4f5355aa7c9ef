/*
 * Fetches home-screen data through HttpEngine and turns the JSON into model objects added to the
 * caller's list. requestMainTxt reads an array of classifications into TxtLinkInfo entries.
 * requestMainList reads an object whose data array becomes TabInfo tabs, and whose top-level
 * strings replace process-wide URLs and share texts on HttpEngine. Both append to the given list
 * without clearing it and return whether the response was usable.
 */
package com.quaneza.video.control;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.quaneza.video.async.net.HttpEngine;
import com.quaneza.video.model.Classification;
import com.quaneza.video.model.TabInfo;
import com.quaneza.video.model.TxtLinkInfo;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.util.DataPref;
import com.quaneza.video.util.StringUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataControlManager {
	public static boolean requestMainTxt(ThemeBasedActivity activity, List<TxtLinkInfo> items){
		DataPref manager = DataPref.getInstance(activity);
		String result = HttpEngine.getInstance(activity).request("movie/v1/base/classify?imei="
				+ StringUtils.getUrlEncodedString(manager.getIMEI(), manager.getIMEI()));
		if (!StringUtils.isEmpty(result)) {
			Gson gson = new Gson();
			List<Classification> classifies = null;
			try {
				Type listType = new TypeToken<List<Classification>>() {}.getType();
				// A malformed body is caught and logged here, which leaves classifies null so the
				// method returns false.
				classifies = gson.fromJson(result, listType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (classifies != null && classifies.size() > 0) {
				Iterator<Classification> iterator = classifies.iterator();
				while (iterator.hasNext()) {
					Classification classification  = iterator.next();
					TxtLinkInfo tab = new TxtLinkInfo(classification.getId(), classification.getName(), classification.getImg(), classification.getLink());
					items.add(tab);
				}
				// True only when at least one classification was parsed; an empty array falls
				// through to false.
				return true;
			}
		}
		
		return false;
	}
	
	
	public static boolean requestMainList(ThemeBasedActivity activity, List<TabInfo> items){
		DataPref manager = DataPref.getInstance(activity);
		String result = HttpEngine.getInstance(activity).request("movie/v1/movieChannel?imei="
				+ StringUtils.getUrlEncodedString(manager.getIMEI(), manager.getIMEI()));
		if (!StringUtils.isEmpty(result)) {
			Gson gson = new GsonBuilder().registerTypeAdapter(Double.class,
					new JsonSerializer<Double>() {

						@Override
						public JsonElement serialize(final Double src, final Type typeOfSrc, final JsonSerializationContext context) {
							// Write whole-number doubles as longs
							Long value =  src.longValue();
							// Example: 3.0 gives long 3 and compares equal, so it is written as 3;
							// 2.5 gives 2, which differs, so 2.5 is kept.
							if (src == value.doubleValue()) {
								return new JsonPrimitive(value);
							} else {
								return new JsonPrimitive(src);
							}
						}
					}).create();
			Map<String,Object> data = null;
			Type listType = new TypeToken<Map<String,Object>>() {}.getType();
			// Gson reads untyped JSON numbers as Double, objects as maps and arrays as lists. That
			// is why the fields below are tested with instanceof Double and data is cast to a list
			// of maps. Unlike requestMainTxt, a parse error here is not caught.
			data = gson.fromJson(result, listType);
			// A body of JSON null parses to null. The empty map lets the lookups below run, and
			// the method still returns true.
			if (data == null) {
				data = new HashMap<String,Object>();
			}
			if (data.get("data") != null) {
				Iterator<Map<String,Object>> iterator = ((List<Map<String, Object>>) data.get("data")).iterator();
				int key = 1000;
				while (iterator.hasNext()) {
					Map<String,Object> list = iterator.next();
					TabInfo tab = new TabInfo();
					if (list.get("cid") instanceof Double) {
						// intValue truncates, so a cid of 12.0 gives tab id 12. A missing or
						// non-numeric cid leaves the tab's id unset.
						key = ((Double) (list.get("cid"))).intValue();
						tab.setTabId(key);
					}
					// cname is required: if it is missing, toString on null throws a
					// NullPointerException.
					tab.setTabName(list.get("cname").toString());
					if (list.get("type") != null && list.get("type") instanceof Double) {
						tab.setType(((Double) list.get("type")).intValue());
					} else {
						// Missing or non-numeric fields fall back to defaults: type 2, num 2 and,
						// below, pageSize 6. resouce has no default.
						tab.setType(2);
					}
					if (list.get("num") != null && list.get("num") instanceof Double) {
						tab.setNum(((Double) list.get("num")).intValue());
					} else {
						tab.setNum(2);
					}
					if (list.get("url") != null) {
						// Concatenation accepts any JSON value, so a numeric url would appear in
						// Double form, such as 5.0.
						tab.setUrl("" + list.get("url"));
					}
					if (list.get("resouce") != null && list.get("resouce") instanceof Double) {
						tab.setResouce(((Double) list.get("resouce")).intValue());
					}
					if (list.get("pageSize") != null && list.get("pageSize") instanceof Double) {
						tab.setPageSize(((Double) list.get("pageSize")).intValue());
					} else {
						tab.setPageSize(6);
					}
					items.add(tab);
				}
			}
			// These static fields are shared by the whole process. A key absent from the response
			// leaves its previous value untouched.
			if (data.get("link") != null) {
				HttpEngine.MOVIE_URL = "" + data.get("link");
			}
			if (data.get("page") != null) {
				HttpEngine.PAGE_URL = "" + data.get("page");
			}
			if (data.get("last") != null) {
				HttpEngine.LAST_URL = "" + data.get("last");
			}
			if (data.get("soure") != null) {
				HttpEngine.SOURE = "" + data.get("soure");
			}
			if (data.get("share") != null) {
				HttpEngine.SHARE_URL = "" + data.get("share");
			}
			if (data.get("shareTitle") != null) {
				HttpEngine.SHARE_TITLE = "" + data.get("shareTitle");
			}
			if (data.get("shareDes") != null) {
				HttpEngine.SHARE_DES = "" + data.get("shareDes");
			}
			// Any non-empty body reaches here, even one with no data array, so true does not mean
			// any tabs were added.
			return true;
		}
		return false;
	}

}
