package com.sap.mobi.ui;

import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ListView;

import biserver.BiServer;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.ShadowPostingWebView;
import com.sap.mobi.xmlparse.MobileServerParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A proxy in front of the server asks the user to sign in on its page (a form) during the login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class FormAuthDialogFragmentTest {

	@Before
	public void setUp() throws Exception {
		ServerLogin.startApp();
	}

	@Test
	public void signInOnThePageOfTheChallengeLogsIn() throws Exception {
		ManageConnectionListActivity list = ServerLogin.addConnection(BiServer.start(0), "frank", "signpost");
		ServerLogin.tapConnection(list);
		String tag = list.getString(R.string.basic_auth);
		assertTrue(ServerLogin.dialogTexts().toString(),
				ServerLogin.await(() -> list.getSupportFragmentManager().findFragmentByTag(tag) != null));
		DialogFragment challenge = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag(tag);
		signIn((WebView) challenge.getDialog().findViewById(R.id.webView1), "frank", "signpost");
		List<String> documents = ServerLogin.rows((ListView) ServerLogin.openHome().findViewById(R.id.mainlv));
		assertTrue(documents + " " + ServerLogin.dialogTexts(), documents.contains("Sales by Region"));
	}

	/** The page that an import's sign-in ends at is the server list, which names its DTD; the list is taken for the import. */
	@Test
	public void aServerListThatNamesItsDtdIsTakenForTheImport() throws Exception {
		WebView web = challengeOfAnImport();
		((FormAuthDialogFragment.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT")).showHTML(
				"<!DOCTYPE mobi SYSTEM \"connections.dtd\"><mobi>\n <servers>\n  <server>\n"
						+ "   <p k=\"DisplayName\" v=\"Local BI platform\"/>\n  </server>\n </servers>\n</mobi>");
		List<BaseConnection> servers = new MobileServerParser(web.getContext()).parseWebMobileServer(Utility.getWebDocument());
		assertEquals("Local BI platform", servers.get(0).getName());
	}

	/** A page that the server keeps failing with 500 is loaded once more, not for as long as it fails. */
	@Test
	public void aPageThatKeepsFailingIsLoadedOnceMore() throws Exception {
		WebView web = challengeOfAnImport();
		final List<String> loads = new ArrayList<>();
		WebView engine = new WebView(web.getContext()) {
			@Override
			public void loadUrl(String url) {
				loads.add(url);
			}
		};
		WebResourceRequest page = new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse("http://localhost:1/"); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Map.of(); }
		};
		for (int i = 0; i < 3; i++) {
			shadowOf(web).getWebViewClient().onReceivedHttpError(engine, page,
					new WebResourceResponse("text/html", "utf-8", 500, "Internal Server Error", Map.of(), null));
		}
		assertEquals(List.of("http://localhost:1/"), loads);
	}

	/** The sign-in dialog that the import screen shows when the server answers with a page; returns its web view. */
	private static WebView challengeOfAnImport() {
		ImportConnectionActivity importing = Robolectric.buildActivity(ImportConnectionActivity.class).setup().get();
		FormAuthDialogFragment challenge = new FormAuthDialogFragment(R.string.basic_auth, importing, true, "http://localhost:1/");
		challenge.show(importing.getSupportFragmentManager(), "form");
		ServerLogin.idle();
		return (WebView) challenge.getDialog().findViewById(R.id.webView1);
	}

	/**
	 * Does what the page engine under the web view does, which Robolectric lacks: it posts the address the app gave,
	 * the user types into the page's form and sends it, the engine keeps the cookie it is given as a web view does and
	 * follows the page on; then it tells the app's client that the page finished and runs the script that the app loads.
	 */
	private static void signIn(WebView web, String user, String password) throws Exception {
		URL address = new URL(shadowOf(web).getLastLoadedUrl());
		String page = read(address, new byte[1]);
		Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(page);
		assertTrue(page, action.find());
		URL form = new URL(address, action.group(1));
		HttpURLConnection http = (HttpURLConnection) form.openConnection();
		http.setInstanceFollowRedirects(false);
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(("user=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(303, http.getResponseCode());
		CookieManager.getInstance().setCookie(form.toString(), http.getHeaderField("Set-Cookie"));
		URL next = new URL(form, http.getHeaderField("Location"));
		String document = read(next, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, next.toString());
		assertEquals("javascript:window.HTMLOUT.showHTML((new XMLSerializer()).serializeToString(document));",
				shadowOf(web).getLastLoadedUrl());
		((FormAuthDialogFragment.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT")).showHTML(document);
	}

	/** The page at the address (posted when there is a body), with the web view's cookies. */
	private static String read(URL address, byte[] body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) address.openConnection();
		String cookie = CookieManager.getInstance().getCookie(address.toString());
		if (cookie != null) {
			http.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(body);
			}
		}
		return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
