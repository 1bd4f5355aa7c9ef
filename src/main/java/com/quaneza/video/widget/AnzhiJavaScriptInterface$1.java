package com.quaneza.video.widget;

import android.view.inputmethod.InputMethodManager;

class AnzhiJavaScriptInterface$1
	implements Runnable
{

	AnzhiJavaScriptInterface jsInterface;
	MarketWebViewLoadingFrame webLoadingFrame;

	@Override
	public void run()
	{
		InputMethodManager inpustManager = (InputMethodManager)jsInterface.activity.getSystemService("input_method");
		inpustManager.hideSoftInputFromWindow(webLoadingFrame.getWebView().getWindowToken(), 0);
	}
}
