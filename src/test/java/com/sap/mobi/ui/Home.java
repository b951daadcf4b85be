package com.sap.mobi.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.providers.MobiDbHelper;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.OperationManagement;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen (HomeActionBarActivity with BrowseTabFragment) driven as a user drives it: the app
 * started as a device starts it, a login to the replacement BI server through the connection
 * screens, taps on rows, on the popups and dialogs the app opens, and bounded waits for the app's
 * own threads.
 */
final class Home {

	private Home() {
	}

	static MobiContext app() {
		return (MobiContext) RuntimeEnvironment.getApplication();
	}

	/** The app's first start (ServerLogin.startApp), with none of the app's singletons of an earlier test. */
	static void startApp() {
		forgetSingletons();
		app().resetData();
		try {
			ServerLogin.startApp();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Robolectric gives each test a new application but keeps the statics of the app's classes: the
	 * singletons that hold the context they were made with are dropped, so that the app makes them
	 * again on this test's application, as a new process would (the application forgets the
	 * database helper it may have fetched already).
	 */
	private static void forgetSingletons() {
		try {
			MobiDbHelper helper = (MobiDbHelper) field(MobiDbHelper.class, "mInstance").get(null);
			if (helper != null) {
				helper.close();
			}
			for (Object[] singleton : new Object[][] { { MobiDbHelper.class, "mInstance" },
					{ MobiDbHelper.class, "myReadableDb" }, { DefaultSettingsParser.class, "instance" },
					{ OperationManagement.class, "opMgmt" }, { SQLiteDBHandler.class, "sqLiteDBHandler" },
					{ ServiceConnector.class, "servConn" } }) {
				field((Class<?>) singleton[0], (String) singleton[1]).set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** The home screen without a connection, as the start path opens it. */
	static HomeActionBarActivity sample() {
		startApp();
		return open(new Intent(app(), HomeActionBarActivity.class).putExtra("is_sample_home", true));
	}

	/** Logs in as demo to the replacement server on the port and returns the home screen it opens. */
	static HomeActionBarActivity logIn(int port) {
		return logIn(port, "demo", "demo");
	}

	/** Logs in as the user to the replacement server on the port and returns the home screen it opens. */
	static HomeActionBarActivity logIn(int port, String user, String password) {
		startApp();
		try {
			return ServerLogin.logIn(port, user, password);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static HomeActionBarActivity open(Intent intent) {
		HomeActionBarActivity home = Robolectric.buildActivity(HomeActionBarActivity.class, intent).setup().get();
		idle();
		return home;
	}

	/**
	 * Pulls the list down (the swipe view's refresh, as its gesture ends), which lists the server's
	 * documents again; returns the home screen that the listing opens.
	 */
	static HomeActionBarActivity pullToRefresh(HomeActionBarActivity home) {
		try {
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.home_swipe_view))).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return open(started(HomeActionBarActivity.class));
	}

	static void idle() {
		ServerLogin.idle();
	}

	/** Runs the main looper while the app's threads work, for at most 30 s, until the condition holds. */
	static void waitFor(String what, BooleanSupplier condition) {
		try {
			if (!ServerLogin.await(condition)) {
				throw new AssertionError("waited in vain for " + what);
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity of the given class that the app starts (others started before it are skipped). */
	static Intent started(Class<? extends Activity> expected) {
		Intent[] found = new Intent[1];
		waitFor(expected.getSimpleName(), () -> {
			for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null;) {
				if (next.getComponent() != null && expected.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The group headers and the document names of the home list, in their order. */
	static List<String> rows(Activity home) {
		idle();
		List<String> rows = new ArrayList<String>();
		collect(home.findViewById(R.id.mainlv), rows);
		return rows;
	}

	private static void collect(View view, List<String> rows) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() == R.id.section_header || view.getId() == R.id.tvdocname) {
			rows.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), rows);
			}
		}
	}

	/** The row (list mode) or cell (grid mode) that shows the document. */
	static View row(Activity home, String document) {
		View found = find(home.findViewById(R.id.mainlv), document, R.id.tvdocname);
		if (found == null) {
			throw new AssertionError("no document " + document + " in " + rows(home));
		}
		View row = found;
		while (row.findViewById(R.id.btn_info) == null) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** Opens the document's quick actions (the "more" button) and taps the action with that title. */
	static void quickAction(Activity home, String document, String action) {
		row(home, document).findViewById(R.id.btn_info).performClick();
		tap(shadowOf(app()).getLatestPopupWindow().getContentView(), action);
		idle();
	}

	/** Adds the document to the device (quick action) and waits until its download has ended. */
	static void download(Activity home, String document, String id) {
		quickAction(home, document, "Add to device");
		waitFor("the download of " + document, () -> MobiDbUtility.idDocDownloaded(app(), id)
				&& Integer.valueOf(100).equals(app().getDocObservable().getDocOperationStatus(id)));
	}

	/** The titles that the document's quick actions offer (the popup is left open). */
	static List<String> quickActions(Activity home, String document) {
		row(home, document).findViewById(R.id.btn_info).performClick();
		return texts(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks));
	}

	/** Opens the sort popup of the home toolbar and taps the option with that title. */
	static void sortBy(Activity home, String option) {
		home.findViewById(R.id.menu_sort).performClick();
		tap(shadowOf(app()).getLatestPopupWindow().getContentView(), option);
		idle();
	}

	/** The dialog of the fragment with the tag. */
	static View dialog(Activity home, String tag) {
		idle();
		DialogFragment fragment = (DialogFragment) ((HomeActionBarActivity) home).getSupportFragmentManager()
				.findFragmentByTag(tag);
		if (fragment == null || fragment.getDialog() == null) {
			throw new AssertionError("no dialog " + tag);
		}
		return fragment.getDialog().getWindow().getDecorView();
	}

	/** Taps the view showing the text, or the nearest of its parents that takes clicks. */
	static void tap(View root, String text) {
		View view = find(root, text, 0);
		if (view == null) {
			throw new AssertionError("nothing shows " + text);
		}
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text, int id) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
				&& (id == 0 || view.getId() == id)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text, id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static List<String> texts(View view) {
		return ServerLogin.texts(view, new ArrayList<String>());
	}
}
