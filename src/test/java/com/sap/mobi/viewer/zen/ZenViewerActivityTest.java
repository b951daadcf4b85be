package com.sap.mobi.viewer.zen;

import android.content.Intent;
import android.webkit.WebView;

import com.sap.mobi.ui.MobiReportHolder;
import com.sap.mobi.viewer.HomeDocuments;
import com.sap.mobi.viewer.ShadowPostingWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A Zen app tapped on the home screen shows the server's page of it; the page's link opens another document. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class ZenViewerActivityTest {

	/** The app's page holds its rows, and its OpenDocument link opens the report it names. */
	@Test
	public void aZenAppShowsItsPageAndItsLinkOpensTheReport() throws Exception {
		ZenViewerActivity viewer = HomeDocuments.open(HomeDocuments.logIn(), "Revenue Explorer", ZenViewerActivity.class);
		WebView web = HomeDocuments.webView(viewer);
		String page = HomeDocuments.page(web);
		assertTrue(page, page.contains("<td>February</td><td>68,500</td><td>131</td>"));

		Intent next = HomeDocuments.followLink(web, page, MobiReportHolder.class);
		assertNotNull("the link opened no report", next);
		assertEquals("W1", next.getStringExtra("docIdSelected"));
	}
}
