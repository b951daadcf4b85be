/*
 * Routes a hyperlink passed in the launching Intent to one of four handlers. Links with the app's
 * custom scheme are handed to HomeStartUpActivity. OpenDocument links are resolved to a document
 * id and dispatched through HandleOpendocRequest or a GetInfoTypeThread. Links whose extension has
 * a MIME type and is listed in supportedExtensions are downloaded and passed to an external
 * viewer. Anything else is shown in a HyperlinkViewer web view. The Handler built in onCreate
 * turns DownloadFileThread status codes (1 started, 2 done, 3 failed, 141 credentials needed) into
 * dialogs and the external open. OpenDoc navigation pushes the current database instance onto the
 * application's open-doc stack, and back navigation or the offline error branch pops it.
 */
package com.sap.mobi.viewer.hyperlink;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.document.models.OpenDocObjectDetails;
import com.sap.mobi.jam.JAMHelper;
import com.sap.mobi.providers.HandleOpendocRequest;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.MobiDbUtilityInstance;
import com.sap.mobi.threads.GetInfoTypeThread;
import com.sap.mobi.ui.CustomProgressDialogFragment;
import com.sap.mobi.ui.ErrorDialogFragment;
import com.sap.mobi.ui.HomeActivity;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.ui.ShowDialogBetweenActivities;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.HtmlHandler;
import com.sap.mobi.viewer.HtmlViewerActivity;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Inherits its document flags (sample, downloaded, secure, custom URL, wrong id, non-mobile-ready)
 * from HtmlViewerActivity; onCreate fills them from Intent extras before any routing happens.
 */
public class HyperlinkViewerActivity extends HtmlViewerActivity {

	/** The hl viewer. */
	private HyperlinkViewer hlViewer;
	
	/** The hyperlink url. */
	private String hyperlinkUrl;
	
	/** The document id. */
	private String documentId;
	
	/** The document name. */
	private String documentName;
	
	/** The current running thread. */
	private int currentRunningThread;
	
	/** The extension. */
	private String extension;
	
	/** The mime type. */
	private String mimeType;
	
	/** The file name. */
	private String fileName;
	
	/** The download thread. */
	private DownloadFileThread downloadThread;
	
	/** The handler. */
	private Handler handler;
	
	/** The dialog fragment. */
	private CustomProgressDialogFragment dialogFragment;
	
	/** The jam helper obj. */
	private JAMHelper jamHelperObj;
	
	/** The TAG. */
	private String TAG = "HyperlinkViewerActivity";
	
	/** The Dialog tag. */
	private String DialogTag = "Download";
	
	/** The odod. */
	private OpenDocObjectDetails odod;
	
	/** The file path. */
	private String filePath = null;
	
	/** The username. */
	private String username = null;
	
	/** The Password. */
	private String Password = null;
	
	/** The auth dialog. */
	private AuthDialog authDialog = null;
	
	/** The back pressed. */
	private boolean backPressed = false;
	
	/** The is processing open doc url. */
	private boolean isProcessingOpenDocURL = false;
	
	/**
	 * On create.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("");
		// Lifts all StrictMode thread checks for this thread, so disk and network calls made on
		// the main thread later in this activity raise no StrictMode penalties.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		setTheme(android.R.style.Theme_Holo_Light);
		setContentView(R.layout.webviewlayout);
		
		// The application object is a MobiContext, which holds the current connection, offline
		// flags and the open-doc stack used throughout this class.
		MobiContext mobiContext = (MobiContext)getApplicationContext();		
		BaseConnection connDtl = mobiContext.getConnDtl();

		// String extras that are missing come back null, and boolean extras that are missing
		// default to false.
		documentId = getIntent().getStringExtra("docIdSelected");
		documentName = getIntent().getStringExtra("docNameSelected");
		hyperlinkUrl = getIntent().getStringExtra("hyperlink");
		setSample(getIntent().getBooleanExtra("isSampleDocIdSelected", false));
		setDownloaded(getIntent().getBooleanExtra("isDocumentDownloaded", false));
		setSourceDocumentOffline(getIntent().getBooleanExtra("isSourceDownloaded", false));
		setSecure(getIntent().getBooleanExtra("isDocumentSecure", false));
		setSapUrl(getIntent().getBooleanExtra("is_sapbi_url", false));
		setWrongCuid(getIntent().getBooleanExtra("document not found", false));
		
		final ActionBar actionBar = getActionBar();
		// A missing name becomes "" so the action bar title is never null.
		if(documentName == null)
		{
			documentName = "";
		}
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(documentName);		
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// For non-sample documents the superclass documentId is set to the connection id, while
		// this class's own documentId field keeps the id from the Intent; the offline branch of
		// sendOpenDocRequest relies on super.documentId.
		if (!isSample()) {
			super.documentId = connDtl.getId();
		}
		
		// Created in onCreate on the main thread, so its messages run on the UI thread. It reads
		// the int "downloadstatus" from the message bundle; a missing key gives 0, which matches
		// no case.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int status = msg.getData().getInt("downloadstatus");
				switch (status) {
				// The progress dialog is tagged "Download" so clearDialog can still find it by tag
				// when the dialogFragment field is null.
				case 1:
					dialogFragment = new CustomProgressDialogFragment(getApplicationContext().getResources().getString(R.string.mesg_xcelsius));
					dialogFragment.show(getSupportFragmentManager(), DialogTag);
					
					dialogFragment.setCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleCancel();
						}

						// Cancelling stops the download thread, dismisses the dialog and closes
						// the activity; cancelDownloadThread expects downloadThread to be set.
						private void handleCancel() {
							currentRunningThread = getCurrentRunningThread();
							cancelDownloadThread();
							dialogFragment.dismiss();
							HyperlinkViewerActivity.this.finish();
						}
					});
					break;
				// Rebuilds the local path as filesDir/shared/fileName, so a link ending in
				// /docs/q1.xlsx gives filesDir/shared/q1.xlsx. Setting filePath also makes
				// onResume delete that file and finish when the user returns from the viewer.
				case 2:
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.mesg_download_success), Toast.LENGTH_LONG);
					toast.show();
					clearDialog();
					File file = new File(getApplicationContext().getFilesDir(), "shared");
					filePath = file+ "/" + fileName;
					openDocument(hyperlinkUrl, filePath);
					break;
				case 3:
					clearDialog();
					Toast downloadFailedToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.mesg_download_failure), Toast.LENGTH_LONG);
					downloadFailedToast.show();
					// a failed download does not ask for credentials
					break;
				// The thread asked for credentials, so the progress dialog is removed and a login
				// dialog built with code 143 is shown. callDownloadThread later dismisses it and
				// retries with the stored username and Password.
				case 141:
					clearDialog();
					authDialog = new AuthDialog(R.string.login, HyperlinkViewerActivity.this, 143);
					authDialog.show(getFragmentManager(), getApplicationContext().getResources().getString(R.string.basic_auth));
					break;
				}
	       	}

			// Falls back to a lookup by tag when the field is null. commitAllowingStateLoss lets
			// the removal run even after the activity state has been saved.
			private void clearDialog() {
				FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		     	 if(dialogFragment == null)
		     	 {
			         dialogFragment = (CustomProgressDialogFragment)getSupportFragmentManager().findFragmentByTag(DialogTag);
		     	 }
		     	if(dialogFragment != null)
		     	 {
		     	 ft.remove(dialogFragment).commitAllowingStateLoss();
		     	 }
			}
		};

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean isNetworkWorkOffline = mobiContext.isNetworkWorkOffline();
		// Offline at the network level only shows a non-finishing error; routing below still runs.
		if (isNetworkWorkOffline) {
			showErrorDialog(getResources().getString(R.string.network_notification_disconnected), false);
		
		}
		// Three outcomes: a wrong document id gives a finishing error; the "work_offline"
		// preference gives a finishing error; otherwise the link is routed.
		if(!isWrongCuid()){
			if(!pref.getBoolean("work_offline", false)){//check work offline from preference
				parseHyperlinkUrl(documentId, documentName, false, isDownloaded(), hyperlinkUrl);
				// parseHyperlinkUrl may already have created hlViewer (web view branch), so a new
				// one is made only when absent before the document is added to home.
				if(isSourceDocumentOffline() || isSapUrl()){
					if(null == hlViewer) {
						hlViewer = new HyperlinkViewer(this, documentId, documentName, isSample(), isDownloaded(), hyperlinkUrl);
						hlViewer.setPinnedAction(false);
					}
					hlViewer.addDocumentToHome();
				}
			} else{
				showErrorDialog(getResources().getString(R.string.offline_filter), true);
			}
		 }
		else
			showErrorDialog(getResources().getString(R.string.mob00006), true);
		// Rebuilds the options menu now that hlViewer may exist, since onCreateOptionsMenu
		// delegates to it only when it is non-null.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)  {
			invalidateOptionsMenu();
		}
	}

	/**
	 * Send email.
	 *
	 * @param hyperlink the hyperlink
	 */
	public void sendEmail(String hyperlink) {
		// Needs hlViewer, which is set only on the web view path or in onCreate's add-to-home
		// step.
		hlViewer.sendEmail(hyperlink, documentId);
	}

	/**
	 * Sets the current running thread.
	 *
	 * @param currentThread the new current running thread
	 */
	@Override
	public void setCurrentRunningThread(int currentThread){
		currentRunningThread = currentThread;
	}

	/**
	 * Gets the current running thread.
	 *
	 * @return the current running thread
	 */
	public int getCurrentRunningThread() {
		return currentRunningThread;
	}

	/**
	 * Cancel download thread.
	 */
	protected void cancelDownloadThread() {
		// Signals the running thread to stop through its flag rather than interrupting it.
		downloadThread.setRunningThread(false);
		redirectIfSapUrl();
	}

	/**
	 * Call download thread.
	 */
	public void callDownloadThread() {
		// Closes the login dialog first, then starts a fresh download with the credentials from
		// setUserPass, replacing the previous downloadThread reference.
		if (authDialog != null) {
			authDialog.dismiss();
		}
		downloadThread = new DownloadFileThread(this, hyperlinkUrl, fileName, handler, username, Password);
		downloadThread.start();
	}


	/**
	 * Sets the open in web view.
	 *
	 * @param isHyperlinkReady the new open in web view
	 */
	public void setOpenInWebView(boolean isHyperlinkReady) {
		setNonMobileReady(isHyperlinkReady);
	}

	/**
	 * Open document.
	 *
	 * @param url the url
	 * @param filepath the filepath
	 */
	public void openDocument(String url,String filepath){
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// Without an app for mimeType, the market is opened instead. The activity finishes either
		// way.
		// The viewer reads the file, private to this app, through the app's FileProvider.
		if(IsViewerInstalled(mimeType)){
			// The content URI authority is the configured package name plus ".fileprovider". Read
			// permission is granted to the receiving app, and the chooser lets the user pick among
			// several viewers.
			intent.setDataAndType(FileProvider.getUriForFile(this, DefaultSettingsParser.getInstance(this).getDefinedDefaultValue("feature.package.name") + ".fileprovider", new File(filepath)), mimeType);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent = Intent.createChooser(intent, "Complete action using");
		}
		else{
			intent.setData(Uri.parse("market://search?q=office&c=apps"));
		}
		// The activity finishes right after launching, in both the viewer and market cases.
		startActivity(intent);
		finish();		
	}

	/**
	 * Checks if is viewer installed.
	 *
	 * @param mimeType the mime type
	 * @return true, if is viewer installed
	 */
	private boolean IsViewerInstalled(String mimeType)
	{
		final PackageManager packageManager = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType(mimeType);
		// MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT, which an
		// implicit startActivity needs. Any match counts as installed.
		List<ResolveInfo> list1 = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		return list1.size() > 0;
	}

	@Override
	public void onBackPressed() {
		// On phones with a hidden action bar, the first back only reveals it; the custom URL and
		// open-doc stack handling below still runs in either case.
		if (!UIUtility.isHoneycombTablet(getApplicationContext()) && !getActionBar().isShowing()) {
			hlViewer.showActionbar();
		} else {
			super.onBackPressed();
		}
		MobiContext ctxt = (MobiContext)getApplicationContext();
		// Reloads the custom URL flag from the application, since it may have changed after this
		// activity started.
		setSapUrl(ctxt.isSapBiURL());
		if(isSapUrl()){
			ctxt.setSapBiURL(false);
			HomeStartUpActivity.resetCustomURL();
			setSapUrl(false);
			// CLEAR_TOP returns to an existing HomeActivity and drops activities above it.
			Intent intent_parsedata=new Intent(this,HomeActivity.class);
			intent_parsedata.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				intent_parsedata.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}
			startActivity(intent_parsedata);
			finish();
		}
		//if open document link and after finish called, pop one more activity
		if(((MobiContext)getApplicationContext()).isOpenDocumentLink() && ((MobiContext)getApplicationContext()).getStackSize() - 5 > 0 && (((MobiContext)getApplicationContext()).getStackSize() - 5) == ((MobiContext)getApplicationContext()).sizeOfOpenDocStack()){
			Intent intent_parsedata=new Intent(this,HomeActivity.class);
			intent_parsedata.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent_parsedata);
		}
		//set back the previous db instance
		if(((MobiContext)getApplicationContext()).sizeOfOpenDocStack() > 0){
			MobiDbUtility.setMobiDbInstance(((MobiContext)getApplicationContext()).removeFromOpenDocStack(),getApplicationContext());
		}
	}
		
	/**
	 * Parses the hyperlink url.
	 *
	 * @param docId the doc id
	 * @param docName the doc name
	 * @param isSample the is sample
	 * @param isDownloaded the is downloaded
	 * @param hyperlinkURL the hyperlink url
	 */
	public void parseHyperlinkUrl(String docId, String docName, boolean isSample, boolean isDownloaded, String hyperlinkURL){
		// Custom scheme links go to HomeStartUpActivity as Intent data, with "hyperlink" true, and
		// this activity finishes.
		if(null != hyperlinkURL && hyperlinkURL.contains("sapbi://")){
			Intent parseIntent = new Intent(this, HomeStartUpActivity.class);
			new ShowDialogBetweenActivities(this).showProgressiveDialog();
			parseIntent.setData(Uri.parse(hyperlinkURL));
			parseIntent.putExtra("hyperlink", true);
			startActivity(parseIntent);
			finish();
		}
		else if (!isNonMobileReady() 
				&& (hyperlinkURL != null && ((hyperlinkURL.toLowerCase(Locale.ENGLISH).contains("OpenDocument".toLowerCase(Locale.ENGLISH))) || (hyperlinkURL.toLowerCase(Locale.ENGLISH).contains("opendoc".toLowerCase(Locale.ENGLISH))))) ){
			sendOpenDocRequest(hyperlinkURL);
		}else if(hyperlinkURL != null){
			int index = hyperlinkURL.lastIndexOf('.');
			if(index > 0){
				extension = hyperlinkURL.substring(index + 1);
			}
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			// Downloads only when the extension is non-empty, maps to a MIME type, and
			// isMimeTypeSupported returns false, which it does when the extension is listed in
			// supportedExtensions.
			if(extension != null && !extension.equalsIgnoreCase("") && mimeType != null && !isMimeTypeSupported(extension)){
				String path = hyperlinkURL;
				String tokens[] = path.split("/");
				// Takes the last "/" segment, so ".../files/q1.xlsx" gives "q1.xlsx"; the download
				// handler later rebuilds the local path from this name.
				fileName = tokens[tokens.length-1];
				downloadThread = new DownloadFileThread(this, hyperlinkURL, fileName, handler);
				downloadThread.start();
			}
			else {
				//Open the required page in the webview
				hlViewer = new HyperlinkViewer(this, docId, docName, isSample(), isDownloaded(), hyperlinkURL);
				hlViewer.setPinnedAction(false);
				addContentView( hlViewer ,  new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT) ) ;
				hlViewer.loadHyperlinkView();
			}
		}
	}

	/**
	 * Checks if is mime type supported.
	 *
	 * @param extension the extension
	 * @return true, if is mime type supported
	 */
	private boolean isMimeTypeSupported(String extension) {
		// Returns true for a null MIME type or an empty extension. Otherwise it scans
		// supportedExtensions case-insensitively and returns false on the first match, so "PDF"
		// against a listed "pdf" gives false. No match, or an empty array, gives true.
		boolean isMimeTypeSupported = true;
		if(mimeType == null ||  extension.isEmpty()){
			isMimeTypeSupported = true;
			return isMimeTypeSupported;
		}
		
		for (int i = 0; i < supportedExtensions.length; i++) {
			if(supportedExtensions[i].equalsIgnoreCase(extension)){
				isMimeTypeSupported = false;
				break;
			}
			else{
				isMimeTypeSupported = true;
			}
		}
		
		return isMimeTypeSupported;
	}

	/**
	 * Send open doc request.
	 *
	 * @param hyperlinkURL the hyperlink url
	 */
	public void sendOpenDocRequest(String hyperlinkURL) {
		// Re-entry guard: once set, later calls return at once until handleInvalidOpenDocTap
		// clears it.
		if(isProcessingOpenDocURL){
			return;
		}
		isProcessingOpenDocURL = true;
		// Each "&" token is matched by substring. "iDocID=ABC" yields "ABC". sDocName is used only
		// when the URL has no iDocID; it is UTF-8 decoded and then looked up by name.
		String []tokens = hyperlinkURL.split("&");
		String iDocId = null;
		String flashvars = null;
		boolean instance = false;
		for (int i = 0; i < tokens.length; i++) {
			if(tokens[i].contains("iDocID")){
				String [] token = tokens[i].split("=");
				if (token.length > 1) {
					iDocId = token[1];
				}
			} else if(tokens[i].contains("sDocName") && !hyperlinkURL.contains("iDocID")){
				String [] token = tokens[i].split("=");
				String sDocName = token[1];
				try {
					sDocName = URLDecoder.decode(sDocName, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Arrays.toString(e.getStackTrace());
				}
				iDocId = MobiDbUtility.readAvailableDocsBysDocName(getApplicationContext(), sDocName);
			}else if(tokens[i].contains("sInstance")){
				instance = true;
			} else if(tokens[i].contains("lsS")){
				String [] token = tokens[i].split("lsS");
				if(null != flashvars){
					flashvars += "&";
				}else{
					flashvars = "";
				}
				for (int j = 0; j < token.length; j++) {
					flashvars += token[j];
				}
			}
		}
		// Three lookups: the target's offline record, the source document's offline record, and
		// the target's browse record. A null offline record means that document is not downloaded.
		DocumentDetail offlineDocDetail = MobiDbUtility.readOfflineDocsByDocId(getApplicationContext(), iDocId);
		DocumentDetail sourceDocDetail = MobiDbUtility.readOfflineDocsByDocId(getApplicationContext(), documentId);
		DocumentDetail availableDocDetail = MobiDbUtility.readAvailableDocsByDocId(getApplicationContext(), iDocId);
		boolean isOpenDocDownloaded = offlineDocDetail != null? true : false;
		boolean isSourceDocDownloaded = sourceDocDetail != null? true : false;
		boolean workOfflineButDownloaded = (isWorkOffline() && isOpenDocDownloaded) ? true : false;
		((MobiContext)getApplicationContext()).setOpenDocumentLink(true);
		// The current instance loses its SQLite handler, is pushed onto the open-doc stack, and a
		// fresh instance becomes current for the target document.
		MobiDbUtilityInstance mobiDbUtilityInstance = MobiDbUtility.getMobiDbInstance();
		mobiDbUtilityInstance.setSqliteDbHandler(null, getApplicationContext());
		((MobiContext)getApplicationContext()).addToOpenDocStack(mobiDbUtilityInstance);
		//initialize will only effect until closed from that activity
		MobiDbUtility.initializeMobiDbInstance();
		// Order of preference: the browse record, then an offline copy while working offline, then
		// an online info lookup, else an error.
		if(null != availableDocDetail){
			String title = availableDocDetail.getName();
			int type = availableDocDetail.getType();
			HandleOpendocRequest requestHandler = new HandleOpendocRequest(this, type, iDocId, title, isSourceDocDownloaded, isOpenDocDownloaded);
			requestHandler.setOpenDocId(iDocId);
			requestHandler.setUrl(hyperlinkURL);
			requestHandler.setdId(documentId);
			requestHandler.processTokens(tokens);
			requestHandler.setOpendocInstance(instance);
			// Type 8 documents carry their own stored hyperlink URL.
			if(type == 8){
				requestHandler.setHyperlinkUrl(availableDocDetail.getHyperlinkURL());
			}
			if(instance){
				// The online branch takes the connection id from the current connection; the
				// offline branch uses super.documentId, which onCreate set to the connection id
				// for non-sample documents.
				requestHandler.setInstanceId(availableDocDetail.getInstanceId());
				requestHandler.setConnId(((MobiContext)getApplicationContext()).getConnDtl().getId());
			}
			requestHandler.setDocSecure(availableDocDetail.isSecure());
			requestHandler.processOpendocUrl();
		}else if(workOfflineButDownloaded){
			//working offline, but the document is downloaded
			String title = offlineDocDetail.getName();
			int type = offlineDocDetail.getType();
			HandleOpendocRequest requestHandler = new HandleOpendocRequest(this, type, iDocId, title, isSourceDocDownloaded, isOpenDocDownloaded);
			requestHandler.setOpenDocId(iDocId);
			requestHandler.setUrl(hyperlinkURL);
			requestHandler.setdId(documentId);
			requestHandler.processTokens(tokens);
			requestHandler.setOpendocInstance(instance);
			// Only the offline branch passes flashvars and canvas size.
			requestHandler.setFlashVars(flashvars);
			if(instance){
				requestHandler.setInstanceId(offlineDocDetail.getInstanceId());
				requestHandler.setConnId(super.documentId);
			}
			requestHandler.setDocSecure(offlineDocDetail.isSecure());
			requestHandler.setCanvasWidth(offlineDocDetail.getCanvasWidth());
			requestHandler.setCanvasHeight(offlineDocDetail.getCanvasHeight());
			requestHandler.processOpendocUrl();
		}else if(!isWorkOffline()){
			// Closes and resets the source document's SQLite handler before the lookup thread
			// runs.
			SQLiteDBParsing dbParser = new SQLiteDBParsing(getApplicationContext(), documentId);
			dbParser.getSqLiteDBHandler().closeSQLiteDB();
			dbParser.getSqLiteDBHandler().resetHandler();
			odod = new OpenDocObjectDetails();
			odod.setdId(documentId);
			odod.setDocDetail(offlineDocDetail);
			odod.setDocDetailBaseDocId(sourceDocDetail);
			odod.setDocDetailFromBrowse(availableDocDetail);
			odod.setUrl(hyperlinkURL);
			odod.setOpenDocId(iDocId);
			// Replaces the download Handler with an HtmlHandler, so later messages go there;
			// thread id 9 is recorded before the thread starts.
			handler = new HtmlHandler(this, 8);
			GetInfoTypeThread infothread = new GetInfoTypeThread(iDocId, this, handler, hyperlinkURL);
			setCurrentRunningThread(9);
			infothread.start();
		}
		else{
			// isProcessingOpenDocURL stays true here, and the pushed database instance is
			// restored.
			showErrorDialog(getResources().getString(R.string.offline_filter), false);
			//restore the previous db instance
			if(((MobiContext)getApplicationContext()).sizeOfOpenDocStack() > 0){
				MobiDbUtility.setMobiDbInstance(((MobiContext)getApplicationContext()).removeFromOpenDocStack(),getApplicationContext());
			}
		}
	}
	
	/**
	 * Gets the username.
	 *
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Gets the password.
	 *
	 * @return the password
	 */
	public String getPassword() {
		return Password;
	}

	/**
	 * Sets the user pass.
	 *
	 * @param username the username
	 * @param password the password
	 */
	public void setUserPass(String username, String password) {
		// Credentials stored here are the ones callDownloadThread hands to the retry download.
		this.username = username;
		Password = password;
	}

	/**
	 * Error dialog ok click.
	 *
	 * @param finishActivityOnOk the finish activity on ok
	 */
	public void errorDialogOkClick(boolean finishActivityOnOk) {
		((MobiContext)getApplicationContext()).setSapBiURL(false);
		// Custom URL state is always cleared. On OK with finishing requested, the activity
		// finishes and HomeActivity is started with CLEAR_TOP.
		HomeStartUpActivity.resetCustomURL();
		setSapUrl(false);
		if(finishActivityOnOk){
			Intent intent=new Intent(this,HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}
			finish();
			startActivity(intent);
		}
	}
	
	/**
	 * On resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// filePath is non-null only after a completed download was opened, so coming back from the
		// external viewer deletes the copy and closes this activity.
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			finish();
		}
		UIUtility.showSplashActivityOnSwitch(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		// Pairs with onPause, which sets this flag to true; commit writes synchronously.
		editor.putBoolean("application_background", false);
		editor.commit();
	}
	
	/**
	 * On activity result.
	 *
	 * @param requestCode the request code
	 * @param resultCode the result code
	 * @param data the data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// skip processing
		if (resultCode != RESULT_OK){
			// Any result other than RESULT_OK is ignored.
			return;
		}
		// Request 102 returns an OAuth token and verifier. Only when a verifier is present are
		// both handed to the viewer's helper and login step three run; hlViewer must be set.
		if(requestCode == 102 && resultCode == RESULT_OK  && data.getExtras() != null){
			Toast toast = Toast.makeText(this, "recieved verifier token", 300);
			toast.show();
			String accessToken = data.getExtras().getString("oauth_token");
			String verifier = data.getExtras().getString("oauth_verifier");
			if(verifier != null){
				jamHelperObj = hlViewer.getJamHelperObj();
				jamHelperObj.setAccessToken(accessToken);
				jamHelperObj.setOAuthVerifier(verifier);
				jamHelperObj.invokeLoginStepThree();
			}

		} 
	}
	
	/**
	 * On destroy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper's bitmaps and the viewer's resources, when each exists.
		if (jamHelperObj != null) {
			jamHelperObj.clearBitmaps();
		}
		if (hlViewer != null) {
			hlViewer.onDestroy();
		}
	}
	
	/**
	 * Show error dialog.
	 *
	 * @param message the message
	 * @param finishActivity the finish activity
	 */
	public void showErrorDialog(String message,boolean finishActivity){
		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		// The dialog cannot be dismissed by back or outside taps, and it finishes the activity on
		// OK only when finishActivity is true. setAction runs after commit, which is asynchronous,
		// so the fragment is not yet attached.
		ErrorDialogFragment errorFragment=new ErrorDialogFragment(getApplicationContext(), message);
		errorFragment.setCancelable(false);
		errorFragment.setFinish(finishActivity);
		ft.add(errorFragment, "err_dlg");
		ft.commitAllowingStateLoss();
		errorFragment.setAction(8);		
	}
	
	/**
	 * Handle invalid open doc tap.
	 */
	@Override
	public void handleInvalidOpenDocTap(){
		// Clears the re-entry guard so the next OpenDocument link can be handled.
		isProcessingOpenDocURL = false;
	}
	
	/**
	 * Gets the web view client.
	 *
	 * @return the web view client
	 */
	public HyperlinkWebViewClient getWebViewClient() {
		// Needs hlViewer to be set.
		return hlViewer.getWebViewClient();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.mobi.viewer.HtmlViewerActivity#onPause()
	 */
	@Override
	protected void onPause() {
		// Records the pause time through setPwdTimeout, then marks the app as backgrounded and
		// clears "mobi_reportholder".
		super.onPause();	
		((MobiContext)getApplicationContext()).setPwdTimeout(System.currentTimeMillis());
		Utility.isAppInBackground(getApplicationContext());
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext()).edit();
		editor.putBoolean("application_background", true);
		editor.putBoolean("mobi_reportholder", false);
		editor.commit();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The viewer supplies the menu once it exists; onCreate rebuilds the menu for that case.
		if (hlViewer != null) {
			return hlViewer.createMenu(menu);
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MenuItem newItem = null;
		if(hlViewer != null) {
			// The viewer may return a different item, and that item is what the superclass
			// receives.
			newItem = hlViewer.menuItemSelected(item);
			return super.onOptionsItemSelected(newItem);
		}
		return super.onOptionsItemSelected(item);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isInDB = MobiDbUtility.idDocDownloaded(getApplicationContext(), documentId);
		MobiContext mobi = ((MobiContext)getApplicationContext());
		boolean baseOfStack = false;
		// && binds before ||, so baseOfStack is true when the open-doc stack is empty, or when
		// stack size minus 5 is positive and equals its size (stack 6, one open-doc entry gives
		// true).
		if(mobi.getStackSize() - 5 > 0 && (mobi.getStackSize() - 5) == mobi.sizeOfOpenDocStack() || mobi.sizeOfOpenDocStack() == 0 ){
			baseOfStack = true;
		}
		// For a non-downloaded open-doc document at the base, the first back only shows a toast;
		// backPressed stays true, so the next back proceeds.
		if ( ((MobiContext)getApplicationContext()).isOpenDocumentLink() && !isInDB && !backPressed && baseOfStack
				&& keyCode == KeyEvent.KEYCODE_BACK ){
			backPressed  = true;
			Toast toast = Toast.makeText(this, R.string.open_doc_back_msg, Toast.LENGTH_SHORT);
			toast.show();
			return true;
		}
		
		// Build.VERSION.SDK is a string parsed to an int. On levels above ECLAIR, a first,
		// non-repeated back calls onBackPressed and is consumed, while repeats fall through to the
		// superclass.
		if ( (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR)
				&& (keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
