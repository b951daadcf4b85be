/*
 * Shows a session-timeout dialog with three choices: reconnect, work offline, or log out.
 * Reconnect reloads the current connection from the connection database. It then either shows a
 * password or form dialog, or starts a background version-check, endpoint, SSO cookie or login
 * thread, depending on saved password, SSO type and whether a version check is required. Work
 * offline and log out clear the server documents table and restart HomeActionBarActivity. Any
 * click dismisses the dialog and clears the document observer's session-timeout flag.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.BaseLoginHandler;
import com.sap.mobi.connections.BaseLoginThread;
import com.sap.mobi.connections.ConnectionFactory;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.providers.ServerDocsTableAdapter;
import com.sap.mobi.threads.GetVersionHandler;
import com.sap.mobi.threads.GetVersionThread;
import com.sap.mobi.threads.SSO2CookieHandler;
import com.sap.mobi.threads.SSO2CookieThread;
import com.sap.mobi.threads.SmpEndpointsThread;
import com.sap.mobi.utils.UIUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog shown when the session has timed out, offering to reconnect, work
 * offline or log out.
 */
public class SessionTimeOutDialogFragment extends DialogFragment {
	/**
	 * Built in onCreateDialog from the package and class name, so it is null until then.
	 */
	private String TAG = null;
	Dialog dialog;
	SDMLogger logger;

	/**
	 * The title is stored under "title" but onCreateDialog never reads it.
	 */
	public static SessionTimeOutDialogFragment newInstance(int title) {
		SessionTimeOutDialogFragment sessionTimeOutDialogFragment = new SessionTimeOutDialogFragment();
		// if any arguments to be set
		Bundle args = new Bundle();
		args.putInt("title", title);
		sessionTimeOutDialogFragment.setArguments(args);
		return sessionTimeOutDialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// On re-creation from saved state the dialog dismisses itself instead of showing again.
		if (savedInstanceState != null) {
			dismiss();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Use the Builder class for convenient dialog construction
		super.onCreateDialog(savedInstanceState);

		TAG = getActivity().getPackageName() + "." + this.getClass().getName()
				+ " :::: ";
		logger = SDMLogger.getInstance(getActivity());
		logger.i(TAG, "SessionTimeOutDialogFragment started");
		ContextThemeWrapper wrapper;
		if (UIUtility.isGingerBread())
			wrapper = new ContextThemeWrapper(getActivity(),
					R.style.DialogTheme);
		else
			wrapper = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);

		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) wrapper
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(
				R.layout.session_timeout_dialog_list_layout, null);

		Resources resources = getActivity().getResources();
		// The order here fixes the switch cases: 0 reconnect, 1 work offline, 2 log out.
		final List<String> forms = new ArrayList<String>();
		forms.add(resources.getString(R.string.reconnect));
		forms.add(resources.getString(R.string.work_offline));
		forms.add(resources.getString(R.string.logout_title));
		TextView headerText = (TextView) layout
				.findViewById(R.id.session_timeout_header_text);
		headerText.setText(R.string.session_timeout);
		final ListView sectionList = (ListView) layout
				.findViewById(R.id.session_timeout_dialog_list);

		ArrayAdapter<String> messageAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.dialog_list_item_text,
				R.id.dialog_text, forms);
		sectionList.setAdapter(messageAdapter);
		sectionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		sectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = null;
				done: switch (position) {
				// reconnect
				case 0:
					ConnectionDbAdapter connectionDbAdapter = new ConnectionDbAdapter(
							getActivity().getApplicationContext());
					// The connection is re-read by the id of the one in MobiContext, so its saved
					// flags come from the database, and it replaces the context's copy.
					BaseConnection connDtl = connectionDbAdapter
							.fetchConnection(((MobiContext) getActivity()
									.getApplicationContext()).getConnDtl()
									.getId());
					((MobiContext) getActivity().getApplicationContext())
							.setConnDtl(connDtl);
					// Before the first login only isSavePassword counts; after one, both flags
					// must be set. Example: last login set, save password true, MS flag false
					// gives false.
					boolean savedInDb = false;
					if (connDtl.getLastLoginTime() == null) {
						savedInDb = connDtl.isSavePassword();
					} else {
						if (connDtl.isSavePassword()
								&& connDtl.isSavePasswordForMS()) {
							savedInDb = true;
						}
					}
					/**
					 * Start the login flow, displays save password dialog if
					 * password is not saved
					 */
					if (!savedInDb && !connDtl.isSSO()) {
						
						// A non-SSO connection without a saved password asks for one instead of
						// connecting.
						logger.d(TAG, "SavePasswordFragment started from SettingsDetailFragment");
						SavePasswordFragment savePassword = new SavePasswordFragment(
								inflater, 1, 3, connDtl);
						savePassword.show(getFragmentManager(), "dialog");
					} else {
						// A required version check goes through the SSO or version threads;
						// otherwise the login starts directly.
						if (connDtl.isGetVersionRequired()) {
							if (connDtl.isSSO()
									&& "SSO2COOKIE_QueryString"
											.equalsIgnoreCase(connDtl
													.getSsoType())) {
								// SSO cookie login needs the saved password; without it a password
								// dialog is shown instead.
								if (savedInDb) {
									SSO2CookieHandler loginHandler = new SSO2CookieHandler(
											getActivity(), connDtl);
									SSO2CookieThread ssoCookieObject = new SSO2CookieThread(
											getActivity(), connDtl,
											3,
											loginHandler, false);
									// call start of ssoThread here
									ssoCookieObject.start();
									// The handler is given the thread only after start().
									loginHandler
											.setCurrentThreadToHandler(ssoCookieObject);
								} else {
									LayoutInflater passwordInfo = (LayoutInflater) getActivity()
											.getApplicationContext()
											.getSystemService(
													Context.LAYOUT_INFLATER_SERVICE);
									logger.i(TAG, "Save password dialog pops up password not saved while creating connection");
									SavePasswordFragment savePassword = new SavePasswordFragment(
											passwordInfo,
											1,
											3,
											connDtl);
									savePassword.show(getActivity()
											.getSupportFragmentManager(),
											"dialog");
								}
							} else if (connDtl.isSSO()
									&& "SSO_FORM".equalsIgnoreCase(connDtl
											.getSsoType())) {
								String ssoFormURL = connDtl.getSsoFormURL();
								
								FormAuthDialogFragment formAuthUrlDialogFragment = new FormAuthDialogFragment(
										R.string.basic_auth, getActivity(),
										false, ssoFormURL);
								formAuthUrlDialogFragment.show(getActivity()
										.getSupportFragmentManager(),
										getActivity().getResources()
												.getString(R.string.basic_auth));
							} else {
								GetVersionHandler versionHandler = new GetVersionHandler(
										getActivity());

								// Connection types 4098 and 4099 use SmpEndpointsThread. Only the
								// GetVersionThread path registers its thread with the handler.
								if (connDtl.getType() == 4098
										|| connDtl.getType() == 4099) {
									SmpEndpointsThread smpEndpointsThread = new SmpEndpointsThread(
											getActivity(), versionHandler,
											false,
											3);
									smpEndpointsThread.start();
								} else {
									GetVersionThread versionObject = new GetVersionThread(
											getActivity(),
											3,
											versionHandler);
									versionObject.start();
									versionHandler
											.setCurrentThreadToHandler(versionObject);
								}
							}
						}
						// log in directly
						else {

							// Handler and login thread are chosen by ConnectionFactory from the
							// connection type and the context's type metadata.
							BaseLoginHandler loginHandler = ConnectionFactory
									.createLoginHandler(
											connDtl.getType(),
											((MobiContext) getActivity()
													.getApplicationContext())
													.getConTypeMetaData(),
											getActivity());
							BaseLoginThread loginObject = ConnectionFactory
									.createLoginExecutor(
											connDtl.getType(),
											((MobiContext) getActivity()
													.getApplicationContext())
													.getConTypeMetaData(),
											getActivity(), loginHandler);

							loginObject.setConnectionType(false)
									.setLoginRequired(true);
							loginObject.start();
							try {
								// Waits at most 200 ms for the login thread, then continues
								// whether or not it has finished; an interrupt is only logged.
								loginObject.join(200);
							} catch (InterruptedException e) {
								logger.d(TAG, e.getLocalizedMessage());
							}
							loginHandler.setCurrentThreadToHandler(loginObject);
						}
						// Exiting the switch this way leaves i null, so no activity starts, but
						// the dialog is still dismissed below.
						break done;
					}
					break done;
				// work offline
				case 1:
					logger.i(TAG, "Work offline clicked");
					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor edit = pref.edit();
					edit.putBoolean("work_offline", true);
					edit.putBoolean("manual_work_offline", true);
					// commit() writes the offline flags synchronously before the home activity
					// starts.
					edit.commit();
					// delete serverdocs table on going offline
					ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(
							getActivity().getApplicationContext());
					// Cached server documents are deleted before going offline and the adapter is
					// closed right after.
					serverDocsTableAdapter.deleteServerdocs();
					serverDocsTableAdapter.close();
					i = new Intent(getActivity(), HomeActionBarActivity.class);
					i.putExtra("is_sample_home", false);
					i.putExtra("is_retrieve_server_doc", false);
					i.putExtra("connection", 0);
					break;
				// logout
				case 2:
					// Log out also clears the stored connection and alias, unlike working offline.
					logger.i(TAG, "Logout clicked");
					// delete serverdocs table on logging out
					ServerDocsTableAdapter serverDocsTabAdapter = new ServerDocsTableAdapter(
							getActivity().getApplicationContext());
					serverDocsTabAdapter.deleteServerdocs();
					serverDocsTabAdapter.close();
					((MobiContext) getActivity().getApplicationContext())
							.setConnDtl(null);
					((MobiContext) getActivity().getApplicationContext())
							.setAlias("");
					i = new Intent(getActivity(), HomeActionBarActivity.class);
					i.putExtra("is_sample_home", false);
					i.putExtra("is_retrieve_server_doc", false);
					i.putExtra("connection", 0);
					break;
				default:
					break done;
				}
				// i is null for reconnect and any other position, where the login flow or no
				// action replaces a new activity.
				if (null != i) {
					getActivity().startActivity(i);
				}
				sectionList.invalidate();
				getDialog().dismiss();
				// The observer is told the timeout dialog is gone, if one is registered.
				DocumentStatusChangeObserver documentStatusChangeObserver = ((MobiContext) getActivity()
						.getApplicationContext()).getDocObserver();
				if (null != documentStatusChangeObserver) {
					documentStatusChangeObserver.setSessionTimeoutDialog(false);
				}
			}

		});

		builder.setView(layout);
		dialog = builder.create();
		// Touching outside does not close the dialog; a choice must be made.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
