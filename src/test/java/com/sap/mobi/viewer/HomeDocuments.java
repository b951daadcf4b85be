package com.sap.mobi.viewer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.ui.HomeActionBarActivity;

import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens a document as a user does: a login to the replacement BI server (stubs/server), then a tap
 * on the document in the home screen's list, which starts the document's viewer.
 */
public final class HomeDocuments {

	private HomeDocuments() {
	}

	/** Logs in as demo/demo to a new server and returns the home screen. */
	public static HomeActionBarActivity logIn() throws Exception {
		int port = biserver.BiServer.start(0);
		ServerLogin.startApp();
		return ServerLogin.logIn(port, "demo", "demo");
	}

	/**
	 * Taps the document of the given name on the home screen and returns the viewer it starts,
	 * created, started and resumed.
	 */
	public static <T extends Activity> T open(HomeActionBarActivity home, String name, Class<T> viewer)
			throws Exception {
		ListView list = (ListView) home.findViewById(R.id.mainlv);
		ListAdapter adapter = list.getAdapter();
		View cell = null;
		for (int i = 0; i < adapter.getCount() && cell == null; i++) {
			cell = find(adapter.getView(i, null, list), name);
		}
		if (cell == null) {
			throw new AssertionError("the home screen lists no document " + name);
		}
		cell.performClick();
		Intent intent = ServerLogin.nextStarted(viewer);
		if (intent == null) {
			throw new AssertionError("a tap on " + name + " started no " + viewer.getSimpleName());
		}
		return Robolectric.buildActivity(viewer, intent).setup().get();
	}

	/** The viewer's web view, once it has loaded a URL. */
	public static WebView webView(Activity viewer) throws InterruptedException {
		WebView web = (WebView) find(viewer.getWindow().getDecorView(), WebView.class);
		ServerLogin.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		return web;
	}

	/**
	 * The page that the web view shows: the server's answer to the one-byte post of the URL it
	 * loaded, with the cookies that the app gave the web view, as the page engine under WebView
	 * (which the host lacks) fetches it.
	 */
	public static String page(WebView web) throws Exception {
		String url = shadowOf(web).getLastLoadedUrl();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
		c.getOutputStream().write(new byte[1]);
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A tap on the page's first link, which the web view hands to its client; the activity that it started. */
	public static Intent followLink(WebView web, String page, Class<? extends Activity> expected) throws InterruptedException {
		String link = page.replaceAll("(?s).*<a href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		return ServerLogin.nextStarted(expected);
	}

	/** The first view of the given type in the tree. */
	public static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View find(View view, String name) {
		Object tag = view.getTag();
		Object rowTag = view.getTag(R.id.singleboxlayout);
		for (Object t : new Object[] { tag, rowTag }) {
			if (t instanceof DocumentDetail && name.equals(((DocumentDetail) t).getName()) && view.hasOnClickListeners()) {
				return view;
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
