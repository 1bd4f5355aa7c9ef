/*
 * Keeps four process-wide in-memory caches of decoded images: icons, GIF movies, downloads and
 * larger images. Each map holds only weak references, so the garbage collector may reclaim a
 * cached image once nothing else uses it. Each cache also has a ReferenceKeeper queue, and its
 * keep method holds strong references to the values passed in so they stay reachable. Entries are
 * added with put and read with get, and clear empties every map together with its keeper.
 */
package com.quaneza.video.control;

import android.graphics.Movie;
import android.graphics.drawable.Drawable;

import com.quaneza.video.struct.CircularQueue;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageMemCache {

	/**
	 * Each size is used as its map's initial HashMap capacity, which does not limit the map, and
	 * as its keeper queue's size.
	 */
	public static final int DEFAULT_ICON_CACHE_SIZE = 100;
	public static final int DEFAULT_GIF_ICON_CACHE_SIZE = 100;
	public static final int DEFAULT_DOWNLOAD_CACHE_SIZE = 100;
	public static final int DEFAULT_IMAGE_CACHE_SIZE = 10;

	public static final Map<Object, WeakReference<Drawable>> sIconCache = Collections
			.synchronizedMap(new HashMap<Object, WeakReference<Drawable>>(
					DEFAULT_ICON_CACHE_SIZE));

	public static final Map<Object, WeakReference<Movie>> sGifIconCache = Collections
			.synchronizedMap(new HashMap<Object, WeakReference<Movie>>(
					DEFAULT_GIF_ICON_CACHE_SIZE));

	private static final Map<Object, WeakReference<Drawable>> sDownLoadCache = Collections
			.synchronizedMap(new HashMap<Object, WeakReference<Drawable>>(
					DEFAULT_DOWNLOAD_CACHE_SIZE));

	public static final Map<Object, WeakReference<Drawable>> sImageCache = Collections
			.synchronizedMap(new HashMap<Object, WeakReference<Drawable>>(
					DEFAULT_IMAGE_CACHE_SIZE));

	private static final ReferenceKeeper sIconRefKeeper = new ReferenceKeeper(
			DEFAULT_ICON_CACHE_SIZE);

	private static final ReferenceKeeper sGifIconRefKeeper = new ReferenceKeeper(
			DEFAULT_GIF_ICON_CACHE_SIZE);

	private static final ReferenceKeeper sDownLoadRefKeeper = new ReferenceKeeper(
			DEFAULT_DOWNLOAD_CACHE_SIZE);

	private static final ReferenceKeeper sImageRefKeeper = new ReferenceKeeper(
			DEFAULT_IMAGE_CACHE_SIZE);

	/**
	 * A CircularQueue of the values given to keep. While a value sits in it, the weak map entry
	 * pointing to that value cannot be cleared.
	 */
	static class ReferenceKeeper extends CircularQueue<Object> {

		public ReferenceKeeper(int size) {
			super(size);
		}

		public void keep(Object value) {
			// Removing first means that keeping the same value twice leaves one entry in the
			// queue, offered anew after the others.
			remove(value);
			offer(value);
		}
	}

	/**
	 * All state is static, so every instance shares the same caches.
	 */
	public ImageMemCache() {
	}

	public static void clear() {
		// Each keeper's lock is held while both it and its map are cleared, so a concurrent keep
		// or remove on that cache cannot interleave. The four caches are locked one after another,
		// not together.
		synchronized (sIconRefKeeper) {
			sIconRefKeeper.clear();
			sIconCache.clear();
		}
		synchronized (sGifIconRefKeeper) {
			sGifIconRefKeeper.clear();
			sGifIconCache.clear();
		}
		synchronized (sDownLoadRefKeeper) {
			sDownLoadRefKeeper.clear();
			sDownLoadCache.clear();
		}
		synchronized (sImageRefKeeper) {
			sImageRefKeeper.clear();
			sImageCache.clear();
		}
	}

	public static void putIcon(Object key, Drawable value) {
		// The map is synchronized on its own, so put needs no keeper lock. The value stays
		// retrievable only while something holds it strongly, such as a keepIcon call.
		sIconCache.put(key, new WeakReference<Drawable>(value));
	}

	public static Drawable getIcon(Object key) {
		Drawable result = null;
		// containsKey and get are separate calls, so a clear in between can make get return null,
		// which the null check covers. A collected value leaves its entry behind and also yields
		// null.
		if (sIconCache.containsKey(key)) {
			WeakReference<Drawable> ref = sIconCache.get(key);
			result = (ref != null) ? ref.get() : null;
		}
		return result;
	}

	public static void keepIcon(Drawable value) {
		synchronized (sIconRefKeeper) {
			sIconRefKeeper.keep(value);
		}
	}

	public static void removeIcon(Object key) {
		synchronized (sIconRefKeeper) {
			sIconRefKeeper.remove(key);
			sIconCache.remove(key);
		}
	}

	public static void putGifIcon(Object key, Movie value) {
		sGifIconCache.put(key, new WeakReference<Movie>(value));
	}

	public static Movie getGifIcon(Object key) {
		Movie result = null;
		if (sGifIconCache.containsKey(key)) {
			WeakReference<Movie> ref = sGifIconCache.get(key);
			result = (ref != null) ? ref.get() : null;
		}
		return result;
	}

	public static void keepGifIcon(Movie value) {
		synchronized (sGifIconRefKeeper) {
			sGifIconRefKeeper.keep(value);
		}
	}

	public static void removeGifIcon(Object key) {
		synchronized (sGifIconRefKeeper) {
			sGifIconRefKeeper.remove(key);
			sGifIconCache.remove(key);
		}
	}

	public static boolean containsDownLoadKey(Object key) {
		// True for any key that was put and not cleared, even when its drawable has been collected
		// and getDownLoad returns null.
		return sDownLoadCache.containsKey(key);
	}

	public static void putDownLoad(Object key, Drawable value) {
		sDownLoadCache.put(key, new WeakReference<Drawable>(value));
	}

	public static Drawable getDownLoad(Object key) {
		Drawable result = null;
		// Without a containsKey test, an absent key and a collected value both end as null.
		WeakReference<Drawable> ref = sDownLoadCache.get(key);
		result = (ref != null) ? ref.get() : null;
		return result;
	}

	public static void keepDownLoad(Drawable value) {
		synchronized (sDownLoadRefKeeper) {
			sDownLoadRefKeeper.keep(value);
		}
	}

	public static void putImage(Object key, Drawable value) {
		sImageCache.put(key, new WeakReference<Drawable>(value));
	}

	public static Drawable getImage(Object key) {
		Drawable result = null;
		WeakReference<Drawable> ref = sImageCache.get(key);
		result = (ref != null) ? ref.get() : null;
		return result;
	}

	public static void keepImage(Drawable value) {
		synchronized (sImageRefKeeper) {
			sImageRefKeeper.keep(value);
		}
	}

	public static void removeImage(Object key) {
		synchronized (sImageRefKeeper) {
			sImageRefKeeper.remove(key);
			sImageCache.remove(key);
		}
	}
}
