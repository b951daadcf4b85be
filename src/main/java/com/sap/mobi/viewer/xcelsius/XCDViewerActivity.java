/*
 * Shows an Xcelsius-style dashboard document. onCreate reads the launch intent extras (canvas
 * size, flash variables, document id, and the sample, downloaded and offline flags), builds the
 * XcelsiusViewer view and starts an XCThread worker with an XCHandler, unless an offline or
 * wrong-document condition shows an error dialog instead. Messages sent to mHandler load URLs,
 * update viewer status, take screenshots or open linked documents. Back navigation runs
 * cleanUpSession, which deletes cached files and, for SAP BI URLs, returns to HomeActivity.
 * Pausing and stopping record background state in shared preferences and in the application
 * context.
 */
package com.sap.mobi.viewer.xcelsius;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.jam.JAMHelper;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.ui.ErrorDialogFragment;
import com.sap.mobi.ui.HomeActivity;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;

import java.io.File;

/**
 *   Activity to load Xcelcius document in viewer
 *
 */
public class XCDViewerActivity extends BaseViewerActivity {

	/**
	 * Log tag built in onCreate from the package name and used when cleanup fails.
	 */
	private String TAG;
	private XCHandler xchandler = null;
	private XCThread xcThread = null;
	/**
	 * The initial value is replaced in onCreate by the "xcFlashVars" extra, which is null when
	 * that extra is absent; loadDocument hands it to the viewer.
	 */
	private String flashVars = "flashVars";
	/**
	 * Refreshed from MobiContext in cleanUpSession and set back to false once the SAP BI URL case
	 * has been handled.
	 */
	private boolean isSAPURL = false;
	private XcelsiusViewer xcelsiusViewer;
	private boolean isSourceDocumentOffline = false;
	private boolean isDocumentSecure = false;
	private boolean isWrongCuidDoc = false;
	/**
	 * Set on the first back key for an unsaved open-document link, so the warning toast appears
	 * only once and the next back key goes on to onBackPressed.
	 */
	private boolean backPressed = false;
	// To know if the document is selected from home.
	private boolean isOpenedInHome;
	private String docName;
	/**
	 * Both canvas dimensions come from intent extras that default to 0; loadDocument falls back to
	 * defaults when their product is not positive.
	 */
	private long canvasWidth;
	private long canvasHeight;
	private String docId;
	private boolean isSampleDoc;
	private boolean isDownLoadedDoc;
	private boolean isSAPBIUrl;
	// JAM integration Part
	private JAMHelper jamHelperObj;

	/**
	 * The dialog cannot be cancelled, and commitAllowingStateLoss lets it be added even after the
	 * activity state was saved; the finish flag is stored in the fragment, and action 7 matches
	 * the worker id used in onCreate.
	 */
	protected void showErrorDialog(String dialogMessage, boolean isFinishActivity) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ErrorDialogFragment errorFragment = new ErrorDialogFragment(getApplicationContext(), dialogMessage);
		errorFragment.setCancelable(false);
		errorFragment.setFinish(isFinishActivity);
		ft.add(errorFragment, "err_dlg");
		ft.commitAllowingStateLoss();
		errorFragment.setAction(7);

	}

	protected void cancelViewerDialog() {
		xcelsiusViewer.cancelDialog();
	}

	/**
	 * Clears the worker's running flag and then deletes the session files; xcThread must already
	 * have been created by onCreate.
	 */
	protected void stopRunningThread() {
		xcThread.setRunningThread(false);
		cleanUpSession();
	}

	/*
	 * Method to clean up cache files when back is
	 * pressed
	 */

	protected void cleanUpSession() {
		try {
			// The cache directory is the cache path followed by docId; for a non-sample document
			// that was not downloaded, the connection's "online" file under the database path is
			// removed too.
			FileUtility.removeDirectory(new File(Utility.getCachePath(getApplicationContext()) + docId));
			if (!isSampleDoc) {

				if (!isDownLoadedDoc) {
					new File(Utility.getDatabasePath(getApplicationContext()) + connectionId + "/online").delete();
				}
			}
			// When the application context reports a SAP BI URL, the flag and the custom URL are
			// reset and HomeActivity is brought forward with CLEAR_TOP, which removes the
			// activities above it, and this activity finishes; the animation is suppressed on
			// Android P and later.
			isSAPURL = ((MobiContext) getApplicationContext()).isSapBiURL();
			if (isSAPURL) {
				((MobiContext) getApplicationContext()).setSapBiURL(false);
				HomeStartUpActivity.resetCustomURL();
				isSAPURL = false;
				Intent intent = new Intent(XCDViewerActivity.this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				}
				startActivity(intent);
				finish();

			}
		} catch (Exception e) {
			// Failures are only logged, so back handling continues after a cleanup error.
			XCUtility.log(Log.ERROR, TAG, e.getLocalizedMessage(), this);
		}
	}

	/**
	 * The SAP BI URL state is cleared whatever isFinish is; only a true isFinish closes this
	 * viewer and returns to HomeActivity.
	 */
	public void errorDialogOkClick(boolean isFinish) {
		((MobiContext) getApplicationContext()).setSapBiURL(false);
		HomeStartUpActivity.resetCustomURL();
		isSAPURL = false;
		if (isFinish) {
			Intent intent = new Intent(XCDViewerActivity.this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}
			finish();
			startActivity(intent);
		}
	}

	public int getCurrentRunningThread() {
		return currentRunningThread;
	}

	public Boolean getIsDownLoadedDoc() {
		return isDownLoadedDoc;
	}

	@Override
	public void handleInvalidOpenDocTap() {
		xcelsiusViewer.setIsProcessingOpenDocURL(false);

	}

	public boolean isDocumentSecure() {
		return isDocumentSecure;
	}

	public boolean isSampleDoc() {
		return isSampleDoc;
	}

	public void loadDocument() {

		// A custom size is used only when the product is positive; for example 1024 by 768 gives
		// 786432 and is applied, while a missing width of 0 gives 0 and the XCConstants defaults
		// apply.
		if ((canvasWidth * canvasHeight) > 0) {
			xcelsiusViewer.setCanvasWidth(canvasWidth);
			xcelsiusViewer.setCanvasHeight(canvasHeight);
		} else {
			xcelsiusViewer.setCanvasWidth(XCConstants.XC_DEFAULT_CANVASWIDTH);
			xcelsiusViewer.setCanvasHeight(XCConstants.XC_DEFAULT_CANVASHEIGHT);
		}
		xcelsiusViewer.setFlashVars(flashVars);
		xcelsiusViewer.loadXcelsiusView(this, isSampleDoc, isDownLoadedDoc, docId);
		// Documents whose source is offline, or that came from a SAP BI URL, are also added to the
		// home screen.
		if (isSourceDocumentOffline || isSAPBIUrl) {
			xcelsiusViewer.addDocumentToHome();
		}

	}

	/**
	 * Method to take care of Jam result
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result is ignored.
		if (resultCode != RESULT_OK) {
			return;
		}

		// Request 102 carries the OAuth verifier; the viewer's JAM helper receives it and runs its
		// third login step, and keeping the helper in jamHelperObj lets onDestroy release its
		// bitmaps.
		if (requestCode == 102 && resultCode == RESULT_OK && data.getExtras() != null) {
			Toast.makeText(this, "recieved verifier token", 300).show();
			String verifierToken = data.getExtras().getString("oauth_verifier");
			if (verifierToken != null) {
				jamHelperObj = xcelsiusViewer.getJamHelperObj();
				jamHelperObj.setOAuthVerifier(verifierToken);
				jamHelperObj.invokeLoginStepThree();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cleanup runs after the superclass handling and before the open-document stack is
		// unwound.
		cleanUpSession();
		((MobiContext) this.getApplicationContext()).setMobiBackPressed(true);

		// rootDepth is the stack size minus 5; for example a stack size of 7 gives 2, and with an
		// open-document link and an open-doc stack of size 2, HomeActivity is started with
		// CLEAR_TOP and NEW_TASK.
		int rootDepth = ((MobiContext) this.getApplicationContext()).getStackSize() - 5;

		if (((MobiContext) this.getApplicationContext()).isOpenDocumentLink() && rootDepth > 0
				&& rootDepth == ((MobiContext) this.getApplicationContext()).sizeOfOpenDocStack()) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		if (((MobiContext) this.getApplicationContext()).sizeOfOpenDocStack() > 0) {

			// Pops the open-doc stack and makes the popped entry the current database instance.
			MobiDbUtility.setMobiDbInstance(
					((MobiContext) this.getApplicationContext()).removeFromOpenDocStack(),
					this.getApplicationContext());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		xcelsiusViewer.onOrientationChange(newConfig.orientation);

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = XCUtility.getTAGName(getPackageName(), this);
		// Every launch setting comes from intent extras; the numeric and boolean ones default to 0
		// or false when missing.
		canvasWidth = getIntent().getLongExtra("xcSelectedCanvasWidth", 0);
		canvasHeight = getIntent().getLongExtra("xcSelectedCanvasHeight", 0);
		isSampleDoc = getIntent().getBooleanExtra("isSampleDocIdSelected", false);
		isDownLoadedDoc = getIntent().getBooleanExtra("isDocumentDownloaded", false);
		flashVars = getIntent().getStringExtra("xcFlashVars");
		isSourceDocumentOffline = getIntent().getBooleanExtra("isSourceDownloaded", false);
		isDocumentSecure = getIntent().getBooleanExtra("isDocumentSecure", false);
		docName = getIntent().getStringExtra("docNameSelected");
		isSAPBIUrl = getIntent().getBooleanExtra("is_sapbi_url", false);
		isOpenedInHome = getIntent().getBooleanExtra("is opened in home browser", false);
		isWrongCuidDoc = getIntent().getBooleanExtra("document not found", false);
		setDocumentSecure(isDocumentSecure);
		docId = getIntent().getStringExtra("docIdSelected");
		// The connection id is read only for non-sample documents with connection details;
		// otherwise it stays 0.
		if (!isSampleDoc) {
			if (((MobiContext) this.getApplicationContext()).getConnDtl() != null) {
				connectionId = ((MobiContext) this.getApplicationContext()).getConnDtl().getId();
			}
		}
		if (!isSampleDoc) {
			if (!isDownLoadedDoc) {
				new File(Utility.getDatabasePath(getApplicationContext()) + connectionId + "/online").delete();
			}
		}
		// permitAll lifts the StrictMode thread restrictions for this thread, so disk or network
		// work there is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		if (UIUtility.isHoneycombTablet(this.getApplicationContext())) {
			setTheme(android.R.style.Theme_Holo_Light);
		}
		setContentView(R.layout.webviewlayout);
		// The viewer is created before the worker because the worker receives its xcViewAPI; id 7
		// is recorded as the current running thread.
		xcelsiusViewer = new XcelsiusViewer(this, docId, docName, isSampleDoc, isDownLoadedDoc);
		xcelsiusViewer.setActionPin(false);
		addContentView(xcelsiusViewer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		xchandler = new XCHandler(this, false, null);
		xcThread = new XCThread(getApplicationContext(), xchandler, isSampleDoc, isDownLoadedDoc, false, docId,
				false, xcelsiusViewer.xcViewAPI, 7);
		setCurrentRunningThread(7);

		SharedPreferences sharedPrefWorkOffline = PreferenceManager.getDefaultSharedPreferences(this);
		// Network Offline cases
		if (Boolean.valueOf(((MobiContext) this.getApplicationContext()).isNetworkWorkOffline()) && !isDownLoadedDoc
				&& !isSampleDoc) {
			showErrorDialog(getResources().getString(R.string.network_notification_disconnected), false);
		}
		if (!isWrongCuidDoc) {
			// App work offline cases.
			if (sharedPrefWorkOffline.getBoolean("work_offline", false) && !isDownLoadedDoc && !isSampleDoc) {
				showErrorDialog(getResources().getString(R.string.offline_filter), true);
			} else {
				xcThread.start();
			}
		} else {
			showErrorDialog(getResources().getString(R.string.mob00006), true);
		}

		xcelsiusViewer.setBackgroundColor(0xFFFFFFFF);
		ActionBar abar = getActionBar();
		abar.setDisplayHomeAsUpEnabled(true);
		// A missing document name becomes an empty title.
		if (docName == null) {
			docName = "";
		}
		abar.setTitle(docName);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return xcelsiusViewer.createXcelciusMenu(menu);
	}

	/*
	 * Called at the end of Destroy cycle. Releases the bitmaps held by the
	 * JAM helper.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// jamHelperObj is set only in onActivityResult, so it is null when no JAM login completed.
		if (jamHelperObj != null) {
			jamHelperObj.clearBitmaps();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDocDownloaded = MobiDbUtility.idDocDownloaded(this.getApplicationContext(), docId);
		int rootDepth = ((MobiContext) this.getApplicationContext()).getStackSize() - 5;
		// True when the open-doc stack is empty, or when its size equals a positive rootDepth
		// (stack size minus 5).
		boolean isTopOfStack = ((rootDepth > 0 && (rootDepth == ((MobiContext) this
				.getApplicationContext()).sizeOfOpenDocStack())) || (((MobiContext) this
				.getApplicationContext()).sizeOfOpenDocStack() == 0));

		// For an open-document link that is not downloaded, the first back key shows a toast and
		// is consumed.
		if ((((MobiContext) this.getApplicationContext()).isOpenDocumentLink()) && !isDocDownloaded && !backPressed
				&& isTopOfStack && keyCode == KeyEvent.KEYCODE_BACK) {
			backPressed = true;
			Toast msg = Toast.makeText(this, R.string.open_doc_back_msg, Toast.LENGTH_SHORT);
			msg.show();
			return true;
		}

		// A non-repeated back key is routed to onBackPressed and consumed; the SDK string is
		// parsed to compare with Eclair.
		if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The viewer handles the item and returns the item that is passed on to the superclass.
		return super.onOptionsItemSelected(xcelsiusViewer.xCelciusMenuItemSelected(item, docId));
	}

	/** Specifies the action to be taken when the application goes background */
	@Override
	protected void onPause() {
		super.onPause();

		((MobiContext) this.getApplicationContext()).setPwdTimeout(System.currentTimeMillis());
		Utility.isAppInBackground(getApplicationContext());

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.edit();
		editor.putBoolean("application_background", true);
		editor.putBoolean("mobi_reportholder", false);
		editor.commit();

	}

	@Override
	public void onResume() {
		super.onResume();
		UIUtility.showSplashActivityOnSwitch(this);
		// Resetting the processing flag lets new open-document taps be handled; the orientation is
		// unlocked and the app is marked as in the foreground.
		xcelsiusViewer.setIsProcessingOpenDocURL(false);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.edit();
		editor.putBoolean("application_background", false);
		editor.commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Repeats the onPause bookkeeping only when the application context does not report itself
		// paused.
		if (getApplicationContext() != null && !((MobiContext) this.getApplicationContext()).isPaused()) {

			((MobiContext) this.getApplicationContext()).setPwdTimeout(System.currentTimeMillis());

			Utility.isAppInBackground(getApplicationContext());

			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
					.edit();
			editor.putBoolean("application_background", true);
			editor.putBoolean("mobi_reportholder", false);
			editor.commit();
		}

	}

	public void sendEmail(String subject) {
		xcelsiusViewer.sendEmail(subject, docId);

	}

	public void setCurrentRunningThread(int currentRunningThread) {
		this.currentRunningThread = currentRunningThread;
	}

	/**
	 * Holds the worker kind id, set to 7 in onCreate.
	 */
	private int currentRunningThread;

	public void setDocumentSecure(boolean isDocumentSecure) {
		this.isDocumentSecure = isDocumentSecure;
	}

	/**
	 * Stays 0 for sample documents or when no connection details exist.
	 */
	private long connectionId;

	/**
	 * Handler that processes updates from the helper thread that refreshes the
	 * Xcelcius report Image.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 3 updates viewer status, 4 loads the URL under "xc url content", 42
			// takes a screenshot only when opened from home, and 60 sends an open-document request
			// for the URL under "xc url content".
			switch (msg.what) {

				case 3:
					xcelsiusViewer.setViewerStatus();
					break;

				/*
				 * Loads the URL sent with the message
				 */
				case 4:
					String uri = msg.getData().getString("xc url content");
					xcelsiusViewer.loadUrl(uri);
					break;

				/*
				 * Takes a screenshot when the document is opened from home
				 */
				case 42:
					if (isOpenedInHome) {
						xcelsiusViewer.takeScreenShot();
					}

					break;
				/*
				 * Opens another document from the same document
				 */
				case 60:

					String uri1 = msg.getData().getString("xc url content");
					xcelsiusViewer.sendOpenDocRequest(uri1);
				default:
					break;
			}
		}
	};

}
