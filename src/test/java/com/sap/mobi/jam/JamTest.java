package com.sap.mobi.jam;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import biserver.BiServer;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.providers.JAMAdapter;
import com.sap.mobi.viewer.pdf.PdfViewerActivity;
import com.sap.mobi.viewer.pdf.ShadowPdfProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Collaboration (jobs 67-70) from a document viewer's jam menu, logged in to the replacement BI
 * server, whose logon settings point the app at its collaboration stand-in (biserver.JamServer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfProcessor.class)
public class JamTest {

	private PdfViewerActivity viewer;

	@Before
	public void openThePriceList() throws Exception {
		ServerLogin.startApp();
		ServerLogin.logIn(BiServer.start(0), "demo", "demo");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PdfViewerActivity.class)
				.putExtra("docIdSelected", "P1").putExtra("docNameSelected", "Price List");
		viewer = Robolectric.buildActivity(PdfViewerActivity.class, open).setup().get();
		ServerLogin.idle();
	}

	/** Job 67: the jam menu signs the member in (OAuth 1.0a) and lists the document's groups. */
	@Test
	public void theJamMenuSignsInAndListsTheDocumentsGroups() throws Exception {
		GroupsListDialogFragment groups = signIn(viewer, "demo@example.com", "demo");
		assertEquals(java.util.Arrays.asList("Price review"), ServerLogin.rows(list(groups)));
		assertTrue(new JAMAdapter(viewer).getUserLoggedIn());
	}

	/**
	 * Taps the jam menu, signs in on the authorize page as the member would in the page's web view,
	 * hands the page's redirect to the app's web view client and returns the groups list shown.
	 */
	static GroupsListDialogFragment signIn(FragmentActivity activity, String email, String password) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.jam);
		Intent toPage = ServerLogin.nextStarted(JAMWebViewActivity.class);
		assertNotNull("no sign-in page opened; shown: " + ServerLogin.dialogTexts(), toPage);
		JAMWebViewActivity page = Robolectric.buildActivity(JAMWebViewActivity.class, toPage).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		String redirect = signInPage(toPage.getStringExtra("OAuthURL"), email, password);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
		assertTrue(page.isFinishing());
		shadowOf(activity).receiveResult(toPage, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		final GroupsListDialogFragment[] shown = new GroupsListDialogFragment[1];
		ServerLogin.await(() -> (shown[0] = (GroupsListDialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("CURRENT_GROUPS")) != null);
		assertNotNull("no groups listed; shown: " + ServerLogin.dialogTexts(), shown[0]);
		return shown[0];
	}

	/** Posts the sign-in form of the authorize page and returns where the page sends the browser. */
	static String signInPage(String page, String email, String password) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(page).openConnection();
		http.setInstanceFollowRedirects(false);
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(("email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, http.getResponseCode());
		return http.getHeaderField("Location");
	}

	static android.widget.ListView list(DialogFragment dialog) {
		return (android.widget.ListView) dialog.getDialog().findViewById(R.id.groups_list);
	}
}
