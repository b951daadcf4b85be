package com.sap.mobi.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;

import com.sap.mobi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import biserver.BiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app started from a sapbi link: open a document, add, change or delete a connection. */
@RunWith(NewProcess.class)
public class LinkAtStartTest {

	@Before
	public void setUp() {
		Device.boot();
	}

	/** The app opened from the link on first start: through the splash and the help to the home screen. */
	private static HomeActionBarActivity startFrom(String link) throws Exception {
		Device.show(HomeStartUpActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		Device.show(SplashActivity.class, Device.nextStarted(SplashActivity.class));
		Device.show(QuickRefActivity.class, Device.nextStarted(QuickRefActivity.class)).findViewById(R.id.button1)
				.performClick();
		Device.show(HomeActivity.class, Device.nextStarted(HomeActivity.class));
		return Device.show(HomeActionBarActivity.class, Device.nextStarted(HomeActionBarActivity.class));
	}

	@Test
	public void openDocumentLinkOfAnUnknownConnectionAddsItLogsInAndOpensTheDocument() throws Exception {
		android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putInt("mobiloggerdb", 3).commit();
		int port = BiServer.start(0);
		startFrom("sapbi://opendoc/?connection_name=Sales&server_url=localhost%3A" + port
				+ "&cms=cms1&ConnectionType=BOEConnection&Type=webi&iDocID=W1");
		ConnectionDetailsActivity details = Device.show(ConnectionDetailsActivity.class,
				Device.nextStarted(ConnectionDetailsActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Sales", ((EditText) details.findViewById(R.id.amc_connname)).getText().toString());
		((EditText) details.findViewById(R.id.amc_username)).setText("demo");
		((EditText) details.findViewById(R.id.amc_pwd)).setText("demo");
		((Switch) details.findViewById(R.id.cl_save_password)).setChecked(true);
		shadowOf(details).clickMenuItem(R.id.menu_save);
		for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(100);
			Intent n = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (n != null) System.out.println("DBG started " + n + " " + n.getExtras());
		}
		com.sap.mobi.cache.MobiContext app = (com.sap.mobi.cache.MobiContext) org.robolectric.RuntimeEnvironment.getApplication();
		System.out.println("DBG sapbi=" + app.isSapBiURL() + " doc=" + HomeStartUpActivity.getCustomURL().getiDocId() + " conn=" + app.getConnDtl());
		for (java.io.File f : new java.io.File(app.getFilesDir(), "shared").listFiles()) System.out.println("DBGLOG " + new String(java.nio.file.Files.readAllBytes(f.toPath())));
		Intent report = Device.nextStarted(MobiReportHolder.class);
		assertEquals("W1", report.getStringExtra("docIdSelected"));
	}
}
