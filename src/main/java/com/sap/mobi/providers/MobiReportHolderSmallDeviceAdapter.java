package com.sap.mobi.providers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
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
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.sap.mobi.data.model.Form;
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
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.geo.GeoMapFragment;
import com.sap.mobi.geo.MapMetaData;
import com.sap.mobi.layout.AutoLayoutHandler;
import com.sap.mobi.layout.PageInfo;
import com.sap.mobi.layout.ReportPartBound;
import com.sap.mobi.logger.ChartDataContext;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.threads.HierExpanCollapseThread;
import com.sap.mobi.ui.CustomProgressDialog;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.ui.MobiReportHolder;
import com.sap.mobi.ui.ShowDialogBetweenActivities;
import com.sap.mobi.ui.TableHeaderOptDialog;
import com.sap.mobi.utils.CustomFrameLayout;
import com.sap.mobi.utils.CustomViewPager;
import com.sap.mobi.utils.CustomWebView;
import com.sap.mobi.utils.CustomWebViewClient;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pager adapter for small screens that shows one report part per page, in the order the auto
 * layout lists them. It also serves as the JavaScript bridge for the chart pages it loads.
 */
public class MobiReportHolderSmallDeviceAdapter extends MobiReportHolderAdapter {
	private String TAG = "MobiReportHolderSmallDeviceAdapter";

	private int numberOfTables;

	private CustomProgressDialog mProgress;
	private SQLiteDBParsing sqLiteDBParsing;
	private Report report;

	private String legendValue = null;
	private Document document;
	private PageZone pageZone;
	private AutoLayoutHandler autoLayoutHandler;

	/** Sequence of content Ids as they are to be rendered */
	private ArrayList<Integer> reportPartSequence = new ArrayList<Integer>();

	private boolean isChartSupported = true;
	private boolean isContentNotSupported = false;
	private boolean isGeoMapSupported = true;
	Handler tableRedrawHandler = null;
	HierExpanCollapseThread hierExpandThread = null;
	private int currentPageNumber;
	public static int mapRPCounter = 10000;
	private boolean isDocformGeoMap;
	private boolean isGeofullscreen;
	private HashMap<Integer, Integer> pageNumberMap = new HashMap<Integer, Integer>();
	private boolean rangeSelector;
	private boolean isPieChart = false;
	private AlertDialog alertDialog;
	public TableHeaderOptDialog optDialogFragment = null;
	private String docId;

	/**
	 * Content ids are collected before getNumberOfPages runs, because the page count is read from
	 * the size of that list.
	 */
	public MobiReportHolderSmallDeviceAdapter(FragmentActivity act, AutoLayoutHandler autoLayoutHandler, SQLiteDBParsing sqLiteDBParsing,
			String docId) {
		this.docId = docId;
		activity = act;
		this.autoLayoutHandler = autoLayoutHandler;
		this.sqLiteDBParsing = sqLiteDBParsing;
		sdmLogger = SDMLogger.getInstance(activity);
		createReportpartSequence();
		getNumberOfPages();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(act);
		theme = preferences.getInt("theme", 0);
	}

	/**
	 * Appends every part key page by page and line by line, so pager position N maps to
	 * reportPartSequence.get(N). Calling this again without clearing the list first would add
	 * every id a second time.
	 */
	private void createReportpartSequence() {
		for (PageInfo pageInfo : autoLayoutHandler.getPageInfos()) {
			for (ArrayList<ReportPartBound> lines : pageInfo.getLines()) {
				for (ReportPartBound reportpartBound : lines) {
					reportPartSequence.add(reportpartBound.getKey());
				}
			}
		}
	}

	/**
	 * Builds the chart view for the given table.
	 * 
	 * @param table
	 * 
	 * @return FrameLayout
	 */
	private FrameLayout getChartView(Table table, PageZone pageZone, int position, boolean isFreeCell) {
		// This changes the stored screen height, not a local copy. Each call adds 90 times
		// getDeviceDensityDPI, and the value stays raised until getPageView reads the display size
		// again.
		screenHeight += (int) (UIUtility.getDeviceDensityDPI(activity) * 90.0);
		FrameLayout rl = new FrameLayout(activity);
		// The isFreeCell argument is true when the page has no free cells. Only when free cells
		// are present does the chart move down 55 px to leave room for them.
		if (!isFreeCell) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, screenHeight - 55);
			lp.leftMargin = 0;
			lp.topMargin = 55;
			lp.rightMargin = 0;
			lp.bottomMargin = 0;
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			rl.setLayoutParams(lp);
		} else {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, screenHeight);
			lp.leftMargin = 0;
			lp.topMargin = 0;
			lp.rightMargin = 0;
			lp.bottomMargin = 0;
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			rl.setLayoutParams(lp);
		}

		MobiChartMetaData chartMetaData = null;

		List<Row> rowData = table.getRows();

		ArrayList<String> chartAxisHash = new ArrayList<String>();
		int tableType = table.getType();

		// Only types below 1000 take axis labels from the first header row, and that row must
		// exist. Types from 1000 up use the JSON metadata class instead.
		if (tableType < 1000) {
			for (int index = 0; index < table.getHeaderRows().get(0).getCells().size(); index++)
				chartAxisHash.add(table.getHeaderRows().get(0).getCells().get(index).getText());
		}

		String chartType = ChartDataContext.getChartType(tableType);

		String contentid = Integer.toString(table.getContentid());

		List<ChartProperties> chartProperties = table.getChartProperties();

		if (tableType < 1000)
			chartMetaData = new MobiChartMetaData(activity);
		else
			chartMetaData = new MobiJsonChartMetaData(activity);

		// rowData.get(0) needs at least one data row. More than two cells in that row marks the
		// chart as multi-chart, except for pie charts.
		if (rowData.get(0).getCells().size() > 2 && !chartType.equals("pie"))
			chartMetaData.setIfMultiCharts(true);
		chartMetaData.setTableData(table);
		chartMetaData.setHeaderRow(table.getHeaderRows());
		chartMetaData.setTableId(contentid);

		chartMetaData.setPageZoneElements(pageZone);
		chartMetaData.setChartAxisLabels(chartAxisHash);
		chartMetaData.setChartProperties(chartProperties);
		chartMetaData.setChartType(chartType);
		chartMetaData.setIsHierarchyChart(table.isHierarchy());
		chartMetaData.setChartJsonData((ArrayList<Row>) rowData);

		// When the data sets are rejected, the metadata is never registered. The bridge getters
		// then return their defaults for this content id, and getPageView shows the not-supported
		// view.
		isChartSupported = chartMetaData.setChartDataSets();
		isContentNotSupported = chartMetaData.getContentNotSupported();
		chartMetaData.setCatagoryColumn("product");
		// Stored inverted, so the metadata flag is true only when free cells sit above the chart.
		// getWebViewDim uses this flag to subtract the same 55 px.
		chartMetaData.setFreeCell(!isFreeCell);
		if (isChartSupported) {
			chartMetaData.setMobileCharts();
			getChartMetaDataList(Integer.parseInt(contentid)).add(chartMetaData);
		}
		// Theme 0 and theme 1 pick the light and dark chart pages. Any other theme value leaves
		// the path empty.
		String webViewPath = "";
		int theme = getTheme();
		if (theme == 0)
			webViewPath = "www/makitfiles/makit_mobile.html";
		else if (theme == 1)
			webViewPath = "www/makitfiles/makit_mobile_black.html";
		WebView webView = null;
		// The custom WebView subclass is used only from API 16 (JELLY_BEAN) on. Older releases get
		// the plain WebView.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			webView = new CustomWebView(activity.getApplicationContext());
		} else {
			webView = new WebView(activity.getApplicationContext());
		}
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		webView.getSettings().setAllowFileAccessFromFileURLs(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		// Exposes this adapter to the page script under the bridge name. From API 17 on, only the
		// methods marked @JavascriptInterface can be called from the page.
		webView.addJavascriptInterface(this, "makitConnecter");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);

		webView.getSettings().setBuiltInZoomControls(true);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.requestFocusFromTouch();
		String dbPath = activity.getDir("makitDB", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDatabasePath(dbPath);
		webView.setWebViewClient(new CustomWebViewClient(table.getContentid(), false, mProgress));

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
					long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Raises the quota to a fixed 4 * 1024 * 1024 = 4194304 bytes, whatever size the
				// page asks for.
				long dbQuotaSize = 4 * 1024 * 1024;
				quotaUpdater.updateQuota(dbQuotaSize);
			}

			/**
			 * Dismisses the progress dialog once the page is fully loaded.
			 * 
			 * @param view
			 *            The WebView that is initiating the callback.
			 * @param progress
			 *            The current progress status.
			 */
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100 && mProgress != null && mProgress.isShowing())
					mProgress.dismiss();
			}
		});

		// The asset folder is the base URL, so relative script and style references in the loaded
		// HTML resolve against the bundled files.
		webView.loadDataWithBaseURL("file:///android_asset/www/makitfiles/",
				getHtmlFileAsString(webViewPath, table.getContentid()), "text/html", "UTF-8", null);
		rl.addView(webView);
		return rl;
	}

	/**
	 * This method gets if the free cell is assigned a report part.
	 * 
	 * @param reportPartName
	 *            name of the report part
	 * @param sectionRpOnly
	 * 
	 * @return FreeCell: freecell which are assigned to given report part
	 */
	private List<FreeCell> getFreeCellReportPartOnPosition(String reportPartName, boolean sectionRpOnly) {
		List<FreeCell> freeCellList = new ArrayList<FreeCell>();

		// Collects at most two free cells. A section free cell counts only when sectionRpOnly is
		// set. Any other free cell counts only when its decoded action URL has an attachedto value
		// equal to reportPartName.
		for (FreeCell freeCell : report.getFreeCells()) {

			if (freeCell.isSectionRP() && sectionRpOnly) {
				freeCellList.add(freeCell);
			} else if (freeCell.getActionUrl() != null && freeCell.getActionUrl().contains("attachedto")) {
				String actionUrl = null;
				try {
					actionUrl = URLDecoder.decode(freeCell.getActionUrl(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// When decoding fails, actionUrl stays null and this free cell is skipped.
					sdmLogger.e(TAG, e.getLocalizedMessage());
				}
				if (actionUrl != null) {
					String[] cellProps = actionUrl.split("&");
					for (int i = 0; i < cellProps.length; ++i) {
						if (cellProps[i].contains("attachedto")) {
							String[] attachedToArr = cellProps[i].split("=");
							if (attachedToArr.length > 1) {
								// Quotes are removed before comparing. For example,
								// "x=1&attachedto='Sales'" matches the report part name Sales.
								attachedToArr[1] = attachedToArr[1].replaceAll("'", "");
								if (attachedToArr[1].equals(reportPartName)) {
									freeCellList.add(freeCell);
									break;
								}
							}
						}
					}
				}
			}
			// The scan stops at two matches, because a page lays out at most two free cells side
			// by side.
			if (freeCellList.size() == 2)
				break;
		}
		// Puts the cell with the smaller x offset first, so the left cell is drawn first and the
		// right cell second.
		if (freeCellList.size() == 2) {
			if (freeCellList.get(0).getXoffset() > freeCellList.get(1).getXoffset()) {
				FreeCell temp = freeCellList.get(1);
				freeCellList.set(1, freeCellList.get(0));
				freeCellList.set(0, temp);
			}
		}

		return freeCellList;
	}

	/**
	 * Sets the freecell view on a free cell layout.
	 * 
	 * @param freeCell
	 * 
	 */
	private TextView getFreeCellView(FreeCell freeCell, boolean isMultiFreeCells) {
		sdmLogger.i(TAG, "Freecell View");
		FreeCellView freeCellView = new FreeCellView(freeCell, activity, report, false, theme, getPageZone());
		return freeCellView.styleFreeCell(false, isMultiFreeCells);
	}

	/**
	 * Builds the geo map view and adds its map fragment.
	 * 
	 * @param table
	 * @param pageNo
	 * 
	 */
	private FrameLayout getGeoMapView(Table table, int pageNo, int linkingHeight) {
		// Probes for the maps library at runtime. If it is absent, the table type is set to 114,
		// the not-supported flag is raised, and null is returned.
		try {
			Class.forName("com.google.android.gms.maps.SupportMapFragment");
		} catch (NoClassDefFoundError e) {
			table.setType(SQLiteDBConstants.ReportMetaData.VIEWUNSUPPORTED);
			isGeoMapSupported = false;
			return null;

		} catch (ClassNotFoundException e) {
			table.setType(SQLiteDBConstants.ReportMetaData.VIEWUNSUPPORTED);
			isGeoMapSupported = false;
			return null;
		}

		PreferenceManager.getDefaultSharedPreferences(activity);
		FrameLayout rl = new FrameLayout(activity);
		int maxWidth = screenWidth;
		int maxHeight = screenHeight;
		// The extra height goes to the stored screen height, not to this map layout.
		if (((MobiReportHolder) activity).getIsReportPartFullScreen()) {
			screenHeight = (int) (screenHeight + UIUtility.getDeviceDensityDPI(activity) * 32.0);
		}
		rl.setClickable(true);
		rl.setLayoutParams(new FrameLayout.LayoutParams(maxWidth, maxHeight));
		// The static counter starts at 10000 and is used as both the container view id and the
		// fragment container. Incrementing it after each map gives every map frame its own id.
		rl.setId(mapRPCounter);
		Bundle bundle = new Bundle();

		GeoMapFragment fragment = new GeoMapFragment();
		fragment.setxLandscape(1);
		fragment.setyLandscape(1);
		fragment.setLandScapeWidth(1);
		fragment.setLandScapeHeight(1);
		fragment.setxPortrait(1);
		fragment.setyPortrait(1);
		fragment.setPortraitWidth(1);
		fragment.setPortraitHeight(1);
		fragment.mapTable = (MapMetaData) table;
		fragment.geoDocId = document.getId();
		fragment.setArguments(bundle);
		rl.setOnTouchListener(fragment);
		// commit() is asynchronous, so the caller can still attach the frame to the page after
		// this method returns.
		activity.getSupportFragmentManager().beginTransaction().add(mapRPCounter, fragment).commit();

		mapRPCounter++;
		return rl;
	}

	/**
	 * This method reads in an HTML file from assets and returns it as a string.
	 * 
	 * @param filePath
	 *            The filepath for the html webview chart
	 * @return String with the webview chart html
	 * 
	 */
	private String getHtmlFileAsString(String filePath, int contentId) {
		AssetManager aManager = activity.getAssets();
		try {
			InputStream is = aManager.open(filePath);
			// available() is used as the whole file length and read once. The bytes are decoded
			// with the platform default charset.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String str = new String(buffer);
			String contentIdPH = "" + contentId;
			// Every "<contentIdPH>" placeholder in the page is replaced with the numeric content
			// id, so the page script asks the bridge for data about its own report part.
			str = str.replaceAll("<contentIdPH>", contentIdPH);
			return str;
		} catch (IOException e) {
			MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		}
		// Returns null when the asset cannot be read.
		return null;
	}

	/**
	 * This method gets the number of pages on the report.
	 * 
	 * 
	 */
	private void getNumberOfPages() {

		// The page count is the number of report parts in the layout sequence, not the number of
		// tables in the report.
		this.document = sqLiteDBParsing.getDocument();
		this.report = document.getReport();
		this.getStructureInformation();
		this.numberOfTables = reportPartSequence.size();
		sdmLogger.i(TAG, "Number of Pages==" + numberOfTables);

	}

	/**
	 * Set the PageZoneElements from the given Document model.
	 * 
	 * 
	 */
	private void getStructureInformation() {
		// set the pagezone elements
		int pageZoneId = 0;

		// Uses the first page zone whose report id matches. If none matches, index 0 is kept, so
		// the first page zone is used.
		for (int i = 0; i < document.getPageZones().size(); i++) {
			PageZone pz = document.getPageZones().get(i);
			if (report.getContentid() == pz.getReportId()) {
				pageZoneId = i;
				break;
			}
		}

		// With no page zones at all, pageZone keeps its earlier value, which is null on first use.
		if (pageZoneId < document.getPageZones().size())
			pageZone = document.getPageZones().get(pageZoneId);
	}

	/**
	 * This method checks to see if the views on the report has bubble height value set
	 * 
	 * @param contentid
	 *            used to identify which report part is being checked
	 * @return boolean whether or not the view has bubble height set true/false
	 */
	@JavascriptInterface
	public boolean bubbleHeightExists(int contentid) {

		// Every chart getter below follows this pattern. It reads the metadata from
		// getChartMetaData2 for the given id and returns a fixed default when none was registered,
		// as happens for unsupported charts.
		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			return cmd.bubbleHeightExists();
		} else {
			return false;
		}

	}

	/**
	 * This method checks to see if the views on the report has bubble shape set
	 * 
	 * @param contentid
	 *            used to identify which report part is being checked
	 * @return boolean whether or not the view has bubble shape set true/false
	 */
	@JavascriptInterface
	public boolean bubbleShapeExists(int contentid) {

		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			return cmd.bubbleShapeExists();
		} else {
			return false;
		}

	}

	/**
	 * This method checks to see if the device is a Tablet
	 * 
	 * @return boolean always false for this adapter
	 */
	@JavascriptInterface
	public boolean checkIfTablet() {
		return false;
	}

	/**
	 * Destroys the WebViews in the container and in its nested FrameLayouts (a chart or geo map
	 * page holds its WebView there).
	 * 
	 * @return true if a WebView was found
	 */
	public boolean destroyWebviewInside(FrameLayout mWebViewContainer) {
		boolean found = false;
		for (int i = 0; i < mWebViewContainer.getChildCount(); i++) {
			View child = mWebViewContainer.getChildAt(i);
			if (child instanceof FrameLayout) {
				found |= destroyWebviewInside((FrameLayout) child);
			}
			if (child instanceof WebView) {
				mWebViewContainer.removeView(child);
				((WebView) child).removeAllViews();
				((WebView) child).destroy();
				found = true;
				// removeView shifts the later children, so stop at the first one.
				break;
			}
		}
		return found;
	}

	/**
	 * Index of the report the holder shows.
	 */
	private int getReportIndex() {
		return ((MobiReportHolder) activity).getActiveReportIndex();
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		CustomFrameLayout pageView = (CustomFrameLayout) view;

		// The class-name test matches every class whose name contains FrameLayout, including
		// CustomFrameLayout. Web views inside those children are torn down before the page leaves
		// the pager.
		for (int index = 0; index < pageView.getChildCount(); index++) {

			pageView.getChildAt(index).destroyDrawingCache();
			if (pageView.getChildAt(index).getClass().getName().contains("FrameLayout"))
				destroyWebviewInside(((FrameLayout) pageView.getChildAt(index)));
		}

		((CustomViewPager) collection).removeView((View) view);

	}

	@Override
	public void finishUpdate(View arg0) {
	}

	/**
	 * This method returns the number of levels up to which a category is expaded.
	 * 
	 * 
	 * @param contentid
	 *            used to identify which report part is being checked
	 * @return int category level for the given view
	 */
	@JavascriptInterface
	public int getCategoryLevel(int contentid) {
		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			return cmd.getCategoryLevel();
		} else {
			return 0;
		}
	}

	/**
	 * This method returns the axis values for each axis label that is displayed on the chart
	 * 
	 * 
	 * @param contentid
	 *            used to identify which report part is being checked
	 * @return String values for each label along an axis in the chart
	 */
	@JavascriptInterface
	public String getChartAxisScaleValues(int contentid) {
		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			return cmd.getChartAxisScaleValues().toString();
		} else {
			return null;
		}
	}

	/**
	 * Returns ChartMetaData at that contentid.
	 * 
	 * @param contentid
	 *            used to identify which report part is being checked
	 * @return String chart meta data at that contentid
	 */
	@JavascriptInterface
	public String getChartMetaData(int contentid) {
		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			return cmd.getChartMetaDataXML();
		} else {
			return null;
		}
	}

	/**
	 * Builds and returns the chart series names
	 * 
	 * @param contentid
	 *            used to identify which report part is being checked
	 * @return String series names
	 */
	@JavascriptInterface
	public String getChartNameList(int contentid) {
		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			return cmd.getChartNameList().toString();
		} else {
			return null;
		}
	}

	@JavascriptInterface
	public String getChartType(int index) {
		if (getChartMetaData2(index, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(index, 0);
			return cmd.getChartType();
		} else {
			return "";
		}
	}

	/**
	 * Returns the mappings of the rgb color values mapped to each series in a chart
	 * 
	 * @param contentid
	 *            used to identify which report part is being checked
	 * @return String color mappings
	 */
	@JavascriptInterface
	public String getClrMap(int contentid) {
		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			return cmd.getClrMap().toString();
		} else {
			return null;
		}
	}

	/**
	 * This method returns the content id of the report part that is being rendered.
	 * 
	 * @param index
	 *            position of the report part being rendered
	 * @return int the content id of the view being rendered
	 */
	@JavascriptInterface
	public int getContentid(int index) {
		// Throws IndexOutOfBoundsException when the index is not below getCount().
		return reportPartSequence.get(index);
	}

	/**
	 * This method returns the number of report parts on the current report.
	 * 
	 * @return number of report parts in the report
	 * 
	 */
	@Override
	@JavascriptInterface
	public int getCount() {
		return numberOfTables;
	}

	@Override
	@JavascriptInterface
	public String getDeviceLang() {
		return super.getDeviceLang();
	}

	/**
	 * This method returns whether or not percent for X axis label is used
	 * 
	 * @param contentid
	 *            used to identify which report part is being checked
	 * @return boolean value for whether X axis is percent true/false
	 */
	@JavascriptInterface
	public boolean getDisplayPercentForXAxis(int contentid) {
		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			return cmd.getDisplayPercentForXAxis();
		} else {
			return false;
		}
	}

	/**
	 * This method returns whether or not percent for Y2 axis label is used
	 * 
	 * @param contentid
	 *            used to identify which report part is being checked
	 * @return boolean value for whether Y2 axis is percent true/false
	 */
	@JavascriptInterface
	public boolean getDisplayPercentForY2Axis(int contentid) {
		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			return cmd.getDisplayPercentForY2Axis();
		} else {
			return false;
		}
	}

	/**
	 * This method returns whether or not percent for Y axis label is used
	 * 
	 * @param contentid
	 *            used to identify which report part is being checked
	 * @return boolean value for whether Y axis is percent true/false
	 */
	@JavascriptInterface
	public boolean getDisplayPercentForYAxis(int contentid) {
		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			return cmd.getDisplayPercentForYAxis();
		} else {
			return false;
		}
	}

	/**
	 * This method returns the document model for the selected document
	 * 
	 * @return Document the document model for a specified document
	 * 
	 */
	@JavascriptInterface
	public Document getDocument() {
		return document;
	}

	/**
	 * This method returns the format string of the chart
	 * 
	 * @param index
	 *            used to identify which report part is being checked
	 * @return String format of the chart values
	 */
	@JavascriptInterface
	public String getFormatString(int index) {
		if (getChartMetaData2(index, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(index, 0);
			return cmd.getFormatString();
		} else {
			return "";
		}
	}

	@JavascriptInterface
	public boolean getIsChartTitleAvailable(int index) {
		if (getChartMetaData2(index, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(index, 0);
			return cmd.getisChartTitleAvailable();
		} else {
			return false;
		}
	}

	@JavascriptInterface
	public boolean getIsHierarchyChart(int index) {
		if (getChartMetaData2(index, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(index, 0);
			return cmd.getIsHierarchyChart();
		} else {
			return false;
		}
	}

	/**
	 * This method returns if the android os is 3.1
	 * 
	 * @return boolean if android os is 3.1 or not
	 */
	@JavascriptInterface
	public boolean getIsTablet31() {
		return android.os.Build.VERSION.RELEASE.equals("3.1");
	}

	/**
	 * This method returns legend value for the selected chart
	 * 
	 * @return String legend value chosen for the chart
	 */
	@JavascriptInterface
	public String getLegendValue() {
		return legendValue;
	}

	/**
	 * This method returns a text view telling that the content is not supported
	 * 
	 * @return TextView content not supported
	 * 
	 */
	@JavascriptInterface
	public TextView getNotSupportedView(boolean isCurrentChart) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

		TextView textView = new TextView(activity);
		textView.setWidth(metrics.widthPixels);
		textView.setHeight(metrics.heightPixels);
		if (!isChartSupported && !isContentNotSupported)
			textView.setText(activity.getResources().getString(R.string.content_data_exceeding_limit));
		else {
			if (isCurrentChart) {
				textView.setText(activity.getResources().getString(R.string.refresh_to_view_content));
			} else if (!isGeoMapSupported)
				textView.setText(activity.getResources().getString(R.string.geomap_not_supported));
			else
				textView.setText(activity.getResources().getString(R.string.content_not_supported));
		}
		isChartSupported = true;
		isContentNotSupported = false;
		if (theme == 0)
			textView.setTextColor(activity.getResources().getColor(R.color.black));
		else
			textView.setTextColor(activity.getResources().getColor(R.color.white));
		textView.setGravity(Gravity.CENTER);
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
		return textView;
	}

	/**
	 * This method gets the number of views on a report
	 * 
	 * @return int number of views on the report
	 */
	@JavascriptInterface
	public int getNumberOfViews() {
		return numberOfTables;
	}

	/**
	 * Return's the array for the given String.
	 * 
	 */
	@JavascriptInterface
	public String[] getOrderedArray(String strArray) {

		// Splits on ';' and sorts the pieces. "b; a;c" gives [a, b, c]. Only the last piece is not
		// trimmed, so "b; a" gives [" a", "b"]. An empty input gives one empty string, and a
		// trailing ';' adds a final empty string.
		StringBuffer value = new StringBuffer();
		ArrayList<String> arrList = new ArrayList<String>();

		for (int i = 0; i < strArray.length(); i++) {
			if (strArray.charAt(i) != ';')
				value.append(strArray.charAt(i));
			else {
				arrList.add(value.toString().trim());
				value = new StringBuffer();
			}
		}
		arrList.add(value.toString());
		String[] order = new String[arrList.size()];
		for (int i = 0; i < arrList.size(); i++)
			order[i] = arrList.get(i);
		Arrays.sort(order);
		return order;
	}

	@Override
	@JavascriptInterface
	public boolean getOrientation() {
		return super.getOrientation();
	}

	@JavascriptInterface
	public HashMap<Integer, Integer> getPageNumber() {
		return pageNumberMap;
	}

	@Override
	@JavascriptInterface
	public void getPageView(CustomFrameLayout pageView, boolean setCurrentPage) {
		// Screen size is read again on every call. This resets any height that getChartView or
		// getGeoMapView added to the stored fields.
		screenWidth = UIUtility.getDeviceDisplayWidth(activity.getApplicationContext());
		screenHeight = UIUtility.getDeviceDisplayHeight(activity, false);

		// Example for a document opened from a geo map, not full screen, on a 1080 x 1920 display:
		// the width becomes 1080 - 270 - 30 = 780 and the height becomes 1920 - 480 = 1440.
		if (isDocformGeoMap && !isGeofullscreen) {
			int width = (screenWidth / 4);
			screenWidth = screenWidth - width;
			screenWidth -= 30;

			int height = (screenHeight / 4);
			screenHeight = screenHeight - height;
		} else if (isDocformGeoMap && isGeofullscreen) {
			// Adding left & right margins
			int widthMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getApplicationContext()
					.getResources().getDisplayMetrics());
			// The horizontal margin is 30 dip converted to pixels. The vertical margin is 30 raw
			// pixels.
			screenWidth -= widthMargin;

			// Adding top & bottom margins
			screenHeight -= 30;
		}
		// Only the page at position 0 reports its report part to the activity from here. Other
		// pages reach it through setCurrentPageNumber.
		if (pageView.getPageNo() == 0 && !reportPartSequence.isEmpty()) {

			if (setCurrentPage) {
				this.currentPageNumber = pageView.getPageNo();
			}
			((MobiReportHolder) activity).setActionOnReportPartId(reportPartSequence.get(this.currentPageNumber));
			((MobiReportHolder) activity).checkForFilters(reportPartSequence.get(this.currentPageNumber));
		}
		Table table = getReportPartOnPosition(pageView.getPageNo());
		if (null != table && table.getName() != null && MapMetaData.isMapBlock(table.getName())) {
			((MobiReportHolder) activity).isGeoMapReport = true;
		}

		boolean isHighDensity = false;
		// Free cells take 55 px at the top, or 85 px on screens with a density of 3 or more.
		// Content below them is moved down and shortened by that amount.
		int maxY = 55;

		float density = activity.getResources().getDisplayMetrics().density;
		if (density >= 3) {
			isHighDensity = true;
			maxY = 85;
		}

		List<FreeCell> freeCellList = Collections.emptyList();
		if (table != null) {
			freeCellList = getFreeCellReportPartOnPosition(table.getName(), table.isSectionRP());
			// In a document opened from a geo map, the geo map case is drawn as a type 105 table
			// instead of a nested map.
			if (table.getType() == SQLiteDBConstants.ReportMetaData.GEOMAP) {
				if (isDocformGeoMap) {
					table.setType(SQLiteDBConstants.ReportMetaData.VTABLE);
				}
			}
			// Stays null when no view is added for this page.
			FrameLayout webViewParent = null;
			FrameLayout.LayoutParams lp;
			CustomFrameLayout cl;
			// Each case leaves webViewParent null or sets it to the view for this page. Table and
			// geo map pages are built only when setCurrentPage is true.
			switch (table.getType()) {
			case SQLiteDBConstants.ReportMetaData.SECTION:
				webViewParent = new FrameLayout(activity);
				if (!freeCellList.isEmpty()) {
					lp = new FrameLayout.LayoutParams(screenWidth, screenHeight - maxY);
					lp.leftMargin = 0;
					lp.topMargin = maxY;
					lp.rightMargin = 0;
					lp.bottomMargin = 0;
					lp.gravity = Gravity.TOP | Gravity.LEFT;
					webViewParent.setLayoutParams(lp);
				}
				webViewParent.addView(getNotSupportedView(true));
				webViewParent.setBackgroundColor(Color.TRANSPARENT);
				break;

			case SQLiteDBConstants.ReportMetaData.VTABLE:
			case SQLiteDBConstants.ReportMetaData.HTABLE:
			case SQLiteDBConstants.ReportMetaData.XTABLE:
				// removeAllViews runs before the table is built, so views from an earlier build of
				// this page do not stay underneath.
				if (setCurrentPage) {
					pageView.removeAllViews();
					webViewParent = getTableView(table, pageView, freeCellList.isEmpty(), null);
					webViewParent.setBackgroundColor(Color.TRANSPARENT);
					if (!freeCellList.isEmpty()) {

						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenHeight - maxY);
						params.leftMargin = 0;
						params.topMargin = maxY;
						params.rightMargin = 0;
						params.bottomMargin = 0;
						params.gravity = Gravity.TOP | Gravity.LEFT;
						webViewParent.setLayoutParams(params);
					}
				}
				break;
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
				// The last argument is true when there are no free cells. See getChartView.
				webViewParent = getChartView(table, pageZone, pageView.getPageNo(), freeCellList.isEmpty());
				if (isChartSupported) {
					webViewParent.setBackgroundColor(Color.TRANSPARENT);
				} else {
					sdmLogger.i(TAG, "Non supported chart because size of datasets is more than 300");
					if (!freeCellList.isEmpty()) {
						lp = new FrameLayout.LayoutParams(screenWidth, screenHeight - maxY);
						lp.leftMargin = 0;
						lp.topMargin = maxY;
					} else {
						lp = new FrameLayout.LayoutParams(screenWidth, screenHeight - maxY);
						lp.leftMargin = 0;
						lp.topMargin = 0;
					}

					lp.rightMargin = 0;
					lp.bottomMargin = 0;
					lp.gravity = Gravity.TOP | Gravity.LEFT;
					cl = new CustomFrameLayout(activity);
					cl.setLayoutParams(lp);
					cl.addView(getNotSupportedView(false));
					cl.setBackgroundColor(Color.TRANSPARENT);
					webViewParent = cl;

				}
				break;
			case SQLiteDBConstants.ReportMetaData.GEOMAP:
				// When getGeoMapView returns null, a not-supported frame replaces the map, with
				// the same free-cell offset as the other cases.
				if (setCurrentPage) {
					pageView.removeAllViews();
					webViewParent = getGeoMapView(table, pageView.getPageNo(), 0);
					if (!isGeoMapSupported) {
						cl = new CustomFrameLayout(activity);
						webViewParent = cl;
						if (!freeCellList.isEmpty()) {
							lp = new FrameLayout.LayoutParams(screenWidth, screenHeight - maxY);
							lp.leftMargin = 0;
							lp.topMargin = maxY;
						} else {
							lp = new FrameLayout.LayoutParams(screenWidth, screenHeight - maxY);
							lp.leftMargin = 0;
							lp.topMargin = 0;
						}
						lp.rightMargin = 0;
						lp.bottomMargin = 0;
						lp.gravity = Gravity.TOP | Gravity.LEFT;
						cl.setLayoutParams(lp);
						cl.addView(getNotSupportedView(false));
						cl.setBackgroundColor(Color.TRANSPARENT);
					}
				}
				break;
			default:
				cl = new CustomFrameLayout(activity);
				if (!freeCellList.isEmpty()) {
					lp = new FrameLayout.LayoutParams(screenWidth, screenHeight - maxY);
					lp.leftMargin = 0;
					lp.topMargin = maxY;
				} else {
					lp = new FrameLayout.LayoutParams(screenWidth, screenHeight - maxY);
					lp.leftMargin = 0;
					lp.topMargin = 0;
				}
				lp.rightMargin = 0;
				lp.bottomMargin = 0;
				lp.gravity = Gravity.TOP | Gravity.LEFT;
				cl.setLayoutParams(lp);
				cl.addView(getNotSupportedView(false));
				cl.setBackgroundColor(Color.TRANSPARENT);
				webViewParent = cl;
				break;

			}
			if (webViewParent != null)
				pageView.addView(webViewParent);
		}
		if (!freeCellList.isEmpty()) {
			boolean isFirst = true;
			// At most two free cells are placed. The loop breaks after the second.
			for (FreeCell freeCell : freeCellList) {
				TextView freeCellView = getFreeCellView(freeCell, freeCellList.size() > 1);
				FrameLayout.LayoutParams fp = null;

				FrameLayout freeCellLayout = new FrameLayout(activity);
				int height = 50;
				if (isHighDensity)
					height = 70;
				// Example with two free cells on a 1080 px screen: each cell is 544 px wide, the
				// first at left margin 5 and the second at 535, so they overlap by a few pixels. A
				// single free cell is 1073 px wide.
				if (freeCellList.size() > 1) {
					int width = (screenWidth / 2) + 4;
					fp = new FrameLayout.LayoutParams(width, height);
					freeCellView.setWidth(width);
				} else {
					int width = screenWidth - 7;
					fp = new FrameLayout.LayoutParams(width, height);
					freeCellView.setWidth(width);
				}

				if (isFirst) {
					fp.leftMargin = 5;
				} else {
					fp.leftMargin = (screenWidth / 2) - 5;
				}
				fp.topMargin = 2;
				fp.rightMargin = 5;
				fp.bottomMargin = 0;
				fp.gravity = Gravity.TOP | Gravity.LEFT;
				freeCellLayout.setLayoutParams(fp);
				freeCellLayout.addView(freeCellView);
				pageView.addView(freeCellLayout);
				if (isFirst)
					isFirst = false;
				else
					break;
			}
		}
	}

	/**
	 * Gets the page zone.
	 * 
	 * @return PageZone
	 */
	@JavascriptInterface
	public PageZone getPageZone() {
		return pageZone;
	}

	/**
	 * This method returns the color palette of the chart
	 * 
	 * @param contentid
	 *            used to identify which report part is being checked
	 * @return String for the colors in the pallette
	 */
	@JavascriptInterface
	public String getPallette(int contentid) {
		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			return cmd.getColorPalette().toString();
		} else {
			return null;
		}

	}

	/**
	 * This method returns the primary color palette of the chart
	 * 
	 * @param contentid
	 *            used to identify which report part is being checked
	 * @return String for the colors in the primary palette
	 */
	@JavascriptInterface
	public String getPallettePrimary(int contentid) {
		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			return cmd.getColorPalettePrimary().toString();
		} else {
			return null;
		}
	}

	/**
	 * This method returns the secondary color palette of the chart
	 * 
	 * @param contentid
	 *            used to identify which report part is being checked
	 * @return String for the colors in the secondary palette
	 */
	@JavascriptInterface
	public String getPalletteSecondary(int contentid) {
		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			return cmd.getColorPaletteSecondary().toString();
		} else {
			return null;
		}
	}

	/**
	 * This method gets the report part at a specified position
	 * 
	 * @param position
	 *            the particular index where a reportpart is being retrieved from
	 * @return Table the table object retrieved
	 */
	@JavascriptInterface
	public Table getReportPartOnPosition(int position) {
		// Throws when position is outside the sequence. Returns null when no table has that
		// content id.
		for (Table table : report.getTables()) {
			if (reportPartSequence.get(position).equals(table.getContentid())) {
				return table;

			}
		}
		return null;
	}

	@JavascriptInterface
	public ArrayList<Integer> getReportPartSequence() {
		return reportPartSequence;
	}

	/**
	 * This method returns the shape palette of the chart
	 * 
	 * @param contentid
	 *            used to identify which report part is being checked
	 * @return String for the shapes in the palette
	 */
	@JavascriptInterface
	public String getShapePallette(int contentid) {
		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			return cmd.getShapePalette().toString();
		} else {
			return null;
		}
	}

	@JavascriptInterface
	public FrameLayout getTableView(final Table table, final CustomFrameLayout pageView, boolean isFreeCell,
			TableView existingTableView) {

		// Sets up the table, by populating the default cell sizes for display.
		Utility.setupTable(activity.getApplicationContext(), table);
		// more cells to fetch?
		if (table.getRows().size() + table.getNumHeaders() < table.getNumRows() && table.getRows().size() < Table.CHUNK_SIZE * 3) {
			// limit query size
			sqLiteDBParsing.setQueryLimit(table.getStartIdxDB() == 0 ? table.getNumHeaders() : table.getStartIdxDB(),
					Table.CHUNK_SIZE * 3);
			// Reached only when fewer rows are loaded than the table holds and fewer than three
			// chunks are in memory. The query starts after the header rows when no start index is
			// stored.
			sqLiteDBParsing.parseTableData(table.getPath(), table, table.getSortColDir(), table.getFilterColDir());
		}

		// Adds the wrap positions in case wrap is applied to the table. This has to happen after the setupTable call.
		if (table.isWrap()) {
			// Wrap positions are added only after setupTable. A table without header rows gets
			// none. Type 107 skips its first getNumHeaders() columns.
			for (int colIdx = 0; colIdx < table.getNumCols(); colIdx++) {
				if (!table.getWrapPos().contains(colIdx)) {
					if (table.getNumHeaders() > 0
							&& (table.getType() != SQLiteDBConstants.ReportMetaData.XTABLE || colIdx >= table.getNumHeaders()))
						table.getWrapPos().add(colIdx);
				}
			}

		}

		FrameLayout rl;
		// A reused table view keeps its parent frame, and only the sizes are computed again.
		if (existingTableView != null)
			rl = (FrameLayout) existingTableView.getParent();
		else
			rl = new FrameLayout(activity);

		int maxWidth = screenWidth;
		int maxHeight = screenHeight;
		int relativeLayoutHeight = table.getCalculatedHeight();
		FrameLayout.LayoutParams lp;
		if (!isFreeCell) {

			maxWidth = maxWidth - 10;
			if (Build.VERSION.RELEASE.equals("3.2") && UIUtility.isTheDeviceATablet(activity.getApplicationContext())) {
				maxHeight -= 147;
			} else {
				maxHeight = (int) (maxHeight - UIUtility.getDeviceDensityDPI(activity) * 32.0);
			}
			// A calculated height of -1 means none is known. Otherwise the table never gets taller
			// than its calculated height.
			if ((relativeLayoutHeight != -1) && (maxHeight >= relativeLayoutHeight)) {
				maxHeight = relativeLayoutHeight;
			}
			// If there are free cells.
			lp = new FrameLayout.LayoutParams(maxWidth, maxHeight);
			lp.leftMargin = 5;
			lp.topMargin = 55;
			lp.rightMargin = 5;
			lp.gravity = Gravity.TOP | Gravity.LEFT;

		} else {

			maxWidth = maxWidth - 10;
			maxHeight = (int) (maxHeight - UIUtility.getDeviceDensityDPI(activity) * 10.0);
			if (UIUtility.isHoneycombTablet(activity)) {
				if (Build.VERSION.RELEASE.equals("3.2")) {
					maxHeight -= 88;
				}
				if ((relativeLayoutHeight != -1) && maxHeight >= relativeLayoutHeight) {
					maxHeight = relativeLayoutHeight;
				}
				rl.setLayoutParams(new FrameLayout.LayoutParams(maxWidth, maxHeight));
			} else {
				if ((relativeLayoutHeight != -1) && maxHeight >= relativeLayoutHeight) {
					maxHeight = relativeLayoutHeight;
				}
				rl.setLayoutParams(new FrameLayout.LayoutParams(maxWidth, maxHeight));
			}
			// A wrapped table with a single data row almost doubles its height: 200 becomes 200 +
			// 195 = 395.
			if (table.getWrapPos().size() > 0 && (table.getNumRows() - table.getNumHeaders()) == 1) {
				maxHeight = maxHeight + (maxHeight - 5);
			}
			lp = new FrameLayout.LayoutParams(maxWidth, maxHeight);
			lp.leftMargin = 5;
			lp.topMargin = 5;
			lp.rightMargin = 5;
			lp.bottomMargin = 5;

		}
		rl.setLayoutParams(lp);

		// Shrinks the view to the rows it holds. For example, 12 rows at a 40 px cell height give
		// 480, which is used when it is below maxHeight. Type 106 counts columns instead of rows.
		if ((existingTableView == null) || (relativeLayoutHeight == -1)) {
			int height = table.getType() == SQLiteDBConstants.ReportMetaData.HTABLE ? table.getNumCols() : table.getNumRows();
			int totalCellHeight = height * BIView.getOrgCellHeight(activity.getApplicationContext());
			if (totalCellHeight < maxHeight) {
				maxHeight = totalCellHeight;
			}
		}
		TableView tableView;
		if (existingTableView != null)
			tableView = existingTableView;
		else
			tableView = new TableView(activity.getApplicationContext(), table.getType(), table.getNumCols(), table.getNumHeaders(),
					isFreeCell, false, false, activity);
		tableView.setDocFromGeo(isDocformGeoMap);
		tableView.setGeoDocFullscreen(isGeofullscreen);
		tableView.setLayoutParams(new FrameLayout.LayoutParams(maxWidth, maxHeight));

		getOrientation();
		tableView.setLandScapeWidth(1);
		tableView.setLandScapeHeight(1);
		tableView.setPortraitWidth(1);
		tableView.setPortraitHeight(1);
		tableView.setPadding(1, 1, 1, 1);
		// The content id comes from the page position, not from the table object.
		final int contentId = reportPartSequence.get(pageView.getPageNo());
		Form form;
		if (existingTableView == null) {
			form = ((MobiReportHolder) activity).getReportElementLinkingForm(contentId);
			// When no linking form is found, checkForFilters is run first and the lookup is
			// retried once.
			if (form == null) {
				((MobiReportHolder) activity).checkForFilters(contentId);
				form = ((MobiReportHolder) activity).getReportElementLinkingForm(contentId);
			}
			// Element linking is enabled only when a form exists and the database has a version
			// table.
			if (form != null && sqLiteDBParsing.isHasVersionTable())
				table.setHasEleLinking(true);
			else
				table.setHasEleLinking(false);
		}
		// Adapter, listeners and background are set up only for a new table view. A reused view
		// keeps the ones it already has.
		if (existingTableView == null) {
			if (theme == 0)
				tableView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.iv_table_bkg));
			else
				tableView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gr_table_bkg));

			final int tableType = table.getType();

			final int headerCellCount = table.getNumHeaderCells();
			final int m_tableContentID = table.getContentid();

			final TableAdapter adapter = new TableAdapter(activity, report, table, sqLiteDBParsing, maxWidth, getPageZone());
			adapter.setCount(table.getNumRows() - table.getNumHeaders());
			adapter.setHeaderRows(table.getHeaderRows());
			adapter.setRows(0);
			Table oldTable = ((MobiReportHolder) activity).getTableSession();
			// Earlier expand or collapse state is restored only for a hierarchy table with the
			// same report id, content id and name.
			if (table.isHierarchy() && oldTable != null) {
				if (oldTable.getReport_id() == table.getReport_id() && oldTable.getContentid() == table.getContentid()
						&& table.getName().equals(oldTable.getName()))
					adapter.setAdaptorSettings(oldTable);
			}
			tableView.setAdapter(adapter);
			tableView.setIndexes(table.getFirstIndex(), table.getLastIndex());

			if (MobiDbUtility.isSnapShotArtifact() && docId != null)
				Utility.fetchandApplytableActions(activity, docId, report, contentId, adapter, tableView, table, true);
			else if (!MobiDbUtility.isSnapShotArtifact() && docId != null)
				Utility.fetchandApplytableActions(activity, docId, report, contentId, adapter, tableView, table, false);

			// Message 1 carries the TableView to redraw with the current configuration. Any other
			// message number is ignored.
			tableRedrawHandler = new Handler() {

				@Override
				public void handleMessage(Message message) {
					int messageNumber = message.what;
					switch (messageNumber) {
					case 1:
						TableView table = (TableView) message.obj;
						table.onChangeRedraw(((MobiReportHolder) activity).getResources().getConfiguration());
						break;
					}
				}

			};
			final TableView clickTable = tableView;
			// Handles the selection of cells within the table and responding
			// accordingly.
			tableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
					// Click handling runs in order: a header double tap, then the hierarchy icon,
					// then micro-chart tags, then action URLs, then drill, and finally filtering.
					// The first match wins.
					BIView cv = (BIView) arg1;
					if (cv != null) {
						// The screen touched
						Cell cell = cv.getCell();
						// If double tap and not fixed header
						if (clickTable.isDoubleTap()) {

							// A double tap opens the header options only on a row of type 1. For
							// type 107 it also needs a column beyond the fixed header cells.
							if ((clickTable.getTableRow().getRow().getType() == Row.HEADER_ROW)
									&& ((tableType != SQLiteDBConstants.ReportMetaData.XTABLE || cell.getColIndex() >= headerCellCount))) {
								optDialogFragment = new TableHeaderOptDialog();
								// Show the header table option dialog.
								optDialogFragment.showTableActions(clickTable, cv, pageZone, activity, isDocformGeoMap,
										isGeofullscreen, report, contentId);
							}
						}
						// If the hImage is clicked and not a fixed columns.
						else if (cell.isHCell() && clickTable.isHImgClicked()) {
							// Documents opened from a geo map ignore hierarchy, drill and filter
							// clicks.
							if (!isDocformGeoMap) {
								HCellAttributes attr = cell.getHCellAttr();
								int exp = attr.getSign();
								// Expand or collapse the hierarchy node.
								if (exp == 0 || exp == 1) {
									// Only a sign of 0 (expand) or 1 (collapse) is acted on. The
									// spinner drawable is cast to AnimationDrawable, so
									// R.drawable.circle must be an animation.
									TextView textView = (TextView) cv.findViewById(BIView.CONTENTVIEW_ID);
									Drawable collexpand = activity.getResources().getDrawable(R.drawable.circle);
									int height = BIView.getOrgCellHeight(activity);
									// The width keeps the drawable's aspect ratio, and the bounds
									// use half of each side. For a 40 px cell and a 20 x 20 image,
									// the bounds are 20 x 20.
									int width = height * (collexpand.getIntrinsicWidth()) / collexpand.getIntrinsicHeight();
									collexpand.setBounds(0, 0, width / 2, height / 2);

									if (cell.getHCellAttr().getPidtree() != null && table.getType() != SQLiteDBConstants.ReportMetaData.XTABLE) {
										HashMap<String, HashMap<String, HierExpandObject>> cachedhashMap = ((MobiContext) activity
												.getApplicationContext()).getHierMap();
										HashMap<String, HierExpandObject> objExp = null;
										if (cachedhashMap != null)
											objExp = cachedhashMap.get(table.getPath());
										// If expand
										if (exp == 0) {
											// Expand from the cached hierarchy when the node is available there.
											if (objExp != null && objExp.get(cell.getHCellAttr().getPidtree()) != null) {
												textView.setCompoundDrawables(collexpand, null, null, null);
												((AnimationDrawable) collexpand).start();
												hierExpandThread = new HierExpanCollapseThread(clickTable, tableRedrawHandler, table,
														activity.getApplicationContext(), attr, adapter, report.getDocId(),
														report.getContentid(), m_tableContentID, attr.getMid(), attr.getSidRef(), 0);
												hierExpandThread.start();

											} else {
												// A node that is not cached cannot be expanded
												// offline or in a snapshot, so only a toast is
												// shown.
												if (MobiDbUtility.isSnapShotArtifact() || ((MobiReportHolder) activity).isWorkOffline())
													Toast.makeText(activity.getApplicationContext(),
															activity.getResources().getString(R.string.cannot_expand_this_node),
															Toast.LENGTH_SHORT).show();
												else {
													((MobiReportHolder) activity).setTableSession(table);
													((MobiReportHolder) activity).sendHierarchyRequest(report.getDocId(),
															report.getContentid(), attr.getMid(), attr.getSidRef(), exp == 0 ? 1 : 0,
															m_tableContentID, textView, collexpand, exp);
												}
											}
										} else {

											// Offline and snapshot collapses run locally on the
											// worker thread. Online collapses ask the server.
											if (MobiDbUtility.isSnapShotArtifact() || ((MobiReportHolder) activity).isWorkOffline()) {
												textView.setCompoundDrawables(collexpand, null, null, null);
												((AnimationDrawable) collexpand).start();
												hierExpandThread = new HierExpanCollapseThread(clickTable, tableRedrawHandler, table,
														activity.getApplicationContext(), attr, adapter, report.getDocId(),
														report.getContentid(), m_tableContentID, attr.getMid(), attr.getSidRef(), 0);
												hierExpandThread.start();
											} else {
												((MobiReportHolder) activity).setTableSession(table);
												((MobiReportHolder) activity).sendHierarchyRequest(report.getDocId(),
														report.getContentid(), attr.getMid(), attr.getSidRef(), exp == 0 ? 1 : 0,
														m_tableContentID, textView, collexpand, exp);
											}
										}
									} else {
										((MobiReportHolder) activity).setTableSession(table);
										((MobiReportHolder) activity).sendHierarchyRequest(report.getDocId(), report.getContentid(),
												attr.getMid(), attr.getSidRef(), exp == 0 ? 1 : 0, m_tableContentID, textView, collexpand,
												exp);
									}
								}

							}
						} else if (!cell.isHeader() && cell.getScoreCardTag() != null
								&& (cell.getScoreCardTag().toLowerCase(Locale.ENGLISH).startsWith("mbc") || cell.getScoreCardTag()
										.toLowerCase(Locale.ENGLISH).startsWith("sl"))) {
							((MobiReportHolder) activity).setSelectedSectionId(-1);
							// A cell whose tag starts with "mbc" or "sl" opens a micro chart in
							// place of any action URL.
							StyleDefinition style = report.getStyleDefFromId(cell.getStyleId());
							microChart = new MicroChart(cell, style);
							((MobiReportHolder) activity).loadMicroChartWebView("mobile", pageView, screenWidth);

						} else if (!(cell.getActionUrl() == null)) {
							((MobiReportHolder) activity).setSelectedSectionId(-1);
							if (cell.getActionUrl().contains("sapbi://")) {
								Intent intent = new Intent(activity, HomeStartUpActivity.class);
								new ShowDialogBetweenActivities(activity).showProgressiveDialog();
								intent.setData(Uri.parse(cell.getActionUrl()));
								activity.startActivity(intent);
								activity.finish();
							} else {
								if (isDocformGeoMap && alertDialog != null) {
									alertDialog.dismiss();
								}

								// The open-document flag lets only one open request go out until
								// the activity clears it.
								if (!((MobiReportHolder) activity).getOpenDocumentClicked()) {
									((MobiReportHolder) activity).setOpenDocumentClicked(true);
									((MobiReportHolder) activity).sendOpenDocRequest(cell.getActionUrl(), report.getDocId());
								}
							}
						} else if (cell.getDrillDefId() != 0) {
							if (!isDocformGeoMap) {
								((MobiReportHolder) activity).performDrillOnTable(report, cell, clickTable, cv);
							}
						} else {
							if (!isDocformGeoMap) {
								((MobiReportHolder) activity).performFiltering(contentId, clickTable, pageZone, cell, table, report);
							}
						}
					}

				}
			});
			// The progress dialog is closed only after the table is attached.
			BIViewFactory.setSingleReportPart(true);
			rl.addView(tableView);
			if (mProgress != null && mProgress.isShowing())
				mProgress.dismiss();
		}
		return rl;
	}

	@JavascriptInterface
	public String getWebViewDim(int position) {
		int topMargin = 0;
		MobiChartMetaData data = getChartMetaData2(position, 0);
		boolean isFreeCell = false;
		if (data != null)
			isFreeCell = data.isFreeCell();
		// Free-cell charts report a height 55 px smaller. On an 1800 px screen, the page is given
		// 1745.
		if (isFreeCell)
			topMargin = 55;
		JSONObject json = new JSONObject();

		try {
			json.put("height", screenHeight - topMargin);
			json.put("width", screenWidth);
		} catch (JSONException e) {
			sdmLogger.e(TAG, "Error In making JSON Object");
		}
		return json.toString();
	}

	/**
	 * This method returns the number of levels up to which a category is zoomed
	 * 
	 * @param contentid
	 *            used to identify which report part is being checked
	 * @return int zoom level for the report part
	 */
	@JavascriptInterface
	public int getZoomLevel(int contentid) {
		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			return cmd.getZoomLevel();
		} else {
			return 0;
		}
	}

	/**
	 * This method returns the progress oject for the screen
	 * 
	 * @return CustomProgressDialog progress object for the screen
	 */
	@JavascriptInterface
	public CustomProgressDialog getmProgress() {
		return mProgress;
	}

	/**
	 * This method returns if whether or not the chart has multiple series
	 * 
	 * @param index
	 *            used to identify which report part is being checked
	 * @return wheter or not the chart has multiple series
	 */
	@JavascriptInterface
	public boolean ifMultiSeries(int index) {
		if (getChartMetaData2(index, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(index, 0);
			return cmd.checkIfMultiSeriesCharts();
		} else {
			return true;
		}
	}

	@Override
	@JavascriptInterface
	public Object instantiateItem(View holder, int position) {
		// The page-to-report mapping is recorded before the page is built.
		setpageNumber(position, getReportIndex());
		sdmLogger.i(TAG, "instantiateItem called page no :: " + position);
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
		// No progress dialog is shown for the last position. Otherwise it stays up until the chart
		// page finishes loading, a table is attached, or a not-supported view is built.
		if (numberOfTables != position + 1) {
			mProgress = CustomProgressDialog.show(activity, null, "");
		}

		CustomFrameLayout pageView = new CustomFrameLayout(activity.getApplicationContext(), position);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		pageView.setBackgroundColor(Color.TRANSPARENT);
		pageView.setLayoutParams(params);
		// Always builds with setCurrentPage true, so table and geo map pages are created here.
		getPageView(pageView, true);
		((CustomViewPager) holder).addView(pageView);
		return pageView;
	}

	/**
	 * This method checks whether or not the current document is opened from a geo map
	 * 
	 * @return boolean true if it is, false if not
	 * 
	 */
	@JavascriptInterface
	public boolean isDocformGeoMap() {
		return isDocformGeoMap;
	}

	/**
	 * This method returns boolean value for whether the view is freecell or not
	 * 
	 * @param index
	 *            used to identify which report part is being checked
	 * @return boolean whether the cell is a free cell or not true/false
	 */
	@JavascriptInterface
	public boolean isFreeCell(int index) {
		if (getChartMetaData2(index, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(index, 0);
			return cmd.isFreeCell();
		} else {
			return true;
		}
	}

	@JavascriptInterface
	/*
	 * This method checks if the current Document is in GeoMap Full screen
	 */
	public boolean isGeofullscreen() {
		return isGeofullscreen;
	}

	/**
	 * This method checks whether the chart has multiple measures
	 * 
	 * @param index
	 *            used to identify which report part is being checked
	 * @return parameter to check for multi measure charts on the view true/false
	 */
	@JavascriptInterface
	public boolean isMultiMeasureChart(int index) {
		if (getChartMetaData2(index, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(index, 0);
			return cmd.getMultiMeasures();
		} else {
			return false;
		}
	}

	/**
	 * If the user invokes range selector, depending on this parameter true is returned
	 * 
	 * @return boolean representing whether or not rangeSelector is invoked on a chart. True if it is and false if it isn't
	 * 
	 */
	@JavascriptInterface
	public boolean isRangeSelector() {
		return rangeSelector;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == ((View) obj);
	}

	/**
	 * This method returns boolean whether or not xAxis line is visible
	 * 
	 * @param contentid
	 *            used to identify which report part is being checked
	 * @return boolean value whether or not the x should be displayed or not
	 */
	@JavascriptInterface
	public boolean isxAxisVisible(int contentid) {
		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			return cmd.isxAxisLineVisible();
		} else {
			return true;
		}
	}

	/**
	 * This method returns boolean whether or not y2Axis line is visible
	 * 
	 * @param contentid
	 *            used to identify which report part is being checked
	 * @return boolean value whether or not the y2 axis should be displayed or not
	 */
	@JavascriptInterface
	public boolean isyAxis2Visible(int contentid) {
		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			return cmd.isyAxis2LineVisible();
		} else {
			return true;
		}
	}

	/**
	 * This method returns boolean whether or not yAxis line is visible
	 * 
	 * @param contentid
	 *            used to identify which report part is being checked
	 * @return boolean value whether or not the y axis should be displayed or not
	 */
	@JavascriptInterface
	public boolean isyAxisVisible(int contentid) {
		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			return cmd.isyAxisLineVisible();
		} else {
			return true;
		}
	}

	@JavascriptInterface
	public String loadChartData(int contentid) {
		JSONArray jsonArray = null;
		if (getChartMetaData2(contentid, 0) != null) {
			MobiChartMetaData cmd = getChartMetaData2(contentid, 0);
			jsonArray = cmd.getChartJsonData();
		} else {
			return "";
		}

		if (jsonArray != null) {
			// Two seconds after the data for the first report part is handed over, a screenshot is
			// requested on the UI thread.
			if (reportPartSequence.indexOf(contentid) == 0) {

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((MobiReportHolder) activity).takeScreenShotView();
							}
						});

					}
				}, 2000);
			}
			return jsonArray.toString();
		} else
			return "";
	}

	@JavascriptInterface
	public void logChartsData(String chartdata) {
		sdmLogger.e(TAG, chartdata);
	}

	@JavascriptInterface
	public void performDrillOnDocument(String catId, int reportId) {
		// The drill context uses the current page's content id. The reportId argument only selects
		// which metadata and table are passed along.
		int contentId = reportPartSequence.get(currentPageNumber);
		Table table = null;
		MobiChartMetaData chartMetaData = null;
		if (getChartMetaData2(reportId, 0) != null) {
			chartMetaData = getChartMetaData2(reportId, 0);
			table = getChartMetaData2(reportId, 0).getTableData();
		}
		((MobiReportHolder) activity).performDrillOnChart(catId, contentId, table, chartMetaData, report);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	/**
	 * Sets the alert dialog that is dismissed before a linked document is opened from a geo map document.
	 * 
	 * @param dialog
	 *            optionally an alert dialog can be passed in
	 * 
	 */
	@JavascriptInterface
	public void setAlertDialog(AlertDialog dialog) {
		this.alertDialog = dialog;
	}

	@JavascriptInterface
	public void setAutoLayoutHandler(AutoLayoutHandler aHandle) {
		autoLayoutHandler = aHandle;
		// The list is cleared before it is rebuilt, so the ids are not duplicated. The document
		// and page count are read again.
		reportPartSequence.clear();
		createReportpartSequence();
		getNumberOfPages();
	}

	@JavascriptInterface
	public void setCurrentPageNumber(int number) {
		this.currentPageNumber = number;
		// The activity is notified only for a number inside the sequence. The stored number is
		// kept either way.
		if (currentPageNumber < reportPartSequence.size()) {
			((MobiReportHolder) activity).setActionOnReportPartId(reportPartSequence.get(currentPageNumber));
			((MobiReportHolder) activity).checkForFilters(reportPartSequence.get(currentPageNumber));
		}
	}

	@JavascriptInterface
	public void setDocformGeoMap(boolean isDocformGeoMap) {
		this.isDocformGeoMap = isDocformGeoMap;
	}

	@JavascriptInterface
	/*
	 * This method sets if the document is full screen for Geo map.
	 */
	public void setGeofullscreen(boolean isGeofullscreen) {
		this.isGeofullscreen = isGeofullscreen;
	}

	/**
	 * sets the legend value for the chart
	 * 
	 * @param legend
	 * 
	 */
	@JavascriptInterface
	public void setLegendValue(String legend) {
		this.legendValue = legend;
	}

	/**
	 * This method allows for a developer to set whether the view is to be a pie chart
	 * 
	 * @param isPieChart
	 *            is the boolean that determines whether or not the report view should be a pie chart
	 * 
	 */
	@JavascriptInterface
	public void setPieChart(boolean isPieChart) {
		this.isPieChart = isPieChart;
	}

	@JavascriptInterface
	public void setRangeSelector(boolean rangeSelector) {
		this.rangeSelector = rangeSelector;
	}

	/**
	 * This method sets the pageNumber for the particular view that is being interacted with
	 * 
	 * @param pageCount
	 *            for report part being interacted with
	 * @param report
	 *            number of the report
	 * 
	 */
	@JavascriptInterface
	public void setpageNumber(int pageCount, int report) {
		// A later call for the same page replaces the earlier report number.
		pageNumberMap.put(pageCount, report);
	}

	/**
	 * Performs the drill on the document unless it is opened from a geo map
	 * 
	 * @param catId
	 *            distinct identifier for the data point on the chart
	 * @param contentid
	 *            of the view to be show
	 * 
	 */
	@JavascriptInterface
	public void showDrillDialog(String catId, int contentid) {
		// Drill requests from the chart page are ignored in documents opened from a geo map.
		if (!isDocformGeoMap) {
			performDrillOnDocument(catId, contentid);
		}
	}

	@Override
	public void startUpdate(View view) {
	}

}
