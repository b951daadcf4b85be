/*
 * Shows a non-cancelable username and password dialog and sends the entered credentials down one
 * of two flows. In import mode, the credentials go to a new
 * ImportConnectionActivity.CorpReqSenderAsyncTask, which also gets the url and the
 * ServiceConnector cookies when a url is set. Otherwise the current MobiContext connection is
 * updated, open progress dialogs are dismissed and a version check starts. For connection types
 * 4098 and 4099 that check runs through SmpEndpointsThread. With an empty url it runs through
 * GetVersionThread. With a url, BasicLoginThread first makes a Basic-auth request, gathers
 * Set-Cookie values into cookies, and then calls startGetVersionThread, which reads the
 * credentials and cookies stored on the fragment.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.threads.GetVersionHandler;
import com.sap.mobi.threads.GetVersionThread;
import com.sap.mobi.threads.SmpEndpointsThread;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.CryptoUtils;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class BasicAuthDialogFragment extends DialogFragment
{

	private EditText username;

	private EditText password;

	/**
	 * Stays null until onCreateDialog builds it from the package and class name, so log calls made
	 * before the dialog exists use a null tag.
	 */
	private String TAG = null;

	private AlertDialog alrtDlg;

	private int title;

	private FragmentActivity fragmentActivity;

	private SDMLogger sdmLogger;

	/**
	 * Reused for whichever progress dialog is being looked up by tag, either loginTag or
	 * versionTag; it holds no lasting state.
	 */
	private CustomProgressDialogFragment loginDialogFragment;

	/**
	 * Created in doPositiveClick before any thread starts; startGetVersionThread relies on it
	 * already being set.
	 */
	private GetVersionHandler getVersionHandler = null;

	private GetVersionThread getVersionThread = null;

	private ConnectionDbAdapter dbHelper;

	/**
	 * Selects the import flow in doPositiveClick and doNegativeClick; only the four-argument
	 * constructor sets it.
	 */
	private boolean isImport = false;
	/**
	 * Keeps the last import task so that a second confirm cancels the earlier request before
	 * starting a new one.
	 */
	private ImportConnectionActivity.CorpReqSenderAsyncTask task;

	/**
	 * Fragment manager tags under which the login and version progress dialogs are looked up so
	 * they can be dismissed.
	 */
	private String loginTag = "login";
	private String versionTag = "version";

	private String url = "";

	// When set, replaces url as the target of the import request.
	private String redirectUrl = "";


	/**
	 * Credentials and cookies kept between BasicLoginThread's background request and
	 * startGetVersionThread, which runs later on the UI thread.
	 */
	private String usernametxt = "";
	private char[] passtxt = "".toCharArray();
	/**
	 * Filled by fetchCookies with each distinct Set-Cookie value; it is never cleared, so it grows
	 * across repeated logins on the same fragment.
	 */
	private List<String> cookies = new ArrayList<String>();

	/**
	 * Used when the framework recreates the fragment; it leaves fragmentActivity and sdmLogger
	 * unset, which is why onCreate dismisses restored instances.
	 */
	public BasicAuthDialogFragment()
	{

	}

	public BasicAuthDialogFragment(int title, FragmentActivity fragmentActivity)
	{
		this.title = title;
		this.fragmentActivity = fragmentActivity;
		sdmLogger = SDMLogger.getInstance(fragmentActivity
				.getApplicationContext());
	}

	public BasicAuthDialogFragment(int title,
			FragmentActivity fragmentActivity, String url)
	{
		this.title = title;
		this.fragmentActivity = fragmentActivity;

		sdmLogger = SDMLogger.getInstance(this.fragmentActivity
				.getApplicationContext());
		this.url = url;

	}

	/**
	 * Import constructor: it copies url into redirectUrl, and doPositiveClick later copies
	 * redirectUrl back into url.
	 */
	public BasicAuthDialogFragment(int title, FragmentActivity fragmentActivity,
			boolean isImport, String url)
	{
		this.title = title;
		this.fragmentActivity = fragmentActivity;

		sdmLogger = SDMLogger.getInstance(fragmentActivity
				.getApplicationContext());
		this.isImport = isImport;
		this.url = url;
		// When url is null, redirectUrl stays empty, so doPositiveClick later sets url to "" and
		// takes the branch with no url and no cookies.
		if (url != null)
		{
			redirectUrl = url;
		}

	}

	/**
	 * Cancel handler. Outside import it drops the current connection with setConnDtl(null) and
	 * opens the home screen; in import mode it only closes the dialog. Both paths then dismiss any
	 * login or version progress dialog left on screen.
	 */
	public void doNegativeClick()
	{
		if (!isImport)
		{
			sdmLogger.i(TAG, "Dismiss dialog");
			getDialog().dismiss();
			// Clear the current connection details and return to the home screen.
			MobiContext mc = (MobiContext) this.fragmentActivity
					.getApplicationContext();
			mc.setConnDtl(null);
			startHomeActivity();
		}
		else
		{
			getDialog().dismiss();
		}

		// The below is to stop the servercheck progress being shown with its own custom dialog progress message.
		loginDialogFragment = (CustomProgressDialogFragment) this.fragmentActivity
		.getSupportFragmentManager().findFragmentByTag(loginTag);
		
		if (loginDialogFragment != null)
		{

			
			loginDialogFragment.dismiss();
		}

		// Also dismiss the version check progress, if shown.
		loginDialogFragment = (CustomProgressDialogFragment) this.fragmentActivity
		.getSupportFragmentManager().findFragmentByTag(versionTag);
		
		if (loginDialogFragment != null)
		{

			
			loginDialogFragment.dismiss();
		}

	}

	/**
	 * Confirm handler. It reads the trimmed username and the password as a char array, then starts
	 * either the import request or the connection logon. It closes the dialog only after that work
	 * has been started.
	 */
	public void doPositiveClick()
	{
		String userName = username.getText().toString().trim();
		char[] password = Utility.fetchCharArrayFromText(this.password);

		
		// During import, send the entered credentials through the import request task.
		if (isImport)
		{
			// Cancels an import request still running from an earlier confirm, so only one task
			// sends credentials at a time.
			if (this.task != null)
			{
				task.cancel(true);
			}

			// redirectUrl starts as "" and is only ever given a non-null value, so this test
			// always passes and url is always replaced. For example, a null constructor url leaves
			// redirectUrl as "", which then empties url.
			if (this.redirectUrl != null) {
				this.url = this.redirectUrl;
			}

			if (this.url.equals("")) {
				task = new ImportConnectionActivity.CorpReqSenderAsyncTask(
						this.getActivity(), userName,
						password);
			} else {

				// With a target url, the stored ServiceConnector cookies go along with the
				// request, so a session set up earlier can be reused.
				List<String> cookies = ServiceConnector.getCookies();
				task = new ImportConnectionActivity.CorpReqSenderAsyncTask(
						this.getActivity(), userName,
						password, this.url, cookies);
			}

			task.execute();

		}
		else
		{

			// Otherwise update the current connection's credentials and log on.
			MobiContext mobiContext = (MobiContext) this.getActivity()
					.getApplicationContext();
			// Assumes a current connection exists; this path only runs when isImport is false.
			BaseConnection connDtl = mobiContext.getConnDtl();
			boolean isSSOEnabled = connDtl.isSSO();

			// For SSO connections, the typed username and password become the connection's stored
			// credentials before logon: the name goes to the object and the database, and the
			// password's hash is saved with setPassHashForConnection.
			if (isSSOEnabled)
			{
				ConnectionDbAdapter connbj = new ConnectionDbAdapter(
						this.getActivity());
				connDtl.setUserName(userName);
				connbj.updateUser(connDtl.getId(), userName);
				Utility.setPassHashForConnection(MobiContext.getAppContext(),
						connDtl.getId(), Utility.toCharArray(CryptoUtils
								.getHash(password)));

				boolean isSavePasswordFlag = connDtl.isSavePassword();
				boolean isMS = connDtl.isSavePasswordForMS();
				// The encrypted password is stored only when both save-password flags are set. It
				// is encrypted with the database seed, and the in-memory user-entered password is
				// then cleared.
				if (isSavePasswordFlag && isMS)
				{
					CryptoFile cryptofile = new CryptoFile(this.getActivity()
							.getApplicationContext());
					String SALT_SEED = connbj.getSeed();

					char[] encryptedPassBuffer = null;

					try
					{
						encryptedPassBuffer = cryptofile.encryptInformation(
								Utility.toCharArray(SALT_SEED), password);
						Utility.updatePasswordForConnection(this.getActivity()
								.getApplicationContext(), connDtl.getId(),
								encryptedPassBuffer);
						connDtl.setUserEnteredPwd("".toCharArray());

					} catch (Exception exception)
					{

						// A failed encryption is only logged; the logon below still goes ahead
						// with the in-memory password.
						sdmLogger.e(TAG,
								Arrays.toString(exception.getStackTrace()));
					}

				}
			}

			loginDialogFragment = (CustomProgressDialogFragment) this.fragmentActivity
			.getSupportFragmentManager().findFragmentByTag(loginTag);
			
			if (loginDialogFragment != null)
			{

				
				loginDialogFragment.dismiss();
			}

			getVersionHandler = new GetVersionHandler(this.getActivity());

			// Connection types 4098 and 4099 take the SmpEndpointsThread route and skip the url
			// and cookie handling below.
			if (connDtl.getType() == 4098 || connDtl.getType() == 4099)
			{
				SmpEndpointsThread smpEndpointsThread = new SmpEndpointsThread(
						this.getActivity(), getVersionHandler, false, 0);
				smpEndpointsThread.start();
				getVersionHandler.setSmpThread(smpEndpointsThread);
			}
			else
			{

				loginDialogFragment = (CustomProgressDialogFragment) this.fragmentActivity
				.getSupportFragmentManager().findFragmentByTag(loginTag);
				
				if (loginDialogFragment != null)
				{

					
					loginDialogFragment.dismiss();
				}

				getVersionHandler = new GetVersionHandler(this.getActivity());


				// With no url, the version check starts at once. Otherwise the cookie request has
				// to finish first, and startGetVersionThread continues from its onPostExecute.
				if (this.url.equals("")) {

					getVersionThread = new GetVersionThread(this.getActivity(),
							getVersionHandler, userName, password);
					getVersionThread.start();
					getVersionHandler.setCurrentThreadToHandler(getVersionThread);
				} else {

					// Stored before the task starts because startGetVersionThread reads these
					// fields, not the local variables, once the request completes.
					usernametxt = userName;
					passtxt = password;
					BasicLoginThread thrdOpenCMS = new BasicLoginThread();
					thrdOpenCMS.execute(new String[]{this.url, userName, Utility.convertToString(password)});


				}
			}

		}
		getDialog().dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// A restored instance lacks the constructor fields, because the framework rebuilds it
		// through the no-argument constructor, so it is closed straight away instead of being
		// shown.
		if (savedInstanceState != null)
		{
			dismiss();
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ContextThemeWrapper context;

		// Older platform versions use the app's own dialog style; newer ones use the Holo light
		// dialog theme.
		if (UIUtility.isGingerBread())
		{
			context = new ContextThemeWrapper(this.getActivity(),
					R.style.DialogTheme);
		}
		else
		{
			context = new ContextThemeWrapper(this.getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.basic_auth, null);
		TextView headerText = (TextView) layout
				.findViewById(R.id.header_text);
		headerText.setText(title);
		username = (EditText) layout.findViewById(R.id.username);
		password = (EditText) layout.findViewById(R.id.password);
		TAG = this.getActivity().getPackageName() + "." + this.getClass().getName()
				+ " :::: ";
		sdmLogger = SDMLogger.getInstance(this.getActivity());
		sdmLogger.i(TAG, "BasicAuthDialogFragment started");

		// Prefill the username if it is available from the SSO enabled connection.
		MobiContext mobiObj = (MobiContext) this.getActivity().getApplicationContext();
		BaseConnection BaseConn = mobiObj.getConnDtl();
		if (BaseConn != null)
		{
			if (BaseConn.isSSO() == true)
			{
				String SSOusername = BaseConn.getUserName();
				username.setText(SSOusername);
				// Moves focus to the password only when the SSO username is non-empty, so the user
				// can go straight to typing the password.
				if (!("".equalsIgnoreCase(SSOusername)))
				{
					password.setFocusable(true);
					password.setFocusableInTouchMode(true);
					password.requestFocus();
				}

			}

		}

		Button pos = (Button) layout.findViewById(R.id.pos);
		pos.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				doPositiveClick();
			}
		});

		Button neg = (Button) layout.findViewById(R.id.neg);
		neg.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				doNegativeClick();

			}
		});

		builder.setView(layout);

		alrtDlg = builder.create();

		// With canceling disabled and the key listener below, the dialog can be left only through
		// its two buttons.
		alrtDlg.setCanceledOnTouchOutside(false);
		alrtDlg.setCancelable(false);
		// Consumes the Search, Menu and Back keys so they neither close the dialog nor reach the
		// activity; any other key passes through.
		alrtDlg.setOnKeyListener(new DialogInterface.OnKeyListener()
		{

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event)
			{
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						|| (keyCode == KeyEvent.KEYCODE_MENU)
						|| (keyCode == KeyEvent.KEYCODE_BACK))
				{
					return true; // Consumed
				}
				else
				{
					return false; // Not consumed
				}
			}
		});

		return alrtDlg;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Close the dbHelper on destroy
		if (dbHelper != null)
		{
			dbHelper.close();
		}
	}

	/**
	 * Second step of the url flow. It passes the username, password and cookies gathered by
	 * BasicLoginThread to GetVersionThread and registers the thread with the handler.
	 */
	public void startGetVersionThread() {

		getVersionThread = new GetVersionThread(fragmentActivity,
				getVersionHandler, usernametxt, passtxt,cookies);
		getVersionThread.start();
		getVersionHandler.setCurrentThreadToHandler(getVersionThread);
	}

	/**
	 * Dismisses a remaining login progress dialog before starting HomeActionBarActivity, with both
	 * extras set to false.
	 */
	protected void startHomeActivity()
	{
		CustomProgressDialogFragment fragment = (CustomProgressDialogFragment) this.fragmentActivity
				.getSupportFragmentManager().findFragmentByTag("login");
		if (fragment != null)
		{
			fragment.dismiss();
		}
		Intent intent = new Intent(this.fragmentActivity.getApplicationContext(),
				HomeActionBarActivity.class);
		intent.putExtra("is_sample_home", false);
		intent.putExtra("is_retrieve_server_doc", false);
		startActivity(intent);
	}



	/**
	 * Runs the Basic-auth request off the UI thread. Its parameters are url, username and
	 * password, in that order, and when it finishes it always moves on to the version check on the
	 * UI thread.
	 */
	private class BasicLoginThread extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return fetchCookies(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onLoginComplete(result);
		}

		/**
		 * The result is not checked, so the version check starts even when the cookie request
		 * failed or returned no cookies.
		 */
		protected void onLoginComplete(Integer versionRESTServiceUrl) {
			startGetVersionThread();
		}


		protected Integer fetchCookies(String... params) {
			HttpURLConnection urlConnection = null;
			try {
				String versionRESTServiceUrl = params[0];
				String userName = params[1];
				String password = params[2];
				URL url = new URL(versionRESTServiceUrl);
				// Any protocol containing "https" is treated as an HTTPS connection; all other
				// protocols use a plain HttpURLConnection.
				if (!url.getProtocol().contains("https")) {
					urlConnection = (HttpURLConnection) url.openConnection();
				} else {
					urlConnection = (HttpsURLConnection) url.openConnection();
				}

                // Each stored cookie becomes its own Cookie request header, with CRLF sequences
                // replaced by spaces so that a value cannot split the header.
                List<String> cookiesFromStore = ServiceConnector.getCookies();
                if (cookiesFromStore != null && !cookiesFromStore.isEmpty()) {
                    for (String str : cookiesFromStore) {
                        urlConnection.addRequestProperty("Cookie", str.replaceAll("\r\n", " "));
                    }
                }

				// The header value is Base64 of "user:pass" in UTF-8 with no line wrapping. For
				// example, user "a" and password "b" give "Basic YTpi".
				String userpass = userName + ":" + password;
				String basicAuth = "Basic " + Base64.encodeToString(userpass.getBytes("UTF-8"), Base64.NO_WRAP);
				urlConnection.setRequestProperty ("Authorization", basicAuth);

				int httpResponseCode = urlConnection.getResponseCode();

				// Cookies are gathered only from a 200 response. The header map is checked under
				// both spellings because the key's case depends on the connection implementation.
				if(httpResponseCode==200 &&
				(urlConnection.getHeaderFields().get("Set-Cookie") != null || urlConnection.getHeaderFields().get("set-cookie") != null)) {
					List<String> cookiesHeader = urlConnection.getHeaderFields().get("Set-Cookie");
					if(cookiesHeader==null||cookiesHeader.isEmpty()) {
						// Fall back to the lower-case header name
						cookiesHeader = urlConnection.getHeaderFields().get("set-cookie");
					}
					// Adds each cookie only if that exact string is not already in the list, so a
					// repeated request does not create duplicate entries.
					for(String cookie : cookiesHeader)
					{
						if (!cookies.contains(cookie)) {
							cookies.add(cookie);
						}						
					}
				}
				

				//Once cookie is obtained then you can make other calls

			} catch (MalformedURLException e) {
				sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
			} catch (IOException e) {
				sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			// Returns 0 on success and on failure alike; errors appear only in the log.
			return 0;
		}


	}
}
