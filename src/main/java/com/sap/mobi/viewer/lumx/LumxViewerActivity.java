/*
 * Hosts a document viewer inside a web view. onCreate reads the document flags from the launching
 * intent and builds the servlet URL from the current connection. It then copies the service
 * connector's session cookies into the web cookie store for that URL, creates a LumxViewer, and
 * either loads it or shows an error dialog. The menu, back, resume, destroy and activity-result
 * callbacks hand work to that viewer, so they rely on onCreate having set it. onPause and onStop
 * stamp the password-timeout time on the application context and write background-state flags to
 * the default shared preferences.
 */
package com.sap.mobi.viewer.lumx;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.jam.JAMHelper;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.ui.ErrorDialogFragment;
import com.sap.mobi.ui.HomeActivity;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.HtmlViewerActivity;

import java.util.ArrayList;
import java.util.List;

public class LumxViewerActivity extends HtmlViewerActivity {

	private LumxViewer lumxViewer;
	/**
	 * Starts as the application context's URL. It is replaced only when a connection branch in
	 * onCreate builds a servlet URL, and the cookies are set against whatever value it ends with.
	 */
	private String URL = "";

	private String documentId;
	private String documentName;
	private String instanceCUID;
	/**
	 * Assigned only for non-sample documents, so it stays 0 when a sample is opened.
	 */
	private long connectionId;
	/**
	 * Only stored by setCurrentRunningThread and returned by getCurrentRunningThread in this
	 * class.
	 */
	private int currentRunningThread;
	private Boolean isInstanceDoc = false;
	/**
	 * Set from the viewer only when request code 102 returns a verifier, so it can still be null
	 * when onDestroy checks it.
	 */
	private JAMHelper jamHelperObj; 
	public LumxViewer getLumxViewer() {
		return lumxViewer;
	}

	public void errorDialogOkClick() {
		finish();
	}

	/**
	 * Clears the custom-URL state on the application context, on HomeStartUpActivity and on this
	 * activity. With finish true it returns to HomeActivity using CLEAR_TOP, which drops
	 * activities stacked above an existing home instance, and it turns off the transition
	 * animation on P and later.
	 */
	public void errorDialogOkClick(boolean finish) {

		((MobiContext) getApplicationContext()).setSapBiURL(false);
		HomeStartUpActivity.resetCustomURL();
		setSapUrl(false);
		if(finish) {
			Intent intent = new Intent(LumxViewerActivity.this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) 
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			finish();
			startActivity(intent);
		}
	}

	public long getConnectionID() {
		return connectionId;
	}

	public int getCurrentRunningThread(){
		return currentRunningThread;

	}

	public void sendEmail(String serverURL) {
		lumxViewer.sendEmail(serverURL,documentId);
	}

	@Override
	public void handleInvalidOpenDocTap() {
		lumxViewer.setIsProcessingOpenDocURL(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// See which child activity is calling us back.
		
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		// This result carries an OAuth token and verifier. Nothing happens unless the verifier is
		// present, and then both values go to the viewer's helper before login step three runs.
		case 102:
			if (resultCode == RESULT_OK){
				if (data.getExtras() != null) {	
					Toast.makeText(this, "recieved verifier token" , 0x12C).show(); 
					String oauthToken = data.getExtras().getString("oauth_token");
					String oauthVerifier = data.getExtras().getString("oauth_verifier");
					if (oauthVerifier != null) {
						jamHelperObj = lumxViewer.getJamHelperObj(); 
						jamHelperObj.setAccessToken(oauthToken);
						jamHelperObj.setOAuthVerifier(oauthVerifier);
						jamHelperObj.invokeLoginStepThree();
					} 
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// On devices that are not Honeycomb tablets, a back press while the action bar is hidden
		// only brings the bar back and does not leave the screen.
		if(!UIUtility.isHoneycombTablet(getApplicationContext()) && !getActionBar().isShowing()){
			lumxViewer.showActionbar();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Syncing starts before any cookie is copied, and the sync call after the cookie loop
		// flushes them.
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true); 
		
		// A permit-all thread policy means work done on the main thread during this setup is not
		// flagged by StrictMode.
		StrictMode.ThreadPolicy policy = 
				new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(com.sap.mobi.R.layout.webviewlayout);

		// All document state comes from intent extras. A missing boolean extra defaults to false,
		// and a missing string extra gives null.
		documentId = getIntent().getStringExtra("docIdSelected");
		documentName = getIntent().getStringExtra("docNameSelected");
		isInstanceDoc = getIntent().getBooleanExtra("isInstanceDocument", false);
		instanceCUID =  getIntent().getStringExtra("instanceCUID");
		boolean isSample = getIntent().getBooleanExtra("isSampleDocIdSelected", false);
		setSample(isSample);

		boolean isOffline = getIntent().getBooleanExtra("isDocumentDownloaded",false);
		setDownloaded(isOffline); 

		boolean isSourceOffline = getIntent().getBooleanExtra("isSourceDownloaded",false);
		setSourceDocumentOffline(isSourceOffline); 

		boolean isSecure = getIntent().getBooleanExtra("isDocumentSecure",false);
		setSecure(isSecure);

		boolean isSapUrl = getIntent().getBooleanExtra("is_sapbi_url", false); 
		setSapUrl(isSapUrl);

		boolean isWrongCuid = getIntent().getBooleanExtra("document not found", false); 
		setWrongCuid(isWrongCuid);

		ActionBar actionBar = getActionBar(); 
		// A null name becomes empty, so the title is always a string. Instance documents replace
		// the title further down.
		if (documentName == null)
			documentName = "";

		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(documentName);
		actionBar.setDisplayHomeAsUpEnabled(true);


		if (!isSample()) { 
			connectionId = ((MobiContext) getApplicationContext())
					.getConnDtl().getId();
		} 

		URL = ((MobiContext) getApplicationContext()).getURL();
		BaseConnection bc = ((MobiContext) getApplicationContext()).getConnDtl();

		// SMP based connection
		if (bc != null && (Utility.getSupType(bc.getType()) & 0x1000) == 0x1000) {
			// This is the branch where the masked support type has the checked bit set. Type 4097
			// skips URL building and keeps the context URL.
			if (bc.getType() != 4097) {
				SMPConnection smpconn = (SMPConnection) bc;
				if (!smpconn.getSupServer().contains("http://")
						&& !smpconn.getSupServer().contains("https")) {
					URL = "http://" + smpconn.getSupServer() + "/"
							+ smpconn.getProxyName()
							+ "/MessageHandlerServlet?handler=lumira"
							+ "&AA_ID_TYPE=SI_CUID"
							+ "&requestSrc=androidtablet&mode=HTML"
							+ "&locale=en_US" + "&APPLICATION="
							+ documentId;
				} else {
					URL = smpconn.getSupServer() + "/"
							+ smpconn.getProxyName()
							+ "/MessageHandlerServlet?handler=lumira"
							+ "&AA_ID_TYPE=SI_CUID"
							+ "&requestSrc=androidtablet&mode=HTML"
							+ "&locale=en_US" + "&APPLICATION="
							+ documentId;
				}
			}
		} else { // Default implementation. BOEConnection.
			// Every connection without the masked bit lands here, including a null one. Casting
			// null gives null, so the URL then stays the context URL.
			BOEConnection boec = (BOEConnection) bc;
			if (boec != null) {
				if (!boec.getMobServer().contains("http://")
						&& !boec.getMobServer().contains("https")) {
					URL = "http://" + boec.getMobServer()
							+ "/MobileBIService/MessageHandlerServlet?handler=lumira"
							+ "&AA_ID_TYPE=SI_CUID"
							+ "&requestSrc=androidtablet&mode=HTML"
							+ "&locale=en_US" + "&APPLICATION="
							+ documentId;

				} else {
					URL = boec.getMobServer()
							+ "/MobileBIService/MessageHandlerServlet?handler=lumira"
							+ "&AA_ID_TYPE=SI_CUID"
							+ "&requestSrc=androidtablet&mode=HTML"
							+ "&locale=en_US" + "&APPLICATION="
							+ documentId;

				}
			}
		}

		// Add cookie to the WebView so as to have valid session.
		List<String> cl= new ArrayList<String>();
		// Each cookie has its CRLF pairs turned into spaces before it is stored, so the stored
		// value is one line.
		ServiceConnector sc = ServiceConnector.getInstance(((MobiContext) getApplicationContext()), false);
		cl = sc.getCookie();

		if (cl != null && !cl.isEmpty() ) {
			for (String cookie : cl) {
				
				CookieManager.getInstance().setCookie(URL,
						cookie.replaceAll("\r\n", " "));

			}    	
		}        
		CookieSyncManager.getInstance().sync();

		// Instance documents take their title from the "name" extra;
		// PDF instances are not treated as instance documents.
		if (isInstanceDoc) {
			// Instance documents take their title from the "name" extra. When the static document
			// type is Pdf, isInstanceDoc becomes false before it is passed to the viewer.
			documentName = getIntent().getStringExtra("name");
			actionBar.setTitle(documentName);

			if (MobiDbUtility.docType.equalsIgnoreCase("Pdf")) {
				isInstanceDoc = false;
			}
		}

		// The viewer is built only after the URL and cookies are in place, and it is added to fill
		// the whole content area.
		lumxViewer = new LumxViewer(this, documentId, documentName,
				isSample(), isDownloaded(), instanceCUID,isInstanceDoc);
		lumxViewer.setPinnedAction(false);
		addContentView(lumxViewer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(LumxViewerActivity.this);
		Boolean isNetworkDisconnected = ((MobiContext) getApplicationContext()).isNetworkWorkOffline();

		// Here finish is false, so the dialog is shown but loading below still goes ahead.
		if(isNetworkDisconnected) {
			showErrorDialog(getResources().getString(R.string.network_notification_disconnected),false);	
		}

		// A wrong CUID shows an error with finish true. If the CUID is valid, the work_offline
		// preference shows the offline error instead. Otherwise the view loads, and source-offline
		// or custom-URL documents are also added to home.
		if(!isWrongCuid()) {
			if(!(prefs.getBoolean("work_offline", false)) ){
				lumxViewer.loadLumxView();
				if(isSourceDocumentOffline() || isSapUrl()) {		
					lumxViewer.addDocumentToHome();	
				}	
			}else {
				showErrorDialog(getResources().getString(R.string.offline_filter),true);	

			}
		}else {
			showErrorDialog(getResources().getString(R.string.mob00006),true);	
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			// The menu is rebuilt now that lumxViewer exists, because onCreateOptionsMenu
			// delegates to it.
			invalidateOptionsMenu();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return lumxViewer.createMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy(); 
		if(jamHelperObj != null)
			jamHelperObj.clearBitmaps();
		if(lumxViewer != null)
			lumxViewer.onDestroy(); 		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The viewer handles the item first, and the MenuItem it returns is passed on for the
		// default handling in super.
		return super.onOptionsItemSelected(lumxViewer.menuItemSelected(item));
	}

	@Override
	protected void onPause() {
		super.onPause();
		((MobiContext) getApplicationContext()).setPwdTimeout(System.currentTimeMillis());
		Context context = getApplicationContext();

		Utility.isAppInBackground(context);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("application_background", true);
		editor.putBoolean("mobi_reportholder", false);
		editor.commit();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Clearing this flag on resume lets the next open-document link be handled.
		lumxViewer.setIsProcessingOpenDocURL(false);

		UIUtility.showSplashActivityOnSwitch(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("application_background", false); 
		editor.commit();
	}

	@Override
	public void setCurrentRunningThread(int currentRunningThread) {
		this.currentRunningThread = currentRunningThread;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// This repeats the onPause bookkeeping, but only when the application context is not
		// marked as paused.
		if( getApplicationContext() != null && !((MobiContext) getApplicationContext()).isPaused()){
			((MobiContext) getApplicationContext()).setPwdTimeout(System.currentTimeMillis());
			Context context = getApplicationContext();

			Utility.isAppInBackground(context);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("application_background", true);
			editor.putBoolean("mobi_reportholder", false);
			editor.commit();
		}

	}
	
	/**
	 * The dialog is added by tag "err_dlg" with commitAllowingStateLoss, so the commit does not
	 * throw if state was already saved. It cannot be cancelled, and the finish flag is handed to
	 * the fragment.
	 */
	public void showErrorDialog(String errorMsg,boolean finish) {

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ErrorDialogFragment errorDialog = new ErrorDialogFragment( getApplicationContext(), errorMsg);
		errorDialog.setCancelable(false);
		errorDialog.setFinish(finish);
		ft.add(errorDialog, "err_dlg");
		ft.commitAllowingStateLoss(); 
		errorDialog.setAction(102);

	}



}
