package com.sap.mobi.utils;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that the report adapters create for chart pages from API 16 on.
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context) {
		super(context);
	}
}
