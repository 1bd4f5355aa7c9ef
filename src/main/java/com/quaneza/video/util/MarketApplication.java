/*
 * Wraps a Context behind two separate static references: a lazily built instance from getInstance,
 * and sApplication, which only the private setApplication assigns. getInstance isn't synchronized
 * and keeps the first context it receives.
 */
package com.quaneza.video.util;

import android.content.Context;

public class MarketApplication {

	private Context mContext;
	private static MarketApplication mInstance;
	private static MarketApplication sApplication;
	
	public MarketApplication(Context context) {
        mContext = context;
    }
	
	public static MarketApplication getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MarketApplication(context);
        }

        return mInstance;
	}
	
	
	public static synchronized MarketApplication getApplication() {
        return sApplication;
    }

    private static synchronized void setApplication(MarketApplication application) {
        sApplication = application;
    }
}
