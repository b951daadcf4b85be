/*
 * Builds the pages of a ViewPager that shows one report, one page per layout page, and answers the
 * chart script running inside each page. For a page, getPageView flattens the layout's report part
 * bounds and orders web based parts first. It then adds free cells, native tables, geo map
 * fragments and "not supported" placeholders as views, plus one shared chart WebView. That WebView
 * registers this object as "makitConnecter", so its script calls back for chart layout, data and
 * properties, all read from chart metadata collected while the page was built. Several builders
 * talk through instance flags (isChartSupported, isContentNotSupported, isGeoMapSupported,
 * hasReportPartFilters), so each flag must be read right after the call that sets it.
 */
package com.sap.mobi.providers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.BIView;
import com.sap.mobi.biviewer.BIViewFactory;
import com.sap.mobi.biviewer.FreeCellView;
import com.sap.mobi.biviewer.TableAdapter;
import com.sap.mobi.biviewer.TableView;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.Cell;
import com.sap.mobi.data.model.ChartProperties;
import com.sap.mobi.data.model.Document;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.Form;
import com.sap.mobi.data.model.FormTarget;
import com.sap.mobi.data.model.FreeCell;
import com.sap.mobi.data.model.HCellAttributes;
import com.sap.mobi.data.model.HierExpandObject;
import com.sap.mobi.data.model.MicroChart;
import com.sap.mobi.data.model.MobiChartMetaData;
import com.sap.mobi.data.model.MobiJsonChartMetaData;
import com.sap.mobi.data.model.PageZone;
import com.sap.mobi.data.model.Report;
import com.sap.mobi.data.model.Row;
import com.sap.mobi.data.model.StyleDefinition;
import com.sap.mobi.data.model.Table;
import com.sap.mobi.data.provider.SQLiteDBConstants;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.geo.GeoMapFragment;
import com.sap.mobi.geo.MapMetaData;
import com.sap.mobi.layout.AutoLayoutHandler;
import com.sap.mobi.layout.LayoutConstants;
import com.sap.mobi.layout.ReportPartBound;
import com.sap.mobi.layout.ScreenParam;
import com.sap.mobi.logger.ChartDataContext;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.threads.HierExpanCollapseThread;
import com.sap.mobi.ui.CustomProgressDialog;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.ui.MobiReportHolder;
import com.sap.mobi.ui.ShowDialogBetweenActivities;
import com.sap.mobi.ui.TableHeaderOptDialog;
import com.sap.mobi.utils.CustomFrameLayout;
import com.sap.mobi.utils.CustomWebView;
import com.sap.mobi.utils.CustomWebViewClient;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MobiReportHolderHoneycombAdapter extends MobiReportHolderAdapter {

	/**
	 * Prefix prepended to every log line written through sdmLogger by this adapter.
	 */
	private String TAG = "ReportDisplayOnHoneycombAdapter :: ";
	private Document document;
	private AutoLayoutHandler autoLayoutHandler;
	private Report report;
	private SQLiteDBParsing sqLiteDBParsing;
	private PageZone pageZone;

	/**
	 * Opaque string the chart script stores with setLegendValue and reads back with
	 * getLegendValue; null until the script sets it.
	 */
	private String legendValue = null;
	/**
	 * The single progress dialog shown while a chart WebView loads. getWebViewForChart dismisses
	 * any earlier one before replacing it; it is later dismissed when page loading reaches 100, or
	 * by getNotSupportedView.
	 */
	private CustomProgressDialog mProgress = null;

	/**
	 * Set to true by any touch on a report part action button. While it stays true, table item
	 * clicks do nothing; only setReportPartActionClicked clears it.
	 */
	private boolean isReportPartActionClicked = false;
	/**
	 * Created anew on each double-tap on a table header cell; public so the activity can reach the
	 * open dialog.
	 */
	public TableHeaderOptDialog optDialogFragment = null;

	/**
	 * Result of the last setChartDataSets call made by getChartView/getJsonChartView. getPageView
	 * uses it to choose between the shared web view and a placeholder; getNotSupportedView reads
	 * it for the message and then resets it to true.
	 */
	private boolean isChartSupported = true;
	/**
	 * Set alongside isChartSupported. Only when both are false does the placeholder show the "data
	 * exceeding limit" text.
	 */
	private boolean isContentNotSupported = false;
	/**
	 * Output of the most recent hasReportPartAction call; getNotSupportedView reads it right after
	 * calling that method, ignoring the return value.
	 */
	private boolean hasReportPartFilters = false;
	/**
	 * Cleared by getGeoMapView when the maps library class cannot be loaded; getPageView then
	 * shows a placeholder instead of the map, and getNotSupportedView resets the flag.
	 */
	private boolean isGeoMapSupported = true;
	/**
	 * Holds the last thread started for a local hierarchy expand or collapse; each new tap
	 * replaces it.
	 */
	HierExpanCollapseThread hierExpandCollapseThread = null;
	/**
	 * Page number to count of non-spanned report part bounds, written at the end of getPageView so
	 * the script can ask how many parts a built page has.
	 */
	private HashMap<Integer, Integer> reportPartCountOnPage = new HashMap<Integer, Integer>();
	private String docId;
	/**
	 * Also set by action button touches. The next table item click, when isReportPartActionClicked
	 * is false, is swallowed and this flag is reset instead of acting on the cell.
	 */
	private boolean isReportPartAction = false;
	/**
	 * API level parsed from the deprecated string constant; compared with JELLY_BEAN_MR1 (17) to
	 * choose between setMarginStart and leftMargin.
	 */
	private int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	/**
	 * Rebuilt for each new table. Message what == 1 makes the TableView in msg.obj redraw for the
	 * current configuration; HierExpanCollapseThread receives it to post that message.
	 */
	Handler tableRedrawHandler;
	/**
	 * Number of layout pages, taken from the layout handler here and again in
	 * setAutoLayoutHandler; getCount returns it.
	 */
	private int pageCount;
	/**
	 * Static, so shared by all adapters in the process. Each geo map container takes the current
	 * value as its view id and the counter is then incremented, so maps get ids 10000, 10001 and
	 * so on.
	 */
	public static int mapRPCounter = 10000;

	/**
	 * Fields are assigned before initDocument because it reads sqLiteDBParsing and activity. The
	 * theme comes from the default shared preferences key "theme" (0 when absent). 0 selects the
	 * light assets and 1 the black chart page.
	 */
	public MobiReportHolderHoneycombAdapter(FragmentActivity fragmentActivity,
			AutoLayoutHandler aHandler, SQLiteDBParsing query_ob, String doc_id) {
		docId = doc_id;
		activity = fragmentActivity;
		autoLayoutHandler = aHandler;
		sqLiteDBParsing = query_ob;
		this.pageCount = autoLayoutHandler.getPageInfos().size();
		sdmLogger = SDMLogger.getInstance(activity);
		sdmLogger.i(TAG, "Adapter Constructor");
		initDocument();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		theme = preferences.getInt("theme", 0);
	}

	/**
	 * Wraps the free cell in a FreeCellView sized by its bound for the current orientation, theme
	 * and page zone; styleFreeCell yields the TextView that getPageView adds directly to the page.
	 */
	private TextView getFreeCellView(FreeCell freeCell,
			ReportPartBound reportPartBound2) {

		sdmLogger.i(TAG, "Freecell View");
		return new FreeCellView(freeCell, reportPartBound2, activity, report,
				getOrientation(), theme, getPageZone()).styleFreeCell(true,
				false);

	}

	/**
	 * Adds a 32x32 action button at the top right of a map container and returns it so the map
	 * fragment can hold it. Example: parentWidth 400 gives a start margin of 400 - 37 = 363, so
	 * the button spans 363 to 395 and leaves 5 pixels on the right. workFlow picks the icon: 0
	 * actions, 1 full screen, 2 exit full screen, 3 filter; any other value leaves the button
	 * without an image.
	 */
	private ImageView getMapAction(final FrameLayout parent,
			final int repPartId, final int pageNo, int parentWidth,
			final int workFlow) {
		BIViewFactory.setSingleReportPart(false);
		final ImageView imgBtn = new ImageView(activity);
		// The listener returns false so the touch still reaches the view. It runs on every touch
		// event, not only on a tap, and each one forwards the action to the activity.
		imgBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				isReportPartActionClicked = true;
				isReportPartAction = true;
				int[] location = { 0, 0 };
				// Get the on-screen x, y location of the action button
				imgBtn.getLocationOnScreen(location);
				// The reported y is moved 50 pixels up from the button's on-screen position before
				// the activity receives it; x is passed unchanged.
				location[1] -= 50;
				((MobiReportHolder) activity).reportPartAction(repPartId,
						pageNo, true, location);
				return false;
			}
		});

		switch (workFlow) {
		case 0:
			imgBtn.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.reportpart_actions));
			break;
		case 1:
			imgBtn.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.reportpart_fullscreen));
			break;
		case 2:
			imgBtn.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.reportpart_exit_full_screen));
			break;

		case 3:
			imgBtn.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.reportpart_filter));
			break;

		}

		FrameLayout.LayoutParams btnparamActions = new FrameLayout.LayoutParams(
				32, 32);
		// setMarginStart exists from API 17, so older devices fall back to leftMargin with the
		// same value.
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			btnparamActions.setMarginStart(parentWidth - 37);
		} else {
			btnparamActions.leftMargin = parentWidth - 37;
		}
		btnparamActions.topMargin = 5;
		imgBtn.setLayoutParams(btnparamActions);
		parent.addView(imgBtn);
		imgBtn.bringToFront();
		// Set identity for Report part actions button
		imgBtn.setId(800);
		return imgBtn;
	}

	/**
	 * Linear scan of the report's free cells for a matching content id; returns null when none
	 * match, and getPageView then adds nothing for that bound.
	 */
	private FreeCell getReportPartFreeCell(int blockId) {
		FreeCell fc = null;
		Iterator<FreeCell> freeCellIterator = report.getFreeCells().iterator();
		while (freeCellIterator.hasNext()) {
			fc = freeCellIterator.next();
			if (blockId == fc.getContentid()) {
				return fc;
			}
		}
		return null;
	}

	/**
	 * Picks the page zone whose report id equals this report's content id.
	 */
	private void getStructureInformation() {
		int pageZoneIndex = 0;

		for (int i = 0; i < document.getPageZones().size(); i++) {
			PageZone exactPageZone = document.getPageZones().get(i);
			if (report.getContentid() == exactPageZone.getReportId()) {
				pageZoneIndex = i;
				break;
			}
		}

		// When no zone matches, the index stays 0 and the first zone is used. With an empty zone
		// list, pageZone keeps its earlier value, which is null on first use.
		if (pageZoneIndex < document.getPageZones().size()) {
			pageZone = document.getPageZones().get(pageZoneIndex);
		}
	}

	/**
	 * Same button as getMapAction, but it is not returned and its left offset depends on freecell.
	 * Example: lastCellWidth 300 gives 300 - 32 = 268 when freecell is true (tables) and 300 - 37
	 * = 263 when false (placeholders). No top margin is set, so it sits at the container's top
	 * edge.
	 */
	private void getTableAction(final FrameLayout parent, final int repPartId,
			final int pageNo, int lastCellWidth, int workFlow, boolean freecell) {

		BIViewFactory.setSingleReportPart(false);
		final ImageView imgBtn = new ImageView(activity);
		imgBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				isReportPartActionClicked = true;
				isReportPartAction = true;
				int[] location = { 0, 0 };
				// Get the on-screen x, y location of the action button
				imgBtn.getLocationOnScreen(location);
				location[1] -= 50;
				((MobiReportHolder) activity).reportPartAction(repPartId,
						pageNo, true, location);
				return false;
			}
		});
		switch (workFlow) {
		case 0:
			imgBtn.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.reportpart_actions));
			break;
		case 1:
			imgBtn.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.reportpart_fullscreen));
			break;

		case 2:
			imgBtn.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.reportpart_exit_full_screen));
			break;

		case 3:
			imgBtn.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.reportpart_filter));
			break;
		}
		FrameLayout.LayoutParams btnparamActions = new FrameLayout.LayoutParams(
				32, 32);
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			btnparamActions.setMarginStart(freecell ? lastCellWidth - 32
					: lastCellWidth - 37);
		} else {
			btnparamActions.leftMargin = freecell ? lastCellWidth - 32
					: lastCellWidth - 37;
		}
		imgBtn.setLayoutParams(btnparamActions);
		imgBtn.bringToFront();
		// The button is added after the table, so it draws above it inside the FrameLayout.
		parent.addView(imgBtn);
	}

	/**
	 * Creates the one WebView that draws every chart on a page. The type of the first chart found
	 * decides the class: below API 16 a plain WebView is used unless that chart is combined
	 * bar-line, dual combined bar-line or dual bar; otherwise CustomWebView. The client gets the
	 * page number and, for a lone part, full height plus a filter flag that holds only for HBAR,
	 * PIECHART and PIECHARTJSON.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private WebView getWebViewForChart(final CustomFrameLayout pageView, ArrayList<ReportPartBound> sortedReportPartBounds, int type){
		// Dismiss any dialog still showing before mProgress is replaced, so no earlier dialog is
		// left open without a reference.
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();

		mProgress = CustomProgressDialog.show(activity, null, "");
		WebView webview = null;
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN  && (type != SQLiteDBConstants.ReportMetaData.COMBINEDBARLINE && type != SQLiteDBConstants.ReportMetaData.DUALCOMBINEDBARLINE && type != SQLiteDBConstants.ReportMetaData.DUALBAR))
			webview = new WebView(activity.getApplicationContext());
		else
			webview = new CustomWebView(activity.getApplicationContext());
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setVerticalScrollBarEnabled(true);
		// The script in the loaded page reaches every @JavascriptInterface method of this adapter
		// under the name "makitConnecter".
		webview.addJavascriptInterface(this, "makitConnecter");
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setAllowFileAccessFromFileURLs(true);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.requestFocusFromTouch();
		webview.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		boolean isFilterAvailable = type == SQLiteDBConstants.ReportMetaData.HBAR || type == SQLiteDBConstants.ReportMetaData.PIECHART
				|| type == SQLiteDBConstants.ReportMetaData.PIECHARTJSON;
		boolean getCompleteHeight = false;
		// With more than one bound on the page, the filter flag is forced off and the client is
		// built without the full-height option.
		if (sortedReportPartBounds.size() > 1) {
			webview.setWebViewClient(new CustomWebViewClient(pageView
					.getPageNo(), mProgress));
			isFilterAvailable = false;
		} else {
			webview.setWebViewClient(new CustomWebViewClient(pageView.getPageNo(), true, isFilterAvailable, mProgress));
			getCompleteHeight = true;
		}

		// Relative references in the loaded HTML resolve against this assets folder. Only theme
		// values 0 and 1 load a page; any other theme leaves the WebView empty.
		String baseURL = "file:///android_asset/www/makitfiles/";
		String historyURL = null;
		String filePath;
		String html_str = null;
		if (theme == 0) {
			filePath = "www/makitfiles/makit_drill.html";
			html_str = Utility.getHtmlFileAsString(filePath,
					pageView.getPageNo(), getCompleteHeight, isFilterAvailable,
					activity.getAssets());
			webview.loadDataWithBaseURL(baseURL, html_str, "text/html",
					"UTF-8", historyURL);

		} else if (theme == 1) {
			filePath = "www/makitfiles/makit_drill_black.html";
			html_str = Utility.getHtmlFileAsString(filePath,
					pageView.getPageNo(), getCompleteHeight, isFilterAvailable,
					activity.getAssets());
			webview.loadDataWithBaseURL(baseURL, html_str, "text/html",
					"UTF-8", historyURL);
		}

		webview.setWebChromeClient(new WebChromeClient() {

			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// 1024 * 1024 * 4 = 4,194,304 bytes is granted whenever the page's database
				// outgrows its quota.
				long MAX_QUOTA = 1024 * 1024 * 4;
				quotaUpdater.updateQuota(MAX_QUOTA);
			}

			// Reaching 100 percent closes the progress dialog that was opened above.
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
					}
				}
			}
		});

		return webview;
	}

	/**
	 * Reloads the document and its report from the parser, resolves pageZone, and remeasures the
	 * screen. It runs from the constructor and again from setAutoLayoutHandler, so screen sizes
	 * refresh when a new layout is set.
	 */
	private void initDocument() {
		document = sqLiteDBParsing.getDocument(); // initialize
		report = document.getReport();
		getStructureInformation();
		screenWidth = UIUtility.getDeviceDisplayWidth(activity
				.getApplicationContext());
		screenHeight = UIUtility.getDeviceDisplayHeight(activity, true);
		sdmLogger
				.i(TAG,
						"initDocument finished called from Adapter Constructor. Got Document");

	}

	/**
	 * Orders the bounds so that web based report parts come first and the
	 * natively drawn ones (free cells, tables, geo maps) follow.
	 */
	@JavascriptInterface
	public static ArrayList<ReportPartBound> sortNativeandWebReportPartBounds(
			ArrayList<ReportPartBound> reportPartBounds) {
		ArrayList<ReportPartBound> nativeReportPartBounds = new ArrayList<ReportPartBound>();
		ArrayList<ReportPartBound> webBasedReportPartBounds = new ArrayList<ReportPartBound>();
		for (ReportPartBound reportPartBound : reportPartBounds) {
			if (reportPartBound.getViewType() == LayoutConstants.EVTABLE
					|| reportPartBound.getViewType() == SQLiteDBConstants.ReportMetaData.GEOMAP
					|| reportPartBound.getViewType() == LayoutConstants.EHTABLE
					|| reportPartBound.getViewType() == LayoutConstants.EXTABLE
					|| reportPartBound.getViewType() == LayoutConstants.ECELL
					|| reportPartBound.getViewType() == SQLiteDBConstants.ReportMetaData.VIEWUNSUPPORTED) {
				nativeReportPartBounds.add(reportPartBound);
			} else {
				webBasedReportPartBounds.add(reportPartBound);
			}
		}

		// Order within each group is kept. Example: [table A, pie B, cell C, bar D] becomes [B, D,
		// A, C]. getPageView therefore adds the shared chart web view before any native part, so
		// native views, added later, draw above it.
		webBasedReportPartBounds.addAll(nativeReportPartBounds);
		return webBasedReportPartBounds;
	}

	/**
	 * Like the other per-chart getters below, this looks up metadata by page and chart index
	 * through getChartMetaData2 and falls back to a default (false here) when nothing is found.
	 */
	@JavascriptInterface
	public boolean bubbleHeightExists(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		boolean exists = false;
		if (mobiChartMetaData != null)
			exists = mobiChartMetaData.bubbleHeightExists();
		return exists;
	}

	@JavascriptInterface
	public boolean bubbleShapeExists(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		boolean exists = false;
		if (mobiChartMetaData != null)
			exists = mobiChartMetaData.bubbleShapeExists();
		return exists;
	}

	/**
	 * Before the page leaves the pager, every child's drawing cache is dropped. Children whose
	 * class name contains "WebView" (WebView and CustomWebView) are detached, cleared and
	 * destroyed, and a garbage collection is requested.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		CustomFrameLayout frameLayout = (CustomFrameLayout) view;
		for (int i = 0; i < frameLayout.getChildCount(); i++) {
			frameLayout.getChildAt(i).destroyDrawingCache();
			String className = frameLayout.getChildAt(i).getClass().getName();
			if (className.contains("WebView")) {
				WebView webView = (WebView) frameLayout.getChildAt(i);
				frameLayout.removeView(webView);
				webView.removeAllViews();
				webView.clearView();
				webView.freeMemory();
				webView.destroy();
				System.gc();
			}

		}
		((ViewPager) collection).removeView((View) view);
	}

	/**
	 * Page count as set from the layout handler.
	 */
	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	/**
	 * Passes straight through to the activity.
	 */
	@JavascriptInterface
	public int getActionOnReportPartPageNo() {
		return ((MobiReportHolder) activity).getActionOnReportPartPageNo();
	}

	@JavascriptInterface
	public AutoLayoutHandler getAutoLayoutHandler() {
		return this.autoLayoutHandler;
	}

	/**
	 * 0 when the page has no chart at that index.
	 */
	@JavascriptInterface
	public int getCategoryLevel(int pageno, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageno,
				reportPartIndex);
		if (mobiChartMetaData != null)
			return mobiChartMetaData.getCategoryLevel();
		else
			return 0;
	}

	/**
	 * null when there is no chart, otherwise the string form of the metadata's axis scale values.
	 */
	@JavascriptInterface
	public String getChartAxisScaleValues(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		if (mobiChartMetaData != null)
			return mobiChartMetaData.getChartAxisScaleValues().toString();
		else
			return null;
	}

	/**
	 * Number of supported charts registered for the page by getChartView/getJsonChartView; 0 when
	 * the list is null.
	 */
	@JavascriptInterface
	public int getChartCount(int pageNo) {
		int count = 0;
		List<MobiChartMetaData> list = getChartMetaDataList(pageNo);
		if (list != null)
			count = list.size();
		return count;

	}

	/**
	 * Returns the chart's rows as a JSON array string, or "[]" when no metadata exists.
	 */
	@JavascriptInterface
	public String getChartData(int pageNo, int reportPartIndex,
			boolean takeScreenShot) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		JSONArray chartData = mobiChartMetaData != null ? mobiChartMetaData
				.getChartJsonData() : new JSONArray();
		// With takeScreenShot set, a runnable is posted to a Handler on the calling thread 2000 ms
		// later; it then moves to the UI thread, where view capture has to run.
		if (takeScreenShot) {
			// Take the screenshot on the UI thread two seconds later
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					((MobiReportHolder) activity).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((MobiReportHolder) activity).takeScreenShotView();
						}
					});
				}
			}, 2000L);
		}
		return chartData.toString();
	}

	/**
	 * Builds {"charts":[{chartID, width, height, left, top, title}, ...]} from the page's chart
	 * list, using landscape values when getOrientation is true. Ids follow list order,
	 * "chartID_0", "chartID_1" and so on, which matches the index the script passes back.
	 */
	@JavascriptInterface
	public String getChartLayout(int pageNo) {
		byte i = 0;
		JSONObject layout = new JSONObject();

		boolean orientation = getOrientation();

		try {
			JSONArray charts = new JSONArray();
			List<MobiChartMetaData> chartList = getChartMetaDataList(pageNo);
			for (MobiChartMetaData mobiChartMetaData : safe(chartList)) {
				JSONObject chart = new JSONObject();
				chart.put("chartID", "chartID_" + (i++));
				chart.put("width", orientation ? mobiChartMetaData
						.getWidthLandscape() : mobiChartMetaData
						.getWidthPortrait());
				chart.put("height", orientation ? mobiChartMetaData
						.getHeightLandscape() : mobiChartMetaData
						.getHeightPortrait());
				chart.put("left", orientation ? mobiChartMetaData
						.getXLandscape() : mobiChartMetaData.getxPortrait());
				chart.put("top", orientation ? mobiChartMetaData
						.getYLandscape() : mobiChartMetaData.getyPortrait());
				chart.put("title", mobiChartMetaData.getChartTitle());
				charts.put(chart);
			}
			layout.put("charts", charts);
		} catch (JSONException jsonException) {
			sdmLogger.i(TAG,
					"Error while getting the chart layout details");
			sdmLogger.e(TAG, "Error=" + jsonException);
		}
		return layout.toString();
	}

	/**
	 * Lets the script open the report part actions at the tapped point. The id is -1 when no chart
	 * matches, and false is passed where the action buttons pass true.
	 */
	@JavascriptInterface
	public void getChartMenuOption(int pageNo, int reportPartIndex, int x,
			int y) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		int repPartId = -1;
		if (mobiChartMetaData != null)
			repPartId = mobiChartMetaData.getRepPartId();
		int[] location = { x, y };
		((MobiReportHolder) activity).reportPartAction(repPartId, pageNo,
				false, location);
	}

	/**
	 * The metadata builds its design XML from a key of page and index. Example: page 2, chart 0
	 * gives "2_0". "" when no chart exists.
	 */
	@JavascriptInterface
	public String getChartMetaData(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		String metaData = "";
		if (mobiChartMetaData != null)
			metaData = mobiChartMetaData.getMobiDesignXML(pageNo + "_"
					+ reportPartIndex);
		return metaData;
	}

	/**
	 * null when there is no chart, otherwise the string form of the chart name list.
	 */
	@JavascriptInterface
	public String getChartNameList(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		if (mobiChartMetaData != null)
			return mobiChartMetaData.getChartNameList().toString();
		else
			return null;
	}

	/**
	 * Gathers every per-chart value into one JSON object so the script needs a single bridge call.
	 * Getters that return null (palettes, name lists) leave their key out, because JSONObject.put
	 * with a null value removes the mapping. On a JSON error the stack trace is logged and the
	 * partial object is returned.
	 */
	@JavascriptInterface
	public String getChartProperties(int pageNo, int reportPartIndex) {
		JSONObject object = new JSONObject();
		try {
			object.put("pallettePrimary",
					getPallettePrimary(pageNo, reportPartIndex));
			object.put("palletteSecondary",
					getPalletteSecondary(pageNo, reportPartIndex));
			object.put("clrMap", getClrMap(pageNo, reportPartIndex));
			object.put("chartMetaData",
					getChartMetaData(pageNo, reportPartIndex));
			object.put("chartType", getChartType(pageNo, reportPartIndex));
			object.put("isHierarchyChart",
					getIsHierarchyChart(pageNo, reportPartIndex));
			object.put("isMultiSeries", ifMultiSeries(pageNo, reportPartIndex));
			object.put("pallette", getPallette(pageNo, reportPartIndex));
			object.put("categoryLevel",
					getCategoryLevel(pageNo, reportPartIndex));
			object.put("mobiZoomLevel", getZoomLevel(pageNo, reportPartIndex));
			object.put("bubbleShapeExists",
					bubbleShapeExists(pageNo, reportPartIndex));
			object.put("displayPercentForXAxis",
					getDisplayPercentForXAxis(pageNo, reportPartIndex));
			object.put("bubbleHeightExists",
					bubbleHeightExists(pageNo, reportPartIndex));
			object.put("shapePallette",
					getShapePallette(pageNo, reportPartIndex));
			object.put("formatString", getFormatString(pageNo, reportPartIndex));
			object.put("displayPercentForYAxis",
					getDisplayPercentForYAxis(pageNo, reportPartIndex));
			object.put("displayPercentForY2Axis",
					getDisplayPercentForY2Axis(pageNo, reportPartIndex));

			object.put("isxAxisVisible",
					isxAxisVisible(pageNo, reportPartIndex));
			object.put("isyAxisVisible",
					isyAxisVisible(pageNo, reportPartIndex));
			object.put("isy2AxisVisible",
					isyAxis2Visible(pageNo, reportPartIndex));

			object.put("axisScaleValueStr",
					getChartAxisScaleValues(pageNo, reportPartIndex));
			object.put("lang", getDeviceLang());

		} catch (JSONException e) {
			MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		}
		return object.toString();
	}

	/**
	 * Converts a table report part into chart metadata for the shared web view. The text of the
	 * first header row becomes the axis labels. Both orientations' bounds are stored so the script
	 * can relayout on rotation. The code reads the first header row and the first data row, so
	 * both lists must be non-empty. Only supported charts are appended, so a chart's position in
	 * the page list is the index the script uses.
	 */
	@JavascriptInterface
	public void getChartView(Table reportPart, int pageno,
			ReportPartBound reportPartBound) {

		List<Row> values = new ArrayList<Row>();
		List<Row> jsonData = new ArrayList<Row>();
		values = reportPart.getRows();
		int chartType1 = reportPart.getType();
		String crtId = Integer.toString(reportPart.getContentid());
		jsonData = reportPart.getHeaderRows();

		String chartType = ChartDataContext.getChartType(chartType1);

		ArrayList<String> aLabels = new ArrayList<String>();

		for (int i = 0; i < reportPart.getHeaderRows().get(0).getCells()
				.size(); i++) {
			aLabels.add(reportPart.getHeaderRows().get(0).getCells().get(i)
					.getText());

		}

		MobiChartMetaData mobiChartMetaData = new MobiChartMetaData(activity);
		List<ChartProperties> chartPropertiesList = reportPart
				.getChartProperties();

		mobiChartMetaData.setHeaderRow(reportPart.getHeaderRows());
		mobiChartMetaData.setChartType(chartType);
		mobiChartMetaData.setCatagoryColumn("product");
		mobiChartMetaData.setChartProperties(chartPropertiesList);
		mobiChartMetaData.setIsHierarchyChart(reportPart.isHierarchy());
		mobiChartMetaData.setChartAxisLabels(aLabels);
		mobiChartMetaData.setTableId(crtId);
		mobiChartMetaData.setPageZoneElements(getPageZone());

		// More than two cells in the first data row marks a multi chart unless the type is "pie".
		// Example: a bar chart row with 3 cells sets it; a pie row with 3 cells does not.
		if (values.get(0).getCells().size() > 2 && !chartType.equals("pie")) {
			mobiChartMetaData.setIfMultiCharts(true);
		}

		mobiChartMetaData.setChartJsonData((ArrayList<Row>) values);
		// The result is kept in the shared flag; getPageView reads it right after this call to
		// choose the web view or a placeholder.
		isChartSupported = mobiChartMetaData.setChartDataSets();
		isContentNotSupported = mobiChartMetaData.getContentNotSupported();
		mobiChartMetaData.setXLandscape(reportPartBound.getX(true));
		mobiChartMetaData.setYLandscape(reportPartBound.getY(true));
		mobiChartMetaData.setWidthLandscape(reportPartBound.getWidth(true));
		mobiChartMetaData.setHeightLandscape(reportPartBound.getHeight(true));

		mobiChartMetaData.setxPortrait(reportPartBound.getX(false));
		mobiChartMetaData.setyPortrait(reportPartBound.getY(false));
		mobiChartMetaData.setWidthPortrait(reportPartBound.getWidth(false));
		mobiChartMetaData.setHeightPortrait(reportPartBound.getHeight(false));

		mobiChartMetaData.setPageNo(pageno);
		mobiChartMetaData.setRepPartId(reportPartBound.getKey());

		if (isChartSupported)
			getChartMetaDataList(pageno).add(mobiChartMetaData);
	}

	/**
	 * Same steps as getChartView for the JSON based chart types, but built on
	 * MobiJsonChartMetaData and without axis labels. The result joins the same per-page list, so
	 * both kinds share one index sequence.
	 */
	@JavascriptInterface
	public void getJsonChartView(Table reportPart, int pageno,
			ReportPartBound reportPartBound) {

		List<Row> values = new ArrayList<Row>();
		List<Row> jsonData = new ArrayList<Row>();
		values = reportPart.getRows();
		int chartType1 = reportPart.getType();
		String crtId = Integer.toString(reportPart.getContentid());
		jsonData = reportPart.getHeaderRows();

		String chartType = ChartDataContext.getChartType(chartType1);

		
		MobiJsonChartMetaData mobiChartMetaData = new MobiJsonChartMetaData(
				activity);
		List<ChartProperties> chartPropertiesList = reportPart
				.getChartProperties();

		mobiChartMetaData.setHeaderRow(reportPart.getHeaderRows());
		mobiChartMetaData.setChartType(chartType);
		mobiChartMetaData.setCatagoryColumn("product");
		mobiChartMetaData.setChartProperties(chartPropertiesList);
		mobiChartMetaData.setIsHierarchyChart(reportPart.isHierarchy());
		mobiChartMetaData.setTableId(crtId);
		mobiChartMetaData.setPageZoneElements(getPageZone());

		if (values.get(0).getCells().size() > 2 && !chartType.equals("pie")) {
			mobiChartMetaData.setIfMultiCharts(true);
		}

		mobiChartMetaData.setChartJsonData((ArrayList<Row>) values);
		isChartSupported = mobiChartMetaData.setChartDataSets();
		isContentNotSupported = mobiChartMetaData.getContentNotSupported();
		mobiChartMetaData.setXLandscape(reportPartBound.getX(true));
		mobiChartMetaData.setYLandscape(reportPartBound.getY(true));
		mobiChartMetaData.setWidthLandscape(reportPartBound.getWidth(true));
		mobiChartMetaData.setHeightLandscape(reportPartBound.getHeight(true));

		mobiChartMetaData.setxPortrait(reportPartBound.getX(false));
		mobiChartMetaData.setyPortrait(reportPartBound.getY(false));
		mobiChartMetaData.setWidthPortrait(reportPartBound.getWidth(false));
		mobiChartMetaData.setHeightPortrait(reportPartBound.getHeight(false));

		mobiChartMetaData.setPageNo(pageno);
		mobiChartMetaData.setRepPartId(reportPartBound.getKey());

		if (isChartSupported)
			getChartMetaDataList(pageno).add(mobiChartMetaData);
	}

	/**
	 * "" when there is no chart at that index.
	 */
	@JavascriptInterface
	public String getChartType(int pageno, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageno,
				reportPartIndex);
		String type = "";
		if (mobiChartMetaData != null)
			type = mobiChartMetaData.getChartType();
		return type;
	}

	/**
	 * "[]" when there is no chart, otherwise the metadata's color map.
	 */
	@JavascriptInterface
	public String getClrMap(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		JSONArray clrMap = new JSONArray();
		if (mobiChartMetaData != null)
			clrMap = mobiChartMetaData.getClrMap();

		return clrMap.toString();
	}

	@Override
	@JavascriptInterface
	public String getDeviceLang() {

		return super.getDeviceLang();
	}

	/**
	 * false when no chart exists, as for the Y and Y2 variants below.
	 */
	@JavascriptInterface
	public boolean getDisplayPercentForXAxis(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		boolean val = false;
		if (mobiChartMetaData != null)
			val = mobiChartMetaData.getDisplayPercentForXAxis();
		return val;
	}

	@JavascriptInterface
	public boolean getDisplayPercentForY2Axis(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		boolean val = false;
		if (mobiChartMetaData != null)
			val = mobiChartMetaData.getDisplayPercentForY2Axis();
		return val;
	}

	@JavascriptInterface
	public boolean getDisplayPercentForYAxis(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		boolean val = false;
		if (mobiChartMetaData != null)
			val = mobiChartMetaData.getDisplayPercentForYAxis();
		return val;
	}

	@JavascriptInterface
	public Document getDocument() {
		return this.document;
	}

	/**
	 * "" when there is no chart at that index.
	 */
	@JavascriptInterface
	public String getFormatString(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo, reportPartIndex);
		String formatString = "";
		if(mobiChartMetaData != null)
			formatString = mobiChartMetaData.getFormatString();
		return formatString;
	}

	/**
	 * Builds a positioned container holding a GeoMapFragment, or returns null when the maps
	 * library class cannot be loaded. In that case the part's type is switched to VIEWUNSUPPORTED
	 * and isGeoMapSupported is cleared, and getPageView shows a placeholder instead.
	 */
	@JavascriptInterface
	public FrameLayout getGeoMapView(Table reportPart,
			ScreenParam screenParamPortrait, ScreenParam screenParamLandscape,
			int pageNo, int blockId, int sizeOfReportPartList) {

		try {

			Class.forName("com.google.android.gms.maps.SupportMapFragment");
		} catch (NoClassDefFoundError e) {
			reportPart.setType(SQLiteDBConstants.ReportMetaData.VIEWUNSUPPORTED);
			isGeoMapSupported = false;
			return null;
		} catch (ClassNotFoundException e) {
			reportPart.setType(SQLiteDBConstants.ReportMetaData.VIEWUNSUPPORTED);
			isGeoMapSupported = false;
			return null;
		}

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		final FrameLayout parent = new FrameLayout(activity);
		boolean gotBtn = false;
		int screenHeight = this.screenHeight;
		// In report part full screen, the height base grows by 32 times the value from
		// UIUtility.getDeviceDensityDPI; this local copy hides the field.
		if (((MobiReportHolder) activity).getIsReportPartFullScreen())
			screenHeight += (int) (32 * UIUtility.getDeviceDensityDPI(activity));

		final boolean rotate = getOrientation();
		int x, y, width, height;

		// Bounds are fractions of the screen. Example: landscape x 0.1 and width 0.5 on a 1280
		// pixel wide screen give x 128 and width 640.
		if (rotate) {
			x = (int) (screenParamLandscape.getX() * screenWidth);
			y = (int) (screenParamLandscape.getY() * screenHeight);
			width = (int) (screenParamLandscape.getWidth() * screenWidth);
			height = (int) (screenParamLandscape.getHeight() * screenHeight);
		} else {
			x = (int) (screenParamPortrait.getX() * screenWidth);
			y = (int) (screenParamPortrait.getY() * screenHeight);
			width = (int) (screenParamPortrait.getWidth() * screenWidth);
			height = (int) (screenParamPortrait.getHeight() * screenHeight);
		}

		// In right-to-left layouts the part is placed at the mirror of its horizontal offset.
		if (isRTL()) {
			// Continuing the example: 1280 - 128 - 640 = 512.
			x = screenWidth - x - width;
		}

		// The fragment receives the fractional bounds for both orientations so it can lay itself
		// out again after rotation.
		final float xLandscape, yLandScape, widthLandScape, heightLandscape, xPortrait, yPortrait, widthPortrait, heightPortrait;
		xLandscape = screenParamLandscape.getX();
		yLandScape = screenParamLandscape.getY();
		widthLandScape = screenParamLandscape.getWidth();
		heightLandscape = screenParamLandscape.getHeight();
		xPortrait = screenParamPortrait.getX();
		yPortrait = screenParamPortrait.getY();
		widthPortrait = screenParamPortrait.getWidth();
		heightPortrait = screenParamPortrait.getHeight();
		int currentFrgId = 0;

		FrameLayout.LayoutParams frgParam = new FrameLayout.LayoutParams(width,
				height);
		parent.setClickable(true);
		parent.setLayoutParams(frgParam);
		parent.setX(x);
		parent.setY(y);
		currentFrgId = mapRPCounter;
		parent.setId(currentFrgId);
		Bundle fragBundle = new Bundle();
		Fragment geoMapFragment = new GeoMapFragment();

		((GeoMapFragment) geoMapFragment).setMobileDesign(true);
		((GeoMapFragment) geoMapFragment)
				.setFullScreen(((MobiReportHolder) activity)
						.getIsReportPartFullScreen());
		((GeoMapFragment) geoMapFragment).setxLandscape(xLandscape);
		((GeoMapFragment) geoMapFragment).setyLandscape(yLandScape);
		((GeoMapFragment) geoMapFragment).setLandScapeWidth(widthLandScape);
		((GeoMapFragment) geoMapFragment).setLandScapeHeight(heightLandscape);
		((GeoMapFragment) geoMapFragment).setxPortrait(xPortrait);
		((GeoMapFragment) geoMapFragment).setyPortrait(yPortrait);
		((GeoMapFragment) geoMapFragment).setPortraitWidth(widthPortrait);
		((GeoMapFragment) geoMapFragment).setPortraitHeight(heightPortrait);
		((GeoMapFragment) geoMapFragment).setRepPartID(blockId);
		((GeoMapFragment) geoMapFragment).mapTable = (MapMetaData) reportPart;
		((GeoMapFragment) geoMapFragment).geoDocId = document.getId();
		// The bundle passed as arguments is empty; all settings go through the setters above.
		geoMapFragment.setArguments(fragBundle);
		parent.setOnTouchListener((View.OnTouchListener) geoMapFragment);
		// The transaction places the fragment into the container whose id was just set. commit()
		// runs later, by which time getPageView has added the container to the page.
		activity.getSupportFragmentManager().beginTransaction()
				.add(currentFrgId, geoMapFragment).commit();
		mapRPCounter++;
		gotBtn = hasReportPartAction(-1, -1, blockId);

		final int lastCellWidth = width;
		ImageView actionView = null;
		// A lone part in full screen gets the actions button when it has filters and exit full
		// screen otherwise. Outside full screen it gets the filter button only when it has
		// filters, else none and actionView stays null. With several parts it gets actions or full
		// screen.
		if (sizeOfReportPartList == 1) {

			if (this.isFullScreen()) {
				int workFlow = gotBtn ? 0 : 2;
				actionView = getMapAction(parent, blockId, pageNo,
						lastCellWidth, workFlow);
			}

			else if (gotBtn) {
				int workFlow = 3;
				actionView = getMapAction(parent, blockId, pageNo,
						lastCellWidth, workFlow);
			}
		} else {
			int workFlow = gotBtn == true ? 0 : 1;
			actionView = getMapAction(parent, blockId, pageNo, lastCellWidth,
					workFlow);
		}
		((GeoMapFragment) geoMapFragment).setActionView(actionView);
		return parent;
	}

	/**
	 * Always false.
	 */
	@JavascriptInterface
	public boolean getIsChartTitleAvailable(int pageNo) {
		return false;
	}

	@JavascriptInterface
	public boolean getIsHierarchyChart(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData1 = getChartMetaData2(pageNo,
				reportPartIndex);
		boolean ishierarchy = false;
		if (mobiChartMetaData1 != null)
			ishierarchy = mobiChartMetaData1.getIsHierarchyChart();
		return ishierarchy;
	}

	/**
	 * true only when the release string is exactly "3.1".
	 */
	@JavascriptInterface
	public boolean getIsTablet31() {
		String sdkver = android.os.Build.VERSION.RELEASE;
		if (sdkver.equals("3.1"))
			return true;
		else
			return false;
	}

	@JavascriptInterface
	public String getLegendValue() {
		return this.legendValue;
	}

	/**
	 * Builds a framed placeholder with a message, inset 5 pixels on every side. Example: a 300x200
	 * bound gives a 290x190 frame. The theme is re-read from preferences here rather than taken
	 * from the field. It also closes the progress dialog and may add an action button.
	 */
	@JavascriptInterface
	public CustomFrameLayout getNotSupportedView(
			ScreenParam screenParamPortrait,
			ScreenParam screenParamLandscape, boolean isRefreshEnabled,
			int blockId, int pageNo) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		int theme = preferences.getInt("theme", 0);
		final CustomFrameLayout parent = new CustomFrameLayout(activity);
		final boolean rotate = getOrientation();
		parent.setScreenParamLandscape(screenParamLandscape);
		parent.setScreenParamPortrait(screenParamPortrait);
		int x, y, width, height;

		if (rotate) {
			x = (int) (screenParamLandscape.getX() * screenWidth);
			y = (int) (screenParamLandscape.getY() * screenHeight);
			width = (int) (screenParamLandscape.getWidth() * screenWidth);
			height = (int) (screenParamLandscape.getHeight() * screenHeight);

		} else {
			x = (int) (screenParamPortrait.getX() * screenWidth);
			y = (int) (screenParamPortrait.getY() * screenHeight);
			width = (int) (screenParamPortrait.getWidth() * screenWidth);
			height = (int) (screenParamPortrait.getHeight() * screenHeight);
		}

		if (isRTL()) {
			x = screenWidth - x - width;
		}

		FrameLayout.LayoutParams frmLayoutParams = new FrameLayout.LayoutParams(
				width - 10, height - 10);
		frmLayoutParams.leftMargin = 5;
		frmLayoutParams.topMargin = 5;
		frmLayoutParams.rightMargin = 5;
		frmLayoutParams.bottomMargin = 5;
		parent.setLayoutParams(frmLayoutParams);

		if (theme == 0)
			parent.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.iv_table_bkg));
		else
			parent.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.gr_table_bkg));
		parent.setX(x);
		parent.setY(y);

		TextView txt = new TextView(activity);
		// Message order: limit exceeded when both chart flags are false; otherwise refresh when
		// isRefreshEnabled (sections pass true); otherwise unsupported geo map; otherwise generic
		// unsupported content.
		if (isChartSupported == false && isContentNotSupported == false)
			txt.setText(activity.getResources().getString(
					R.string.content_data_exceeding_limit));
		else {
			if (isRefreshEnabled)
				txt.setText(activity.getResources().getString(
						R.string.refresh_to_view_content));

			else if (!isGeoMapSupported)
				txt.setText(activity.getResources().getString(
						R.string.geomap_not_supported));
			else
				txt.setText(activity.getResources().getString(
						R.string.content_not_supported));
		}

		// The flags are reset here, after they have picked the message, so the next report part
		// starts from "supported".
		isChartSupported = true;
		isContentNotSupported = false;
		isGeoMapSupported = true;

		if (theme == 0)
			txt.setTextColor(activity.getResources()
					.getColor(R.color.black));
		else
			txt.setTextColor(activity.getResources()
					.getColor(R.color.white));
		txt.setGravity(Gravity.CENTER);
		parent.addView(txt);
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
		parent.setReportPartId(blockId);

		// The return value is ignored; the call's result is read through hasReportPartFilters on
		// the next line, and if set a workFlow 0 actions button is added with the non-free-cell
		// offset.
		hasReportPartAction(-1, -1, blockId);
		if (hasReportPartFilters) {
			int workFlow = 0;
			getTableAction(parent, blockId, pageNo, width, workFlow, false);
		}

		return parent;
	}

	/**
	 * Splits on ';' and sorts the pieces lexicographically. Every piece except the last is
	 * trimmed. Example: "b;a; c" gives "b", "a", " c" and sorts to [" c", "a", "b"], since the
	 * untrimmed space sorts first. An empty string gives [""], and a trailing ';' adds an empty
	 * last element.
	 */
	@JavascriptInterface
	public String[] getOrderedArray(String str) {
		StringBuffer strbuf = new StringBuffer();
		ArrayList<String> arr = new ArrayList<String>();

		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == ';') {
				arr.add(strbuf.toString().trim());
				strbuf = new StringBuffer();
			}

			else
				strbuf.append(str.charAt(i));
		}
		arr.add(strbuf.toString());

		String[] orderedarr = new String[arr.size()];
		for (int j = 0; j < arr.size(); j++) {
			orderedarr[j] = arr.get(j);
		}
		Arrays.sort(orderedarr);
		return orderedarr;
	}

	@JavascriptInterface
	@Override
	public boolean getOrientation() {
		return super.getOrientation();
	}

	/**
	 * With webChartToBeInflated true, the page is rebuilt from scratch. With false, existing views
	 * stay and only free cells are added again, because every other case is guarded by the flag.
	 * Filter checks and the part count still run in both modes.
	 */
	@JavascriptInterface
	@Override
	public void getPageView(final CustomFrameLayout pageView, boolean webChartToBeInflated) {
		// Clearing the page's chart list and views first keeps chart indices starting at 0 and
		// avoids duplicates when a page is rebuilt.
		if (webChartToBeInflated) {
			List<MobiChartMetaData> mobiChartMetaData = getChartMetaDataList(pageView.getPageNo());
			if (mobiChartMetaData != null)
				mobiChartMetaData.clear();
			pageView.removeAllViews();
		}

		ArrayList<ReportPartBound> allReportPartBounds = new ArrayList<ReportPartBound>();
		// Lines of the layout page are flattened into one list before sorting.
		for (ArrayList<ReportPartBound> lines : autoLayoutHandler.getPageInfos().get(pageView.getPageNo()).getLines())
			allReportPartBounds.addAll(lines);

		ArrayList<ReportPartBound> sortedReportPartBounds = sortNativeandWebReportPartBounds(allReportPartBounds);

		// true until the shared chart web view has been added to the page
		boolean isWebViewInflated = true;
		WebView mWebview = null;

		int total = 0;
		for (ReportPartBound reportPartBound : sortedReportPartBounds) {
			// Bounds with a spanned-for value are skipped entirely and are not counted.
			if (reportPartBound.getSpannedFor() != null) {
				continue;
			}
			total += 1;

			int blockId = reportPartBound.getKey();
			((MobiReportHolder) activity).checkForFilters(blockId);
			Table reportPart = null;
			FreeCell freeCell = null;
			// ECELL bounds are looked up among free cells, all others among tables. A bound found
			// in neither still counts in total but adds no view.
			if (reportPartBound.getViewType() == LayoutConstants.ECELL) {
				freeCell = getReportPartFreeCell(blockId);
			} else {
				reportPart = getReportPart(blockId);
			}

			if (reportPart != null || freeCell != null) {
				int reportPartType = 0;
				if (reportPart != null) {

					reportPartType = reportPart.getType();

				} else
					reportPartType = freeCell.getType();

				// The switch uses the part's own type, not the bound's view type, so a geo map
				// changed to VIEWUNSUPPORTED falls into the default placeholder.
				switch (reportPartType) {
				// free cell
				case SQLiteDBConstants.ReportMetaData.FREECELL:
					pageView.addView(getFreeCellView(freeCell, reportPartBound));
					break;
				// Sections always show the placeholder with the refresh message.
				case SQLiteDBConstants.ReportMetaData.SECTION:
					if (webChartToBeInflated) {
						ScreenParam screenParamPortrait = new ScreenParam(reportPartBound.getCurX(),
								reportPartBound.getCurY(), reportPartBound.getCurWidth(),
								reportPartBound.getCurHeight());
						ScreenParam screenParamLandscape = new ScreenParam(reportPartBound.getCurXLandscape(),
								reportPartBound.getCurYLandscape(), reportPartBound.getCurWidthLandscape(),
								reportPartBound.getCurHeightLandscape());
						pageView.addView(getNotSupportedView(screenParamPortrait, screenParamLandscape, true,
								blockId, pageView.getPageNo()));
					}
					break;
				// native tables
				case SQLiteDBConstants.ReportMetaData.VTABLE:
					if (webChartToBeInflated) {
						reportPartBound.getCurX();
						reportPartBound.getCurY();
						ScreenParam screenParamPortrait = new ScreenParam(reportPartBound.getCurX(),
								reportPartBound.getCurY(), reportPartBound.getCurWidth(),
								reportPartBound.getCurHeight());
						ScreenParam screenParamLandscape = new ScreenParam(reportPartBound.getCurXLandscape(),
								reportPartBound.getCurYLandscape(), reportPartBound.getCurWidthLandscape(),
								reportPartBound.getCurHeightLandscape());
						// A null TableView asks for a new one. The size passed counts every bound,
						// spanned ones included, and decides which action button the table gets.
						pageView.addView(getTableView(reportPart, screenParamPortrait, screenParamLandscape,
								pageView, blockId, sortedReportPartBounds.size(), null));
					}
					break;
				case SQLiteDBConstants.ReportMetaData.HTABLE:
					if (webChartToBeInflated) {
						ScreenParam screenParamPortrait = new ScreenParam(reportPartBound.getCurX(),
								reportPartBound.getCurY(), reportPartBound.getCurWidth(),
								reportPartBound.getCurHeight());
						ScreenParam screenParamLandscape = new ScreenParam(reportPartBound.getCurXLandscape(),
								reportPartBound.getCurYLandscape(), reportPartBound.getCurWidthLandscape(),
								reportPartBound.getCurHeightLandscape());
						pageView.addView(getTableView(reportPart, screenParamPortrait, screenParamLandscape,
								pageView, blockId, sortedReportPartBounds.size(), null));
					}
					break;
				case SQLiteDBConstants.ReportMetaData.XTABLE:
					if (webChartToBeInflated) {
						ScreenParam screenParamPortrait = new ScreenParam(reportPartBound.getCurX(),
								reportPartBound.getCurY(), reportPartBound.getCurWidth(),
								reportPartBound.getCurHeight());
						ScreenParam screenParamLandscape = new ScreenParam(reportPartBound.getCurXLandscape(),
								reportPartBound.getCurYLandscape(), reportPartBound.getCurWidthLandscape(),
								reportPartBound.getCurHeightLandscape());
						pageView.addView(getTableView(reportPart, screenParamPortrait, screenParamLandscape,
								pageView, blockId, sortedReportPartBounds.size(), null));
					}
					break;
				// charts rendered in the shared web view
				case SQLiteDBConstants.ReportMetaData.PIECHART:
				case SQLiteDBConstants.ReportMetaData.BARCHART:
				case SQLiteDBConstants.ReportMetaData.LINECHART:
				case SQLiteDBConstants.ReportMetaData.VSTACKEDBAR:
				case SQLiteDBConstants.ReportMetaData.HBAR:
				case SQLiteDBConstants.ReportMetaData.BUBBLECHART:
				case SQLiteDBConstants.ReportMetaData.COMBINEDBARLINE:
				case SQLiteDBConstants.ReportMetaData.DUALCOMBINEDBARLINE:
				case SQLiteDBConstants.ReportMetaData.WATERFALLBAR:
				case SQLiteDBConstants.ReportMetaData.DUALBAR:
					if (webChartToBeInflated) {
						if (mWebview == null)
							mWebview = getWebViewForChart(pageView,
									sortedReportPartBounds, reportPartType);
						getChartView(reportPart, pageView.getPageNo(),
								reportPartBound);
						if (isChartSupported) {
							if (isWebViewInflated) {
								mWebview.setBackgroundColor(Color.TRANSPARENT);
								pageView.addView(mWebview);
								isWebViewInflated = false;
							}
						} else {
							sdmLogger.i(TAG, "Non supported chart");
							ScreenParam screenParamPortrait = new ScreenParam(reportPartBound.getCurX(),
									reportPartBound.getCurY(), reportPartBound.getCurWidth(),
									reportPartBound.getCurHeight());
							ScreenParam screenParamLandscape = new ScreenParam(reportPartBound.getCurXLandscape(),
									reportPartBound.getCurYLandscape(), reportPartBound.getCurWidthLandscape(),
									reportPartBound.getCurHeightLandscape());
							pageView.addView(getNotSupportedView(screenParamPortrait, screenParamLandscape, false,
									blockId, pageView.getPageNo()));
						}
					}
					break;
				// geo map
				case SQLiteDBConstants.ReportMetaData.GEOMAP:
					if (webChartToBeInflated) {
						ScreenParam screenParamPortrait = new ScreenParam(reportPartBound.getCurX(),
								reportPartBound.getCurY(), reportPartBound.getCurWidth(),
								reportPartBound.getCurHeight());
						ScreenParam screenParamLandscape = new ScreenParam(reportPartBound.getCurXLandscape(),
								reportPartBound.getCurYLandscape(), reportPartBound.getCurWidthLandscape(),
								reportPartBound.getCurHeightLandscape());
						// A null return means the maps library is missing and isGeoMapSupported is
						// now false, so a placeholder takes the map's place.
						FrameLayout reportPartView = getGeoMapView(reportPart, screenParamPortrait,
								screenParamLandscape, pageView.getPageNo(), blockId,
								sortedReportPartBounds.size());
						if (isGeoMapSupported)
							pageView.addView(reportPartView);
						else
							pageView.addView(getNotSupportedView(screenParamPortrait, screenParamLandscape, false,
									blockId, pageView.getPageNo()));
					}
					break;
				// JSON based charts rendered in the shared web view
				case SQLiteDBConstants.ReportMetaData.PIECHARTJSON:
				case SQLiteDBConstants.ReportMetaData.BARCHARTJSON:
				case SQLiteDBConstants.ReportMetaData.LINECHARTJSON:
				case SQLiteDBConstants.ReportMetaData.VSTACKEDBARJSON:
				case SQLiteDBConstants.ReportMetaData.HBARJSON:
				case SQLiteDBConstants.ReportMetaData.BUBBLECHARTJSON:
				case SQLiteDBConstants.ReportMetaData.COMBINEDBARLINEJSON:
				case SQLiteDBConstants.ReportMetaData.DUALCOMBINEDBARLINEJSON:
				case SQLiteDBConstants.ReportMetaData.WATERFALLBARJSON:
				case SQLiteDBConstants.ReportMetaData.DUALBARJSON:
					if (webChartToBeInflated) {
						if (mWebview == null)
							mWebview = getWebViewForChart(pageView,
									sortedReportPartBounds, reportPartType);
						getJsonChartView(reportPart, pageView.getPageNo(),
								reportPartBound);
						if (isChartSupported) {
							if (isWebViewInflated) {
								mWebview.setBackgroundColor(Color.TRANSPARENT);
								pageView.addView(mWebview);
								isWebViewInflated = false;
							}
						} else {
							sdmLogger.i(TAG, "Non supported chart");
							ScreenParam screenParamPortrait = new ScreenParam(reportPartBound.getCurX(),
									reportPartBound.getCurY(), reportPartBound.getCurWidth(),
									reportPartBound.getCurHeight());
							ScreenParam screenParamLandscape = new ScreenParam(reportPartBound.getCurXLandscape(),
									reportPartBound.getCurYLandscape(), reportPartBound.getCurWidthLandscape(),
									reportPartBound.getCurHeightLandscape());
							pageView.addView(getNotSupportedView(screenParamPortrait, screenParamLandscape, false,
									blockId, pageView.getPageNo()));
						}
					}
					break;
				default:
					if (webChartToBeInflated) {
						ScreenParam screenParamPortrait = new ScreenParam(reportPartBound.getCurX(),
								reportPartBound.getCurY(), reportPartBound.getCurWidth(),
								reportPartBound.getCurHeight());
						ScreenParam screenParamLandscape = new ScreenParam(reportPartBound.getCurXLandscape(),
								reportPartBound.getCurYLandscape(), reportPartBound.getCurWidthLandscape(),
								reportPartBound.getCurHeightLandscape());
						pageView.addView(getNotSupportedView(screenParamPortrait, screenParamLandscape, false,
								blockId, pageView.getPageNo()));
					}
					break;
				}
			}
		}

		// Stores the count of non-spanned bounds. Example: four bounds, one of them spanned, store
		// 3 for this page.
		if (reportPartCountOnPage.containsKey(pageView.getPageNo())) {
			reportPartCountOnPage.remove(pageView.getPageNo());
		}
		reportPartCountOnPage.put(pageView.getPageNo(), total);
	}

	@JavascriptInterface
	public PageZone getPageZone() {
		return this.pageZone;
	}

	/**
	 * null when no chart exists, as for the primary, secondary and shape palettes below.
	 */
	@JavascriptInterface
	public String getPallette(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		JSONArray jsonArray = null;
		if (mobiChartMetaData != null) {
			jsonArray = mobiChartMetaData.getColorPalette();
			return jsonArray.toString();
		} else
			return null;

	}

	@JavascriptInterface
	public String getPallettePrimary(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		JSONArray jsonObject = null;
		if (mobiChartMetaData != null) {
			jsonObject = mobiChartMetaData.getColorPalettePrimary();
			return jsonObject.toString();
		} else
			return null;

	}

	@JavascriptInterface
	public String getPalletteSecondary(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		JSONArray jsonObject = null;
		if (mobiChartMetaData != null) {
			jsonObject = mobiChartMetaData.getColorPaletteSecondary();
			return jsonObject.toString();
		} else
			return null;

	}

	/**
	 * Linear search of the report's tables by content id; null when none matches.
	 */
	@JavascriptInterface
	public Table getReportPart(int blockId) {
		Table reportPart = null;
		Iterator<Table> tableCellIterator = this.report.getTables().iterator();
		while (tableCellIterator.hasNext()) {
			reportPart = tableCellIterator.next();
			if (blockId == reportPart.getContentid()) {
				return reportPart;
			}
		}
		return null;
	}

	/**
	 * Returns the count stored when the page was built, or 1 for a page not built yet.
	 */
	@JavascriptInterface
	public int getReportPartCount(int pageno) {
		return reportPartCountOnPage.get(pageno) != null ? reportPartCountOnPage
				.get(pageno) : 1;

	}

	/**
	 * Counts non-spanned bounds straight from the layout, so it works before the page is built;
	 * noOfReportParts computes the same number.
	 */
	@JavascriptInterface
	public int getReportPartCountOnPage(int pageNo) {
		int reportPartCount = 0;
		for (ArrayList<ReportPartBound> lines : autoLayoutHandler
				.getPageInfos().get(pageNo).getLines()) {
			for (ReportPartBound reportPartBound : lines) {
				if (reportPartBound.getSpannedFor() != null)
					continue;
				reportPartCount++;
			}
		}

		return reportPartCount;
	}

	@JavascriptInterface
	public String getShapePallette(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		JSONArray jsonArray = null;
		if (mobiChartMetaData != null) {
			jsonArray = mobiChartMetaData.getShapePalette();
			return jsonArray.toString();
		} else
			return null;

	}

	/**
	 * Builds or updates a positioned table. A non-null mTableView reuses that view and its parent,
	 * and only the bounds and orientation fractions change. A null one creates the adapter, click
	 * handling and action button.
	 */
	@JavascriptInterface
	public FrameLayout getTableView(final Table reportPart,
			ScreenParam screenParamPortrait, ScreenParam screenParamLandscape,
			CustomFrameLayout pageView, int blockId, int sizeOfReportPartList,
			TableView mTableView) {

		Utility.setupTable(
				activity.getApplicationContext(), reportPart);
		// More rows are fetched when fewer than the total are loaded and fewer than 3 chunks are
		// in memory. Example: 500 rows, 1 header and none loaded gives 0 + 1 < 500, so the query
		// starts at row 1, the header count, when startIdxDB is 0, for up to 3 * CHUNK_SIZE rows.
		if (reportPart.getRows().size() + reportPart.getNumHeaders() < reportPart
				.getNumRows()
				&& reportPart.getRows().size() < Table.CHUNK_SIZE * 3) {
			sqLiteDBParsing
					.setQueryLimit(reportPart.getStartIdxDB() == 0 ? reportPart
							.getNumHeaders() : reportPart.getStartIdxDB(),
							Table.CHUNK_SIZE * 3);
			sqLiteDBParsing.parseTableData(reportPart.getPath(), reportPart,
					reportPart.getSortColDir(), reportPart.getFilterColDir());
		}

		// For wrapped tables every column not yet listed is added to the wrap positions. Cross
		// tables skip their header columns, and nothing is added when there are no headers.
		// Example: a cross table with 2 headers and 5 columns adds 2, 3 and 4.
		if (reportPart.isWrap()) {
			for (int colIndex = 0; colIndex < reportPart
					.getNumCols(); colIndex++) {
				if (reportPart.getWrapPos().contains(colIndex)) {
					continue;
				}
				if (reportPart.getNumHeaders() > 0) {
					if (reportPart.getType() == SQLiteDBConstants.ReportMetaData.XTABLE
							&& colIndex < reportPart
									.getNumHeaders()) {
						continue;
					} else {
						reportPart.getWrapPos().add(
								colIndex);
					}
				}
			}
		}

		int x, y, width, height;
		FrameLayout parent = null;
		int theme = PreferenceManager.getDefaultSharedPreferences(activity)
				.getInt("theme", 0);

		boolean rotate = getOrientation();

		boolean gotBtn = false;
		boolean fullScreen = ((MobiReportHolder) activity)
				.getIsReportPartFullScreen();
		int screenHeight = this.screenHeight;
		if (fullScreen)
			screenHeight += (int) (32 * UIUtility
					.getDeviceDensityDPI(activity));

		// A calculated height of -1 is treated as absent. In full screen the height is the larger
		// of the calculated height plus 5 and rows (columns for HTABLE) times the cell height,
		// capped at the screen. Example: 400 + 5 = 405 against 20 rows * 30 = 600 picks 600; a 550
		// screen then caps it to 550. Other table types have zero working height.
		int _height = reportPart.getCalculatedHeight();
		if (rotate) {
			x = (int) (screenParamLandscape.getX() * screenWidth);
			y = (int) (screenParamLandscape.getY() * screenHeight);
			width = (int) (screenParamLandscape.getWidth() * screenWidth);

			if (fullScreen) {
				int workingHeight = 0;
				if (SQLiteDBConstants.ReportMetaData.VTABLE == reportPart.getType()
						|| SQLiteDBConstants.ReportMetaData.XTABLE == reportPart.getType())
					workingHeight = reportPart.getNumRows();
				else if (SQLiteDBConstants.ReportMetaData.HTABLE == reportPart.getType())
					workingHeight = reportPart.getNumCols();

				if (_height != -1) {
					_height += 5;
					int calHeight = workingHeight
							* BIView
									.getOrgCellHeight(activity
											.getApplicationContext());
					if (_height >= calHeight) {
						height = _height;
					} else
						height = calHeight;
				} else
					height = workingHeight
							* BIView.getOrgCellHeight(activity
									.getApplicationContext());
				if (height > screenHeight) {
					height = screenHeight;
				}

			} else {
				// Outside full screen the height is the bound's fraction of the screen height,
				// capped at the screen.
				height = (int) (screenParamLandscape.getHeight() * screenHeight);
				if (height > screenHeight)
					height = screenHeight;
			}
		} else {

			x = (int) (screenParamPortrait.getX() * screenWidth);
			y = (int) (screenParamPortrait.getY() * screenHeight);
			width = (int) (screenParamPortrait.getWidth() * screenWidth);
			if (fullScreen) {
				int workingHeight = 0;
				if (SQLiteDBConstants.ReportMetaData.VTABLE == reportPart.getType()
						|| SQLiteDBConstants.ReportMetaData.XTABLE == reportPart.getType())
					workingHeight = reportPart.getNumRows();
				else if (SQLiteDBConstants.ReportMetaData.HTABLE == reportPart.getType())
					workingHeight = reportPart.getNumCols();
				if (_height != -1) {
					_height += 5;
					int calHeight = workingHeight
							* BIView
									.getOrgCellHeight(activity
											.getApplicationContext());
					if (_height >= calHeight) {
						height = _height;
					} else
						height = calHeight;
				} else
					height = workingHeight
							* BIView.getOrgCellHeight(activity
									.getApplicationContext());

				if (height > screenHeight)
					height = screenHeight;

			} else {
				height = (int) (screenParamPortrait.getHeight() * screenHeight);
				if (height > screenHeight) {
					height = screenHeight;
				}
			}
		}

		// Together with the margins below, this insets the table 5 pixels. Example: x 100 and
		// width 400 start at 105 and are 390 wide.
		width -= 10;
		height -= 5;

		// A wrapped table with exactly one data row gets nearly double height. Example: 200
		// becomes 200 + 200 - 5 = 395.
		if (reportPart.getWrapPos().size() > 0) {
			if (reportPart.getNumRows() - reportPart.getNumHeaders() == 1)
				height = height + height - 5;
		}
		FrameLayout.LayoutParams frmLayoutParams = new FrameLayout.LayoutParams(
				width, height);
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			frmLayoutParams.setMarginStart(x + 5);
		} else {
			frmLayoutParams.leftMargin = x + 5;
		}
		frmLayoutParams.topMargin = y + 5;

		frmLayoutParams.rightMargin = 5;
		frmLayoutParams.bottomMargin = 5;

		if (mTableView != null) {
			parent = (FrameLayout) mTableView.getParent();
			parent.setLayoutParams(frmLayoutParams);
		} else {
			parent = new FrameLayout(activity);
			parent.setLayoutParams(frmLayoutParams);
			parent.setPadding(1, 1, 1, 1);
			if (theme == 0)
				parent.setBackgroundResource(R.drawable.iv_table_bkg);
			else
				parent.setBackgroundResource(R.drawable.gr_table_bkg);
		}

		TableView tableView = null;

		tableView = mTableView != null ? mTableView : new TableView(
				activity.getApplicationContext(), reportPart.getType(),
				reportPart.getNumCols(), reportPart.getNumHeaders(), false,
				fullScreen, true, activity);
		tableView.setxLandscape(screenParamLandscape.getX());
		tableView.setyLandscape(screenParamLandscape.getY());
		tableView.setLandScapeWidth(screenParamLandscape.getWidth());
		tableView.setLandScapeHeight(screenParamLandscape.getHeight());
		tableView.setxPortrait(screenParamPortrait.getX());
		tableView.setyPortrait(screenParamPortrait.getY());
		tableView.setPortraitWidth(screenParamPortrait.getWidth());
		tableView.setPortraitHeight(screenParamPortrait.getHeight());
		// Element linking is decided only for new tables. If no linking form is found,
		// checkForFilters runs first and the lookup is retried. The flag is set only when a form
		// exists and the parser reports a version table.
		if (mTableView == null) {
			Form form = ((MobiReportHolder) activity)
					.getReportElementLinkingForm(blockId);
			if (form == null) {
				((MobiReportHolder) activity).checkForFilters(blockId);
				form = ((MobiReportHolder) activity)
						.getReportElementLinkingForm(blockId);
			}
			reportPart
					.setHasEleLinking(form == null || !sqLiteDBParsing.isHasVersionTable() ? false
							: true);
		}

		tableView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		final int tpe = reportPart.getType();
		final int numHeaders = reportPart.getNumHeaderCells();
		final int tableContentId = reportPart.getContentid();
		final int repPartId = blockId;
		if (mTableView == null) {

			final TableAdapter tableAdapter = new TableAdapter(activity,
					report, reportPart, sqLiteDBParsing, width,
					getPageZone());

			// The adapter counts data rows only. Example: 500 rows with 1 header gives 499.
			tableAdapter.setCount(reportPart.getNumRows()
					- reportPart.getNumHeaders());
			tableAdapter.setHeaderRows(reportPart.getHeaderRows());

			tableAdapter.setRows(0);
			// A hierarchy table restores the adapter settings of the session table saved before an
			// expand request, but only when report id, content id and name all match.
			Table table = ((MobiReportHolder) activity).getTableSession();
			if (reportPart.isHierarchy() && table != null
					&& table.getReport_id() == reportPart.getReport_id()
					&& table.getContentid() == reportPart.getContentid()
					&& reportPart.getName().equals(table.getName())) {
				tableAdapter.setAdaptorSettings(table);
			}
			tableView.setAdapter(tableAdapter);

			// Stored table actions for this document are applied when a document id exists; the
			// snapshot state decides the last argument.
			if (MobiDbUtility.isSnapShotArtifact() && docId != null)
				Utility.fetchandApplytableActions(activity, docId, report,
						blockId, tableAdapter, tableView, reportPart, true);
			else if (!MobiDbUtility.isSnapShotArtifact() && docId != null)
				Utility.fetchandApplytableActions(activity, docId, report,
						blockId, tableAdapter, tableView, reportPart, false);

			tableRedrawHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {

					case 1:
						((TableView) msg.obj)
								.onChangeRedraw(((MobiReportHolder) activity)
										.getResources().getConfiguration());
						break;
					default:
						break;
					}
				}
			};

			final TableView tableVw = tableView;
			final CustomFrameLayout pagVw = pageView;

			// Handles cell taps in order. A double-tap on a header opens the header options. A tap
			// on a hierarchy cell's image expands or collapses it. Other taps follow the cell's
			// action URL, drill, filter, or open a micro chart.
			tableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, final long id) {
					if (!isReportPartActionClicked) {

						if (!isReportPartAction) {
							BIView biView = (BIView) view;
							if (biView != null) {
								final Cell cell = biView.getCell();
								if (tableVw.isDoubleTap()) {

									// Only cells in the header row qualify, and in a cross table
									// only columns at or past the header cell count.
									if (tableVw.getTableRow().getRow()
											.getType() != Row.HEADER_ROW
											|| (tpe == SQLiteDBConstants.ReportMetaData.XTABLE && cell
													.getColIndex() < numHeaders))
										return;

									optDialogFragment = new TableHeaderOptDialog();
									optDialogFragment.showTableActions(tableVw, biView, pageZone, activity, isDocformGeoMap(), isGeofullscreen(), report, repPartId);
								} else if (cell.isHCell()
										&& tableVw.isHImgClicked()) {

									HCellAttributes hCellAttributes = cell
											.getHCellAttr();
									int sign = hCellAttributes.getSign();

									// Only signs 0 and 1 are handled; any other value ignores the
									// tap.
									if (sign != 0 && sign != 1)
										return;

									final TextView txv = (TextView) biView
											.findViewById(BIView.CONTENTVIEW_ID);

									final Drawable frameAnimation = activity
											.getResources().getDrawable(
													R.drawable.circle);
									int size = BIView
											.getOrgCellHeight(activity);
									// The spinner keeps its aspect ratio at half a cell high.
									// Example: a 40x40 drawable with a 30 pixel cell gives (40 *
									// 30) / 40 / 2 = 15 by 15. The resource is later cast to
									// AnimationDrawable, so it must be an animation list.
									frameAnimation.setBounds(
											0,
											0,
											(frameAnimation
													.getIntrinsicWidth() * size)
													/ frameAnimation
															.getIntrinsicHeight()
													/ 2, size / 2);

									// A node whose children are already cached for this table path
									// (sign 0) or a snapshot or offline table (sign 1) is toggled
									// locally by a thread with the spinner running. Otherwise a
									// server request is sent with the sign inverted (0 sends 1, 1
									// sends 0); when offline or a snapshot and uncached, a toast
									// is shown instead. Without a pid tree, or in cross tables,
									// the request path is always taken.
									if (cell.getHCellAttr().getPidtree() != null
											&& reportPart.getType() != SQLiteDBConstants.ReportMetaData.XTABLE) {
										HashMap<String, HierExpandObject> tempMap = null;
										if (((MobiContext) activity
												.getApplicationContext())
												.getHierMap() != null)
											tempMap = ((MobiContext) activity
													.getApplicationContext())
													.getHierMap().get(
															reportPart
																	.getPath());
										if (sign == 0) {
											if (tempMap == null
													|| tempMap != null
													&& tempMap.get(cell
															.getHCellAttr()
															.getPidtree()) == null) {
												if (MobiDbUtility
														.isSnapShotArtifact()
														|| ((MobiReportHolder) activity)
																.isWorkOffline()) {
													Toast.makeText(
															activity.getApplicationContext(),
															activity.getResources()
																	.getString(
																			R.string.cannot_expand_this_node),
															Toast.LENGTH_SHORT)
															.show();
													return;
												}
												((MobiReportHolder) activity)
														.setTableSession(reportPart);
												((MobiReportHolder) activity)
														.sendHierarchyRequest(
																report.getDocId(),
																report.getContentid(),
																hCellAttributes
																		.getMid(),
																hCellAttributes
																		.getSidRef(),
																sign == 0 ? 1
																		: 0,
																tableContentId,
																txv,
																frameAnimation,
																sign);
												return;
											} else {
												txv.setCompoundDrawables(
														frameAnimation, null,
														null, null);

												((AnimationDrawable) frameAnimation).start();
											}
										} else {
											if (MobiDbUtility
													.isSnapShotArtifact()
													|| ((MobiReportHolder) activity)
															.isWorkOffline()) {
												txv.setCompoundDrawables(
														frameAnimation, null,
														null, null);

												((AnimationDrawable) frameAnimation).start();
											} else {
												((MobiReportHolder) activity)
														.setTableSession(reportPart);
												((MobiReportHolder) activity)
														.sendHierarchyRequest(
																report.getDocId(),
																report.getContentid(),
																hCellAttributes
																		.getMid(),
																hCellAttributes
																		.getSidRef(),
																sign == 0 ? 1
																		: 0,
																tableContentId,
																txv,
																frameAnimation,
																sign);
												return;
											}
										}
										hierExpandCollapseThread = new HierExpanCollapseThread(
												tableVw,
												tableRedrawHandler,
												reportPart,
												activity.getApplicationContext(),
												hCellAttributes, tableAdapter,
												report.getDocId(),
												report.getContentid(),
												tableContentId, hCellAttributes
														.getMid(),
												hCellAttributes.getSidRef(), 0);
									} else {
										((MobiReportHolder) activity)
												.setTableSession(reportPart);
										((MobiReportHolder) activity)
												.sendHierarchyRequest(
														report.getDocId(),
														report.getContentid(),
														hCellAttributes
																.getMid(),
														hCellAttributes
																.getSidRef(),
														sign == 0 ? 1 : 0,
														tableContentId, txv,
														frameAnimation, sign);
										return;
									}
									hierExpandCollapseThread.start();
									return;
								} else if (cell.isHeader()
										|| cell.getScoreCardTag() == null
										|| !cell.getScoreCardTag()
												.toLowerCase(Locale.ENGLISH)
												.startsWith("mbc")
										&& !cell.getScoreCardTag()
												.toLowerCase(Locale.ENGLISH)
												.startsWith("sl")) {
									if (cell.getActionUrl() != null) {
										((MobiReportHolder) activity)
												.setSelectedSectionId(-1);

										if (cell.getActionUrl().contains(
												"sapbi://")) {

											Intent intent = new Intent(
													activity,
													HomeStartUpActivity.class);

											new ShowDialogBetweenActivities(
													activity)
													.showProgressiveDialog();
											intent.setData(Uri.parse(cell
													.getActionUrl()));
											activity.startActivity(intent);
											activity.finish();
										} else if (!((MobiReportHolder) activity)
												.getOpenDocumentClicked()) {
											((MobiReportHolder) activity)
													.setOpenDocumentClicked(true);
											((MobiReportHolder) activity)
													.sendOpenDocRequest(
															cell.getActionUrl(),
															report.getDocId());
										}
									} else if (cell.getDrillDefId() != 0) {

										((MobiReportHolder) activity)
												.performDrillOnTable(report,
														cell, tableVw, biView);
									} else {

										((MobiReportHolder) activity)
												.performFiltering(repPartId,
														tableVw, pageZone,
														cell, reportPart,
														report);
									}
								} else {
									((MobiReportHolder) activity)
											.setSelectedSectionId(-1);
									StyleDefinition styleDefinition = report
											.getStyleDefFromId(cell
													.getStyleId());
									microChart = new MicroChart(cell,
											styleDefinition);
									((MobiReportHolder) activity)
											.loadMicroChartWebViewForTablet("tablet",
													pagVw, screenWidth);

								}
							}
						} else {
							// Consumes the click that follows an action button touch, so the next
							// click acts normally.
							isReportPartAction = false;
						}
					}

				}
			});

			parent.addView(tableView);

			gotBtn = hasReportPartAction(-1, -1, blockId);

			final int lastCellWidth = width;
			// Same choice as for maps: a lone part in full screen gets actions or exit full
			// screen, a lone part outside full screen gets the filter button only when it has
			// filters (else the method returns here), and several parts get actions or full
			// screen. True is passed so the free cell offset is used.
			if (sizeOfReportPartList == 1) {
				if (this.isFullScreen()) {

					int workFlow = gotBtn == true ? 0 : 2;
					getTableAction(parent, repPartId, pageView.getPageNo(),
							lastCellWidth, workFlow, true);

				} else if (this.isFullScreen() == false && gotBtn) {
					int workFlow = 3;
					getTableAction(parent, repPartId, pageView.getPageNo(),
							lastCellWidth, workFlow, true);
				} else
					return parent;
			} else {
				int workFlow = gotBtn == true ? 0 : 1;
				getTableAction(parent, repPartId, pageView.getPageNo(),
						lastCellWidth, workFlow, true);
			}
		}

		// When an existing TableView was passed, this returns its existing parent with the new
		// layout parameters.
		return parent;
	}

	/**
	 * 0 when there is no chart at that index.
	 */
	@JavascriptInterface
	public int getZoomLevel(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		int zoomLevel = 0;
		if (mobiChartMetaData != null)
			zoomLevel = mobiChartMetaData.getZoomLevel();
		return zoomLevel;
	}

	@JavascriptInterface
	public CustomProgressDialog getmProgress() {
		return mProgress;
	}

	/**
	 * Reports whether an input form filters this block, and also stores the answer in
	 * hasReportPartFilters. A blockId of -1 is first resolved from the chart at the page and
	 * index, and stays -1 when no chart exists. Forms of this report that target the block
	 * directly are checked first. When the activity reports sections, targets on any enclosing
	 * section count too.
	 */
	@JavascriptInterface
	public boolean hasReportPartAction(int pageNo, int reportPartIndex, int blockId) {
		if (blockId == -1) {
			MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
					reportPartIndex);
			if (mobiChartMetaData != null)
				blockId = (mobiChartMetaData.getRepPartId());
			else
				blockId = -1;
		}
		hasReportPartFilters = false;
		ArrayList<Form> formCollection = document.getForms();
		for (int i = 0; i < formCollection.size(); i++) {
			Form form = formCollection.get(i);
			ArrayList<FormTarget> formtargets = form.getFormTargets();
			int reportId = form.getReportId();
			Iterator<FormTarget> formTargetIterator = formtargets.iterator();

			while (formTargetIterator.hasNext()) {
				FormTarget formTarget = formTargetIterator.next();
				if (reportId == report.getContentid()
						&& formTarget.getBlockId().equals(
								Integer.toString(blockId))) {
					// A form without a widget, or with a "BLOCK" widget, counts only if the
					// activity holds linking filters for its element, or if a document filter
					// element matches report, block, "inputform" type and element id. Any other
					// widget type counts at once.
					if (form.getFormWidget() == null
							|| form.getFormWidget().getWidgetType()
									.equals("BLOCK")) {
						if ((((MobiReportHolder) activity)
								.getReportElementLinkingFilters(form
										.getElementId())) == null) {
							Iterator<FilterElement> filters = document
									.getFilterElements()
									.iterator();
							while (filters.hasNext()) {
								FilterElement filter = filters.next();
								if (filter.getReportId() == report
										.getContentid()
										&& filter.getBlockId().equals(
												Integer.toString(blockId))
										&& filter.getCustomType().equals(
												"inputform")
										&& filter.getCustomId().equals(
												form.getElementId())) {
									hasReportPartFilters = true;
									break;
								}
							}
						} else {
							hasReportPartFilters = true;
						}
					} else {
						hasReportPartFilters = true;
					}

					if (hasReportPartFilters)
						break;
				} else if (((MobiReportHolder) activity).isHasSection()) {
					// Collect the ids of all enclosing sections of the block
					ArrayList<String> sectionsList = new ArrayList<String>();
					String newBlockId = Integer.toString(blockId);
					while (newBlockId != null) {
						SQLiteDBHandler sqLiteDBHandler = SQLiteDBHandler
								.getInstance(
										activity.getApplicationContext(), docId);
						int parentId = sqLiteDBHandler.getParentId(newBlockId,
								report.getContentid());
						if (parentId != -1) {
							newBlockId = sqLiteDBHandler.getBlockId(
									report.getContentid(), parentId);
							if (newBlockId != null)
								sectionsList.add(newBlockId);
						} else {
							newBlockId = null;
						}
					}

					if (reportId == report.getContentid()) {
						if (sectionsList.contains(formTarget.getBlockId())) {
							if (form.getFormWidget() == null
									|| form.getFormWidget().getWidgetType()
											.equals("BLOCK")) {
								if ((((MobiReportHolder) activity)
										.getReportElementLinkingFilters(form
												.getElementId())) == null) {
									Iterator<FilterElement> filters = document
											.getFilterElements()
											.iterator();
									while (filters.hasNext()) {
										FilterElement filter = filters.next();
										if (filter.getReportId() == report
												.getContentid()
												&& filter.getBlockId().equals(
														formTarget.getBlockId())
												&& filter.getCustomType()
														.equals("inputform")
												&& filter.getCustomId().equals(
														form.getElementId())) {
											hasReportPartFilters = true;
											break;
										}
									}
								} else {
									hasReportPartFilters = true;
								}
							} else {
								hasReportPartFilters = true;
							}
						}
					}
				}
				if (hasReportPartFilters)
					break;
			}

			if (hasReportPartFilters) {
				break;
			}
		}

		return hasReportPartFilters;
	}

	/**
	 * false when no chart exists.
	 */
	@JavascriptInterface
	public boolean ifMultiSeries(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData1 = getChartMetaData2(pageNo,
				reportPartIndex);
		boolean multiSeriesCharts = false;
		if (mobiChartMetaData1 != null)
			multiSeriesCharts = mobiChartMetaData1.checkIfMultiSeriesCharts();
		return multiSeriesCharts;
	}

	/**
	 * Builds the page container for a position. On the page whose report part is shown full
	 * screen, the activity's executeFS fills it; otherwise getPageView builds it with charts. The
	 * container is added to the pager only when the position is in range but is returned either
	 * way; isViewFromObject relies on this object being the view itself, and destroyItem casts it
	 * back to CustomFrameLayout.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		sdmLogger.i(TAG,
				"Get each page view, page number called  : " + position);

		final CustomFrameLayout pageView = new CustomFrameLayout(
				activity.getApplicationContext(), position);
		pageView.setBackgroundColor(Color.TRANSPARENT);
		pageView.setLayoutParams(new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));

		if (position < pageCount) {

			if (((MobiReportHolder) activity).getIsReportPartFullScreen()
					&& ((MobiReportHolder) activity)
							.getActionOnReportPartPageNo() == position)
				((MobiReportHolder) activity).executeFS(pageView);
			else
				getPageView(pageView, true);

			((ViewPager) container).addView(pageView);
		}
		return pageView;
	}

	/**
	 * false when no chart exists.
	 */
	@JavascriptInterface
	public boolean isCombinationChart(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		boolean bool = false;
		if (mobiChartMetaData != null)
			bool = mobiChartMetaData.isCombinationChart();

		return bool;
	}

	/**
	 * Constant false, passed to the table header options dialog together with isGeofullscreen,
	 * which is constant true.
	 */
	@JavascriptInterface
	public boolean isDocformGeoMap() {
		return false;
	}

	@JavascriptInterface
	public boolean isFullScreen() {
		return ((MobiReportHolder) activity).getIsReportPartFullScreen();
	}

	@JavascriptInterface
	public boolean isGeofullscreen() {
		return true;
	}

	@JavascriptInterface
	public boolean isMultiMeasureChart(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		boolean multiMeasures = false;
		if (mobiChartMetaData != null)
			multiMeasures = mobiChartMetaData.getMultiMeasures();
		return multiMeasures;
	}

	/**
	 * Always false.
	 */
	@JavascriptInterface
	public boolean isRangeSelector() {
		return false;
	}

	/**
	 * Used by the map and placeholder builders to mirror horizontal positions.
	 */
	@JavascriptInterface
	public boolean isRTL() {
		return UIUtility.isRTL(activity.getApplicationContext());
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	/**
	 * Unlike the other boolean getters, the three axis checks default to true when no chart
	 * exists.
	 */
	@JavascriptInterface
	public boolean isxAxisVisible(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		boolean xAxisVisible = true;
		if (mobiChartMetaData != null)
			xAxisVisible = mobiChartMetaData.isxAxisLineVisible();
		return xAxisVisible;
	}

	@JavascriptInterface
	public boolean isyAxis2Visible(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		boolean yAxis2Visible = true;
		if (mobiChartMetaData != null)
			yAxis2Visible = mobiChartMetaData.isyAxis2LineVisible();
		return yAxis2Visible;
	}

	@JavascriptInterface
	public boolean isyAxisVisible(int pageNo, int reportPartIndex) {
		MobiChartMetaData mobiChartMetaData = getChartMetaData2(pageNo,
				reportPartIndex);
		boolean yAxisVisible = true;
		if (mobiChartMetaData != null)
			yAxisVisible = mobiChartMetaData.isyAxisLineVisible();
		return yAxisVisible;
	}

	/**
	 * Lets the chart script write its errors into the app log at error level.
	 */
	@JavascriptInterface
	public void logChartsData(String errorMsg) {
		sdmLogger.e(TAG, errorMsg);
	}

	@JavascriptInterface
	public int noOfReportParts(int pageNo) {
		int currentReportPartId = 0;
		for (ArrayList<ReportPartBound> row : autoLayoutHandler
				.getPageInfos().get(pageNo).getLines()) {
			for (ReportPartBound reportPartBound : row) {
				if (reportPartBound.getSpannedFor() == null) {
					currentReportPartId += 1;
				}
			}
		}
		return currentReportPartId;
	}

	/**
	 * Ignored when the script passes "undefined". The loop's counter always equals i, so it picks
	 * the chart at position index. An index out of range leaves repPartId -1 and metadata null,
	 * and the activity still receives them with the result of getReportPart(-1).
	 */
	@JavascriptInterface
	public void performDrillOnDocument(String chartObjsjsonString, int index,
			int pageNo) {

		int repPartId = -1;

		if (!chartObjsjsonString.equals("undefined")) {
			MobiChartMetaData metaData = null;
			List<MobiChartMetaData> chartsList = getChartMetaDataList(pageNo);
			if (chartsList != null) {
				byte chartIndex = 0;
				for (int i = 0; i < chartsList.size(); i++) {
					if (chartIndex == index) {
						repPartId = chartsList.get(i).getRepPartId();
						metaData = chartsList.get(i);
						break;
					}
					chartIndex++;
				}
			}
			Table reportPart = getReportPart(repPartId);

			((MobiReportHolder) activity).performDrillOnChart(
					chartObjsjsonString, repPartId, reportPart, metaData,
					report);
		}

	}

	/**
	 * Nothing is saved, and saveState returns null, so the pager has no adapter state to restore.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	/**
	 * Swaps in a new layout, recounts pages and reloads the document, page zone and screen size
	 * through initDocument.
	 */
	@JavascriptInterface
	public void setAutoLayoutHandler(AutoLayoutHandler autoLayoutHandler) {
		this.autoLayoutHandler = autoLayoutHandler;
		this.pageCount = autoLayoutHandler.getPageInfos().size();
		initDocument();
	}

	@JavascriptInterface
	public void setLegendValue(String legendValue) {
		this.legendValue = legendValue;
	}

	/**
	 * The only way to clear the flag that action button touches set; table clicks stay disabled
	 * until it is cleared.
	 */
	@JavascriptInterface
	public void setReportPartActionClicked(boolean isReportPartActionClicked) {
		this.isReportPartActionClicked = isReportPartActionClicked;
	}

	/**
	 * Runs the drill directly through performDrillOnDocument with the same arguments.
	 */
	@JavascriptInterface
	public void showDrillDialog(final String chartObjsjsonString,
			final int index, final int pageNo) {
		performDrillOnDocument(chartObjsjsonString, index, pageNo);
	}

	@Override
	public void startUpdate(View container) {
	}
}
