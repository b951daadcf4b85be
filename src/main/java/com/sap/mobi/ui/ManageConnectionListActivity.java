/*
 * Shows the saved connections, read from the connection database, in a list with predefined
 * connections first, and starts login to whichever one the user taps. onCreate opens the database
 * and calls attachEvents, which builds the adapter through getLatestConnectionsAdapter and wires
 * the buttons and the item tap. A tap goes to performLogin, which either opens the home screen
 * offline, shows a dialog, or calls sendLoginReq directly or after registration. Registration runs
 * on a thread that reports back through messageHandler, which reads the shared cdetail and
 * requestlogin_type fields to continue the login. Add, import and edit all return with request
 * code 1888, which rebuilds the list.
 */
package com.sap.mobi.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.sap.mobi.utils.CertificateAuthentication;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.CustomSAPBIParseURL;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved connections and lets the user add, import, edit and log in
 * to them.
 */
public class ManageConnectionListActivity extends FragmentActivity
		implements ManageConnectionsAdapter.ManageConnectionsAdapterCallback {

	/**
	 * Handler and thread from the most recent version fetch started by sendLoginReq.
	 */
	GetVersionHandler getVersionHandler = null;
	GetVersionThread getVersionThread = null;

	private final static String TAG = "ConnectionsListDialogFragment";
	private BaseLoginHandler loginHandler = null;
	private BaseLoginThread loginThread = null;
	private ConnectionDbAdapter dbHelper;
	/**
	 * Connection the activity treats as current: set from the application context in onCreate and
	 * onResume, and replaced by the connection being registered in manageRegisterDeregister.
	 */
	private BaseConnection cdetail;
	/**
	 * Kept so messageHandler can still name a connection when both cdetail and the application's
	 * current connection are null.
	 */
	private BaseConnection registeringConn;
	/**
	 * Display names, index-aligned with reorderedConns; both lists are rebuilt together on each
	 * getLatestConnectionsAdapter call.
	 */
	private List<String> connNames = null;
	private List<BaseConnection> reorderedConns = null;
	private CustomProgressDialogFragment dialogFragment;
	Handler messageHandler;
	/**
	 * Outcome chosen in performLogin: 0 before a decision, 1 for no current connection, 2 for the
	 * same connection already current, 3 for a different one. messageHandler passes it on to
	 * sendLoginReq after a successful registration.
	 */
	private int requestlogin_type;
	private SDMLogger mLogger;

	/**
	 * Depends on dbHelper being created first, because getLatestConnectionsAdapter reads from it.
	 * The item-tap handler uses mLogger and messageHandler, which onCreate sets before any tap can
	 * arrive.
	 */
	private void attachEvents() {

		ManageConnectionsAdapter customAdapter;
		customAdapter = getLatestConnectionsAdapter();
		customAdapter.setCallback(this);
		TextView connHeaderCount = (TextView) findViewById(R.id.conn_sub_header_text);
		// Singular label for exactly one connection, plural label for zero or more than one.
		if (connNames.size() == 1) {
			connHeaderCount.setText(connNames.size() + " " + this.getResources().getString(R.string.saved_connection));
		} else {
			connHeaderCount.setText(connNames.size() + " "
					+ this.getResources().getString(R.string.saved_connections));
		}

		Button btnAdd = (Button) this.findViewById(R.id.conn_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The new connection object starts from the connection type and properties carried
				// by the custom URL that HomeStartUpActivity holds.
				CustomSAPBIParseURL customURLObj = HomeStartUpActivity.getCustomURL();

				int conType = customURLObj.getConnectionType();
				String conTypeString = customURLObj.getConnectionTypeString();
				BaseConnection conObj = ConnectionFactory.getConnectionFromType(conType,
						((MobiContext) getApplicationContext()).getConTypeMetaData(), customURLObj.getProps());

				Intent detailIntent = new Intent(getApplicationContext(), ConnectionDetailsActivity.class);
				// The value 0 under "connection" goes with a full connection object, whereas the
				// edit path in manageConnection passes only an id.
				detailIntent.putExtra("connection", 0);
				detailIntent.putExtra("connection_type_string", conTypeString);
				detailIntent.putExtra("connobject", conObj);

				ManageConnectionListActivity.this.startActivityForResult(detailIntent, 1888);
			}

		});
		Button btnImport = (Button) this.findViewById(R.id.conn_import);
		btnImport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detailIntent = new Intent(getApplicationContext(), ImportConnectionActivity.class);
				ManageConnectionListActivity.this.startActivityForResult(detailIntent, 1888);
			}
		});
		Button btnDone = (Button) this.findViewById(R.id.conn_done);

		DefaultSettingsParser dsp = DefaultSettingsParser.getInstance(getApplicationContext());

		// Add and import are hidden when the feature setting is off or no connection types exist;
		// Done then gets the whole row at 54dp high with weight 1.
		if ((!dsp.getEffectiveBooleanValue(("feature.addconnection.enabled")))
				|| Utility.getConnectionTypesCount(getApplicationContext()) <= 0) {
			int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, getApplicationContext()
					.getResources().getDisplayMetrics());
			btnDone.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pixels, 1));
			View vline1 = this.findViewById(R.id.ver_seperator1);
			View vline2 = this.findViewById(R.id.ver_seperator2);
			vline1.setVisibility(View.INVISIBLE);
			vline2.setVisibility(View.INVISIBLE);
			btnImport.setVisibility(View.INVISIBLE);
			btnAdd.setVisibility(View.INVISIBLE);
		}

		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// attach the adapter to the list
		ListView lv = (ListView) this.findViewById(R.id.connections_list);
		lv.setAdapter(customAdapter);
		lv.setItemsCanFocus(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				final LayoutInflater inflater = getLayoutInflater();
				// Index into reorderedConns, the same list the adapter shows, so the position
				// matches the tapped row even after reordering.
				final BaseConnection cd = reorderedConns.get(position);
				final BaseConnection currentcon = ((MobiContext) getApplicationContext()).getConnDtl();
				// Type 4097 connections only show an error and are never logged in.
				if (cd.getType() == 4097) {
					showErrorDialog(getResources().getString(R.string.sup_imo_deprecated));
				} else {
					performLogin(cd, currentcon, inflater);
				}
			}
		});
	}

	/**
	 * For any type other than 4097 the connection must be an SMPConnection, because of the cast
	 * below. Both cdetail and registeringConn are set before the thread starts so messageHandler
	 * can find the connection when the result arrives.
	 */
	private void manageRegisterDeregister(final boolean isregister, BaseConnection cd) {

		cdetail = cd;
		registeringConn = cd;
		if (cdetail.getType() != 4097) {
			Thread supThread = null;

			supThread = new SMPRegisterThread((SMPConnection) cd, isregister,
					this.getApplicationContext(), messageHandler, null);

			String regMsgRegister = this.getResources().getString(R.string.register_with_sup);
			String regMsgDeregister = this.getResources().getString(R.string.deregister_with_sup);
			// The same replacement is applied to both message texts before one is chosen for the
			// dialog.
			String regMsgRegisterStr = regMsgRegister.replace("SUP", "SMP");
			String regMsgDeregisterStr = regMsgDeregister.replace("SUP", "SMP");
			// The dialog is shown and made non-cancelable before the thread starts, so
			// messageHandler's dismiss has a dialog to close and the user cannot leave it while
			// the call runs.
			dialogFragment = new CustomProgressDialogFragment(isregister ? regMsgRegisterStr : regMsgDeregisterStr);
			dialogFragment.setAction(4097);
			dialogFragment.show(getSupportFragmentManager(), isregister ? "registering" : "deregistering");
			dialogFragment.setCancelable(false);
			supThread.start();
		}
	}

	/**
	 * @param cd
	 *            , cd object to be logged in
	 * @param currentcon
	 *            , currently connected connection
	 * @param inflater
	 *            , layout inflater object
	 */
	private void performLogin(final BaseConnection cd, BaseConnection currentcon, final LayoutInflater inflater) {
		// Reset on every tap, so a value from an earlier tap cannot drive the new login.
		requestlogin_type = 0;
		// The "work_offline" preference decides between the offline branch, which opens the home
		// screen without a server call, and the online branch, which may register or log in.
		boolean profileenabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("work_offline", false);
		if (cd != null) {
			// When working offline, an SSO connection without SSO offline access stops here with
			// the alert flagged true.
			if (profileenabled && cd.isSSO() && !cd.isSsoOfflineAccessEnabled()) {
				OfflineAlertDialogFragment.newInstance(getResources().getString(R.string.offline_alert), true).show(
						getSupportFragmentManager(), "Offline");
				return;
			}
			String un = cd.getUserName();
			boolean isregistered = false;
			String ls = cd.getLastLoginTime();

			// Working offline with no recorded last login means the connection has never been used
			// online, so only the alert, flagged false, is shown.
			if ((ls == null) && profileenabled) {
				OfflineAlertDialogFragment.newInstance(getResources().getString(R.string.offline_alert), false).show(
						getSupportFragmentManager(), "Offline");
			} else if (profileenabled && (ls != null)) {
				if (currentcon == null) {
					mLogger.i(TAG, "In Work offline mode start Home Screen activity ");
					if (((ls == null)) ? cd.isSavePassword() : cd.isSavePassword() && cd.isSavePasswordForMS()) {
						isregistered = true;
					}

					// Evaluated as (user name non-empty and password saved) or SSO; an SSO
					// connection opens the home screen even with no saved password.
					if ((!un.equals("")) && isregistered || cd.isSSO()) {
						((MobiContext) getApplicationContext()).setConnDtl(cd);
						Intent mainScreenIntent = new Intent(this, HomeActionBarActivity.class);
						mainScreenIntent.putExtra("is_sample_home", false);
						mainScreenIntent.putExtra("is_retrieve_server_doc", false);
						mainScreenIntent.putExtra("connection", 0);
						startActivity(mainScreenIntent);
					} else {
						new SavePasswordFragment(inflater, 1, 3, cd).show(getSupportFragmentManager(), "dialog");
					}
				} else {
					// Connections are compared by name; a different one needs the current session
					// logged out first, so the confirmation dialog gets the offline flag and last
					// login time.
					if (!cd.getName().equals(currentcon.getName())) {
						final LogOutConfirmationDialog logoutdialogobj = new LogOutConfirmationDialog(getResources()
								.getString(R.string.logout_title),
								3, cd, 4, profileenabled,
								ls);
						logoutdialogobj.show(getSupportFragmentManager(), "dialog");
					} else {
						Toast.makeText(this.getApplicationContext(), R.string.connected_already,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			else {
				// This branch is reached only with the offline preference off. Only outcome 1
				// continues to login below; outcome 3 leaves the next step to the logout dialog.
				if (currentcon == null) {
					requestlogin_type = 1;
				} else if ((currentcon != null) && cd.getName().equals(currentcon.getName())) {
					requestlogin_type = 2;
					Toast.makeText(this.getApplicationContext(), R.string.connected_already,
							Toast.LENGTH_SHORT).show();
				} else {
					requestlogin_type = 3;
					mLogger.d(TAG,
							"LogOutConfirmationDialog started from ManageConnectionListActivitytailFragment");
					final LogOutConfirmationDialog logoutdialogobj = new LogOutConfirmationDialog(getResources()
							.getString(R.string.logout_title),
							3, cd, 4);
					logoutdialogobj.show(getSupportFragmentManager(), "dialog");
				}

				if ((requestlogin_type == 1)) {
					if (!profileenabled) {

						// Before any login only the connection's save flag is checked; after one,
						// the second save flag must also be set.
						if (ls == null) {
							isregistered = cd.isSavePassword();
						} else {
							isregistered = cd.isSavePassword() && cd.isSavePasswordForMS();
						}
						if ((!un.equals("")) && isregistered || cd.isSSO()) {
							// Already registered connections skip registration and log in at once
							// with outcome 1.
							if (cd.isRegistered()) {
								((MobiContext) getApplicationContext()).setConnDtl(cd);
								sendLoginReq(requestlogin_type);
							} else {
								if (!isregistered
										&& (Utility.getSupType(cd.getType()) & 0x1000) == 4096
										&& cd.isSSO()
										&& cd.getSsoType()
												.equalsIgnoreCase("SSO2COOKIE")) {
									mLogger.d(TAG,
											"SavePasswordFragment started from ManageConnectionListActivity");
									new SavePasswordFragment(inflater, 1, 4, cd).show(getSupportFragmentManager(),
											"dialog");
								} else if (cd.getType() == 4098 && cd.isSSO()
										&& cd.getSsoType().equalsIgnoreCase("X509Certificate")) {
									((MobiContext) getApplicationContext()).setConnDtl(cd);
									// Certificate login needs ICE_CREAM_SANDWICH or later; below
									// that a toast is shown and nothing else happens.
									if (Constants.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
										CertificateAuthentication certAuth = new CertificateAuthentication(
												ManageConnectionListActivity.this, cd, null, messageHandler);
										certAuth.installOrChooseCertificates();
									} else {
										Toast.makeText(getApplicationContext(),
												"certificateAuthenticationNotSupported", 1000)
												.show();
										return;
									}
								} else {
									// Every other unregistered case registers first; the result
									// arrives in messageHandler, where code 22 calls sendLoginReq
									// with requestlogin_type.
									manageRegisterDeregister(true, cd);
								}
							}
						} else {
							mLogger.d(TAG,
									"SavePasswordFragment started from ManageConnectionListActivity");
							final SavePasswordFragment savefrag = new SavePasswordFragment(inflater, 1, 4, cd);
							savefrag.show(getSupportFragmentManager(), "dialog");
						}
					}
				}
			}
		} else {
			Toast.makeText(this.getApplicationContext(), "No connection details found", 1000).show();
			return;
		}
	}

	/**
	 * Acts only for 1 and 3; any other value does nothing. It always reads the connection from the
	 * application context rather than cdetail, so callers set it there first.
	 */
	private void sendLoginReq(int loginreqtype) {
		BaseConnection cd = null;
		switch (loginreqtype) {
		case 1:
		case 3:
			cd = ((MobiContext) getApplicationContext()).getConnDtl();
			// When a version fetch is required, the SSO type picks the path:
			// cookie-by-query-string, form login, or the plain version fetch. Otherwise the login
			// thread starts directly.
			if ((cd != null && cd.isGetVersionRequired())) {
				boolean emailStatus = false;
				if ((cd.isSSO() && (cd.getSsoType().equalsIgnoreCase("SSO2COOKIE_QueryString")))) {
					// Same saved-password rule as in performLogin: the second save flag counts
					// only after a first login.
					if ((cd.getLastLoginTime() == null))
						emailStatus = cd.isSavePassword();
					else
						emailStatus = cd.isSavePassword() && cd.isSavePasswordForMS();
					if (emailStatus) {
						final SSO2CookieHandler sessionhandler = new SSO2CookieHandler(this, cd);
						final SSO2CookieThread sessionThread = new SSO2CookieThread(this, cd,
								4, sessionhandler,false);
						sessionThread.start();
						sessionhandler.setCurrentThreadToHandler(sessionThread);
					} else {
						LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
						mLogger.i(TAG,
								"Save password dialog pops up password not saved while creating connection");
						final SavePasswordFragment savefrag = new SavePasswordFragment(inflater, 1, 3, cd);
						savefrag.show(getSupportFragmentManager(), "dialog");
					}
				} else if (cd.isSSO() && cd.getSsoType().equalsIgnoreCase("SSO_FORM")) {
					String ssoFormURL = cd.getSsoFormURL();
					FormAuthDialogFragment dialog = new FormAuthDialogFragment(
							R.string.basic_auth, this, false, ssoFormURL);
					dialog.show(getSupportFragmentManager(), getResources()
							.getString(R.string.basic_auth));
				}

				else {
					getVersionHandler = new GetVersionHandler(this);
					// Types 4098 and 4099 fetch endpoints on SmpEndpointsThread; all others use
					// GetVersionThread. Either way the thread is handed to getVersionHandler after
					// it starts.
					if (cd.getType() == 4098 || cd.getType() == 4099) {
						final SmpEndpointsThread smpendpoints = new SmpEndpointsThread(this, getVersionHandler,
								false, 4);
						smpendpoints.start();
						getVersionHandler.setSmpThread(smpendpoints);
					} else {
						getVersionThread = new GetVersionThread(this,
								4, getVersionHandler);
						getVersionThread.start();
						getVersionHandler.setCurrentThreadToHandler(getVersionThread);
					}
				}
			} else {
				// Handler and executor both come from the factory for the current connection's
				// type, so they match each other.
				loginHandler = ConnectionFactory.createLoginHandler(((MobiContext) getApplicationContext())
						.getConnDtl().getType(), ((MobiContext) getApplicationContext()).getConTypeMetaData(),
						this);
				loginThread = ConnectionFactory.createLoginExecutor(((MobiContext) getApplicationContext())
						.getConnDtl().getType(), ((MobiContext) getApplicationContext()).getConTypeMetaData(),
						this, loginHandler);

				loginThread.setConnectionType(false).setLoginRequired(true);
				loginThread.start();
				try {
					// Waits at most 200 ms on the calling thread before handing the thread to its
					// handler; an interrupt is only logged and the handoff still happens.
					loginThread.join(200);
				} catch (InterruptedException e) {
					mLogger.d(TAG, e.getLocalizedMessage());
				}

				loginHandler.setCurrentThreadToHandler(loginThread);
			}
			break;
		}
	}

	/**
	 *
	 * @param errorMessage
	 *            : prepared error message to be displayed for the user
	 */
	private void showErrorDialog(final String errorMessage) {
		// commitAllowingStateLoss lets the dialog be added even after the activity's state is
		// saved, e.g. when a registration result arrives while the activity is in the background,
		// where a plain commit would throw.
		final FragmentManager fragmentManager = this.getSupportFragmentManager();
		final FragmentTransaction ft = fragmentManager.beginTransaction();
		final ErrorDialogFragment errDialog = new ErrorDialogFragment(this.getApplicationContext(), errorMessage);
		ft.add(errDialog, "err_dlg");
		ft.commitAllowingStateLoss();
	}

	public ManageConnectionsAdapter getLatestConnectionsAdapter() {
		ManageConnectionsAdapter customAdapter;
		String cName = null;
		int prePos = -1;
		// Example: fetched [A, B*, C, D*] with * predefined. At i=1 B moves to index 0 giving [B,
		// A, C, D]; at i=3 D moves to index 1 giving [B, D, A, C]. connNames follows the same
		// steps, and items after i keep their fetched positions, so fetchedConns.get(i) stays
		// valid.
		List<BaseConnection> fetchedConns = dbHelper.fetchAllConnections();
		// reorder fetchedConns, get connNames to show up in the activity
		connNames = new ArrayList<String>();

		reorderedConns = new ArrayList<>();
		if (fetchedConns != null) {
			reorderedConns.addAll(fetchedConns);
			int index = 0;
			for (int i = 0; i < fetchedConns.size(); i++) {
				final BaseConnection conObj = fetchedConns.get(i);
				if (conObj.isPredefined()) {
					reorderedConns.add(index, reorderedConns.remove(i));
					connNames.add(index, conObj.getName());
					index++;
				} else {
					connNames.add(conObj.getName());
				}
			}
		}
		int len = reorderedConns.size();
		// With no current connection the name matched is the "not connected" string.
		if ((cdetail != null)) {
			cName = cdetail.getName();
		} else {
			cName = this.getResources().getString(R.string.not_connected);
		}
		// prePos ends as the last index whose name matches, or -1 when none does; the adapter
		// receives it as its starting position.
		for (int i = 0; i < len; i++) {
			final BaseConnection conObj = reorderedConns.get(i);
			if (conObj.getName().equals(cName)) {
				prePos = i;
			}
		}

		customAdapter = new ManageConnectionsAdapter(this, prePos, reorderedConns, connNames);
		return customAdapter;
	}

	@Override
	public void manageConnection(final BaseConnection conn, final String act) {
		if (act.equals("edit")) {
			final Intent editIntent = new Intent(this, ConnectionDetailsActivity.class);

			editIntent.putExtra("id", conn.getId());
			this.startActivityForResult(editIntent, 1888);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// 1888 is the request code used by add, import and edit, so any of them returning rebuilds
		// the adapter, the lists and the header count.
		if (requestCode == 1888) {
			// update UI after edit, import or new connection
			final ManageConnectionsAdapter customAdapter = getLatestConnectionsAdapter();
			customAdapter.setCallback(this);
			ListView lv = ((ListView) findViewById(R.id.connections_list));
			lv.setAdapter(customAdapter);
			customAdapter.notifyDataSetChanged();
			TextView connHeaderCount = (TextView) findViewById(R.id.conn_sub_header_text);
			if (customAdapter.getCount() == 1) {
				connHeaderCount
						.setText(customAdapter.getCount() + " " + this.getResources().getString(R.string.saved_connection));
			} else {
				connHeaderCount.setText(customAdapter.getCount() + " "
						+ this.getResources().getString(R.string.saved_connections));
			}
		}
		// Any returned intent carrying a "supErrMsg" extra shows an error dialog; an empty message
		// falls back to the mob08008 string.
		if (data != null) {
			String supErrMsg = data.getStringExtra("supErrMsg");
			if (supErrMsg != null) {
				if (supErrMsg == null || supErrMsg.length() == 0) {
					supErrMsg = this.getString(R.string.mob08008);
				}
				showErrorDialog(supErrMsg);
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The splash check runs before super.onCreate.
		UIUtility.showSplashActivity(this);
		super.onCreate(savedInstanceState);
		if (!UIUtility.isHoneycombTablet(getApplicationContext())) {
			// lock orientation to portrait mode for handsets
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_manage_connection_list);
		ActionBar actionbar;
		actionbar = this.getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		// Adding right padding to the home icon in the ActionBar
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				UIUtility.isHoneycombTablet(getApplicationContext()) ? 10 : 5, this.getApplicationContext()
						.getResources().getDisplayMetrics());
		ImageView icon = (ImageView) findViewById(android.R.id.home);
		icon.setPadding(0, 0, pixels, 0);

		// Touches outside the window leave the activity open.
		this.setFinishOnTouchOutside(false);
		dbHelper = new ConnectionDbAdapter(this);
		cdetail = ((MobiContext) getApplicationContext()).getConnDtl();
		mLogger = SDMLogger.getInstance(this);
		attachEvents();

		// Built without a Looper argument, so it is bound to the main thread that runs onCreate
		// and its messages are handled there. Only supStatus 22 and 23 are acted on.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(final Message message) {
				Bundle data = message.getData();
				int supStatus = data.getInt("supStatus");
				// Registration may finish after cdetail was cleared, so the current connection is
				// read again, falling back to the connection being registered.
				if (cdetail == null) {
					cdetail = ((MobiContext) getApplicationContext()).getConnDtl();
				}
				if (cdetail == null) {
					cdetail = registeringConn;
				}
				switch (supStatus) {
				// Code 22: persist the registered connection, make it current and continue the
				// login chosen in performLogin.
				case 22: {
					if (dialogFragment != null) {
						dialogFragment.dismissAllowingStateLoss();
					}
					dbHelper.updateConnectionProperties(cdetail.getId(), cdetail);
					((MobiContext) getApplicationContext()).setConnDtl(cdetail);
					sendLoginReq(requestlogin_type);
					break;
				}
				// Code 23: clear the current connection so none is treated as logged in, then show
				// the returned error or the default one.
				case 23: {
					if (dialogFragment != null) {
						dialogFragment.dismissAllowingStateLoss();
					}
					((MobiContext) getApplicationContext()).setConnDtl(null);
					String errMsg = data.getString("supErrMsg");
					if (errMsg == null || errMsg.length() == 0) {
						errMsg = ManageConnectionListActivity.this.getString(R.string.mob08008);
					}
					showErrorDialog(errMsg);
					break;
				}
				}
			}
		};

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed only if onCreate got as far as opening it.
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menItem) {
		// Home clears the back stack down to HomeActionBarActivity and closes this screen; from
		// Android P the switch is shown without animation.
		if (menItem.getItemId() == android.R.id.home) {
			final Intent homeIntent = new Intent(this, HomeActionBarActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}
			startActivity(homeIntent);
			finish();
		}
		// Any selected item is disabled for 1000 ms, which blocks repeated taps from firing it
		// twice.
		menItem.setEnabled(false);
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				menItem.setEnabled(true);

			}
		};
		Handler handler = new Handler();
		handler.postDelayed(runnable, 1000);
		return super.onOptionsItemSelected(menItem);

	}

	@Override
	protected void onPause() {
		super.onPause();
		((MobiContext) getApplicationContext()).setPwdTimeout(System.currentTimeMillis());
		Utility.isAppInBackground(getApplicationContext());
	}

	@Override
	protected void onRestart() {
		UIUtility.showSplashActivityOnSwitch(this);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIUtility.showSplashActivityOnSwitch(this);
		// Reread on each resume because another screen may have logged out; with no current
		// connection the list highlight is cleared by setting prePos to -1.
		cdetail = ((MobiContext) getApplicationContext()).getConnDtl();
		if (cdetail == null) {
			ManageConnectionsAdapter adapter = (ManageConnectionsAdapter) ((ListView) findViewById(R.id.connections_list)).getAdapter();
			if (adapter != null) {
				adapter.setPrePos(-1);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Records the timeout only if the application context does not already report itself as
		// paused.
		if (getApplicationContext() != null && !((MobiContext) getApplicationContext()).isPaused()) {
			((MobiContext) getApplicationContext()).setPwdTimeout(System.currentTimeMillis());
			Utility.isAppInBackground(getApplicationContext());
		}
	}
}
