/*
 * Keeps two observer registries: one for lifecycle events of ThemeBasedActivity instances and one
 * for Message objects broadcast through notifyMarketHandler. Each registry is a LinkedList that
 * also serves as its own lock, so registration, removal and dispatch on the same list never
 * interleave. Lifecycle notifications go only to observers whose isCurrentActivity accepts the
 * given activity, while market messages go to every registered observer in registration order.
 */
package com.quaneza.video.util;

import android.content.Context;
import android.os.Message;

import com.quaneza.video.ui.ThemeBasedActivity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AppManager {

	private Context mContext;

	private List<ActivityLifecycleObserver> mActivityLifecycleObserver;
	private List<MarketHanlderObserver> mMarketHanlderObserver;

	private static AppManager mInstance;

	/**
	 * Lazily creates the shared instance on the first call; later calls return that instance and
	 * ignore their context argument.
	 */
	public static AppManager getInstance(Context context) {
		if (mInstance == null)
			mInstance = new AppManager(context);
		return mInstance;
	}

	public AppManager(Context context) {
		mContext = context;
		mActivityLifecycleObserver = new LinkedList<AppManager.ActivityLifecycleObserver>();
		mMarketHanlderObserver = new LinkedList<AppManager.MarketHanlderObserver>();
	}


	
	/**
	 * Null and already-registered observers are ignored, so each observer receives a given message
	 * at most once.
	 */
	public void registerMarketHandler(MarketHanlderObserver observer){
		synchronized (mMarketHanlderObserver) {
			if(observer != null && !mMarketHanlderObserver.contains(observer))
				mMarketHanlderObserver.add(observer);
		}
	}
	
	public void unRegisterMarketHandler(MarketHanlderObserver observer){
		synchronized (mMarketHanlderObserver) {
			mMarketHanlderObserver.remove(observer);
		}
	}
	
	/**
	 * Dispatch runs while holding the list lock, so callbacks execute synchronously on the
	 * caller's thread and a concurrent register waits until every observer has run.
	 */
	public void notifyMarketHandler(Message msg){
		synchronized (mMarketHanlderObserver) {
			Iterator<MarketHanlderObserver> it = mMarketHanlderObserver.iterator();
			while (it.hasNext()) {
				MarketHanlderObserver handler = it.next();
				handler.onHandleMessage(msg);
			}
		}
	}

	/* lifecycle of activity that has created from this application */
	public void registerActivityLifecycle(ThemeBasedActivity activity, ActivityLifecycleObserver observer) {
		// The activity argument is not consulted; each observer decides which activity it belongs
		// to through isCurrentActivity.
		synchronized (mActivityLifecycleObserver) {
			if (observer != null && !mActivityLifecycleObserver.contains(observer))
				mActivityLifecycleObserver.add(observer);
		}
	}

	public void unRegisterActivityLifecycle(ThemeBasedActivity activity) {
		synchronized (mActivityLifecycleObserver) {
			// Walks backward so removing by index does not shift entries not yet checked; with
			// matches at 0, 1 and 2, it removes 2, then 1, then 0.
			for (int index = mActivityLifecycleObserver.size() - 1; index >= 0; index--)
				if (mActivityLifecycleObserver.get(index).isCurrentActivity(activity))
					mActivityLifecycleObserver.remove(index);
		}
	}

	public void unRegisterActivityLifecycle(ActivityLifecycleObserver observer) {
		synchronized (mActivityLifecycleObserver) {
			mActivityLifecycleObserver.remove(observer);
		}
	}

	/**
	 * The same match-then-call pattern repeats below for resume, pause and destroy.
	 */
	public void notifyActivityCreate(ThemeBasedActivity activity) {

		synchronized (mActivityLifecycleObserver) {

			Iterator<ActivityLifecycleObserver> it = mActivityLifecycleObserver.iterator();
			while (it.hasNext()) {
				ActivityLifecycleObserver observer = it.next();
				if (observer.isCurrentActivity(activity))
					observer.onActivityCreate();
			}
		}
	}

	public void notifyActivityResume(ThemeBasedActivity activity) {

		synchronized (mActivityLifecycleObserver) {

			Iterator<ActivityLifecycleObserver> it = mActivityLifecycleObserver.iterator();
			while (it.hasNext()) {
				ActivityLifecycleObserver observer = it.next();
				if (observer.isCurrentActivity(activity))
					observer.onActivityResume();
			}
		}
	}

	public void notifyActivityPaused(ThemeBasedActivity activity) {

		synchronized (mActivityLifecycleObserver) {

			Iterator<ActivityLifecycleObserver> it = mActivityLifecycleObserver.iterator();
			while (it.hasNext()) {
				ActivityLifecycleObserver observer = it.next();
				if (observer.isCurrentActivity(activity))
					observer.onActivityPause();
			}
		}

	}

	public void notifyActivityDestroy(ThemeBasedActivity activity) {

		synchronized (mActivityLifecycleObserver) {

			Iterator<ActivityLifecycleObserver> it = mActivityLifecycleObserver.iterator();
			while (it.hasNext()) {
				ActivityLifecycleObserver observer = it.next();
				if (observer.isCurrentActivity(activity))
					observer.onActivityDestroy();
			}
		}
	}

	/**
	 * Implementations bind themselves to one activity through isCurrentActivity, which the manager
	 * uses both to filter dispatch and to remove observers by activity.
	 */
	public static interface ActivityLifecycleObserver {

		public void onActivityCreate();

		public void onActivityResume();

		public void onActivityPause();

		public void onActivityDestroy();

		public boolean isCurrentActivity(ThemeBasedActivity act);
	}

	public static interface MarketHanlderObserver {

		public void onHandleMessage(Message msg);

	}

}
