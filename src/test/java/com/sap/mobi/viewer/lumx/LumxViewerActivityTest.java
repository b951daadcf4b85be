package com.sap.mobi.viewer.lumx;

import android.content.Intent;
import android.webkit.WebView;

import com.sap.mobi.viewer.HomeDocuments;
import com.sap.mobi.viewer.ShadowPostingWebView;
import com.sap.mobi.viewer.pdf.PdfViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A story tapped on the home screen shows the server's page of it; the page's link opens another document. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class LumxViewerActivityTest {

	/** The story's page holds its rows, and its OpenDocument link opens the document it names. */
	@Test
	public void aStoryShowsItsPageAndItsLinkOpensTheDocument() throws Exception {
		LumxViewerActivity viewer = HomeDocuments.open(HomeDocuments.logIn(), "Product Story", LumxViewerActivity.class);
		WebView web = HomeDocuments.webView(viewer);
		String page = HomeDocuments.page(web);
		assertTrue(page, page.contains("<td>Phone</td><td>114</td><td>9</td>"));

		Intent next = HomeDocuments.followLink(web, page, PdfViewerActivity.class);
		assertNotNull("the link opened no PDF", next);
		assertEquals("P1", next.getStringExtra("docIdSelected"));
	}
}
