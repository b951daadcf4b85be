/*
 * Lets the user enter a server address, fetch that server's list of connections in the background,
 * and pick one to open in ConnectionDetailsActivity. sendMobiPropertiesReq normalises the typed
 * address and stores it in the static serverName and serverurl fields, which the nested
 * CorpReqSenderAsyncTask reads. doInBackground posts the request and either parses a server list
 * or opens a credentials dialog and sets the authentication-import flag. showResult then removes
 * the "import_conn" progress dialog and fills the list, clears the flag, or shows a toast. The
 * running task is kept across configuration changes and attached again to the new activity in
 * onCreate.
 */
package com.sap.mobi.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.CertificateAuthentication;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.xmlparse.MobileServerParser;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManager;

/**
 * ImportConnectionActivity implements the import connection activity
 * 
 */
public class ImportConnectionActivity extends
		FragmentActivity {
	/**
	 * Position of the last clicked list row; onActivityResult unchecks it when the details screen
	 * returns without RESULT_OK.
	 */
	private static int selConnPos;
	private String TAG = null;
	/**
	 * The address as typed, without the servlet path, used only in the progress dialog text.
	 */
	private static String serverurl;
	/**
	 * Static so the static nested task can read it; after sendMobiPropertiesReq it holds the full
	 * request URL that doInBackground posts to.
	 */
	private static String serverName;
	private SDMLogger sdmLogger;
	/**
	 * Current request; a new request cancels it, and onRetainCustomNonConfigurationInstance hands
	 * it to the next activity instance.
	 */
	private CorpReqSenderAsyncTask task;

	/**
	 * Static, so it reaches an activity only through the reference given to attach, which onCreate
	 * can replace after a configuration change.
	 */
	public static class CorpReqSenderAsyncTask extends
			AsyncTask<Void, Void, Boolean> {

		private List<BaseConnection> mobileServers;
		private String url, TAG = null;

		private FragmentActivity activity;
		private String userName = null;
		private char[] password = null;
		/**
		 * A value of 1 selects the form-authentication ServiceConnector in doInBackground.
		 */
		private int form = 0;
		private SDMLogger sdmLogger;
		private KeyManager keyManager;
		/**
		 * Sent to the connector once and then replaced with an empty list, so a second run of
		 * doInBackground does not send the cookies again.
		 */
		private List<String> cookiesData = new ArrayList<String>();

		public CorpReqSenderAsyncTask(FragmentActivity activity) {
			attach(activity);
		}
		
		public CorpReqSenderAsyncTask(FragmentActivity activity,int form) {
			attach(activity);
			this.form = form;
		}

		public CorpReqSenderAsyncTask(FragmentActivity activity, String userName,
				char[] pwdchar) {
			attach(activity);
			this.userName = userName;
			this.password = pwdchar;
		}

		/**
		 * Overwrites the shared static serverName, so this task and any later task post to prefUrl
		 * until sendMobiPropertiesReq sets it again.
		 */
		public CorpReqSenderAsyncTask(FragmentActivity activity, String userName,
				char[] pwdchar, String prefUrl,List<String> cookiesData) {
			attach(activity);
			this.userName = userName;
			this.password = pwdchar;
			serverName = prefUrl;
			this.cookiesData = cookiesData;
		}

		public CorpReqSenderAsyncTask(FragmentActivity activity,
				KeyManager pKeyManager) {
			attach(activity);
			this.keyManager = pKeyManager;
		}

		/**
		 * Method to attach the activity object
		 * 
		 * @param activity
		 *            FragmentActivity object
		 */
		private void attach(FragmentActivity activity) {
			// Every later UI call in the task goes through this reference, so replacing it moves
			// dialogs and results to the new activity.
			this.activity = activity;
		}

		/**
		 * Method to show the Error Dialog.
		 * 
		 * @param headerMsg
		 *            String object
		 */
		private void showErrorDialog(String headerMsg) {
			FragmentManager fmanager = activity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fmanager
					.beginTransaction();
			ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment(
					activity.getApplicationContext(), headerMsg);
			fragmentTransaction.add(errorDialogFragment, "err_dlg");
			// commitAllowingStateLoss avoids the IllegalStateException a plain commit throws once
			// the activity has saved its state.
			fragmentTransaction.commitAllowingStateLoss();
		}

		@Override
		protected Boolean doInBackground(Void... input) {
			Boolean flag = false;
			InputStream inputStream = null;
			String respMsg = null;
			TAG = activity.getPackageName()
                    + "."
                    + getClass().getName()
                    + " :::: ";
            sdmLogger = SDMLogger.getInstance(activity);
			// sending datarequest
			try {
				ServiceConnector dataRequester = null;
				// Credentials take precedence, then form mode, then a client-certificate
				// KeyManager; a task made with the one-argument constructor uses the default
				// connector.
				if (userName != null) {
					dataRequester = new ServiceConnector(true, activity,
							userName, password);
					if(cookiesData!=null && !cookiesData.isEmpty()){
						dataRequester.setCookie(cookiesData);
						cookiesData = new ArrayList<String>();
					}
				} else if (form == 1){
						dataRequester = new ServiceConnector(true,activity,1);
				} else if (keyManager != null) {
					dataRequester = new ServiceConnector(true, activity,
							keyManager);
				} else {
					dataRequester = new ServiceConnector(true, activity);
				}

				// Posts to the static serverName; the second argument evaluates to 120000.
				dataRequester.postData(serverName, 2 * 60 * 1000);
				inputStream = dataRequester.getServerResponse()
						.getInputStream();
				// The message names the outcome ("form", "basic", "basic_redirect", "cert"); if it
				// is null, the equals calls below throw and the catch makes the task return false.
				respMsg = dataRequester.getServerResponse().getMessage();

				// remove the progress dialog
				CustomProgressDialogFragment prevFrag = (CustomProgressDialogFragment) activity
						.getSupportFragmentManager().findFragmentByTag(
								"import_conn");
				if (prevFrag != null) {
					try {
						activity.getSupportFragmentManager().beginTransaction()
								.remove(prevFrag).commitAllowingStateLoss();

						// The dialog is made on the main thread, which may not have come to it yet
						// when a fast reply arrives.
						if (prevFrag.dialog != null) {
							prevFrag.dismiss();
							prevFrag.dialog.dismiss();
						}
					} catch (IllegalStateException localIllegalStateException) {
						SDMLogger.getInstance(activity.getApplicationContext())
								.e("IllegalStateException",
										localIllegalStateException
												.getMessage());
					}
				}
				// A form reply after certificate selection is parsed from the stored web document
				// instead; the certificate flag is cleared first. A null parse result falls
				// through to the form dialog below.
				if (inputStream == null && respMsg.equals("form") && Utility.getIsCertSelect()) {
					Utility.setCertSelect(false);
					MobileServerParser multiParser = new MobileServerParser(
							activity);
					
					mobileServers = multiParser.parseWebMobileServer(Utility.getWebDocument());
					if(mobileServers!=null)
						return true;
				} else if (inputStream == null && respMsg.equals("form") && Utility.getWebDocument()!=null){
					MobileServerParser multiParser = new MobileServerParser(
							activity);
					
					mobileServers = multiParser.parseWebMobileServer(Utility.getWebDocument());
					if(mobileServers!=null)
						return true;
	
				}
				// Each authentication branch opens a dialog and sets the import-authentication
				// flag while the task still returns false; showResult reads that flag and clears
				// it instead of showing the error toast.
				if (respMsg.equals("basic")) {
					DialogFragment dialog = new BasicAuthDialogFragment(
							R.string.basic_auth, activity,true,serverName);
					dialog.show(activity.getSupportFragmentManager(), activity
							.getResources().getString(R.string.basic_auth));
					MobiContext mobiContext = (MobiContext) activity
							.getApplicationContext();
					mobiContext.setAuthenticationImport(true);
				} else if (respMsg.equals("basic_redirect")) {
					String responseURL = dataRequester.getServerResponse()
							.getUrl();
					DialogFragment dialog = new BasicAuthDialogFragment(
							R.string.basic_auth, activity,true,responseURL);
					FragmentManager fm = activity.getSupportFragmentManager();
					dialog.show(fm, activity.getResources().getString(
							R.string.basic_auth));
					MobiContext mobiContext = (MobiContext) activity
							.getApplicationContext();
					mobiContext.setAuthenticationImport(true);
				} else if (respMsg.equals("form")) {
					String responseURL = dataRequester.getServerResponse()
							.getUrl();
					url = responseURL;
					DialogFragment dialog = new FormAuthDialogFragment(
							R.string.basic_auth, activity,true,url);
					dialog.show(activity.getSupportFragmentManager(), activity
							.getResources().getString(R.string.basic_auth));
					MobiContext mobiContext = (MobiContext) activity
							.getApplicationContext();
					mobiContext.setAuthenticationImport(true);
				} else if (respMsg.equals("cert")) {
					// On older SDKs nothing is shown and the flag is not set, so unless it was
					// already set, showResult shows the generic error toast.
					if (Constants.sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						// certificate import is not offered on older SDKs
					} else {
						new CertificateAuthentication(activity, true,0)
								.installOrChooseCertificates();
						MobiContext mobiContext = (MobiContext) activity
								.getApplicationContext();
						mobiContext.setAuthenticationImport(true);
					}

				} else if (inputStream != null) {
					MobileServerParser parser = new MobileServerParser(activity);
					mobileServers = parser.parseMobileServer(inputStream);
					if(mobileServers!=null)
						return true;
				}

			} catch (Exception localException) {
				sdmLogger.e(TAG, localException.getLocalizedMessage());
			} finally {
				// The finally block also runs on the early return-true paths, so the stream is
				// closed on every exit.
				Utility.closeStream(inputStream);
			}
			// flag is never changed; true is returned only through the early returns above.
			return flag;
		}

		@Override
		protected void onPreExecute() {
			if (activity != null) {
				// The tag "import_conn" is what doInBackground and showResult look up to remove
				// this dialog.
				CustomProgressDialogFragment pdf = new CustomProgressDialogFragment(
						activity.getResources().getString(
								R.string.login_string)
								+ " "
								+ serverurl
								+ activity.getResources().getString(
										R.string.wait_string));
				pdf.setAction(1);
				pdf.show(activity.getSupportFragmentManager(), "import_conn");
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			showResult(result);
		}

		/**
		 * Shows the result delivered by doInBackground() on the UI thread
		 */
		protected void showResult(Boolean result) {
			try{
			if (activity != null) {
                boolean isMobiServerAvailable = result;
				MobiContext mobiContext = (MobiContext) activity
						.getApplicationContext();
				// Read before any branch below changes it, so it reflects what doInBackground set.
				boolean isAuthenticationImport = mobiContext
						.isAuthenticationImport();
				CustomProgressDialogFragment prevFrag = (CustomProgressDialogFragment) activity
						.getSupportFragmentManager().findFragmentByTag(
								"import_conn");
				// A second removal on the UI thread covers the case where doInBackground ran
				// before the dialog fragment was added.
				if (prevFrag != null) {
					try {
						activity.getSupportFragmentManager().beginTransaction()
								.remove(prevFrag).commitAllowingStateLoss();

						prevFrag.dialog.dismiss();
						if (prevFrag != null) {
							prevFrag.dismiss();
						}
					} catch (IllegalStateException localIllegalStateException) {
						SDMLogger.getInstance(activity.getApplicationContext())
								.e("IllegalStateException",
										localIllegalStateException
												.getMessage());
					}
				}
				// Three outcomes: a parsed list fills the view; a false result after an
				// authentication dialog only clears the flag; any other false result shows the
				// error toast.
				if (isMobiServerAvailable) {
					if (mobileServers != null) {
						int connCount = mobileServers.size();
						// An empty list shows the no_connections toast; null names become empty
						// rows so each position still matches mobileServers.
						if (connCount > 0) {
							List<String> connNames = new ArrayList<String>();
							for (int i = 0; i < connCount; i++) {
								BaseConnection connection = mobileServers
										.get(i);
								String connName = connection.getName();
								if (connName == null) {
									connName = "";
								}
								connNames.add(connName);
							}
							
							ListView impConnList = (ListView) activity
									.findViewById(R.id.amc_import_conns_list);
							impConnList.setAdapter(new ArrayAdapter<String>(
									activity, R.layout.dialog_single_choice_items, android.R.id.text1,
									connNames));
							impConnList.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
							impConnList
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// Type 4097 connections are refused with an error
											// dialog instead of opening the details screen.
											if (mobileServers.get(
													position)
													.getType() == 4097) {//Deprecated
												showErrorDialog(activity
														.getResources()
														.getString(
																R.string.sup_imo_deprecated));
											} else {
												// Stored so onActivityResult can uncheck this row if
												// the import is abandoned.
												selConnPos = position;
												Intent connIntent = new Intent(
														activity
																.getBaseContext(),
														ConnectionDetailsActivity.class);
												connIntent
														.putExtra(
																"connection",
																1);
												// The cast requires the parsed connection object to
												// implement Parcelable; otherwise it throws
												// ClassCastException.
												connIntent.putExtra(
														"connobject",
														(Parcelable) mobileServers
																.get(position));
												// onActivityResult does not check this request code;
												// it acts on the result code and extras only.
												activity.startActivityForResult(
														connIntent, 1888);
											}
										}
									});

							if (prevFrag != null) {
								prevFrag.dialog.dismiss();
								prevFrag.dismiss();
							}
						} else {
							((ImportConnectionActivity) activity)
									.showToast(activity
											.getResources()
											.getString(
													R.string.no_connections));
						}
					}
				} else if (isAuthenticationImport){					
					((MobiContext) activity.getApplicationContext())
					.setAuthenticationImport(false);
					
				} else {
					
					((ImportConnectionActivity) activity)
							.showToast(activity.getResources().getString(
									R.string.mob06009));
					}
			}
		 } catch (Exception e){
				// Any failure while showing the result is only logged with its stack trace.
				sdmLogger.e(TAG + " NetworkException ",Arrays.toString(e.getStackTrace()));
		 }
	  }

	}

	/**
	 * send the GetMobiServerProperties request to the server
	 */
	private void sendMobiPropertiesReq() {
		// Input equal to this resource string is rejected as not yet edited.
		String servStartString = this.getResources().getString(
				R.string.url_start_string);
		// get the server name from the UI
		serverName = ((EditText) findViewById(R.id.amc_serverurl)).getText()
				.toString().trim();
		serverurl = serverName;

		sdmLogger.i(TAG,
                "sendMobiPropertiesReq method called :: serverName =" + serverName);
		
		if (!serverName.toLowerCase(Locale.ENGLISH).contains("http://")
				&& !serverName.toLowerCase(Locale.ENGLISH).contains("https://")) {
			serverName = "https://" + serverName;
			((EditText) findViewById(R.id.amc_serverurl))
					.setText(serverName);
		}
		if (servStartString.equals(serverName) || serverName.length() == 0 || serverName.startsWith("://") || serverName.startsWith("/")) {
			showToast(getResources().getString(R.string.enter_valid_url));
			return;
		}
		((MobiContext) this.getApplicationContext())
				.setImportServerURL(serverName);
		// cancel a running request and send a new one
		if (task != null) {
			// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the old request
			// never fills the list.
			task.cancel(true);
		}
		serverName = serverName
				+ "/MOBIServer/MobiConfigurationServlet?RequestType=ServerList";
		task = new CorpReqSenderAsyncTask(this);
		task.execute();
	}
	/**
	 * Method to show the Toast Dialog.
	 * 
	 * @param toastMessage
	 *            String object
	 */
	private void showToast(String toastMessage) {
		// Also called by the task through a cast of its attached activity.
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, toastMessage, duration);
		toast.setGravity(
				Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// when a connection get imported
		if (data != null) {
			// A "supErrMsg" extra returns result code 23 with the data; if resultCode is also
			// RESULT_OK, the setResult below replaces 23.
			String supErrorCode = data.getStringExtra("supErrMsg");
			if (supErrorCode != null) {
				setResult(23, data);
				finish();
			}
		}
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else {
			// not importing connection , deselect the connection
            ((ListView) findViewById(R.id.amc_import_conns_list)).setItemChecked(
                    selConnPos, false);
            ((ListView) findViewById(R.id.amc_import_conns_list)).invalidate();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate.
		UIUtility.showSplashActivity(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.import_connection);

		ActionBar actBar = getActionBar();
		actBar.setDisplayHomeAsUpEnabled(true);
		setFinishOnTouchOutside(false);
		TAG = getPackageName() + "." + getClass().getName() + " :::: ";
		sdmLogger = SDMLogger.getInstance(this);

		// fetch details icon
		Button fetchServerDetailsBtn = (Button) findViewById(R.id.amc_fetchdetailsicon);
		final EditText serverURL = (EditText) findViewById(R.id.amc_serverurl);
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Read once at creation, so changing offline mode takes effect only when the activity is
		// created again.
		final Boolean offlineMode = preferences.getBoolean("work_offline",
				false);

		fetchServerDetailsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sdmLogger.d(TAG, "Getting connection list from MobiServer");

                // mark this flow as an import
				Utility.setIsImport(true);
				if (!offlineMode) {
					sendMobiPropertiesReq();
				} else {
					showToast(getResources().getString(
                            R.string.offline_connection
                    ));
				}
			}

		});

		// set the default text color to black
		if( !(UIUtility.isHoneycombTablet(getApplicationContext())) ) {
			serverURL.setTextColor(Color.BLACK);
		}
		actBar.setTitle(getResources().getString(R.string.import_cnx));
		String importUrl = ((MobiContext) getApplicationContext())
				.getImportServerURL();
		// With no address stored by an earlier request, the configured default server URL is used.
		if (importUrl == null) {
			importUrl = DefaultSettingsParser
					.getInstance(getApplicationContext())
					.getEffectiveValue("feature.addconnection.configuration.server.url");
		}
		serverURL.setText(importUrl);
		// Puts the cursor after the prefilled text.
		serverURL.setSelection(importUrl.length());
		
		serverURL.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // Enter sends the request directly, without the offline check or the
		        // Utility.setIsImport call that the button performs.
		        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

		        	sendMobiPropertiesReq();
		            return true;
		        }
		        return false;
		    }
		});
		// Returns the task from onRetainCustomNonConfigurationInstance; it is attached only on a
		// recreation with saved state and only if it has not finished.
		task = (CorpReqSenderAsyncTask)getLastCustomNonConfigurationInstance();
		
		if (savedInstanceState != null && task != null) {
			if (task.getStatus() != AsyncTask.Status.FINISHED) {
				task.attach(this);
			}
		}
	}
	

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return task;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		if(item.getItemId() == android.R.id.home) {
	       
		      Intent intent = new Intent(
                      this,
                      HomeActionBarActivity.class
              );
		      // CLEAR_TOP returns to an existing home activity and closes the screens above it.
		      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}
		      startActivity(intent);
		    	 finish();
		}
        // Disabling the item for 1000 ms ignores repeated taps; the Handler posts to the UI
        // thread's looper because it is created there.
        item.setEnabled(false);
        Runnable enableItem = new Runnable() {

        	@Override
        	public void run() {
        		item.setEnabled(true);
        	}
        };
        Handler mHandler = new Handler();
        mHandler.postDelayed(enableItem, 1000);
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onPause() {
		super.onPause();
		((MobiContext) getApplicationContext()).setPwdTimeout(System
				.currentTimeMillis());
		Utility.isAppInBackground(getApplicationContext());
	}

	@Override
	protected void onRestart() {
		UIUtility.showSplashActivityOnSwitch(this); 
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		UIUtility.showSplashActivityOnSwitch(this);
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();

		// onStop stores the time only when the context does not report itself as already paused.
		if (ImportConnectionActivity.this.getApplicationContext() != null
				&& !((MobiContext) getApplicationContext()).isPaused()) {
			((MobiContext) getApplicationContext()).setPwdTimeout(System
					.currentTimeMillis());
			Utility.isAppInBackground(getApplicationContext());
		}
	}

}
