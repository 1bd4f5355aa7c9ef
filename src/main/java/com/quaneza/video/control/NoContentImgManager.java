/*
 * Maps page ids to placeholder image URLs and serves the matching Drawable when a page has no
 * content. initNoContentImgInfos reads a configuration either from a cached JSON file or over the
 * network, then fills mURLs; getNoContentImgDrawable returns null until a run has succeeded,
 * because hasNoContentImgURL checks the init flag. An image is taken from the memory cache, then
 * local storage, and otherwise downloaded in the background on Wi‑Fi only, so the first call may
 * return null. The mIsImgInfoInit object is also the lock that keeps a map rebuild and the
 * background downloads from overlapping.
 */
package com.quaneza.video.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.quaneza.video.async.AsyncImageLoader;
import com.quaneza.video.async.net.CommonTaskExecutor;
import com.quaneza.video.async.net.Connectivity;
import com.quaneza.video.async.net.cache.JSONCacheFile;
import com.quaneza.video.async.net.protocol.NoContentImgProtocol;
import com.quaneza.video.model.NoContentImgInfo;
import com.quaneza.video.util.DataPref;
import com.quaneza.video.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 无数据占位图片管理
 */
public class NoContentImgManager {

	/** 默认无图占位 */
	public final static int DEFAULT_NOCONTENT = 1;

	/**
	 * Receives the URL from the first output builder; it and DEFAULT_NOCONTENT are 1 and 2, below
	 * the single-bit page ids that start at 1 << 2 = 4, so all of them share one key space in
	 * mURLs without clashing.
	 */
	public final static int DEFAULT_OFFLINE = 2;

	/** 我的应用，游戏tab */
	public final static int MY_GIFT_GAME = 1 << 2;

	/** 我的应用，应用tab */
	public final static int MY_GIFT_APP = 1 << 3;

	/** 我的礼包页面，礼包列表 */
	public final static int GIFT_LIST = 1 << 4;

	/** 我的游戏页面，我的收藏 */
	public final static int MY_FAVORITE = 1 << 5;

	/** 我的游戏页面，最近玩过 */
	public final static int MY_RECENT_GAME = 1 << 6;

	/** 搜索结果无数据 */
	public final static int SERACH_RESULT = 1 << 7;

	/** 详情页评论无数据 */
	public final static int DETAIL_COMMENT = 1 << 8;

	/** 详情页历史版本, 没有历史版本事图片 */
	public final static int DETAIL_HISTORY = 1 << 9;

	/** 我的阅读,我的电子书生面 */
	public final static int EBOOK_MY_BOOK = 1 << 10;

	/** 下载管理,下载中(可能有推荐游戏) */
	public final static int DOWNLOAD_RUNNING_HAS_RECOMMEND = 1 << 11;

	/** 下载管理，安装管理(可能有推荐游戏) */
	public final static int DOWNLOAD_INSTALL_HAS_RECOMMEND = 1 << 12;

	/** 下载管理，没有推荐游戏 */
	public final static int DOWNLOAD_NO_RECOMMEND = 1 << 13;

	/** 手机管理-应用更新 */
	public final static int MANAGE_APP_UPDATE = 1 << 14;

	/** 任务中心-我已完成任务 */
	public final static int TASKCENTER_TASK_FINISHED = 1 << 15;

	/** 任务中心-我未完成任务 */
	public final static int TASKCENTER_TASK_UNFINISHED = 1 << 16;

	/** 手机管理,清理手机-已安装 */
	public final static int CLEAN_PHONE_INSTALLED = 1 << 23;

	/** 我的奖品,无数据 */
	public final static int MY_PRIZE = 1 << 17;

	/** 兑换中心,无数据 */
	public final static int SCORE_EXCHANGE = 1 << 18;

	/** 智优，我的发帖，无图 */
	public final static int ZHIYOO_MY_POST = 1 << 19;

	/** 智优，我的收藏，无图 */
	public final static int ZHIYOO_MY_FAVORITE = 1 << 20;

	/** 我的礼包，更多礼包 -- 无数据 ，更多礼包(包大）---无数据*/
	public final static int GIFT_MORE_LIST = 1 << 21;
	
	/** 封包助手种详情 -- 无数据*/
	public final static int PACKET_ASSIST_RECORD = 1 << 22;

	public static final float IMG_NO_CONTENT_SCALE = 1.5f;

	private Context mContext = null;
	/** 
	 * 所有业务页的占位图片
	 * */
	private List<NoContentImgInfo> mImgInfos = null;
	/** 
	 * 占位图信息是否已初始化
	 * */
	private AtomicBoolean mIsImgInfoInit = null;
	/** 
	 * 图片路径映射 
	 * */
	private SparseArray<String> mURLs = null;
	private static NoContentImgManager mInstance = null;

	private NoContentImgManager(Context context) {
		mContext = context;
		mImgInfos = new ArrayList<NoContentImgInfo>();
		mURLs = new SparseArray<String>();
		mIsImgInfoInit = new AtomicBoolean(false);
	}

	/**
	 * The instance is created lazily, and the context passed by the first caller is the one kept;
	 * contexts passed to later calls are ignored.
	 */
	public static NoContentImgManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NoContentImgManager(context);
		}

		return mInstance;
	}

	/**
	 * The rebuild runs while holding the mIsImgInfoInit lock, so background downloads that take
	 * the same lock wait for it. Unless isForce is set, the method returns at once after an
	 * earlier successful run.
	 */
	public void initNoContentImgInfos(boolean isForce) {
		synchronized (mIsImgInfoInit) {
			if (!isForce && mIsImgInfoInit.get()) {
				return;
			}

			NoContentImgProtocol protocol = new NoContentImgProtocol(mContext);
			StringBuilder noContentImgUrl = new StringBuilder();
			StringBuilder noContentPromptImgUrl = new StringBuilder();
			// Both collections are emptied before the protocol fills mImgInfos, so a forced reload
			// whose result is not 200 leaves an empty map and every lookup then finds nothing.
			mURLs.clear();
			mImgInfos.clear();
			protocol.setOutput(noContentImgUrl, noContentPromptImgUrl,
					mImgInfos);

			// 判断缓存是否可用
			JSONCacheFile cacheFile = new JSONCacheFile(mContext,
					"GET_CONFIGURED_IMG");
			String cache = cacheFile.load();

			int ret = 0;
			// A stored timestamp of 0 or an empty cache means the cached configuration is not
			// used: the file is deleted and a network request is made. Otherwise the cached JSON
			// is parsed into the same outputs.
			if (DataPref.getInstance(mContext).getConfiguredImgTimestamp() == 0L
					|| StringUtils.isEmpty(cache)) {// 时间戳为0或缓存为空时，发起网络请求，否则读缓存
				cacheFile.delete();
				ret = protocol.request();
			} else {
				ret = protocol.parse(cache);
			}

			// Only a result of 200 fills the map and sets the init flag.
			if (ret == 200) {
				// The first builder is stored under DEFAULT_OFFLINE and the prompt builder under
				// DEFAULT_NOCONTENT. An empty string adds no entry, so that key stays absent.
				if (!StringUtils.isEmpty(noContentImgUrl.toString())) {
					// 离线 DEFAULT_OFFLINE 默认 DEFAULT_NOCONTENT
					mURLs.put(DEFAULT_OFFLINE, noContentImgUrl.toString());
				}

				if (!StringUtils.isEmpty(noContentPromptImgUrl.toString()))
					mURLs.put(DEFAULT_NOCONTENT, noContentPromptImgUrl.toString());

				// 初始化页面id与图片映射
				List<NoContentImgInfo> tempList = new ArrayList<NoContentImgInfo>(
						mImgInfos);
				// Each page-id sum is a bitmask, and every page bit set in it maps that page to
				// this info's URL. For example, a sum of 48 (16 + 32) maps both GIFT_LIST and
				// MY_FAVORITE. When several infos set the same bit, the later one in the list wins
				// because put overwrites.
				for (NoContentImgInfo info : tempList) {
					if ((info.getPageIdStatusSum() & MY_GIFT_GAME) == MY_GIFT_GAME) {
						mURLs.put(MY_GIFT_GAME, info.getURL());
					}

					if ((info.getPageIdStatusSum() & MY_GIFT_APP) == MY_GIFT_APP) {
						mURLs.put(MY_GIFT_APP, info.getURL());
					}

					if ((info.getPageIdStatusSum() & GIFT_LIST) == GIFT_LIST) {
						mURLs.put(GIFT_LIST, info.getURL());
					}

					if ((info.getPageIdStatusSum() & MY_FAVORITE) == MY_FAVORITE) {
						mURLs.put(MY_FAVORITE, info.getURL());
					}

					if ((info.getPageIdStatusSum() & MY_RECENT_GAME) == MY_RECENT_GAME) {
						mURLs.put(MY_RECENT_GAME, info.getURL());
					}

					if ((info.getPageIdStatusSum() & SERACH_RESULT) == SERACH_RESULT) {
						mURLs.put(SERACH_RESULT, info.getURL());
					}

					if ((info.getPageIdStatusSum() & DETAIL_COMMENT) == DETAIL_COMMENT) {
						mURLs.put(DETAIL_COMMENT, info.getURL());
					}

					if ((info.getPageIdStatusSum() & DETAIL_HISTORY) == DETAIL_HISTORY) {
						mURLs.put(DETAIL_HISTORY, info.getURL());
					}

					if ((info.getPageIdStatusSum() & EBOOK_MY_BOOK) == EBOOK_MY_BOOK) {
						mURLs.put(EBOOK_MY_BOOK, info.getURL());
					}

					if ((info.getPageIdStatusSum() & DOWNLOAD_RUNNING_HAS_RECOMMEND) == DOWNLOAD_RUNNING_HAS_RECOMMEND) {
						mURLs.put(DOWNLOAD_RUNNING_HAS_RECOMMEND, info.getURL());
					}

					if ((info.getPageIdStatusSum() & DOWNLOAD_INSTALL_HAS_RECOMMEND) == DOWNLOAD_INSTALL_HAS_RECOMMEND) {
						mURLs.put(DOWNLOAD_INSTALL_HAS_RECOMMEND, info.getURL());
					}

					if ((info.getPageIdStatusSum() & DOWNLOAD_NO_RECOMMEND) == DOWNLOAD_NO_RECOMMEND) {
						mURLs.put(DOWNLOAD_NO_RECOMMEND, info.getURL());
					}

					if ((info.getPageIdStatusSum() & MANAGE_APP_UPDATE) == MANAGE_APP_UPDATE) {
						mURLs.put(MANAGE_APP_UPDATE, info.getURL());
					}

					if ((info.getPageIdStatusSum() & TASKCENTER_TASK_FINISHED) == TASKCENTER_TASK_FINISHED) {
						mURLs.put(TASKCENTER_TASK_FINISHED, info.getURL());
					}

					if ((info.getPageIdStatusSum() & TASKCENTER_TASK_UNFINISHED) == TASKCENTER_TASK_UNFINISHED) {
						mURLs.put(TASKCENTER_TASK_UNFINISHED, info.getURL());
					}

					if ((info.getPageIdStatusSum() & MY_PRIZE) == MY_PRIZE) {
						mURLs.put(MY_PRIZE, info.getURL());
					}

					if ((info.getPageIdStatusSum() & SCORE_EXCHANGE) == SCORE_EXCHANGE) {
						mURLs.put(SCORE_EXCHANGE, info.getURL());
					}

					if ((info.getPageIdStatusSum() & ZHIYOO_MY_POST) == ZHIYOO_MY_POST) {
						mURLs.put(ZHIYOO_MY_POST, info.getURL());
					}

					if ((info.getPageIdStatusSum() & ZHIYOO_MY_FAVORITE) == ZHIYOO_MY_FAVORITE) {
						mURLs.put(ZHIYOO_MY_FAVORITE, info.getURL());
					}

					if ((info.getPageIdStatusSum() & GIFT_MORE_LIST) == GIFT_MORE_LIST) {
						mURLs.put(GIFT_MORE_LIST, info.getURL());
					}
					
					if ((info.getPageIdStatusSum() & PACKET_ASSIST_RECORD) == PACKET_ASSIST_RECORD) {
						mURLs.put(PACKET_ASSIST_RECORD, info.getURL());
					}

					if ((info.getPageIdStatusSum() & CLEAN_PHONE_INSTALLED) == CLEAN_PHONE_INSTALLED) {
						mURLs.put(CLEAN_PHONE_INSTALLED, info.getURL());
					}

				}

				// The flag is set before the offline image is requested, because
				// getNoContentImgDrawable returns null while the flag is false.
				mIsImgInfoInit.set(true);
				// 开启一个异步任务缓存简单图片
				getNoContentImgDrawable(DEFAULT_OFFLINE, false);

			}
		}
	}

	/**
	 * 判断若传入页面id下是否有无图图片URL
	 * 
	 * @param pageId
	 *            页面id
	 * @return true 是 false 否
	 * */
	private boolean hasNoContentImgURL(int pageId) {
		// Returns false before a successful init even if mURLs already holds entries.
		if (!mIsImgInfoInit.get() || mURLs == null) {
			return false;
		}

		return mURLs.indexOfKey(pageId) >= 0;
	}

	/**
	 * 放入自动回收map，不做缩放
	 * 
	 * @param drawable
	 * @param imgUrlHashCode
	 */
	private Drawable scaleDrawableInMem(Drawable drawable, String imgUrlHashCode) {
		// A null drawable is not cached. Otherwise the drawable is registered in ImageMemCache
		// under the URL-hash key, marked to keep, and returned without scaling.
		if (drawable == null)
			return null;

		// 放入自动回收map
		ImageMemCache.putImage(imgUrlHashCode, drawable);
		ImageMemCache.keepImage(drawable);
		return drawable;
	}

	/**
	 * 下载全部占位图url 存放到内存
	 * 
	 * @param excludedIndex
	 *            不下载的页面id
	 */
	private void downLoadAllNoContentImg(int excludedIndex) {
		// excludedIndex is a position in mURLs taken from indexOfKey, not a page id, and -1
		// excludes nothing. Each remaining URL is looked up in local storage by its hash and
		// downloaded only when it is missing there and Wi‑Fi is available. Only downloaded images
		// go into ImageMemCache. Holding the lock for the whole loop keeps positions stable
		// against a concurrent rebuild.
		synchronized (mIsImgInfoInit) {
			int size = mURLs.size();
			Drawable drawable = null;
			for (int i = 0; i < size; i++) {
				if (excludedIndex != i) {
					// The key is the decimal string of the URL's hashCode, the same key that
					// getNoContentImgDrawable uses, so both paths share the same disk and memory
					// entries.
					String imgUrlHashCode = String.valueOf(mURLs.valueAt(i)
							.hashCode());
					// 加载本地图
					drawable = AsyncImageLoader.loadLocalImage(mContext,
							imgUrlHashCode, true);
					if (drawable == null && Connectivity.getInstance(mContext).isWifiAvailable()) {
						drawable = AsyncImageLoader.downloadImage(mContext,
								imgUrlHashCode, mURLs.valueAt(i), true);
						drawable = scaleDrawableInMem(drawable,imgUrlHashCode);
					}
				}
			}
		}
	}

	/**
	 * 将占位图url包成一个异步任务去下载
	 * 
	 * @param pageId
	 *            页面id
	 * @param autoLoadAllImg
	 *            是否自动缓存其他图片
	 * @return 占位图
	 * */
	public Drawable getNoContentImgDrawable(final int pageId,
			final boolean autoLoadAllImg) {
		Drawable drawable = null;
		// The lookup order is memory cache, then local storage, and otherwise a background
		// download. In that last case null is returned now, and the image is only available on a
		// later call.
		if (hasNoContentImgURL(pageId)) {
			final String imgUrlHashCode = String.valueOf(mURLs.get(pageId)
					.hashCode());
			drawable = ImageMemCache.getImage(imgUrlHashCode);
			if (drawable == null) {
				// 加载本地图
				drawable = AsyncImageLoader.loadLocalImage(mContext,imgUrlHashCode, true);
				if (drawable == null) {
					// 异步下载图片
					Runnable runnable = new Runnable() {

						@Override
						public void run() {
							// 仅在wifi模式下下载图片
							final Connectivity conn = Connectivity.getInstance(mContext);
							if (conn.isWifiAvailable()) {
								int i;
								synchronized (mIsImgInfoInit) {
									// The position is read inside the lock so it matches the map
									// that the download reads. It is passed on so that this page
									// is skipped when the remaining images are fetched.
									i = mURLs.indexOfKey(pageId);
									Drawable drawable = AsyncImageLoader
											.downloadImage(mContext,
													imgUrlHashCode,
													mURLs.get(pageId), true);
									scaleDrawableInMem(drawable,imgUrlHashCode);
								}
								// Runs after the lock is released; downLoadAllNoContentImg takes
								// the lock again itself.
								if (autoLoadAllImg) {
									downLoadAllNoContentImg(i);
								}
							}
						}
					};

					CommonTaskExecutor.execute(runnable);
				}else{
					drawable = scaleDrawableInMem(drawable,imgUrlHashCode);
				}
			}
		}

		return drawable;
	}
}
