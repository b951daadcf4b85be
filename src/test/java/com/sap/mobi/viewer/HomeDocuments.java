package com.sap.mobi.viewer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.ui.HomeActionBarActivity;

import org.robolectric.Robolectric;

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
