package com.sap.mobi.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import biserver.BiServer;

import com.google.android.gms.maps.model.Marker;
import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.biviewer.BIView;
import com.sap.mobi.biviewer.TableView;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.providers.MobiDbUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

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

	/** Starts the app, logs in to a new server as demo/demo and opens the report from the home screen. */
	static MobiReportHolder open(String docId) throws Exception {
		MobiReportHolder holder = tap(docId);
		waitUntil(() -> !rows(holder).isEmpty());
		return holder;
	}

	/** As open, without waiting for the report's rows (a report refreshed on open asks first). */
	static MobiReportHolder tap(String docId) throws Exception {
		ServerLogin.startApp();
		// a new process: no document state left from a test before
		MobiDbUtility.initializeMobiDbInstance();
		return tap(ServerLogin.logIn(BiServer.start(0), "demo", "demo"), docId);
	}

	/** Opens a document (or personal view) with a tap in the home screen's list of documents. */
	static MobiReportHolder openFrom(HomeActionBarActivity home, String docId) throws Exception {
		MobiReportHolder holder = tap(home, docId);
		waitUntil(() -> !rows(holder).isEmpty());
		return holder;
	}

	private static MobiReportHolder tap(HomeActionBarActivity home, String docId) throws Exception {
		ListView list = (ListView) home.findViewById(R.id.mainlv);
		View document = null;
		for (int i = 0; document == null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			document = document(list.getAdapter().getView(i, null, list), docId);
		}
		if (document == null) {
			throw new AssertionError("the home screen shows no document " + docId);
		}
		document.performClick();
		Intent intent = ServerLogin.nextStarted(MobiReportHolder.class);
		return Robolectric.buildActivity(MobiReportHolder.class, intent).setup().get();
	}

	/** The home screen's view of a document, which a tap opens. */
	private static View document(View view, String docId) {
		for (Object tag : new Object[] {view.getTag(), view.getTag(R.id.singleboxlayout)}) {
			if (tag instanceof DocumentDetail && ((DocumentDetail) tag).getId().matches(docId)) {
				return view;
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = document(((ViewGroup) view).getChildAt(i), docId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the main looper while the app's threads work, until the condition holds (at most 30 s). */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		ServerLogin.await(condition);
		ServerLogin.idle();
	}

	static void idle() {
		ServerLogin.idle();
	}

	/** The frames a device draws for a second, which run scroll animations such as a pager's turn. */
	static void frames(Activity activity) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			activity.getWindow().getDecorView().draw(canvas);
		}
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
				if (((ViewGroup) line).getChildAt(i) instanceof BIView && ((ViewGroup) line).getChildAt(i).getWidth() > 0) {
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
		int[] at = new int[2];
		for (View view : found) {
			view.getLocationOnScreen(at);
			// the pager's current page, not one beside it
			if (view.isShown() && at[0] >= 0 && at[0] < activity.getWindow().getDecorView().getWidth()) {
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

	/** A tap on the expand/collapse sign before a tree cell's text. */
	static void tapIcon(Activity activity, String text) {
		BIView cell = cell(activity, text);
		TextView view = (TextView) cell.findViewById(BIView.CONTENTVIEW_ID);
		touch(activity, cell, 1, view.getLeft() + view.getCompoundPaddingLeft() / 2f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	static void doubleTap(Activity activity, String text) {
		touch(activity, cell(activity, text), 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private static void touch(Activity activity, BIView cell, int times) {
		touch(activity, cell, times, cell.getWidth() - 2);
	}

	private static void touch(Activity activity, BIView cell, int times, float dx) {
		TableView table = table(activity);
		int[] at = new int[2];
		int[] origin = new int[2];
		cell.getLocationInWindow(at);
		table.getLocationInWindow(origin);
		float x = at[0] - origin[0] + dx;
		float y = at[1] - origin[1] + cell.getHeight() / 2f;
		for (int i = 0; i < times; i++) {
			long now = SystemClock.uptimeMillis();
			table.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			table.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		}
	}

	/** A device with the maps app, which the geo map asks for. */
	static void installMaps() {
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
	}

	/** The points of the maps shown: the views that carry a marker. */
	static List<View> points(Activity activity) {
		List<View> points = new ArrayList<>();
		for (View view : all(activity.getWindow().getDecorView(), View.class)) {
			if (view.getTag() instanceof Marker) {
				points.add(view);
			}
		}
		return points;
	}

	/** The texts of the windows shown over the activity (popups, dialogs), latest first. */
	static List<String> shownTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		List<View> windows = windows(activity);
		for (int i = windows.size() - 1; i >= 0; i--) {
			ServerLogin.texts(windows.get(i), texts);
		}
		return texts;
	}

	/** A tap on the item with the given text in the latest popup or dialog that shows it. */
	static void choose(Activity activity, String text) {
		ServerLogin.idle();
		List<View> windows = windows(activity);
		for (int i = windows.size() - 1; i >= 0; i--) {
			List<View> found = new ArrayList<>();
			find(windows.get(i), TextView.class, found);
			for (View view : found) {
				TextView shown = (TextView) view;
				if (view.isShown() && (text.equals(shown.getText().toString())
						|| shown.getText().length() == 0 && shown.getHint() != null && text.equals(shown.getHint().toString()))) {
					while (!view.isClickable() && view.getParent() instanceof View
							&& !(view.getParent() instanceof AdapterView)) {
						view = (View) view.getParent();
					}
					if (view.getParent() instanceof AdapterView) {
						AdapterView<?> list = (AdapterView<?>) view.getParent();
						int position = list.getPositionForView(view);
						list.performItemClick(view, position, list.getItemIdAtPosition(position));
					} else {
						view.performClick();
					}
					ServerLogin.idle();
					return;
				}
			}
		}
		throw new AssertionError("nothing shows " + text + ": " + shownTexts(activity));
	}

	/** The first view of a type under a view. */
	static <T extends View> T find(View view, Class<T> type) {
		List<View> found = new ArrayList<>();
		find(view, type, found);
		return type.cast(found.get(0));
	}

	/** The shown views of a type under a view. */
	static <T extends View> List<View> all(View view, Class<T> type) {
		List<View> found = new ArrayList<>();
		find(view, type, found);
		found.removeIf(v -> !v.isShown());
		return found;
	}

	/** The views of a type in the latest popup or dialog that has one. */
	static <T extends View> T shown(Activity activity, Class<T> type) {
		ServerLogin.idle();
		List<View> windows = windows(activity);
		for (int i = windows.size() - 1; i >= 0; i--) {
			List<View> found = new ArrayList<>();
			find(windows.get(i), type, found);
			if (!found.isEmpty() && found.get(0).isShown()) {
				return type.cast(found.get(0));
			}
		}
		throw new AssertionError("nothing shows a " + type.getSimpleName());
	}

	private static List<View> windows(Activity activity) {
		List<View> windows = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(
				activity.getSystemService(Context.WINDOW_SERVICE))).getViews());
		windows.remove(activity.getWindow().getDecorView());
		return windows;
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
