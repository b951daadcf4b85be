/*
 * Checks what the app does on its first start after an update. Each test first runs a full first
 * start (start-up, splash, quick reference, then home). It then sets up stored state, such as a
 * saved connection, an encrypted offline document or a "cipherdone" value, and starts again
 * through the splash. Afterwards it inspects the document's files, the Connections table or the
 * "cipherdone" preference. The helpers must run in that order: firstStart, then the setup, then
 * startAfterUpdateFromVersion8.
 */
package com.sap.mobi.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.ConnectionOperationsController;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.utils.Utility;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The first start after an update: the documents an earlier version kept offline are converted. */
@RunWith(NewProcess.class)
public class UpgradeTest {

	/**
	 * Read in setUp after Device.boot; the helpers use it to reach the database helper, the
	 * database paths, the cipher key and the preferences.
	 */
	private MobiContext app;

	@Before
	public void setUp() {
		Device.boot();
		app = (MobiContext) RuntimeEnvironment.getApplication();
	}

	/**
	 * Each Device.show builds the activity from the intent the step before it started.
	 * HomeActivity is only expected to be started, never built, so the test stops at that point.
	 */
	private void firstStart() throws Exception {
		Device.show(HomeStartUpActivity.class, new Intent(Intent.ACTION_MAIN));
		Device.show(SplashActivity.class, Device.nextStarted(SplashActivity.class));
		Device.show(QuickRefActivity.class, Device.nextStarted(QuickRefActivity.class)).findViewById(R.id.button1)
				.performClick();
		Device.nextStarted(HomeActivity.class);
	}

	/** A document kept offline by the earlier version: a database file encrypted with the connection's seed. */
	private File offlineDocumentOfEarlierVersion() {
		BOEConnection connection = new BOEConnection();
		connection.setName("Sales");
		connection.setMobServer("http://localhost:8080/MobileBIService");
		connection.setCms("cms1");
		connection.setUserEnteredPwd("".toCharArray());
		// saveConnection returns the id stored on the connection, and that id names the folder the
		// offline document goes in: database path + id + "/offline/DOC1".
		connection.setId(new ConnectionOperationsController(app).saveConnection(connection, false));
		// The connection is current only while the file is encrypted and is cleared at the end, so
		// the later start does not begin with it set.
		app.setConnDtl(connection);
		File document = new File(Utility.getDatabasePath(app) + connection.getId() + "/offline/DOC1");
		document.getParentFile().mkdirs();
		// A plain platform database, not a SQLCipher one, holding one row ('North', 120), which
		// the test later reads back through SQLCipher.
		android.database.sqlite.SQLiteDatabase rows = android.database.sqlite.SQLiteDatabase
				.openOrCreateDatabase(document, null);
		rows.execSQL("CREATE TABLE Sales(region TEXT, revenue INTEGER)");
		rows.execSQL("INSERT INTO Sales VALUES('North', 120)");
		rows.close();
		// The positive result is the only sign of success the test checks. The plain file is then
		// deleted, and the returned File keeps its path so the test can find the converted
		// database there.
		assertTrue(FileUtility.encriptDataFile(document.getPath(), app) > 0);
		document.delete();
		app.setConnDtl(null);
		return document;
	}

	/** The update: the app's database is one schema version older than the app, and the app starts. */
	private void startAfterUpdateFromVersion8() throws Exception {
		// Closed first so the helper does not hold the file while a second connection rewrites its
		// version.
		app.getMobiDbHelper().close();
		android.database.sqlite.SQLiteDatabase database = android.database.sqlite.SQLiteDatabase.openDatabase(
				app.getDatabasePath("mobidata").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
		// Setting user_version to 8 is what makes the next start see a database from the earlier
		// schema.
		database.setVersion(8);
		database.close();

		Device.show(HomeStartUpActivity.class, new Intent(Intent.ACTION_MAIN));
		Device.show(SplashActivity.class, Device.nextStarted(SplashActivity.class));
		// The restart is followed only until QuickRefActivity is started; the assertions after it
		// expect the conversion to be finished by then.
		Device.nextStarted(QuickRefActivity.class);
	}

	@Test
	public void offlineDocumentsOfTheEarlierVersionAreConvertedAtTheFirstStartAfterTheUpdate() throws Exception {
		firstStart();
		File document = offlineDocumentOfEarlierVersion();
		startAfterUpdateFromVersion8();
		// No ".encr" file may be left next to the converted document.
		assertFalse(new File(document.getPath() + ".encr").exists());
		// Opened read-only with the WEBIDB cipher key (fetched with -1L). Reading 120 for North
		// shows the row survived the conversion under the new key.
		SQLiteDatabase converted = SQLiteDatabase.openDatabase(document.getPath(),
				Utility.fetchCipherKey(app, Constants.Cipherkeytype.WEBIDB_CIPHERKEY, -1L), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = converted.rawQuery("SELECT revenue FROM Sales WHERE region = ?", new String[] { "North" });
		cursor.moveToFirst();
		assertEquals(120, cursor.getInt(0));
		cursor.close();
		converted.close();
		// "completed" is the value the conversion leaves once every document is done.
		assertEquals("completed", prefs().getString("cipherdone", null));
	}

	/**
	 * A type 1 connection with the gallery's name, but pointing at a local server. After the
	 * update exactly one row with that name must still exist.
	 */
	@Test
	public void aConnectionNamedLikeTheGalleryOnTheUsersOwnServerIsKeptByTheUpdate() throws Exception {
		firstStart();
		BOEConnection connection = new BOEConnection();
		connection.setType(1);
		connection.setName("SAP Analytics Gallery");
		connection.setMobServer("http://localhost:8080/MobileBIService");
		connection.setCms("cms1");
		connection.setUserEnteredPwd("".toCharArray());
		new ConnectionOperationsController(app).saveConnection(connection, false);
		startAfterUpdateFromVersion8();
		Cursor cursor = app.getMobiDbHelper().getMyWritableDatabase()
				.rawQuery("SELECT id FROM Connections WHERE name = ?", new String[] { "SAP Analytics Gallery" });
		assertEquals(1, cursor.getCount());
		cursor.close();
	}

	@Test
	public void aConversionCutShortRunsAgainAtTheNextStart() throws Exception {
		firstStart();
		// what the splash stores once it has counted the documents, until the last one is done
		prefs().edit().putString("cipherdone", "partial").commit();
		// No offline document exists here, so this start can only finish the interrupted run and
		// replace "partial" with "completed".
		Device.show(HomeStartUpActivity.class, new Intent(Intent.ACTION_MAIN));
		Device.show(SplashActivity.class, Device.nextStarted(SplashActivity.class));
		Device.nextStarted(QuickRefActivity.class);
		assertEquals("completed", prefs().getString("cipherdone", null));
	}

	/**
	 * The default preferences are where "cipherdone" is read and written, both by this test and by
	 * the start-up it checks.
	 */
	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}
}
