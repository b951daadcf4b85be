/*
 * Handles the login status messages posted by the login thread and the document-list thread, and
 * turns each status code into dialogs, screen changes or further background work. A normal login
 * runs in this order: status 1 shows the "login" progress dialog, status 2 checks whether an app
 * password must be set first and then reaches handleLoginSuccess, which starts a
 * DocumentListThread, and status 3 opens the document screen. startDocumentScreen either opens the
 * home list or builds a viewer intent for the document named by the custom URL kept in
 * HomeStartUpActivity. The dialog fields, syncInProgress, loginInProgress and the inherited
 * passwordSaved flag are shared between the message cases and the dialog click listeners. Failure
 * statuses show an error dialog and then return to the screen code carried by the last message.
 */
package com.sap.mobi.connections.LUMIRA;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.BaseLoginHandler;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.AppPasswordAdapter;
import com.sap.mobi.providers.CategoryInfoTableAdapter;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.providers.DocsCategoryTableAdapter;
import com.sap.mobi.providers.InstanceInfoTableAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.providers.ServerDocsTableAdapter;
import com.sap.mobi.threads.DocumentListThread;
import com.sap.mobi.threads.LogOffHandler;
import com.sap.mobi.threads.LogOffThread;
import com.sap.mobi.ui.AppPasswordDialogFragment;
import com.sap.mobi.ui.BasicAuthDialogFragment;
import com.sap.mobi.ui.CustomAlertDialogFragment;
import com.sap.mobi.ui.CustomProgressDialogFragment;
import com.sap.mobi.ui.ErrorDialogFragment;
import com.sap.mobi.ui.FormAuthDialogFragment;
import com.sap.mobi.ui.HomeActionBarActivity;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.ui.ListingProgressDialogFragment;
import com.sap.mobi.ui.ManageConnectionListActivity;
import com.sap.mobi.ui.MobiReportHolder;
import com.sap.mobi.ui.SessionTimeOutDialogFragment;
import com.sap.mobi.ui.SettingsMultiPaneActivity;
import com.sap.mobi.ui.SettingsSinglePaneDetailsActivity;
import com.sap.mobi.utils.CertificateAuthentication;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.CustomSAPBIParseURL;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.hyperlink.HyperlinkViewerActivity;
import com.sap.mobi.viewer.xcelsius.XCDViewerActivity;
import com.sap.mobi.viewer.zen.ZenViewerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotonLoginHandler extends BaseLoginHandler {
	
	SDMLogger logger;
	/**
	 * Screen code read from the "loginconndialog" extra of the most recent message; it is 0 when
	 * the bundle lacks it, and startScreen(0) starts nothing.
	 */
	int loginConnDialog;
	
	public PhotonLoginHandler(FragmentActivity activity) {
		super(activity);
		logger=SDMLogger.getInstance(activity);
	}
	
	/*
	 * Clear all the dialogs which are displayed
	 */
	private void clearDialog(){
		// The "version" progress dialog is dismissed directly, outside the transaction used below.
		CustomProgressDialogFragment mdialog= (CustomProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("version");
		if(mdialog!=null)
			mdialog.dismiss();
		FragmentTransaction fragmentTran = activity.getSupportFragmentManager().beginTransaction();
		// Both dialog fields are re-read by tag, so they point at the dialogs attached now; a
		// field becomes null when no dialog with that tag is attached.
		listingProgressDialog=(ListingProgressDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("login");
		progressDialog=(CustomProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DocListing");
		if(listingProgressDialog!=null){
			try{
				fragmentTran.remove(listingProgressDialog).commitAllowingStateLoss();
				listingProgressDialog.dismiss();
			}catch (IllegalStateException e){
				SDMLogger.getInstance(activity.getApplicationContext()).e("IllegalStateException",e.getMessage());
			}
		}
		if(progressDialog!=null){
			// The "DocListing" progress dialog is removed only while checkLoginRequired() is true;
			// otherwise it stays on screen.
			if (checkLoginRequired()){
				try{
					fragmentTran.remove(progressDialog).commitAllowingStateLoss();
				}catch(IllegalStateException e){
					SDMLogger.getInstance(activity.getApplicationContext()).e("IllegalStateException",e.getMessage());
				}
			}
		}
	}

	
	
	/*
	 * Start the activity specified by parameter screen
	 */
	private void startScreen(int screen) {
		// Screen code 1 opens the document screen, 4 the connection list and 2 settings; any other
		// code, including 0, does nothing.
		if(screen==1){
			startDocumentScreen();
		}else if(screen==4){
			startManageConnectionsActivity();
		}else if(screen==2){
			startSettingsActivity();
		}
	}
	
	
	/*
	 * Called when user clicks on cancel button on dialogbox
	 */
	protected void cancelLogin() {
		// The login thread is told to stop before any screen change, so it does not report success
		// afterwards.
		if(getLoginThread()!=null)
			getLoginThread().setRunning(false);
		// passwordSaved serves as the document-list-running flag (see
		// setDocumentListThreadRunning), so the list thread is stopped only while one was started
		// and not yet finished.
		if(passwordSaved){
			if(documentListThread != null) {
				documentListThread.setRunningRequired(false);
			}
		}
		// The connection is cleared and a screen is chosen only when a login thread exists; the
		// custom-URL flag and the dialogs are cleared in every case.
		if(getLoginThread()!=null){
			((MobiContext)activity.getApplicationContext()).setConnDtl(null);
			startScreen(getLoginThread().getConnectionType());
		}	
		((MobiContext)activity.getApplicationContext()).setSapBiURL(false);
		clearDialog();
		
	}
	
	
	/*
	 * Called when an instance document is requested to be opened from a SapBi URL
	 */
	private Intent openInstanceDocument(String docId,long connId,String docName){
		Intent intent = null;
		String instanceID = getOldInstanceId(docId);
		boolean isInstanceDownloaded = false;
		// The instance counts as downloaded only when a stored document row exists and has a
		// download time.
		DocumentDetail document = MobiDbUtility.readAvailableDocsByDocId(getActivity(), docId);
		if (document != null && document.getDownloadedAt() != null){
			isInstanceDownloaded = true;
		}
		File tempFile = null;
		// For example, with connId 7 the folder is <database dir>/7/offline/instance when
		// downloaded and <database dir>/7/instance otherwise.
		if (isInstanceDownloaded) {
			tempFile = new File(activity.getDatabasePath(docId).getParent()
			+"/"+connId+"/offline/instance");
		} else {
			tempFile = new File(activity.getDatabasePath(docId).getParent()
					+"/"+connId+"/instance");
		}
		// The instance file is named docId_instanceId; docId "abc" and instance "12" give
		// ".../instance/abc_12".
		String instanceIdPath = tempFile.getAbsolutePath()+"/"+ docId+"_"+instanceID;
		File instanceFile = new File(instanceIdPath);
		// With no local instance file, the viewer is told the instance is not downloaded, the
		// instance id is set to the document id, offline mode is off, and running is switched on
		// so the viewer fetches it.
		if(instanceFile.exists()==false){
			MobiDbUtility.setInstanceDoc(true);
			intent = new Intent(activity
					.getApplicationContext(), MobiReportHolder.class);
			intent.putExtra("isInstanceDocument", true);
			intent.putExtra("isInstanceDownloaded", false);
			intent.putExtra("isInstancefrom", 2);
			intent.putExtra("docIdSelected", docId);
			intent.putExtra("docNameSelected", docName);
			if (isInstanceDownloaded) {
				((MobiContext) activity
						.getApplicationContext())
						.setMode("/offline/instance");
			} else {
				((MobiContext) activity
						.getApplicationContext())
						.setMode("/instance");
				}
			MobiDbUtility.setInstanceId(docId);
			MobiDbUtility.setDocFromOffline(false);
			Utility.setRunningRequired(true);
			}
			else{
			// With a local file, both branches report the instance as downloaded and use the
			// stored instance id; they differ only in the "isInstancefrom" value (2 or 1) and the
			// mode path.
			if (isInstanceDownloaded) {
				MobiDbUtility.setInstanceDoc(true);
				intent = new Intent(activity
						.getApplicationContext(), MobiReportHolder.class);
				intent.putExtra("docIdSelected", docId);
				intent.putExtra("isInstanceDocument", true);
				intent.putExtra("isInstanceDownloaded", true);
				intent.putExtra("isInstancefrom",
						2);
				intent.putExtra("docNameSelected",
						docName);
				MobiDbUtility.setInstanceId(instanceID);
				MobiDbUtility.setDocFromOffline(true);
				((MobiContext) activity
						.getApplicationContext())
						.setMode("/offline/instance");
			} else {
				MobiDbUtility.setInstanceDoc(true);
				intent = new Intent(activity
						.getApplicationContext(), MobiReportHolder.class);
				intent.putExtra("docIdSelected", docId);
				intent.putExtra("isInstanceDocument", true);
				intent.putExtra("isInstanceDownloaded", true);
				intent.putExtra("isInstancefrom",
					1);
				intent.putExtra("docNameSelected",
						docName);
				MobiDbUtility.setInstanceId(instanceID);
				MobiDbUtility.setDocFromOffline(true);
					((MobiContext) activity.getApplicationContext())
							.setMode("/instance");
				}
		}
		// Every branch above creates the intent, so it is never null here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	
	/*
	 * Get the old instance id of the document
	 */
	private String getOldInstanceId(String docId){
		// A new adapter is built for each lookup.
		return new InstanceInfoTableAdapter(activity).getOldInstanceIdFromDb(docId);
	}
	
	/*
	 * Called when a document is opened by providing prompt values from a SapBi URL
	 */
	private Intent openPromptDoc(String docId,String docName,ArrayList<PromptValue> promptValues){
		Intent indocIntent = new Intent(activity.getApplicationContext(),MobiReportHolder.class);
		indocIntent.putExtra("docIdSelected", docId);
		indocIntent.putExtra("docNameSelected", docName);
		indocIntent.putExtra("isOpenDocWithPrompts", true);
		MobiDbUtility.setDocFromOffline(true);
		HashMap<String, ArrayList<PromptValue>> hmPromptInfo= MobiDbUtility.getPrompts()	;
		// Any earlier prompt values stored for this document in the shared map are replaced, so
		// the viewer reads only the values from this URL.
		if(hmPromptInfo.containsKey(docId)){
			hmPromptInfo.remove(docId);
		}
		hmPromptInfo.put(docId, promptValues);
		Utility.setRunningRequired(true);
		indocIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return indocIntent;
	}
	
	
	/*
	 * Show dialog and prompt the user to enter the app pwd when it is required,
	 * otherwise continue with the login success handling
	 */
	private void showAppPasswordDialog(int screen) {
		
		AppPasswordAdapter appPwdExist = new AppPasswordAdapter(activity.getApplicationContext());
		BaseConnection connDtl = ((MobiContext) activity.getApplicationContext()).getConnDtl();
		// The password dialog appears only when the connection requires an offline-store app
		// password and the client has none enabled; otherwise login continues at once.
		if (connDtl != null && connDtl.isOfflineStoreAppPwd() && !appPwdExist.isAppPwdEnabledClient()) {
			if(listingProgressDialog != null)
					listingProgressDialog.dismiss();
			
			AppPasswordDialogFragment app = new AppPasswordDialogFragment(
					58, 59);
			app.setHandler(this);
			// The dialog gets this handler so its result can come back here.
			app.show(activity.getSupportFragmentManager(), "app_pwd_dialog");
		} else {
			ConnectionDbAdapter connAdpt = new ConnectionDbAdapter(activity.getApplicationContext());
			// The server-side flag is true when the connection or the stored connection settings
			// enable an app password, and false when there is no connection.
			appPwdExist.updatePwdEnableServer(connDtl != null && (connDtl.isOfflineStoreAppPwd() || connAdpt.isAppPwdEnabled()));
			handleLoginSuccess();
		}
	}

	/*
	 * Clear the connection and go back to the start screen when the app pwd fails
	 */
	@Override
	public void handleAppPwdFailure() {
		ConnectionDbAdapter adapter = new ConnectionDbAdapter(activity);
		// Needs a current connection: a null getConnDtl() would throw before the settings are
		// cleared with null.
		adapter.addServerSettings(((MobiContext)activity.getApplicationContext()).getConnDtl().getId(), null);
		((MobiContext) activity.getApplicationContext()).setConnDtl(null);
		((MobiContext)activity.getApplicationContext()).setSapBiURL(false);
		HomeStartUpActivity.resetCustomURL();
		clearDialog();
		// Goes back to the screen carried by the last status message.
		startScreen(loginConnDialog);
	}

	/*
	 * Called when the login succeeds
	 */
	@Override
	public void handleLoginSuccess() {
	    final BaseConnection connDtl = ((MobiContext) activity.getApplicationContext()).getConnDtl();
		if(listingProgressDialog!=null) {
			// While this alert is open, syncInProgress stays true, so status 3 skips
			// startDocumentScreen when login is required. A tap on OK after the list has arrived
			// (loginInProgress true) opens the document screen; before, it shows the list progress.
			if(connDtl != null && connDtl.isSavePassword() && connDtl.isSavePasswordForMS() == false) {
				syncInProgress = true;
				listingProgressDialog.dismiss();
				alertDialog=new CustomAlertDialogFragment(activity.getResources().getString(R.string.savepasswordforms));
				alertDialog.setOkListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						if(!loginInProgress){
							progressDialog=new CustomProgressDialogFragment(
									activity.getResources().getString(R.string.login_mesglist));
						    progressDialog.show(activity.getSupportFragmentManager(),"DocListing");
						    progressDialog.setCancelable(false);
						} else
							startDocumentScreen();
	                    syncInProgress = false;

					}

				});
				alertDialog.show(activity.getSupportFragmentManager(),"SavePWD");
			} else {
				// A visible listing dialog is reused by changing its text; otherwise a new
				// non-cancelable "DocListing" dialog is shown.
				if(listingProgressDialog!=null &&  listingProgressDialog.isShowing(listingProgressDialog)) {
					listingProgressDialog.updateUI(activity.getResources().getString(R.string.login_mesglist));
				}
				else{
					progressDialog=new CustomProgressDialogFragment(
							activity.getResources().getString(R.string.login_mesglist));
				    progressDialog.show(activity.getSupportFragmentManager(),"DocListing");
				    progressDialog.setCancelable(false);
				}
			}
		}
	    try {
	    	// Waits at most 200 ms for the login thread to end, then goes on even if it is still
	    	// running.
	    	getLoginThread().join(200);		
		} catch (InterruptedException e) {
			SDMLogger.getInstance(activity).e("LoginHandler", e.getLocalizedMessage());
		}

	    // The login thread must be a PhotonLoginExecutor here, or this cast throws.
	    if(((PhotonLoginExecutor)getLoginThread()).isDeleteOfflineDbForSecuredConnection()) {
			BaseConnection conDtl=((MobiContext)activity.getApplicationContext()).getConnDtl();
			if(conDtl!=null) {
				// All offline documents stored for the secured connection are removed before the
				// fresh list is fetched.
				ArrayList<String> docIds = MobiDbUtility.readOflineDocIds(activity.getApplicationContext(), conDtl.getId());
				deleteOfflineDocuments(docIds, conDtl.getId());
			}
		}
		// The user's documents are listed from the server; status 3 then opens the document screen.
		documentListThread = new DocumentListThread(activity, true, this);
		documentListThread.start();
		// Marks the list thread as running, which lets cancelLogin stop it.
		setDocumentListThreadRunning(true);
	}
	
	/**
	 * The second argument is used as the connection id in folder paths and table deletes;
	 * handleLoginSuccess passes the connection id.
	 */
	public void deleteOfflineDocuments(ArrayList<String> docIds, Long docId) {
		try {
			
			for(int i=0;i<docIds.size();i++){
				String strAttachDoc = docIds.get(i);
				File fileRef = new File(activity.getDatabasePath(strAttachDoc).getParent()
								+"/"+docId+"/"+"offline");		
				File insFileRef = new File(activity.getDatabasePath(strAttachDoc).getParent()
						+"/"+docId+"/"+"offline"+"/"+"instance");		
				String docPath= fileRef.getAbsolutePath()
						+"/"+strAttachDoc;
				activity.deleteDatabase(docPath);
				if(insFileRef.exists()) {
					File[] insFileList = insFileRef.listFiles();
					for(File fileDelete : insFileList) {
						// Instance files are matched by name containment, which covers the
						// docId_instanceId files built by openInstanceDocument.
						if(fileDelete.getName().contains(strAttachDoc)) {
							fileDelete.delete();
						}
					}
				}
				MobiDbUtility.deleteOfflineDoc(activity, "'"+strAttachDoc+ "'");				
			}
			// After the per-document loop, the rows tied to the whole connection are removed from
			// the offline, category and document-category tables.
			OfflineDocsTableAdapter offlineDocsTableAdapterobj = new OfflineDocsTableAdapter(activity);
			offlineDocsTableAdapterobj.deleteOfflinedocsByConnId(docId);
			
			CategoryInfoTableAdapter categoryInfoTableAdapter = new CategoryInfoTableAdapter(activity);
			categoryInfoTableAdapter.open();
			categoryInfoTableAdapter.deleteCategoryInfoByConnId(docId);
			categoryInfoTableAdapter.close();
			DocsCategoryTableAdapter docCategoryTableAdapter =  new DocsCategoryTableAdapter(activity);
			docCategoryTableAdapter.open();
			docCategoryTableAdapter.deleteDocCategoryInfoByConnId(docId);
			docCategoryTableAdapter.close();
		}
		catch(Exception e){
			// Any exception ends the remaining deletions and is only logged; deletions already
			// done stay done.
			SDMLogger.getInstance(activity).e("LoginHandler", e.getLocalizedMessage());
		}
	}

	
	/*
	 * Handle the login status messages sent to this handler
	 */
   @Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		// A missing "loginstatus" reads as 0 and falls to the default case, which only clears
		// dialogs.
		int loginStatus = bundle.getInt("loginstatus");
		loginConnDialog = bundle.getInt("loginconndialog");
		switch(loginStatus){
		case 4:
			// The error text is kept in the shared field before the dialogs are cleared and the
			// error dialog is shown.
			loginErrorMessage = bundle.getString("loginerror");
			clearDialog();
			handleFailureMessage(loginConnDialog, loginErrorMessage);
			break;
		case 7:
			clearDialog();
			// Status 7 with an error text is handled like a failure; without one, a log-off
			// request is sent instead.
			if(bundle.getString("loginerror") != null) {
				loginErrorMessage = bundle.getString("loginerror");
				clearDialog();
				handleFailureMessage(loginConnDialog, loginErrorMessage);
			} else {
				logOffRequest();
			}
			break;
		case 3:
			try {
			  // Waits up to 200 ms for the document list thread (started by handleLoginSuccess or
			  // status 6); an interrupt is ignored.
			  documentListThread.join(200);
			} catch (InterruptedException e) {
			}
			// Set before the check so the save-password alert's OK button opens the document
			// screen directly once the list has arrived.
			loginInProgress=true;
			// The document screen opens unless the save-password alert is up during a login; then
			// its OK button opens it.
			if(!syncInProgress||!checkLoginRequired()){
			     startDocumentScreen();
			}
			clearDialog();
			// Releases any orientation lock so the device can rotate again.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			// Clears the running flag, so a later cancelLogin leaves the finished list thread
			// alone.
			setDocumentListThreadRunning(false);
			break;
		case 1:
			// The text depends on whether a full login is required or only a refresh; cancel goes
			// through cancelLogin.
			listingProgressDialog = new ListingProgressDialogFragment(
					checkLoginRequired() ? activity.getResources().getString(R.string.login_mesg) : activity.getResources()
							.getString(R.string.refresh_mesg));
			listingProgressDialog.show(activity.getSupportFragmentManager(),
					"login");
			listingProgressDialog.setCancelable(false);
			listingProgressDialog.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelLogin();
				}
			});

			break;
		case 2:

			// Finds the dialog shown by status 1 again so showAppPasswordDialog can dismiss or
			// update it.
			listingProgressDialog = (ListingProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
			showAppPasswordDialog(loginConnDialog);
			break;

		case 5:
			try {
				// Waits at most 100 ms for the list thread before reporting the error.
				documentListThread.join(100);
			} catch (InterruptedException e) {
			}
			clearDialog();
			handleFailureMessage(loginConnDialog, bundle.getString("loginerror"));
			break;
			
		case 6:
			// Status 6 starts a list fetch without going through handleLoginSuccess; when no login
			// is required the cancel button is hidden and no cancel listener is set.
			listingProgressDialog = new ListingProgressDialogFragment(checkLoginRequired() ? activity.getResources()
					.getString(R.string.login_mesg) : activity.getResources().getString(R.string.refresh_mesg));
			if(!checkLoginRequired()) {
				listingProgressDialog.setCancelBtnShowState(false);
				listingProgressDialog.setAction(1);
			}
			listingProgressDialog.show(activity.getSupportFragmentManager(),
					"login");
			listingProgressDialog.setCancelable(false);
			// Same start sequence as at the end of handleLoginSuccess, so status 3 later opens the
			// document screen.
			documentListThread = new DocumentListThread(activity,
					true,this);
			documentListThread.start();
		 	setDocumentListThreadRunning(true);
			break;
		
		// Dialogs are cleared first so the session dialog is the only one shown.
		case 33:
			clearDialog();
			showSessionDialog();
			break;
			
		case 8:
			// The form dialog loads the URL sent in the "formurl" extra; the basic-auth string
			// resource doubles as its fragment tag.
			String url = bundle.getString("formurl");
			FormAuthDialogFragment formAuthDialog = new FormAuthDialogFragment(
					R.string.basic_auth, activity, false, url);
			formAuthDialog.show(activity.getSupportFragmentManager(), activity
					.getResources().getString(R.string.basic_auth));
			break;
			
		case 9:
			BasicAuthDialogFragment basicAuthDialog = new BasicAuthDialogFragment(
				R.string.basic_auth, activity);
			basicAuthDialog.show(activity.getSupportFragmentManager(), activity
					.getResources().getString(R.string.basic_auth));
			break;

		case 10:
			// Certificate login is used only from API 14 on; on older devices the bundle's message
			// is shown, and a null message falls back to the default error text.
			if(Constants.sdkVersion>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    CertificateAuthentication certAuth=new CertificateAuthentication(activity,false,loginConnDialog);
		    certAuth.installOrChooseCertificates();
			} else {
		    String errorDialogMsg = bundle.getString("certificateAuthenticationNotSupported");
			handleFailureMessage(loginConnDialog, errorDialogMsg);
			}
			break;
			
		default :
			clearDialog();
			break;
		}
	 }
   
	public void startManageConnectionsActivity() {
		Intent intent = new Intent(activity,
				ManageConnectionListActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Reads and writes the inherited passwordSaved field, which this class uses as the
	 * list-thread-running flag.
	 */
	public boolean isDocumentListThreadRunning() {
		return passwordSaved;
	}

	public void setDocumentListThreadRunning(boolean documentListThreadRunning) {
		this.passwordSaved = documentListThreadRunning;
	}

	
	/*
	 * Show session timeout dialog
	 */
   private void showSessionDialog() {
		SessionTimeOutDialogFragment sessionTimeDialog = SessionTimeOutDialogFragment
				.newInstance(R.string.session_timeout);
		sessionTimeDialog.show(activity.getSupportFragmentManager(),
				"Session Timeout");
	}
	
   private void logOffRequest() {
		// sending logoff request
		LogOffHandler logOffHandler = new LogOffHandler(activity);
		// The handler learns its thread only after start, and is then told to check the version.
		LogOffThread loginThread = new LogOffThread(activity, 1, logOffHandler);
		loginThread.start();
		logOffHandler.setCurrentThreadToHandler(loginThread);
		logOffHandler.setCheckVersion(true);
	}

   /*
    * Called when error occurred in any of the threads and need to display message
    */
	private void handleFailureMessage(int screen, String message) {
		// Both branches add the error dialog under the tag "frag" and allow state loss, so the
		// dialog is added even after the activity has saved its state; a null message uses the
		// default error string.
		if (message != null) {
			FragmentTransaction fragTran = activity.getSupportFragmentManager().beginTransaction();
			ErrorDialogFragment error = new ErrorDialogFragment(activity, message);
			fragTran.add(error, "frag");
			fragTran.commitAllowingStateLoss();
		} else {
			FragmentTransaction fragTran = activity.getSupportFragmentManager().beginTransaction();
			ErrorDialogFragment error= new ErrorDialogFragment(activity, activity.getResources().getString(R.string.mob06031)); 
			fragTran.add(error, "frag");
			fragTran.commitAllowingStateLoss();
		}
		// Screen change runs after the error dialog is queued, whatever the message.
		startScreen(screen);
	}
	/*
	 * Method to start document screen after getting response from server 
	 */
	protected void startDocumentScreen() {
		Intent docscrnIntent = null;
		// The custom-URL path is taken only when the URL flag is set and a connection exists; it
		// needs HomeStartUpActivity to hold a parsed URL.
		BaseConnection connDtl = ((MobiContext)activity.getApplicationContext()).getConnDtl();
		if(((MobiContext)activity.getApplicationContext()).isSapBiURL() && connDtl!=null) {
			CustomSAPBIParseURL customSAPBIParseURL = HomeStartUpActivity.getCustomURL();
			String docIdSAPBIurl = customSAPBIParseURL.getiDocId();
			long connId = connDtl.getId();
			OfflineDocsTableAdapter offDocAdapter = new OfflineDocsTableAdapter(
					activity);
			offlineDocsAdapter = offDocAdapter;
			ServerDocsTableAdapter servDocAdapter = new ServerDocsTableAdapter(
					activity);
			String typeSAPBIurl = customSAPBIParseURL.getType();
			boolean isDocOffline = MobiDbUtility
					.idDocDownloaded(activity, docIdSAPBIurl);
			String documentName = null;
			// The name comes from the offline table when the document is downloaded, else from the
			// server table.
			if (isDocOffline) {
				documentName = offDocAdapter.getDocumentName(docIdSAPBIurl);
			} else {
				documentName = servDocAdapter.getDocumentName(docIdSAPBIurl);
			}
			if ("webi"
					.equals(typeSAPBIurl)) {
				String instance = HomeStartUpActivity.getCustomURL()
						.getIsInstance();
				ArrayList<PromptValue> promptValues = HomeStartUpActivity
						.getCustomURL().getPromptValues();
			String sAppDoc = HomeStartUpActivity.getCustomURL().getsUpdate();
			String sRefreshDoc = HomeStartUpActivity.getCustomURL().getsRefresh();
			// Precedence is instance "Y", then non-empty prompt values, then update "Y", then
			// refresh "Y", then a plain open; a URL with instance "y" and prompts opens the
			// instance, as the checks ignore case.
			if (instance != null
					&& "Y"
							.equalsIgnoreCase(instance)) {
					docscrnIntent = openInstanceDocument(docIdSAPBIurl,
							connId, documentName);
					// finish() does not stop this method: the intent is still started or stored at
					// the end.
					activity.finish();

			} else if (promptValues != null && !promptValues.isEmpty()) {
				docscrnIntent = openPromptDoc(docIdSAPBIurl, documentName,
						promptValues);
				activity.finish();
			} else if(sAppDoc != null && "Y".equalsIgnoreCase(sAppDoc)) {
				// An update request opens the document with both the refresh and the update extras
				// set.
				docscrnIntent = new Intent(activity.getApplicationContext(),MobiReportHolder.class);
				docscrnIntent.putExtra("docIdSelected", docIdSAPBIurl);
				docscrnIntent.putExtra("docNameSelected", documentName);
				docscrnIntent.putExtra("isRefreshRequired", true);
				docscrnIntent.putExtra("isOpenDocWithUpdate", true);
				MobiDbUtility.setDocFromOffline(true);
				docscrnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.finish();
			} else if(sRefreshDoc != null && "Y".equalsIgnoreCase(sRefreshDoc)) {
				docscrnIntent = new Intent(activity.getApplicationContext(),MobiReportHolder.class);
				docscrnIntent.putExtra("docIdSelected", docIdSAPBIurl);
				docscrnIntent.putExtra("docNameSelected", documentName);
				docscrnIntent.putExtra("isRefreshRequired", true);
				MobiDbUtility.setDocFromOffline(true);
				docscrnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.finish();
				
			} else {
				// With no instance, prompt, update or refresh request, the document opens with no
				// extra option and marked as from offline.
				docscrnIntent = new Intent(activity.getApplicationContext(),
						MobiReportHolder.class);
				docscrnIntent.putExtra("docIdSelected",
						docIdSAPBIurl);
				docscrnIntent.putExtra("docNameSelected",
						documentName);
				MobiDbUtility.setDocFromOffline(true);
				docscrnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.finish();
			}
			} else if ("xcelsius"
					.equals(typeSAPBIurl)) {
				docscrnIntent = new Intent(activity
						.getApplicationContext(), XCDViewerActivity.class);
				// The URL's flash variables are kept only when the document is not stored; a
				// stored document's own flash variables overwrite them.
				docscrnIntent.putExtra("xcFlashVars", HomeStartUpActivity.getCustomURL()
				.getFlashVariables());
				DocumentDetail document = MobiDbUtility.readAvailableDocsByDocId(activity.getApplicationContext(), docIdSAPBIurl);
				if(document != null){
					docscrnIntent.putExtra("xcSelectedCanvasWidth", document.getCanvasWidth());
					docscrnIntent.putExtra("xcSelectedCanvasHeight", document.getCanvasHeight());
					docscrnIntent.putExtra("xcFlashVars", document.getFlashVars());
				} else {
					docscrnIntent.putExtra("document not found", true);
				}

			} else if ("zen"
					.equals(typeSAPBIurl)) {
				docscrnIntent = new Intent(activity
						.getApplicationContext(), ZenViewerActivity.class);
				DocumentDetail docDetail = MobiDbUtility.readAvailableDocsByDocId(activity.getApplicationContext(), docIdSAPBIurl);
				// When the document is not stored, the viewer is only flagged with "document not
				// found".
				if(docDetail == null)
					docscrnIntent.putExtra("document not found", true);
			}
			else if("hyperlink".equals(typeSAPBIurl)) {
				DocumentDetail document = MobiDbUtility.readAvailableDocsByDocId(activity.getApplicationContext(), docIdSAPBIurl);
				docscrnIntent = new Intent(activity.getApplicationContext(), HyperlinkViewerActivity.class);
				docscrnIntent
				.putExtra(
						"docIdSelected",
						docIdSAPBIurl);
				docscrnIntent.putExtra("docNameSelected",
						documentName);
				docscrnIntent.putExtra("is_sapbi_url", true);
				docscrnIntent.putExtra("isDocumentDownloaded", isDocOffline);
				// Both branches set the offline source and finish; only the hyperlink or not-found
				// extra differs.
				if(document != null) {
					docscrnIntent.putExtra("hyperlink", document.getHyperlinkURL());
					MobiDbUtility.setDocFromOffline(isDocOffline);
					activity.finish();
				} else {
					docscrnIntent.putExtra("document not found", true);
					MobiDbUtility.setDocFromOffline(isDocOffline);
					activity.finish();
				}
			}
			// Xcelsius and Zen documents share these extras
			if("xcelsius".equals(typeSAPBIurl) || "zen".equals(typeSAPBIurl))
			{
			// For an unknown type string no intent is built, so nothing starts; these shared
			// extras are added only after one of the two viewer intents above exists.
			docscrnIntent
			.putExtra(
					"docIdSelected",
					docIdSAPBIurl);
			docscrnIntent.putExtra("docNameSelected",
					documentName);
			docscrnIntent.putExtra("is_sapbi_url", true);
			docscrnIntent.putExtra("isDocumentDownloaded", isDocOffline);
			MobiDbUtility.setDocFromOffline(isDocOffline);
			activity.finish();
			}
		} else{
			// Without a custom URL, the home activity opens with sample documents and server
			// retrieval both off.
			docscrnIntent = new Intent(activity.getApplicationContext(), HomeActionBarActivity.class);
			docscrnIntent.putExtra("is_sample_home", false);
			docscrnIntent.putExtra("is_retrieve_server_doc", false);
		}
		
		// While the switch activity is shown, the intent is stored for later instead of started,
		// even when it is null.
		if(((MobiContext)activity.getApplicationContext()).isSwitchActivityShown()){
			((MobiContext)activity.getApplicationContext()).setIntent(docscrnIntent);
		} else if (docscrnIntent != null) {
			activity.startActivity(docscrnIntent);
		}
	}
	
	/*
	 * Method to start Settings activity
	 */
	protected void startSettingsActivity() {
		((MobiContext) activity.getApplicationContext()).setIntent(null);
		Intent intent;
		// A Honeycomb tablet gets the multi-pane settings activity; every other device gets the
		// single-pane one.
		if (!UIUtility.isHoneycombTablet(activity)) {
			intent = new Intent(activity, SettingsSinglePaneDetailsActivity.class);
		} else 
			intent = new Intent(activity, SettingsMultiPaneActivity.class);
		// Settings open to the existing list rather than the add-connection form.
		intent.putExtra("is_add_conn",false);
		activity.startActivity(intent);
	}
}
