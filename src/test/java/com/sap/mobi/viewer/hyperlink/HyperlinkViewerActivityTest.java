/*
 * Drives HyperlinkViewerActivity end to end. Each test logs in through HomeDocuments, then either
 * opens a link document from the home screen or starts the viewer with a hyperlink extra. That
 * extra points at a com.sun HttpServer on a free localhost port whose /files/ handler the test
 * supplies. Results are read from the activities the viewer starts, the fragment tagged with the
 * basic_auth string, the latest toast and the saved file. ServerLogin.await and idle let each
 * check wait for the viewer's background work.
 */
package com.sap.mobi.viewer.hyperlink;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.ui.MobiReportHolder;
import com.sap.mobi.viewer.HomeDocuments;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A hyperlink document opens what it links to: another document of the server, or a file of a web
 * server, handed to an app that shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class HyperlinkViewerActivityTest {

	@Test
	public void aLinkToADocumentTappedOnTheHomeScreenOpensThatDocument() throws Exception {
		// Opening the link document starts the hyperlink viewer, which in turn starts the report
		// holder for the document it links to.
		HomeDocuments.open(HomeDocuments.logIn(), "Sales by Region (link)", HyperlinkViewerActivity.class);

		Intent next = ServerLogin.nextStarted(MobiReportHolder.class);
		assertNotNull("the link opened no report viewer", next);
		// W1 and the name without "(link)" identify the target document, not the link document
		// itself.
		assertEquals("W1", next.getStringExtra("docIdSelected"));
		assertEquals("Sales by Region", next.getStringExtra("docNameSelected"));
	}

	@Test
	public void aLinkToAFileBehindALoginIsDownloadedWithTheCredentialsAndHandedOn() throws Exception {
		byte[] sheet = "a sheet".getBytes(StandardCharsets.UTF_8);
		// The header as a client sends it: "Basic " and the base64 of user:password.
		String login = "Basic " + Base64.getEncoder().encodeToString("ann:secret".getBytes(StandardCharsets.UTF_8));
		HttpServer web = webServer(exchange -> {
			// Only the exact header gets the file. Any other request gets 401 with a Basic
			// challenge, which is what makes the viewer ask for a login.
			if (login.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.sendResponseHeaders(200, sheet.length);
				exchange.getResponseBody().write(sheet);
			} else {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"files\"");
				// A length of -1 sends the status with no body.
				exchange.sendResponseHeaders(401, -1);
			}
			// Closing each exchange ends the response, so the client's read returns.
			exchange.close();
		});
		try {
			HyperlinkViewerActivity viewer = openLinkTo(web.getAddress().getPort());

			final String tag = viewer.getString(R.string.basic_auth);
			// The login dialog is found by the tag that the viewer gives it, the basic_auth
			// string.
			assertTrue("no login asked", ServerLogin.await(() -> viewer.getFragmentManager().findFragmentByTag(tag) != null));
			DialogFragment auth = (DialogFragment) viewer.getFragmentManager().findFragmentByTag(tag);
			((EditText) auth.getDialog().findViewById(R.id.username)).setText("ann");
			((EditText) auth.getDialog().findViewById(R.id.password)).setText("secret");
			// Drains the activities already started, so the next one seen comes from the login
			// being submitted.
			while (shadowOf(viewer).getNextStartedActivity() != null) {
				// what the login started before
			}
			auth.getDialog().findViewById(R.id.pos).performClick();

			// no app on this device shows the file: the store is searched for one
			ServerLogin.await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
			Intent next = shadowOf(viewer).getNextStartedActivity();
			assertNotNull("the file was handed to no app", next);
			assertEquals(Intent.ACTION_VIEW, next.getAction());
			// With no app for the file's type, the viewer opens a store search for office apps
			// instead.
			assertEquals("market://search?q=office&c=apps", next.getDataString());
			// The download is saved as shared/q1.xls under the app's files directory, named after
			// the link's file.
			File file = new File(viewer.getFilesDir(), "shared/q1.xls");
			assertEquals("a sheet", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} finally {
			web.stop(0);
		}
	}

	@Test
	public void aDownloadedFileIsHandedToTheViewerAppWithReadAccess() throws Exception {
		HttpServer web = webServer(exchange -> {
			// 7 is the byte length of "a sheet".
			exchange.sendResponseHeaders(200, 7);
			exchange.getResponseBody().write("a sheet".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		try {
			// a spreadsheet app on the device
			ComponentName sheets = new ComponentName("org.example.sheets", "org.example.sheets.View");
			ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
			// Registers an activity whose filter views the xls MIME type, so the viewer finds an
			// app to hand the file to.
			apps.addActivityIfNotPresent(sheets);
			IntentFilter views = new IntentFilter(Intent.ACTION_VIEW);
			views.addCategory(Intent.CATEGORY_DEFAULT);
			views.addDataType("application/vnd.ms-excel");
			apps.addIntentFilterForActivity(sheets, views);
			HyperlinkViewerActivity viewer = openLinkTo(web.getAddress().getPort());

			assertTrue(ServerLogin.await(viewer::isFinishing));
			Intent chooser = shadowOf(viewer).getNextStartedActivity();
			// Skips activities started before the chooser, such as those from the login.
			while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
				chooser = shadowOf(viewer).getNextStartedActivity();
			}
			// The view intent travels inside the chooser as its EXTRA_INTENT.
			Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue("the viewer may not read the file", (view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			// Opening the URI through the content resolver shows it resolves to the downloaded
			// bytes.
			try (InputStream in = viewer.getContentResolver().openInputStream(view.getData())) {
				assertEquals("a sheet", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} finally {
			web.stop(0);
		}
	}

	@Test
	public void aLinkToAFileThatTheServerDoesNotHaveTellsTheDownloadFailed() throws Exception {
		HttpServer web = webServer(exchange -> {
			// 404 with no body: the file is not on the server.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		try {
			HyperlinkViewerActivity viewer = openLinkTo(web.getAddress().getPort());

			final String failed = viewer.getString(R.string.mesg_download_failure);
			assertTrue("no failure told", ServerLogin.await(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			web.stop(0);
		}
	}

	@Test
	public void aLinkToAFileThatCannotBeReachedTellsSoAndAsksForNoLogin() throws Exception {
		// Binding to port 0 and closing again gives a port that was free a moment ago and now has
		// no listener.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		HyperlinkViewerActivity viewer = openLinkTo(port);

		final String failed = viewer.getString(R.string.mesg_download_failure);
		assertTrue("no failure told", ServerLogin.await(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
		// Drains pending work, so a login dialog shown after the toast would be caught by the null
		// check.
		ServerLogin.idle();
		assertNull("a login was asked", viewer.getFragmentManager().findFragmentByTag(viewer.getString(R.string.basic_auth)));
	}

	/** The viewer turned while it asks for a login comes back without the login dialog. */
	@Test
	public void theViewerTurnsWhileItAsksForALogin() throws Exception {
		HomeDocuments.logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HyperlinkViewerActivity.class)
				.putExtra("docIdSelected", "H9").putExtra("docNameSelected", "Quarter");
		ActivityController<HyperlinkViewerActivity> viewer = Robolectric.buildActivity(HyperlinkViewerActivity.class, intent).setup();
		String tag = viewer.get().getString(R.string.basic_auth);
		// Shows the login dialog directly under the basic_auth tag, as the viewer does when a file
		// asks for a login.
		new AuthDialog(R.string.login, viewer.get(), 143).show(viewer.get().getFragmentManager(), tag);
		ServerLogin.idle();
		// recreate destroys the activity and creates it again, as a rotation does.
		viewer.recreate();
		ServerLogin.idle();
		assertNull(viewer.get().getFragmentManager().findFragmentByTag(tag));
	}

	/** A web server on this machine whose files under /files/ the handler answers. */
	private static HttpServer webServer(HttpHandler files) throws IOException {
		HttpServer web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Contexts match by path prefix, so every path under /files/ reaches the handler.
		web.createContext("/files/", files);
		web.start();
		return web;
	}

	/** Logs in and opens a hyperlink document that links to the file q1.xls of a web server on this machine. */
	private static HyperlinkViewerActivity openLinkTo(int port) throws Exception {
		HomeDocuments.logIn();
		// the mime types that a device knows
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("xls", "application/vnd.ms-excel");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HyperlinkViewerActivity.class)
				.putExtra("docIdSelected", "H9").putExtra("docNameSelected", "Quarter")
				.putExtra("hyperlink", "http://localhost:" + port + "/files/q1.xls");
		// setup takes the viewer through create, start and resume before the caller waits on it.
		return Robolectric.buildActivity(HyperlinkViewerActivity.class, intent).setup().get();
	}
}
