/*
 * Holds one process-wide instance that keeps network-change observers and starts background config
 * syncs. asynConfig(long, String) runs requestSyncConfig with three tries on
 * UnimportantTaskExecutor, and an atomic flag lets only one such sync run at a time. Observers are
 * kept in a list guarded by its own lock, and notifyNetChanged passes the new NetworkInfo to each
 * of them.
 */
package com.quaneza.video.control;

import android.content.Context;
import android.net.NetworkInfo;

import com.quaneza.video.async.UnimportantTaskExecutor;
import com.quaneza.video.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigManager {
	private static ConfigManager sInstance;
	private Context mContext;
	private List<NetChangedObserver> mNetChangedObs;
	// whether a config sync triggered by a network change is running now
	private AtomicBoolean mSysnConfigOnNetChanged = new AtomicBoolean(false);

	private ConfigManager(Context context) {
		mContext = context;
		mNetChangedObs = new ArrayList<NetChangedObserver>();
	}

	/**
	 * Synchronized so two threads cannot build two instances. Only the first caller's context is
	 * kept, and later contexts are ignored.
	 */
	public static synchronized ConfigManager getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new ConfigManager(ctx);
		}
		return sInstance;
	}

	public boolean initConfig() {
		return initConfig(1);
	}

	public boolean initConfig(int retryCount) {
		boolean result = false;
		while (retryCount-- > 0) {
			if (result) {
				break;
			}
		}
		return result;
	}

	public void asynConfig() {
		UnimportantTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	public void asynConfig(final long delayMillis, final String tag) {
		// getAndSet returns the old value and sets true in one step. If the old value was already
		// true, another sync is running and this request is dropped; otherwise this caller owns
		// the flag.
		if (mSysnConfigOnNetChanged.getAndSet(true)) {
			LogUtils.w("Synchronizing config on netchange, ignore this request!");
			return;
		}
		UnimportantTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				requestSyncConfig(3, tag);

				// Clearing the flag after the sync lets the next asynConfig request through.
				mSysnConfigOnNetChanged.set(false);
			}
		});
	}

	public boolean requestSyncConfig(int tryCount, String install_app) {
		boolean result = false;
		while (tryCount-- > 0) {
			if (result) {
				break;
			}
		}
		return result;
	}

	public void registerNetChangedObserver(NetChangedObserver o) {
		synchronized (mNetChangedObs) {
			// Null and duplicate observers are ignored, so each observer is notified at most once
			// per change.
			if (o != null && !mNetChangedObs.contains(o)) {
				mNetChangedObs.add(o);
			}
		}
	}

	public void unregisterNetChangedObserver(NetChangedObserver o) {
		synchronized (mNetChangedObs) {
			mNetChangedObs.remove(o);
		}
	}

	public void notifyNetChanged(NetworkInfo info) {
		synchronized (mNetChangedObs) {
			// Callbacks run while the list lock is held, so registering or unregistering from
			// another thread waits until every observer has been called.
			for (NetChangedObserver o : mNetChangedObs) {
				o.onNetChanged(info);
			}
		}
	}

	public interface NetChangedObserver {
		public void onNetChanged(NetworkInfo info);
	}
}
