package com.sap.mobi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.ApplicationUpdate;
import com.sap.mobi.providers.MobiDbHelper;
import com.sap.mobi.ui.ConnectionDetailsActivity;
import com.sap.mobi.ui.HomeActionBarActivity;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.ui.ImportConnectionActivity;
import com.sap.mobi.ui.ManageConnectionListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Logs in to the replacement BI server (stubs/server, biserver.BiServer.start(0)) through the app,
 * as a user does: a BOE connection typed in ConnectionDetailsActivity, a tap on it in
 * ManageConnectionListActivity, the app's own threads talking to the server, and the home screen
 * that the login opens. Call startApp() first (in @Before).
 */
public final class ServerLogin {

	private ServerLogin() {
	}

	/**
	 * What a device gives the app before it starts (an id and the app's content provider), then the
	 * app's first start from the launcher, which sets up its storage; the splash counts as seen.
	 */
	public static void startApp() throws ReflectiveOperationException {
		MobiContext app = (MobiContext) RuntimeEnvironment.getApplication();
		// A new process: the app's database helper is a singleton, kept by the JVM from the test
		// before with that test's files.
		Field helper = MobiDbHelper.class.getDeclaredField("mInstance");
		helper.setAccessible(true);
		if (helper.get(null) != null) {
			((MobiDbHelper) helper.get(null)).close();
			helper.set(null, null);
		}
		// so is its upgrade helper, with that test's context
		Field upgrade = ApplicationUpdate.class.getDeclaredField("appUpdateInstance");
		upgrade.setAccessible(true);
		upgrade.set(null, null);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		app.getContentResolver().acquireContentProviderClient("com.sap.mobi.docsprovider").close();
		Robolectric.buildActivity(HomeStartUpActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the launcher's own next screens are not followed here
		}
		app.setSplashShown(true);
	}

	/**
	 * Adds a BOE connection "Local" to http://localhost:port for the user, with the password saved
	 * (none saved when password is null), and returns a new connection list that shows it.
	 */
	public static ManageConnectionListActivity addConnection(int port, String user, String password) {
		return addConnection("Local", port, user, password);
	}

	/** Adds a BOE connection of the given name, as addConnection(port, user, password) does. */
	public static ManageConnectionListActivity addConnection(String name, int port, String user, String password) {
		ManageConnectionListActivity list = Robolectric.buildActivity(ManageConnectionListActivity.class).setup().get();
		list.findViewById(R.id.conn_add).performClick();
		Intent toDetails = shadowOf(list).getNextStartedActivityForResult().intent;
		ConnectionDetailsActivity details = Robolectric.buildActivity(ConnectionDetailsActivity.class, toDetails)
				.setup().get();
		idle();
		type(details, R.id.amc_connname, name);
		type(details, R.id.amc_mobile_server_url, "http://localhost:" + port);
		type(details, R.id.amc_cms, "localhost");
		type(details, R.id.amc_username, user);
		((Switch) details.findViewById(R.id.cl_save_password)).setChecked(password != null);
		if (password != null) {
			type(details, R.id.amc_pwd, password);
		}
		shadowOf(details).clickMenuItem(R.id.menu_save);
		idle();
		return Robolectric.buildActivity(ManageConnectionListActivity.class).setup().get();
	}

	/** Taps the first connection of the list, which logs in to it. */
	public static void tapConnection(ManageConnectionListActivity list) {
		ListView connections = (ListView) list.findViewById(R.id.connections_list);
		connections.performItemClick(connections.getChildAt(0), 0, connections.getAdapter().getItemId(0));
	}

	/**
	 * Adds a connection for the user, logs in to it and returns the home screen that the login
	 * opens, with the server's listing read.
	 */
	public static HomeActionBarActivity logIn(int port, String user, String password) throws InterruptedException {
		tapConnection(addConnection(port, user, password));
		return openHome();
	}

	/** Waits for the home screen that a login opens and opens it, with the server's listing read. */
	public static HomeActionBarActivity openHome() throws InterruptedException {
		Intent home = nextStarted(HomeActionBarActivity.class);
		if (home == null) {
			throw new AssertionError("the login opened no home screen; shown: " + dialogTexts());
		}
		HomeActionBarActivity activity = Robolectric.buildActivity(HomeActionBarActivity.class, home).setup().get();
		idle();
		return activity;
	}

	/** Opens the import screen from the list and asks the server for its connections; returns the screen once it offers them. */
	public static ImportConnectionActivity importFrom(ManageConnectionListActivity list, int port) throws InterruptedException {
		list.findViewById(R.id.conn_import).performClick();
		ImportConnectionActivity importing = Robolectric.buildActivity(ImportConnectionActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		((EditText) importing.findViewById(R.id.amc_serverurl)).setText("http://localhost:" + port);
		importing.findViewById(R.id.amc_fetchdetailsicon).performClick();
		ListView offered = (ListView) importing.findViewById(R.id.amc_import_conns_list);
		await(() -> offered.getAdapter() != null);
		return importing;
	}

	/**
	 * Runs the main looper while the app's threads work, for at most 30 s, until the app starts an
	 * activity of the given class; returns its intent, or null.
	 */
	public static Intent nextStarted(final Class<? extends Activity> expected) throws InterruptedException {
		final Intent[] started = new Intent[1];
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null && next.getComponent() != null
						&& expected.getName().equals(next.getComponent().getClassName())) {
					started[0] = next;
				}
				return started[0] != null;
			}
		});
		return started[0];
	}

	/**
	 * Runs the main looper while the app's threads work, for at most 30 s, until the condition
	 * holds; returns whether it does.
	 */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** Runs the main looper for a tenth of a second of its clock. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The texts of the dialogs shown so far, latest first. */
	public static List<String> dialogTexts() {
		List<String> texts = new ArrayList<>();
		List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).getWindow() != null) {
				texts(shown.get(i).getWindow().getDecorView(), texts);
			}
		}
		return texts;
	}

	/** The visible texts under a view, in order. */
	public static List<String> texts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	/** The texts of every row of a list, as its adapter makes them. */
	public static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), out);
		}
		return out;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
