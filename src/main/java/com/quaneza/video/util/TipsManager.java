/*
 * Keeps a weighted list of tip names and picks one at random in proportion to its weight. Each
 * added tip takes the half-open range [previous end, previous end + weight) on a running line, and
 * getRandomTip draws an integer below the total and returns the tip whose range contains it.
 * initTips loads tips from a cached JSON file, then asks the server for updates using the cached
 * timestamp.
 */
package com.quaneza.video.util;

import android.content.Context;
import android.text.TextUtils;

import com.quaneza.video.async.net.TipsProtocol;
import com.quaneza.video.async.net.cache.JSONCacheFile;
import com.quaneza.video.model.TipsInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 提示管理类
 */
public class TipsManager {
	private static TipsManager sInstance;
	private Context mContext;
	private List<TipsInfo> mTipList = new ArrayList<TipsInfo>();
	private Random mRdm = new Random();
	/** 全部权重之和 */
	private int mWeightSum = 0;
	private int mPreWeight = 0;

	private TipsManager(Context context) {
		mContext = context;
	}

	public synchronized static TipsManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TipsManager(context);
		}
		return sInstance;
	}

	public boolean hasTips() {
		return mTipList.size() > 0;
	}

	/**
	 * With weights 3 then 5, the ranges are [0,3) and [3,8) and the sum is 8. A tip with weight 0
	 * gets an empty range and is never picked.
	 */
	public void addTip(int id, String name, int weight) {
		synchronized (mTipList) {
			mWeightSum += weight;
			TipsInfo info = new TipsInfo();
			info.setId(id);
			info.setWeightFrom(mPreWeight);
			info.setWeightTo(info.getWeightFrom() + weight);
			info.setTipName(name);
			mTipList.add(info);
			mPreWeight = info.getWeightTo();
		}
	}

	public String getRandomTip() {
		if (mWeightSum == 0) {
			return null;
		}

		String result = null;
		// nextInt(8) yields 0 to 7, so a draw of 3 falls in [3,8) and returns the second tip. The
		// bound must be positive, which the zero check above ensures.
		int rdm = mRdm.nextInt(mWeightSum);
		for (int i = 0; i < mTipList.size(); i++) {
			TipsInfo info = mTipList.get(i);
			// 权重区间为 [from, to)
			if (rdm >= info.getWeightFrom() && rdm < info.getWeightTo()) {
				result = info.getTipName();
				break;
			}
		}

		return result;
	}

	public void initTips() {
		long timeStamp = 0;
		TipsProtocol pt = new TipsProtocol(mContext);
		JSONCacheFile cacheFile = new JSONCacheFile(mContext, pt.getKey());
		// Entries are appended to any tips already held; nothing here clears mTipList or the
		// weight sum.
		if (cacheFile.exists()) {
			String cache = cacheFile.load();
			if (!TextUtils.isEmpty(cache)) {
				// 填充缓存数据
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(cache);
					JSONArray dataArray = jsonObject.getJSONArray("DATA");
					for (int i = 0; i < dataArray.length(); ++i) {
						// Each DATA element is an array of [id, name, weight]; optInt gives 0 for
						// a missing id or weight.
						JSONArray item = dataArray.getJSONArray(i);
						int id = item.optInt(0);
						String name = item.optString(1);
						int weight = item.optInt(2);
						addTip(id, name, weight);
					}
					// 读取本地时间戳
					timeStamp = jsonObject.optLong("TIMESTAMP");
				} catch (JSONException e) {
					LogUtils.e(e);
				}
			}

		}

		// 访问服务器更新
		pt.setInput(timeStamp);
		// The request is always sent. timeStamp is 0 when there is no usable cache, and it also
		// stays 0 if parsing throws before TIMESTAMP is read.
		pt.request();
	}
}
