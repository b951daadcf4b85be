/*
 * Shows a dialog listing the saved connections from the connection database, with predefined ones
 * first, and starts connecting to the one the user taps. onCreateDialog inflates the layout, wires
 * the add, import and done buttons, builds the list through getLatestConnectionsAdapter and routes
 * taps to handleConnection. handleConnection compares the tapped connection with the current one
 * in MobiContext. It then shows an offline alert, save-password or logout-confirmation dialog,
 * opens the home screen offline, or records login request type 1 and proceeds. Unregistered
 * connections go through manageRegisterDeregister, whose thread reports to statusHandler, which
 * then calls sendLoginReq; registered ones call sendLoginReq directly. Child activities started
 * with request code 1888 make onActivityResult rebuild the list.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.BaseLoginHandler;
import com.sap.mobi.connections.BaseLoginThread;
import com.sap.mobi.connections.ConnectionFactory;
import com.sap.mobi.connections.ManageConnectionsAdapter;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.threads.GetVersionHandler;
import com.sap.mobi.threads.GetVersionThread;
import com.sap.mobi.threads.SMPRegisterThread;
import com.sap.mobi.threads.SSO2CookieHandler;
import com.sap.mobi.threads.SSO2CookieThread;
import com.sap.mobi.threads.SmpEndpointsThread;
import com.sap.mobi.utils.CustomSAPBIParseURL;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.util.ArrayList;
import java.util.List;

public class ConnectionsListDialogFragment extends DialogFragment implements
		ManageConnectionsAdapter.ManageConnectionsAdapterCallback {
	private static final String TAG = "ConnectionsListDialogFragment";

	/**
	 * Opened in onCreateDialog and closed in onDestroy; supplies the connection list and stores
	 * connection properties after a successful SMP registration.
	 */
	private ConnectionDbAdapter dbHelper;
	/**
	 * The connection the flow works on: read from MobiContext when the dialog is built and on each
	 * tap, replaced by the tapped connection when a login starts, and read by sendLoginReq and
	 * statusHandler.
	 */
	private BaseConnection cdetail;

	private Context mcontext;
	private Cursor cursor;
	/**
	 * Inflated manage_connections_layout; getLatestConnectionsAdapter and onActivityResult look up
	 * views in it, so it must be inflated before either runs.
	 */
	private View content = null;
	private BaseLoginHandler loginHandler = null;
	private BaseLoginThread loginThread = null;
	private AlertDialog alertDialog;
	/**
	 * Static, so one menu is shared by all instances and each newInstance(int, Menu) call replaces
	 * it.
	 */
	private static Menu menu;
	private SDMLogger mLogger;
	/**
	 * Receives SMP registration results; it is created in onCreateDialog, so registration can only
	 * start after the dialog has been built.
	 */
	Handler statusHandler;

	/**
	 * Set per tap by handleConnection: 0 none, 1 not connected, 2 tapped the current connection, 3
	 * connected to another one; kept so statusHandler can resume the login after registration.
	 */
	private int requestlogin_type;
	/**
	 * Progress dialog shown during registration; statusHandler dismisses it on either result.
	 */
	private CustomProgressDialogFragment dialogFragment;
	/**
	 * Parallel lists rebuilt by getLatestConnectionsAdapter; list positions from item clicks index
	 * reorderedConns, and the size of connNames drives the header count and the list height.
	 */
	private List<BaseConnection> reorderedConns;
	private List<String> connNames = null;
	/**
	 * Captured in onCreateDialog for use from statusHandler and showErrorDialog.
	 */
	FragmentActivity hostActivity;

	/**
	 * Starts an SMPRegisterThread that reports to statusHandler (bflag true registers, false
	 * deregisters) and shows a matching non-cancelable progress dialog; type 4097 does nothing.
	 * The connection is cast to SMPConnection, so it must be one.
	 */
	private void manageRegisterDeregister(boolean bflag, BaseConnection cdetail) {
		// 4097: SUP connection type
		if (cdetail.getType() != 4097) {
			Thread smpregThread = new SMPRegisterThread(
					(SMPConnection) cdetail, bflag, getActivity()
							.getApplicationContext(), statusHandler,
					null);

			// The titles reuse the SUP strings with "SUP" swapped for "SMP"; the fragment tag also
			// differs by direction.
			String title = getResources().getString(R.string.register_with_sup).replace("SUP", "SMP");
			String title1 = getResources().getString(R.string.deregister_with_sup).replace("SUP", "SMP");
			
			dialogFragment = new CustomProgressDialogFragment(
					bflag ? title : title1);
			dialogFragment.setAction(4097);

			dialogFragment.show(getActivity().getSupportFragmentManager(),
					bflag ? "registering" : "deregistering");
			dialogFragment.setCancelable(false);
			// The thread starts only after dialogFragment is assigned, so the handler always finds
			// the progress dialog to dismiss.
			smpregThread.start();
		}

	}

	/**
	 * Create a new instance of the dialog; the number is not used.
	 */
	public static ConnectionsListDialogFragment newInstance(int num) {
		return new ConnectionsListDialogFragment();
	}

	/**
	 * Create a new instance of the dialog and keep the given menu; the number
	 * is not used.
	 */
	public static ConnectionsListDialogFragment newInstance(int num, Menu topmenu) {
		ConnectionsListDialogFragment f = new ConnectionsListDialogFragment();
		menu = topmenu;
		return f;
	}

	/**
	 * Runs a login only for request types 1 and 3; any other value is ignored. It closes the list
	 * dialog first. If cdetail needs a version check, the SSO type chooses an SSO2 cookie thread,
	 * a form login dialog or an endpoint/version thread. Otherwise a login handler and thread are
	 * built for the connection type held in MobiContext.
	 */
	private void sendLoginReq(int type) {
		switch (type) {
		case 1:
		case 3:
			mLogger.d(TAG, "Login Task is started from connection list dialog");
			getDialog().dismiss();

			if (cdetail != null && cdetail.isGetVersionRequired()) {

				if (cdetail.isSSO() && "SSO2COOKIE_QueryString".equalsIgnoreCase(cdetail.getSsoType())) {
					// A first login counts as having a saved password when isSavePassword holds;
					// after a previous login, isSavePassword and isSavePasswordForMS must both
					// hold. Example: saved=true, savedForMS=false and a last login time give
					// false, so SavePasswordFragment is shown.
					boolean bflag = false;
					if (cdetail.getLastLoginTime() == null) {
						bflag = cdetail.isSavePassword();
					} else {
						if (cdetail.isSavePassword()
								&& cdetail.isSavePasswordForMS()) {
							bflag = true;
						}
					}

					if (bflag) {
						SSO2CookieHandler ssoHandler = new SSO2CookieHandler(
								getActivity(), cdetail);
						SSO2CookieThread t = new SSO2CookieThread(
								getActivity(), cdetail, 1, ssoHandler,
								false);
						t.start();
						ssoHandler.setCurrentThreadToHandler(t);
					} else {
						final LayoutInflater inflater = (LayoutInflater) getActivity()
								.getApplicationContext()
								.getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
						mLogger.i(
								TAG,
								"Save password dialog pops up password not saved while creating connection");
						SavePasswordFragment applycmd = new SavePasswordFragment(
								inflater, 1, 1, cdetail);
						applycmd.show(getActivity()
								.getSupportFragmentManager(), "dialog");
					}
				} else if (cdetail.isSSO() && "SSO_FORM".equalsIgnoreCase(cdetail.getSsoType())) {
					String loginURL = cdetail.getSsoFormURL();
					FormAuthDialogFragment fadf = new FormAuthDialogFragment(
							R.string.basic_auth, getActivity(), false,
							loginURL);
					fadf.show(getActivity().getSupportFragmentManager(),
							getActivity().getResources().getString(
									R.string.basic_auth));
				} else {
					GetVersionHandler gvHandler = new GetVersionHandler(
							getActivity());

					// 4098 and 4099: connection types served by SMP endpoints
					if (cdetail.getType() == 4098
							|| cdetail.getType() == 4099) {

						SmpEndpointsThread getEpsThread = new SmpEndpointsThread(
								getActivity(), gvHandler, false, 1);
						getEpsThread.start();
						gvHandler.setSmpThread(getEpsThread);
					} else {
						GetVersionThread getVersionThread = null;
						getVersionThread = new GetVersionThread(
								getActivity(), 1, gvHandler);
						getVersionThread.start();
						gvHandler.setCurrentThreadToHandler(getVersionThread);
					}
				}
			} else {
				// Both objects come from ConnectionFactory using the type and metadata in
				// MobiContext, not cdetail; handleConnection stores the tapped connection there
				// before calling this.
				loginHandler = ConnectionFactory.createLoginHandler(
						((MobiContext) getActivity().getApplicationContext())
								.getConnDtl().getType(),
						((MobiContext) getActivity().getApplicationContext())
								.getConTypeMetaData(), getActivity());
				loginThread = ConnectionFactory
						.createLoginExecutor(
								((MobiContext) getActivity()
										.getApplicationContext()).getConnDtl()
										.getType(),
								((MobiContext) getActivity()
										.getApplicationContext())
										.getConTypeMetaData(), getActivity(),
								loginHandler);
				loginThread.setConnectionType(false).setLoginRequired(true);
				loginThread.start();
				try {
					// Waits at most 200 ms for the thread before attaching it to the handler; an
					// interrupt is only logged and the handler is attached anyway.
					loginThread.join(200L);
				} catch (InterruptedException e) {
					mLogger.d(TAG, e.getLocalizedMessage());
				}
				loginHandler.setCurrentThreadToHandler(loginThread);
			}
			break;
		}
	}

	/**
	 * Show an ErrorDialogFragment.
	 * 
	 * @param errMsg
	 *            - Error Message
	 */
	private void showErrorDialog(String errMsg) {
		// Uses hostActivity for the fragment manager; commitAllowingStateLoss lets the dialog be
		// added even after the activity has saved its state, as can happen from a handler message.
		FragmentTransaction ft = null;
		ft = hostActivity.getSupportFragmentManager().beginTransaction();
		ErrorDialogFragment frg = new ErrorDialogFragment(getActivity()
				.getApplicationContext(), errMsg);
		ft.add(frg, "err_dlg");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Builds a ManageConnectionsAdapter from the stored connections, with the
	 * predefined connections listed first.
	 * 
	 */
	public ManageConnectionsAdapter getLatestConnectionsAdapter() {
		List<BaseConnection> connections = dbHelper.fetchAllConnections();
		connNames = new ArrayList<String>();
		reorderedConns = new ArrayList<BaseConnection>();
		if (connections != null) {
			int idx = 0;
			// Stable partition: predefined connections move to the front and the others follow,
			// each group keeping database order.
			reorderedConns.addAll(connections);
			for (int i = 0; i < connections.size(); i++) {
				BaseConnection con = connections.get(i);

				// Removing at i and inserting at idx only shifts positions idx..i, so
				// reorderedConns[i] still equals connections[i] at every step. Example [A,P,B,Q]
				// with P and Q predefined: i=1 gives [P,A,B,Q], i=3 gives [P,Q,A,B]; connNames
				// ends the same.
				if (con.isPredefined()) {
					BaseConnection removedConn = reorderedConns.remove(i);
					reorderedConns.add(idx, removedConn);
					connNames.add(idx, con.getName());
					idx++;
				} else {
					connNames.add(con.getName());
				}
			}

		}

		int len = reorderedConns.size();
		String checked;
		// Selection matches by name, keeping the last equal name. With no current connection, the
		// "not connected" text is compared instead, which normally leaves -1 (no selection).
		if (cdetail != null) {
			checked = cdetail.getName();
		} else {
			checked = getResources().getString(R.string.not_connected);
		}
		int selected = -1;
		for (int i = 0; i < len; i++) {
			if (reorderedConns.get(i).getName().equals(checked)) {
				selected = i;
			}

		}

		// Caps the list height: on Honeycomb tablets more than 3 connections fix it at 215dp;
		// elsewhere more than 2 fix it at 155dp; fewer rows wrap their content.
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				215, mcontext.getResources().getDisplayMetrics());
		int hsmall = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 155, mcontext.getResources()
						.getDisplayMetrics());

		LinearLayout contentView = (LinearLayout) content
				.findViewById(R.id.Content);
		LinearLayout.LayoutParams contentParams;
		if (UIUtility.isHoneycombTablet(getActivity().getApplicationContext())) {
			if (connNames.size() > 3)
				contentParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, h);
			else
				contentParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			contentView.setLayoutParams(contentParams);
		} else {
			if (connNames.size() > 2) {
				contentParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, hsmall);
			} else {
				contentParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			contentView.setLayoutParams(contentParams);
		}

		return new ManageConnectionsAdapter(mcontext, selected, reorderedConns,
				connNames);

	}

	/**
	 * Handle connection from the connection list.
	 * 
	 * @param position
	 *            - int the position of the connection in the list
	 * @param connections
	 *            - List<BaseConnection> list of connections
	 * @param workOffline
	 *            - boolean set to true if the connection needs to be done
	 *            offline
	 * @param inflater
	 *            - LayoutInflater
	 */
	public void handleConnection(int position, List<BaseConnection> connections,
			boolean workOffline, final LayoutInflater inflater) {
		final BaseConnection conn = connections.get(position);
		// Refreshes the current connection so each tap is compared against the live state in
		// MobiContext.
		cdetail = ((MobiContext) getActivity().getApplicationContext())
				.getConnDtl();
		requestlogin_type = 0;
		boolean flag = false;

		if (conn != null) {

			// Offline with an SSO connection lacking offline access: shows the offline alert (flag
			// true) instead of connecting.
			if (workOffline && conn.isSSO() && !conn.isSsoOfflineAccessEnabled()) {
				getDialog().dismiss();
				OfflineAlertDialogFragment f = OfflineAlertDialogFragment
						.newInstance(
								getActivity().getResources().getString(
										R.string.offline_alert), true);
				f.show(getFragmentManager(), "Offline");
			} else {
				String LastLoginTime = conn.getLastLoginTime();
				// Offline for a connection that has never logged in: shows the offline alert with
				// flag false.
				if (LastLoginTime == null && workOffline) {
					getDialog().dismiss();
					OfflineAlertDialogFragment f = OfflineAlertDialogFragment
							.newInstance(
									getActivity().getResources().getString(
											R.string.offline_alert), false);
					f.show(getFragmentManager(), "Offline");
				} else if (!(LastLoginTime == null) && workOffline) {
					// Offline and not connected: opens HomeActionBarActivity for this connection
					// when it has a user name and a saved password, or uses SSO; otherwise asks
					// for the password.
					if (cdetail == null) {
						if (LastLoginTime == null) {
							flag = conn.isSavePassword();
						} else {
							if (conn.isSavePassword()
									&& conn.isSavePasswordForMS()) {
								flag = true;
							}

						}
						if ((!(conn.getUserName().equals("")) && flag)
								|| conn.isSSO()) {
							((MobiContext) getActivity()
									.getApplicationContext()).setConnDtl(conn);
							getDialog().dismiss();

							Intent homeIntent = new Intent(getActivity(),
									HomeActionBarActivity.class);
							homeIntent.putExtra("is_sample_home", false);
							homeIntent.putExtra("is_retrieve_server_doc", false);
							homeIntent.putExtra("connection", conn.getId());
							getActivity().startActivity(homeIntent);
						} else {
							// Save Password dialog pops up if user name empty
							// or password not saved
							getDialog().dismiss();
							SavePasswordFragment applycmd = new SavePasswordFragment(
									inflater, 1, 3, conn);
							applycmd.show(getFragmentManager(), "dialog");
						}
					} else if (!(conn.getName().equals(cdetail.getName()))) {

						getDialog().dismiss();
						// Logout Dialog pops up if logged into other
						// connection
						LogOutConfirmationDialog lcfd = new LogOutConfirmationDialog(
								getActivity().getResources().getString(
										R.string.logout_title),
								3, conn, 1, workOffline,
								LastLoginTime);
						lcfd.show(getFragmentManager(), "dialog");
					} else {
						// User is already connected to the same connection
						Toast.makeText(getActivity().getApplicationContext(),
								R.string.connected_already, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// Online branch: types 2 and 3 are fully handled here; type 1 continues below.
					if (cdetail == null) {
						// The user is not connected
						requestlogin_type = 1;
					} else {
						if (cdetail != null
								&& conn.getName().equals(cdetail.getName())) {
							// User is already connected to the same connection
							requestlogin_type = 2;
							Toast.makeText(
									getActivity().getApplicationContext(),
									R.string.connected_already,
									Toast.LENGTH_SHORT).show();
						} else {
							// User is already connected to another connection
							requestlogin_type = 3;
							getDialog().dismiss();

							mLogger.d(
									TAG,
									"in multi connection case Logout dialog opened for first connection");
							LogOutConfirmationDialog lcfd = new LogOutConfirmationDialog(
									getActivity().getResources().getString(
											R.string.logout_title),
									3, conn, 1);
							lcfd.show(getFragmentManager(), "dialog");

						}
					}

				}
				// Online and not connected: the tapped connection becomes current in MobiContext
				// before anything else, so later lookups by sendLoginReq see it. Type 4097 stops
				// with a deprecation error.
				if (requestlogin_type == 1) {
					((MobiContext) getActivity().getApplicationContext())
							.setConnDtl(conn);
					cdetail = conn;
					// 4097: SUP connection type
					if (cdetail.getType() == 4097) {
						showErrorDialog(getResources().getString(R.string.sup_imo_deprecated));
						return;
					}

					if (LastLoginTime == null) {
						flag = conn.isSavePassword();
					} else {
						if (conn.isSavePassword() && conn.isSavePasswordForMS()) {
							flag = true;
						}
					}
					// Same credential rule as the offline case. Example: an SSO connection with an
					// empty user name still proceeds.
					if ((!(conn.getUserName().equals("")) && flag)
							|| conn.isSSO()) {
						// Unregistered connections register first; on success statusHandler
						// resumes the login through sendLoginReq.
						if (!cdetail.isRegistered()) {
							manageRegisterDeregister(true, cdetail);
						} else
							sendLoginReq(requestlogin_type);
					} else {
						// Save Password dialog pops up if user name empty or
						// password not saved
						getDialog().dismiss();
						mLogger.d(TAG,
								" SavePassword dialog opened for Connections with Not saved password");
						SavePasswordFragment applycmd = new SavePasswordFragment(
								inflater, 1, 1, conn);

						applycmd.show(getFragmentManager(), "dialog");
					}
				}
			}

		} else {
			// Reached when the list holds null at the tapped position.
			Toast.makeText(getActivity().getApplicationContext(),
					"No connection details found", 1000).show();
		}

	}

	/**
	 * Only the "edit" action is handled; it opens the details screen for the connection id with
	 * request code 1888, so onActivityResult refreshes the list.
	 */
	@Override
	public void manageConnection(BaseConnection connection, String action) {
		// Opens the details screen when the adapter asks to edit a connection
		if (action.equals("edit")) {
			Intent i = new Intent(getActivity().getBaseContext(),
					ConnectionDetailsActivity.class);
			((MobiContext) getActivity().getApplicationContext()).getConnDtl();
			i.putExtra("id", connection.getId());
			startActivityForResult(i, 1888);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1888 is used by edit, add and import; any result code reloads the connections from the
		// database, installs a new adapter and updates the count header.
		if (requestCode == 1888) {
			ManageConnectionsAdapter emplConnAd = getLatestConnectionsAdapter();
			emplConnAd.setCallback(this);
			ListView lv = (ListView) content.findViewById(R.id.connections_list);
			lv.setAdapter(emplConnAd);
			emplConnAd.notifyDataSetChanged();

			TextView subHead = (TextView) content
					.findViewById(R.id.conn_sub_header_text);
			// Singular wording only for exactly one connection; zero and several use the plural.
			if (emplConnAd.getCount() == 1)
				subHead.setText(emplConnAd.getCount() + " "
						+ getResources().getString(R.string.saved_connection));
			else
				subHead.setText(emplConnAd.getCount() + " "
						+ getResources().getString(R.string.saved_connections));

		}
		return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A restored instance is dismissed rather than shown again.
		if (savedInstanceState != null) {
			dismiss();
		}

		super.onCreate(savedInstanceState);

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		hostActivity = getActivity();
		final ContextThemeWrapper dialogAdapterContext;

		// Gingerbread gets the app's DialogTheme; later versions use the Holo Light dialog theme.
		if (UIUtility.isGingerBread()) {
			dialogAdapterContext = new ContextThemeWrapper(getActivity(),
					R.style.DialogTheme);
		} else {
			dialogAdapterContext = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);
		}

		final AlertDialog.Builder alert = new AlertDialog.Builder(
				dialogAdapterContext);

		mLogger = SDMLogger.getInstance(getActivity());
		mcontext = this.getActivity().getApplicationContext();
		mLogger.i(TAG, "Connectionlist dialog started from Home menu");
		final LayoutInflater inflater = (LayoutInflater) dialogAdapterContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content = inflater.inflate(R.layout.manage_connections_layout, null);
		// The offline preference is read once per dialog build and captured by the item click
		// listener, so changes made while the dialog is open are not seen.
		final boolean workOffline = PreferenceManager
				.getDefaultSharedPreferences(getActivity()).getBoolean(
						"work_offline", false);
		dbHelper = new ConnectionDbAdapter(getActivity().getApplicationContext());

		cdetail = ((MobiContext) getActivity().getApplicationContext())
				.getConnDtl();

		Button addConnection = (Button) content.findViewById(R.id.conn_add);
		addConnection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Builds a new connection prefilled from the custom URL parsed at startup (type,
				// type string, properties) and opens the details screen with connection id 0.
				CustomSAPBIParseURL parseURL = HomeStartUpActivity
						.getCustomURL();
				int connectionType = parseURL.getConnectionType();
				String connectiontypestring = parseURL
						.getConnectionTypeString();
				BaseConnection conObj = ConnectionFactory
						.getConnectionFromType(connectionType,
								((MobiContext) getActivity()
										.getApplicationContext())
										.getConTypeMetaData(),
								parseURL.getProps());
				Intent i = new Intent(getActivity().getBaseContext(),
						ConnectionDetailsActivity.class);
				i.putExtra("connection", 0);
				i.putExtra("connection_type_string",
						connectiontypestring);
				i.putExtra("connobject", conObj);
				startActivityForResult(i, 1888);
			}
		});
		Button importConn = (Button) content.findViewById(R.id.conn_import);
		importConn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mLogger.d(TAG, "Import Connection view is clicked ");
				Intent i = new Intent(getActivity().getBaseContext(),
						ImportConnectionActivity.class);
				startActivityForResult(i, 1888);
			}
		});

		Button done = (Button) content.findViewById(R.id.conn_done);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		DefaultSettingsParser des = DefaultSettingsParser
				.getInstance(getActivity().getApplicationContext());
		// When adding connections is disabled or no connection types exist, add, import and both
		// separators are made invisible, and done gets weight 1.0 with a 54dp height.
		if (!des.getEffectiveBooleanValue("feature.addconnection.enabled")
				|| Utility.getConnectionTypesCount(getActivity()
						.getApplicationContext()) <= 0) {
			int h = (int) TypedValue
					.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							54,
							getActivity().getApplicationContext()
									.getResources().getDisplayMetrics());
			done.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, h, 1.0f));
			View seperator1 = content.findViewById(R.id.ver_seperator1);
			View seperator2 = content.findViewById(R.id.ver_seperator2);
			seperator1.setVisibility(View.INVISIBLE);
			seperator2.setVisibility(View.INVISIBLE);
			importConn.setVisibility(View.INVISIBLE);
			addConnection.setVisibility(View.INVISIBLE);
		}
		// Relies on content being inflated and mcontext being set above.
		ManageConnectionsAdapter dynamicundeleted = getLatestConnectionsAdapter();

		TextView subHead = (TextView) content
				.findViewById(R.id.conn_sub_header_text);
		if (connNames.size() == 1)
			subHead.setText(connNames.size() + " "
					+ getResources().getString(R.string.saved_connection));
		else
			subHead.setText(connNames.size() + " "
					+ getResources().getString(R.string.saved_connections));

		dynamicundeleted.setCallback(this);
		ListView lv = (ListView) content.findViewById(R.id.connections_list);
		lv.setAdapter(dynamicundeleted);

		lv.setItemsCanFocus(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The tap position indexes reorderedConns, which is in the same order as the adapter.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				handleConnection(position, reorderedConns, workOffline, inflater);

			}

		});

		alert.setView(content);
		((MobiContext) getActivity().getApplicationContext()).getConnDtl();

		// show() displays the built dialog and returns it; the same dialog is returned from
		// onCreateDialog, with touch-outside cancel turned off.
		alertDialog = alert.show();
		alertDialog.setCanceledOnTouchOutside(false);

		mLogger.d(TAG, "Connectionlist dialog building is completed");
		/** Handles the result of the SMP registration thread */
		statusHandler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle bd = msg.getData();
				// 22 is handled as success and 23 as failure; any other value is ignored.
				int taskid = bd.getInt("supStatus");
				// Falls back to the connection in MobiContext when cdetail is unset.
				if (cdetail == null) {
					cdetail = ((MobiContext) getActivity()
							.getApplicationContext()).getConnDtl();
				}
				switch (taskid) {
				case 22:
					if (dialogFragment != null)
						dialogFragment.dismissAllowingStateLoss();
					// On success, persists the updated connection, publishes it to MobiContext and
					// resumes the login with the type stored by handleConnection.
					dbHelper.updateConnectionProperties(cdetail.getId(), cdetail);
					((MobiContext) hostActivity.getApplicationContext())
							.setConnDtl(cdetail);
					sendLoginReq(requestlogin_type);
					break;
				case 23:
					if (dialogFragment != null)
						dialogFragment.dismissAllowingStateLoss();
					 ((MobiContext) hostActivity.getApplicationContext())
					 .setConnDtl(null);
					String errMsg = bd.getString("supErrMsg");
					if (errMsg == null || errMsg.length() == 0)
						errMsg = getString(R.string.mob08008);
					showErrorDialog(errMsg);
					break;
				}
			}
		};
		return alertDialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closes the cursor if one was set, and the database adapter opened in onCreateDialog.
		if (cursor != null) {
			cursor.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
}
