package com.sap.mobi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biserver.BiServer;

import com.sap.mobi.biviewer.BIView;
import com.sap.mobi.biviewer.TableView;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.data.Logon;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.server.messages.LoginMessage;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.xmlparse.ResponseParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * A Webi report opened in MobiReportHolder from the replacement BI server, and what a user sees
 * and taps in it.
 */
final class Webi {

	private Webi() {
	}

	/** Starts the app, logs in to a new server as demo/demo and opens the report as the home screen does. */
	static MobiReportHolder open(String docId, String docName) throws Exception {
		logIn(BiServer.start(0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobiReportHolder.class)
				.putExtra("isSampleDocIdSelected", false).putExtra("docIdSelected", docId)
				.putExtra("docNameSelected", docName).putExtra("isDocumentDownloaded", false)
				.putExtra("isSnapShotArtifact", false).putExtra("reportIndex", 0).putExtra("is_pv_instance", false);
		MobiReportHolder holder = Robolectric.buildActivity(MobiReportHolder.class, intent).setup().get();
		waitUntil(() -> !rows(holder).isEmpty());
		return holder;
	}

	/** The app's first start and a login, as the login handler leaves them. */
	private static void logIn(int port) throws Exception {
		MobiContext app = (MobiContext) RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		app.getContentResolver().acquireContentProviderClient("com.sap.mobi.docsprovider").close();
		Robolectric.buildActivity(HomeStartUpActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the start screens are not followed here
		}
		app.setSplashShown(true);
		BOEConnection connection = new BOEConnection();
		connection.setType(1);
		connection.setName("Local");
		connection.setMobServer("http://localhost:" + port);
		connection.setCms("localhost");
		connection.setAuthentication("secEnterprise");
		connection.setUserName("demo");
		connection.setId(new ConnectionDbAdapter(app).createConnection(connection));
		connection.setUserEnteredPwd("demo".toCharArray());
		app.setConnDtl(connection);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).get();
		ServiceConnector connector = ServiceConnector.getInstance(app, true);
		connector.postDataToMobServer(new LoginMessage().getLoginMessage(connection, activity), 120000);
		Logon logon = ResponseParser.ParserLogin(activity, connector.getServerResponse().getInputStream());
		connection.setServerSettings(logon.getServerSettings());
		app.setProductVersion(logon.getProductVersion());
	}

	/** Runs the main looper while the app's threads work, until the condition holds (at most 30 s). */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(100);
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The shown table's rows (header first), each as its cell texts joined by "|". */
	static List<String> rows(Activity activity) {
		List<String> rows = new ArrayList<>();
		List<BIView> cells = new ArrayList<>();
		collect(table(activity), cells);
		List<View> lines = new ArrayList<>();
		for (BIView cell : cells) {
			View line = (View) cell.getParent();
			if (!lines.contains(line)) {
				lines.add(line);
			}
		}
		lines.sort((a, b) -> a.getTop() - b.getTop());
		for (View line : lines) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < ((ViewGroup) line).getChildCount(); i++) {
				if (((ViewGroup) line).getChildAt(i) instanceof BIView) {
					row.append(row.length() > 0 ? "|" : "").append(text((BIView) ((ViewGroup) line).getChildAt(i)).trim());
				}
			}
			rows.add(row.toString());
		}
		return rows;
	}

	static TableView table(Activity activity) {
		List<View> found = new ArrayList<>();
		find(activity.getWindow().getDecorView(), TableView.class, found);
		for (View view : found) {
			if (view.isShown()) {
				return (TableView) view;
			}
		}
		return null;
	}

	/** The shown cell with the given text. */
	static BIView cell(Activity activity, String text) {
		List<BIView> cells = new ArrayList<>();
		collect(table(activity), cells);
		for (BIView cell : cells) {
			if (text(cell).trim().equals(text)) {
				return cell;
			}
		}
		throw new AssertionError("no cell " + text + " in " + rows(activity));
	}

	/** A tap on a cell, as the table's gesture detector receives it. */
	static void tap(Activity activity, String text) {
		touch(activity, cell(activity, text), 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	static void doubleTap(Activity activity, String text) {
		touch(activity, cell(activity, text), 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private static void touch(Activity activity, BIView cell, int times) {
		TableView table = table(activity);
		int[] at = new int[2];
		int[] origin = new int[2];
		cell.getLocationInWindow(at);
		table.getLocationInWindow(origin);
		float x = at[0] - origin[0] + cell.getWidth() - 2;
		float y = at[1] - origin[1] + cell.getHeight() / 2f;
		for (int i = 0; i < times; i++) {
			long now = SystemClock.uptimeMillis();
			table.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			table.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		}
	}

	private static String text(BIView cell) {
		TextView text = (TextView) cell.findViewById(BIView.CONTENTVIEW_ID);
		return text == null ? "" : text.getText().toString();
	}

	private static void collect(View view, List<BIView> cells) {
		if (view instanceof BIView && view.isShown()) {
			cells.add((BIView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), cells);
			}
		}
	}

	private static void find(View view, Class<?> type, List<View> found) {
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}
}
