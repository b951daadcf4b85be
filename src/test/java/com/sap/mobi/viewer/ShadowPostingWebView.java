package com.sap.mobi.viewer;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test stand-in for the page engine under WebView, which Robolectric does not have: a post of a
 * URL is kept as the page last loaded, as a load is.
 */
@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		loadUrl(url);
	}
}
