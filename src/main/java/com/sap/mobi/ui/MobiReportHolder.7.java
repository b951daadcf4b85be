package com.sap.mobi.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.Form;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.data.model.Snapshot;
import com.sap.mobi.data.model.Table;
import com.sap.mobi.data.model.TableAction;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.layout.ReportPartBound;
import com.sap.mobi.layout.ScreenParam;
import com.sap.mobi.logger.ChartDataContext;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.MobiReportHolderHoneycombAdapter;
import com.sap.mobi.providers.MobiReportHolderSmallDeviceAdapter;
import com.sap.mobi.providers.ModiDataDbProvider;
import com.sap.mobi.threads.DocumentDataThread;
import com.sap.mobi.threads.FilterThread;
import com.sap.mobi.threads.LOVThread;
import com.sap.mobi.threads.PromptListThread;
import com.sap.mobi.threads.RefreshThread;
import com.sap.mobi.utils.CustomFrameLayout;
import com.sap.mobi.utils.CustomViewPager;
import com.sap.mobi.utils.CustomWebViewClient;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * This is main screen which contains viewpager which shows the pages containing
 * reportpart
 */
public class MobiReportHolder extends BaseViewerActivity {

	// ------------------Variables-------------------
	private String TAG;
	private Window window;

	private SDMLogger mLogger;

	
	private HashMap<Integer, ArrayList<FilterElement>> reportFilters = new HashMap<Integer, ArrayList<FilterElement>>();
	private HashMap<Integer, ArrayList<FilterElement>> blockFilters = new HashMap<Integer, ArrayList<FilterElement>>();
	private ArrayList<PromptValue> lastSelectedPrompts = new ArrayList<PromptValue>();
	private String docId = null;
	private boolean isDocumentDownloaded = false;
	private boolean isDocFromOffline = false;
	private boolean isInstanceDoc = false;
	private boolean isInstanceDocDownloaded = false;
	/**
	 * Static, so the flag is shared by every instance of this activity.
	 */
	private static boolean isSampleDocument;
	private Handler handler;
	private RefreshThread refreshThread;

	private int theme;
	public String currentReportName = "";
	private int activeReportIndex = 0; // active report index
	private int actionOnReportPartId = 0;
	private int actionOnReportPartPageNo = 0;

	
	private boolean isReportPartFullScreen = false;
	private boolean isActionOnReportPartOnTable = false;
	
	private Spinner reportSpinner = null;
	private ArrayList<MetaData> reportMetadatas;
	private ArrayList<Form> reportForms = new ArrayList<Form>();
	private HashMap<Integer, ArrayList<Form>> blockForms = new HashMap<Integer, ArrayList<Form>>();
	
	private FragmentActivity mActivity;
	private SQLiteDBParsing sqLiteDBParsing;
	private PromptListThread promptListThread = null;
	private LOVThread lovThread = null;
	
	private DocumentDataThread docDataThread = null;
	private SQLiteDBHandler sqLiteDBHandler;
	private FilterThread filterThread = null;
	private boolean isDocDrilledOnce = false;
	private boolean isDocFilteredOnce = false;
	private boolean isROO = false;
	private boolean isSAPURL = false;
	private boolean isOpenDocWithPrompt = false;
	private boolean isOpenDocWithRefresh = false;
	private boolean isHierarchyEnabledOnce = false;
	private boolean isOnMicroChart = false;
	private CustomProgressDialogFragment dialogFragment;

	private CustomViewPager viewPager;

	private MobiReportHolderHoneycombAdapter mobiReportHolderAdapter;
	private MobiReportHolderSmallDeviceAdapter mobiReportHolderMobileAdapter;
	private File screenshotFile;
	private int currentRunningThread;
	private Menu menu;
	private int action;

	/* clears the progress dialog when run */
	Runnable clearDialogRunnable = new Runnable() {
		@Override
		public void run() {
			MobiReportHolder.this.clearDialog();
		}
	};

	/**
	 * Clears the cached snapshots, filter responses and table actions.
	 */
	public void clearPersonalViewCache() {
		// getDir creates the folder if it is missing, so the exists check mainly guards the
		// delete.
		File cacheDir = this.getApplicationContext().getDir("SnapShotCache",
				Context.MODE_PRIVATE);
		if (cacheDir != null && cacheDir.exists()) {
			deleteRecursive(cacheDir);
		}

		HashMap<String, Snapshot> filterresponseDataMap = ((MobiContext) getApplicationContext())
				.getFilterresponseDataMap();
		// The shared maps are emptied in place and then stored back on the application context.
		filterresponseDataMap.clear();
		((MobiContext) getApplicationContext())
				.setFilterresponseDataMap(filterresponseDataMap);

		HashMap<String, LinkedHashMap<Integer, TableAction>> tableActionsMap = ((MobiContext) getApplicationContext())
				.getTableActionsMap();
		tableActionsMap.clear();
		((MobiContext) getApplicationContext())
				.setTableActionsMap(tableActionsMap);

	}

	/**
	 * Method Name : copyDocToTemp Input Param : docId Output Param : void
	 * Description : method to copy downloaded files to temp location.
	 * 
	 * @param docID
	 */
	public void copyDocToTemp(String docID) {
		long macId = ((MobiContext) getApplicationContext()).getConnDtl()
				.getId();
		String srcPath = null;
		String dstPath = null;
		// Offline copy
		if (isDocFromOffline) {
			// Paths are built from the docId field, not from the argument. Example: database path
			// + "42/offline/abc.tmp" is copied to "42/offline/abc.tmp_temp".
			srcPath = Utility.getDatabasePath(getApplicationContext())
					+ macId + "/offline/" + docId + ".tmp";
			dstPath = Utility.getDatabasePath(getApplicationContext())
					+ macId + "/offline/" + docId + ".tmp" + "_temp";

		}
		/* Online copy */
		else {
			srcPath = Utility.getDatabasePath(getApplicationContext())
					+ macId + "/online/" + docId + ".tmp";
			dstPath = Utility.getDatabasePath(getApplicationContext())
					+ macId + "/online/" + docId + ".tmp" + "_temp";

		}
		File fromFile = new File(srcPath);
		File toFile = new File(dstPath);
		FileInputStream fromStream = null;
		FileOutputStream toStream = null;
		try {

			fromStream = new FileInputStream(fromFile.getAbsolutePath());
			// Opening the output stream truncates any existing _temp file before the copy.
			toStream = new FileOutputStream(toFile.getAbsolutePath());

			byte[] buf = new byte[1024];
			int i;
			// Copies in 1024-byte chunks until read returns 0 or -1 at end of stream.
			while ((i = fromStream.read(buf)) > 0) {
				toStream.write(buf, 0, i);
			}

			toStream.close();
			fromStream.close();
		}

		catch (FileNotFoundException e) {
			// A missing source file or any IO failure is only logged. The _temp file may then be
			// absent or partial.
			mLogger.e("SqliteDbHandler",
					Arrays.toString(e.getStackTrace()));
		} catch (IOException e) {
			mLogger.e("SqliteDbHandler",
					Arrays.toString(e.getStackTrace()));
		} finally {

			Utility.closeStream(fromStream);
			Utility.closeStream(toStream);
		}

	}

	

	/**
	 * Reads the stored thumbnail of the document and takes a screenshot of the
	 * first page once it has been laid out.
	 */
	public void createThumbnail() {

		// Thumbnails exist only for downloaded or sample documents; otherwise nothing is read and
		// no layout listener is added.
		if (isDocumentDownloaded || isSampleDocument) {

			Uri uri = null;
			byte[] thumbBlob = null;
			if (isSampleDocument) {

				String[] projection = new String[] { "thumbImg" };
				uri = Uri
						.parse(ModiDataDbProvider.SAMPLE_CONTENT_URI_PATH);
				final String selection = "id= ?";
				final String[] selectionArgs = new String[] { docId };
				Cursor cur = getContentResolver().query(uri, projection,
						selection, selectionArgs, null);

				if (cur != null) {
					cur.moveToFirst();
					thumbBlob = cur.getBlob(cur.getColumnIndex("thumbImg"));

					cur.close();
				}
			} else if (isDocumentDownloaded) {
				// document from offline copy
				if (!isOpenDocWithPrompt
						&& !isOpenDocWithRefresh
						&& (!isSAPURL || !isInstanceDoc || isInstanceDocDownloaded)) {
					// The offline thumbnail is read only when the document was opened without
					// prompts or refresh. For an SAP URL instance document, the instance must also
					// be downloaded.
					long macId = ((MobiContext) getApplicationContext())
							.getConnDtl().getId();
					final String[] projection = new String[] { "thumbImg" };
					uri = Uri
							.parse(ModiDataDbProvider.OFFLINE_CONTENT_URI_PATH);
					// Offline rows are keyed by document id and connection id, so the same
					// document under another connection is not matched. Sample rows at 233 are
					// matched by id alone.
					final String selection = "id= ? AND connectionId= ?";
					final String[] selectionArgs = new String[] { docId,
							String.valueOf(macId) };
					Cursor cur = getContentResolver().query(uri, projection,
							selection, selectionArgs, null);

					if (cur != null) {
						cur.moveToFirst();
						thumbBlob = cur.getBlob(cur.getColumnIndex("thumbImg"));

						cur.close();
					}
				}
			}

			// The screenshot waits for the first global layout, so the pager's first child exists
			// and has size.
			viewPager.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							CustomFrameLayout mCFL = (CustomFrameLayout) viewPager
									.getChildAt(0);
							boolean withoutWebView = true;
							if (mCFL != null) {
								int count = mCFL.getChildCount();
								for (int i = 0; i < count; i++) {
									if (mCFL.getChildAt(i).getClass()
											.getName().contains("WebView")) {
										withoutWebView = false;
										break;
									}
								}
								// A screenshot is taken only when the first page holds no child
								// whose class name contains "WebView". The name match also catches
								// WebView subclasses. Sample documents never get a screenshot.
								if (withoutWebView && !isSampleDocument) {
									takeScreenShotView();
								}
							}

							// The listener removes itself, so this runs only once per
							// createThumbnail call.
							viewPager
									.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}

					});

		}

	}

	/**
	 * Method Name : deleteOfflinedocs Input Param : docId Output Param :
	 * void Description : delete the offline docs of the given document.
	 */
	public void deleteOfflinedocs(String docId) {
		try {
			long macId = ((MobiContext) getApplicationContext()).getConnDtl()
					.getId();
			// Any file in the instance folder whose name contains docId as a substring is deleted.
			File instanceDir = new File(getDatabasePath(docId).getParent() + "/"
					+ macId + "/offline/instance");
			if (instanceDir.exists()) {
				File[] files = instanceDir.listFiles();
				for (File file : files) {
					if (file.getName().contains(docId))
						file.delete();
				}
			}
			// Delete sqlite offline file
			SQLiteDBParsing sqLiteDBParsing = new SQLiteDBParsing(
					getApplicationContext(), docId);
			SQLiteDBHandler sqLiteDBHandler = sqLiteDBParsing
					.getSqLiteDBHandler();
			// The database removed is <parent of database path>/<macId>/offline/<docId>.
			deleteDatabase(new File(getDatabasePath(docId).getParent() + "/"
					+ macId + "/" + "offline").getAbsolutePath()
					+ "/" + docId);
			sqLiteDBHandler.closeSQLiteDB();
			sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
			MobiDbUtility.deleteOfflineDoc(this,
					"'" + docId + "'");
			MobiDbUtility.deleteInstanceDocsByDocId(this, "'"+docId+"'");
		} catch (Exception e) {
			mLogger.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * Method Name : doPositiveClick Input Param : boolean Output Param : void
	 * Description : reset the value added to static database MobiDbUtility
	 */
	public void doPositiveClick(boolean isDocContentChanged) {
		// The document database handler is closed and reset before the shared MobiDbUtility flags
		// are cleared.
		SQLiteDBParsing sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), docId);
		sqLiteDBParsing.getSqLiteDBHandler().closeSQLiteDB();
		sqLiteDBParsing.getSqLiteDBHandler().resetHandler();

		if (MobiDbUtility.isDocDrilled()) {
			MobiDbUtility.setDocDrilled(false);
		}
		// Each "Once" flag is copied into this activity before the static flag is reset, so it
		// survives the reset. These fields are only ever set true here.
		if (MobiDbUtility.isDocDrilledOnce()) {
			isDocDrilledOnce = true;
			MobiDbUtility.setDocDrilledOnce(false);
		}
		if (MobiDbUtility.isDocFiltered()) {
			MobiDbUtility.setDocFiltered(false);
		}
		if (MobiDbUtility.isDocFilteredOnce()) {
			isDocFilteredOnce = true;
			MobiDbUtility.setDocFilteredOnce(false);
		}
		if (MobiDbUtility.isROO()) {
			isROO = true;
			MobiDbUtility.setROO(false);
		}
		if (MobiDbUtility.isHierarchyEnabled()) {
			MobiDbUtility.setHierarchyEnabled(false);
		}
		if (MobiDbUtility.isHierarchyEnabledOnce()) {
			isHierarchyEnabledOnce = true;
			MobiDbUtility.setHierarchyEnabledOnce(false);
		}

		// The document is reloaded only when the dialog reports changed content.
		if (isDocContentChanged) {
			refreshDocumentContent(docId, true);
		}
	}

	/**
	 * Method Name : downloadReport Input Param : index, mData, isSpinnerMode
	 * Output Param : void Description : to set next report to be downloaded.
	 * 
	 * @param index
	 * @param mData
	 * @param isSpinnerMode
	 */
	public void downloadReport(int index, MetaData mData,
			boolean isSpinnerMode) {
		String nextReport = "";
		// When not in spinner mode, the mData argument is replaced by the metadata at index, and
		// activeReportIndex moves to index. In spinner mode, index is ignored and the active index
		// is unchanged.
		if (!isSpinnerMode) {
			sqLiteDBParsing = new SQLiteDBParsing(this, docId);
			mData = reportMetadatas.get(index);
			sqLiteDBParsing.reset();
			sqLiteDBParsing.setNonMobileDesign(true);
			activeReportIndex = index;
			nextReport = reportMetadatas.get(activeReportIndex).getName();
		} else {
			sqLiteDBParsing = new SQLiteDBParsing(this,docId);
			sqLiteDBParsing.reset();
			sqLiteDBParsing.setNonMobileDesign(true);
			nextReport = mData.getName();
		}
		currentReportName = nextReport;
		Bundle bundle = new Bundle();
		bundle.putString("nextReport", "" + mData.getContentid());
		Message msg = new Message();
		msg.setData(bundle);
		// The handler tells a single report download (38) from a batch download (39) by what.
		msg.what = 38;
		handler.sendMessage(msg);
		// The content id is recorded as downloaded right after the message is posted, before the
		// handler has run.
		Utility.addReportDownloaded("" + mData.getContentid());
	}
	
	/**
	 * Method Name : downloadReportInBatch Input Param : mData Output Param
	 * : void Description : to set next report to be downloaded in batch.
	 * 
	 * @param mData
	 */
	public void downloadReportInBatch(MetaData mData) {

		sqLiteDBParsing = new SQLiteDBParsing(this, docId);
		sqLiteDBParsing.reset();
		sqLiteDBParsing.setNonMobileDesign(true);		
		currentReportName = mData.getName();
		Bundle bundle = new Bundle();
		bundle.putString("nextReport", "" + mData.getContentid());
		Message msg = new Message();
		msg.setData(bundle);
		msg.what = 39;
		handler.sendMessage(msg);
		Utility.addReportDownloaded("" + mData.getContentid());
	}

	/**
	 * Method Name : errorDialogOkClick Input Param : void Output Param : void
	 * Description : method to finish activity on error dialog ok click.
	 */
	public void errorDialogOkClick() {

		finish();
	}

	/**
	 * Method Name : executeFS Input Param : customFrameLayout Output Param :
	 * void Description : method to show report in full screen mode.
	 * 
	 * @param customFrameLayout
	 */
	public void executeFS(CustomFrameLayout customFrameLayout) {

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mobi_report_holder_pager_footer);
		linearLayout.setVisibility(View.GONE);
		// Swiping is disabled so the pager stays on the full-screen part until exitFullScreen
		// turns it back on.
		isReportPartFullScreen = true;
		viewPager.setSwipEnabled(false);
		/* remove existing webview */
		destroyWebviewInside(customFrameLayout);
		customFrameLayout.removeAllViewsInLayout();
		Table tableObject = mobiReportHolderAdapter
				.getReportPart(actionOnReportPartId);
		String chartName = ChartDataContext.getChartType(tableObject.getType());
		boolean isXTicksRequired = false;
		if (chartName != null) {
			// Only pie and bar charts ask the chart page for x ticks.
			if (chartName.equals("pie") || chartName.equals("bar")) {
				isXTicksRequired = true;
			}
		}
		if (isActionOnReportPartOnTable) {
			// Bounds 0,0 to 1,1 make the table or map fill the whole frame.
			ScreenParam wb = new ScreenParam(0f, 0f, 1f, 1f);
			ScreenParam hb = new ScreenParam(0f, 0f, 1f, 1f);
			View view = null;
			// Type 119 uses the geo map view; every other table type uses the table view.
			if (tableObject.getType() == 119) {
				view = mobiReportHolderAdapter.getGeoMapView(tableObject,
						wb, hb, actionOnReportPartPageNo,
						actionOnReportPartId, 1);
			} else {
				view = mobiReportHolderAdapter.getTableView(tableObject, wb, hb,
						customFrameLayout,actionOnReportPartId,1, null);	
			}

			customFrameLayout.addView(view);

		} else {

			/* Initialize new webview for chart and add new chartdata */
			WebView webView = new WebView(getApplicationContext());
			// 0x000000 has zero alpha, so the WebView background is transparent.
			webView.setBackgroundColor(0x000000);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setVerticalScrollBarEnabled(true);
			webView.getSettings().setAllowFileAccessFromFileURLs(true);
			// The adapter is exposed to the page's scripts under the name "makitConnecter".
			webView.addJavascriptInterface(mobiReportHolderAdapter, "makitConnecter");
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.requestFocusFromTouch();
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			// Only themes 0 and 1 load a page. Any other value leaves the WebView empty.
			if (theme == 0) {
				String fileName = "www/makitfiles/makit_drill.html";
				String data = Utility.getHtmlFileAsString(fileName,
						customFrameLayout.getPageNo(), true, isXTicksRequired,mActivity.getAssets());
				// The asset base URL lets relative references in the HTML resolve from
				// www/makitfiles.
				webView.loadDataWithBaseURL("file:///android_asset/www/makitfiles/",
						data, "text/html", "UTF-8", null);

			} else if (1 == theme) {
				String fileName = "www/makitfiles/makit_drill_black.html";
				String data = Utility.getHtmlFileAsString(fileName,
						customFrameLayout.getPageNo(), true, isXTicksRequired,mActivity.getAssets());
				webView.loadDataWithBaseURL("file:///android_asset/www/makitfiles/",
						data, "text/html", "UTF-8", null);
			}
			CustomWebViewClient customWebViewClient = new CustomWebViewClient(
					actionOnReportPartPageNo, true, isXTicksRequired, null);
			webView.setWebViewClient(customWebViewClient);
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onExceededDatabaseQuota(String url,
						String databaseIdentifier, long currentQuota,
						long estimatedSize, long totalUsedQuota,
						WebStorage.QuotaUpdater quotaUpdater) {
					// Whenever the quota is exceeded, the database quota is raised to 4 * 1024 *
					// 1024 = 4,194,304 bytes.
					quotaUpdater.updateQuota(1024 * 1024 * 4);
				}
			});
			// Old chart data for the page is cleared before the full-screen chart's data is added.
			mobiReportHolderAdapter.removeDataFromAllChartData(actionOnReportPartPageNo);
			ReportPartBound reportPartBound = new ReportPartBound();
			// Unit bounds at origin, in both orientations, stretch the chart over the whole frame.
			reportPartBound.setCurHeight(1);
			reportPartBound.setCurWidth(1);
			reportPartBound.setCurX(0);
			reportPartBound.setCurY(0);
			reportPartBound.setCurHeightLandscape(1);
			reportPartBound.setCurWidthLandscape(1);
			reportPartBound.setCurXLandscape(0);
			reportPartBound.setCurYLandscape(0);
			reportPartBound.setKey(actionOnReportPartId);
			// Types above 1000 are drawn through the JSON chart view.
			if(tableObject.getType() > 1000){
				mobiReportHolderAdapter.getJsonChartView(tableObject, actionOnReportPartPageNo, reportPartBound);
			} else{
				mobiReportHolderAdapter.getChartView(tableObject, actionOnReportPartPageNo, reportPartBound);
			}			
			customFrameLayout.addView(webView);

		}
	}

	/**
	 * Method Name : exitFullScreen Input Param : void Output Param : void
	 * Description : method to exit full screen mode.
	 */
	public void exitFullScreen() {

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mobi_report_holder_pager_footer);
		linearLayout.setVisibility(View.VISIBLE);
		isReportPartFullScreen = false;
		// -1 marks that no report part is selected.
		actionOnReportPartId = -1;
		viewPager.setSwipEnabled(true);
		int childCount = viewPager.getChildCount();
		// Chart data for the page is dropped before the page is rebuilt by callRedraw.
		mobiReportHolderAdapter.removeDataFromAllChartData(actionOnReportPartPageNo);
		for (int i = 0; i < childCount; i++) {
			CustomFrameLayout customFrameLayout = (CustomFrameLayout) viewPager
					.getChildAt(i);
			// Every pager child is assumed to be a CustomFrameLayout. Only the first page matching
			// actionOnReportPartPageNo is rebuilt.
			if (customFrameLayout.getPageNo() == actionOnReportPartPageNo) {
				/* remove existing webview */
				destroyWebviewInside(customFrameLayout);
				/* remove all view from layout */
				customFrameLayout.removeAllViewsInLayout();
				/* in current page update the bounds */
				callRedraw(i, true);
				break;
			}
		}
	}

	/**
	 * Method Name : exitMicroBarChart Input Param : void Output Param : void
	 * Description : method to exit micro chart full screen mode.
	 */
	public void exitMicroBarChart() {

		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mobi_report_holder_pager_footer);
		linearLayout.setVisibility(View.VISIBLE);
		viewPager.setSwipEnabled(true);
		isOnMicroChart = false;
		int childCount = viewPager.getChildCount();
		for (int i = 0; i < childCount; i++) {
			CustomFrameLayout customFrameLayout = (CustomFrameLayout) viewPager
					.getChildAt(i);
			if (customFrameLayout.getPageNo() == actionOnReportPartPageNo) {
				// The micro-chart mark is cleared before the page is redrawn with its normal
				// layout.
				customFrameLayout.setContainsMicroChart(false);
				/* remove existing webview */
				destroyWebviewInside(customFrameLayout);
				/* remove all view from layout */
				customFrameLayout.removeAllViewsInLayout();
				/* in current page update the bounds */
				callRedraw(i, true);
				break;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.mobi.viewer.BaseViewerActivity#finish()
	 */
	@Override
	public void finish() {
		// Fields are nulled after super.finish. Callbacks that still run afterwards and use them,
		// such as handler messages or layout listeners, will see null.
		super.finish();
		reportFilters = null;
		blockFilters = null;
		lastSelectedPrompts = null;
		viewPager = null;
		window = null;
		mobiReportHolderAdapter = null;
		mobiReportHolderMobileAdapter = null;
		screenshotFile = null;
		sqLiteDBParsing = null;
		reportSpinner = null;
		menu = null;
		reportForms = null;
		blockForms = null;
		handler = null;
		docDataThread = null;
		promptListThread = null;
		lovThread = null;
		refreshThread = null;
		filterThread = null;
		dialogFragment=null;
		
		System.gc();
	}

	/**
	 * @return the action
	 */
	public int getAction() {
		return action;
	}

	

	/**
	 * @return the actionOnReportPartId
	 */
	public int getActionOnReportPartId() {
		return actionOnReportPartId;
	}

	/**
	 * @return the actionOnReportPartPageNo
	 */
	public int getActionOnReportPartPageNo() {
		return actionOnReportPartPageNo;
	}

	

	/**
	 * @return the currentRunningThread
	 */
	public int getCurrentRunningThread() {
		return currentRunningThread;
	}

	
}
