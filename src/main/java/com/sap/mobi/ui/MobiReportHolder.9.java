package com.sap.mobi.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.jam.JAMHelper;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.MobiReportHolderAdapter;
import com.sap.mobi.providers.MobiReportHolderHoneycombAdapter;
import com.sap.mobi.providers.MobiReportHolderSmallDeviceAdapter;
import com.sap.mobi.utils.CustomFrameLayout;
import com.sap.mobi.utils.CustomViewPager;
import com.sap.mobi.utils.CustomWebViewClient;
import com.sap.mobi.utils.MobiQuickActions;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;
import java.io.File;

/**
 * MobiReportHolder is for the paginated reports
 * *
 */

public class MobiReportHolder extends BaseViewerActivity {

	/**
	 * Log Instance.
	 */
	private SDMLogger mLogger;
	private String TAG;
	

	/**
	 * Static, so the flag is shared by every instance of this activity. When set, the offline, SAP
	 * URL and snapshot cleanup on back is skipped.
	 */
	private static boolean isSampleDocument = false;

	private FragmentActivity mActivity;

	private JAMHelper jamHelperObj;

	private CustomViewPager viewPager;

	/**
	 * Used when the device type is "mobile"; the Honeycomb adapter serves every other device type.
	 */
	private MobiReportHolderSmallDeviceAdapter mobiReportHolderMobileAdapter;
	private MobiReportHolderHoneycombAdapter mobiReportHolderAdapter;

	private String docId = null;

	/**
	 * Reference to SQLiteDbParsing class
	 */
	private SQLiteDBParsing sqLiteDBParsing;

	/**
	 * Reference to SQLiteDBHandler class
	 */
	private SQLiteDBHandler sqLiteDBHandler;

	private boolean isOfflineDocAddedOnOpenDoc = false;

	private boolean isDocumentDownloaded = false;

	private boolean isDocFromOffline = false;

	private boolean isInstanceDoc = false;
	private boolean isSnapshotArtifact = false;
	private boolean isSAPURLFinishActivity = false;

	public String currentReportName = "";

	/**
	 * To store the current selected Report Page No
	 */
	private int actionOnReportPartPageNo = 0;
	private boolean isReportPartFullScreen = false;

	private String docName = "Document Name";
	/**
	 * Dismissed on rotation on small devices; quickAction is the tablet counterpart.
	 */
	private MobiQuickActions qa = null;
	private MobiQuickActions quickAction = null;

	private boolean isSAPURL = false;
	private boolean isSAPURLDocDownloaded = false;
	private boolean isOpenDocWithPrompt = false;

	private Bitmap screenShotBitmap = null;

	private boolean isOnMicroChart = false;

	/**
	 * Replaces the page's content in customFrameLayout with a micro chart WebView. The WebView
	 * posts to the adapter's micro chart URL and exposes that adapter to the page's JavaScript.
	 * Any deviceType other than "mobile" selects the tablet adapter.
	 */
	public void loadMicroChartWebView(String deviceType, CustomFrameLayout customFrameLayout, int width) {

		LinearLayout footerLayout = (LinearLayout) findViewById(R.id.mobi_report_holder_pager_footer);
		footerLayout.setVisibility(View.GONE);
		int screenHeight = UIUtility.getDeviceDisplayHeight(getApplicationContext(), false);

		final MobiReportHolderAdapter adapter = "mobile".equals(deviceType) ? mobiReportHolderMobileAdapter
				: mobiReportHolderAdapter;

		// Runs before the views are removed, so the old WebView is still inside the layout when it
		// is torn down.
		destroyWebviewInside(customFrameLayout);
		customFrameLayout.removeAllViewsInLayout();

		this.isOnMicroChart = true;
		customFrameLayout.setContainsMicroChart(true);
		// Stores the pager position that was showing when the micro chart opened.
		actionOnReportPartPageNo = viewPager.getCurrentItem();
		FrameLayout microBartwebframe = new FrameLayout(this);
		FrameLayout.LayoutParams microBarwebFrameparams = new FrameLayout.LayoutParams(width,
				screenHeight);
		microBarwebFrameparams.leftMargin = 0;
		microBarwebFrameparams.topMargin = 0;
		microBarwebFrameparams.rightMargin = 0;
		microBarwebFrameparams.bottomMargin = 0;
		// Build.VERSION.SDK is a string, so it is parsed first. From API 17, START resolves
		// against layout direction; older builds anchor to LEFT.
		microBarwebFrameparams.gravity = Integer.parseInt(Build.VERSION.SDK) >= 17 ? Gravity.START | Gravity.TOP
				: Gravity.LEFT | Gravity.TOP;
		microBartwebframe.setLayoutParams(microBarwebFrameparams);

		// Create New Webview
		WebView pagewebview = new WebView(this.getApplicationContext());
		// Changing the WebView layout parameter to fillparent instead of
		// wrapparent.
		pagewebview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// 0 is a fully transparent ARGB colour, so the frame behind shows through.
		pagewebview.setBackgroundColor(0);
		pagewebview.getSettings().setJavaScriptEnabled(true);
		pagewebview.setVerticalScrollBarEnabled(true);

		// The page's script calls the adapter through this global name, so it must match the name
		// used in the loaded page.
		String interfaceName = "makitConnecter";
		if ("mobile".equals(deviceType)) {
			pagewebview.addJavascriptInterface(mobiReportHolderMobileAdapter, interfaceName);
		}else{
			pagewebview.addJavascriptInterface(mobiReportHolderAdapter, interfaceName);
		}

		pagewebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		/*
		 * These settings are required. Otherwise the Storage Limit Exceeded
		 * error is thrown
		 */
		pagewebview.getSettings().setDomStorageEnabled(true);
		pagewebview.getSettings().setDatabaseEnabled(true);
		pagewebview.getSettings().setAllowFileAccessFromFileURLs(true);
		pagewebview.getSettings().setBuiltInZoomControls(false);
		pagewebview.requestFocusFromTouch();

		// Shown before loading starts and closed when progress reaches 100. It is also handed to
		// the WebViewClient.
		final CustomProgressDialog progressDialog = CustomProgressDialog.show(this, (CharSequence) null,
				(CharSequence) "");
		pagewebview.setWebViewClient(new CustomWebViewClient(99, false, progressDialog));

		pagewebview.setWebChromeClient(new WebChromeClient() {
			// The quota is fixed at 4194304 bytes (4 × 1024 × 1024), whatever estimatedSize asks
			// for.
			@Override
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// to increase the quota upto 4MB
				quotaUpdater.updateQuota(4194304);
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Intermediate progress values leave the dialog up.
				if (progress == 100) {
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

				}
			}
		});

		// POST the parameters to the webview

		pagewebview.postUrl(adapter.getMicroChartUrl(), new byte[1]);

		// The WebView is attached only after the POST has been issued.
		microBartwebframe.addView(pagewebview);

		customFrameLayout.addView(microBartwebframe);
	}

	/**
	 * Loads the micro chart into the page matching the given layout and
	 * redraws all other pages.
	 * */
	public void loadMicroChartWebViewForTablet(String deviceType, CustomFrameLayout customFrameLayout, int width) {

		// getChildCount counts only the pages the pager currently has attached, not every report
		// page. The target page gets the micro chart and every other attached page is redrawn.
		int pageCount = viewPager.getChildCount();
		for (int index = 0; index < pageCount; index++) {
			CustomFrameLayout layout = (CustomFrameLayout) viewPager.getChildAt(index);
			if (layout.getPageNo() == customFrameLayout.getPageNo()) {
				// Loads into the layout that was passed in. The matched child only decides when
				// this happens.
				loadMicroChartWebView("tablet", customFrameLayout, width);
			} else {
				callRedraw(index, false);
			}
		}
	}

	/**
	 * Make a copy of sqlite db file as folderName_temp Used inside open doc
	 * stack functionality
	 */

	public void makeFolderTempCopy(String folderName, String dbStateSuffix) {
		// Renames rather than copies. Example: connection id 7, suffix "/online", folder "abc"
		// turns <databases>/7/online/abc into abc_temp. A missing file is left alone, and
		// exceptions are only logged.
		try {
			// Get the database file path
			final File file = getDatabasePath(folderName).getParentFile();
			final long conDocId = ((MobiContext) getApplicationContext()).getConnDtl().getId();
			// Define the path of the copied SQLite file of folderName
			final String copiedDbFilePath = file.getAbsolutePath() + "/" + conDocId
					+ dbStateSuffix + "/" + folderName;
			// Get the copied DB file
			File copiedDbFile = new File(copiedDbFilePath);

			// If copied DB file exists
			if (copiedDbFile.exists()) {
				// Get the temp DB file
				File tempDBFile = new File(copiedDbFilePath + "_temp");
				// Rename the file as folderName_temp
				copiedDbFile.renameTo(tempDBFile);
			}
		} catch (Exception exception) {
			mLogger.e(TAG, exception.getLocalizedMessage());
		}

	}

	/**
	 * Only RESULT_OK for request 102 (JAM login) is handled. The third login step runs only when
	 * an oauth_verifier extra is present; every other result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		switch (resultCode) {

		case Activity.RESULT_OK:
			// JAM login.
			if (requestCode == 102) {

				if (intent.getExtras() != null) {
					String verifier = intent.getExtras().getString("oauth_verifier");

					if (verifier != null) {
						jamHelperObj.setOAuthVerifier(verifier);
						jamHelperObj.invokeLoginStepThree();
					}

				}

				return;
			}
		}

	}

	/**
	 * Cache clearing and the clicked and back-pressed flags come before the hierarchy check, so
	 * they happen even when a hierarchy action consumes the press. Micro chart exit takes
	 * precedence over full screen exit.
	 */
	@Override	
	public void onBackPressed() {

		if(!((MobiContext) getApplicationContext()).isOpenDocumentLink()
				||(((MobiContext) getApplicationContext()).isOpenDocumentLink()
						&& ((MobiContext) getApplicationContext()).sizeOfOpenDocStack()==0)) {
			if(!isReportPartFullScreen && !isOnMicroChart) {
				Utility.clearHierDataCache(getApplicationContext());
				clearPersonalViewCache();
			}
		}	

		((MobiContext) getApplicationContext()).setClicked(false);//clicked is set to false when back button is clicked
		((MobiContext) getApplicationContext()).setMobiBackPressed(true);
		int docSize;
		if (isHierarchyAction())
			return;

		else if (isOnMicroChart) {
			exitMicroBarChart();
		} else if (isReportPartFullScreen) {
			exitFullScreen();
		}

		else {

			// The database is closed before it is deleted. A downloaded instance doc keeps its
			// database; only the handler is reset.
			if (isInstanceDoc) {
				sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), docId);
				sqLiteDBParsing.getSqLiteDBHandler().closeSQLiteDB();
				if (!isDocumentDownloaded) {
					// Added to delete the DB
					sqLiteDBParsing.getSqLiteDBHandler().deleteDB();
				}
				sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
				if (MobiDbUtility.isROO() || MobiDbUtility.isDocDrilled() || MobiDbUtility.isDocFiltered()) {

					if (MobiDbUtility.isDocDrilled() && ((MobiContext) getApplicationContext()).sizeOfOpenDocStack() <= 0) {
						clearOnlineFolder();

					}
					MobiDbUtility.setROO(false);
					MobiDbUtility.setDocDrilled(false);
					MobiDbUtility.setDocFiltered(false);
					sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), docId);
					sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
					// delete the db if exists.

					// If document is downloaded, need to maintain for offline.
					// Therefore delete the .tmp copy instead
					if (isDocumentDownloaded)
						sqLiteDBHandler.setDatabaseName(sqLiteDBHandler.getDatabaseName() + ".tmp");
					sqLiteDBHandler.closeSQLiteDB();
					sqLiteDBParsing.getSqLiteDBHandler().deleteDB();
					sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
				}

			} else if ((isDocFromOffline || isSAPURL || isSnapshotArtifact)&& !isSampleDocument) {
				
				if(MobiDbUtility.isROO() || MobiDbUtility.isDocDrilled() || MobiDbUtility.isDocFiltered() || MobiDbUtility.isHierarchyEnabled){
					sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), docId);
					sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
					sqLiteDBHandler.closeSQLiteDB();
					// delete the db if exists.
					sqLiteDBParsing.getSqLiteDBHandler().deleteDB();
					sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
				}else if (isOfflineDocAddedOnOpenDoc) {
					// isOfflineDocAddedOnOpenDoc will be touched only
					// if the doc is obtained from offline list, not online
					// list.
					// delete the downloaded database, only if coming from Open
					// Document functionality. If coming
					// from offline tab,
					// then no need to delete the database
					sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), docId);
					sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
					sqLiteDBHandler.closeSQLiteDB();
					// delete the db if exists.
					sqLiteDBHandler.deleteDB();
					sqLiteDBHandler.resetHandler();
					isOfflineDocAddedOnOpenDoc = false;
				}
				// delete the _temp files present in the folder
				deleteTempDoc(docId);

			} 
			// isDocDrilled is left out of this reset because the check below still reads it; it is
			// cleared further down.
			MobiDbUtility.setDocFiltered(false);
			MobiDbUtility.setDocDrilledOnce(false);
			MobiDbUtility.setHierarchyEnabled(false);
			MobiDbUtility.setHierarchyEnabledOnce(false);
			MobiDbUtility.setDocFilteredOnce(false);
			MobiDbUtility.setDocRefreshedOnce(false);
			MobiDbUtility.setInstanceDoc(false);
			MobiDbUtility.setROO(false);
			MobiDbUtility.setSample(false);
			MobiDbUtility.setArePromptsApplied(false);

			if (MobiDbUtility.isDocDrilled() && ((MobiContext) getApplicationContext()).sizeOfOpenDocStack() <= 0
					&& !isDocumentDownloaded) {
				clearOnlineFolder();

			}
			// Returns to the home screen with CLEAR_TOP. From API 28 the transition animation is
			// suppressed.
			if (isSAPURL) {
				
				if (!isSAPURLFinishActivity) {
					((MobiContext)getApplicationContext()).setSapBiURL(false);
					HomeStartUpActivity.resetCustomURL();
					isSAPURL = false;
					isSAPURLDocDownloaded = false;
					isOpenDocWithPrompt = false;
					Intent intent = new Intent(MobiReportHolder.this, HomeActionBarActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if(Build.VERSION.SDK_INT>=28){
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					}
					startActivity(intent);
				}
			}

			// When set, this flag suppresses finishing for one back press and is then cleared.
			if (!isSAPURLFinishActivity) {
				MobiDbUtility.setDocDrilled(false);

				if (!isDocFromOffline && ((MobiContext) getApplicationContext()).sizeOfOpenDocStack() <= 0) {
					clearOnlineFolder();
				}


				this.currentReportName = "";
				this.actionOnReportPartPageNo = 0;
				this.docName = "Document Name";

				// Example: stack size 7 minus the 5 counted as home gives docSize 2. If the
				// open-doc stack also holds 2, the home screen is relaunched.
				callFinish();
				final int homePage = 5;
				docSize = ((MobiContext) getApplicationContext()).getStackSize() - homePage;

				boolean isNotQuickLogin = ((MobiContext) getApplicationContext()).isOpenDocumentLink();

				if (isNotQuickLogin && docSize > 0) {

					int docLength = ((MobiContext) getApplicationContext()).sizeOfOpenDocStack();

					if (docSize == docLength) {

						clearOnlineFolder();
						final Intent homeIntent = new Intent(MobiReportHolder.this, HomeActivity.class);
						homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(homeIntent);
					}
				}

				// The current doc is closed and its files removed before the previous doc is
				// popped and made current. Reversing this would close the restored doc's handler
				// instead.
				if (((MobiContext) getApplicationContext()).sizeOfOpenDocStack() > 0) {

					// ADDED THIS IN ORDER TO DELETE/CLOSE THE DATABASE OF THE DOC FROM WHICH CLICKED ON DRILL THROUGH LINK
					((MobiContext) getApplicationContext()).setOpenDocIdsToBeDeleted(docId);
					
					sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), docId);
					sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
					sqLiteDBHandler.closeSQLiteDB();

					// delete the db if exists.
					if (!isDocumentDownloaded) {
						sqLiteDBHandler.deleteDB();
					}
					sqLiteDBHandler.resetHandler();

					// Example: connection 3 with a downloaded doc gives
					// <databases>/3/offline/<docId>.tmp; otherwise the folder is "online".
					final String tempDBPath = new File(getApplicationContext().getDatabasePath(docId).getParent()
							+ "/" + ((MobiContext) getApplicationContext()).getConnDtl().getId()
							+ (isDocumentDownloaded ? "/offline" : "/online"))
									.getAbsolutePath()
							+ "/" + docId + ".tmp";

					File tempDBFile = new File(tempDBPath);
					if (tempDBFile.exists()) {
						getApplicationContext().deleteDatabase(tempDBPath);
					}
					
					// restore the database of the previous document on the open doc stack
					MobiDbUtility.setMobiDbInstance(
							((MobiContext) getApplicationContext()).removeFromOpenDocStack(),
							getApplicationContext());
				}

				// This return skips the bitmap recycling below. The bitmap is freed only after
				// leaving the micro chart, leaving full screen, or on the SAP URL finish path.
				return;
			} else {
				isSAPURLFinishActivity = false;
			}
		}


		// Nulled after recycling so a recycled bitmap is never drawn or recycled again.
		if(screenShotBitmap != null && !screenShotBitmap.isRecycled()){
			screenShotBitmap.recycle();
			screenShotBitmap = null;
		}
	}

	/**
	 * Does nothing until viewPager exists. Small devices rebuild the action bar header for the new
	 * orientation, while tablets resize or redraw pages. Popups are dismissed in both cases.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		if(viewPager != null){
			int totalPageCount = viewPager.getChildCount();
			if(!UIUtility.isHoneycombTablet(mActivity.getApplicationContext())){
				ActionBar actionBar = getActionBar();
				actionBar.setDisplayHomeAsUpEnabled(true);
				
				View view = actionBar.getCustomView();

				LinearLayout mainLinearLayout = (LinearLayout)view.findViewById(R.id.mainLinearLayout);
				TextView documentNameTxtView = (TextView)view.findViewById(R.id.documentname);
				Spinner reportPageSpinner = (Spinner)view.findViewById(R.id.reportspinner);
				LinearLayout.LayoutParams reportPageSpinnerParam;
				LinearLayout.LayoutParams documentNamingParam;
				// Any orientation other than portrait or landscape leaves the header layout
				// unchanged.
				if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

					mainLinearLayout.setOrientation(LinearLayout.VERTICAL);

					reportPageSpinnerParam = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// The negative margin pulls the spinner up toward the title. Example: at
					// density 2.0, -8dp becomes -16px, and the cast truncates toward zero.
					reportPageSpinnerParam.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -8, getResources().getDisplayMetrics());
					/*Align the Spinner with the header text*/
					int topmargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
					// Despite its name, topmargin is a horizontal indent. In RTL it goes on the
					// start side so the indent stays on the leading edge.
					if(UIUtility.isRTL(getApplicationContext()))
						reportPageSpinnerParam.setMarginStart(topmargin);
					else
						reportPageSpinnerParam.leftMargin = topmargin;
					reportPageSpinner.setLayoutParams(reportPageSpinnerParam);

					documentNamingParam = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					documentNamingParam.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
					documentNameTxtView.setLayoutParams(documentNamingParam);

				}else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
					mainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

					// Zero widths let the weights split the row. Example: 1000px shared between
					// the two views gives 400px to the spinner and 600px to the name.
					reportPageSpinnerParam = new LinearLayout.LayoutParams(
							0,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					reportPageSpinnerParam.weight = 0.4f;
					reportPageSpinnerParam.topMargin = 0;
					reportPageSpinner.setLayoutParams(reportPageSpinnerParam);

					documentNamingParam = new LinearLayout.LayoutParams(
							0,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					documentNamingParam.weight = 0.6f;
					documentNamingParam.topMargin = 0;
					documentNameTxtView.setLayoutParams(documentNamingParam);
				}
			}
			// In full screen only the adapter's dimensions are updated, with no redraw. The height
			// here includes padding and margin.
			if(UIUtility.isHoneycombTablet(getApplicationContext())&&mobiReportHolderAdapter!=null)
			{	
				/**
				 * Honeycomb:If the current Report part is in a full screen mode
				 */
				if(isReportPartFullScreen){
					int viewWidth = getResources().getDisplayMetrics().widthPixels;
					// includePaddingMargin is set to true for the full screen view
					int viewHeight = UIUtility.getDeviceDisplayHeight(this, true);
					mobiReportHolderAdapter.setScreenHeight(viewHeight);
					mobiReportHolderAdapter.setScreenWidth(viewWidth);
				}else{

					for (int i=0 ;  i < totalPageCount ; i++){
						callRedraw(i,false);
					}	
					
				}
				if (quickAction != null) {
					quickAction.dismiss();
				}
				if (mobiReportHolderAdapter.optDialogFragment!=null){
					TableHeaderOptDialog optDialogFragment = mobiReportHolderAdapter.optDialogFragment;
					if(optDialogFragment!=null && optDialogFragment.getQuickAction() != null)
						optDialogFragment.dismissDialog();
					}

			}else{

				MobiReportHolderSmallDeviceAdapter smallDeviceAdapter = mobiReportHolderMobileAdapter;
				// Without a small-device adapter the method returns before redrawing pages or
				// dismissing popups.
				if (smallDeviceAdapter == null)
					return;

				for (int i=0 ;  i < totalPageCount ; i++){
					callRedraw(i,false);
				}		
				if (qa != null) {
					qa.dismiss();
				}
				if (smallDeviceAdapter.optDialogFragment!=null){
					TableHeaderOptDialog optDialogFragment = smallDeviceAdapter.optDialogFragment;
					if(optDialogFragment != null && optDialogFragment.getQuickAction() != null)
						optDialogFragment.dismissDialog();

				}
			}
		

		}
	}
}
