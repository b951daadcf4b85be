package com.sap.mobi.ui;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.Form;
import com.sap.mobi.data.model.FormObject;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.model.MobiChartMetaData;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.data.model.QualificationInfo;
import com.sap.mobi.data.model.SectionContent;
import com.sap.mobi.data.model.Table;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.data.provider.SQLiteDBConstants;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.document.models.OpenDocObjectDetails;
import com.sap.mobi.jam.JAMHelper;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.MobiReportHolderHoneycombAdapter;
import com.sap.mobi.providers.MobiReportHolderSmallDeviceAdapter;
import com.sap.mobi.threads.AddToHomeThread;
import com.sap.mobi.threads.DocumentDataThread;
import com.sap.mobi.threads.DocumentInfoThread;
import com.sap.mobi.threads.FilterThread;
import com.sap.mobi.threads.LOVThread;
import com.sap.mobi.threads.PersonalViewUpdateThread;
import com.sap.mobi.threads.PromptListThread;
import com.sap.mobi.threads.RefreshThread;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.CustomFrameLayout;
import com.sap.mobi.utils.CustomViewPager;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.utils.MobiQuickActions;
import com.sap.mobi.utils.OperationManagement;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.sap.mobi.annotations.ImageEditorActivity;
import com.sap.mobi.biviewer.BIView;
import com.sap.mobi.biviewer.TableAdapter;
import com.sap.mobi.biviewer.TableView;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.model.Axis;
import com.sap.mobi.data.model.Cell;
import com.sap.mobi.data.model.Document;
import com.sap.mobi.data.model.DocumentInformation;
import com.sap.mobi.data.model.DrillDefinition;
import com.sap.mobi.data.model.FormTarget;
import com.sap.mobi.data.model.LOV;
import com.sap.mobi.data.model.ListOfValues;
import com.sap.mobi.data.model.PageZone;
import com.sap.mobi.data.model.PageZoneElement;
import com.sap.mobi.data.model.ParsePromptValue;
import com.sap.mobi.data.model.Report;
import com.sap.mobi.data.model.Row;
import com.sap.mobi.data.model.Snapshot;
import com.sap.mobi.data.model.TableAction;
import com.sap.mobi.data.provider.DocumentDesignDetails;
import com.sap.mobi.document.models.InstanceInfo;
import com.sap.mobi.layout.AutoLayoutHandler;
import com.sap.mobi.layout.CGRect;
import com.sap.mobi.layout.CGSize;
import com.sap.mobi.layout.PageInfo;
import com.sap.mobi.layout.Point;
import com.sap.mobi.layout.ReportPartBound;
import com.sap.mobi.layout.ScreenParam;
import com.sap.mobi.logger.ChartDataContext;
import com.sap.mobi.providers.HandleOpendocRequest;
import com.sap.mobi.providers.InstanceInfoTableAdapter;
import com.sap.mobi.providers.MobiDbUtilityInstance;
import com.sap.mobi.providers.MobiReportHolderAdapter;
import com.sap.mobi.providers.ModiDataDbProvider;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.providers.ServerDocsTableAdapter;
import com.sap.mobi.providers.SnapshotOperationsTableAdapter;
import com.sap.mobi.threads.GetInfoTypeThread;
import com.sap.mobi.utils.CustomWebViewClient;
import com.sap.mobi.utils.MobiQuickActionsItem;
import com.sap.mobi.utils.ThumbNailView;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is main screen which contains viewpager which shows the pages containing
 * reportpart
 *
 * MobiReportHolder is for the paginated reports
 * *
 *
 * Report viewer activity. Menu items are shown or hidden from the device type, sample and offline
 * state, prompts, filters and document security.
 *
 * This class is used to show the mobile reports and interact with it.
 *
 * MobiReportHolder Activity Displays Reports Sequentially.
 *
 * Activity that shows one report of a document as pages in a view pager, with prev/next buttons
 * and a page number button, and that sends the document data requests.
 *
 * Holds a document's reports in a view pager and opens the filter, prompt, value list and progress
 * dialogs over them.
 *
 * @brief: MobiReportHolder Used for showing reports.
 */
@SuppressWarnings("hiding")
public class MobiReportHolder extends BaseViewerActivity {

	/**
	 * Static, so the flag is shared by every instance of this activity. When set, the offline, SAP
	 * URL and snapshot cleanup on back is skipped.
	 */
	private static boolean isSampleDocument = false;
	private int currentRunningThread;
	private DocumentInfoThread docInfoThread = null;
	private PersonalViewUpdateThread pvUpdateThread = null;
	private PromptListThread promptListThread = null;
	private AddToHomeThread addhomeThread = null;
	private LOVThread lovThread = null;
	private DocumentDataThread docDataThread = null;
	private FilterThread filterThread = null;
	private RefreshThread refreshThread;

	private JAMHelper jamHelperObj;
	/**
	 * Log Instance.
	 */
	private SDMLogger mLogger;
	private String TAG;

	/**
	 * Used when the device type is "mobile"; the Honeycomb adapter serves every other device type.
	 */
	private MobiReportHolderSmallDeviceAdapter mobiReportHolderMobileAdapter;
	private MobiReportHolderHoneycombAdapter mobiReportHolderAdapter;

	public boolean isGeoMapReport = false;
	private Button prev_page;
	private Button next_page;
	private Button pageNumberBtn;
	private int currentPage;																//index of the visible page(slided page)
	/**
	 * Static, so shared by every instance of this activity. onCreate reassigns it each time.
	 */
	private static View blue_bar = null;
	private Handler handler;
	private CustomViewPager viewPager;
	private int reportPartPageNo;
	/**
	 * Reference to SQLiteDbParsing class
	 */
	private SQLiteDBParsing sqLiteDBParsing;
	private int action;
	/**
	 * Static, so shared by all holders and rewritten by setBluebar.
	 */
	private static boolean isWorkOffline = false;

	private Constants.DownloadBatch_type downloadType;
	private Cursor pvCursor;
	private OpenDocObjectDetails odod;
	private int isInstancefrom;
	private ArrayList<MetaData> reportMetadatas;
	private File screenshotFile;
	private CustomProgressDialogFragment dialogFragment;
	private Menu menu;
	private FragmentActivity mActivity;

	private Window window;
    /**
     * -1 means no report part was requested to open.
     */
	private int sapBIReportPartId = -1;
	/**
	 * Keyed by report content id; blockFilters and blockForms are keyed by block id.
	 */
	private HashMap<Integer, ArrayList<FilterElement>> reportFilters = new HashMap<Integer, ArrayList<FilterElement>>();
	private HashMap<Integer, ArrayList<FilterElement>> blockFilters = new HashMap<Integer, ArrayList<FilterElement>>();
	private String docId = null;
	private MenuItem reportPartFilterItem = null;

	private String snapshotParentDocId = null;
	private String pvDocBatchDownloadName = null;
	private String pvDocBatchDownloadDescription = null;
	private String pvDocBatchDownloadTime = null;
	private String openDocId = null;
	/**
	 * Set from the refresh thread in case 18. openDocURL below is a separate field, filled from
	 * the share reply.
	 */
	private String openDocurl = null;
	private String openDocURL = "";
	private boolean isAnnotations = false;
	private boolean isOfflineDocAddedOnOpenDoc = false;
	private boolean isRefreshOpenDoc = false;
	private boolean isDocumentDownloaded = false;
    // Instance Document Details
	private boolean isDocFromOffline = false;
	private boolean isInstanceDoc = false;
	private boolean isInstanceDocDownloaded = false;
	private boolean isSnapshotArtifact = false;
	private boolean downloadInstanceIntoDB = true;
	private boolean isSAPURLFinishActivity = false;
	private boolean ViewFromReport = false;

	/**
	 * Reference to SQLiteDBHandler class
	 */
	private SQLiteDBHandler sqLiteDBHandler;

	private int theme;
	public String currentReportName = "";
	private String currentBaseDocReportName = "";
	private Table tableSession = null;
	private int activeReportIndex = 0; // active report index
	private DocumentDetail pvDocDetail = null;
    /**
     * Error Dialog
     */
	private ErrorDialogFragment reportMetadataErrDlg = null;

    /**
     * ReportPart related variables and values.
     */
	private int actionOnReportPartId = 0;
	/**
	 * To store the current selected Report Page No
	 */
	private int actionOnReportPartPageNo = 0;
	private boolean isReportPartFullScreen = false;
	private boolean isActionOnReportPartOnTable = false;

	private String docName = "Document Name";
    // Spinner used to select the report.
	private Spinner reportSpinner = null;
	private ArrayList<Form> reportForms = new ArrayList<Form>();
    /**
     * Filter forms per report part id. A missing key means no forms are known for that part.
     */
	private HashMap<Integer, ArrayList<Form>> blockForms = new HashMap<Integer, ArrayList<Form>>();
	private boolean hasReportFilters = false;
	private boolean hasReportPartFilters = false;

	private boolean isReportSelected = false;
	private boolean isRefreshReport = false;
	private boolean hierarchyAction = false;
	private boolean isMobileDesignCategory = false;
	private boolean isFirstReportViewed = true;
	private boolean isDocDrilledOnce = false;
	private boolean isDocdrilled = false;
	private boolean isDocFilteredOnce = false;
	private boolean isDocFiltered = false;
	/**
	 * Dismissed on rotation on small devices; quickAction is the tablet counterpart.
	 */
	private MobiQuickActions qa = null;
	private MobiQuickActions quickAction = null;
	private boolean isROO = false;
	private boolean isSAPURL = false;
	private boolean isSAPURLDocDownloaded = false;

	private boolean isProcessingOpenDocURL = false;

	private boolean isOpenDocWithPrompt = false;
	private boolean isOpenDocWithRefresh = false;
	private boolean isOpenDocWithUpdate = false;
	public String openDocumentURL = null;

	private boolean isHierarchyEnabled = false;
	private boolean isHierarchyEnabledOnce = false;
	private PageScrollDialogFragment pageScrollDialog = null;

	private HashMap<Integer, Form> reportElementLinkingForm = new HashMap<Integer, Form>();
	private HashMap<String, ArrayList<FilterElement>> reportElementLinkingFilters = new HashMap<String, ArrayList<FilterElement>>();
	private ArrayList<PromptValue> lastSelectedPrompts = new ArrayList<PromptValue>();
	private SectionContent sectionContent = new SectionContent();
	private HashMap<Integer, ArrayList<String>> sectionIds = new HashMap<Integer, ArrayList<String>>();

	private String promptString = "";

	private String reportPartKey = "";

	private Bitmap screenShotBitmap = null;
	boolean isFullScreenMode = false;
	private boolean isSourceOffline = false;
	private boolean isTargetOffline = false;
	private boolean isHierarchicalValues = false;

	/**
	 * -1 means no section is selected.
	 */
	private int selectedSectionId = -1;
	private boolean isOnMicroChart = false;
	MenuItem menuItem = null;
	boolean isFirstTime = true;
	boolean isActionPending = false;
	private boolean ispvInstance = false;
	private boolean isReportByReportDownloadProcessed = false;
	/**
	 * Compared with "1". Null never matches.
	 */
	private String isDownloadedTargetDocROO = null;
	private boolean backPressed = false;
	private boolean activeReportDownloaded = false;
	private boolean openDocumentClicked = false;

	/**
	 * Runs clearDialog on this activity whenever it is executed, for example when posted to a
	 * handler.
	 */
	Runnable clearDialogRunnable = new Runnable() {
		@Override
		public void run() {
			MobiReportHolder.this.clearDialog();
		}
	};
	MenuItem hideOnRefreshMenuItem = null;
	boolean isDocDataPending = true;
	boolean hasRefreshedOnce = false;

	/**
	 * Wraps clearDialog() so it can be posted as a Runnable.
	 */
	Runnable clearDialogTask = new Runnable() {
		@Override
		public void run() {
			clearDialog();
		}
	};

	private void addDocumentToHome(boolean showDeleteMenuItem) throws IOException {
		DocumentDetail documentDetail = MobiDbUtility.readAvailableDocsByDocId(getApplicationContext(), docId);
		if (documentDetail != null) {
			Date expiryBaseDate = Utility.getExpiryDate(this, documentDetail);
			Date currentDate = new Date(Utility.removeTimeFromDate(System.currentTimeMillis()).getTimeInMillis());
			boolean hasDocExpired = false;
			String msg = null;
			if (expiryBaseDate != null) {
				// The current date has its time removed, so a document expiring today can still be
				// saved. It counts as expired only from the next day.
				hasDocExpired = expiryBaseDate.compareTo(currentDate) < 0 ? true : false;
			}

			if (hasDocExpired) {
				UIUtility.showDocNotSavedDialog(this);
				return;
			} else {
				// documents can only be saved when offline storage is allowed and the document is not secured
				if (!((MobiContext) getApplicationContext()).getConnDtl().isOfflineStorage() || documentDetail.isSecure()) {
					msg = getString(R.string.cannot_save_doc);
				} else {
					if (MobiDbUtility.idDocDownloaded(this, docId)) {
						msg = getResources().getString(R.string.mesg_already_downloaded);
					} else {
						OperationManagement.getInstance(((MobiContext) getApplicationContext())).startDownload(documentDetail, 2, false);
						// When called with false, the download still starts but no menu change or
						// toast follows.
						if (!showDeleteMenuItem) {
							return;
						}
						menu.findItem(R.id.addhome_report).setVisible(false);
						msg = getString(R.string.mesg_document_downloading);
					}
				}
			}
			Toast.makeText(this, msg, 300).show();
		} else {
			// No details could be read for this document id. The message shown depends on whether
			// a network is enabled.
			String msg = null;
			if (isNetworkEnabled()) {
				msg = getString(R.string.cannot_save_doc_connection_not_available);
			} else {
				msg = getString(R.string.cannot_save_doc_generic_error);
			}
			Toast.makeText(this, msg, 500).show();
		}

	}

	private void afterOpenDocRefResponse(String msg, String docId) {
		// Only a response for the document already open as the link target takes this branch. An
		// instance or a forced refresh (sRefresh=Y or y) needs the server, so it stops with the
		// offline dialog when working offline.
		if (docId.equals(this.openDocId)) {
			if (msg.contains("sInstance") || msg.contains("sRefresh=Y") || msg.contains("sRefresh=y")) {
				if (isWorkOffline) {
					showOfflineDialog();
					return;
				}

				renameOpenDocumentToTemp(this.docId, this.openDocId);
			} else {
				processDocDataRequest(docId);
				return;
			}
		} else {
			DocumentDetail documentDetail = MobiDbUtility.readAvailableDocsByDocId(getApplicationContext(), this.openDocId);
			if (documentDetail != null) {
				isDocumentDownloaded = MobiDbUtility.idDocDownloaded(getApplicationContext(), this.openDocId);
				if (MobiDbUtility.idDocDownloaded(getApplicationContext(), docId)) {
					if (!isDocumentDownloaded) {
						if (isWorkOffline) {
							showOfflineDialog();
							return;
						}
					} else {
						// The target is downloaded locally but the link asks for an instance or a
						// refresh. The local file is decrypted and renamed to the temporary copy,
						// and the metadata request below then refreshes it.
						if (msg.contains("sInstance") || msg.contains("sRefresh=Y") || msg.contains("sRefresh=y")) {
							if (isWorkOffline) {
								showOfflineDialog();
								return;
							}

							Utility.decriptDocumentFile(this, 4, this.openDocId, 1);
							renameOpenDocumentToTemp(this.docId, this.openDocId);
						} else if ((msg.contains("sRefresh=N") || msg.contains("sRefresh=n"))
								&& isDownloadedTargetDocROO != null && isDownloadedTargetDocROO.equals("1")) {
							if (isWorkOffline) {
								showOfflineDialog();
								return;
							}

							Utility.decriptDocumentFile(this, 4, this.openDocId, 1);
							renameOpenDocumentToTemp(this.docId, this.openDocId);
						} else {
							// open the downloaded target document on the report named in the URL
							String reportNameParam[] = msg.split("&");
							for (int i = 0; i < reportNameParam.length; i++) {
								String rptPartName = reportNameParam[i];
								if (rptPartName.contains("sReportName")) {
									String rptNameKeyVal[] = reportNameParam[i].split("=");
									try {
										currentReportName = URLDecoder.decode(rptNameKeyVal[1], "UTF-8");
										break;
									} catch (Exception e) {
										mLogger.e(TAG, e.getLocalizedMessage());
									}
								}
							}
							Utility.decriptDocumentFile(this, 4, this.openDocId, 1);

							docName = documentDetail.getName();
							this.docId = this.openDocId;
							// Marks the open-doc target as a downloaded document opened from local
							// storage rather than from the server.
							isOfflineDocAddedOnOpenDoc = true;
							processDocDataRequest(this.docId);
							return;
						}
					}
				} else if (isDocumentDownloaded && (msg.contains("sRefresh=N") || msg.contains("sRefresh=n"))
						&& isDownloadedTargetDocROO != null && isDownloadedTargetDocROO.equals("1")) {
					if (isWorkOffline) {
						showOfflineDialog();
						return;
					}

					Utility.decriptDocumentFile(this, 4, this.openDocId, 1);
					renameOpenDocumentToTemp(this.docId, this.openDocId);
				} else if (isDocumentDownloaded && !msg.contains("sInstance") && !msg.contains("sRefresh=Y")
						&& !msg.contains("sRefresh=y")) {
					Utility.decriptDocumentFile(this, 4, this.openDocId, 1);
					this.docId = this.openDocId;
					MobiDbUtility.setDocFromOffline(true);
					new SQLiteDBParsing(getApplicationContext(), this.docId);
					processDocDataRequest(this.docId);
					return;
				} else if (isDocumentDownloaded
						&& (msg.contains("sInstance") || msg.contains("sRefresh=Y") || msg.contains("sRefresh=y"))) {
					Utility.decriptDocumentFile(this, 4, this.openDocId, 1);
					renameOpenDocumentToTemp(this.docId, this.openDocId);
				}
			}
		}

		// Branches that load the document themselves return before this point. Every other path,
		// including a rename to the temporary copy, ends by requesting the document metadata.
		sendDocumentMetaDataRequest(R.string.mesg_opening_document, 4, false);
	}

	private void afterFilterLOVResponse() {
		String type = lovThread.getType();
		showInputListOfValuesDialog(lovThread.getFormObject(), lovThread.getLovVals(), type, lovThread.getSelectedValues(), lovThread.getSelectedkeys(), lovThread.getView(), lovThread.getIcdialog());
	}

	/**
	 * Builds filter elements for the given form object from the report part
	 * elements and adds them to the list.
	 */
	private boolean addFilterElement(ArrayList<QualificationInfo> qObjs, ArrayList<FilterElement> listFE, FormObject fo, Form form, String[] dataArray, int count, JSONArray reportPartElementJson) {

		boolean hasQueryFilterOnly = false;
		String name = fo.getElementName();
		for (int i = 0; i < reportPartElementJson.length(); i++) {

			String id = reportPartElementJson.optJSONObject(i).optString("qid");
			String elementType = reportPartElementJson.optJSONObject(i).optString("name");
			if (elementType.contains("\\[")) {
				elementType = MobiChartMetaData.processFormula(elementType);

			}
			// An element given without "qid" falls back to the qualification whose name equals the
			// element name.
			if (id == null || id.length() == 0) {
				// no query id given: look it up by name
				if (elementType != null && elementType.length() != 0) {
					for (QualificationInfo qInfo : qObjs) {

						if (qInfo.getName().equals(elementType)) {
							id = qInfo.getId();
							break;
						}
					}
				}

				// A single element whose query id cannot be resolved aborts the whole call with
				// false, even if filters were already added to listFE.
				if (id == null || id.length() == 0) {

					return false;
				}
			}
			if (name == null) {
				name = elementType;
			}

			if (name != null) {

				// The counter runs once for every element that has a name. Element i reads
				// dataArray[i], so dataArray needs at least as many entries as there are elements.
				// Changes to count stay local and never reach the caller.
				count = count + 1;
				// A form object without an element id matches every element. One with an id
				// matches only that query id, and only then is the result true.
				if (id.equals(fo.getElementId()) || fo.getElementId() == null) {
					FilterElement fe = new FilterElement(id, name, Utility.ChangeOperatorCase(form.getOp()), form.getElementId());
					fe.setFormId(form.getElementId());
					fe.getValues().add(dataArray[count - 1]);
					listFE.add(fe);
					if (fo.getElementId() != null) {
						hasQueryFilterOnly = true;
					}
				}
			}
		}
		return hasQueryFilterOnly;
	}

	private void callRedraw(int pageNo, boolean getUserEnteredVals) {

		CustomFrameLayout view_page = (CustomFrameLayout) viewPager.getChildAt(pageNo);
		if (view_page != null) {
			// Removing a child shifts later children down by one, so the index is stepped back to
			// avoid skipping the next child.
			for (int a = 0; a < view_page.getChildCount(); a++) {

				String className = view_page.getChildAt(a).getClass().getName();

				if (className.contains("TextView")) {

					view_page.removeViewAt(a);
					a--;
				}

				// Only the mobile adapter layout also drops nested frame layouts and destroys web
				// views inside charts or geo maps before redrawing.
				if (mobiReportHolderMobileAdapter != null) {

					if (className.contains("CustomFrameLayout")) {

						view_page.removeViewAt(a);
						a--;
					}

					if (className.contains("FrameLayout")) {

						boolean isWebviewPresentInsideGeoMapOrChart = mobiReportHolderMobileAdapter.destroyWebviewInside((FrameLayout) view_page.getChildAt(a));

						if ("CustomFrameLayout".equals(className) || isWebviewPresentInsideGeoMapOrChart) {

							view_page.removeAllViewsInLayout();
						}
					}
				}
			}

			int displayWidth = UIUtility.getDeviceDisplayWidth(getApplicationContext());

			// A Honeycomb tablet with its adapter takes precedence. Otherwise the mobile adapter
			// is used, and with neither nothing is redrawn.
			if (UIUtility.isHoneycombTablet(getApplicationContext()) && mobiReportHolderAdapter != null) {

				// The micro chart web view is loaded only when the page holds a micro chart and
				// the micro chart view is active.
				if ((view_page.isContainsMicroChart()) && isOnMicroChart) {

					loadMicroChartWebViewForTablet("tablet", view_page, displayWidth);

				} else {

					mobiReportHolderAdapter.setScreenWidth(displayWidth);
					mobiReportHolderAdapter.setScreenHeight(UIUtility.getDeviceDisplayHeight(this, true));
					mobiReportHolderAdapter.getPageView(view_page, getUserEnteredVals);
				}

			} else if (mobiReportHolderMobileAdapter != null) {

				if ((view_page.isContainsMicroChart()) && isOnMicroChart) {

					loadMicroChartWebView("mobile", view_page, displayWidth);

				} else {

					mobiReportHolderMobileAdapter.setScreenWidth(displayWidth);
					mobiReportHolderMobileAdapter.setScreenHeight(UIUtility.getDeviceDisplayHeight(getApplicationContext(), true));
					mobiReportHolderMobileAdapter.getPageView(view_page, getUserEnteredVals);
				}

			}

		}
	}

	private void cancelDrillRequest(boolean isTmp, String url) {
		long connId = ((MobiContext) getApplicationContext()).getConnDtl().getId();
		// release the orientation lock
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// A temporary document is read from the offline folder and any other from the online
		// folder. A snapshot overrides both.
		boolean isOnline = isTmp ? false : true;
		File ann = null;
		String path;

		if (isSnapshotArtifact) {
			ann = new File(getDatabasePath(this.docId).getParent() + "/" + connId + "/snapshot");
		} else if (isOnline) {
			ann = new File(getDatabasePath(this.docId).getParent() + "/" + connId + "/online");
		} else {
			ann = new File(getDatabasePath(this.docId).getParent() + "/" + connId + "/offline");
		}

		// A filtered document still needs its temporary database, so it is only deleted when no
		// filter is applied.
		if (!MobiDbUtility.isDocFiltered()) {
			path = ann.getAbsolutePath() + "/" + this.docId + ".tmp";
			if (isSnapshotArtifact) {
				FileUtility.removeDirectory(new File(path));
			} else {
				deleteDatabase(path);
			}
		}

		// Same restore as after a filter: "<docId>.tmp_temp" is renamed back to "<docId>.tmp", but
		// only if the saved copy exists.
		if (MobiDbUtility.isDocDrilledOnce()) {
			// restore the previous temporary database
			String curPath = ann.getAbsolutePath() + "/" + this.docId + ".tmp";
			path = curPath + "_temp";
			File f = new File(path);
			if (f.exists()) {
				path = curPath;
				f.renameTo(new File(path));
			}
		}
	}

	private void cancelFilterRequest(boolean isTmp, String url) {

		// release the orientation lock
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		long connId = ((MobiContext) getApplicationContext()).getConnDtl().getId();

		File ann = null;
		if (isInstanceDoc) {
			if (isTmp) {
				ann = new File(getDatabasePath(this.docId).getParent() + "/" + connId + "/offline/instance");
			} else {
				ann = new File(getDatabasePath(this.docId).getParent() + "/" + connId + "/instance");
			}

		} else {
			if (isSnapshotArtifact) {
				ann = new File(getDatabasePath(this.docId).getParent() + "/" + connId + "/snapshot");
			} else if (!isTmp) {
				ann = new File(getDatabasePath(this.docId).getParent() + "/" + connId + "/" + "online");
			} else {
				ann = new File(getDatabasePath(this.docId).getParent() + "/" + connId + "/offline");
			}
		}
		String path;

		// The temporary database is discarded only when no drill or hierarchy view still depends
		// on it.
		if (!MobiDbUtility.isDocDrilled() && !MobiDbUtility.isHierarchyEnabled()) {
			if (isInstanceDoc) {
				// Instance documents keep one temporary database per instance. For example,
				// document D1 with instance 5 uses "D1_5.tmp".
				path = ann.getAbsolutePath() + "/" + this.docId + "_" + MobiDbUtility.getInstanceId() + ".tmp";
			} else {
				path = ann.getAbsolutePath() + "/" + this.docId + ".tmp";
			}
			if (isSnapshotArtifact) {
				FileUtility.removeDirectory(new File(path));
			} else {
				deleteDatabase(path);
			}
		}

		// After an earlier filter, the prior state was saved as "<tmp>_temp". Renaming it back to
		// ".tmp" restores it. For example, ".../7/offline/D1.tmp_temp" becomes
		// ".../7/offline/D1.tmp". This runs after the delete above, so the restored copy is not
		// removed.
		if (MobiDbUtility.isDocFilteredOnce()) {
			// restore the previous temporary database
			String curPath;
			if (isInstanceDoc) {
				curPath = ann.getAbsolutePath() + "/" + this.docId + "_" + MobiDbUtility.getInstanceId() + ".tmp";
			} else {
				if (isSnapshotArtifact) {
					// For snapshots the restored path sits inside a folder named after the
					// document id, unlike the path deleted above.
					curPath = ann.getAbsolutePath() + "/" + this.docId + "/" + this.docId + ".tmp";
				} else {
					curPath = ann.getAbsolutePath() + "/" + this.docId + ".tmp";
				}
			}

			path = curPath + "_temp";
			File f = new File(path);
			if (f.exists()) {
				path = curPath;
				f.renameTo(new File(path));
			}
		}
	}

	private void cancelHierarchyRequest(boolean isDocFromTemp,
			String sCaller)
	{

		long id = ((MobiContext) getApplicationContext()).getConnDtl()
				.getId();
		File filePath = null;
		String folder = "";
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		// Snapshot wins over offline, which wins over online. The base path is the databases
		// folder, then the connection id, then this folder.
		if(isSnapshotArtifact){
			folder="/snapshot";
		}else if(isDocFromTemp){
			folder="/offline";
		}else{
			folder="/online";
		}
		

		// The ".tmp" working copy is removed only when the document is not filtered. A snapshot is
		// a directory, so it is removed as a directory, not through deleteDatabase.
		if(!MobiDbUtility.isFiltered){
			filePath = new File(
					getDatabasePath(docId).getParent() + "/"
							+ id +
							folder
			);
			filePath = new File(filePath.getAbsolutePath() + "/"
					+ docId + ".tmp");
			if(isSnapshotArtifact){
				FileUtility.removeDirectory(filePath);
			}else{
				deleteDatabase(filePath.toString());
			}
		}

		
		if((MobiDbUtility.isHierarchyEnabledOnce())){

			filePath = new File(
					getDatabasePath(docId).getParent() + "/"
							+ id +
							folder
			);
			filePath = new File(filePath.getAbsolutePath() + "/"
					+ docId + ".tmp_temp");
			File filePathTempFile = new File(filePath.getAbsolutePath());
			if(filePathTempFile.exists()){
				// Restore the backup by dropping the "_temp" suffix
				File filePathTempFileNew = new File(filePath.getAbsolutePath().substring(0,filePath.getAbsolutePath().length()-5));

				filePathTempFile.renameTo(filePathTempFileNew);
			}


		}

	}

	private void cancelRefresh(boolean isDocFromTemp)
	{
		File tempSqliteFile;
		String sqlitePath = "";
		String filePath = "";
		String folder = "";
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// The handle on this document's database is closed and reset before its files are deleted
		// or renamed below. The new SQLiteDBParsing at the end of the method opens the restored
		// file.
		sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(),docId);
		sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
		sqLiteDBHandler.closeSQLiteDB();
		sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
		sqLiteDBParsing = null;

		// Instance documents take precedence over snapshots, and their file names carry the
		// instance id, for example "abc_7".
		if(isInstanceDoc){

			if(isDocFromTemp)
			{
				folder="/offline/instance";
			}else{
				folder="/instance";
			}

		}
		else if(isSnapshotArtifact){
			folder="/snapshot";
		}else if(isDocFromTemp){
			folder="/offline";
		}else{
			folder="/online";
		}


		long id = ((MobiContext) getApplicationContext()).getConnDtl()
				.getId();

		File file = new File(
				getDatabasePath(docId).getParent() + "/"
						+ id +
						folder
		);
		if(isInstanceDoc)
		{
			sqlitePath  =  file.getAbsolutePath() + "/" + docId + "_"+ MobiDbUtility.getInstanceId();

		}else{

			sqlitePath  =  file.getAbsolutePath() + "/" + docId ;

		}

		if(isSnapshotArtifact){
			FileUtility.removeDirectory(new File(sqlitePath));
		}else{
			deleteDatabase(sqlitePath);
		}

		File docFolder = new File(
				getDatabasePath(docId+"_temp").getParent() + "/"
						+ id +
						folder
		);
		if(isInstanceDoc){
			filePath = docFolder.getAbsolutePath() + "/"
					+ docId+"_"+ MobiDbUtility.getInstanceId() + "_temp";
		}else{
			filePath = docFolder.getAbsolutePath() + "/"
					+ docId + "_temp";
		}


		tempSqliteFile = new File(filePath);
		if(tempSqliteFile.exists()){
			// Restore the backup by dropping the "_temp" suffix
			File filePathTempFileNew = new File(filePath.substring(0,filePath.length()-5));
			tempSqliteFile.renameTo(filePathTempFileNew);
		}




		// Puts back the flags saved on this activity before the refresh. Each is only ever set to
		// true here, then the local copies are cleared so a later cancel cannot apply them a
		// second time.
		MobiDbUtility.setArePromptsApplied(false);
		if(isDocdrilled){
			MobiDbUtility.setDocDrilled(true);
		}
		if(isDocDrilledOnce){
			MobiDbUtility.setDocDrilledOnce(true);
		}
		if(isDocFiltered){
			MobiDbUtility.setDocFiltered(true);
		}
		if((isDocFilteredOnce)){
			MobiDbUtility.setDocFilteredOnce(true);
		}
		if((isROO)){
			MobiDbUtility.setROO(true);
		}

		if((isHierarchyEnabled)){
			MobiDbUtility.setHierarchyEnabled(true);
		}
		if((isHierarchyEnabledOnce)){
			MobiDbUtility.setHierarchyEnabledOnce(true);
		}
		isDocdrilled = false;
		isDocDrilledOnce = false;
		isDocFiltered = false;
		isDocFilteredOnce = false;
		isROO = false;
		isHierarchyEnabled = false;
		isHierarchyEnabledOnce=false;
		sqLiteDBParsing = null;
		sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(),docId);
	}

	private void clearDialog() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		dialogFragment =

				(CustomProgressDialogFragment) getSupportFragmentManager()
						.findFragmentByTag("Document_Open");
		if (dialogFragment != null) {
			try{
				ft.remove(dialogFragment);
				// Commits even after the state has been saved, so closing the dialog cannot fail
				// because of the activity lifecycle. Losing the removal on restore is accepted.
				ft.commitAllowingStateLoss();
			}catch(IllegalStateException ex){
				SDMLogger sdmLogger = SDMLogger.getInstance(getApplicationContext());
				sdmLogger.e("IllegalStateException", ex.getMessage());
			}
		}

	}

	private void clearOnlineFolder()
	{
		sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(),docId);
		sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
		sqLiteDBHandler.closeSQLiteDB();
		sqLiteDBHandler.clearOnlineFolder(docId);
		sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
	}

	private void computeReportParametersForSharing() {

		try {
			if (viewPager != null) {
				viewPager.setDrawingCacheEnabled(true);
				// The screenshot is taken from the pager's drawing cache. If copying fails, any
				// partial bitmap is recycled and the field is left null.
				viewPager.buildDrawingCache(true);
				try {
					screenShotBitmap = Bitmap.createBitmap(viewPager
							.getDrawingCache());
					viewPager.setDrawingCacheEnabled(false);
				} catch (Exception exc) {
					if (screenShotBitmap != null) {
						screenShotBitmap.recycle();
						screenShotBitmap = null;
					}
				}
			}
			if (mobiReportHolderMobileAdapter == null) {
				reportPartKey = "";
			} else if (viewPager != null) {
				// The key is the content id of the page shown now. It stays empty when there is no
				// adapter.
				reportPartKey = Integer
						.toString(mobiReportHolderMobileAdapter
								.getContentid(viewPager.getCurrentItem()));
			}
			// Without selected prompts, fall back to stored or parsed ones
			ArrayList<PromptValue> promptList = lastSelectedPrompts;
			if (lastSelectedPrompts == null || lastSelectedPrompts.isEmpty()) {

				if (null != MobiDbUtility.getPromptsFromId(docId)
						&& !MobiDbUtility.getPromptsFromId(docId)
						.isEmpty()) {
					promptList = MobiDbUtility
							.getPromptsFromId(docId);
				} else if (null != docDataThread
						&& null != docDataThread
						.getDocumentInformation()
						&& null != docDataThread
						.getDocumentInformation()
						.getParsePromptValue()) {
					promptList = docDataThread
							.getDocumentInformation()
							.getParsePromptValue().getPromptValueList();
				}
			}

			int sz = promptList != null ? promptList.size() : 0;
			for (int j = 0; j < sz; j++) {

				if (promptList != null) {
					PromptValue pValue = promptList.get(j);

					// If no values are selected, the current values are copied in, and failing
					// those the defaults. This changes the prompt objects themselves, so the
					// filled-in selection stays on them after this call.
					if (pValue.getSelectedValues().size() == 0) {
						pValue.getSelectedValues().addAll(
								pValue.getCurrentValues());
					}

					if (pValue.getSelectedValues().size() == 0) {
						pValue.getSelectedValues().addAll(
								pValue.getDefaultValues());
					}
					if (pValue.isAllowMultiValues()) {
						if (j > 0) {
							promptString = promptString + "_lsM";
						} else {
							promptString = promptString + "lsM";
						}
					} else {
						if (j > 0) {
							promptString = promptString + "_lsS";
						} else {
							promptString = promptString + "lsS";
						}
					}
					String promptName = pValue.getPromptId().replace(" ",
							"%2520");

					try {
						// Builds segments like "lsS%5BYear%5D=%5B2020%5D". Brackets are
						// URL-encoded as %5B and %5D, and spaces become "%2520", a space encoded
						// twice. Multi-value prompts use "lsM", and every segment after the first
						// starts with "_".
						promptString = promptString + URLEncoder.encode("[",
								"UTF-8")
								+ promptName
								+ URLEncoder.encode("]", "UTF-8") + "=";
						ArrayList<String> valueList = pValue
								.getSelectedValues();
						String promptValue = "";
						for (int l = 0; l < valueList.size(); l++) {
							promptValue = valueList.get(l).replace(" ",
									"%2520");
							if (l > 0)
								promptString = promptString + ",";
							promptString = promptString
									+ URLEncoder.encode("[", "UTF-8")
									+ promptValue
									+ URLEncoder
									.encode("]", "UTF-8");
						}
					} catch (UnsupportedEncodingException e) {
						mLogger.e(TAG,e.getLocalizedMessage());
					}
				}
			}
		} catch (Exception exc) {
			mLogger.e(TAG,exc.getLocalizedMessage());
		}


		if(viewPager != null)
			this.reportPartPageNo = viewPager.getCurrentItem();

	}




	private void createBatchDownloadAddToHome() {

		MobiDbUtility.setAddToHome(true);
		long id = ((MobiContext) getApplicationContext()).getConnDtl()
				.getId();
		// Copies the online copy of this document into the connection's offline folder on a worker
		// thread, which reports back through handler.
		File source = new File(Utility.getDatabasePath(getApplicationContext())
				+ id + "/online/" + docId);
		File target = new File(Utility.getDatabasePath(getApplicationContext())
				+ id + "/offline");
		addhomeThread = new AddToHomeThread(source, target,
				docId, MobiReportHolder.this, handler,
				1);
		addhomeThread.start();
		// On tablets the menu is rebuilt straight away so the options reflect the add-to-home in
		// progress.
		if(UIUtility.isHoneycombTablet(getApplicationContext())){
			setMenuOptions(menu);
		}
	}

	private void createBatchDownloadPersonalView() {

		DocumentDetail document = MobiDbUtility
				.readAvailableDocsByDocId(getApplicationContext(), docId);
		int currentPageNo = this.activeReportIndex;
		document.setSnapshotCreateFromInstance(isInstanceDoc);
		Utility.savePersonalView(getApplicationContext(),
				pvDocBatchDownloadName, pvDocBatchDownloadDescription,
				isInstanceDoc, docId, pvDocBatchDownloadTime,
				document, currentPageNo,docName);
	}

	private void createPersonalView() throws IOException {
		String promptPVTimeStamp="";
		DocumentDetail document=null;
		boolean isOffline = MobiDbUtility.isDocFromOffline();
		Toast toast = null;
		if(isPersonalViewStorageAvailable()){
			final int currentPageNo = this.activeReportIndex;
			// "hh" is the 12-hour hour field, and the pattern has no AM/PM marker.
			SimpleDateFormat simpleDateFormat=new SimpleDateFormat("ddMMyyyyhhmmss");
			String timeStamp=simpleDateFormat.format(new Date());
			promptPVTimeStamp = timeStamp;
			if(!isOffline){
				document = MobiDbUtility.readAvailableDocsByDocId(getApplicationContext(), docId);
			}else{
				document = MobiDbUtility.readOfflineDocsByDocId(getApplicationContext(), docId);
			}
			if(document!=null)
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				final View alertDialogView = inflater.inflate(
						R.layout.personal_view_create_dialog, null);
				EditText txtPVName = (EditText) alertDialogView
						.findViewById(R.id.pvName);
				if(isInstanceDoc){
					document.setSnapshotCreateFromInstance(true);
				}else{
					document.setSnapshotCreateFromInstance(false);
				}
				txtPVName.setText(document.getName()+"_"+timeStamp);
				PersonalViewSaveFragment pvSaveFragment = new PersonalViewSaveFragment(handler,docName+"_"+timeStamp, isInstanceDoc, docId, promptPVTimeStamp, document, currentPageNo,docName);
				pvSaveFragment.setCancelable(false);
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(pvSaveFragment, "pvsave");
				ft.commitAllowingStateLoss();
			}else
				toast = Toast.makeText(this,R.string.document_inforation_not_available, Toast.LENGTH_SHORT);

		}else{
			//Fail Personal View toast..
			toast = Toast.makeText(this, getString(R.string.personal_view_size_exceeding), Toast.LENGTH_SHORT);
		}
		if(null!=toast)
			toast.show();
	}

	private void deleteDocsfromDB(String docIdIn) {
		// The document currently open is never deleted. Only other ids have their databases closed
		// and removed.
		if (!(docId.equals(docIdIn))) {
			SQLiteDBParsing dbHandler = new SQLiteDBParsing(
					getApplicationContext(), docIdIn);
			dbHandler.getSqLiteDBHandler().closeSQLiteDB();
			dbHandler.getSqLiteDBHandler().deleteDB();
			dbHandler.getSqLiteDBHandler().resetHandler();
		}
	}

	private void deleteDrilledDocument() {
		String folder = "";
		boolean isDocFromTemp = MobiDbUtility.isDocFromOffline();
		File filePath = null;

		if (isDocFromTemp) {
			folder = "/offline";
		} else {
			folder = "/online";
		}

		long id = ((MobiContext) getApplicationContext()).getConnDtl()
				.getId();
		File file = new File(
				getDatabasePath(docId).getParent() + "/"
						+ id +
						folder
		);
		filePath = new File(file.getAbsolutePath() + "/"
				+ docId + ".tmp");
		deleteDatabase(filePath.toString());

	}

	private void deleteRecursive(File file) {
		if (file.isDirectory()) {
			for (File child : file.listFiles())
				deleteRecursive(child);
		}
		file.delete();
	}

	private void deleteTempDoc(String sDocId){
		File filePath = null;
		String folder = "";
		String instanceId = null;
		MobiContext mc = (MobiContext)getApplicationContext();
		if(mc!=null && mc.getConnDtl()!=null){
			long id = mc.getConnDtl().getId();
			folder="/offline";
			if(isSnapshotArtifact){
				folder="/snapshot/"+sDocId;
			}
			// An offline instance overrides the snapshot folder. The instance id is appended to
			// sDocId, so the snapshot lookup below uses the suffixed id as well.
			if(isInstanceDoc && isDocFromOffline){
				folder="/offline/instance";
				instanceId = MobiDbUtility.getInstanceId();
				sDocId = sDocId + "_" + instanceId;
			}
			File file = new File(
					getDatabasePath(sDocId).getParent() + "/"
							+ id  +
							folder
			);
			filePath = new File(file.getAbsolutePath() + "/"
					+ sDocId + ".tmp");
			deleteDatabase(filePath.toString());
			if (isSnapshotArtifact){
				DocumentDetail doc = MobiDbUtility
						.readOfflineDocsByDocId(getApplicationContext(), sDocId);
				filePath = new File(
						getDatabasePath(sDocId).getParent() + "/"
								+ id +
								"/snapshot"
				);
				File dir = new File(filePath.getAbsolutePath() + "/"
						+ doc.getParent());
				if(dir.isDirectory())
				{
				    // Empties the snapshot directory one level deep before it is deleted.
				    // Subdirectories are not descended.
				    String[] children = dir.list();
				    for (int i = 0; i < children.length; i++)
				    {
				        new File(dir, children[i]).delete();
				    }
					deleteDatabase(filePath.getAbsolutePath() + "/"
							+ doc.getParent());
				}
			}
		}
	}

	private void destroyWebviewInside(FrameLayout mWebViewContainer) {
		Class<? extends View> clazz;

		for (int i = 0; i < mWebViewContainer.getChildCount(); i++) {
			clazz = mWebViewContainer.getChildAt(i).getClass();
			String c = clazz.getName();
			// Nested FrameLayouts are searched first, so WebViews deeper in the tree are torn down
			// before this level is checked.
			if (mWebViewContainer.getChildAt(i) != null
					&& mWebViewContainer.getChildAt(i) instanceof FrameLayout) {
				destroyWebviewInside((FrameLayout) mWebViewContainer
						.getChildAt(i));
			}
			if (c.contains("WebView")) {
				WebView mCurrentWebView = (WebView) mWebViewContainer
						.getChildAt(i);

				mWebViewContainer.removeView(mCurrentWebView);
				mCurrentWebView.removeAllViews();
				mCurrentWebView.clearFormData();
				mCurrentWebView.clearView();
				mCurrentWebView.freeMemory();
				mCurrentWebView.destroy();
				System.gc();
				// Stops after the first WebView at this level, because removeView shifts the
				// children after it. It is removed from its parent before being destroyed.
				break;
			}
		}
	}

	private void downloadAllReports() {
		// Works only for online documents. For offline ones nothing is downloaded and the dialog
		// is left as it is.
		if (!(MobiDbUtility.isDocFromOffline())) {
			SQLiteDBParsing dbHandler = new SQLiteDBParsing(
					getApplicationContext(), docId);
			boolean isReportDownloaded = false;
			ArrayList<MetaData> reports = dbHandler.getReports();
			ArrayList<MetaData> reportList = new ArrayList<MetaData>();
			// Download the first report that is not yet available; the rest follow one by one
			for (MetaData mData : reports) {
				if (!(Utility.isReportDownloaded(mData.getContentid()
						+ ""))) {
					isReportDownloaded = true;
					downloadReportInBatch(mData);
					break;
				}
			}
			// Any failure in the batch action is logged and swallowed, so the progress dialog is
			// still dismissed.
			if (!isReportDownloaded) {
				// Any failure in the batch action is logged and swallowed, so the progress dialog
				// is still dismissed.
				try {
					if (downloadType == Constants.DownloadBatch_type.DOWNLOADBATCH_PV) {
						createBatchDownloadPersonalView();
					} else if (downloadType == Constants.DownloadBatch_type.DOWNLOADBATCH_ADD_TO_HOME) {
						createBatchDownloadAddToHome();
					}
				} catch (Exception e) {
					MobiDbUtility.sdmLogger.e(TAG,Arrays.toString(e.getStackTrace()));
				}
				clearDialog();
			}
		}
	}

	private void formFiltersAllObject(PageZoneElement mEle, Cell curCell,
			Form form, ArrayList<FilterElement> aFilListTemp,
			Table table, ArrayList<String> filterQueryNames) {
		for (PageZoneElement eachZoneElem : mEle.getElements()) {
			// An element with no query type is a container, so its children are searched instead.
			if (eachZoneElem.getQtype() == null) {
				formFiltersAllObject(eachZoneElem, curCell, form, aFilListTemp, table, filterQueryNames);
			} else {
				// The block id must parse as an integer, or NumberFormatException is thrown. Only
				// dimensions in the cell's own block become filters, each once per query name,
				// with the cell text as the value.
				if (Integer.parseInt(eachZoneElem.getBlockId()) == curCell
						.getId()) {
					if (eachZoneElem.getQtype().equals("DIMENSION")
							&& !filterQueryNames.contains(eachZoneElem.getQname())) {
						FilterElement f = new FilterElement(
								eachZoneElem.getQid(),
								eachZoneElem.getQname(),
								Utility.ChangeOperatorCase(form.getOp()),
								form.getElementId());
						f.setFormId(form.getElementId());
						f.getValues().add(curCell.getText());
						aFilListTemp.add(f);
					}
				}
			}
		}
	}

	private void formFiltersAllObjectForSection(PageZoneElement mEle,
			Cell curCell, FormObject formObject, Form form,
			ArrayList<FilterElement> aFilListTemp, Table table, int blockID,
			ArrayList<String> filterQueryNames) {
		// Depth-first search for the element of blockID. The first match ends the search. Sections
		// and bags are entered only while no filter has been found yet.
		if (mEle == null || (mEle.getElements()).isEmpty()) {
			return;
		}
		for (PageZoneElement eachZoneElem : mEle.getElements()) {
			if (eachZoneElem.getBlockId().equals(Integer.toString(blockID))) {
				formFiltersAllObject(eachZoneElem, curCell, form, aFilListTemp, table, filterQueryNames);
				break;
			} else if (eachZoneElem.getEleType().equals("section")
					|| eachZoneElem.getEleType().equals("bag")) {
				if (aFilListTemp.isEmpty()) {
					formFiltersAllObjectForSection(eachZoneElem, curCell,
							formObject, form, aFilListTemp, table, blockID, filterQueryNames);
				}
			}
		}
	}

	private void formFiltersAllObjectForSection(PageZoneElement mEle,
			List<Cell> tabularCell, FormObject formObject, Form form,
			ArrayList<FilterElement> aFilListTemp, Table table, int blockID,
			Cell originalCell, boolean isHeader, boolean isSameColumn, ArrayList<String> filterQueryNames) {
		if (mEle == null) {
			return;
		}
		for (PageZoneElement eachZoneElem : mEle.getElements()) {
			if (eachZoneElem.getBlockId().equals(Integer.toString(blockID))) {
				// Picks cells by mode. In header mode only header cells are used. In same-column
				// mode only cells in originalCell's column are used. Otherwise every cell is used.
				// The loop stops once the first filter has been produced.
				for (int i = 0; i < tabularCell.size(); i++) {
					Cell curCell = null;
					if(isHeader){
						if(tabularCell.get(i).isHeader()){
							curCell = tabularCell.get(i);
						}
					}else{
						if(isSameColumn){
							if(originalCell.getColIndex() == tabularCell.get(i).getColIndex()){
								curCell = tabularCell.get(i);
							}
						}else{
							curCell = tabularCell.get(i);
						}
					}
					if (aFilListTemp.isEmpty()) {
						if (curCell != null && curCell.getText() != null) {
							formFiltersAllObject(eachZoneElem, curCell, form,
									aFilListTemp, table, filterQueryNames);
						}
					} else {
						break;
					}
				}
				break;
			} else if (eachZoneElem.getEleType().equals("section")
					|| eachZoneElem.getEleType().equals("bag")) {
				if (aFilListTemp.isEmpty()) {
					formFiltersAllObjectForSection(eachZoneElem, tabularCell,
							formObject, form, aFilListTemp, table, blockID,
							originalCell, isHeader, isSameColumn, filterQueryNames);
				}
			}
		}
	}
	/**
	 * Adds the filter for the selected object from one value column of a chart. values holds the
	 * "/"-separated parts of that column, and index (1-based) with numCols decides which axis the
	 * column maps to.
	 */
	private void formFiltersForChart(PageZoneElement rootPageZoneElement,
			ArrayList<FilterElement> filters, FormObject selectedObject,
			Form form, Table reportPart, String[] values, int index,
			int numCols, String type) {
		// flagForX counts the x axes (id "x" or "2") seen so far, so values[flagForX - 1] pairs
		// the n-th x axis with the n-th part. In the bubble branch it counts "z" axes instead.
		// flagForSection does the same for z axes (id "z" or "3").
		int flagForX = 0;
		int flagForSection = 0;
		FilterElement filter;
		if (null == type || !type.equals("bubble")) {
			if(selectedObject.getElementId() != null) {
				for (Axis axis : rootPageZoneElement.getAxis()) {
					if (reportPart.isSectionRP()) {
						if (axis.getElementId().equals("x")
								|| axis.getElementId().equals("2")) {
							flagForX++;
							if (selectedObject.getElementId().equals(axis.getqId())) {
								// With two or more columns, index 2 belongs to the x axis and
								// index 1 to the section axis. With a single column, index 1
								// belongs to the x axis.
								if (numCols > 1) {
									if (index == 2) {
										filter = new FilterElement(
												selectedObject.getElementId(),
												selectedObject.getElementName(),
												Utility.ChangeOperatorCase(form
														.getOp()),
												form.getElementId());
										filter.setFormId(form.getElementId());
										filter.getValues()
										.add(values[flagForX - 1]);
										filters.add(filter);
										break;
									}
								} else {
									if (index == 1) {
										filter = new FilterElement(
												selectedObject.getElementId(),
												selectedObject.getElementName(),
												Utility.ChangeOperatorCase(form
														.getOp()),
												form.getElementId());
										filter.setFormId(form.getElementId());
										filter.getValues()
										.add(values[flagForX - 1]);
										filters.add(filter);
										break;
									}
								}
							}
						}
						if (axis.getElementId().equals("z")
								|| axis.getElementId().equals("3")) {
							flagForSection++;
							if (selectedObject.getElementId().equals(
									axis.getqId())) {
								if (numCols > 1) {
									if (index == 1) {
										filter = new FilterElement(
												selectedObject.getElementId(),
												selectedObject.getElementName(),
												Utility.ChangeOperatorCase(form
														.getOp()),
												form.getElementId());
										filter.setFormId(form.getElementId());
										filter.getValues()
										.add(values[flagForSection - 1]);
										filters.add(filter);
										break;
									}

								}

							}
						}
					} else {
						if (axis.getElementId().equals("2")
								|| axis.getElementId().equals("x")) {
							if (numCols == 1) {
								flagForX++;
								if (index == 1) {
									if (axis.getqId() != null
											&& axis.getqId().equals(
													selectedObject
													.getElementId())) {
										filter = new FilterElement(
												selectedObject.getElementId(),
												selectedObject.getElementName(),
												Utility.ChangeOperatorCase(form
														.getOp()),
												form.getElementId());
										filter.setFormId(form.getElementId());
										filter.getValues()
										.add(values[flagForX - 1]);
										filters.add(filter);
										break;
									}
								}

							} else {
								flagForX++;
								if (index == 2) {
									if (axis.getqId() != null
											&& axis.getqId().equals(
													selectedObject
													.getElementId())) {
										filter = new FilterElement(
												selectedObject.getElementId(),
												selectedObject.getElementName(),
												Utility.ChangeOperatorCase(form
														.getOp()),
												form.getElementId());
										filter.setFormId(form.getElementId());
										filter.getValues()
										.add(values[flagForX - 1]);
										filters.add(filter);
										break;
									}
								}
							}
						}
						if (axis.getElementId().equals("3")
								|| axis.getElementId().equals("z")) {
							if (numCols > 1) {
								flagForSection++;
								if (index == 1) {
									if (axis.getqId() != null
											&& axis.getqId().equals(
													selectedObject
													.getElementId())) {
										filter = new FilterElement(
												selectedObject.getElementId(),
												selectedObject.getElementName(),
												Utility.ChangeOperatorCase(form
														.getOp()),
												form.getElementId());
										filter.setFormId(form.getElementId());
										filter.getValues()
										.add(values[flagForSection - 1]);
										filters.add(filter);
										break;
									}
								}

							}
						}
					}
				}
			} else {
				for (Axis axis : rootPageZoneElement.getAxis()) {
					if (reportPart.isSectionRP()) {
						if (axis.getElementId().equals("x")
								|| axis.getElementId().equals("2")) {
							flagForX++;
							if (numCols > 1) {
								if (index == 2) {
									// The axis formula must contain "=[" or formulas[1] throws.
									// options[0] is the text up to the next "]", so "=[Year]"
									// gives "Year". With no element id there is no break, so every
									// matching axis adds a filter.
									String formulas[] = axis.getFormula().split("=\\[");
									String options[] = formulas[1].split("\\]");
									if (options[0] == null) {
										continue;
									}

									filter = new FilterElement(axis.getqId(),
											options[0], Utility
											.ChangeOperatorCase(form.getOp()),
											form.getElementId());
									filter.setFormId(form.getElementId());
									filter.getValues().add(values[flagForX - 1]);
									filters.add(filter);


								}
							} else {
								if (index == 1) {
									String formulas[] = axis.getFormula().split(
											"=\\[");
									String options[] = formulas[1]
											.split("\\]");
									if (options[0] == null) {
										continue;
									}
									filter = new FilterElement(axis.getqId(),
											options[0], Utility
											.ChangeOperatorCase(form.getOp()),
											form.getElementId());
									filter.setFormId(form.getElementId());
									filter.getValues().add(values[flagForX - 1]);
									filters.add(filter);

								}
							}
						}
						if (axis.getElementId().equals("z")
								|| axis.getElementId().equals("3")) {
							if (numCols > 1) {
								flagForSection++;
								if (index == 1) {
									String formulas[] = axis.getFormula().split(
											"=\\[");
									String options[] = formulas[1]
											.split("\\]");
									if (options[0] == null) {
										continue;
									}
									filter = new FilterElement(axis.getqId(),
											options[0], Utility
											.ChangeOperatorCase(form.getOp()),
											form.getElementId());
									filter.setFormId(form.getElementId());
									filter.getValues()
									.add(values[flagForSection - 1]);
									filters.add(filter);

								}
							}
						}

					} else {

						if (axis.getElementId().equals("2")
								|| axis.getElementId().equals("x")) {
							if (numCols == 1) {
								flagForX++;
								if (index == 1) {
									String formulas[] = axis.getFormula().split(
											"=\\[");
									String options[] = formulas[1]
											.split("\\]");
									filter = new FilterElement(axis.getqId(),
											options[0], Utility
											.ChangeOperatorCase(form.getOp()),
											form.getElementId());
									filter.setFormId(form.getElementId());
									filter.getValues().add(values[flagForX - 1]);
									filters.add(filter);

								}

							} else {
								flagForX++;
								if (index == 2) {

									String formulas[] = axis.getFormula().split(
											"=\\[");
									String options[] = formulas[1]
											.split("\\]");
									filter = new FilterElement(axis.getqId(),
											options[0], Utility
											.ChangeOperatorCase(form.getOp()),
											form.getElementId());
									filter.setFormId(form.getElementId());
									filter.getValues().add(values[flagForX - 1]);
									filters.add(filter);

								}
							}
						}
						if (axis.getElementId().equals("3")
								|| axis.getElementId().equals("z")) {
							if (numCols > 1) {
								flagForSection++;
								if (index == 1) {
									String formulas[] = axis.getFormula().split(
											"=\\[");
									String options[] = formulas[1]
											.split("\\]");
									filter = new FilterElement(axis.getqId(),
											options[0], Utility
											.ChangeOperatorCase(form.getOp()),
											form.getElementId());
									filter.setFormId(form.getElementId());
									filter.getValues()
									.add(values[flagForSection - 1]);
									filters.add(filter);

								}
							}
						}
					}
				}
			}
		} else {

			if(selectedObject.getElementId() != null) {
				for (Axis axis : rootPageZoneElement.getAxis()) {

					if (axis.getElementId().equals("z")) {
						flagForX++;
						if (axis.getqId().equals(selectedObject.getElementId())) {

							filter = new FilterElement(
									selectedObject.getElementId(),
									selectedObject.getElementName(), Utility
									.ChangeOperatorCase(form.getOp()),
									form.getElementId());
							filter.setFormId(form.getElementId());
							filter.getValues().add(values[flagForX - 1]);
							filters.add(filter);
							break;

						}
					} 
				}



			} else {
				for (Axis axis : rootPageZoneElement.getAxis()) {

					if (axis.getElementId().equals("z")) {
						flagForX++;

						String formulas[] = axis.getFormula().split("=\\[");
						String options[] = formulas[1].split("\\]");
						if (options[0] == null) {
							continue;
						}
						filter = new FilterElement(axis.getqId(), options[0],
								Utility.ChangeOperatorCase(form.getOp()),
								form.getElementId());
						filter.setFormId(form.getElementId());
						filter.getValues().add(values[flagForX - 1]);
						filters.add(filter);

					} 
				}
			}
		}
	}
	/* Filters for Json Chart */
	private void formFiltersForJsonChart(Document document,
			ArrayList<FilterElement> filters, FormObject selectedObject,
			Form form, Table reportPart, String[] values, String type) {

		int flagX = 0;
		JSONArray jsonArray = null;

		try {

			// The chart description is JSON text in the first cell of the first row. AxisLabels is
			// the array used unless the chart type selects another.
			JSONObject jsonObj = new JSONObject(
					reportPart.getRows().get(0).getCells()
							.get(0).getText());
			jsonArray = jsonObj.optJSONArray("AxisLabels");
			if (values.length == 1) {

				if ("bubble".equalsIgnoreCase(type)) {
					jsonArray = jsonObj.optJSONArray("RegionColor");
				} else if ("pie".equalsIgnoreCase(type)) {
					jsonArray = jsonObj.optJSONArray("PieSectorColor");
				}
				// flagX stays 0, so the single-value case uses values[0] split on "/".
				String options[] = values[flagX].split("/");
				if (jsonArray != null) {
					addFilterElement(document.getQualifications(), filters, selectedObject, form, options, flagX, jsonArray);
				}

			} else {
				// flag is true when the selected object has no element id. In that case both the
				// values[1] and the values[0] lookups run, and each can add a filter. Otherwise
				// the first lookup for which addFilterElement returns true ends the method.
				boolean flag = false;
				if (null == selectedObject
						|| null == selectedObject.getElementId()) {
					flag = true;
				}

				if ("bubble".equalsIgnoreCase(type)) {
					jsonArray = jsonObj.optJSONArray("RegionColor");
				}
				if (null != jsonArray) {
					String options[] = values[1].split("/");
					if (addFilterElement(document.getQualifications(), filters, selectedObject, form, options, flagX, jsonArray) && !flag) {
						return;
					}
				}

				// Here non-bubble charts match values[0] against RegionColor, and bubble charts
				// use RegionShape.
				jsonArray = jsonObj.optJSONArray("RegionColor");
				if ("bubble".equalsIgnoreCase(type)) {
					jsonArray = jsonObj.optJSONArray("RegionShape");
				}
				String options[] = values[0].split("/");
				if (null != jsonArray) {
					if (addFilterElement(document.getQualifications(), filters, selectedObject, form, options, flagX, jsonArray) && !flag) {
						return;
					}
				}
			}

		} catch (JSONException e) {
			// On malformed JSON the stack trace is logged, and any filters already added stay in
			// the list.
			MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		}

	}

	/* Filters which are Form on Section Charts */
	private void formFiltersForSectionChart(Document document,
			PageZoneElement pageZoneElementParameter,
			ArrayList<FilterElement> filters, FormObject selectedObject,
			Form form, int sectionId, Table reportPart, String[] values, String type) {

		if (pageZoneElementParameter != null
				&& !pageZoneElementParameter.getElements().isEmpty()) {
			for (PageZoneElement pageZoneElement : pageZoneElementParameter
					.getElements()) {
				if (pageZoneElement.getBlockId().equals(
						Integer.toString(sectionId))) {
					// Each value is passed with the 1-based index i + 1 and with numCols =
					// values.length, which formFiltersForChart uses to pick the axis. Once a
					// filter exists for an object with an element id, the remaining values are
					// skipped.
					for (int i = 0; i < values.length; i++) {
						if(selectedObject.getElementId() != null && !filters.isEmpty()){
							break;
						}

						String options[] = values[i].split("/");
						// Types of 1000 and above are JSON charts. They take the whole values
						// array in one call, hence the break.
						if(reportPart.getType() >= 1000){
							formFiltersForJsonChart(document, filters, selectedObject,
									form, reportPart, values, type);
							break;
						}else{
							formFiltersForChart(pageZoneElement, filters,
									selectedObject, form, reportPart, options, i + 1,
									values.length, type);
						}
					}
					// Only the first element whose block id equals sectionId is used.
					break;

				} else if (pageZoneElement.getEleType().equals("section")
						|| pageZoneElement.getEleType().equals("bag")) {
					// Sections and bags are searched depth-first, and the remaining ones are
					// skipped once any filter has been added.
					if (!filters.isEmpty()) {
						continue;
					}
					formFiltersForSectionChart(document, pageZoneElement, filters,
							selectedObject, form, sectionId, reportPart, values, type);
				}
			}

		}
	}

	private void formFiltersSingleObject(PageZoneElement rootPageElement,
			Cell cell, FormObject selectedObject, Form form,
			ArrayList<FilterElement> filters, Table table) {
		// Elements with no qtype are containers. They are searched recursively until a filter
		// exists, and after that the next container ends the scan.
		for (PageZoneElement pageZoneElement : rootPageElement.getElements()) {

			if (pageZoneElement.getQtype() == null) {
				if (filters.isEmpty()) {
					formFiltersSingleObject(pageZoneElement, cell,
							selectedObject, form, filters, table);
				} else {
					break;
				}
			} else {
				// Block ids must parse as integers or this throws NumberFormatException. A filter
				// is produced only for an element matching both the cell id and the selected
				// object's id, and only for DIMENSION or ATTRIBUTE. Its value is the cell text.
				if (Integer.parseInt(pageZoneElement.getBlockId()) == cell.getId()) {
					if (pageZoneElement.getQid().equals(
							selectedObject.getElementId())) {
						if (pageZoneElement.getQtype().equals("DIMENSION")
								|| pageZoneElement.getQtype().equals(
										"ATTRIBUTE")) {

							FilterElement filter = new FilterElement(
									selectedObject.getElementId(),
									selectedObject.getElementName(),

									Utility.ChangeOperatorCase(form.getOp()),
									form.getElementId());
							filter.setFormId(form.getElementId());
							filter.getValues().add(cell.getText());
							filters.add(filter);
							break;
						}
					}

				}
			}

		}

	}

	/* for adding the form items for responsible object in section type report */

	private void formFiltersSingleObjectForSection(
			PageZoneElement pageZoneParameter, Cell cell,
			FormObject selectedObject, Form form,
			ArrayList<FilterElement> filters, Table table, int sectionRBId) {

		if (pageZoneParameter != null
				&& !pageZoneParameter.getElements().isEmpty()) {
			for (PageZoneElement element : pageZoneParameter.getElements()) {
				// Delegates to the first element with the section's block id and stops there.
				if (element.getBlockId().equals(Integer.toString(sectionRBId))) {
					formFiltersSingleObject(element, cell, selectedObject,
							form, filters, table);
					break;
				} else if (element.getEleType().equals("section")
						|| element.getEleType().equals("bag")) {
					if (!filters.isEmpty()) {
						continue;
					}
					formFiltersSingleObjectForSection(element, cell,
							selectedObject, form, filters, table, sectionRBId);
				}
			}
		}

	}

	/* Collects the filters from a list of cells in a section type report */

	private void formFiltersSingleObjectForSection(
			PageZoneElement pageZoneParameter, List<Cell> cells,
			FormObject selectedObject, Form form,
			ArrayList<FilterElement> filters, Table table, int sectionRBId,
			Cell mainCell, boolean isTableType, boolean compareCellIndex) {

		if (pageZoneParameter != null) {
			for (PageZoneElement element : pageZoneParameter.getElements()) {
				if (element.getBlockId().equals(Integer.toString(sectionRBId))) {

					for (int index = 0; index < cells.size(); index++) {

						Cell cell = null;

						// isTableType takes precedence over compareCellIndex. Table parts use
						// header cells only. Otherwise, with compareCellIndex set, only cells in
						// mainCell's column are used, and without it every cell is used.
						if (isTableType) {

							if (cells.get(index).isHeader()) {
								cell = cells.get(index);
							}

						} else if (compareCellIndex) {

							if (mainCell.getColIndex() == cells.get(index)
									.getColIndex()) {
								cell = cells.get(index);
							}
						} else {
							cell = cells.get(index);
						}

						// The loop stops at the first cell that yields a filter. Cells with null
						// text are skipped.
						if (!filters.isEmpty()) {
							break;
						} else if (cell != null && cell.getText() != null) {

							formFiltersSingleObject(element, cell,
									selectedObject, form, filters, table);
						}
					}
					break;
				} else if (element.getEleType().equals("section")
						|| element.getEleType().equals("bag")) {
					if (!filters.isEmpty()) {
						continue;
					}
					formFiltersSingleObjectForSection(element, cells,
							selectedObject, form, filters, table, sectionRBId,
							mainCell, isTableType, compareCellIndex);
				}
			}
		}
	}


	private AutoLayoutHandler getLayout(
			final ArrayList<MetaData> nonSectionParts, int orientation, boolean isVisualReportPart) {
		if(nonSectionParts != null) {
			for(MetaData data : nonSectionParts){
				// Only the first type 103 section part is widened to the display width. The break
				// leaves any later ones unchanged.
				if(data.getType() == SQLiteDBConstants.ReportMetaData.FREECELL){
					if(data.isSectionRP()){
						data.setWidth(UIUtility.getDeviceDisplayWidth(getApplicationContext()));
						break;
					}
				}
			}
		}

		AutoLayoutHandler layoutStraegy = null;
		if(!isVisualReportPart) {
			ArrayList<ReportPartBound> visibleParts = new ArrayList<ReportPartBound>();

			if(nonSectionParts != null) {
				for(MetaData part : nonSectionParts) {
					int type = part.getType();
					int width = part.getWidth() - 2;
					int height;
					// Parts of types 105, 106 and 107 are cast to Table, so they must be Table
					// instances.
					if(type == 105 || type == 106 || type == 107) {
						int numCellsInRow;
						if(type == 106) {
							numCellsInRow = ((Table)part).getNumCols();
						}
						else {
							numCellsInRow = ((Table)part).getNumRows();
						}

						height = numCellsInRow * BIView.getOrgCellHeight(getApplicationContext()) ;
						// For type 106 the width is derived from the row count and a character width

						if(type == 106) {
							TextView txt = new TextView(getApplicationContext());
							Paint txtPaint = txt.getPaint();
							int charWidth;
							if(UIUtility.isHoneycombXlargeTablet(this)) {
								// The (int) cast applies to measureText before the multiply. A "W"
								// of 10.6 px gives 10 * 7 = 70 here, or 10 * 3 = 30 below.
								charWidth = (int) txtPaint.measureText("W") * 7;
							}
							else  {
								charWidth =(int) txtPaint.measureText("W") * 3;
							}

							// For type 106 the height above comes from the column count and the
							// width from the row count. For example, 4 rows with a 30 px character
							// width give a width of 120.
							width =(((Table)part).getNumRows()) * charWidth;
						}
					}
					else {
						height = part.getHeight();
						if(type == 103)
							height += 40;
					}


					CGRect frame = new CGRect();
					Point origin = new Point();
					origin.setX(part.getXoffset());
					origin.setY(part.getYoffset());
					CGSize size = new CGSize();
					size.setHeight(height);
					size.setWidth(width);
					frame.setOrigin(origin);
					frame.setSize(size);

					ReportPartBound bounds = new ReportPartBound(part.getContentid(),
							frame, width, height, part.getType(), 1,part.getId(), part.getParent_id());
					visibleParts.add(bounds);
				}
			}

			int DeviceHeight,DeviceWidth;
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				DeviceHeight = UIUtility.getDeviceDisplayHeight(this,true);
				DeviceWidth = UIUtility.getDeviceDisplayWidth(getApplicationContext());
				// The 135 is subtracted only when the release string is exactly "3.1".
				DeviceWidth = Build.VERSION.RELEASE.equals("3.1") ?
						DeviceWidth - 135 : DeviceWidth;

			}else{
				// In portrait the display height and width readings are swapped into width and
				// height, so the 135 reduction applies to the height.
				DeviceWidth = UIUtility.getDeviceDisplayHeight(this,true);
				DeviceHeight = UIUtility.getDeviceDisplayWidth(getApplicationContext());
				DeviceHeight= Build.VERSION.RELEASE.equals("3.1") ?
						DeviceHeight - 135 : DeviceHeight;
			}

			layoutStraegy = new AutoLayoutHandler(visibleParts, this.docId,
					DeviceWidth, DeviceHeight, true);
		}

		else {

			ArrayList<ReportPartBound> adaptiveReportParts = new ArrayList<ReportPartBound>();
			int deviceDisplayWidth = UIUtility.getDeviceDisplayWidth(getApplicationContext());
			int deviceDisplayHeight = UIUtility.getDeviceDisplayHeight(this, false);
			// nonSectionParts must not be null on this path, because it is iterated without the
			// check used above. Type 103 parts are left out here, while the other branch keeps
			// them with 40 added to their height.
			for (MetaData part : nonSectionParts) {
				if (part.getType() == SQLiteDBConstants.ReportMetaData.FREECELL) {
					continue;
				}
				int width = part.getWidth();
				int height = part.getHeight();

				CGRect frame = new CGRect();
				Point origin = new Point();
				origin.setX(part.getXoffset());
				origin.setY(part.getYoffset());
				CGSize size = new CGSize();
				size.setHeight(height);
				size.setWidth(width);
				frame.setOrigin(origin);
				frame.setSize(size);

				ReportPartBound bounds = new ReportPartBound(part.getContentid(),
						frame, width, height, part.getType(), 1,part.getId(), part.getParent_id());
				adaptiveReportParts.add(bounds);
			}

			layoutStraegy = new AutoLayoutHandler(adaptiveReportParts, this.docId,
					deviceDisplayWidth, deviceDisplayHeight, false);
		}
		// The layout is defined before returning, so callers get a handler with positions already
		// computed.
		layoutStraegy.defineLayout();
		return layoutStraegy;
	}
	
	private String getOldInstanceId(String newInstanceId)
	{		

		// mActivity is the database context here, so it must be set before this runs.
		InstanceInfoTableAdapter instanceInfoTableAdapter = new InstanceInfoTableAdapter(mActivity);
		return instanceInfoTableAdapter.getOldInstanceIdFromDb(newInstanceId);
	}
	
	
	/* To get filter for sub elements */
	private void getSubElements(PageZoneElement pageZoneElement,
			TableView tableView, ArrayList<FilterElement> filters, Form form,
			ArrayList<String> filersForNamesAlreadyAdded) {

		List<PageZoneElement> pageZoneList = pageZoneElement.getElements();
		List<Cell> cells = tableView.getTableRow().getRow().getCells();
		for (PageZoneElement element : pageZoneList) {
			if (element.getQtype() != null) {
				if (element.getQtype().equals("DIMENSION")) {
					for (int i = 0; i < cells.size(); i++) {
						Cell cell = cells.get(i);
						if (cell.getId() == Integer.parseInt(element
								.getBlockId())) {
							// Names already in filersForNamesAlreadyAdded are skipped, and the
							// list is only read here. The break leaves only the cell loop, so each
							// DIMENSION child can add one filter.
							if (cell.getText() != null	&& !filersForNamesAlreadyAdded.contains(element.getQname())){
								FilterElement filter = new FilterElement(
										element.getQid(),
										element.getQname(),
										Utility.ChangeOperatorCase(form
												.getOp()),
												form.getElementId());
								filter.setFormId(form.getElementId());
								filter.getValues().add(cell.getText());
								filters.add(filter);
								break;
							}
						}
					}
				}
			} else {
				// Containers are searched only while no filter exists. Once one does, the next
				// container ends the scan.
				if (!filters.isEmpty()) {
					break;
				} else {
					getSubElements(element, tableView, filters, form,filersForNamesAlreadyAdded);
				}
			}
		}

	}

	/**
	 * To get Filter for all the sub elements
	 */
	private void getSubElementsForAllObjects(PageZoneElement pageZoneElement,
			TableView tableView, ArrayList<FilterElement> filters, Form form,
			ArrayList<String> filersForNamesAlreadyAdded) {

		List<PageZoneElement> pageZoneList = pageZoneElement.getElements();
		List<Cell> cells = tableView.getTableRow().getRow().getCells();
		for (PageZoneElement element : pageZoneList) {
			// Unlike getSubElements, every container is searched regardless of filters already
			// added, so all DIMENSION elements in the tree can contribute.
			if (element.getQtype() == null) {

				getSubElementsForAllObjects(element, tableView, filters, form,filersForNamesAlreadyAdded);

			} else {
				if (element.getQtype().equals("DIMENSION")) {
					for (int i = 0; i < cells.size(); i++) {
						Cell cell = cells.get(i);
						if (cell.getId() == Integer.parseInt(element	.getBlockId())) {
							if (cell.getText() != null	&& !filersForNamesAlreadyAdded.contains(element.getQname())){
								FilterElement filter = new FilterElement(
										element.getQid(),
										element.getQname(),
										Utility.ChangeOperatorCase(form	.getOp()),
										form.getElementId());
								filter.setFormId(form.getElementId());
								filter.getValues().add(cell.getText());
								filters.add(filter);
								break;
							}

						}
					}
				}
			}
		}

	}

	/**
	 * To get filter for Section elements
	 */
	private void getSubElementsForSection(PageZoneElement pageZoneElement,
			TableView tableView, ArrayList<FilterElement> filters, Form form,
			int sectionRPId, ArrayList<String> filersForNamesAlreadyAdded) {

		List<PageZoneElement> pageZoneList = pageZoneElement.getElements();
		for (PageZoneElement element : pageZoneList) {

			// A matching block does not end the loop. Later matching blocks are searched while
			// filters stay empty, and the first one met after a filter exists ends the loop.
			if (element.getBlockId().equals(Integer.toString(sectionRPId))) {
				if (!filters.isEmpty()) {
					break;
				}

				getSubElements(element, tableView, filters, form,filersForNamesAlreadyAdded);

			} else if (element.getEleType().equals("section")
					|| element.getEleType().equals("bag")) {
				if (!filters.isEmpty()) {
					continue;
				} else {
					getSubElementsForSection(element, tableView, filters, form,sectionRPId,

							filersForNamesAlreadyAdded);
				}
			}

		}
	}

	/**
	 * Method used to invoke the image editor for the given report.
	 */
	private void invokeImageEditor() {
		OutputStream out = null;
		File file;
		try {
			final File path = new File(getApplicationContext().getFilesDir(),"shared");
			if( !path.exists())
				path.mkdir();
			file = new File(path, "BI.jpeg");
			screenshotFile = file;
			out = new FileOutputStream(file);
			// Always overwrites the single shared file BI.jpeg at JPEG quality 90, so only the
			// most recent screenshot is kept. screenShotBitmap must be set before each call.
			screenShotBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();  
	    	Intent share = new Intent(MobiReportHolder.this, ImageEditorActivity.class);
	    	share.setType("image/jpeg");
	    	share.putExtra("is_sapbi_url", isSAPURL);
			share.putExtra("sapfinish", isSAPURLFinishActivity);
			share.putExtra("isofflineopen",isOfflineDocAddedOnOpenDoc);
		   	share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path, "BI.jpeg")));
		   	share.putExtra("currentReportName",currentReportName);
		   	share.putExtra("docName", docName);
		   	share.putExtra("docId", docId);
		   	share.putExtra("docType", 1);
		   	share.putExtra("isDocFromOffline", isDocFromOffline);
		    share.putExtra("isInstance",isInstanceDoc);
		    share.putExtra("reportPartKey",reportPartKey);
		    share.putExtra("reportPageNo",reportPartPageNo);
		    share.putExtra("promptString",promptString);
		    share.putExtra("sectionPathByName", getSelectedSectionName());
		    share.putExtra("activeReportIndex",activeReportIndex);
		    share.putExtra("isSampleDoc", isSampleDocument);
			startActivity(share);
			// The bitmap is recycled after the editor is started, which hands it the file URI
			// rather than the bitmap. A second call without a new screenshot would fail and only
			// be logged.
			screenShotBitmap.recycle();
    		screenShotBitmap = null;
		} catch (FileNotFoundException e) {
			MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		} catch (IOException e) {
			MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		} catch (Exception e) {
			MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		} finally{
			// Runs on every path, including failures, so the output stream is never left open.
			Utility.closeStream(out);
		}
	}

	/**
	 * Reports true when the Personal View usage percentage is below 95 or negative; a negative
	 * reading is treated as "unknown" and does not block. For example, 94.9 is available and 95.0
	 * is not.
	 */
	private boolean isPersonalViewStorageAvailable() {
		boolean isStorageAvailbale = true;
		float storage = FileUtility.getPersonViewUsagePercentage(getApplicationContext());
		if (storage >= 0) {
			if (storage >= 95.0F) {
				isStorageAvailbale = false;
			}
		}
		return isStorageAvailbale;
	}

	/**
	 * Cancels the operation that belongs to the current action and cleans up its state.
	 */
	private void handleCancel() {
		int action = getAction();
		if ((action == 11)
				&& (isInstanceDoc)) {
			Utility.setRunningRequired(false);
			threadHandlingForCancel();
			resetReportState("/instance",docId);
		} else if (action == 0) {
			Utility.setRunningRequired(false);
			threadHandlingForCancel();
			if (isSAPURL == true) {
				Intent intent = new Intent(this, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			SQLiteDBParsing sqldbparsing = new SQLiteDBParsing(
					getApplicationContext(), docId);
			// The document database is deleted only for ROO documents or for SAP BI URL documents
			// that were not downloaded. Otherwise it is only closed, so downloaded data survives a
			// cancel.
			if (MobiDbUtility.isROO() == true
					|| (!isSAPURLDocDownloaded && isSAPURL)) {
				sqldbparsing.getSqLiteDBHandler().closeSQLiteDB();
				sqldbparsing.getSqLiteDBHandler().deleteDB();
			} else {
				sqldbparsing.getSqLiteDBHandler().closeSQLiteDB();
			}
			sqldbparsing.getSqLiteDBHandler().resetHandler();

			// The SAP BI URL mode is cleared only when its document was not downloaded, so a later
			// open does not reuse the custom URL.
			if (!isSAPURLDocDownloaded && isSAPURL) {
				((MobiContext) getApplicationContext()).setSapBiURL(false);
				isSAPURL = false;
				HomeStartUpActivity.resetCustomURL();
			}
			MobiDbUtility.setROO(false);
			dialogFragment = (CustomProgressDialogFragment) getSupportFragmentManager()
					.findFragmentByTag("Document_Open");
			dialogFragment.dismiss();
		} else if (action == 4) {
			Utility.setRunningRequired(false);
			// Read before threadHandlingForCancel so the check below uses the value from before
			// that call.
			int runningThread = getCurrentRunningThread();
			threadHandlingForCancel();
			if (runningThread == 4) {

				if (refreshThread != null) {
					refreshThread.setRunningRequired(false);
					try {
						// The short join bounds how long the cancel handler waits for the worker
						// to stop. The wait is 200 ms here and 100 ms in the other branches.
						refreshThread.join(200L);
					} catch (InterruptedException e) {
						mLogger.e(TAG, "e=" + e);
					}
				}
			}
			dialogFragment = (CustomProgressDialogFragment) getSupportFragmentManager()
					.findFragmentByTag("Document_Open");
			dialogFragment.dismiss();

			handleOpenDocCancel();

		} else if (action == 38) {
			dialogFragment = (CustomProgressDialogFragment) getSupportFragmentManager()
					.findFragmentByTag("Document_Open");
			dialogFragment.dismiss();
			if (getCurrentRunningThread() == 6) {
				if (filterThread != null) {
					filterThread.setRunningRequired(false);
					try {
						filterThread.join(100L);
					} catch (InterruptedException e) {
						mLogger.e(TAG, "e=" + e);
					}
				}
			}
			updateFilterState(false);
		} else if (action == 3) {
			Utility.setRunningRequired(false);
			dialogFragment = (CustomProgressDialogFragment) getSupportFragmentManager()
					.findFragmentByTag("Document_Open");
			dialogFragment.dismiss();
			if (getCurrentRunningThread() == 3) {

				if (docDataThread != null) {
					docDataThread.setRunningRequired(false);
					try {
						docDataThread.join(100L);
					} catch (InterruptedException e) {
						mLogger.e(TAG, "e=" + e);
					}
				}
			}
			updateDrillState(false);
		} else if (action == 1) {
			Utility.setRunningRequired(false);
			dialogFragment = (CustomProgressDialogFragment) getSupportFragmentManager()
					.findFragmentByTag("Document_Open");
			dialogFragment.dismiss();
			threadHandlingForCancel();
			if (getCurrentRunningThread() == 4) {
				if (refreshThread != null) {
					refreshThread.setRunningRequired(false);
					try {
						refreshThread.join(100L);
					} catch (InterruptedException e) {
						mLogger.e(TAG, "e=" + e);
					}
				}
			}
			refreshReport(false);
		} else if (action == 6) {

			Utility.setRunningRequired(false);

			dialogFragment = (CustomProgressDialogFragment) getSupportFragmentManager()
					.findFragmentByTag("Document_Open");
			dialogFragment.dismiss();
			int runningThread = getCurrentRunningThread();

			if (runningThread == 4) {

				if (refreshThread != null) {
					refreshThread.setRunningRequired(false);
					try {
						refreshThread.join(100L);
					} catch (InterruptedException e) {
						mLogger.e(TAG, "e=" + e);
					}
				}
			} else if (runningThread == 3) {
				if (docDataThread != null) {
					docDataThread.setRunningRequired(false);
					try {
						docDataThread.join(200L);

					} catch (InterruptedException e) {
						mLogger.e(TAG, "e=" + e);
					}
				}
			}
			refreshReport(false);
		}
		currentReportName = "";
		// ROO and instance flags are global. They are cleared only for documents that are neither
		// downloaded, sample nor instance documents, so those kinds keep their mode after a
		// cancel.
		if (!isDocumentDownloaded && !isSampleDocument && !isInstanceDoc ) {
			MobiDbUtility.setROO(false);
			MobiDbUtility.setInstanceDoc(false);
		}
		// The viewer closes on cancel of action 0, or of action 11 for a document that is not
		// downloaded and not an SAP URL finish. When an open-document link is active, the activity
		// stays so the link stack can continue.
		if (action == 0
				|| (action == 11
						&& !isDocumentDownloaded && !isSAPURLFinishActivity)) {
			if (!((MobiContext) getApplicationContext()).isOpenDocumentLink()) {
				clearOnlineFolder();
				finish();
			}
		}
		if (action == 11 && isDocumentDownloaded && !isSAPURLFinishActivity) {
			finish();
		}
		// Always reset, so the SAP URL finish state applies to one cancel only.
		isSAPURLFinishActivity = false;
	}

	/**
	 * Handle the instance functionality.
	 * @param docId Id of the document for which the instance functionality has to be performed.
	 * @param instanceId Id of the instance.
	 * @param isOkFlag If true, the instance document is stored and its tables are updated; otherwise the instance option is cancelled.
	 */
	private void handleInstance(String docId, String instanceId, boolean isOkFlag) {
		String oldInstanceId = "";
		InstanceInfoTableAdapter ii = null;
		
	    long connectionId = ((MobiContext) getApplicationContext()).getConnDtl().getId();
		if (isOkFlag) {
			
			// Downloaded documents keep instances under "/offline/instance" and others under
			// "/instance". For connection 7 the folder is <databases>/7/offline/instance.
			String path = isDocumentDownloaded || (isSAPURL && isSAPURLDocDownloaded) ? "/offline/instance" : "/instance";
	    	StringBuilder filePathBuffer  = new StringBuilder();
	    	filePathBuffer.append(getDatabasePath(docId).getParent());
	        filePathBuffer.append("/");
	        filePathBuffer.append(connectionId);
	        filePathBuffer.append(path);
	    	
	    	File dBPath = new File(filePathBuffer.toString());
			if (dBPath.exists()) {
				ii = new InstanceInfoTableAdapter(this);
				Cursor instanceInfo = ii.getInstanceIdFromDb(docId, instanceId);
				if (instanceInfo != null && instanceInfo.getCount() > 0) {
					instanceInfo.moveToFirst();
					oldInstanceId = instanceInfo.getString(instanceInfo.getColumnIndexOrThrow("instanceId"));
					// An older instance id that differs from the current one has its rows removed,
					// so only the current instance stays listed.
					if (instanceInfo.getCount() > 0 && oldInstanceId != null
							&& !oldInstanceId.equals(MobiDbUtility.getInstanceId())) {
						ii.deleteInstanceDocsbyInstanceId(oldInstanceId);
					}
					instanceInfo.close();
				}
				if (oldInstanceId != null && !oldInstanceId.equals(MobiDbUtility.getInstanceId())) {
					String dbFilePath = dBPath.getAbsolutePath() + "/" + docId
							+ "_" + oldInstanceId;				
					deleteDatabase(dbFilePath);
				}
			}
			// The stored instance file is named docId + "_" + instanceId, the same name that
			// openInstanceDocument looks for.
			Utility.encriptDocumentFile(this, 1111, this.docId + "_"
						+ MobiDbUtility.getInstanceId(),
						1, true);
			ServerDocsTableAdapter st = new ServerDocsTableAdapter(this);
			OfflineDocsTableAdapter of = new OfflineDocsTableAdapter(this);
			Cursor serverDocs = st.fetchAllServerDocsByDocId(this.docId);					
			if ( isDocumentDownloaded || ( isSAPURL && isSAPURLDocDownloaded)) {
				DocumentDetail rec = MobiDbUtility.readAvailableDocsByDocId(
						getApplicationContext(), this.docId);							
				ArrayList<InstanceInfo> instanceInfoList = new ArrayList<InstanceInfo>();							
				instanceInfoList.add((new InstanceInfo(this.docId, MobiDbUtility
						.getInstanceId(), rec.getUpdateAt())));
				ii = new InstanceInfoTableAdapter(mActivity);
				// Existing rows for this document are removed only when a previous instance id was
				// found. The id is passed already quoted.
				if (oldInstanceId != null && !oldInstanceId.equals("")) {
					try {
						ii.deleteInstanceDocsbyDocId("'" + this.docId + "'");
					} catch (Exception e) {
						mLogger.e(TAG, "Error=" + e);
					}
				}
				ii.bulkinsertInstanceInfo(instanceInfoList, connectionId);
				Cursor offlineDocs = of.fetchAllOfflineDocsByDocId(
						this.docId);
				String updateFlag = offlineDocs
						.getString(offlineDocs
								.getColumnIndex("updateFlag"));
				String latestInstance = serverDocs
						.getString(serverDocs
								.getColumnIndex("latestInstanceId"));
					of.updateOfflineDoc(this.docId,latestInstance,"latestInstanceId");
					// An updateFlag of "16" is cleared to null and any other non-null value
					// becomes "1"; a null flag is left untouched.
					if (updateFlag != null) {
						if (updateFlag.equals("16")) {
							of.updateOfflineDoc(this.docId,
									null, "updateFlag");
						} else
							of.updateOfflineDoc(this.docId,
									"1", "updateFlag");
					}
					serverDocs.close();
					offlineDocs.close();				
			}
				    
		} else {
			// Declining the instance option discards the instance state and closes the viewer.
			resetReportState("/instance",docId);
			finish();
		}
	}
   

	private void handleOpenDocCancel() {

		// The temporary database of the linked document is deleted before leaving.
		if (openDocId != null) {
			SQLiteDBParsing sqldbparsing = new SQLiteDBParsing(
					getApplicationContext(), openDocId);
			sqldbparsing.getSqLiteDBHandler().closeSQLiteDB();
			sqldbparsing.getSqLiteDBHandler().deleteDB();
			sqldbparsing.getSqLiteDBHandler().resetHandler();

		}
		boolean isOfflineOpenDocument = false;
		if (isDocFromOffline) {
			isOfflineOpenDocument = true;
		}
		// Outside an open-document link, the viewer goes back. Inside one, the previous document's
		// database is restored from the stack instead.
		if (!((MobiContext) getApplicationContext()).isOpenDocumentLink()) {
			onBackPressed();
		} else {
			MobiContext mobiContext = ((MobiContext) getApplicationContext());
			MobiDbUtility.setMobiDbInstance(mobiContext.removeFromOpenDocStack(), getApplicationContext());
		}
	}

	@SuppressWarnings("unchecked")
	private void handlePersonalViewRefresh() throws IOException {

		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyhhmmss");
		String time = sdf.format(new Date());
		DocumentDetail rec = MobiDbUtility.readAvailableDocsByDocId(
				getApplicationContext(), snapshotParentDocId);
		int index = activeReportIndex;
		BaseConnection c = ((MobiContext) getApplicationContext())
				.getConnDtl();
		// Stays 0 when no connection is set.
		long connectionId = 0;
		if (c != null) {
			connectionId = c.getId();
		}
		String childDocId = pvDocDetail.getId();
		// The child's database is copied into the parent's snapshot folder. The parent's record is
		// then reused with the child's id, name, description and parent, so it describes the
		// child.
		FileUtility.copyDBtoSnapShotFolder(childDocId, snapshotParentDocId,
				connectionId, getApplicationContext());
		rec.setDesc(pvDocDetail.getDesc());
		rec.setName(pvDocDetail.getName());
		rec.setParent(pvDocDetail.getParent());
		rec.setReportIndex(index);
		rec.setCatId("-999");
		rec.setId(childDocId);
		rec.setSnapshotArtifact(true);
		MobiDbUtility.updateOfflineDoc(getApplicationContext(), rec,
				connectionId);

		HashMap filterDataMap = ((MobiContext) getApplicationContext())
				.getFilterresponseDataMap();
		Set<String> s = (Set<String>) filterDataMap.keySet();
		Iterator<String> it = s.iterator();
		ArrayList serverOpsList = new ArrayList();
		ArrayList clientOpsList = new ArrayList();
		while (it.hasNext()) {
			String key = it.next();
			// Filter responses whose key contains "CLIENT_OP" are stored as client operations; all
			// others go in as server operations.
			if (key.contains("CLIENT_OP")) {
				clientOpsList.add(filterDataMap.get(key));
			} else {
				serverOpsList.add(filterDataMap.get(key));
			}
		}
		SnapshotOperationsTableAdapter sa = new SnapshotOperationsTableAdapter(
				(MobiContext) getApplicationContext());
		sa.insertSnapshotOperations(serverOpsList);
		sa.updateClientSnapShotOperations(clientOpsList);
	}

	private void openDocLinkToDownloadedDocumentAfterRefresh(String input) {
		int index = 0;
		// With sRefresh=N (either case) and a downloaded ROO target, the document is fetched again
		// online. This needs a connection, so work-offline mode shows the offline dialog instead.
		if ((input.contains("sRefresh=N") || input.contains("sRefresh=n"))
				&& (isDownloadedTargetDocROO != null && isDownloadedTargetDocROO.equals("1"))) {
				if (!isWorkOffline) {
					Utility.decriptDocumentFile(this, 4,
							openDocId, 1);
					renameDocumentToTemp(openDocId);
					sendDocumentMetaDataRequest(R.string.mesg_opening_document,
							4, false);
				} else {
					showOfflineDialog();
				}

					}
					else {
						// With no instance and no forced refresh, the local downloaded copy opens
						// directly without contacting the server.
						if (!input.contains("sInstance")
								&& !input.contains("sRefresh=Y")
								&& !input.contains("sRefresh=y")) {
							Utility.decriptDocumentFile(this, 4,
									openDocId, 1);
							docId = openDocId;
							MobiDbUtility.setDocFromOffline(true);
							processDocDataRequest(docId);
							return;
						}
						if (!input.contains("sInstance")
								&& !input.contains("sRefresh=Y")
								&& !input.contains("sRefresh=y")) {
				String[] split = input.split("&");

				while (index < split.length) {
					if (split[index].contains("sReportName")) {
						String[] temp = split[index].split("=");
						try {
							currentReportName = URLDecoder.decode(temp[1],
									"UTF-8");
							break;
						} catch (Exception e) {
							mLogger.e(TAG, e.getLocalizedMessage());
						}
					}

					index++;
				}
							Utility.decriptDocumentFile(this, 4,
									openDocId, 1);
				docId = openDocId;
				isOfflineDocAddedOnOpenDoc = true;
				processDocDataRequest(openDocId);
				return;
						}
							// Remaining links, which carry sInstance or sRefresh=Y, take the same
							// online path as the refresh case.
							if (!isWorkOffline) {
								Utility.decriptDocumentFile(this, 4,
										openDocId, 1);
								renameDocumentToTemp(openDocId);
								sendDocumentMetaDataRequest(
										R.string.mesg_opening_document,
										4, false);
							} else {
								showOfflineDialog();
							}
		}
	}

	private Intent openInstanceDocument(DocumentDetail rec, Intent shareIntent) {

		String oldInstanceId = getOldInstanceId(rec.getId());
		String newInstanceId = null;

		// Online, the newest instance id comes from the stored record of the linked document.
		// Offline, only the passed record is available.
		if (!isWorkOffline) {
			DocumentDetail row = MobiDbUtility.readAvailableDocsByDocId(getApplicationContext(), openDocId);
			newInstanceId = row.getInstanceId();
		} else {
			newInstanceId = rec.getInstanceId();
		}

		boolean isNewInstanceChk = false;

		// A new instance is detected only when both ids are known and differ. A missing id never
		// counts as a change.
		if (oldInstanceId != null && newInstanceId != null
				&& !oldInstanceId.equals(newInstanceId)) {
			isNewInstanceChk = true;
		}

		boolean isDownloaded = MobiDbUtility
				.idDocDownloaded(getApplicationContext(), rec.getId());

		BaseConnection c = ((MobiContext) getApplicationContext())
				.getConnDtl();

		long connectionId = c.getId();
		StringBuilder filePathBuffer  = new StringBuilder();
		if (isDownloaded) {
			filePathBuffer.append(getDatabasePath(rec.getId()).getParent());
			filePathBuffer.append("/");
			filePathBuffer.append(connectionId);
			filePathBuffer.append("/offline/instance");
			
		} else {
			filePathBuffer.append(getDatabasePath(rec.getId()).getParent());
			filePathBuffer.append("/");
			filePathBuffer.append(connectionId);
			filePathBuffer.append("/instance");
		}
		File dBPath = new File(filePathBuffer.toString());
		String localDBPath = dBPath.getAbsolutePath() + "/"
				+ docId + "_"
				+ oldInstanceId;
		boolean isInstanceAvailableLocaly;
		isInstanceAvailableLocaly = (new File(localDBPath)).exists();
		if (isDownloaded) {
			((MobiContext) getApplicationContext())
					.setMode("/offline/instance");
		} else {
			((MobiContext) getApplicationContext())
					.setMode("/instance");
			// Only documents that are not downloaded set downloadInstance to false.
			shareIntent.putExtra("downloadInstance",false);
		}
		shareIntent.putExtra("isInstanceDocument",true);
		
		MobiDbUtility.setInstanceDoc(true);

		// The local copy is reused (isInstancefrom 1) only when the instance has not changed and
		// its file exists. Otherwise it is fetched again (isInstancefrom 2).
		if (!isNewInstanceChk && isInstanceAvailableLocaly) {
			shareIntent.putExtra("isInstanceDownloaded",true);
			shareIntent.putExtra("isInstancefrom",1);
		} else {
			shareIntent.putExtra("isInstanceDownloaded",false);
			shareIntent.putExtra("isInstancefrom",2);
			MobiDbUtility.setInstanceId(oldInstanceId);
			oldInstanceId = newInstanceId;
			
			}
			// After the else branch this is the new instance id; otherwise it remains the old one.
			MobiDbUtility.setInstanceId(oldInstanceId);						

		return shareIntent;
	}

	private void openSectionsForSAPBIUrl(boolean isRefreshRequired) {
		String sectionPathName = HomeStartUpActivity.getCustomURL()
				.getSectionPathName();
		// Runs only for SAP URLs that carry a non-empty section path.
		if (isSAPURL && sectionPathName != null && !sectionPathName.equals("")) {
			restoreSectionData(sectionPathName, isRefreshRequired);
		}
	}

	private void processOpenDocRequest(int requestType,String docName,String sourceDocId,DocumentDetail docDetail,DocumentDetail parentDocDetail,DocumentDetail childDocDetail,String openDocURL,String operationType){
		// Type 1 starts a new holder activity, and sourceDocId is used only there; every other
		// type is handled in this one.
		if(requestType != 1){
			handleOpenDocForOtherDocTypes(requestType, docName, docDetail,parentDocDetail,childDocDetail,openDocURL);
		}
		else{
			startNewIntentForOpenDoc(docDetail, openDocURL,sourceDocId);
		}
	}


	/**
	 * Refresh Document content; a snapshot is copied to a temp folder,
	 * any other document is renamed to a temp copy.
	 * 
	 * @param docId
	 *            document Id to refresh
	 * @param isFindDataSize
	 *            true to always send the metadata request with a fresh flag
	 */	
	private void refreshDocumentContent(String docId,boolean isFindDataSize){
		// Snapshots are copied to a temp folder, while other documents are moved to a "_temp"
		// path.
		if(isSnapshotArtifact)
			makeFolderTempCopy(docId, "/snapshot");
		else		
			renameExitingDocToTemp(docId);
		isRefreshReport = true;
		// Clearing the section selection makes the refreshed document open without the previously
		// chosen section.
		selectedSectionId = -1;
		// The fresh flag is false only when every one of these conditions is false.
		if(isFindDataSize || !MobiDbUtility.isDocRefreshedOnce() || isDocDrilledOnce  || isROO || MobiDbUtility.isOnlineDocROO())
			sendDocumentMetaDataRequest(R.string.mesg_refresh_document, 1,true);
		else
			sendDocumentMetaDataRequest(R.string.mesg_refresh_document, 1,false);
	}




	/**
	 * Does nothing unless a report part is in full screen.
	 */
	private void removeFullScreenMode() {
		if (isReportPartFullScreen) {

			LinearLayout linearLayout = (LinearLayout)findViewById(R.id.mobi_report_holder_pager_footer);
			linearLayout.setVisibility(LinearLayout.VISIBLE);
			isReportPartFullScreen=false;
			// -1 means no report part is selected.
			actionOnReportPartId=-1;
			viewPager.setSwipEnabled(true);
			mobiReportHolderAdapter.removeDataFromAllChartData(actionOnReportPartPageNo);
			// Only the first page whose number matches is cleared.
			for(int i=0;i<viewPager.getChildCount();i++){
				CustomFrameLayout mainContent=(CustomFrameLayout)viewPager.getChildAt(i);
				if(mainContent.getPageNo()==actionOnReportPartPageNo){
					destroyWebviewInside(mainContent);
					mainContent.removeAllViewsInLayout();
					break;
				}
			}
		}

	}



	/**
	 * The path uses openDocId; docName only locates the database folder. With connId 5 and
	 * openDocId "X", ".../5/online/X" becomes ".../5/online/X_temp".
	 */
	private void renameDocumentToTemp(String docName) {
		File mobiDocPath = getDatabasePath(docName).getParentFile();
		long connId = ((MobiContext) getApplicationContext()).getConnDtl()
				.getId();
		String path = null;
		if (isDocFromOffline)
			path = mobiDocPath.getAbsolutePath() + "/" + connId + "/offline"
					+ "/" + openDocId;
		else
			path = mobiDocPath.getAbsolutePath() + "/" + connId + "/online"
					+ "/" + openDocId;

		File openDoc = new File(path);

		String tempDocPath = path + "_temp";
		File openTempDoc = new File(tempDocPath);
		openDoc.renameTo(openTempDoc);
	}


	/**
	 * Instance paths end in "_" plus the instance id, and snapshots use a folder and a file of the
	 * same name, e.g. ".../5/snapshot/D/D".
	 */
	private void renameExitingDocToTemp(String docName) {
		File mobiDocPath = getDatabasePath(docName).getParentFile();
		long connId = ((MobiContext) getApplicationContext()).getConnDtl()
				.getId();
		String path = null;
		if(isInstanceDoc){
			if(isDocFromOffline)
				path = mobiDocPath.getAbsolutePath() + "/" + connId + "/offline" + "/instance" + "/" + docName + "_" +  MobiDbUtility.getInstanceId();
			else
				path = mobiDocPath.getAbsolutePath() + "/" + connId + "/instance" + "/" + docName + "_" +  MobiDbUtility.getInstanceId();
		}else if(isSnapshotArtifact)
			path = mobiDocPath.getAbsolutePath() + "/" + connId + "/snapshot"+ "/" +docName + "/" + docName;
		else{
			// Documents opened from a SAP URL share the offline folder with offline documents.
			if(isDocFromOffline || isSAPURL)
				path = mobiDocPath.getAbsolutePath() + "/" + connId + "/offline"+ "/" + docName;
			else
				path = mobiDocPath.getAbsolutePath() + "/" + connId + "/online"+ "/" +docName;
		}
		File doc = new File(path);

		String tempDocPath = path + "_temp";
		File openTempDoc = new File(tempDocPath);
		doc.renameTo(openTempDoc);
	}

	/**
	 * The handler for documentURL is closed and reset before its file is moved.
	 */
	private void renameOpenDocumentToTemp(String documentURL, String docName) {
		SQLiteDBParsing sqLiteDBParsing1 = new SQLiteDBParsing(
				getApplicationContext(), documentURL);
		SQLiteDBHandler dbHandler = sqLiteDBParsing1.getSqLiteDBHandler();
		dbHandler.closeSQLiteDB();
		dbHandler.resetHandler();

		File mobiDocPath = getDatabasePath(documentURL).getParentFile();
		long connId = ((MobiContext) getApplicationContext()).getConnDtl()
				.getId();
		String path = null;
		if (isDocFromOffline)
			path = mobiDocPath.getAbsolutePath() + "/" + connId + "/offline"
					+ "/" + docName;
		else
			path = mobiDocPath.getAbsolutePath() + "/" + connId + "/online"
					+ "/" + docName;

		File openDoc = new File(path);
		String tempDocPath = path + "_temp";
		File openTempDoc = new File(tempDocPath);
		openDoc.renameTo(openTempDoc);
	}

	/**
	 * Matches each name in sectionName, starting at intitalSectionPosition, against the current
	 * section's children by trimmed name, drawing each match and descending into it. Returns -1 on
	 * any exception, or on an unmatched name when showAll is set, and 0 otherwise.
	 */
	private int sectionTraverse(boolean isCloseSectionOperation,
			String[] sectionName, int intitalSectionPosition, boolean showAll) {

		int counter = intitalSectionPosition;
		try {

			while (counter < sectionName.length) {

				List<MetaData> sectionContentList = sectionContent
						.getSectionChildList();
				int childIndex = 0;
				// Find Original Section Index
				for (childIndex = 0; childIndex < sectionContentList.size(); childIndex++) {

					// The "" + prefix turns a null section name into the text "null", so a missing
					// name fails the match instead of throwing.
					if (("" + sectionContentList.get(childIndex).getName())
							.trim().equals(sectionName[counter].trim()))
						break;
				}
				// If current section specified not in list
				if (childIndex >= sectionContentList.size()) {
					// Without showAll an unmatched name falls back to the first child, which is
					// still drawn; setting counter to the length then ends the walk after this
					// pass.
					if (showAll)
						return -1;
					else
						childIndex = 0;
					// Setting counter to length to stop traverse of all
					// sections
					counter = sectionName.length;
				}
				sqLiteDBParsing.getSectionContent().setSectionType(
						sectionContent.getSectionType());

				ArrayList<MetaData> sectionDataSet = sqLiteDBParsing
						.parseSectionData(childIndex);
				if (sectionDataSet != null && sectionDataSet.size() > 0) {
					sqLiteDBParsing.getSectionContent()
							.setCurSelSectionPosition(childIndex);
					setSectionContent(sqLiteDBParsing.getSectionContent());

					redrawLayout(
							sectionDataSet,
							(isCloseSectionOperation ? sqLiteDBParsing
									.getRepId() : sqLiteDBParsing.getRepId()),
							isCloseSectionOperation,
							isCloseSectionOperation ? sectionContentList.get(
									childIndex).getId() : sectionContentList
									.get(childIndex).getId(), sectionContentList
									.get(childIndex).getContentid());
				}

				// Only descend when another name follows; the last name is drawn but not opened
				// further.
				if (counter < sectionName.length - 1) {
					int currentSectionHierarchyId = sectionContentList.get(
							childIndex).getHCellAttr().getSign();
					// A hierarchy sign of 0 ends the walk with success before descending. Type 0
					// stays 0 for any sign other than 0 or 1, and everything else becomes type 2.
					if (sectionContent.getSectionType() == 0
							&& currentSectionHierarchyId != 1
							&& currentSectionHierarchyId != 0) {
						sqLiteDBParsing.getSectionContent().setSectionType(0);
					} else if (currentSectionHierarchyId == 0) {
						return 0;
					} else {
						sqLiteDBParsing.getSectionContent().setSectionType(2);
					}
					sqLiteDBParsing.parseSectionData(childIndex);
					sectionContent.setSectionContent(sqLiteDBParsing
							.getSectionContent());
				}
				counter++;
			}
		} catch (Exception e) {
			mLogger.e(TAG, "e=" + Arrays.toString(e.getStackTrace()));
			return -1;
		}

		return 0;
	}

	private void sendDocRequest() {

		// mkdir creates only the last folder level, so the parent of the database folder has to
		// exist already.
		File mobiDocPath = new File(getDatabasePath(docId).getParent());
		if (!mobiDocPath.exists())
			mobiDocPath.mkdir();

		if (!isDocumentDownloaded && !isSampleDocument) {
			if (isWorkOffline) {
				showOfflineDialog();
				return;
			}
			if (!isInstanceDoc) {
				sendDocumentMetaDataRequest(R.string.mesg_opening_document, true);
				return;
			}
			if (!isInstanceDocDownloaded) {
				sendDocumentMetaDataRequest(R.string.mesg_opening_document, 11, false);
				return;
			}
			Utility.decriptDocumentFile(
					MobiReportHolder.this,
					11, docId + "_" + MobiDbUtility.getInstanceId(),1);
		} else if(isDocumentDownloaded){
				
			if(isInstanceDoc){
				if (!isInstanceDocDownloaded){
					if (isWorkOffline){
						// Offline, an instance document falls back to an earlier instance id; when
						// there is none, nothing is decrypted and only a SAP URL gets the dialog.
						String instanceId=getOldInstanceId(docId);
						if(isSAPURL)
							showOfflineDialog();
						if(instanceId!=null)
							Utility.decriptDocumentFile(
									MobiReportHolder.this,
									1111, docId + "_" + instanceId,1);
						return;
					}
					sendDocumentMetaDataRequest(R.string.mesg_opening_document, 11, false);
					return;
				}
			}
				
			// SAP URL documents not yet downloaded and open-document requests with prompts or
			// refresh always go to the server, even when a local copy exists.
			if ((!isSAPURLDocDownloaded && isSAPURL) || isOpenDocWithPrompt || isOpenDocWithRefresh) {
				if (isWorkOffline)
					showOfflineDialog();
				else {
					docDataThread = new DocumentDataThread(docId, action,
							MobiReportHolder.this, handler);
					if (!isOpenDocWithPrompt && !isOpenDocWithRefresh) {
						showProgessDialog(R.string.mesg_opening_document, 0);
					}else{
						    
						// A prompt request shows the refresh message even when the update flag is
						// also set.
						if((isOpenDocWithRefresh && !isOpenDocWithUpdate) || isOpenDocWithPrompt)
							showProgessDialog(R.string.mesg_refresh_document, 1);
						else if(isOpenDocWithUpdate)
							showProgessDialog(R.string.pg_show_update, 1);
						docDataThread.setFreshCopy(true);
						docDataThread.setRefresh(isRefreshReport);
					}
					// Both the thread and its result object are marked as not downloaded.
					docDataThread.setDocDownloaded(false);
					docDataThread.docInfoResult.isDocDownloaded = false;
					setCurrentRunningThread(3);
					docDataThread.start();
				}
				return;
			}
			if(isInstanceDoc && isInstanceDocDownloaded){
				Utility.decriptDocumentFile(
						MobiReportHolder.this,
						1111, docId + "_" + MobiDbUtility.getInstanceId(),1);
			}
			else if(isSnapshotArtifact)
				Utility.decriptDocumentFile(
						MobiReportHolder.this,
						81, docId,1);
			else {
				Utility.decriptDocumentFile(
						MobiReportHolder.this,
						0, docId,1);
			}
			if(isSnapshotArtifact)
				((MobiContext)getApplicationContext()).setMode("/snapshot");
			sqLiteDBHandler = SQLiteDBHandler.getInstance(
					getApplicationContext(), docId);
			docName = sqLiteDBHandler.getDocName();
			String isROODoc = sqLiteDBHandler.getIsROO();
			// Documents flagged "1" are refetched even when downloaded, so the local handler is
			// closed and reset before the thread starts. Offline, they only get the offline
			// dialog.
			if (isROODoc != null && isROODoc.equals("1")) {
				MobiDbUtility.setROO(true);
				if (isWorkOffline) {
					showOfflineDialog();
					return;
				}

				sqLiteDBHandler.closeSQLiteDB();
				sqLiteDBHandler.resetHandler();

				showProgessDialog(R.string.mesg_opening_document, 0);
				docDataThread = new DocumentDataThread(docId, action, MobiReportHolder.this, handler);
				docDataThread.setDocDownloaded(true);
				docDataThread.docInfoResult.isDocDownloaded = true;
				docDataThread.setRefresh(true);
				docDataThread.setFreshCopy(true);
				setCurrentRunningThread(3);
				docDataThread.start();
				return;
			}
			else{
				// Stored in MobiDbUtility, where setMenuOptions reads it to choose the refresh
				// entry.
				String hasPrompts = sqLiteDBHandler
						.getIsPrompts();
				if (hasPrompts != null && hasPrompts.equals("1"))
					MobiDbUtility.setHasPrompts(true);
				else
					MobiDbUtility.setHasPrompts(false);	
				
			}
		}
		// Reached for sample documents, for instance files decrypted above and for downloaded
		// documents not flagged "1". Every branch that starts a thread or shows the offline dialog
		// returns first.
		processDocDataRequest(docId);
	}

	

	/**
	 * Static, so isWorkOffline and the bar colour are shared by every holder. The preference is
	 * read again on each call.
	 */
	public static void setBluebar(Context context) {

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		isWorkOffline = sharedPreferences.getBoolean(
				"work_offline", false);

		if (blue_bar != null) {
			if (isSampleDocument || isWorkOffline)
				blue_bar.setBackgroundColor(context.getResources().getColor(
						R.color.home_actionbar_notconnected));
			else
				blue_bar.setBackgroundColor(context.getResources().getColor(
						R.color.home_actionbar_connected));
		}
	}

	private void setMenuOptions(Menu menu) {
		if (menu != null && !isSampleDocument) {
			
				MenuItem mRefreshReport = menu.findItem(R.id.refresh_report);
				MenuItem mPromptRefresh = menu
						.findItem(R.id.prompt_refresh_report);
				menu.findItem(R.id.addhome_report);
				DefaultSettingsParser cp = DefaultSettingsParser
						.getInstance(getApplicationContext());
				boolean viewingRefreshEnabled = cp.getEffectiveBooleanValue("feature.webi.refresh.enabled");
				// When the feature is on, exactly one refresh entry is visible, the prompt one
				// when the document has prompts.
				if (!viewingRefreshEnabled) {
					mRefreshReport.setVisible(false);
					mPromptRefresh.setVisible(false);
				} else {
					if (MobiDbUtility.isHasPrompts()) {
						mPromptRefresh.setVisible(true);
						mRefreshReport.setVisible(false);
					} else {
						mRefreshReport.setVisible(true);
						mPromptRefresh.setVisible(false);
					}
				}
		}
	}

	private void showDrillOptionsDialog(Report report, ArrayList<String> dim,
			ArrayList<Boolean> d, List<List<DrillDefinition>> nameWithObjList,
			ArrayList<String> eleList) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Create and show the dialog.
		DrillOptDialogFragment drillDialog = new DrillOptDialogFragment(report, dim, d,
				nameWithObjList, eleList);
		drillDialog.show(transaction, "drill_opt_fragment");
	}
	
	private void showErrorDialog(String errorInfo) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Create and show the dialog.
		ErrorDialogFragment errorDialog = new ErrorDialogFragment(
				getApplicationContext(), errorInfo);
		errorDialog.setCancelable(false);
		transaction.add(errorDialog, "err_dlg");
		// commitAllowingStateLoss lets the dialog be added after the state was saved, but then it
		// is not restored with the activity.
		transaction.commitAllowingStateLoss();
		errorDialog.setAction(getAction());
	}

	private void showNoOperationDialog(String errorInfo) {
		// Clears the open-document click flag before the dialog is shown.
		setOpenDocumentClicked(false);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Create and show the dialog.
		ErrorDialogFragment errorDialog = new ErrorDialogFragment(
				getApplicationContext(), errorInfo);
		errorDialog.setCancelable(false);
		transaction.add(errorDialog, "err_dlg");
		transaction.commitAllowingStateLoss();
	}

	private void showOfflineDialog() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		OfflineFilterOperationDialogFragment offline = OfflineFilterOperationDialogFragment
				.newInstance(getResources().getString(R.string.offline_alert));
		// SAP URL state is cleared here, in the application context and in the custom URL,
		// together.
		if (isSAPURL) {
			offline.setSapBIUrl(true);
			((MobiContext) getApplicationContext()).setSapBiURL(false);
			isSAPURL = false;
			HomeStartUpActivity.resetCustomURL();
		}
		// Instance documents also leave this screen, with the finish flag set before
		// onBackPressed.
		if(isInstanceDoc){
			isSAPURLFinishActivity = true;
			onBackPressed();
		}
		transaction.add(offline, "Offline");
		transaction.commitAllowingStateLoss();
	}

	private void split(ArrayList<String> list, String str) {

		// All brackets are removed, and the text is split on commas and trimmed; duplicates are
		// skipped. "[a, b, a]" adds "a" and "b", and an empty string adds "".
		String[] tempStr = str.replace("[", "").replace("]", "").split(",");
		for (int i = 0; i < tempStr.length; i++) {
			if (!list.contains(tempStr[i].trim()))
				list.add(tempStr[i].trim());
		}
	}

	/**
	 * Method is used to start new intent for open Document operation This
	 * method will create new MobiReportHolder intent instance
	 * 
	 * @param docObj
	 *            DocumentDetail object contain information about document to
	 *            open.
	 * @param openDocumentURL
	 *            openDocument URL.
	 * @param actualDocId
	 *            id of the source document, checked for being downloaded.
	 */
	private void startNewIntentForOpenDoc(DocumentDetail docObj,
			String openDocumentURL,String actualDocId) {
		Intent thridActIntent = new Intent(this, MobiReportHolder.class);
		// Without a DocumentDetail only the id from odod is sent, and refresh is always requested.
		if (docObj == null) {
			thridActIntent.putExtra("docIdSelected", odod.getOpenDocId());
			thridActIntent.putExtra("isRefreshRequired", true);
			thridActIntent.putExtra("openDocumentURL", openDocumentURL);			
			if (openDocumentURL.contains("lsM")
					|| openDocumentURL.contains("lsS"))
				thridActIntent.putExtra("isOpenDocWithPrompts", true);

		} else {
			boolean isDownloaded = MobiDbUtility.idDocDownloaded(getApplicationContext(), docObj.getId());
			
			
			thridActIntent.putExtra("isSampleDocIdSelected", false);
			thridActIntent.putExtra("docIdSelected", docObj.getId());
			thridActIntent.putExtra("docNameSelected", docObj.getName());
			thridActIntent.putExtra("isDocumentDownloaded", isDownloaded);
			thridActIntent.putExtra("isSnapShotArtifact", docObj.isSnapshotArtifact());
			thridActIntent.putExtra("snapshotParentDocId", docObj.getParent());
			thridActIntent.putExtra("reportIndex",docObj.getReportIndex());
			thridActIntent.putExtra("isSourceDownloaded",  MobiDbUtility.idDocDownloaded(getApplicationContext(), actualDocId));
			if(docObj.getInstanceId()!=null && docObj.isSnapshotCreateFromInstance())
				thridActIntent.putExtra("is_pv_instance", true);
			else
				thridActIntent.putExtra("is_pv_instance", false);
			// The downloaded state is also written to MobiDbUtility as the offline origin of the
			// next document.
			MobiDbUtility.setDocFromOffline(isDownloaded);
			MobiDbUtility.setSnapShotArtifact(docObj.isSnapshotArtifact());
			// For instance links the intent is replaced by the one openInstanceDocument returns,
			// and all later extras go onto that intent.
			if(openDocumentURL.contains("sInstance"))
				thridActIntent = openInstanceDocument(docObj,thridActIntent);
			// Refresh is forced for sRefresh=Y in either case, or for sRefresh=N when the
			// downloaded target is flagged "1".
			if (openDocumentURL.contains("sRefresh=Y")
					|| openDocumentURL.contains("sRefresh=y")
					|| ((openDocumentURL.contains("sRefresh=N") || openDocumentURL
							.contains("sRefresh=n"))
							&& isDownloadedTargetDocROO != null && isDownloadedTargetDocROO
								.equals("1"))){
				thridActIntent.putExtra("isRefreshRequired", true);
				thridActIntent.putExtra("openDocumentURL", openDocumentURL);
			}

			if (openDocumentURL.contains("lsM")
					|| openDocumentURL.contains("lsS")){
				thridActIntent.putExtra("isOpenDocWithPrompts", true);
				thridActIntent.putExtra("openDocumentURL",openDocumentURL);
			}
		}
		setOpenDocumentClicked(false);
		startActivity(thridActIntent);
	}


	private void threadHandlingForCancel() {
		int threadType = getCurrentRunningThread();
		// Only thread type 3 is stopped. The join waits at most 200 ms, so the thread may still be
		// running afterwards.
		if(threadType == 3){
			if(null == docDataThread){
				return;
			}
			docDataThread.setRunningRequired(false);
			try {
				docDataThread.join(200);
			} catch (InterruptedException e) {
				mLogger.e(TAG, "e=" + e);
			}
			
		}
		else if(threadType == 3){
			if(null == docDataThread){
				return;
			}
			docDataThread.setRunningRequired(false);
			try {
				docDataThread.join(200);
			} catch (InterruptedException e) {
				mLogger.e(TAG, "e=" + e);
			}
		}
	}

	/**
	 * Method used to update the name for the report displayed.
	 * 
	 * @param url
	 */
	private void updateReportName(String url) {
		try {
			if (url != null) {
				if (url.contains("sReportName")) {
					String[] split = url.split("&");

					for (int i = 0; i < split.length; i++) {
						// Only the first sReportName parameter is used. A parameter with no "="
						// value throws inside the inner try and is only logged, leaving the
						// current name unchanged.
						if (split[i].contains("sReportName")) {
							String[] split2 = split[i].split("=");
							try {
								currentReportName = URLDecoder.decode(split2[1],
										"UTF-8");
							} catch (Exception e) {
								mLogger.e(TAG, e.getLocalizedMessage());
							}
							break;
						}
					}
				} else {
					// Without sReportName, URLs are only handled while working offline; online
					// they are ignored.
					if (MobiReportHolder.isWorkOffline) {
						if (url.contains("sIDType=CUID")) {
							// A CUID URL asking for a refresh cannot be served offline, so an
							// error dialog is shown instead.
							if ((url.contains("sRefresh=Y")) || (url.contains("sRefresh=y"))) {
								String regError = MobiReportHolder.this
										.getResources().getString(
												R.string.mob06021);
								showErrorDialog(regError);
							} else {
								String[] split = url.split("&");
								String[] split2 = null;
								for (int i = 0; i < split.length; i++) {
									if (split[i].contains("iDocID")) {
										split2 = split[i].split("=");
										break;
									}
								}
								DocumentDetail doc = MobiDbUtility.readOfflineDocsByDocId(getApplicationContext(),split2[1]);
								// The document loads only when a stored offline copy with a name
								// exists for the iDocID value.
								if (doc != null && doc.getName() != null) {
									docName = doc.getName();
									processDocDataRequest(split2[1]);
								} else {
									String regError = MobiReportHolder.this
											.getResources().getString(
													R.string.mob06021);
									showErrorDialog(regError);
								}
							}
						} else {
							// Non-CUID OpenDocument links are not supported offline.
							if (url.contains("OpenDocument")) {
								String regError = MobiReportHolder.this
										.getResources().getString(
												R.string.mob06021);
								showErrorDialog(regError);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			mLogger.e(TAG, e.getLocalizedMessage());
		}

	}

	/**
	 * Deletes the offline database file with the given name.
	 */
	protected void deleteOfflineDocFile(String databaseName) {
		long connId = ((MobiContext) getApplicationContext()).getConnDtl()
				.getId();
		// The database path for docId is used only for its parent directory. Offline files live in
		// <databases dir>/<connId>/offline/<databaseName>.
		File appDBPath = getDatabasePath(docId);
		File outputDirectory = new File(appDBPath.getParent() + "/" + connId
				+ "/offline/" + databaseName);
		String path = outputDirectory.getAbsolutePath();
		if (outputDirectory.exists()) {
			deleteDatabase(path);
		}
	}

	/**
	 * Resets the database and instance state of the opened report.
	 */
	protected void resetReportState(String docIdFromXML, String userId) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		String docID = docId;

		SQLiteDBParsing sqLiteDBParsing2 = new SQLiteDBParsing(
				getApplicationContext(), docID);

		// The database is closed before it is deleted, and the handler is reset last so it does
		// not keep the removed database.
		sqLiteDBParsing2.getSqLiteDBHandler().closeSQLiteDB();
		sqLiteDBParsing2.getSqLiteDBHandler().deleteDB();
		sqLiteDBParsing2.getSqLiteDBHandler().resetHandler();

		// Instance rows are removed only when the report was opened as an instance (isInstancefrom
		// == 1).
		if (isInstancefrom == 1) {

			String instanceID = MobiDbUtility.getInstanceId();
			InstanceInfoTableAdapter instanceInfoTableAdapter = new InstanceInfoTableAdapter(
					this);
			instanceInfoTableAdapter.deleteInstanceDocsbyInstanceId(instanceID);

		}

		if (isInstanceDoc) {
			MobiDbUtility.setInstanceDoc(false);
		}
	}

	/**
	 * Completes or cancels a refresh of the report, then reloads the document data.
	 * 
	 * @param isRefreshed
	 */
	protected void refreshReport(boolean isRefreshed) {
		isRefreshReport = false;
		String tmpFolderName = "";
		boolean docFromOffline = MobiDbUtility.isDocFromOffline();

		if (isRefreshed) {
			long connId = ((MobiContext) getApplicationContext()).getConnDtl()
					.getId();

			sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(),
					docId);
			sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
			sqLiteDBHandler.closeSQLiteDB();
			sqLiteDBParsing.getSqLiteDBHandler().resetHandler();

			// Instance documents take precedence over snapshots. For example, connId 7 with an
			// offline instance gives <databases dir>/7/offline/instance.
			if (isInstanceDoc) {
				if (docFromOffline) {
					tmpFolderName = "/offline/instance";
				} else {
					tmpFolderName = "/instance";
				}
			} else if (docFromOffline) {
				if (isSnapshotArtifact == true)
					tmpFolderName = "/snapshot";
				else
					tmpFolderName = "/offline";
			} else {
				tmpFolderName = "/online";
			}

			ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(
					this);

			OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(
					this);

			File appDBPath = getDatabasePath(docId);
			File outputDirectory = new File(appDBPath.getParent() + "/"
					+ connId + tmpFolderName);

			// remove temp file path
			String delTmpFilePath = "";
			if (isInstanceDoc) {
				delTmpFilePath = outputDirectory.getAbsolutePath() + "/"
						+ docId + "_" + MobiDbUtility.getInstanceId()
						+ "_temp";
			} else {
				delTmpFilePath = outputDirectory.getAbsolutePath() + "/"
						+ docId + "_temp";
			}
			// A snapshot's temp copy is a directory, so it is removed as a directory; other temp
			// copies are database files.
			if (isSnapshotArtifact == true) {
				FileUtility.removeDirectory(new File(delTmpFilePath));
			} else {
				deleteDatabase(delTmpFilePath);
			}

			File outputDirectory1 = new File(appDBPath.getParent() + "/"
					+ connId + tmpFolderName);
			// remove temp decompressed file path

			String tmpDelTmpFilePath = "";
			if (isInstanceDoc) {
				tmpDelTmpFilePath = outputDirectory1.getAbsolutePath() + "/"
						+ docId + "_" + MobiDbUtility.getInstanceId() + ".tmp";
			} else {
				tmpDelTmpFilePath = outputDirectory1.getAbsolutePath() + "/"
						+ docId + ".tmp";
			}

			// In the offline read-only case without prompts, the decompressed .tmp database is
			// kept. In that case the parser is also not recreated below.
			if (!(docFromOffline && MobiDbUtility.isROO() && !MobiDbUtility.isHasPrompts())) {

				deleteDatabase(tmpDelTmpFilePath);
			}

			// fetch documents on docId.
			String fetchedDocId;
			// Server rows for a snapshot are stored under its parent document id, while offline
			// rows use the snapshot's own docId.
			if (isSnapshotArtifact == true)
				fetchedDocId = snapshotParentDocId;
			else
				fetchedDocId = docId;
			Cursor fetchServerDocs = serverDocsTableAdapter
					.fetchAllServerDocsByDocId(fetchedDocId);
			Cursor fetchOfflineDocs = offlineDocsTableAdapter
					.fetchAllOfflineDocsByDocId(docId);

			if (docFromOffline) {
				// For personal snapshot
				if (isSnapshotArtifact == true) {
					try {
						// The personal view refresh runs before the document file is decrypted. An
						// IOException from either is only logged, and the refresh continues.
						handlePersonalViewRefresh();
						Utility.decriptDocumentFile(this, 81, docId, 1);
					} catch (IOException e) {
						MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e
								.getStackTrace()));
					}
				} else {
					Utility.encriptDocumentFile(this, 0, docId, 1, true);
				}

				if (fetchOfflineDocs.getCount() > 0) {
					String fetchUpdateFlagFromDb = fetchOfflineDocs
							.getString(fetchOfflineDocs
									.getColumnIndex("updateFlag"));

					offlineDocsTableAdapter.updateOfflineDoc(docId,
							fetchServerDocs.getDouble(fetchServerDocs
									.getColumnIndex("updatedAt")),
							"updatedAt");
					// The offline update flag goes from "1" to null, and any other non-null value
					// becomes "16". A null flag is left unchanged.
					if (fetchUpdateFlagFromDb != null) {
						if (fetchUpdateFlagFromDb.equals("1")) {
							offlineDocsTableAdapter.updateOfflineDoc(docId,
									null,
									"updateFlag");
						} else {
							offlineDocsTableAdapter
							.updateOfflineDoc(
									docId,
									"16",
									"updateFlag");
						}

					}
				}

			}

			// Both cursors are closed on every refreshed path, including when no offline row
			// exists.
			fetchServerDocs.close();
			fetchOfflineDocs.close();

			if (!(docFromOffline && MobiDbUtility.isROO() && !MobiDbUtility.isHasPrompts())) {
				sqLiteDBParsing = null;

				sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(),
						docId);
			}

		} else {
			// When the refresh was started while opening the document, there is nothing to cancel.
			if (!isRefreshOpenDoc) {
				// method to cancel refresh and delete temp files
				cancelRefresh(docFromOffline);
			}
		}

		// The document data is reloaded after both success and cancel, except for a SAP URL opened
		// from offline.
		if (!(isSAPURL && isDocFromOffline)) {
			processDocDataRequest(docId);
		}

	}

	/**
	 * show session timeout dialog
	 */
	protected void showSessionTimeoutDialog() {
		SessionTimeOutDialogFragment dialogFrag = SessionTimeOutDialogFragment
				.newInstance(R.string.session_timeout);
		dialogFrag.show(getSupportFragmentManager(), "Session Timeout");
	}

	/**
	 * After a session error (message 33): unlocks the rotation that the request locked and offers
	 * to reconnect, work offline or log out.
	 */
	private void resetInteractionState() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		showSessionTimeoutDialog();
	}

	/**
	 * update drill state
	 */
	protected void updateDrillState(boolean applyDrill) {
		boolean docFromOffline = MobiDbUtility.isDocFromOffline();
		String tmpFolderName = "";

		// Unlike the filter path, drill state has no instance folder; snapshot is checked before
		// the offline flag.
		if (isSnapshotArtifact == true)
			tmpFolderName = "/snapshot";
		else if (docFromOffline)
			tmpFolderName = "/offline";
		else
			tmpFolderName = "/online";

		if (applyDrill) {

			long connId = ((MobiContext) getApplicationContext()).getConnDtl()
					.getId();
			File appDBPath = getDatabasePath(docId);
			File outputDirectory = new File(appDBPath.getParent() + "/"
					+ connId + tmpFolderName);

			// A drill temp copy (docId + ".tmp_temp") exists only after a first drill, so deletion
			// is skipped before that.
			if (MobiDbUtility.isDocDrilledOnce()) {
				// remove temp file path
				String delTmpFilePath = outputDirectory.getAbsolutePath() + "/"
						+ docId + ".tmp_temp";
				if (isSnapshotArtifact == true) {
					FileUtility
					.removeDirectory(new File(
							delTmpFilePath));
				} else {
					deleteDatabase(delTmpFilePath);
				}
			}
		} else {
			// cancel the drill request
			cancelDrillRequest(docFromOffline, tmpFolderName);

			// If the document was never drilled, the parser is reopened on the original database
			// and the drilled flag is cleared. The data is reloaded in either case.
			if (!MobiDbUtility.isDocDrilledOnce()) {

				sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(),
						docId);
				sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
				sqLiteDBHandler.closeSQLiteDB();
				sqLiteDBParsing.getSqLiteDBHandler().resetHandler();

				MobiDbUtility.setDocDrilled(false);
			}

			processDocDataRequest(docId);
		}

	}

	/**
	 * delete temp file
	 */
	protected void deleteTempDocFile() {
		long connId = ((MobiContext) getApplicationContext()).getConnDtl()
				.getId();
		String tmpDocumentsDir = "";
		// The folder comes from this activity's isDocFromOffline field, not from MobiDbUtility,
		// and no snapshot or instance folder is considered.
		tmpDocumentsDir = (isDocFromOffline) ? "/offline" : "/online";

		File appDBPath = getDatabasePath(docId);
		File outputDirectory = new File(appDBPath.getParent() + "/" + connId
				+ tmpDocumentsDir);
		String folderName = "";
		// remove temp file path
		folderName = outputDirectory.getAbsolutePath() + "/" + docId + "_temp";
		deleteDatabase(folderName);
	}

	protected void updateFilterState(boolean applyFilter) {
		boolean docFromOffline = MobiDbUtility.isDocFromOffline();
		String tmpFolderName = "";

		if (isInstanceDoc) {
			if (docFromOffline) {
				tmpFolderName = "/offline/instance";
			} else {
				tmpFolderName = "/instance";
			}
		} else {
			if (isSnapshotArtifact == true)
				tmpFolderName = "/snapshot";
			else if (docFromOffline)
				tmpFolderName = "/offline";
			else
				tmpFolderName = "/online";
		}

		if (applyFilter) {

			long connId = ((MobiContext) getApplicationContext()).getConnDtl()
					.getId();
			File appDBPath = getDatabasePath(docId);
			File outputDirectory = new File(appDBPath.getParent() + "/"
					+ connId + tmpFolderName);

			// For example, an instance temp copy is named docId_instanceId.tmp_temp; it exists
			// only after the document was filtered once.
			if (MobiDbUtility.isDocFilteredOnce()) {
				// remove temp file path
				String delTmpFilePath = "";
				if (isInstanceDoc) {
					delTmpFilePath = outputDirectory.getAbsolutePath() + "/"
							+ docId + "_" + MobiDbUtility.getInstanceId()
							+ ".tmp" + "_temp";
				} else {
					delTmpFilePath = outputDirectory.getAbsolutePath() + "/"
							+ docId + ".tmp" + "_temp";
				}
				if (isSnapshotArtifact == true) {
					FileUtility
					.removeDirectory(new File(
							delTmpFilePath));
				} else {
					deleteDatabase(delTmpFilePath);
				}
			}
		} else {
			// cancel the filter request
			cancelFilterRequest(docFromOffline, tmpFolderName);

			// If the document was never filtered, the parser is reopened on the original database
			// and the filtered flag is cleared before reloading.
			if (!MobiDbUtility.isDocFilteredOnce()) {
				sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(),
						docId);
				sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
				sqLiteDBHandler.closeSQLiteDB();
				sqLiteDBParsing.getSqLiteDBHandler().resetHandler();

				MobiDbUtility.setDocFiltered(false);

			}

			processDocDataRequest(docId);
		}

	}

	/**
	 * Collects the report and report part filter forms for the given block
	 * and updates the filter menu items.
	 * 
	 * @param actionOnBlockId
	 *            block id of the report part, or 0 for the report itself
	 */
	public void checkForFilters(int actionOnBlockId) {

		ArrayList<Form> blockFormList = new ArrayList<Form>();
		// One list is shared by every form and target in this call, so filter elements accumulate.
		// The isEmpty checks below therefore see elements added for earlier forms too. The same
		// list object is stored in reportFilters and blockFilters.
		ArrayList<FilterElement> blockFilterList = new ArrayList<FilterElement>();

		// Only the report-part flag is reset. hasReportFilters and reportForms are not cleared
		// here, so they carry over from earlier calls.
		hasReportPartFilters = false;

		Document document;

		// The Honeycomb adapter is used when present; otherwise the small-device adapter must be
		// set, or this throws.
		if (mobiReportHolderAdapter == null) {
			document = mobiReportHolderMobileAdapter.getDocument();
		} else {
			document = mobiReportHolderAdapter.getDocument();
		}

		
		ArrayList<Form> forms = document.getForms();
		ArrayList<PageZone> pageZones = document.getPageZones();

		// With no report metadata nothing is collected and the menu is not touched.
		// activeReportIndex must be a valid index into reportMetadatas.
		if (!reportMetadatas.isEmpty()) {
			int contentId = reportMetadatas.get(activeReportIndex)
					.getContentid();
			String blockId = null;
			Form outerForm = null;
			// last form handled as a linked block form
			Form linkedForm = null;
			for (PageZone pageZone : pageZones) {
				// Takes the block id of the first page zone of the active report; blockId stays
				// null if there is none.
				if (pageZone.getReportId() == contentId) {
					blockId = pageZone.getBlockId();
					break;
				}
			}
			for (int i = 0; i < forms.size(); i++) {
				
				outerForm= forms.get(i);
				ArrayList<FormTarget> formTarget = outerForm.getFormTargets();
				int reportId = outerForm.getReportId();
				for (FormTarget targets : formTarget) {
					if (actionOnBlockId == 0) {
						// At report level, a target matches if it points at the report's own block
						// or at "999". A form that is not a BLOCK widget counts as a report filter
						// without any matching filter elements.
						if ((reportId == contentId)
								&& (targets.getBlockId().equals(blockId) || targets
										.getBlockId().equals("999"))) {
							// Adding the report forms to reportForms list
							if (outerForm.getFormWidget() != null
									&& !outerForm.getFormWidget().getWidgetType()
									.equals("BLOCK")) {
								hasReportFilters = true;
								reportForms.add(outerForm);
								break;
							}
							if (null != reportElementLinkingFilters.get(outerForm.getElementId())) {
								hasReportFilters = true;
								reportForms.add(outerForm);
								blockFilterList.addAll(reportElementLinkingFilters.get(outerForm.getElementId()));
								reportFilters.put(contentId,
										blockFilterList);
							}
							else {
								// checking for filters is required by
								// removing the reportLevelfilters from
								// blockFilters
								for (FilterElement tempFilterElement : document.getFilterElements()) {
									if ((tempFilterElement
											.getReportId() == contentId)
											&& tempFilterElement
											.getBlockId()
											.equals("-1")
											&& tempFilterElement
											.getCustomType()
											.equals("inputform")
											&& tempFilterElement
											.getCustomId()
											.equals(outerForm
													.getElementId())) {
										// This mutates the document's own FilterElement: its
										// values are replaced by its selected values. Later
										// readers of document.getFilterElements() see the change.
										tempFilterElement.getValues()
										.clear();
										tempFilterElement
										.getValues()
										.addAll(tempFilterElement
												.getSelectedValues());
										blockFilterList
										.add(tempFilterElement);
									}

								}

								if (!blockFilterList.isEmpty()) {
									hasReportFilters = true;
									reportForms.add(outerForm);
									reportFilters.put(contentId,
											blockFilterList);
								}
							}
							linkedForm = outerForm;
							break;
						}
						if (reportId == contentId
								&& outerForm.getFormWidget().getWidgetType().equals("BLOCK")
								&& outerForm.getBid() != null
								&& outerForm.getBid().equals(blockId)) {
							// bid must be a decimal integer, because a NumberFormatException from
							// parseInt is not caught here. Only BLOCK forms on the report's block
							// are remembered, keyed by that number.
							reportElementLinkingForm.put(Integer
									.parseInt(outerForm.getBid()), outerForm);
						}
					} else if ((reportId == contentId)
							&& (targets.getBlockId().equals(Integer
									.toString(actionOnBlockId)))) {
						// Adding the block forms to blockForms list
						if (outerForm.getFormWidget() != null
								&& !outerForm.getFormWidget().getWidgetType()
								.equals("BLOCK")) {
							hasReportPartFilters = true;
							blockFormList.add(outerForm);
							break;
						}

						if (reportElementLinkingFilters.get(outerForm.getElementId()) != null) {
							hasReportPartFilters = true;
							blockFormList.add(outerForm);
							blockFilterList.addAll(reportElementLinkingFilters.get(outerForm.getElementId()));
						}
						else {
							for (FilterElement tempFilterElement : document.getFilterElements()) {

								if ((tempFilterElement.getReportId() == contentId)
										&& tempFilterElement.getBlockId()
										.equals(Integer.toString(actionOnBlockId))
										&& tempFilterElement.getCustomType().equals("inputform")
										&& tempFilterElement.getCustomId().equals(outerForm.getElementId())) {
									tempFilterElement.getValues().clear();
									tempFilterElement
									.getValues()
									.addAll(tempFilterElement
											.getSelectedValues());
									blockFilterList.add(tempFilterElement);
								}

							}

							if (!blockFilterList.isEmpty()) {
								hasReportPartFilters = true;
								blockFormList.add(outerForm);
							}
						}
						linkedForm = outerForm;
						break;
					}
					else {
						if (reportId == contentId
								&& outerForm.getFormWidget().getWidgetType()
								.equals("BLOCK") && outerForm.getBid() != null
								&& Integer.parseInt(outerForm.getBid()) == actionOnBlockId) {
							reportElementLinkingForm.put(Integer
									.parseInt(outerForm.getBid()), outerForm);
						}
						if (isHasSection()) 
						{
							//check in this report for block id : actionOnBlockId
							ArrayList<String> tempSectionIds = new ArrayList<String>();
							String tempId = Integer.toString(actionOnBlockId);

							// Walks up the section tree from the block, collecting each ancestor's
							// block id until getParentId returns -1. For example, block 12 inside
							// section 5 inside section 3 yields ["5", "3"]. A form targeting any
							// of these sections then applies to the block.
							while(tempId != null){
								sqLiteDBHandler = sqLiteDBParsing
										.getSqLiteDBHandler();
								int parentId = sqLiteDBHandler.getParentId(tempId,
										contentId);

								if (parentId == -1) {
									// no parent left
									tempId = null;
								}

								else {
									tempId = sqLiteDBHandler.getBlockId(
											contentId, parentId);
									if(tempId != null){
										tempSectionIds.add(tempId);
									}
								}

							}

							if(!tempSectionIds.isEmpty())
								sectionIds.put(actionOnBlockId, tempSectionIds);

							if ((reportId == contentId)
									&& (tempSectionIds.contains(targets.getBlockId()))) {
								// Adding the block forms to blockForms list
								if (outerForm.getFormWidget().getWidgetType()
										.equals("BLOCK")) {
									if (reportElementLinkingFilters.get(outerForm.getElementId()) 
											!= null) {
										hasReportPartFilters = true;
										blockFormList.add(outerForm);
										blockFilterList.addAll(reportElementLinkingFilters.get(outerForm.getElementId()));
									}
									else {
										for (FilterElement tempFilterElement : document.getFilterElements()) {

											if ((tempFilterElement.getReportId() == contentId)
													&& tempFilterElement.getBlockId()
													.equals(targets.getBlockId())
													&& tempFilterElement.getCustomType()
													.equals("inputform")
													&& tempFilterElement.getCustomId()
													.equals(outerForm.getElementId())) {
												tempFilterElement.getValues().clear();
												tempFilterElement
												.getValues()
												.addAll(tempFilterElement
														.getSelectedValues());
												blockFilterList.add(tempFilterElement);
											}

										}

										if (!blockFilterList.isEmpty()) {
											hasReportPartFilters = true;
											blockFormList.add(outerForm);
										}
									}
									linkedForm = outerForm;
								} else {
									hasReportPartFilters = true;
									blockFormList.add(outerForm);
								}
							}
						}
					}
				}
			}

			// The stored filters for this block are replaced only when something was found.
			// Otherwise the previous entry for the block stays.
			if (!blockFilterList.isEmpty() && hasReportPartFilters) {
				blockFilters.remove(actionOnBlockId);
				blockFilters.put(actionOnBlockId, blockFilterList);
			}
			// An empty result leaves any earlier blockForms entry for this block in place. The
			// menu logic below reads that entry.
			if (!blockFormList.isEmpty()) {
				blockForms.put(actionOnBlockId, blockFormList);
			}

			// Registers the last form that went through the linked or filter-element path, keyed
			// by its numeric bid.
			if (null!= linkedForm && linkedForm.getBid() != null) {
				reportElementLinkingForm.put(Integer
						.parseInt(linkedForm.getBid()), linkedForm);
			}

			// Menu items are updated only on Honeycomb tablets, and menu must already be set by
			// then.
			if (UIUtility.isHoneycombTablet(getApplicationContext())) {
				MenuItem repFilterItem = menu.findItem(R.id.filter_report);
				reportPartFilterItem = menu.findItem(R.id.report_part_filter);

				if (hasReportFilters) {
					repFilterItem.setVisible(true);

				} else {
					if (repFilterItem.isVisible()) {
						repFilterItem.setVisible(false);
					}
				}

				// For a mobile design category on a tablet, the report part filter item is left
				// exactly as it was.
				if (isMobileDesignCategory
						&& UIUtility.isTheDeviceATablet(getApplicationContext())
						&& UIUtility.isHoneycombTablet(getApplicationContext())) {

				} else {

					if ((mobiReportHolderMobileAdapter != null)
							&& (mobiReportHolderMobileAdapter
									.getReportPartSequence() != null)) {

						// currentPage indexes the report part sequence. When it is out of range,
						// actionOnReportPartId keeps its previous value.
						if (currentPage < mobiReportHolderMobileAdapter
								.getReportPartSequence().size()) {
							actionOnReportPartId = mobiReportHolderMobileAdapter
									.getReportPartSequence().get(currentPage);
						}

					}

					if ((blockForms.get(actionOnReportPartId) == null)
							&& (MobiDbUtility.isDocFiltered()
									&& actionOnBlockId != actionOnReportPartId && !isHasSection())) {
						// This recursion ends after one level, because the inner call has
						// actionOnBlockId equal to actionOnReportPartId and so fails this test. It
						// only runs when the document is filtered, the part has no cached forms
						// and the report has no sections.
						checkForFilters(actionOnReportPartId);
					}

					if (blockForms.get(actionOnReportPartId) == null) {
						reportPartFilterItem.setVisible(false);
					} else {
						if (!reportPartFilterItem.isVisible()) {
							reportPartFilterItem.setVisible(true);
						}
					}

				}
			}

		}
	}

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
			if (tableObject.getType() == SQLiteDBConstants.ReportMetaData.GEOMAP) {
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

	public boolean isMobileDesignCategory() {
		return isMobileDesignCategory;
	}

	public int getIndexOfYMeasure(Table table,String measure){
		int x=-1;
		// There is no break, so this returns the last matching header column of the first header
		// row, or -1 if none matches.
		for(int i=0;i<table.getHeaderRows().get(0).getCells().size();i++){
			if(table.getHeaderRows().get(0).getCells().get(i).getText().equals(measure)){
				x=i;
			}
		}
		return x;
	}

	/**
	 * Unlike getIndexOfYMeasure, this returns the first matching header name, or -1.
	 */
	public int getIndexOfYMeasureJson(MobiChartMetaData metadata,String measure){
		int x=-1;
		for(int i=0;i<metadata.getHeaderNames().size();i++){
			if(metadata.getHeaderNames().get(i).equals(measure)){
				x=i;
				return x;
			}
		}

		return x;
	}


	/**
	 * The result is the parent section names joined with dots, then the selected section. For
	 * example, parents "A" and "B" with selection "C" give "A.B.C". Returns "" when
	 * selectedSectionId is not among the child sections, even if parents exist.
	 */
	public String getSelectedSectionName() {
		List<MetaData> sections = new ArrayList<MetaData>();
		sections = sectionContent.getSectionChildList();
		String name = "";
		int i;
		//Build the path of the selected parent sections
		for(i=0;i<sectionContent.getSelSectionIds().size();i++)
		{
			name = name + sectionContent.getSelSectionIds().get(i).getName()+".";
		}
		//Append selected Section name
		for(i=0;i<sections.size();i++)
		{
			if(sections.get(i).getId() == selectedSectionId)
			{
				return name + sections.get(i).getName();
			}
		}
		return "";
	}

	public boolean getIsReportPartFullScreen() {
		return isReportPartFullScreen;
	}

	public MobiReportHolderHoneycombAdapter getMobiReportHolderAdapter() {
		return mobiReportHolderAdapter;
	}

	public MobiReportHolderSmallDeviceAdapter getMobiReportHolderMobileAdapter() {
		return mobiReportHolderMobileAdapter;
	}

	public boolean getOpenDocumentClicked() {
		return openDocumentClicked;
	}

	public String getOpendocURL() {
		return openDocURL;
	}

	public PageZone getPagezone() {
		// Uses the Honeycomb adapter when it is set, otherwise the small-device adapter.
		return (mobiReportHolderAdapter == null) ? mobiReportHolderMobileAdapter
				.getPageZone() : mobiReportHolderAdapter.getPageZone();
	}

	public HashMap<Integer, ArrayList<FilterElement>> getPrevFilters() {
		return blockFilters;
	}

	public ArrayList<FilterElement> getReportElementLinkingFilters(String key) {
		return reportElementLinkingFilters.get(key);

	}

	public Form getReportElementLinkingForm(int key) {
		return reportElementLinkingForm.get(key);
	}

	public SectionContent getSectionContent() {
		return sectionContent;
	}

	public ArrayList<String> getSectionIds(int key) {
		return sectionIds.get(key);
	}

	public int getSelectedSectionId() {
		return selectedSectionId;
	}

	public String getSnapShotDataForSections(int pageNo, int sectionId) {

		SnapshotOperationsTableAdapter adapter = new SnapshotOperationsTableAdapter(
				getApplicationContext());
		String snapShotData = null;

		BaseConnection connDtl = ((MobiContext) getApplicationContext())
				.getConnDtl();

		if (connDtl != null) {
			Cursor dataCursor = adapter.getAdditionalInfo(docId,
					String.valueOf(pageNo), "", connDtl.getId(),
					"snapshot_clientside_operations");
			dataCursor.moveToFirst();

			// Additional info
			while (!dataCursor.isAfterLast()) {
				// Returns the first row whose deserialized String contains the marker, with every
				// occurrence of the marker removed. A row that fails to deserialize is logged and
				// skipped. Returns null when there is no connection, no rows or no match.
				byte clientInfoBytes[] = dataCursor.getBlob(dataCursor
						.getColumnIndex("client_info"));

				try {
					ObjectInput oIn = new ObjectInputStream(
							new ByteArrayInputStream(clientInfoBytes));
					Object tempObject = oIn.readObject();
					oIn.close();

					if (tempObject instanceof String) {

						String clientInfoData = tempObject.toString();

						if (clientInfoData != null
								&& clientInfoData.length() > 0
								&& clientInfoData
										.contains("CLIENT_OP_SNAPSHOT_SECTION=")) {

							clientInfoData = clientInfoData.replace(
									"CLIENT_OP_SNAPSHOT_SECTION=", "");
							snapShotData = clientInfoData;
							return snapShotData;
						}

					}

				} catch (Exception e) {
					mLogger.e("unable to fetch the client info", Arrays.toString(e.getStackTrace()));
				}

				dataCursor.moveToNext();
			}
		}

		return snapShotData;

	}

	public SQLiteDBHandler getSqLiteDBHandler() {
		return sqLiteDBHandler;
	}

	public SQLiteDBParsing getSqLiteDBParsing() {
		return sqLiteDBParsing;
	}

	public Table getTableSession() {
		return tableSession;
	}

	public boolean getThePersonalViewCtrlState(DocumentDetail singledoc) {
		boolean showEnabled = false;

		BaseConnection connDtl = ((MobiContext) getApplicationContext())
				.getConnDtl();
		// Enabled only for a non-secure, non-snapshot type 1 document on a connection with offline
		// storage. Sample documents and offline work disable it.
		if ((singledoc != null) && (connDtl != null) && !isSampleDocument
				&& !singledoc.isSecure() && connDtl.isOfflineStorage()
				&& singledoc.getType() == 1
				&& !singledoc.isSnapshotArtifact() && !isWorkOffline) {

			showEnabled = true;

		}

		return showEnabled;
	}

	public CustomViewPager getViewPager() {
		return viewPager;
	}

	public WebView getWebViewForSmallDevice() {
		// The pager child at the current item index is taken as the current page.
		int currentFrameNumber = viewPager.getCurrentItem();
		CustomFrameLayout layout = (CustomFrameLayout) viewPager
				.getChildAt(currentFrameNumber);

		WebView webView = null;
		// Views are matched by class-name substring, so subclasses whose names contain these words
		// match too. The break only leaves the inner loop, so the last matching frame layout
		// decides the result. Returns null if none has a WebView.
		for (int i = 0; i < layout.getChildCount(); i++) {
			if ((layout.getChildAt(i).getClass().getName())
					.contains("FrameLayout")) {
				FrameLayout webViewFrameLayout = (FrameLayout) layout
						.getChildAt(i);

				for (int j = 0; j < webViewFrameLayout.getChildCount(); j++) {
					if ((webViewFrameLayout.getChildAt(j).getClass().getName())
							.contains("WebView")) {
						webView = (WebView) webViewFrameLayout.getChildAt(j);
						break;
					}

				}
			}

		}

		return webView;
	}

	public void handleHierarchy(boolean isLevelOne) {
		String folderName;
		String dbName;

		boolean isDocFromOfflinefolder = MobiDbUtility.isDocFromOffline();
		if (isDocFromOfflinefolder) {
			folderName = "/offline";
		} else {
			folderName = "/online";
		}

		// At level one, the temporary hierarchy database is deleted only if hierarchy has been
		// enabled once. Other levels cancel the pending request, reset the handler unless
		// hierarchy was ever enabled, and reload the document data.
		if (isLevelOne) {
			long connectionId = ((MobiContext) getApplicationContext()).getConnDtl()
					.getId();
			String databasePath = getDatabasePath(docId).getParent();
			File file = new File(databasePath + "/" + connectionId + folderName);

			if (MobiDbUtility.isHierarchyEnabledOnce()) {
				dbName = file.getAbsolutePath() + "/" + docId
						+ ".tmp_temp";
				deleteDatabase(dbName);
			}
		} else {
			cancelHierarchyRequest(isDocFromOfflinefolder, folderName);
			if (!MobiDbUtility.isHierarchyEnabledOnce()) {

				sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(),
						docId);
				sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
				sqLiteDBHandler.closeSQLiteDB();
				sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
				MobiDbUtility.setHierarchyEnabled(false);
			}
			processDocDataRequest(docId);
		}

	}

	@Override
	public void handleInvalidOpenDocTap()
	{
		isProcessingOpenDocURL=false;
	}

	public void handleOpenDocForOtherDocTypes(int docType, String fileName, DocumentDetail docWithBaseDocIDCUID, DocumentDetail docWithBaseDocID, DocumentDetail docWithOpenDocID, String openDocURL_param)
	{

		boolean isBaseDocInSTBI = true;
		boolean isTargetDocInSTBI = true;

		// The base flag depends on docWithBaseDocID and the target flag on docWithBaseDocIDCUID. A
		// null document turns its flag off.
		if(null == docWithBaseDocID)
		{
			isBaseDocInSTBI = false;
		}

		if(null == docWithBaseDocIDCUID)
		{
			isTargetDocInSTBI = false;
		}

		// Only these types go through the open-doc request. Type 8 also gets the URL and, when the
		// browse entry exists, its hyperlink.
		boolean isPerformOpenDoc = (docType == 7 ||
									docType == 5 ||
									docType == 102 ||
									docType == 8 ||
									docType == 21) ? true : false;

		if(isPerformOpenDoc)
		{
			HandleOpendocRequest odReq = new HandleOpendocRequest(MobiReportHolder.this,docType,openDocId,fileName,isBaseDocInSTBI,isTargetDocInSTBI);

			if(docType == 8)
			{
				odReq.setUrl(openDocURL_param);
				if(docWithOpenDocID != null)
				{
					odReq.setHyperlinkUrl(docWithOpenDocID.getHyperlinkURL());
				}
			}

			odReq.processOpendocUrl();

		}
		else
		{
			((MobiContext)getApplicationContext()).setOpenDocumentLink(false);
			isProcessingOpenDocURL=false;
			MobiDbUtility.setMobiDbInstance(
					((MobiContext)getApplicationContext()).removeFromOpenDocStack(), getApplicationContext());
			HandleOpendocRequest odReq = new HandleOpendocRequest(MobiReportHolder.this,-1,openDocId,docName,false,false);
			odReq.processOpendocUrl();
		}

	}

	public void handleOpenDocRequests(String opendocUrl /*OpenDoc URl*/, String openDocIdDocId /* ID id of the openDoc URl */){

		HandleOpendocRequest odReq = new HandleOpendocRequest();
		String[] tempTokens = opendocUrl.split("&");

		odReq.setUrl(opendocUrl);
		odReq.setdId(openDocIdDocId);

		String mTokenID = null;
		odReq.processTokens(tempTokens);

		if(opendocUrl.contains("iDocID"))
		{
			for(int i = 0 ; i < tempTokens.length; i++)
			{
				if(tempTokens[i].contains("iDocID"))
				{
					// Takes the text between the first and second '=' of the token, e.g.
					// "iDocID=42" gives "42". There is no break, so the last matching token wins,
					// including tokens that only contain "iDocID" as part of a longer name.
					String[] idToken = tempTokens[i].split("=");
					if (idToken.length > 1) {
						mTokenID = idToken[1];
						openDocId = mTokenID;
					}
				}
			}
		}
		else

		if(opendocUrl.contains("sDocName"))
		{
			String sDocName = "";
			for(int i=0; i < tempTokens.length ; i++)
				if(tempTokens[i].contains("sDocName"))
					sDocName = tempTokens[i].split("=")[1];

			try {
			if(sDocName != null)
				sDocName = URLDecoder.decode(sDocName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// the undecoded name is used
				Arrays.toString(e.getStackTrace());
			}

			// find the openDocId from the Available docs list
			openDocId = MobiDbUtility.readAvailableDocsBysDocName(getApplicationContext(), sDocName);
		}
		// If the sDocName lookup found nothing, openDocId is null and the link is handled as a
		// different document. If the URL has neither iDocID nor sDocName, openDocId keeps its
		// value from before this call.
		if(openDocIdDocId.equals(openDocId))
		{
			showProgessDialog(R.string.mesg_opening_document, 4);
			setOpenDocumentClicked(false);
			clearPersonalViewCache();
			// Same-document path. A CUID link with no sRefresh=Y or sRefresh=y and no sInstance
			// reopens locally unless the downloaded copy is flagged "1". Otherwise it refreshes
			// through a thread, or shows the offline dialog when working offline.
			if(opendocUrl.contains("sIDType=CUID") && !opendocUrl.contains("sRefresh=Y") && !opendocUrl.contains("sRefresh=y") && !opendocUrl.contains("sInstance"))
			{
				if(MobiDbUtility.idDocDownloaded(getApplicationContext(), openDocId))
				{
					MobiDbUtility.setDocFromOffline(true);
					Utility.decriptDocumentFile(MobiReportHolder.this, 0, openDocId, 1);
					isDownloadedTargetDocROO = SQLiteDBHandler.getInstance(getApplicationContext(),openDocId).getIsROO();
				}
				// isDownloadedTargetDocROO is a field. When the target is not downloaded, it keeps
				// the value from an earlier call rather than being reset to null here.
				if((isDownloadedTargetDocROO == null) || (!isDownloadedTargetDocROO.equals("1")))
				{
					SQLiteDBParsing temSqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), openDocIdDocId);
					temSqLiteDBParsing.getSqLiteDBHandler().closeSQLiteDB();
					temSqLiteDBParsing.getSqLiteDBHandler().deleteDB();
					temSqLiteDBParsing.getSqLiteDBHandler().resetHandler();
					Utility.decriptDocumentFile(MobiReportHolder.this, 4, openDocId, 1);
					docId = openDocId;
					new SQLiteDBParsing(getApplicationContext(), openDocId);
					processDocDataRequest(openDocId);
					// This path and the refresh paths return before the final dismiss, so the
					// local reopen dismisses the dialog itself. The refresh and offline paths
					// leave it to others.
					dialogFragment.dismiss();
					return;
				}
				else
				{
					isRefreshOpenDoc = true;
					refreshThread = new RefreshThread(openDocIdDocId, opendocUrl, null,MobiReportHolder.this, handler);
					refreshThread.setInstance(isInstanceDoc);

					setCurrentRunningThread(4);
					refreshThread.start();
					return;
				}
			}
			else if(isWorkOffline)
			{
				showOfflineDialog();
				return;
			}

			else if(!opendocUrl.contains("sInstance"))
			{
				//Invoke refresh thread here..
				isRefreshOpenDoc = true;
				refreshThread = new RefreshThread(openDocIdDocId, opendocUrl, null,MobiReportHolder.this, handler);

				setCurrentRunningThread(4);
				refreshThread.start();
				return;
			}
			else
			{
				((MobiContext)getApplicationContext()).setOpenDocumentLink(true);
				MobiDbUtilityInstance mdbi = MobiDbUtility.getMobiDbInstance();
				SQLiteDBParsing temSqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), openDocIdDocId);
				mdbi.setSqliteDbHandler(temSqLiteDBParsing.getSqLiteDBHandler(), getApplicationContext());
				((MobiContext)getApplicationContext()).addToOpenDocStack(mdbi);
				MobiDbUtility.initializeMobiDbInstance();
				temSqLiteDBParsing.getSqLiteDBHandler().resetHandler();
				DocumentDetail singledoc = MobiDbUtility.readAvailableDocsByDocId(getApplicationContext(), openDocId);
				startNewIntentForOpenDoc(singledoc, opendocUrl, openDocIdDocId);
			}
		}

		else
		{
			//call opendoc
			((MobiContext)getApplicationContext()).setOpenDocumentLink(true);
			// The current database instance is pushed onto the open-doc stack before switching.
			// handleOpenDocForOtherDocTypes pops it to return to this document.
			MobiDbUtilityInstance mdbi = MobiDbUtility.getMobiDbInstance();
			SQLiteDBParsing temSqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), openDocIdDocId);

			mdbi.setSqliteDbHandler(temSqLiteDBParsing.getSqLiteDBHandler(),getApplicationContext());
			((MobiContext)getApplicationContext()).addToOpenDocStack(mdbi);
			MobiDbUtility.initializeMobiDbInstance();

			setOpenDocumentClicked(false);


			if(isWorkOffline)
			{
				if(opendocUrl.contains("sIDType=CUID") && !opendocUrl.contains("sRefresh=Y") && !opendocUrl.contains("sRefresh=y") && !opendocUrl.contains("sInstance"))
				{
					DocumentDetail singledocOfflineOpenDoc = MobiDbUtility.readOfflineDocsByDocId(getApplicationContext(), openDocId);
					DocumentDetail singledocWithBaseID = MobiDbUtility.readOfflineDocsByDocId(getApplicationContext(), openDocIdDocId);
					if(singledocOfflineOpenDoc != null && singledocOfflineOpenDoc.getName()!=null)
					{
						int docType = singledocOfflineOpenDoc.getType();
						if(docType != 1){
							DocumentDetail nullObject = null;
							String fileName = singledocOfflineOpenDoc.getName();
							handleOpenDocForOtherDocTypes(docType, fileName, singledocOfflineOpenDoc, singledocWithBaseID, nullObject, opendocUrl);
						}
						else
							startNewIntentForOpenDoc(singledocOfflineOpenDoc, opendocUrl, openDocIdDocId);
					}
				else
					showOfflineDialog();
				}
				else
					showOfflineDialog();
			}
			else
			{
				DocumentDetail singledocOfflineOpenDoc = MobiDbUtility.readOfflineDocsByDocId(getApplicationContext(), openDocId);
				DocumentDetail singledocWithBaseID = MobiDbUtility.readOfflineDocsByDocId(getApplicationContext(), openDocIdDocId);
				DocumentDetail singledocWithOpenDocID = MobiDbUtility.readAvailableDocsByDocId(getApplicationContext(), openDocId);
				if(singledocWithOpenDocID == null)
				{
					// The target is not in the available-docs list, so its type is unknown. The
					// lookups are kept in odod for the result of the info thread.
					odod = new OpenDocObjectDetails();
					odod.setdId(openDocIdDocId);
					odod.setDocDetail(singledocOfflineOpenDoc);
					odod.setDocDetailBaseDocId(singledocWithBaseID);
					odod.setDocDetailFromBrowse(singledocWithOpenDocID);
					odod.setUrl(opendocUrl);
					odod.setOpenDocId(openDocId);
					GetInfoTypeThread infoThread=new GetInfoTypeThread(openDocId, MobiReportHolder.this, handler,opendocUrl);
					setCurrentRunningThread(9);
					infoThread.start();
				}
				else
				{
					int docType = singledocWithOpenDocID.getType();
					if (docType == 1)
					{
						if (singledocOfflineOpenDoc != null) {
							startNewIntentForOpenDoc(singledocOfflineOpenDoc, opendocUrl, openDocIdDocId);
						} else {
							startNewIntentForOpenDoc(singledocWithOpenDocID, opendocUrl, openDocIdDocId);
						}
					} else {
						String fileName = singledocWithOpenDocID.getName();
						handleOpenDocForOtherDocTypes(docType, fileName, singledocOfflineOpenDoc, singledocWithBaseID, singledocWithOpenDocID, opendocUrl);

					}
				}

			}

		}
		dialogFragment.dismiss();
	}

	public void handleSAPURLOpenDocCancel() {
		// The database is dropped only when it is open. The SAP URL flags are cleared either way.
		if (sqLiteDBParsing.getSqLiteDBHandler().getSqLiteDatabase() != null) {
			sqLiteDBParsing.getSqLiteDBHandler().closeSQLiteDB();
			sqLiteDBParsing.getSqLiteDBHandler().deleteDB();
			sqLiteDBParsing.getSqLiteDBHandler().resetHandler();

			reportMetadatas = null;
		}
		((MobiContext) getApplicationContext()).setSapBiURL(false);
		isSAPURL = false;
		HomeStartUpActivity.resetCustomURL();

	}

	public void insertClientOptoDB() {

		HashMap<String, Snapshot> filterMap = ((MobiContext) getApplicationContext())
				.getFilterresponseDataMap();

		ArrayList<Snapshot> operations = new ArrayList<Snapshot>();
		Set<String> keysOfMap = filterMap.keySet();

		// Collects the values of all keys containing "CLIENT_OP", in HashMap iteration order.
		// Nothing is written when none match.
		for (String key : keysOfMap) {
			if (key.contains("CLIENT_OP")) {
				operations.add(filterMap.get(key));
			}
		}

		if (operations.size() > 0) {
			new SnapshotOperationsTableAdapter(
					(MobiContext) getApplicationContext())
					.insertSnapshotClientOperations(operations);
		}

	}
	
	public boolean isHasSection() {
		boolean hasSection;
		if (sectionContent.getSectionChildList().size() != 0) {
			hasSection = true;
		} else {
			hasSection = false;
		}

		return hasSection;
	}

	public boolean isHierarchyAction() {
		return hierarchyAction;
	}

	public boolean isInstanceDoc() {
		return isInstanceDoc;
	}

	public boolean isOperationSupported(Constants.Operation_type operationType) {


		// Hierarchy, drill, relation and open-doc operations are reported as unsupported. Every
		// other operation type is supported.
		if (operationType == Constants.Operation_type.OPERATION_HIERARCHY) {
			return false;
		} else if (operationType == Constants.Operation_type.OPERATION_DRILL) {
			return false;
		} else if (operationType == Constants.Operation_type.OPERATION_REL) {
			return false;
		} else if (operationType == Constants.Operation_type.OPERATION_OPENDOC) {
			return false;
		}
		
		return true;
	}

	public boolean isReportByReportDownloadProcessed() {
		return isReportByReportDownloadProcessed;
	}

	public boolean isSnapshotArtifact() {
		return isSnapshotArtifact;
	}


	public boolean isWorkOffline() {
		return isWorkOffline;
	}

	public boolean isNetworkEnabled()
	{
		ConnectivityManager cm =
				(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		else
		{
			return false;
		}
	}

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
		microBarwebFrameparams.gravity = Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Gravity.START | Gravity.TOP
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
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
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
				finish();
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

	@Override
	public void onCreate(Bundle savedInstanceState) {

		mActivity = this;
		UIUtility.showSplashActivity(this);
		Utility.clearReportDownloadedList();
		lastSelectedPrompts.clear();
		reportElementLinkingForm.clear();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefEdit = pref.edit();
		// commit() writes synchronously, so the flag is stored before the rest of startup.
		prefEdit.putBoolean("mobi_reportholder", true);
		prefEdit.commit();

		isSAPURL = ((MobiContext) getApplicationContext()).isSapBiURL();
		String activeReportIndexStr = HomeStartUpActivity.getCustomURL().getReportIndex();
		// A report index that is empty or not numeric falls back to 0. A missing or non-numeric
		// part key leaves sapBIReportPartId at -1.
		if (isSAPURL && activeReportIndexStr != null) {
			if (activeReportIndexStr.length() != 0) {
				try {
					activeReportIndex = Integer.parseInt(activeReportIndexStr);
				} catch (NumberFormatException e) {
					activeReportIndex = 0;
				}
			} else {
				activeReportIndex = 0;
			}
			String reportPartKeystr = HomeStartUpActivity.getCustomURL().getReportPartKey();
			if (reportPartKeystr != null) {
				if (reportPartKeystr.length() != 0) {
					try {
						sapBIReportPartId = Integer.parseInt(HomeStartUpActivity.getCustomURL().getReportPartKey());
					} catch (NumberFormatException e) {
						sapBIReportPartId = -1;
					}
				} else {
					sapBIReportPartId = -1;
				}
			}
		} else if (!isSnapshotArtifact) {
			activeReportIndex = 0;
		}

		TAG = getPackageName() + "." + this.getClass().getName() + " :::: ";
		/* Initialize logger */
		mLogger = SDMLogger.getInstance(this);
		mLogger.i(TAG, "MobiReportHolder OnCreate started");

		theme = pref.getInt("theme", 0);

		super.onCreate(savedInstanceState);

		setTitle("");
		setTheme(R.style.CustomTheme_Grey);
		setContentView(R.layout.mobi_report_holder_layout);

		LinearLayout pager_footer = (LinearLayout) findViewById(R.id.mobi_report_holder_pager_footer);
		setOpenDocumentClicked(false);
		// Theme 0 gives the white footer and 1 the black one. Any other value keeps the layout's
		// background.
		switch (theme) {

		case 0:
			pager_footer.setBackgroundDrawable(getResources().getDrawable(R.drawable.document_pageselector_white_bg));
			break;
		case 1:
			pager_footer.setBackgroundDrawable(getResources().getDrawable(R.drawable.document_pageselector_black_bg));
			break;
		default:
			break;
		}
		blue_bar = findViewById(R.id.connected_blue_bar);
		setBluebar(getApplicationContext());

		this.getIntent().getStringExtra("docUrl");
		docId = this.getIntent().getStringExtra("docIdSelected");
		snapshotParentDocId = this.getIntent().getStringExtra("snapshotParentDocId");
		docName = this.getIntent().getStringExtra("docNameSelected");
		DocumentDesignDetails docDesignDetails = new DocumentDesignDetails(this.getApplicationContext());
		isMobileDesignCategory = docDesignDetails.getDocumentIsDesignCategory(docId);
		isSampleDocument = this.getIntent().getBooleanExtra("isSampleDocIdSelected", false);

		if (!isSampleDocument) {
			isDocumentDownloaded = MobiDbUtility.idDocDownloaded(this.getApplicationContext(), docId);
		}

		isInstanceDoc = this.getIntent().getBooleanExtra("isInstanceDocument", false);
		isInstanceDocDownloaded = this.getIntent().getBooleanExtra("isInstanceDownloaded", false);
		isSnapshotArtifact = this.getIntent().getBooleanExtra("isSnapShotArtifact", false);
		// The snapshot's own report index from the intent overrides whatever index was chosen
		// above.
		if (isSnapshotArtifact) {
			activeReportIndex = this.getIntent().getIntExtra("reportIndex", 0);
		}
		ispvInstance = this.getIntent().getBooleanExtra("is_pv_instance", false);
		// PV instance mode ends up true only when the intent sets both is_pv_instance and
		// isSnapShotArtifact. A PV instance that is not a snapshot artifact is reset to false by
		// the check below.
		if (ispvInstance) {
			MobiDbUtility.setIsPvInstance(true);
		} // else if not instance
		else {
			MobiDbUtility.setIsPvInstance(false);
		}
		if (!isSnapshotArtifact) {
			MobiDbUtility.setIsPvInstance(false);
		}

		// Defaults to 3 when the intent carries no value.
		isInstancefrom = this.getIntent().getIntExtra("isInstancefrom", 3);
		isOpenDocWithPrompt = this.getIntent().getBooleanExtra("isOpenDocWithPrompts", false);
		isOpenDocWithRefresh = this.getIntent().getBooleanExtra("isRefreshRequired", false);
		isOpenDocWithUpdate = this.getIntent().getBooleanExtra("isOpenDocWithUpdate", false);
		isSourceOffline = this.getIntent().getBooleanExtra("isSourceDownloaded", false);
		isTargetOffline = this.getIntent().getBooleanExtra("isDocumentDownloaded", false);
		downloadInstanceIntoDB = this.getIntent().getBooleanExtra("downloadInstance", true);
		openDocumentURL = this.getIntent().getStringExtra("openDocumentURL");

		// Example: an open-doc with prompts, or a refresh without update, sets isRefreshReport. A
		// refresh together with an update does not.
		if (isOpenDocWithPrompt || (isOpenDocWithRefresh && !isOpenDocWithUpdate)) {
			isRefreshReport = true;
		}

		String prevStep;
		String nextStep;
		// The timing step names depend on whether the document is already downloaded.
		if (isDocumentDownloaded) {
			prevStep = "ViewDocumentOfflineStep";
			nextStep = "ViewDocumentOfflineTotal";
		} else {
			prevStep = "ViewDocumentOnlineStep";
			nextStep = "ViewDocumentOnlineTotal";
		}

		Utility.recordEndToEndTime(prevStep, nextStep);

		if (isDocumentDownloaded) {
			MobiDbUtility.setHasPrompts(this.getIntent().getBooleanExtra("hasPrompts", false));
		}

		this.isSAPURLDocDownloaded = isDocumentDownloaded;

		// The finish flag is set before onBackPressed() runs.
		if (isSAPURL && isSAPURLDocDownloaded && !isInstanceDoc) {
			isSAPURLFinishActivity = true;
			onBackPressed();
		}
		isDocFromOffline = MobiDbUtility.isDocFromOffline();
		ViewFromReport = true;
		Utility.setRunningRequired(true);

		// A Handler built without a Looper binds to the thread running onCreate, so every case
		// below runs on the UI thread. Worker threads report back by posting messages here.
		handler = new Handler() {

			private void configureMobiDBUtilityParams() {

				// The "Once" flags latch to true after the first drill or hierarchy action.
				// Snapshots are excluded from the drill latch.
				if (MobiDbUtility.isDocDrilled() && !MobiDbUtility.isDocDrilledOnce() && !isSnapshotArtifact) {
					MobiDbUtility.setDocDrilledOnce(true);
				}

				if (MobiDbUtility.isHierarchyEnabled() && !MobiDbUtility.isHierarchyEnabledOnce()) {
					MobiDbUtility.setHierarchyEnabledOnce(true);
				}

				// Stored prompts for this document are discarded after action 6, unless the
				// document was opened with prompts.
				if (!isOpenDocWithPrompt && getAction() == 6 && MobiDbUtility.getPrompts().containsKey(docId)) {
					MobiDbUtility.getPrompts().remove(docId);
				}
			}

			private void handleMessageDocDataSuccess(Message msg) {
				// This runs first so that docName and the cleared filters are in place before the
				// steps below. A return inside that helper only ends the helper; the rest of this
				// method still runs.
				handleMessageDocDataSuccessForRefreshThread();

				// Java binds && tighter than ||, so this reads as (online, action 4, not yet
				// processed report by report) OR (the target is marked "1" and action 4). A target
				// marked "1" takes this branch even when the document came from offline storage.
				if (!isDocFromOffline && getAction() == 4 && !isReportByReportDownloadProcessed || (isDownloadedTargetDocROO != null && isDownloadedTargetDocROO.equals("1") && getAction() == 4)) { // Online
					docId = openDocId;
					deleteTempDocFile();
					deleteDocsfromDB(openDocId);

				} else if (isDocFromOffline && getAction() == 4) { // Offline
					docId = openDocId;
					deleteTempDocFile();
					long connId = ((MobiContext) getApplicationContext()).getConnDtl().getId();
					DocumentDetail d = MobiDbUtility.readAvailableDocsByDocId(
							MobiReportHolder.this.getApplicationContext(), openDocId);
					if (!isWorkOffline && !openDocurl.contains("sInstance")) {
						if (d != null) {
							if (d.getId() != null) {
								if (((BOEConnection) (((MobiContext) getApplicationContext())
										.getConnDtl())).isOfflineStorage()) {
									if (!d.isSecure()) {
										// The id is passed wrapped in single quotes. The offline
										// row and file are removed before the re-encrypted copy is
										// added back, so only one entry is left.
										MobiDbUtility.deleteOfflineDoc(getApplicationContext(), "'"
												+ openDocId + "'");
										deleteOfflineDocFile(openDocId);
										Utility.encriptDocumentFile(MobiReportHolder.this,
												2, openDocId, 1, true);
										MobiDbUtility.addOfflineDoc(
												getApplicationContext(), d, connId);
										isOfflineDocAddedOnOpenDoc = true;
									}
								}
							}
						} else {
							deleteDocsfromDB(openDocId);
						}
					}
				}
				if (getAction() == 3) {
					updateDrillState(true);
				}

				if (getAction() == 36) {
					handleHierarchy(true);
				}

				// The instance title from the reply replaces docName only when it is present.
				// handleInstance needs the parent id from the document information.
				if (isInstanceDoc && downloadInstanceIntoDB && !isSAPURL) {
					String id = null;
					if (docDataThread != null && docDataThread.getDocumentInformation() != null) {
						id = docDataThread.getDocumentInformation().getParent();
					}

					Bundle b = msg.getData();
					String instanceTime = b.getString("instancetime");
					if (b.getString("instancetitle") != null) {
						docName = b.getString("instancetitle");
					}
					MobiDbUtility.setInstanceTitle(docName, docId);
					MobiDbUtility.setInstanceTime(instanceTime, docId);

					if (id != null) {
						handleInstance(id, instanceTime, true);
					}

				}
				if (isInstanceDoc && !isDocFromOffline) {
					Bundle b = msg.getData();
					if (b.getString("instancetitle") != null) {
						docName = b.getString("instancetitle");
					}
					MobiDbUtility.setInstanceTitle(docName, docId);
					MobiDbUtility.setInstanceTime(b.getString("instancetime"), docId);
				}

				if (openDocurl != null && openDocurl.contains("sInstance")) {
					Bundle b = msg.getData();
					if (b.getString("instancetitle") != null) {
						docName = b.getString("instancetitle");
					}
					MobiDbUtility.setInstanceDocId(docId, b.getString("parentid"));
					MobiDbUtility.setInstanceTitle(docName, docId);
					MobiDbUtility.setInstanceTime(b.getString("instancetime"), docId);
				}

				if ((docDataThread != null && docDataThread.getDocumentInformation() != null && docDataThread
						.getDocumentInformation().getIsROO()) && docInfoThread == null) {
					// The info thread is started only once per holder, and only for ROO documents.
					docInfoThread = new DocumentInfoThread(docId, action, MobiReportHolder.this, handler);
					docInfoThread.start();
				}
				if (isGeoMapReport && !UIUtility.isHoneycombTablet(getApplicationContext())) {
					if (action == 0 || action == 4) {
						processDocDataRequest(docId);

						// The ternary checks sample documents first, so the BOEConnection cast is
						// never evaluated for them. A sample document may run with no connection
						// at all, as the check before the handler allows.
						if (isSampleDocument ? false : ((BOEConnection) ((MobiContext) getApplicationContext()).getConnDtl()).isReportByReportDownloadEnabled((MobiContext) getApplicationContext())) {
							if (!isReportByReportDownloadProcessed) {
								MetaData data = reportMetadatas.get(activeReportIndex);
								if (!Utility.isReportDownloaded(data.getContentid() + "")) {
									Utility.addReportDownloaded(data.getContentid() + "");
								}
							}
						}
					}
				} else {
					processDocDataRequest(docId);

					if (isSampleDocument ? false : ((BOEConnection) ((MobiContext) getApplicationContext()).getConnDtl()).isReportByReportDownloadEnabled((MobiContext) getApplicationContext())) {
						if (!isReportByReportDownloadProcessed && (action == 0 || action == 4) && reportMetadatas.size() > 0) {
							MetaData data = reportMetadatas.get(activeReportIndex);
							// Each contentId is recorded only once, so repeated data messages do
							// not add duplicates.
							if (!Utility.isReportDownloaded(data.getContentid() + "")) {
								Utility.addReportDownloaded(data.getContentid() + "");
							}
						}
					}
				}

				configureMobiDBUtilityParams();

				stopTimeRecordings();

				// The dialog stays up only when action is 0, the document info is missing or ROO,
				// prompts exist and no report-by-report pass has run. In that case the prompt flow
				// that follows owns the dialog.
				if (docDataThread != null && (getAction() != 0 || (docDataThread.getDocumentInformation() != null && !docDataThread.getDocumentInformation().getIsROO()) || !MobiDbUtility.hasPrompts || isReportByReportDownloadProcessed)) {
					clearDialog();
				}
			}

			private void handleMessageDocDataSuccessForRefreshThread() {
				if (refreshThread != null && refreshThread.getOpenDocUrl() != null) {
					updateReportName(refreshThread.getOpenDocUrl());
					if (docDataThread != null && !isSnapshotArtifact
							&& docDataThread.getDocumentInformation() != null) {
						docName = docDataThread.getDocumentInformation().getDocName();
					}
				}

				if (refreshThread != null) {
					if (refreshThread.getRefresh()) {
						if (docDataThread != null && !isSnapshotArtifact
								&& docDataThread.getDocumentInformation() != null) {
							docName = docDataThread.getDocumentInformation().getDocName();
						}
						// Snapshot refresh replays the stored snapshot operations one row at a
						// time, starting with the first row. Each following row is taken in case
						// 83 with moveToNext(). If there are no rows, the report is refreshed
						// directly.
						if (isSnapshotArtifact) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
							SnapshotOperationsTableAdapter adapter = new SnapshotOperationsTableAdapter(
									MobiReportHolder.this.getApplicationContext());
							pvCursor = adapter.fetchSnapshotOperations(docId,
									((MobiContext) MobiReportHolder.this.getApplicationContext()).getConnDtl()
											.getId());
							if (pvCursor != null) {
								pvCursor.moveToFirst();
								if (!pvCursor.isAfterLast()) {
									String request_Param = (pvCursor.getString(pvCursor
											.getColumnIndex("request_Param")));
									String response_Param = (pvCursor.getString(pvCursor
											.getColumnIndex("response_Param")));
									int report_Id = pvCursor.getInt(pvCursor.getColumnIndex("report_Id"));
									pvUpdateThread = new PersonalViewUpdateThread(request_Param, response_Param,
											snapshotParentDocId, report_Id, MobiReportHolder.this, handler,
											MobiDbUtility.getIsPvInstance());
									pvUpdateThread.start();
									setCurrentRunningThread(3);
									return;
								}
							}
							refreshReport(true);
							processDocDataRequest(docId);
							clearDialog();
							return;
						} else {
							if (isSampleDocument ? false : ((BOEConnection) ((MobiContext) getApplicationContext()).getConnDtl()).isReportByReportDownloadEnabled((MobiContext) getApplicationContext())) {
								if (reportMetadatas != null && !isDocFromOffline && !isSnapshotArtifact) {
									if (reportMetadatas.size() != 0) {
										MetaData data = reportMetadatas.get(activeReportIndex);
										if (!Utility.isReportDownloaded(data.getContentid() + "")) {
											Utility.addReportDownloaded(data.getContentid() + "");
										}
									}
								}
							}
							// With open-doc prompts the report is not refreshed here. Clearing
							// isRefreshReport instead lets the prompt request drive the refresh.
							if (!isOpenDocWithPrompt) {
								refreshReport(true);
							} else {
								isRefreshReport = false;
							}
						}
						// Report and block filters survive a refresh only when the document is
						// filtered.
						if (!MobiDbUtility.isDocFiltered()) {
							reportFilters.clear();
							blockFilters.clear();
						}
					}
					refreshThread = null;
				}
			}

			private void stopTimeRecordings() {

				// Only the total that matches the current step is stopped. Other steps are left
				// running.
				if (Utility.getCurrentInteractionStep().equals("DocumentRefreshStep")) {
					Utility.stopTimeRecording("DocumentRefreshTotal");
				} else if (Utility.getCurrentInteractionStep().equals("DocumentRefreshWithPromptStep")) {
					Utility.stopTimeRecording("DocumentRefreshWithPromptTotal");
				} else if (Utility.getCurrentInteractionStep().equals("DocumentDrillStep")) {
					Utility.stopTimeRecording("DocumentDrillTotal");
				} else if (Utility.getCurrentInteractionStep().equals("ViewDocumentOnlineStep")) {
					Utility.stopTimeRecording("ViewDocumentOnlineTotal");
				} else if (Utility.getCurrentInteractionStep().equals("ViewDocumentOfflineStep")) {
					Utility.stopTimeRecording("ViewDocumentOfflineTotal");
				}
			}

			@Override
			public void handleMessage(Message msg) {
				String errMsg;
				switch (msg.what) {

				case 9:
					handleMessageDocDataSuccess(msg);
					break;

				case 10: {
					if (refreshThread != null) {
						if (refreshThread.getRefresh()) {
							if (docDataThread != null && docDataThread.getDocumentInformation() != null) {
								docName = docDataThread.getDocumentInformation().getDocName();
							}
							refreshReport(false);
						}
						refreshThread = null;
					}

					if (!isSAPURLDocDownloaded && isSAPURL && getAction() == 0) {
						handleSAPURLOpenDocCancel();
					}

					clearDialog();
					Bundle downloadFailedBundle = msg.getData();
					String downloadErrMsg = downloadFailedBundle.getString("docOpenFailure");
					if (downloadErrMsg == null) {
						errMsg = getResources().getString(R.string.mob06031);
						showErrorDialog(errMsg);
					} else {
						errMsg = downloadErrMsg;
						showErrorDialog(errMsg);
					}
					if (getAction() == 4) {
						handleOpenDocCancel();
					}

					if (isInstanceDoc && isDocFromOffline) {
						String id = null;
						if (docDataThread != null && docDataThread.getDocumentInformation() != null) {
							id = docDataThread.getDocumentInformation().getParent();
						}
						Bundle b = msg.getData();
						String instanceTime = b.getString("instancetime");
						docName = b.getString("instancetitle");
						if (id != null) {
							handleInstance(id, instanceTime, false);
						}
					}
					if (getAction() == 3) {
						updateDrillState(false);
					}

					if (getAction() == 36) {
						handleHierarchy(false);

						if (docDataThread.getTxtView() != null) {
							int hsign = docDataThread.getHsign();
							if (hsign != -1) {
								Drawable denodes = getResources().getDrawable(R.drawable.hierarchy_expand);
								if (hsign == 0) {
									denodes = getResources().getDrawable(R.drawable.table_node_collapsed);
								}
								int width = BIView.getOrgCellHeight(getApplicationContext());
								int height = width;
								// The icon is scaled to half the cell height and keeps its aspect
								// ratio. For a 24x24 drawable and a cell height of 40, this gives
								// 24*40/24/2 = 20 wide and 40/2 = 20 high. Multiplying before
								// dividing keeps integer precision.
								denodes.setBounds(0, 0, denodes.getIntrinsicWidth() * width / denodes.getIntrinsicHeight()
										/ 2, height / 2);
								docDataThread.getTxtView().setCompoundDrawables(denodes, null, null, null);
							}
						}
						setHierarchyAction(false);
					}
					break;
				}

				case 11: {
					MobiDbUtility.setHasPrompts(msg.getData().getBoolean("hasPrompts"));
					MobiDbUtility.setDocRefreshedOnce(true);

					// The menu item is hidden on the first refresh reply only. isDocDataPending
					// latches to false afterwards.
					if (isDocDataPending) {
						if (hideOnRefreshMenuItem != null) {
							hideOnRefreshMenuItem.setVisible(false);
						}
						isDocDataPending = false;
						hasRefreshedOnce = true;
					}

					// If the info thread already did a refresh, the open-doc prompt handling is
					// dropped and the normal prompt path below runs instead.
					if (isOpenDocWithPrompt && docInfoThread != null && docInfoThread.isRefresh) {
						isOpenDocWithPrompt = false;
					}

					if (isOpenDocWithPrompt) {
						clearDialog();
						DocumentInformation docInfoResult = docInfoThread.getDocumentInformation();
						if (docInfoResult != null) {
							ParsePromptValue parsePromptValue = docInfoResult.getParsePromptValue();
							if (parsePromptValue != null) {
								ArrayList<PromptValue> promVals = parsePromptValue.getPromptValueList();
								// The current keys and values are copied into the selected ones,
								// so the prompt request resends what the document already holds.
								for (int index = 0; index < promVals.size(); index++) {
									PromptValue pVal = promVals.get(index);
									pVal.setSelectedKeys(pVal.getCurrentKeys());
									pVal.setSelectedValues(pVal.getCurrentValues());
									promVals.set(index, pVal);
								}

								if(!isSnapshotArtifact)
								    sendPromptReportRequest(promVals);
							}

							else {
								if (isSnapshotArtifact) {
									sendPromptReportRequest(MobiDbUtility.getPromptsFromId(snapshotParentDocId));
								} else {
									sendPromptReportRequest(MobiDbUtility.getPromptsFromId(docId));
								}
							}
							isOpenDocWithPrompt = false;
						}
						break;
					}

					DocumentInformation docInfo = docInfoThread.getDocumentInformation();
					ParsePromptValue promptValues = docInfo.getParsePromptValue();
					if (promptValues != null) {
						if (isSnapshotArtifact) {
							setSnapShotDataForPrompts(promptValues.getPromptValueList());
						}
						// One prompt that has an LOV, is not cascaded and takes no ranges goes
						// straight to an LOV request. Anything else, such as two prompts or one
						// cascaded prompt, opens the prompt list dialog.
						if (promptValues.getPromptValueList().size() > 1
								|| !promptValues.getPromptValueList().get(0).isHasLov()
								|| promptValues.getPromptValueList().get(0).isCascaded()
								|| promptValues.getPromptValueList().get(0).isAllowRangeValues()) {
							showPromptListDialog(promptValues.getPromptValueList());
						} else {
							sendPromptLOVRequest(promptValues.getPromptValueList().get(0), null, true, 0, null, null);
						}
						isOpenDocWithPrompt = false;
						clearDialog();
						break;
					}
					dialogFragment.updateUI(getResources().getString(R.string.mesg_getting_prompts));
					promptListThread = new PromptListThread(docInfo, MobiReportHolder.this, handler);
					setCurrentRunningThread(61);
					promptListThread.start();
					break;
				}

				case 12: {
					MobiDbUtility.setHasPrompts(msg.getData().getBoolean("hasPrompts"));
					int contentId = 0;
					if (reportMetadatas != null && reportMetadatas.size() > 0) {
						contentId = reportMetadatas.get(activeReportIndex).getContentid();
					}
					if (getAction() == 4) {
						// Action 4 loads the open-doc target. Snapshots load the parent document
						// with the PV instance flag. Any action other than 4, 0 or 6 is sent as
						// 10. contentId stays 0 when no metadata is loaded.
						docDataThread = new DocumentDataThread(openDocId, 4,
								MobiReportHolder.this, handler, isInstanceDoc, contentId);
					} else if (getAction() == 0) {
						if (isSnapshotArtifact) {
							docDataThread = new DocumentDataThread(snapshotParentDocId, 0,
									MobiReportHolder.this, handler, ispvInstance, contentId);
						} else {
							docDataThread = new DocumentDataThread(docId, 0,
									MobiReportHolder.this, handler, isInstanceDoc, contentId);
						}
					} else if (getAction() == 6) {
						if (isSnapshotArtifact) {
							docDataThread = new DocumentDataThread(snapshotParentDocId, 6,
									MobiReportHolder.this, handler, ispvInstance, contentId);
						} else {
							docDataThread = new DocumentDataThread(docId, 6,
									MobiReportHolder.this, handler, isInstanceDoc, contentId);
						}
					} else {
						if (isSnapshotArtifact) {
							docDataThread = new DocumentDataThread(snapshotParentDocId, 10,
									MobiReportHolder.this, handler, ispvInstance, contentId);
						} else {
							docDataThread = new DocumentDataThread(docId, 10,
									MobiReportHolder.this, handler, isInstanceDoc, contentId);
						}
					}
					docDataThread.setIsInstance(!isSnapshotArtifact ? isInstanceDoc : ispvInstance);
					docDataThread.setRefresh(isRefreshReport);

					docDataThread.docInfoResult.isRoo = docInfoThread.getDocumentInformation().getIsROO();

					setCurrentRunningThread(3);
					docDataThread.setOpenDocwithPrompt(isOpenDocWithPrompt);
					docDataThread.start();

					break;
				}

				case 13:
					// Same routing rule as case 11: only a single plain LOV prompt skips the list
					// dialog.
					if (promptListThread.getPromptValueList().size() > 1
							|| !promptListThread.getPromptValueList().get(0).isHasLov()
							|| promptListThread.getPromptValueList().get(0).isCascaded()
							|| promptListThread.getPromptValueList().get(0).isAllowRangeValues()) {
						showPromptListDialog(promptListThread.getPromptValueList());
						clearDialog();
					} else {
						sendPromptLOVRequest(promptListThread.getPromptValueList().get(0), null, true, 0,
								null, null);
						clearDialog();
					}
					break;

				case 14:
					clearDialog();
					if (promptListThread != null) {
						errMsg = promptListThread.getErrMsg();
						if (errMsg != null) {
							showErrorDialog(errMsg);
						}
					} else {
						errMsg = getResources().getString(R.string.mob06031);
						showErrorDialog(errMsg);
					}
					break;

				case 15:
					if (lovThread.getPromptValue() != null) {
						showPromptLOVDialog(lovThread.getPromptValue(), lovThread.getLovVals(), lovThread.getView(), 
							     lovThread.isSinglePrompt(), lovThread.getViewId(), lovThread.getDependentPrompts(),lovThread.getDialog());
                         clearDialog();
					} else {
						afterFilterLOVResponse();
						clearDialog();
					}
					break;

				case 16:
					clearDialog();
					if (lovThread != null) {
						errMsg = lovThread.getErrMsg();
						if (errMsg != null) {
							showErrorDialog(errMsg);
							// The thread's own error message takes priority. Without one, the LOV
							// error string is shown, and without a thread the generic error is
							// shown.
							break;
						}
						errMsg = getResources().getString(R.string.lov_error);
					} else {
						errMsg = getResources().getString(R.string.mob06031);
					}
					showErrorDialog(errMsg);
					break;

				case 17:
					if (dialogFragment != null)
						clearDialog();

					if (msg.obj != null) {
						errMsg = msg.obj.toString();
					} else {
						errMsg = null;
					}
					refreshThread = null;
					// The report name is restored to the base document's before the report is
					// redrawn.
					currentReportName = currentBaseDocReportName;
					refreshReport(false);
					if (errMsg != null) {
						showErrorDialog(errMsg);
					} else {
						errMsg = getResources().getString(R.string.mob06031);
						showErrorDialog(errMsg);
					}
					if (reportMetadataErrDlg != null) {
						reportMetadataErrDlg.dismiss();
					}
					break;

				case 18:

					openDocId = refreshThread.getOpenDocId();
					// When the open-doc target is this same document, the cached SQLite data is
					// closed, deleted and reset, in that order, and the metadata is dropped so
					// that it is read again.
					if (openDocId.equalsIgnoreCase(docId)) {
						reportMetadatas = null;
						SQLiteDBParsing sqLiteDB = new SQLiteDBParsing(getApplicationContext(), docId);
						sqLiteDB.getSqLiteDBHandler().closeSQLiteDB();
						sqLiteDB.getSqLiteDBHandler().deleteDB();
						sqLiteDB.getSqLiteDBHandler().resetHandler();
					}
					openDocurl = refreshThread.getOpenDocUrl();
					clearDialog();
					if (openDocumentURL != null) {
						if (isDocumentDownloaded) {
							openDocLinkToDownloadedDocumentAfterRefresh(openDocurl);
							break;
						} else {
							setAction(4);
							if (!isOpenDocWithPrompt && !isRefreshReport) {
								showProgessDialog(R.string.mesg_opening_document, action);
							}
							docDataThread = new DocumentDataThread(openDocId, action, MobiReportHolder.this,
									handler);
							docDataThread.setFreshCopy(false);
							docDataThread.setOpenDocwithPrompt(isOpenDocWithPrompt);
							docDataThread.setRefresh(isRefreshReport);
							setCurrentRunningThread(3);
							docDataThread.start();
						}
					} else {
						afterOpenDocRefResponse(refreshThread.getOpenDocUrl(), docId);
					}
					break;

				case 19:

					clearDialog();
					errMsg = getResources().getString(R.string.doc_not_found);
					showErrorDialog(errMsg);
					currentReportName = currentBaseDocReportName;
					if (getAction() == 4) {
						handleOpenDocCancel();
					}
					break;

				case 20:
					if (filterThread != null) {
						if (filterThread.isClearFilters()) {
							// A clear drops every form's linking filters and that block's forms.
							// Filters with targets replace the first form id's entry. Block id 0
							// stores report-level filters by report id, and any other block id
							// stores block-level filters.
							for (String formId : filterThread.getFormIds()) {
								reportElementLinkingFilters.remove(formId);
							}
							blockForms.remove(Integer.valueOf(filterThread.getBlockId()));
						} else if (filterThread.getTargets() != null) {
							reportElementLinkingFilters.remove(filterThread.getFormIds().get(0));
							reportElementLinkingFilters.put(filterThread.getFormIds().get(0), filterThread.getFilters());
						} else if (filterThread.getBlockId() == 0) {
							reportFilters.put(filterThread.getRepId(), filterThread.getFilters());
						} else {
							blockFilters.put(filterThread.getBlockId(), filterThread.getFilters());
						}
						sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), docId);
						reportMetadatas = sqLiteDBParsing.getReports();
						if (getAction() == 38) {
							updateFilterState(true);
						}
						filterThread = null;
						sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), docId);
						reportMetadatas = sqLiteDBParsing.getReports();
						if (MobiDbUtility.isDocFiltered() && !MobiDbUtility.isDocFilteredOnce() && !isSnapshotArtifact) {
							MobiDbUtility.setDocFilteredOnce(true);
						}
						sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), docId);
						reportMetadatas = sqLiteDBParsing.getReports();
						// The report metadata is read again just before this, so the data request
						// sees the filtered reports.
						processDocDataRequest(docId);
						Utility.stopTimeRecording("FilterICStepTotal");
					}
					clearDialog();
					break;

				case 21: {
					clearDialog();
					String filterErrMsg = msg.getData().getString("docOpenFailure");
					if (filterErrMsg == null) {
						showErrorDialog(getResources().getString(R.string.mob06031));
					} else {
						showErrorDialog(filterErrMsg);
					}
					if (getAction() == 38) {
						updateFilterState(false);
					}
					break;
				}

				case 28:
					
					// For an online, non-snapshot refresh the downloaded-report list is emptied,
					// so reports are fetched again.
					if (!isSnapshotArtifact && !MobiDbUtility.isDocFromOffline()) {
						Utility.clearReportDownloadedList();
					}

					MobiDbUtility.setHasPrompts(msg.getData().getBoolean("hasPrompts"));
					if (isDocDataPending) {
						if (hideOnRefreshMenuItem != null) {
							hideOnRefreshMenuItem.setVisible(false);
						}
						isDocDataPending = false;
						hasRefreshedOnce = true;
					}

					if (isOpenDocWithPrompt) {
						MobiDbUtility.setDocRefreshedOnce(true);
						docDataThread.setOpenDocwithPrompt(isOpenDocWithPrompt);
						clearDialog();
						if (isSnapshotArtifact) {
							sendPromptReportRequest(MobiDbUtility.getPromptsFromId(snapshotParentDocId));
						} else {
							sendPromptReportRequest(MobiDbUtility.getPromptsFromId(docId));
						}
						break;
					}

					else {
						if (isSnapshotArtifact) {
							refreshThread = new RefreshThread(snapshotParentDocId, null, null,
									MobiReportHolder.this, handler);
						} else {
							refreshThread = new RefreshThread(docId, null, null, MobiReportHolder.this, handler);
						}
						refreshThread.setRefresh(true);
						refreshThread.setInstance(!isSnapshotArtifact ? isInstanceDoc : ispvInstance);
						setCurrentRunningThread(4);
						refreshThread.start();
					}

					break;

				case 29:
					// The progress text is updated only if a dialog tagged "Document_Open" is
					// showing.
					if (getAction() != 36 && docDataThread != null && (docDataThread.getMid() == null)) {
						dialogFragment = (CustomProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(
								"Document_Open");
						if (dialogFragment != null) {
							dialogFragment.updateUI(getResources().getString(R.string.mesg_processing_data));
						}
					}
					break;

				case 30:

					dialogFragment = (CustomProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(
							"Document_Open");
					if (dialogFragment != null) {
						dialogFragment.updateUI(getResources().getString(R.string.mesg_processing_data));
					}
					break;

				case 31: {
					clearDialog();
					// The document file is encrypted before its offline row is added.
					Utility.encriptDocumentFile(MobiReportHolder.this, 2, docId, 1,
							false);
					DocumentDetail d = MobiDbUtility.readAvailableDocsByDocId(
							MobiReportHolder.this.getApplicationContext(), docId);
					long connId = ((MobiContext) MobiReportHolder.this.getApplicationContext()).getConnDtl()
							.getId();
					MobiDbUtility.addOfflineDoc(MobiReportHolder.this, d, connId);
					break;
				}

				case 32:
					clearDialog();
					break;

				case 33:
					clearDialog();
					if (getAction() == 36) {
						if (docDataThread != null && docDataThread.getTxtView() != null) {
							int actionType = docDataThread.getActionType();
							if (actionType != -1) {
								Drawable denodes = getResources().getDrawable(R.drawable.hierarchy_expand);
								if (actionType == 0) {
									denodes = getResources().getDrawable(R.drawable.table_node_collapsed);
								}
								int width = BIView.getOrgCellHeight(getApplicationContext());
								int height = width;
								// Same sizing as the other hierarchy icon: half the cell height,
								// aspect ratio kept, multiplication done before the integer
								// divisions.
								denodes.setBounds(0, 0, denodes.getIntrinsicWidth() * width / denodes.getIntrinsicHeight()
										/ 2, height / 2);
								docDataThread.getTxtView().setCompoundDrawables(denodes, null, null, null);
							}
						}
						setHierarchyAction(false);
					}
					resetInteractionState();
					if (isSnapshotArtifact) {
						refreshReport(false);
					}
					break;

				case 34: {
					Bundle downloadCompleteBundle = msg.getData();
					openDocURL = downloadCompleteBundle.getString("opendoc");
					ImageEditorActivity.setOpenDocUrl(openDocURL);
					MobiDbUtility.setEmail(false);
					// Sharing is skipped for annotations. Report parameters must be computed
					// before share() reads them.
					if (!isAnnotations) {
						String sectionName = getSelectedSectionName();
						computeReportParametersForSharing();
						UIUtility.share(getApplicationContext(), MobiReportHolder.this, openDocURL, screenShotBitmap, docId, currentReportName,
								 docName, isDocFromOffline, isInstanceDoc, reportPartKey, reportPartPageNo,
								 promptString, sectionName, activeReportIndex, 1);
					} 
					break;
				}

				case 35:
					MobiDbUtility.setEmail(false);
					// Popping the open-doc stack restores the previous document's database
					// instance.
					MobiDbUtility.setMobiDbInstance(((MobiContext) getApplicationContext()).removeFromOpenDocStack(),
							getApplicationContext());
					if (msg.obj != null) {
						errMsg = msg.obj.toString();
					} else {
						errMsg = null;
					}

					if (errMsg != null) {
						showErrorDialog(errMsg);
					} else {
						errMsg = getResources().getString(R.string.mob06021);
						showErrorDialog(errMsg);
					}
					break;

				case 36: {
					Bundle bundle = msg.getData();
					int type = bundle.getInt("opendoctype");
					String openDocName = bundle.getString("opendocname");
					processOpenDocRequest(type, openDocName, odod.getdId(), odod.getDocDetail(),
							odod.getDocDetailBaseDocId(), odod.getDocDetailFromBrowse(), odod.getUrl(), odod.getOpenDocId());
					break;
				}

				case 37:

					// Only URLs containing "iDocID" are opened in a new intent. Any other URL
					// shows the opening error and pops the stack.
					if (odod.getUrl().contains("iDocID")) {
						startNewIntentForOpenDoc(null, odod.getUrl(), odod.getdId());
					} else {
						((MobiContext) getApplicationContext()).setOpenDocumentLink(false);
						isProcessingOpenDocURL = false;

						MobiDbUtility.setMobiDbInstance(
								((MobiContext) getApplicationContext()).removeFromOpenDocStack(), getApplicationContext());
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						ErrorDialogFragment dialogFragment = new ErrorDialogFragment(getApplicationContext(),
								getResources().getString(R.string.opendoc_openning_error));
						dialogFragment.setCancelable(false);
						ft.add(dialogFragment, "err_dlg");
						ft.commitAllowingStateLoss();
					}
					break;

				case 38: {
					isReportByReportDownloadProcessed = true;

					showProgessDialog(R.string.mesg_opening_document, 0);
					// Reports are fetched by action 0 with a progress dialog. A missing
					// "nextReport" key defaults to "0".
					String nextReport = msg.getData().getString("nextReport", "0");
					DocumentDataThread reportThread = new DocumentDataThread(docId, 0, MobiReportHolder.this,
							handler, nextReport);
					reportThread.setIsInstance(!isSnapshotArtifact ? isInstanceDoc : ispvInstance);
					setCurrentRunningThread(3);
					reportThread.isReportByReportDownloadProcessed = true;
					reportThread.start();
					break;
				}

				case 39: {
					isReportByReportDownloadProcessed = true;
					String nextReport = msg.getData().getString("nextReport", "0");
					DocumentDataThread reportThread = new DocumentDataThread(docId, 5, MobiReportHolder.this,
							handler, nextReport);
					// Unlike case 38, this uses action 5, shows no dialog, and applies
					// isInstanceDoc even for snapshots.
					reportThread.setIsInstance(isInstanceDoc);
					setCurrentRunningThread(3);
					reportThread.isReportByReportDownloadProcessed = true;
					reportThread.start();
					break;
				}

				case 40:
					downloadAllReports();
					break;

				case 41:
					clearDialog();
					if (getAction() == 1) {
						if (docDataThread != null && docDataThread.getDocumentInformation() != null) {
							docName = docDataThread.getDocumentInformation().getDocName();
						}
						refreshReport(false);
					}
					if (!isSAPURLDocDownloaded && isSAPURL && getAction() == 0) {
						if (docDataThread != null) {
							errMsg = docDataThread.getErrMsg();
							if (errMsg != null) {
								showErrorDialog(errMsg);
							} else {
								handleSAPURLOpenDocCancel();
							}
						} else {
							handleSAPURLOpenDocCancel();
						}
					}
					if (docDataThread != null) {
						errMsg = docDataThread.getErrMsg();
						if (errMsg != null) {
							showErrorDialog(errMsg);
						}
					} else {
						showErrorDialog(getResources().getString(R.string.mob06031));
					}
					if (getAction() == 4) {
						handleOpenDocCancel();
					}
					if (getAction() == 11 && isInstanceDoc) {
						isSAPURLFinishActivity = true;
						handleCancel();
					}
					break;

				case 83:				

					// This continues the replay started after a snapshot refresh. Each remaining
					// row starts one PersonalViewUpdateThread. Once the cursor passes the last
					// row, the orientation is unlocked and the report is reloaded.
					if (pvCursor != null) {
						pvCursor.moveToNext();
						if (!pvCursor.isAfterLast()) {
							String request_Param = (pvCursor.getString(pvCursor
									.getColumnIndex("request_Param")));
							String response_Param = (pvCursor.getString(pvCursor
									.getColumnIndex("response_Param")));
							int report_Id = pvCursor.getInt(pvCursor.getColumnIndex("report_Id"));
							pvUpdateThread = new PersonalViewUpdateThread(request_Param, response_Param,
									snapshotParentDocId, report_Id, MobiReportHolder.this, handler,
									MobiDbUtility.getIsPvInstance());
							pvUpdateThread.start();
							setCurrentRunningThread(3);
							break;
						}
					}
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					refreshReport(true);
					processDocDataRequest(docId);
					clearDialog();
					break;

				case 84:
					clearDialog();
					showErrorDialog(getResources().getString(R.string.download_failed));
					refreshReport(false);
					break;

				case 85:
					showProgessDialog(R.string.mesg_downloading_pending_reports, 0);
					Bundle pvDocBatchBundle = msg.getData();
					// The fixed strings are used only when the bundle lacks these keys.
					pvDocBatchDownloadName = pvDocBatchBundle.getString("pvDocBatchDownloadName", "My PV Name");
					pvDocBatchDownloadDescription = pvDocBatchBundle.getString("pvDocBatchDownloadDescription",
							"My PV Description");
					pvDocBatchDownloadTime = pvDocBatchBundle.getString("pvDocBatchDownloadTime", "MyPVTime");

					downloadType = Constants.DownloadBatch_type.DOWNLOADBATCH_PV;
					downloadAllReports();
					break;

				default:
					break;
				}

			}

		};

		// finish() does not leave onCreate. The lines after this if/else still run, including the
		// menu invalidation and the timing stop.
		if (((MobiContext) getApplicationContext()).getConnDtl() == null && !isSampleDocument) {
			finish();
		} else {
			// The online folder is cleared only for a non-instance document opened with an empty
			// open-doc stack.
			if (((!isInstanceDoc)) && ((MobiContext) getApplicationContext()).sizeOfOpenDocStack() <= 0) {
				clearOnlineFolder();
			}
			// An open-doc that needs a refresh starts with a RefreshThread. Everything else goes
			// through the normal document request.
			if (isOpenDocWithRefresh && openDocumentURL != null) {
				showProgessDialog(R.string.mesg_opening_document, action);
				if (isSnapshotArtifact) {
					refreshThread = new RefreshThread(snapshotParentDocId, openDocumentURL, null,
							MobiReportHolder.this, handler);
				} else if (openDocumentURL != null) {
					refreshThread = new RefreshThread(docId, openDocumentURL, null, MobiReportHolder.this, handler);
				}
				refreshThread.setInstance(!isSnapshotArtifact ? isInstanceDoc : ispvInstance);
				setCurrentRunningThread(4);
				refreshThread.start();
			} else {
				sendDocRequest();
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			invalidateOptionsMenu();
		}

		if (Utility.getCurrentInteractionStep().equals("ViewDocumentOfflineStep")) {
			Utility.stopTimeRecording("ViewDocumentOfflineTotal");
		}

	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        reportPartFilterItem = null;
        MenuItem addToHomeItem, infoItem, emailItem, filterItem, refreshItem, promptRefreshitem, actionsMenuItem;
        DefaultSettingsParser settingsParser = DefaultSettingsParser
                .getInstance(getApplicationContext());
        actionsMenuItem = null;

        if (!UIUtility.isHoneycombTablet(getApplicationContext())) {
            getMenuInflater().inflate(R.menu.small_device_actionbar, menu);
            addToHomeItem = menu.findItem(R.id.addhome_report);
            hideOnRefreshMenuItem = menu.findItem(R.id.personal_view_create);
            infoItem = menu.findItem(R.id.info_report);
            emailItem = menu.findItem(R.id.email);
            filterItem = menu.findItem(R.id.filter_report);
            reportPartFilterItem = menu.findItem(R.id.report_part_filter);
            refreshItem = menu.findItem(R.id.refresh_report);
            promptRefreshitem = menu.findItem(R.id.prompt_refresh_report);
            addToHomeItem.setIcon(R.drawable.add_to_home_tablet);
            emailItem.setIcon(R.drawable.report_menu_email);
            infoItem.setIcon(R.drawable.report_menu_info);
            filterItem.setIcon(R.drawable.report_menu_filter);
            refreshItem.setIcon(R.drawable.refresh_icon);
            promptRefreshitem.setIcon(R.drawable.report_menu_refreshprompt);
            reportPartFilterItem
                    .setIcon(R.drawable.report_menu_reportpartfilter);

            // The sections item appears only when the section content has children.
            if (sectionContent.getSectionChildList().size() > 0)
                menu.findItem(R.id.sections).setVisible(true);
            else
                menu.findItem(R.id.sections).setVisible(false);

            // Connection type 4097 hides email on small devices.
            BaseConnection connDtl = ((MobiContext) this
                    .getApplicationContext()).getConnDtl();
            if (connDtl != null
                    && connDtl.getType() == 4097) {

                emailItem.setVisible(false);
            }
            // A non-empty rights map is unboxed straight from its MOBILE_SEND entry, so that entry
            // must be present whenever the map has any entries.
            if (connDtl != null && connDtl.getServerRigths().size() > 0) {
                if (!connDtl.getServerRigths().get("MOBILE_SEND")) {

                    emailItem.setVisible(false);
                }
            }
            // Each of these checks can only hide email and none shows it again, so their order
            // does not change the result.
            if (settingsParser.getEffectiveBooleanValue("feature.email.enabled") == false) {
                emailItem.setVisible(false);
            }

        } else {
            getMenuInflater().inflate(R.menu.chart_table_actionbar, menu);

            addToHomeItem = menu.findItem(R.id.addhome_report);
            hideOnRefreshMenuItem = menu.findItem(R.id.personal_view_create);
            infoItem = menu.findItem(R.id.info_report);
            emailItem = menu.findItem(R.id.email);
            actionsMenuItem = menu.findItem(R.id.actions_report);
            filterItem = menu.findItem(R.id.filter_report);
            refreshItem = menu.findItem(R.id.refresh_report);
            promptRefreshitem = menu.findItem(R.id.prompt_refresh_report);
            reportPartFilterItem = menu.findItem(R.id.report_part_filter);
            MenuItem sectionItemMenu = menu.findItem(R.id.sections);
            addToHomeItem.setIcon(R.drawable.add_to_home_tablet);
            infoItem.setIcon(R.drawable.report_menu_info);
            filterItem.setIcon(R.drawable.report_menu_filter);
            refreshItem.setIcon(R.drawable.refresh_icon);
            promptRefreshitem.setIcon(R.drawable.report_menu_refreshprompt);
            reportPartFilterItem
                    .setIcon(R.drawable.report_menu_reportpartfilter);
            actionsMenuItem.setIcon(R.drawable.menu_more_actions_tablet);

            sectionItemMenu.setVisible(false);
            refreshItem.setVisible(false);
            promptRefreshitem.setVisible(false);
            filterItem.setVisible(false);
            reportPartFilterItem.setVisible(false);
            actionsMenuItem.setVisible(true);
            // Sections, refresh, prompt refresh, filter and report-part filter start hidden on
            // tablets.
            setMenuOptions(menu);
            // This stays false for sample documents or when isProductVersionAbove41 is false. In
            // those cases the JAM item keeps the visibility it was inflated with.
            boolean isJAMEnabled = false;
            if (Utility.isProductVersionAbove41(this)) {
                if (!isSampleDocument) {
                    MenuItem jamMenuItem = menu.findItem(R.id.jam);
                    if (settingsParser
                            .getEffectiveBooleanValue("feature.collaboration.enabled")) {
                        if (settingsParser
                                .getEffectiveBooleanValue("feature.jam.enabled")) {
                            jamMenuItem.setVisible(true);
                            isJAMEnabled = true;
                        } else
                            jamMenuItem.setVisible(false);
                    } else
                        jamMenuItem.setVisible(false);
                }
            }

            BaseConnection connDtl = ((MobiContext) this
                    .getApplicationContext()).getConnDtl();
            if (connDtl != null && connDtl.getServerRigths().size() > 0) {
                if (!connDtl.getServerRigths().get("MOBILE_SEND")) {
                    emailItem.setVisible(false);
                }
            }

            if (settingsParser.getEffectiveBooleanValue("feature.email.enabled") == false) {
                emailItem.setVisible(false);

            }
            // This reads emailItem.isVisible(), so it must run after the server-right and
            // feature-flag checks above. Annotations need the feature flag plus at least one
            // outlet, either email or JAM.
            MenuItem annotMenuItem = menu.findItem(R.id.annotations);
            if (!settingsParser
                    .getEffectiveBooleanValue("feature.annotation.enabled")
                    || (!emailItem.isVisible() && !isJAMEnabled)) {
                annotMenuItem.setVisible(false);
            }

            // Connection type 4097 hides annotations even if they passed the check above.
            if (connDtl != null
                    && connDtl.getType() == 4097) {

                emailItem.setVisible(false);
                annotMenuItem.setVisible(false);
            }


            // The actions overflow is hidden only when email, annotations and JAM are all
            // unavailable. It must come after both the email and the annotation decisions.
            if (!emailItem.isVisible() && !annotMenuItem.isVisible()
                    && !isJAMEnabled)
                actionsMenuItem.setVisible(false);

        }
        // A document opened through an open-document link, with entries still on that stack,
        // cannot create a personal view.
        if (((MobiContext) this.getApplicationContext())
                .isOpenDocumentLink()
                && ((MobiContext) this.getApplicationContext())
                .sizeOfOpenDocStack() > 0) {
            hideOnRefreshMenuItem.setVisible(false);
        }

        DocumentDetail docDetail = null;

        // docDetail stays null for sample documents, so getThePersonalViewCtrlState below receives
        // null.
        if (isSampleDocument) {
            infoItem.setVisible(false);
            filterItem.setVisible(false);
            refreshItem.setVisible(false);
            promptRefreshitem.setVisible(false);
            addToHomeItem.setVisible(false);
            hideOnRefreshMenuItem.setVisible(false);
            if (reportPartFilterItem != null)
                reportPartFilterItem.setVisible(false);
        } else {
            if (isDocFromOffline) {
                addToHomeItem.setVisible(false);
                docDetail = MobiDbUtility.readOfflineDocsByDocId(
                        this.getApplicationContext(), docId);
            } else {
                docDetail = MobiDbUtility.readAvailableDocsByDocId(
                        this.getApplicationContext(), docId);
                if (docDetail != null) {
                    // Add-to-home is shown only when there is no connection detail, or when
                    // offline storage is allowed and the document is not secure.
                    if (((MobiContext) getApplicationContext()).getConnDtl() != null
                            && (!((MobiContext) getApplicationContext())
                            .getConnDtl().isOfflineStorage()
                            || docDetail.isSecure())) {
                        addToHomeItem.setVisible(false);
                    } else
                        addToHomeItem.setVisible(true);

                    // For a secure document a tablet loses the whole actions overflow, which holds
                    // email. A phone loses only the email item.
                    if (docDetail.isSecure()) {

                        if (UIUtility
                                .isHoneycombTablet(getApplicationContext())
                                && actionsMenuItem != null) {
                            actionsMenuItem.setVisible(false);
                        } else {
                            emailItem.setVisible(false);
                        }
                    }
                }
            }
        }
        // This runs after the sample and offline branches and overrides any refresh visibility
        // they left.
        if (settingsParser.getEffectiveBooleanValue("feature.webi.refresh.enabled") == false) {
            refreshItem.setVisible(false);
            promptRefreshitem.setVisible(false);
        }
        boolean isMenuAdded = getThePersonalViewCtrlState(docDetail);

        if (!isMenuAdded)
            hideOnRefreshMenuItem.setVisible(false);

        // After one refresh the personal-view item stays hidden, whatever
        // getThePersonalViewCtrlState returned.
        if (hasRefreshedOnce)
            hideOnRefreshMenuItem.setVisible(false);
        // The menu is kept so later code can reach its items.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Handle item selection
        switch (menuItem.getItemId()) {
            case R.id.ctb_overflow:
                if (reportPartFilterItem != null) {
                    // If nothing is cached for this report part and the document is filtered,
                    // checkForFilters runs first. The following check reads blockForms again, so
                    // forms it adds are taken into account.
                    if (blockForms.get(actionOnReportPartId) == null
                            && MobiDbUtility.isDocFiltered()) {
                        checkForFilters(actionOnReportPartId);
                    }
                    if (blockForms.get(actionOnReportPartId) == null) {
                        reportPartFilterItem.setVisible(false);

                    } else {
                        if (!reportPartFilterItem.isVisible())
                            reportPartFilterItem.setVisible(true);
                    }
                }
                break;
            case android.R.id.home:
                // app icon in action bar clicked; go home
                if (!isOnMicroChart && !isReportPartFullScreen) {
                    onBackPressed();

                    if (!isHierarchyAction()) {
                        Intent intent = new Intent(this, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // From API 28 the jump home is made without a transition animation.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        }
                        startActivity(intent);
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.mesg_processing_data),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    onBackPressed();
                }
                break;
            case R.id.email:
                isAnnotations = false;
                // Sample, work-offline and snapshot documents are shared from a local screenshot.
                // Other documents first request an open-document URL.
                if (isSampleDocument || isWorkOffline || isSnapshotArtifact) {

                    computeReportParametersForSharing();
                    String instanceId = getSelectedSectionName();
                    UIUtility.share(getApplicationContext(), this, "",
                            screenShotBitmap, docId, currentReportName, docName,
                            isDocFromOffline, isInstanceDoc, reportPartKey,
                            reportPartPageNo, promptString, instanceId,
                            activeReportIndex, 1);

                } else {
                    sendOpenDocURLRequest(12);
                }
                break;
            case R.id.info_report:
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                String tempDocId = docId;
                // An open-document URL containing "sInstance" means the info dialog describes an
                // instance. Its id is resolved first, and its title and update time replace the
                // stored ones below.
                if (openDocurl != null && openDocurl.contains("sInstance")) {
                    tempDocId = MobiDbUtility.getInstanceDocId(docId);
                }
                DocumentDetail doc = null;
                if (MobiDbUtility.idDocDownloaded(getApplicationContext(),
                        tempDocId))
                    doc = MobiDbUtility.readOfflineDocsByDocId(
                            getApplicationContext(), tempDocId);
                else
                    doc = MobiDbUtility.readAvailableDocsByDocId(
                            getApplicationContext(), tempDocId);

                if (isInstanceDoc
                        || (openDocurl != null && openDocurl
                        .contains("sInstance"))) {

                    if (MobiDbUtility.getInstanceTitle(docId) != null
                            && doc != null) {
                        doc.setName(MobiDbUtility.getInstanceTitle(docId));
                    }
                    String updateAt = MobiDbUtility.getInstanceTime(docId);
                    if (updateAt != null && doc != null) {
                        // updateAt must be a numeric string; otherwise parseDouble throws
                        // NumberFormatException.
                        doc.setUpdateAt(Double.parseDouble(updateAt));
                    }
                    if (doc != null)
                        doc.setDownloadedAt(null);
                }
                DocInfoDialogFragment infoDialog = new DocInfoDialogFragment(
                        doc, ViewFromReport);
                infoDialog.show(ft, "info_dialog");

                break;
            case R.id.filter_report:
                try {
                    // The whole-document filter dialog is opened with report part id 0.
                    showInputControlDialog(0);
                } catch (UnsupportedEncodingException e) {
                    mLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                }

                break;
            case R.id.prompt_refresh_report:

                Utility.recordEndToEndTime("DocumentRefreshWithPromptStep", "DocumentRefreshWithPromptTotal");
                isRefreshOpenDoc = false;
                if (!isWorkOffline) {

                    if (isSnapshotArtifact) {
                        if (!MobiDbUtility.isDocFromOffline())
                            pvDocDetail = MobiDbUtility
                                    .readAvailableDocsByDocId(
                                            getApplicationContext(), docId);
                        else
                            pvDocDetail = MobiDbUtility
                                    .readOfflineDocsByDocId(
                                            getApplicationContext(), docId);
                    }

                    // A drilled, filtered or hierarchy-enabled document asks for confirmation
                    // before refreshing. Otherwise it refreshes directly.
                    if (MobiDbUtility.isDocDrilled()
                            || MobiDbUtility.isDocFiltered()
                            || MobiDbUtility.isHierarchyEnabled()) {
                        ConfirmationRefreshtFragment refreshDialog = new ConfirmationRefreshtFragment(
                                R.string.refresh_confirm_title, docId, true);
                        refreshDialog.show(getSupportFragmentManager(),
                                getResources().getString(
                                        R.string.refresh_confirm_title));
                    } else {
                        if (MobiDbUtility.isROO()) {
                            doPositiveClick(true);
                        } else {
                            // The document's database is closed and its handler reset before
                            // refreshDocumentContent reloads it.
                            sqLiteDBHandler = SQLiteDBHandler.getInstance(
                                    getApplicationContext(), docId);
                            if (sqLiteDBHandler.getSqLiteDatabase().isOpen()) {
                                sqLiteDBHandler.closeSQLiteDB();
                                sqLiteDBHandler.resetHandler();
                            }
                            refreshDocumentContent(docId, false);
                        }
                    }
                } else {
                    showOfflineDialog();
                }
                break;
            // Unlike the prompt refresh, this path also sets isRefreshReport and requires an
            // active network.
            case R.id.refresh_report:
                Utility.recordEndToEndTime("DocumentRefreshStep", "DocumentRefreshTotal");
                isRefreshOpenDoc = false;
                isRefreshReport = true;
                if (!isWorkOffline) {
                    if (isNetworkEnabled()) {
                        if (isSnapshotArtifact) {
                            if (!MobiDbUtility.isDocFromOffline())
                                pvDocDetail = MobiDbUtility
                                        .readAvailableDocsByDocId(
                                                getApplicationContext(), docId);
                            else
                                pvDocDetail = MobiDbUtility
                                        .readOfflineDocsByDocId(
                                                getApplicationContext(), docId);
                        }

                        if (MobiDbUtility.isDocDrilled()
                                || MobiDbUtility.isDocFiltered()
                                || MobiDbUtility.isHierarchyEnabled()) {
                            ConfirmationRefreshtFragment refreshDialog = new ConfirmationRefreshtFragment(
                                    R.string.refresh_confirm_title, docId, true);
                            refreshDialog.show(getSupportFragmentManager(),
                                    getResources().getString(
                                            R.string.refresh_confirm_title));
                        } else {
                            if (MobiDbUtility.isROO()) {
                                doPositiveClick(true);
                            } else {
                                sqLiteDBHandler = SQLiteDBHandler.getInstance(
                                        getApplicationContext(), docId);
                                if (sqLiteDBHandler.getSqLiteDatabase()
                                        .isOpen()) {
                                    sqLiteDBHandler.closeSQLiteDB();
                                    sqLiteDBHandler.resetHandler();
                                }
                                refreshDocumentContent(docId, false);
                            }
                        }
                    } else {
                        // Toast distinguishes only LENGTH_LONG, so a duration of 500 shows for the
                        // short time.
                        Toast.makeText(
                                this,
                                getString(R.string.no_active_connection_available),
                                500).show();
                    }
                } else {
                    showOfflineDialog();
                }
                break;

            case R.id.personal_view_create:
                try {
                    createPersonalView();
                } catch (IOException e) {
                    MobiDbUtility.sdmLogger.e(TAG,
                            Arrays.toString(e.getStackTrace()));
                }

                break;
            case R.id.addhome_report:
                try {
                    addDocumentToHome(true);
                } catch (IOException e) {
                    MobiDbUtility.sdmLogger.e(TAG,
                            Arrays.toString(e.getStackTrace()));
                }
                break;

            case R.id.report_part_filter:
                // With a null or empty sequence, actionOnReportPartId keeps its previous value,
                // which starts at 0. currentPage must be a valid index into the sequence.
                if (mobiReportHolderMobileAdapter.getReportPartSequence() != null
                        && !mobiReportHolderMobileAdapter
                        .getReportPartSequence().isEmpty())
                    actionOnReportPartId = mobiReportHolderMobileAdapter
                            .getReportPartSequence().get(currentPage);
                try {
                    showInputControlDialog(actionOnReportPartId);
                } catch (UnsupportedEncodingException e) {
                    mLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                }
                break;
            case R.id.annotations:
                isAnnotations = true;
                computeReportParametersForSharing();
                // The open-document request is sent only for online, non-sample documents. The
                // image editor opens in every case.
                if (!isSampleDocument && !isWorkOffline) {
                    sendOpenDocURLRequest(12);
                }
                invokeImageEditor();
                break;
            case R.id.sections:
                SectionsDialogFragment sectiondialgFragment = new SectionsDialogFragment(
                        sqLiteDBParsing.getRepId(), mobiReportHolderAdapter != null ? false
                        : true, this);

                sectiondialgFragment.setSectionContent(sectionContent);
                sectiondialgFragment.show(getSupportFragmentManager(),
                        getResources().getString(R.string.sections));
                break;
            case R.id.jam:
                jamHelperObj = new JAMHelper(this,
                        1, docId, docName);
                jamHelperObj.collaborateWithJAM();
                break;

        }
        // Every selected item, including ids the switch does not handle, is disabled and
        // re-enabled one second later on this thread's looper. Repeated taps within that second
        // reach no handler.
        menuItem.setEnabled(false);
        Runnable mRunnable = new Runnable() {
            public void run() {
                menuItem.setEnabled(true);
            }
        };
        Handler mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 1000);// 1 seconds
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown errors are logged, not rethrown, so a failure in one step skips the remaining
        // cleanup.
        try {
            mobiReportHolderAdapter = null;
            mobiReportHolderMobileAdapter = null;
            if (viewPager != null) {
                for (int i = 0; i < viewPager.getChildCount(); i++) {
                    // WebViews inside CustomFrameLayout pages are destroyed before the pager drops
                    // its views.
                    if (viewPager.getChildAt(i) instanceof CustomFrameLayout) {
                        CustomFrameLayout customFrameLayout = (CustomFrameLayout) viewPager
                                .getChildAt(i);
                        destroyWebviewInside(customFrameLayout);
                    }
                }
                viewPager.destroyDrawingCache();
                viewPager.removeAllViews();
                viewPager = null;
            }
            if (screenshotFile != null) {
                if (screenshotFile.exists()) {
                    screenshotFile.delete();
                }
            }
            // A bitmap that is already recycled is left alone. Recycling it twice throws.
            if (screenShotBitmap != null && !screenShotBitmap.isRecycled()) {
                screenShotBitmap.recycle();
                screenShotBitmap = null;
            }
            if (jamHelperObj != null) {
                jamHelperObj.clearBitmaps();
            }
        } catch (Exception e) {
            mLogger.e(TAG, Arrays.toString(e.getStackTrace()));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onOpenStoredDoc = true;
        if (MobiDbUtility.idDocDownloaded(getApplicationContext(), docId)) {
            onOpenStoredDoc = false;
        }
        // The root-document test takes the context stack size minus 5 as the expected
        // open-document stack depth; with a stack size of 7, rootDepth is 2, so the document counts as
        // root when the open-document stack holds exactly 2 entries. A stack size of 5 or less
        // gives rootDepth <= 0, and then only an empty open-document stack counts as root.
        int rootDepth = ((MobiContext) this.getApplicationContext()).getStackSize() - 5;
        boolean onOpenRootDoc = false;
        if ((rootDepth > 0 && rootDepth == ((MobiContext) this.getApplicationContext())
                .sizeOfOpenDocStack())
                || (((MobiContext) this.getApplicationContext())
                .sizeOfOpenDocStack() == 0)) {
            onOpenRootDoc = true;
        }

        // The first back press on a root document reached through an open-document link, and not
        // stored on the device, only shows a hint and is consumed. backPressed then stays true, so
        // every later press skips this block.
        if (((MobiContext) this.getApplicationContext()).isOpenDocumentLink()
                && !onOpenStoredDoc && !backPressed && onOpenRootDoc
                && keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            Toast.makeText(this, R.string.open_doc_back_msg,
                    Toast.LENGTH_SHORT).show();
            return true;
        }

        // Only a first, non-repeated back press is routed to onBackPressed. On a micro chart, or
        // for a repeated event, the key goes to the superclass.
        if ((Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR)
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 && !isOnMicroChart) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MobiContext) this.getApplicationContext()).setPwdTimeout(System
                .currentTimeMillis());
        Utility.isAppInBackground(this.getApplicationContext());
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("application_background", true);
        editor.putBoolean("mobi_reportholder", true);
        // commit writes synchronously, so both flags are on disk before onPause returns.
        editor.commit();

    }

   
   /**
    * Runs each time the menu is about to show. Item visibility is set here only on devices that
    * are not Honeycomb tablets and only for documents that are not samples. The refresh setting at
    * the end applies on every device.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      if (menu != null)
      {

         MenuItem refreshMenuItem = menu.findItem(R.id.refresh_report);
         MenuItem refreshPromptMenuItem = menu.findItem(R.id.prompt_refresh_report);
         if (UIUtility.isHoneycombTablet(getApplicationContext()) == false)
         {
            if (isSampleDocument == false)
            {
               MenuItem filtersMenuItem = menu.findItem(R.id.filter_report);
               reportPartFilterItem = menu.findItem(R.id.report_part_filter);
               MenuItem addHomeMenuItem = menu.findItem(R.id.addhome_report);
               MenuItem infoMenuItem = menu.findItem(R.id.info_report);
               MenuItem emailMenuItem = menu.findItem(R.id.email);
               BaseConnection connDetails = ((MobiContext) getApplicationContext()).getConnDtl();
               if (mobiReportHolderMobileAdapter != null)
               {
                  if (mobiReportHolderMobileAdapter.getReportPartSequence() != null && !mobiReportHolderMobileAdapter.getReportPartSequence().isEmpty())
                  {
                     // currentPage indexes the report part sequence, so it must stay within that
                     // list's bounds. The id found there selects which part's forms decide the
                     // filter item.
                     actionOnReportPartId = mobiReportHolderMobileAdapter.getReportPartSequence().get(currentPage);
                  }
                  
                  if (sectionContent.getSectionChildList().size()>0)
                  {
                     menu.findItem(R.id.sections).setVisible(true);
                  }
                  else  { menu.findItem(R.id.sections).setVisible(false);}
                  
                  if (hasReportFilters == false)
                  {
                     filtersMenuItem.setVisible(false);
                  }
                  else if (filtersMenuItem.isVisible() == false)
                  {
                     filtersMenuItem.setVisible(true);
                  }
                  // checkForFilters runs only when no forms are cached for this part and the
                  // document is marked filtered.
                  if (blockForms.get(actionOnReportPartId) == null && MobiDbUtility.isDocFiltered() == true)
                  {
                     checkForFilters(actionOnReportPartId);
                  }
                  // blockForms is read again here, after the possible checkForFilters call above.
                  // The part filter item shows only when forms exist for the current part.
                  if (blockForms.get(actionOnReportPartId) == null)
                  {
                     reportPartFilterItem.setVisible(false);
                  }
                  else if (reportPartFilterItem.isVisible() == false)
                  {
                     reportPartFilterItem.setVisible(true);
                  }
                  // Exactly one refresh item is visible: the prompt variant when the document has
                  // prompts, otherwise the plain one.
                  if (MobiDbUtility.isHasPrompts())
                  {
                     refreshPromptMenuItem.setVisible(true);
                     refreshMenuItem.setVisible(false);
                  }
                  else
                  {
                     refreshMenuItem.setVisible(true);
                     refreshPromptMenuItem.setVisible(false);
                  }
                  // Email is hidden when the feature is disabled or the connection type is 4097. A
                  // secure document also hides it further down, which overrides a visible result
                  // here.
                  if (!DefaultSettingsParser.getInstance(getApplicationContext()).getEffectiveBooleanValue("feature.email.enabled")
                           || (connDetails != null && (connDetails.getType() == 4097)))
                  {
                     emailMenuItem.setVisible(false);
                  }
                  else
                  {
                     emailMenuItem.setVisible(true);
                  }
                  if (!isSampleDocument)
                     infoMenuItem.setVisible(true);
                  // Hide all menu items for sample doc
                  if (isSampleDocument)
                  {
                     infoMenuItem.setVisible(false);
                     filtersMenuItem.setVisible(false);
                     refreshMenuItem.setVisible(false);
                     refreshPromptMenuItem.setVisible(false);
                     addHomeMenuItem.setVisible(false);
                     hideOnRefreshMenuItem.setVisible(false);
                     if (reportPartFilterItem != null)
                     {
                        reportPartFilterItem.setVisible(false);
                     }
                  }
                  else
                  {
                     // Offline documents never offer add-to-home.
                     if (isDocFromOffline == true)
                     {
                        addHomeMenuItem.setVisible(false);
                        MobiDbUtility.readOfflineDocsByDocId(getApplicationContext(), docId);
                     }
                     else
                     {
                        DocumentDetail document = MobiDbUtility.readAvailableDocsByDocId(getApplicationContext(), docId);
                        if (document != null)
                        {
                           // Add-to-home shows only when there is no connection, or when offline
                           // storage is enabled and the document is not secure.
                           if (connDetails != null && (connDetails.isOfflineStorage() == false || document.isSecure() == true))
                           {
                              addHomeMenuItem.setVisible(false);
                           }
                           else
                           {
                              addHomeMenuItem.setVisible(true);
                           }
                           if (document.isSecure() == true)
                              emailMenuItem.setVisible(false);
                        }
                     }
                  }
               }
               else
               {
                  // No adapter yet, so every action that needs a loaded report is hidden.
                  refreshMenuItem.setVisible(false);
                  refreshPromptMenuItem.setVisible(false);
                  filtersMenuItem.setVisible(false);
                  reportPartFilterItem.setVisible(false);
                  infoMenuItem.setVisible(false);
                  emailMenuItem.setVisible(false);
               }
            }
         }

         // This runs after all branches, so a disabled refresh feature overrides any visibility
         // set above.
         if (!DefaultSettingsParser.getInstance(getApplicationContext()).getEffectiveBooleanValue("feature.webi.refresh.enabled"))
         {
            refreshMenuItem.setVisible(false);
            refreshPromptMenuItem.setVisible(false);
         }

      }
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart()
   {

      UIUtility.showSplashActivityOnSwitch(this);
      super.onRestart();
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      isProcessingOpenDocURL = false;
      // The splash check runs after super.onResume, while onRestart runs it before super.
      UIUtility.showSplashActivityOnSwitch(this);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      
      // Marks the app as foreground. onStop sets the same key to true.
      SharedPreferences.Editor sharedPrefEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
      sharedPrefEditor.putBoolean("application_background", false);
      sharedPrefEditor.commit();
      
   }
   
   @Override
   protected void onStop()
   {
      super.onStop();
      // Background state is recorded only when the app context is not paused. The stop time
      // becomes the starting point for the password timeout.
      if (getApplicationContext()!=null && !((MobiContext) getApplicationContext()).isPaused())
      {
         ((MobiContext) getApplicationContext()).setPwdTimeout(System.currentTimeMillis());
         
         Utility.isAppInBackground(getApplicationContext());
         
         SharedPreferences.Editor sharedPrefEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
         sharedPrefEditor.putBoolean("application_background", true);
         sharedPrefEditor.putBoolean("mobi_reportholder", true);
         sharedPrefEditor.commit();
      }
      
   }
   
   // Restores section data saved in the snapshot for the given report part
   public void openSectionsForSnapShot(boolean isContinue,int viewingPartId)
   {
      // sqLiteDBParsing must be set before this call. A null or empty result restores nothing.
      String sectionValues=  getSnapShotDataForSections(sqLiteDBParsing.getRepId(),viewingPartId);
      
      if (sectionValues!=null && !sectionValues.equals(""))
      {
         restoreSectionData(sectionValues,isContinue);
      }
     
   }

	/**
	 * Performs a drill on the selected chart component. When no drill is
	 * defined for the selected component, the linked filters are applied
	 * instead.
	 * 
	 * @param selectedDrillComponent
	 *            the selected chart component
	 * @param reportPartIdForChart
	 *            the report part id of the chart
	 * @param table
	 *            the chart's table
	 * @param chartMetaData
	 *            the chart's meta data
	 * @param rp
	 *            the report
	 */
	public void performDrillOnChart(String selectedDrillComponent,
			int reportPartIdForChart, Table table,
			MobiChartMetaData chartMetaData, Report rp) {
		if (selectedDrillComponent.equals("undefined"))
			return;

		boolean sectionRP = table.isSectionRP();

		/**
		 * The respective name of the selected columnId for barcharts(also in
		 * case of stacked bars) and piecharts and doughnut charts
		 */
		String columnId = "";
		/**
		 * The respective Legend namesfor barcharts(also in case of stacked
		 * bars) and piecharts and doughnut charts
		 */
		String seriesLegendName = "";
		/**
		 * Set to the series name when a series value is marked as
		 * NO_DATA_REQUIRED.
		 */
		String drillKey = "";
		/**
		 * Set of drillValues
		 */
		ArrayList<String> drillValue = new ArrayList<String>();
		/**
		 * Drilled id value for particular 'drillValue'
		 */
		ArrayList<Integer> drillId = new ArrayList<Integer>();

		mLogger.i(TAG, "selectedDrillComponent==" + selectedDrillComponent);

		/**
		 * A way to find out the correct dimension over which drilling needs
		 * to happen.
		 */
		int virtualDimensionNo = 0;
		String selectedDrillDisplayName = "";

		if (chartMetaData != null) {
			virtualDimensionNo = chartMetaData.getVirtualDimension();
			// The component is a ";;;"-separated list of "/"-separated parts. For "A/B;;;C/D",
			// dimension 2 gives "C", dimension 1 gives "D" and dimension 3 gives "A". Any other
			// dimension leaves the name empty.
			if (virtualDimensionNo == 2) {
				String tmpArray2[] = selectedDrillComponent.split(";;;");
				selectedDrillDisplayName = tmpArray2[tmpArray2.length - 1]
						.split("/")[0];
			} else if (virtualDimensionNo == 1) {
				// based on the output obtained above in tmpArray2, find the
				// dimension
				String tmpArray2[] = selectedDrillComponent.split(";;;");
				String tmpArray3[] = tmpArray2[tmpArray2.length - 1]
						.split("/");
				selectedDrillDisplayName = tmpArray3[tmpArray3.length - 1];
			} else if (virtualDimensionNo == 3) {
				String tmpArray2[] = selectedDrillComponent.split(";;;");
				selectedDrillDisplayName = tmpArray2[0].split("/")[0];
			}
		}

		String seriesArray[] = null;

		// the "Others" slice of a pie chart is not drilled upon
		if (chartMetaData != null
				&& !(chartMetaData.getChartType().equals("pie") && selectedDrillComponent
						.equals(";;;Others"))) {
			try {
				HashMap<String, JSONObject> x = chartMetaData
						.getDrillContextX();
				HashMap<String, JSONObject> z = chartMetaData
						.getDrillContextZ();
				HashMap<String, JSONObject> y = chartMetaData
						.getDrillContextY();

				if (chartMetaData != null) {
					seriesArray = selectedDrillComponent.split(";;;");

					// Two or more segments means series;;;category. The first segment keys Z and
					// the Y measure index, and the second keys X and Y.
					if (seriesArray.length > 1) {
						if (z == null || z.isEmpty()) {

						} else {

							// Encoded as blocks split by "#|||#", each holding "id#$$$#value". For
							// "12#$$$#East#|||#0#$$$#NO_DATA_REQUIRED", id 12 and value "East" are
							// kept. The second block only sets drillKey to the series name.
							String Value = z.get(seriesArray[0])
									.getString("v");
							String[] colId_colVal = Value
									.split("[#][|][|][|][#]");
							for (int blockIdVal = 0; blockIdVal < colId_colVal.length; blockIdVal++) {
								String[] colVal = colId_colVal[blockIdVal]
										.split("[#][$][$][$][#]");
								// Id 0 is never collected, and a repeated id is added once. Ids
								// whose value is NO_DATA_REQUIRED are skipped.
								if (!drillId.contains(Integer
										.parseInt(colVal[0])))
									if (!"NO_DATA_REQUIRED"
											.equals(colVal[1])
											&& !(Integer
													.parseInt(colVal[0]) == 0))
										drillId.add(Integer
												.parseInt(colVal[0]));
								// A value equal to the selected display name is left out, because
								// that name is appended to displayColName separately.
								if (!"NO_DATA_REQUIRED".equals(colVal[1])) {
									if (!colVal[1]
											.equals(selectedDrillDisplayName))
										drillValue.add(colVal[1]);
								} else
									drillKey = seriesArray[0];
							}
						}

						if (x != null && !x.isEmpty()) {
							String valueX = "";
							// A series with no X entry is treated as an empty value string.
							try {
								valueX = x.get(seriesArray[1]).getString(
										"v");
							} catch (Exception npX) {
								valueX = "";
							}

							String colId_colValX[] = valueX
									.split("[#][|][|][|][#]");

							for (String s : colId_colValX) {
								String[] colValX = s
										.split("[#][$][$][$][#]");

								if (!drillId.contains(Integer
										.parseInt(colValX[0])))
									if (!(Integer.parseInt(colValX[0]) == 0)) {
										drillId.add(Integer
												.parseInt(colValX[0]));
									}
								if (!colValX[1]
										.equals(selectedDrillDisplayName))
									drillValue.add(colValX[1]);
							}
						}

						String valueY = "";
						int indexOfAggr = 0;
						// Types below 1000 are table-based charts; 1000 and above are JSON-based.
						if (table.getType() < 1000)
							// non-JSON based
							indexOfAggr = getIndexOfYMeasure(table,
									seriesArray[0]);
						else
							indexOfAggr = getIndexOfYMeasureJson(
									chartMetaData, seriesArray[0]);

						try {
							valueY = y.get(seriesArray[1]).getString("v");
						} catch (Exception npY) {
							valueY = "";
						}

						// drillIndexY counts Y blocks from the number of values already gathered.
						// Only the block whose position equals indexOfAggr gives a drill id.
						// Example: 2 values gathered and indexOfAggr 3 means only the second Y
						// block (2+1) is used.
						int drillIndexY = drillValue.size();
						String[] colId_colValY = valueY
								.split("[#][|][|][|][#]");

						for (int blockIdVal = 0; blockIdVal < colId_colValY.length; blockIdVal++) {
							String[] colValY = colId_colValY[blockIdVal]
									.split("[#][$][$][$][#]");
							int colId = 0;
							try {
								// An id that cannot be parsed is logged and treated as 0, so it is
								// not collected.
								colId = Integer.parseInt(colValY[0]);
							} catch (Exception e) {
								mLogger.e(TAG, e.getLocalizedMessage());
							}

							if (!drillId.contains(colId)) {
								if (colId != 0 && indexOfAggr == drillIndexY) {
									drillId.add(colId);
								}
							}
							drillIndexY++;
						}
					} else {
						// A single segment keys X and Y directly. The text after the last Y id
						// becomes the legend name.
						if (!chartMetaData.getChartType().equals("bubble")) {
							String valueX = "";
							String valueY = "";

							try {
								valueX = x.get(seriesArray[0])
										.getString("v");
							} catch (Exception npX) {
								valueX = "";
							}
							String colId_colValX[] = valueX
									.split("[#][|][|][|][#]");
							for (int blockIdVal = 0; blockIdVal < colId_colValX.length; blockIdVal++) {
								String[] colValX = colId_colValX[blockIdVal]
										.split("[#][$][$][$][#]");
								if (!drillId.contains(Integer
										.parseInt(colValX[0])))
									if (!(Integer.parseInt(colValX[0]) == 0))
										drillId.add(Integer
												.parseInt(colValX[0]));
								if (!colValX[1]
										.equals(selectedDrillDisplayName))
									drillValue.add(colValX[1]);
							}
							try {
								valueY = y.get(seriesArray[0])
										.getString("v");
							} catch (Exception npY) {
								valueY = "";
							}
							String colId_colValY[] = valueY
									.split("[#][|][|][|][#]");
							for (int blockIdVal = 0; blockIdVal < colId_colValY.length; blockIdVal++) {
								String[] colValY = colId_colValY[blockIdVal]
										.split("[#][$][$][$][#]");

								if (!drillId.contains(Integer
										.parseInt(colValY[0])))
									if (!(Integer.parseInt(colValY[0]) == 0)) {
										drillId.add(Integer
												.parseInt(colValY[0]));
										if (colValY.length > 1) {
											columnId = colValY[1];
										}
									}

							}

						} else {
							// Bubble charts read Z the same way as the multi-segment branch, then
							// take ids and the legend name from Y.
							if (z == null || z.isEmpty()) {

							} else {
								String[] valueZ = z.get(seriesArray[0])
										.getString("v")
										.split("[#][|][|][|][#]");
								for (String v : valueZ) {
									String[] colVal = v
											.split("[#][$][$][$][#]");
									if (!drillId.contains(Integer
											.parseInt(colVal[0])))
										if (!"NO_DATA_REQUIRED"
												.equals(colVal[1])
												&& !(Integer
														.parseInt(colVal[0]) == 0))
											drillId.add(Integer
													.parseInt(colVal[0]));

									if (!"NO_DATA_REQUIRED".equals(colVal[1])) {
										if (!colVal[1]
												.equals(selectedDrillDisplayName))
											drillValue.add(colVal[1]);
									} else {
										drillKey = seriesArray[0];
									}
								}
							}
							String valueY = y.get(seriesArray[0])
									.getString("v");
							String[] Y = valueY.split("[#][|][|][|][#]");
							for (String s : Y) {
								String[] str = s.split("[#][$][$][$][#]");
								if (!drillId.contains(Integer
										.parseInt(str[0])))
									if (!(Integer.parseInt(str[0]) == 0)) {
										drillId.add(Integer
												.parseInt(str[0]));
										if (str.length > 1) {
											columnId = str[1];

										}
									}
							}
						}
					}
				}
			} catch (JSONException e) {
				mLogger.e(TAG, "e=" + e);
			} catch (NullPointerException e) {
				mLogger.e(TAG, "e=" + e);
			}

		}
		// The legend name falls back to the values joined by ";", e.g. ["East","2020"] gives
		// "East;2020".
		seriesLegendName = columnId;

		String selectedSeriesName = "";

		for (int i = 0; i < drillValue.size(); i++) {
			selectedSeriesName = selectedSeriesName + drillValue.get(i);
			if (i != (drillValue.size() - 1))
				selectedSeriesName = selectedSeriesName + ";";
		}
		String seriesName = "";
		if (seriesLegendName == null || seriesLegendName.equals("")) {
			seriesLegendName = selectedSeriesName;
		}
		ArrayList<String> displayColName = new ArrayList<String>();

		int in = 0;
		// One header name is taken per drill value, at the same position. Afterwards in equals
		// drillValue.size() and picks the next header as the series name.
		for (int displayNameIndex = 0; displayNameIndex < drillValue.size(); displayNameIndex++) {
			if (chartMetaData != null) {

				if (table.getType() < 1000) {
					// non-JSON based
					String val = chartMetaData.getHeaderRow()
							.get(0).getCells().get(displayNameIndex)
							.getText();
					displayColName.add(val);
				} else
					// JSON based
					displayColName.add(chartMetaData.getHeaderNames().get(
							displayNameIndex));
			}
			in++;
		}
		// Exactly one extra name is appended: the selected display name, the next header, or the
		// NO_DATA_REQUIRED series key, in that order of preference.
		if (!selectedDrillDisplayName.equals("")) {
			displayColName.add(selectedDrillDisplayName);
		} else {

			if (drillKey.equals("")) {
				if (chartMetaData != null) {
					if (table.getType() < 1000) {
						// non-JSON based
						seriesName = chartMetaData
								.getHeaderRow().get(0).getCells().get(in)
								.getText();

					} else// JSON based
						seriesName = chartMetaData.getHeaderNames().get(in);
					displayColName.add(seriesName);
				}
			} else {
				displayColName.add(drillKey);

			}

		}

		// With no drill ids, the selection applies the linked form's filters to its targets
		// instead of drilling.
		if (drillId.size() == 0) {

			// On small devices the page number comes from the report part sequence at currentPage,
			// when that index is in range.
			int pageNo = reportPartIdForChart;

			if (mobiReportHolderMobileAdapter != null) {
				if (mobiReportHolderMobileAdapter.getReportPartSequence() != null) {
					if (currentPage < mobiReportHolderMobileAdapter
							.getReportPartSequence().size())
						pageNo = mobiReportHolderMobileAdapter
								.getReportPartSequence().get(currentPage);
				}

			}

			// Get the linking form
			Form linkingForm = getReportElementLinkingForm(pageNo);
			FormObject fob = null;
			ArrayList<String> linkingElementId = new ArrayList<String>();
			ArrayList<FilterElement> fes = new ArrayList<FilterElement>();
			ArrayList<PageZoneElement> pzeArray = getPagezone()
					.getPageZoneElements();
			Document mDocument = null;
			if (linkingForm != null) {
				fob = linkingForm.getFormObject();
				if (fob != null) {
					Iterator<PageZoneElement> it = pzeArray.iterator();

					PageZoneElement pze = null;
					ArrayList<PageZoneElement> sections = new ArrayList<PageZoneElement>();
					// Plain charts use the page zone element whose numeric block id equals pageNo.
					// Section charts consider every section element.
					if (!sectionRP) {
						while (it.hasNext()) {
							PageZoneElement p = it.next();
							if (Integer.parseInt(p.getBlockId()) == pageNo) {
								pze = p;
								break;
							}
						}
					} else {
						while (it.hasNext()) {
							PageZoneElement p = it.next();
							if (p.getEleType().equals("section")) {
								sections.add(p);
							}
						}
					}
					String[] dimName_ColIds = selectedDrillComponent
							.split(";;;");
					ArrayList<FilterElement> sectionFilters = new ArrayList<FilterElement>();
					// The document comes from the large-screen adapter when present, otherwise
					// from the small-device adapter.
					if (mobiReportHolderAdapter == null) {
						mDocument = mobiReportHolderMobileAdapter
								.getDocument();

					} else {
						mDocument = mobiReportHolderAdapter.getDocument();
					}
					if (sectionRP) {
						if (fob.getElementId() != null) {
							// Stops at the first section that produces filters.
							for (int seqNo = 0; (seqNo < sections.size())
									&& (fes.isEmpty()); seqNo++) {
								if (chartMetaData != null) {
									formFiltersForSectionChart(
											mDocument,
											sections.get(seqNo),
											fes, fob, linkingForm,
											pageNo, table,
											dimName_ColIds,
											chartMetaData.getChartType());
								}
							}
						} else {
							for (int seqNo = 0; (seqNo < sections.size())
									&& (fes.isEmpty()); seqNo++) {
								if (chartMetaData != null) {
									formFiltersForSectionChart(
											mDocument,
											sections.get(seqNo),
											fes, fob, linkingForm,
											pageNo, table,
											dimName_ColIds,
											chartMetaData.getChartType());
								}
							}
						}
					} else {
						for (int j = 0; j < dimName_ColIds.length; j++) {
							String[] seriesValue = null;
							seriesValue = dimName_ColIds[j].split("/");
							if (seriesValue != null) {
								if (chartMetaData != null) {

									// JSON charts build filters from all segments in one call.
									// Table charts are called once per segment with its 1-based
									// position and the segment count.
									if (table.getType() >= 1000) {
										// for json based
										formFiltersForJsonChart(mDocument,
												fes, fob, linkingForm,
												table, dimName_ColIds,
												chartMetaData.getChartType());
										break;
									} else {
										int totalSeries = dimName_ColIds.length;
										formFiltersForChart(pze, fes, fob,
												linkingForm, table,
												seriesValue, j + 1,
												totalSeries,
												chartMetaData.getChartType());
									}
								}
							}
						}
					}
					if (!sectionFilters.isEmpty()) {
						fes.addAll(sectionFilters);
					}
				}

			}

			if (!fes.isEmpty())
				if (linkingForm != null) {

					try {
						ArrayList<FormTarget> targetList = linkingForm
								.getFormTargets();
						HashMap<Integer, ArrayList<FilterElement>> targetFilters = new HashMap<Integer, ArrayList<FilterElement>>();

						// Each target gets the document's filters on its block or on the page
						// zone's block, except the linking form's own filter. They are keyed by
						// the target's numeric block id.
						for (FormTarget ft : targetList) {

							ArrayList<FilterElement> targetBlockFilter = new ArrayList<FilterElement>();
							if (mDocument == null) {
								mDocument = mobiReportHolderAdapter == null ? mobiReportHolderMobileAdapter
										.getDocument()
										: mobiReportHolderAdapter
												.getDocument();
							}

							for (FilterElement fe : mDocument
									.getFilterElements()) {

								if (!fe.getCustomId().equals(
										linkingForm.getElementId())) {

									if ((ft.getBlockId().equals(fe
											.getBlockId()) || ft
											.getBlockId().equals(
													getPagezone()
															.getBlockId()))) {

										// A filter with no values is given its selected values.
										// This changes the document's own FilterElement.
										if (fe.getValues().isEmpty()) {
											fe.getValues().addAll(
													fe.getSelectedValues());
										}
										targetBlockFilter.add(fe);
									}

								}
							}
							targetFilters.put(
									Integer.parseInt(ft.getBlockId()),
									targetBlockFilter);
						}
						linkingElementId.add(linkingForm.getElementId());
						sendFilterDocRequest(rp.getContentid(),
								rp.getName(), fes,
								linkingForm.getFormTargets(),
								linkingElementId, false, 0, targetFilters,
								getPagezone(), isHasSection(), null, true);
					} catch (UnsupportedEncodingException e) {
						mLogger.e(TAG, Arrays.toString(e.getStackTrace()));
					}
				}
		} else {
			// There were "drills" found with the selected series.

			ArrayList<String> drillTypePath = new ArrayList<String>();
			ArrayList<String> drillValueArray = new ArrayList<String>();
			ArrayList<String> drillKeyArray = new ArrayList<String>();
			ArrayList<Boolean> drillDirections = new ArrayList<Boolean>();
			List<List<DrillDefinition>> drillDefList = new ArrayList<List<DrillDefinition>>();

			for (int i = 0; i < drillValue.size(); i++) {
				drillKeyArray.add(drillValue.get(i));
			}

			// The legend name is appended last to the drill keys. If it repeats a value, a blank
			// display name is appended, and a blank name offers no drill-down option.
			if (drillKeyArray.contains(seriesLegendName)) {
				displayColName.add("");
			}
			drillKeyArray.add(seriesLegendName);

			/**
			 * Drill definitions for each drill id
			 */
			ArrayList<List<DrillDefinition>> drillIdList = new ArrayList<List<DrillDefinition>>();

			int rpId = rp.getContentid();

			for (int i = 0; i < drillId.size(); i++) {

				drillIdList.add(rp
						.getDrillDefFromId(drillId.get(i)));

			}

			String drillTo = "";

			String drillFrom = "";
			int index = 0;
			// Each drill id may give one UP and one DOWN option. Labels read displayColName and
			// drillKeyArray at the id's position, so both must hold at least as many entries as
			// drillIdList.
			for (int i = 0; i < drillIdList.size(); i++) {
				List<DrillDefinition> selectedDrillDef = drillIdList.get(i);

				drillTo = "";
				drillFrom = "";
				for (int j = 0; j < selectedDrillDef.size(); j++) {
					// Only types above 1000 get the chart's report part id as parent block id.
					if (table.getType() > 1000)
						selectedDrillDef.get(j).setParentBid(
								reportPartIdForChart);
					// Captions are joined with ", " and the trailing two characters dropped, so
					// "Year" and "Quarter" give "Year, Quarter".
					if (selectedDrillDef.get(j).getDrillDirection()
							.equals("UP"))
						drillTo += selectedDrillDef.get(j)
								.getHierarchyCaption() + ", ";
					else if (selectedDrillDef.get(j).getDrillDirection()
							.equals("DOWN")) {
						drillFrom += selectedDrillDef.get(j)
								.getHierarchyCaption() + ", ";
					}
				}

				// An identical label is offered once, even when several drill ids produce it.
				if ((drillTo.length() > 0)
						&& (!drillTypePath
								.contains(getResources()
										.getString(R.string.drill_up)
										+ " "
										+ drillTo.substring(0,
												drillTo.length() - 2)
										+ " "
										+ getResources().getString(
												R.string.drill_from)
										+ " "
										+ displayColName.get(i)
										+ " "
										+ drillKeyArray.get(index)))) {
					drillDirections.add(Boolean.valueOf(true));
					drillTypePath.add(getResources().getString(
							R.string.drill_up)
							+ " "
							+ drillTo.substring(0, drillTo.length() - 2)
							+ " "
							+ getResources().getString(R.string.drill_from)
							+ " "
							+ displayColName.get(i)
							+ " "
							+ drillKeyArray.get(index));
					drillDefList.add(selectedDrillDef);
					drillValueArray.add(drillKeyArray.get(index));
				}
				if ((drillFrom.length() > 0)
						&& (!displayColName.get(i).equals(""))
						&& (!drillTypePath
								.contains(getResources()
										.getString(R.string.drill_down)
										+ " "
										+ drillFrom.substring(0,
												drillFrom.length() - 2)
										+ " "
										+ getResources().getString(
												R.string.drill_from)
										+ " "
										+ displayColName.get(i)
										+ " "
										+ drillKeyArray.get(index)))) {
					drillDirections.add(Boolean.valueOf(false));
					drillTypePath.add(getResources().getString(
							R.string.drill_down)
							+ " "
							+ drillFrom.substring(0, drillFrom.length() - 2)
							+ " "
							+ getResources().getString(R.string.drill_from)
							+ " "
							+ displayColName.get(i)
							+ " "
							+ drillKeyArray.get(index));
					drillDefList.add(selectedDrillDef);
					drillValueArray.add(drillKeyArray.get(index));
				}
				index++;
			}

			String direction = "";
			// Several options open a chooser. A single option drills at once. With no options
			// nothing happens.
			if (drillTypePath.size() > 1) {
				showDrillOptionsDialog(rp, drillValueArray,
						drillDirections, drillDefList, drillTypePath);
			} else if (drillDirections.size() > 0) {
				direction = drillDirections.get(0).booleanValue() ? "UP"
						: "DOWN";
				sendDrillRequest(docId, drillDefList.get(0), direction,
						drillValueArray.get(0), rpId);
			}

		}
	}

	/**
	 * Shows a drill choice dialog when the cell's drill definitions offer both directions.
	 * Otherwise sends one request for whichever direction exists. Does nothing when the cell has
	 * no drill definitions.
	 */
	public void performDrillOnTable(final Report report, final Cell cell,
			final TableView tableView, final BIView biView) {
		List<DrillDefinition> drillDefinitionList = report
				.getDrillDefFromId(cell.getDrillDefId());
		StringBuilder upDrillOption = new StringBuilder();
		StringBuilder downDrillOption = new StringBuilder();
		Boolean isUpDrillPresent = false;
		Boolean isDownDrillPresent = false;
		// Only directions "UP" and "DOWN" count; any other direction value is skipped. Each
		// caption is appended with a trailing ", ", so two UP captions give "A, B, ".
		if (drillDefinitionList != null) {
			for (DrillDefinition drillDefinition : drillDefinitionList) {
				if (drillDefinition.getDrillDirection().equals("UP")) {
					upDrillOption.append(drillDefinition.getHierarchyCaption()
							+ ", ");
					isUpDrillPresent = true;
				} else if (drillDefinition.getDrillDirection().equals("DOWN")) {
					downDrillOption.append(drillDefinition
							.getHierarchyCaption() + ", ");
					isDownDrillPresent = true;
				}
			}

			// With both directions present the choice is left to the dialog. Without this branch,
			// two separate drill requests would be sent.
			if (isUpDrillPresent && isDownDrillPresent) {
				TableHeaderOptDialog tHD = new TableHeaderOptDialog();
				tHD.showDrillActions(biView, this, drillDefinitionList,
						upDrillOption.toString(), downDrillOption.toString(),
						docId);
			} else {
				if (isUpDrillPresent) {
					sendDrillRequest(report.getDocId(), drillDefinitionList,
							"UP", cell.getDrillCtx(), report.getContentid());
				}
				if (isDownDrillPresent) {
					sendDrillRequest(report.getDocId(), drillDefinitionList,
							"DOWN", cell.getDrillCtx(), report.getContentid());
				}
			}
		}
	}

	/**
	 * Collects the filters linked to the clicked cell and sends the filter
	 * request to the form targets
	 * */
	public void performFiltering(final int blockId,
			final TableView tableView, final PageZone pageZone,
			final Cell cell, final Table table, final Report report) {
		// On the small device adapter, the block of the current page replaces the given block id.
		// This only happens when the page index is inside the report part sequence. Otherwise the
		// passed blockId is used unchanged.
		int actualBlockID = blockId;
		if (mobiReportHolderMobileAdapter != null
				&& mobiReportHolderMobileAdapter.getReportPartSequence() != null
				&& currentPage < mobiReportHolderMobileAdapter
						.getReportPartSequence().size()) {
			actualBlockID = mobiReportHolderMobileAdapter
					.getReportPartSequence().get(currentPage);
		}
		Form cascade8FormObject = getReportElementLinkingForm(actualBlockID);
		boolean isRightPaneOfSplitter = table.isSectionRP();
		// Names of the selected sections' parents plus the current section. A form object whose
		// element name is in this list adds no single-object filter. Filled only for a table in
		// the right pane of a splitter.
		ArrayList<String> arSectionNamesAdded = new ArrayList<String>();
		if (isRightPaneOfSplitter && sectionContent != null) {
			List<MetaData> selSection = sectionContent.getSelSectionIds();
			if (selSection != null) {
				for (int selectedSectionCount = 0; selectedSectionCount < selSection
						.size(); selectedSectionCount++) {
					arSectionNamesAdded.add(selSection
							.get(selectedSectionCount).getParentSectionName());
				}
			}
			// Added even when there are no selected section ids, so the current section is always
			// excluded in a splitter.
			arSectionNamesAdded.add(sectionContent.getCurSelSectionName());
		}

		ArrayList<FilterElement> filterElements = new ArrayList<FilterElement>();
		ArrayList<PageZoneElement> formOrSectionObject = null;
		// Without a linking form for the block, no filters are collected and no request is sent.
		if (cascade8FormObject != null) {
			formOrSectionObject = new ArrayList<PageZoneElement>();
			FormObject formObject = cascade8FormObject.getFormObject();
			PageZoneElement pzeTemp = null;
			if (tableView.getTableType() == 107) {// crosstab
				if (!isRightPaneOfSplitter) {// not a Splitter
					for (PageZoneElement pageZoneElement : pageZone
							.getPageZoneElements()) {
						// Block ids are stored as strings. A non-numeric id throws
						// NumberFormatException here.
						if (Integer.parseInt(pageZoneElement.getBlockId()) == actualBlockID) {
							pzeTemp = pageZoneElement;
							break;
						}
					}
				} else {// if splitter
					for (PageZoneElement pageZoneElement : pageZone
							.getPageZoneElements()) {
						if (pageZoneElement.getEleType().equals("section")) {
							formOrSectionObject.add(pageZoneElement);
						}
					}
				}
				if (formObject.getElementId() != null) {// Normal Object in
														// crosstab normal as
														// well as splitter
														// table
					if (!cell.isHeader()) {// Crosstab data cell or
											// NumberCell
						List<Row> headerRowList = table.getHeaderRows();
						// Header rows are scanned in order. The loop stops at the first row that
						// yields any filter (see the break below).
						for (int headerRowCounter = 0; headerRowCounter < headerRowList
								.size(); headerRowCounter++) {
							Row headerRow = headerRowList.get(headerRowCounter);
							List<Cell> headerCellList = headerRow.getCells();
							if (!isRightPaneOfSplitter && pzeTemp != null) {// not
																			// a
																			// Splitter
								for (int headerCellCounter = 0; headerCellCounter < headerCellList
										.size(); headerCellCounter++) {
									Cell headerCell = headerCellList
											.get(headerCellCounter);
									if (cell.getColIndex() == headerCell
											.getColIndex()) {
										formFiltersSingleObject(pzeTemp, headerCell,
												formObject,
												cascade8FormObject,
												filterElements, table);
									}
								}

							} else {// if Splitter
								// Also reached for a non-splitter table whose block has no page
								// zone element. There the section list is empty, so nothing is
								// added.
								if (!arSectionNamesAdded.contains(formObject.getElementName())) {
									for (PageZoneElement sectionObject : formOrSectionObject) {
										if (filterElements.isEmpty()) {
											formFiltersSingleObjectForSection(
													sectionObject,
													headerCellList,
													formObject,
													cascade8FormObject,
													filterElements, table,
													actualBlockID, cell, false, true);
										} else {
											break;
										}
									}
								}
							}
							if (!filterElements.isEmpty()) {
								break;
							}
						}
						// Used only when no column header matched. The loop below stops at the
						// first header cell of the clicked row that produces a filter.
						if (filterElements.isEmpty()) {// fall back to the
														// header cells of the
														// clicked row
							List<Cell> cellList = tableView.getTableRow()
									.getRow().getCells();
							if (!isRightPaneOfSplitter && pzeTemp != null) {// not
																			// a
																			// Splitter
								for (int cellCtr = 0; cellCtr < cellList.size()
										&& filterElements.isEmpty(); cellCtr++) {
									if (cellList.get(cellCtr).isHeader()) {
										formFiltersSingleObject(pzeTemp,
												cellList.get(cellCtr),
												formObject,
												cascade8FormObject,
												filterElements, table);
									}
								}
							} else {// if Splitter
								if (!arSectionNamesAdded.contains(formObject.getElementName())) {
									for (PageZoneElement sectionObject : formOrSectionObject) {
										if (filterElements.isEmpty()) {
											formFiltersSingleObjectForSection(
													sectionObject, cellList,
													formObject,
													cascade8FormObject,
													filterElements, table,
													actualBlockID, cell, true, false);
										} else {
											break;
										}
									}
								}
							}
						}
					} else if (cell.getText() != null) {// Header
														// cell
														// in
														// crosstab
														// table
														// on
														// which
														// user
														// has
														// clicked
						if ((table.getNumCols() - 1 == 1
								&& cell.getColIndex() == 1)
								|| (table.getNumRows() - 1 == 1 && cell
										.getColIndex() == 0)) {
							;// Do nothing
						} else {
							if (!isRightPaneOfSplitter && pzeTemp != null) {// non
																			// splitter
																			// table
								formFiltersSingleObject(pzeTemp, cell,
										formObject, cascade8FormObject,
										filterElements, table);
							} else {
								if (!arSectionNamesAdded.contains(formObject.getElementName())) {
									for (PageZoneElement sectionObject : formOrSectionObject) {
										if (filterElements.isEmpty()) {
											formFiltersSingleObjectForSection(
													sectionObject, cell,
													formObject,
													cascade8FormObject,
													filterElements, table,
													actualBlockID);
										} else {
											break;
										}
									}
								}
							}
						}
					}

				} else {// Object without element id in crosstab normal as
						// well as splitter table
					if (cell.isHeader()) {// header
						// Splitter tables and blocks without a page zone element are skipped
						// entirely for objects without an element id.
						if (cell.getText() == null
								|| (table.getNumCols() - 1 == 0 && cell.getColIndex() == 1)
								|| (table.getNumRows() - 1 == 1 && cell
										.getColIndex() == 0)
								|| isRightPaneOfSplitter || pzeTemp == null) {
							;// Do nothing
						} else {
							if (table.getNumCols() - 1 < 1) {// only one row is
																// exist , no
																// column
																// header
								for (PageZoneElement sectionObject : formOrSectionObject) {
									if (filterElements.isEmpty()) {
										formFiltersAllObjectForSection(
												sectionObject, cell,
												formObject, cascade8FormObject,
												filterElements, table, actualBlockID, arSectionNamesAdded);
									} else {
										break;
									}
								}

							} else {
								List<Row> headerRowList = table.getHeaderRows();
								for (int headerRowCounter = 0; headerRowCounter < headerRowList
										.size(); headerRowCounter++) {
									Row headerRow = headerRowList
											.get(headerRowCounter);
									List<Cell> headerCellList = headerRow
											.getCells();
									if (!isRightPaneOfSplitter && pzeTemp != null) {// not
																					// a
																					// Splitter
										for (int headerCellCounter = 0; headerCellCounter < headerCellList
												.size(); headerCellCounter++) {
											Cell headerCell = headerCellList
													.get(headerCellCounter);
											if (cell.getColIndex() == headerCell
													.getColIndex()) {
												formFiltersAllObject(pzeTemp,
														headerCell,
														cascade8FormObject,
														filterElements, table, arSectionNamesAdded);
											}
										}

									} else {// if Splitter
										for (PageZoneElement sectionObject : formOrSectionObject) {
											if (filterElements.isEmpty()) {
												formFiltersAllObjectForSection(
														sectionObject,
														headerCellList,
														formObject,
														cascade8FormObject,
														filterElements, table,
														actualBlockID, cell, false,
														true, arSectionNamesAdded);
											} else {
												break;
											}
										}
									}
								}
								if (filterElements.isEmpty()) {
									List<Cell> cellList = tableView
											.getTableRow().getRow().getCells();
									for (int cellCtr = 0; cellCtr < cellList
											.size(); cellCtr++) {
										if (cellList.get(cellCtr).isHeader()) {
											// pzeTemp is non-null and the table is not a splitter
											// here, because the check above returns early
											// otherwise.
											formFiltersAllObject(pzeTemp,
													cellList.get(cellCtr),
													cascade8FormObject,
													filterElements, table, arSectionNamesAdded);
										}
									}
								}
							}
						}

					} else {// Cell other than header
						if (table.getNumCols() - 1 < 1) {// only one row is
															// exist ,no column
															// header
							// No Need to do any thing here
						} else {
							List<Row> headerRowList = table.getHeaderRows();
							for (int headerRowCounter = 0; headerRowCounter < headerRowList
									.size(); headerRowCounter++) {
								Row headerRow = headerRowList
										.get(headerRowCounter);
								List<Cell> headerCellList = headerRow
										.getCells();
								if (!isRightPaneOfSplitter && pzeTemp != null) {// not
																				// a
																				// Splitter
									for (int headerCellCounter = 0; headerCellCounter < headerCellList
											.size(); headerCellCounter++) {
										Cell headerCell = headerCellList
												.get(headerCellCounter);
										if (cell.getColIndex() == headerCell
												.getColIndex()) {
											formFiltersAllObject(pzeTemp,
													headerCell,
													cascade8FormObject,
													filterElements, table, arSectionNamesAdded);
										}
									}

								} else {// if Splitter
									for (PageZoneElement sectionObject : formOrSectionObject) {
										if (filterElements.isEmpty()) {
											formFiltersAllObjectForSection(
													sectionObject,
													headerCellList,
													formObject,
													cascade8FormObject,
													filterElements, table,
													actualBlockID, cell, false, true, arSectionNamesAdded);
										} else {
											break;
										}
									}
								}
							}

						}

						// Row header filters are collected in a separate list. That way the column
						// header filters found above do not stop this search, which checks for
						// emptiness. They are appended after the column filters.
						ArrayList<FilterElement> filterElementsForRowHeader = new ArrayList<FilterElement>();
						// A data cell only gets row header filters when the table has more than
						// two rows.
						if (table.getNumRows() - 1 > 1) {// check for multiple
															// rows
							// cell other than header should have single or
							// multiple row dim
							List<Cell> cellList = tableView.getTableRow()
									.getRow().getCells();
							if (!isRightPaneOfSplitter && pzeTemp != null) {// not
																			// a
																			// Splitter
								for (int cellCtr = 0; cellCtr < cellList.size(); cellCtr++) {
									if (cellList.get(cellCtr).isHeader()) {
										formFiltersAllObject(pzeTemp,
												cellList.get(cellCtr),
												cascade8FormObject,
												filterElementsForRowHeader,
												table, arSectionNamesAdded);
									}
								}
							} else {// if Splitter
								for (PageZoneElement sectionObject : formOrSectionObject) {
									if (filterElementsForRowHeader.isEmpty()) {
										formFiltersAllObjectForSection(
												sectionObject, cellList,
												formObject, cascade8FormObject,
												filterElementsForRowHeader,
												table, actualBlockID, cell, true,
												false, arSectionNamesAdded);
									} else {
										break;
									}
								}
							}
						}
						if (!filterElementsForRowHeader.isEmpty()) {// Add row
																	// header
																	// filters
																	// if
																	// present
							filterElements.addAll(filterElementsForRowHeader);
						}
					}
				}
			} else {// Normal/Splitter Table
				if (cell.isHeader()) {// header cell in normal/splitter table
									  // on
									  // which user has clicked

				} else if (cell.getText() != null
						&& (!cell.getText().equals("") && !cell.getText().equals("Discontinued"))
						&& (!cell.getText().contains("#")) && formObject != null) {// Data
																	   // cell
																	   // in
																	   // normal/splitter
																	   // table
																	   // on
																	   // which
																	   // user
																	   // has
																	   // clicked
					if (!isRightPaneOfSplitter) {// not a Splitter
						for (PageZoneElement pageZoneElement : pageZone
								.getPageZoneElements()) {
							if (Integer.parseInt(pageZoneElement.getBlockId()) == actualBlockID) {
								pzeTemp = pageZoneElement;
								break;
							}
						}
					} else {// if Splitter
						for (PageZoneElement pageZoneElement : pageZone
								.getPageZoneElements()) {
							if (pageZoneElement.getEleType().equals("section")) {
								formOrSectionObject.add(pageZoneElement);
							}
						}
					}
					if (formObject.getElementId() != null) {// Normal Object in
															// normal table as
															// well as splitter
															// table
						List<Cell> cellList = tableView.getTableRow().getRow()
								.getCells();
						if (!isRightPaneOfSplitter && pzeTemp != null) {// not a
																		// Splitter
							for (int cellCtr = 0; cellCtr < cellList.size()
									&& filterElements.isEmpty(); cellCtr++) {
								// Stops at the first cell of the clicked row that produces a
								// filter. Cells with null text are skipped.
								if (cellList.get(cellCtr).getText() != null){

									formFiltersSingleObject(pzeTemp,
											cellList.get(cellCtr), formObject,
											cascade8FormObject, filterElements,
											table);
								}
							}
						} else {// if Splitter
							if (!arSectionNamesAdded.contains(formObject.getElementName())) {
								for (PageZoneElement sectionObject : formOrSectionObject) {
									if (filterElements.isEmpty()) {
										formFiltersSingleObjectForSection(
												sectionObject, cellList,
												formObject, cascade8FormObject,
												filterElements, table, actualBlockID,
												cell, false, false);
									} else {
										break;
									}
								}
							}
						}
					} else {// Section Object added and Normal Object in normal
							// table as well as splitter table
						if (!isRightPaneOfSplitter) {// not a Splitter
							// Without a matching page zone element for the block, no filter is
							// built in a non-splitter table.
							if (pzeTemp != null) {
								getSubElementsForAllObjects(pzeTemp,
										tableView, filterElements,
										cascade8FormObject, arSectionNamesAdded);
							}
						} else {// if Splitter
							for (PageZoneElement sectionObject : formOrSectionObject) {
								if (filterElements.isEmpty()) {
									getSubElementsForSection(sectionObject,
											tableView, filterElements,
											cascade8FormObject, actualBlockID, arSectionNamesAdded);
								} else {
									break;
								}
							}
						}
					}
				}
			}
		}
		// The request is sent only when at least one filter was built from the clicked cell.
		if (!filterElements.isEmpty() && cascade8FormObject != null) {
			try {
				ArrayList<FormTarget> formTargets = cascade8FormObject
						.getFormTargets();
				HashMap<Integer, ArrayList<FilterElement>> filtersForDDOpt = new HashMap<Integer, ArrayList<FilterElement>>();
				for (FormTarget formTarget : formTargets) {
					ArrayList<FilterElement> filtersList = new ArrayList<FilterElement>();
					// Document filters come from the honeycomb adapter when it exists, else from
					// the small device adapter.
					for (final FilterElement docFilterOb : (mobiReportHolderAdapter == null) ? mobiReportHolderMobileAdapter
							.getDocument().getFilterElements() : mobiReportHolderAdapter
							.getDocument().getFilterElements()) {
						// Filters that came from this same form are left out, so the new selection
						// is not sent twice.
						if (!docFilterOb.getCustomId().equals(
								cascade8FormObject.getElementId())) {
							// A document filter is kept for a target when it belongs to the
							// target's block, or when the target is the current page zone's block.
							if (formTarget.getBlockId().equals(
									docFilterOb.getBlockId())
									|| formTarget.getBlockId().equals(
											getPagezone().getBlockId())) {
								// Fills the document filter's own value list in place from its
								// selected values. The change stays on the shared document object.
								if (docFilterOb.getValues().isEmpty()) {
									docFilterOb.getValues().addAll(
											docFilterOb.getSelectedValues());
								}
								filtersList.add(docFilterOb);
							}
						}
					}
					// Keyed by numeric target block id. Two targets with the same block id keep
					// only the later list.
					filtersForDDOpt.put(Integer.parseInt(formTarget.getBlockId()),
							filtersList);
				}
				ArrayList<String> objectUIDs = new ArrayList<String>();
				objectUIDs.add(cascade8FormObject.getElementId());
				sendFilterDocRequest(report.getContentid(), report.getName(),
						filterElements, formTargets, objectUIDs, false, 0,
						filtersForDDOpt, pageZone, isHasSection(), null, true);
			} catch (UnsupportedEncodingException e) {
				mLogger.e(TAG, Arrays.toString(e.getStackTrace()));
			}
		}
	}

	public void performFullScreen() {
		// Only the child views the pager currently holds are visited, not every report part.
		int reportPartsCount = viewPager.getChildCount();
		// Kept in the field so the page acted on stays known after this call.
		actionOnReportPartPageNo = viewPager.getCurrentItem();
		for (int i = 0; i < reportPartsCount; i++) {
			CustomFrameLayout customFrameLayout = (CustomFrameLayout) viewPager
					.getChildAt(i);
			// The child whose page number matches the current item goes full screen. Every other
			// held child is redrawn with false.
			if (customFrameLayout.getPageNo() == actionOnReportPartPageNo) {
				executeFS(customFrameLayout);
			} else {
				callRedraw(i, false);
			}
		}

	}

    public void processDocDataRequest(final String docId) {
        // Sets the shared instance flag before any DB parsing, and marks the pending request as
        // handled.
        MobiDbUtility.setInstanceDoc(isInstanceDoc);
        isDocDataPending = false;
        /**
         * Parses DB to generate ReportLists from DB.
         */
        sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), docId);
        reportMetadatas = sqLiteDBParsing.getReports();
        // Collect the report names; a missing name is shown as an empty one.
        ArrayList<String> reportNames = new ArrayList<String>();
        String reportName = null;
        for (MetaData reportData : reportMetadatas) {
            // An entry is always added, even for a null name, so reportNames keeps the same index
            // as reportMetadatas. The spinner position and indexOf both rely on that.
            if (reportData.getName() == null) reportName = "";
            else reportName = reportData.getName();
            reportNames.add(reportName);
        }
        // With no reports, an error dialog is shown and the spinner is never set up.
        // commitAllowingStateLoss lets the dialog be added even after state was saved.
        if (reportMetadatas.size() == 0) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            reportMetadataErrDlg = new ErrorDialogFragment(getApplicationContext(),
                    getResources().getString(R.string.mob06021));
            ft.add(reportMetadataErrDlg, "err_dlg");
            ft.commitAllowingStateLoss();
        } else {
            /**
             * Get Index of Active Report if ActiveReportName is Provided
             */
            if (!"".equals(currentReportName)) {
                // indexOf returns -1 when no report has this name, and the first match when names
                // repeat. Null names were stored as "" above, so positions still line up with
                // reportMetadatas.
                activeReportIndex = reportNames.indexOf(currentReportName);
            }

            /**
             * If Invalid ReportName is Provided Use first report as Active Report.
             */
            if (activeReportIndex >= reportMetadatas.size() || activeReportIndex < 0) {
                activeReportIndex = 0;
            }
            // Rebuilt with the activity context and the field this.docId, not the docId parameter
            // used above.
            sqLiteDBParsing = new SQLiteDBParsing(this, this.docId);
            /**
             * Set up the menu options
             */
            setMenuOptions(menu);

            /**
             * Binds the data from report metadata list to the spinner.
             */
            ArrayAdapter<String> reportListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, reportNames);

            final ActionBar ab = getActionBar();
            ab.setDisplayHomeAsUpEnabled(true);

            /**
             * Spinner in Actionbar
             */
            LayoutInflater mInflater = getLayoutInflater();
            View v = mInflater.inflate(R.layout.report_custom_view, null);
            if (UIUtility.isHoneycombTablet(getApplicationContext()))
                ab.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
            else
                ab.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

            reportListAdapter.setDropDownViewResource(R.layout.spinner_dropdown_actionbar);

            if (reportSpinner == null) {
                // Runs only on the first call, while no spinner exists yet. The XOR with
                // DISPLAY_SHOW_CUSTOM as the mask flips only the custom-view bit, so if it starts
                // off it is turned on. Repeating this on later calls would flip it back off.
                ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
            }

            reportSpinner = (Spinner) v.findViewById(R.id.reportspinner);
            TextView title = (TextView) v.findViewById(R.id.documentname);

            if (docName != null) {
                title.setText(docName);
            }
            reportSpinner.setAdapter(reportListAdapter);
            if (reportMetadatas.size() > 0)
                reportSpinner.setSelection(activeReportIndex);

            /**
             * Switches between reports based on user Selection
             */
            reportSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           final int reportSelected, final long id) {
                    Utility.recordEndToEndTime("ReportNavigationStep", "ReportNavigationStepTotal");
                    Utility.clearHierDataCache(mActivity.getApplicationContext());
                    MetaData reportpart = null;
                    reportpart = reportMetadatas.get(reportSelected);

                    // Sample documents skip the connection lookup, so the cast to BOEConnection
                    // happens only for server documents.
                    boolean isReportByReportEnabledInBO = !isSampleDocument ? ((BOEConnection) ((MobiContext) getApplicationContext()).getConnDtl()).isReportByReportDownloadEnabled((MobiContext) getApplicationContext())
                            : false;

                    // Report-by-report download applies only to live, non-snapshot documents. If
                    // this report is missing and at least one other is already downloaded, the
                    // report is fetched and this pass ends early. If none is recorded yet, this
                    // report is only marked as downloaded.
                    if (isReportByReportEnabledInBO && !isSnapshotArtifact && !MobiDbUtility.isDocFromOffline()) {
                        if (!Utility.isReportDownloaded("" + reportpart.getContentid())) {
                            if (Utility.getReportDownloadedCount() != 0) {
                                resetReportLevelParam(); // Initializing base
                                // level params
                                downloadReport(reportSelected, null, false);
                                // Makes the small-device branch treat the next selection as a
                                // newly chosen report.
                                activeReportDownloaded = true;
                                return;
                            } else
                                Utility.addReportDownloaded("" + reportpart.getContentid());
                        }
                    }

                    // Both adapters are dropped so only the one rebuilt for the chosen layout
                    // stays referenced.
                    if (mobiReportHolderAdapter != null) {
                        mobiReportHolderAdapter = null;
                    }
                    if (mobiReportHolderMobileAdapter != null) {
                        mobiReportHolderMobileAdapter = null;
                    }
                    isFullScreenMode = sqLiteDBParsing.isSectionReport(reportpart.getContentid());
                    if (UIUtility.isHoneycombTablet(getApplicationContext())
                            && (isMobileDesignCategory || isSampleDocument || isFullScreenMode)) {
                        // The previous report's state is cleared only when switching reports.
                        // Reselecting the same report keeps the full-screen part and section
                        // choice.
                        if (activeReportIndex != reportSelected) {
                            isReportPartFullScreen = false;
                            actionOnReportPartId = -1;
                            isReportSelected = true;
                            selectedSectionId = -1;

                            reportElementLinkingForm.clear();

                            if (viewPager != null) {
                                viewPager.setSwipEnabled(true);
                                LinearLayout pagerFooter = (LinearLayout) findViewById(R.id.mobi_report_holder_pager_footer);
                                pagerFooter.setVisibility(LinearLayout.VISIBLE);
                            }
                        }
                        currentReportName = reportpart.getName();

                        sqLiteDBParsing.reset();
                        getSelectedSectionId();
                        sqLiteDBParsing.setNonMobileDesign(false);

                        ArrayList<MetaData> reportParts = sqLiteDBParsing.getReportParts(reportpart.getContentid());
                        // a section of the current report is selected
                        if (selectedSectionId != -1 && activeReportIndex == reportSelected) {
                            int curSelSectionId = sectionContent.getCurSelSectionPosition();
                            sqLiteDBParsing.setSectionContent(sectionContent);
                            sqLiteDBParsing.resetSectionData(curSelSectionId,
                                    reportpart.getContentid(),
                                    sectionContent.getSectionType());

                            if (sqLiteDBParsing.getSectionContent().getSectionChildList() != null && sqLiteDBParsing.getSectionContent().getSectionChildList().size() > 0) {
                                int index = curSelSectionId;
                                // The stored position can exceed the rebuilt child list, e.g.
                                // position 5 with 3 children. In that case the first stored child
                                // is looked up by content id and name, falling back to index 0.
                                if (sqLiteDBParsing.getSectionContent().getSectionChildList().size() <= curSelSectionId) {
                                    index = 0;
                                    int i = 0;
                                    for (MetaData reportSection : sqLiteDBParsing.getSectionContent().getSectionChildList()) {
                                        if (reportSection.getContentid() == sectionContent.getSectionChildList().get(0).getContentid() && reportSection.getName().equals(sectionContent.getSectionChildList().get(0).getName())) {
                                            index = i;
                                            break;
                                        }
                                        i++;
                                    }
                                }
                                MetaData reportSection = sqLiteDBParsing.getSectionContent().getSectionChildList().get(index);
                                sqLiteDBParsing.setSectionId(reportSection.getId());
                                sqLiteDBParsing.getSectionContent().setCurSelSectionPosition(sectionContent.getCurSelSectionPosition());
                            }
                            // remove all the previously selected report parts. and add all the report parts for the current section
                            sqLiteDBParsing.removeSectionReportParts(reportParts);
                            for (MetaData rpData : sqLiteDBParsing.getReportParts(reportpart.getContentid())) {
                                reportParts.add(rpData);
                            }
                        }
                        // Updated only after the comparisons above, which need the previous index.
                        activeReportIndex = reportSelected;
                        sqLiteDBParsing.parseDB(reportMetadatas.get(reportSelected), reportParts);

                        sectionContent = new SectionContent();
                        setSectionContent(sqLiteDBParsing.getSectionContent());
                        if (sectionContent.getSectionChildList().size() > 0) {
                            menu.findItem(R.id.sections).setVisible(true);
                        } else {
                            menu.findItem(R.id.sections).setVisible(false);
                        }

                        AutoLayoutHandler layoutHandler = getLayout(reportParts, reportpart.getContentid(), false);
                        mobiReportHolderAdapter = new MobiReportHolderHoneycombAdapter(MobiReportHolder.this, layoutHandler, sqLiteDBParsing, MobiReportHolder.this.docId);
                        // Orientation is unlocked for the tablet view.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                        // Filters are collected afresh for each report.
                        reportForms.clear();
                        hasReportFilters = false;
                        checkForFilters(0);

                        // Initializing ViewPager
                        viewPager = (CustomViewPager) findViewById(R.id.mobi_report_pager);
                        // Theme 0 uses a white background; any other value uses black.
                        if (theme == 0)
                            viewPager.setBackgroundColor(Color.WHITE);
                        else
                            viewPager.setBackgroundColor(Color.BLACK);
                        // The page number from the URL goes through Integer.parseInt, which throws
                        // NumberFormatException for non-numeric text.
                        if (isSAPURL && HomeStartUpActivity.getCustomURL().getReportPageNumber() != null) {
                            currentPage = Integer.parseInt(HomeStartUpActivity.getCustomURL().getReportPageNumber());
                        } else if (sapBIReportPartId != -1) {
                            // Set the page for corresponding report part.
                            boolean isFound = false;
                            // Finds the first page holding a bound with id sapBIReportPartId.
                            // Bounds with a non-null getSpannedFor are skipped. isFound carries
                            // the break out of all three loops.
                            for (int pageNo = 0; pageNo < layoutHandler.getPageInfos().size(); pageNo++) {
                                for (ArrayList<ReportPartBound> elementInstancesInALine : layoutHandler.getPageInfos().get(pageNo).getLines()) {
                                    for (ReportPartBound rpElementInstance : elementInstancesInALine) {
                                        if (rpElementInstance.getSpannedFor() == null) {
                                            if (rpElementInstance.getId() == sapBIReportPartId) {
                                                currentPage = pageNo;
                                                actionOnReportPartPageNo = currentPage;
                                                actionOnReportPartId = rpElementInstance.getKey();
                                                isReportPartFullScreen = true;
                                                isFound = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (isFound) {
                                        break;
                                    }
                                }
                                if (isFound) {
                                    break;
                                }
                            }
                        }
                        viewPager.setAdapter(mobiReportHolderAdapter);

                        // A newly selected report keeps the page the adapter starts on. The flag
                        // is cleared so later passes restore currentPage.
                        if (!isReportSelected)
                            viewPager.setCurrentItem(currentPage);
                        else {
                            isReportSelected = false;
                        }
                        // Initializing Viewpager Footers
                        pageNumberBtn = (Button) findViewById(R.id.report_page_number);
                        next_page = (Button) findViewById(R.id.next);
                        prev_page = (Button) findViewById(R.id.prev);

                        // Read back from the pager because setCurrentItem may have been skipped
                        // above.
                        currentPage = viewPager.getCurrentItem();
                        next_page.setVisibility(View.VISIBLE);
                        prev_page.setVisibility(View.VISIBLE);
                        if (isSAPURL) {
                            openSectionsForSAPBIUrl(false);
                        } else if (isSnapshotArtifact) {
                            openSectionsForSnapShot(false, 0);
                        }

                        // Next is hidden on the last page or when there is a single page, e.g. 3
                        // pages at index 2. Prev is hidden on page 0.
                        if (currentPage >= mobiReportHolderAdapter.getCount() - 1
                                || mobiReportHolderAdapter.getCount() == 1)
                            next_page.setVisibility(View.GONE);
                        if (currentPage < 1)
                            prev_page.setVisibility(View.GONE);

                        next_page.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utility.recordEndToEndTime("NextPageNavigationStep", "NextPageNavigationTotal");
                                prev_page.setVisibility(View.VISIBLE);
                                if (currentPage == mobiReportHolderAdapter.getCount() - 1)
                                    next_page.setVisibility(View.GONE);
                                int currentitem = viewPager.getCurrentItem();
                                viewPager.setCurrentItem(currentitem + 1);
                                Utility.stopTimeRecording("NextPageNavigationStepTotal");
                            }
                        });

                        prev_page.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utility.recordEndToEndTime("PreviousPageNavigationStep", "PreviousPageNavigationTotal");
                                next_page.setVisibility(View.VISIBLE);
                                if (currentPage == 1)
                                    prev_page.setVisibility(View.GONE);
                                // Relies on currentPage being kept in step with the pager by
                                // onPageScrolled.
                                viewPager.setCurrentItem(currentPage - 1);
                                Utility.stopTimeRecording("PreviousPageNavigationStepTotal");
                            }
                        });

                        // An adapter with no pages still shows "1/1". Otherwise the label is
                        // 1-based, e.g. index 0 of 4 pages gives "1/4".
                        if (mobiReportHolderAdapter.getCount() == 0) {
                            pageNumberBtn.setText(getResources().getString(R.string.page) + " 1/1");
                        } else {
                            pageNumberBtn.setText(getResources().getString(R.string.page)
                                    + " "
                                    + (viewPager.getCurrentItem() + 1) + "/" + mobiReportHolderAdapter.getCount());
                        }

                        viewPager
                                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageSelected(int arg0) {

                                    }

                                    @Override
                                    public void onPageScrolled(int position,
                                                               float positionOffset, int positionOffsetPixels) {

                                        // onPageSelected is empty, so the label and buttons are
                                        // refreshed here during every scroll. The null checks
                                        // cover adapters dropped when a report switch starts.
                                        if (pageNumberBtn != null && viewPager != null && mobiReportHolderAdapter != null) {
                                            if (mobiReportHolderAdapter.getCount() == 0)
                                                pageNumberBtn.setText(getResources().getString(R.string.page) + " 1/1");
                                            else
                                                pageNumberBtn.setText(getResources().getString(R.string.page)
                                                        + " "
                                                        + (viewPager.getCurrentItem() + 1) + "/" + mobiReportHolderAdapter.getCount());
                                            currentPage = viewPager.getCurrentItem();
                                            next_page.setVisibility(View.VISIBLE);
                                            prev_page.setVisibility(View.VISIBLE);
                                            if (currentPage == 0)
                                                prev_page.setVisibility(View.GONE);
                                            if (currentPage >= mobiReportHolderAdapter
                                                    .getCount() - 1 || mobiReportHolderAdapter.getCount() == 1)
                                                next_page.setVisibility(View.GONE);
                                            if (currentPage == mobiReportHolderAdapter
                                                    .getCount() - 1)
                                                next_page.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int arg0) {

                                    }
                                });
                    } else {
                        // Show the selected report through the small device view.
                        if (reportMetadatas.size() > 0) {
                            // Captured before activeReportIndex is overwritten so the small-device
                            // view knows which report it is leaving.
                            int previousReportIndex = activeReportIndex;
                            //Re initialize the Selected seciton to -1 when the change has happened.
                            if (activeReportIndex != reportSelected) {
                                selectedSectionId = -1;
                                isReportSelected = true;
                            }
                            if (activeReportDownloaded) {
                                isReportSelected = true;
                                activeReportDownloaded = false;
                            }
                            activeReportIndex = reportSelected;
                            reportSelectedForSmallDevice(reportSelected, previousReportIndex);
                        }
                    }
                    // The thumbnail is made only once, the first time report 0 is selected.
                    if (reportSelected == 0 && isFirstReportViewed) {
                        createThumbnail();
                        isFirstReportViewed = false;
                    }
                    Utility.stopTimeRecording("ReportNavigationStepTotal");
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // Small devices render the active report directly here, not only through the spinner
            // listener.
            if (!UIUtility.isHoneycombTablet(mActivity
                    .getApplicationContext())) {
                if (reportMetadatas.size() > 0) {
                    reportSelectedForSmallDevice(activeReportIndex, activeReportIndex);
                }
            }
        }
        // The document is added to home only when it comes from offline storage and the target is
        // not offline.
        if (isSourceOffline && !isTargetOffline)
            try {
                // Keeps the IOException handler below valid.
                if (false) {
                    throw (IOException) null;
                }
                addDocumentToHome(false);
            } catch (IOException e) {
                MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        setHierarchyAction(false);
    }

	/**
	 * Event Handler for cancel button in prompts layout
	 *
	 */

	public void promptsCancelClick() {
		// A cancelled refresh throws away the database the refresh built and restores the "_temp"
		// copy made before it, then reloads the document. Otherwise the activity just closes.
		if (isRefreshReport) {
			sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), docId);
			sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
			sqLiteDBHandler.closeSQLiteDB();
			sqLiteDBParsing.getSqLiteDBHandler().deleteDB();
			sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
			boolean isDocFromOffline = MobiDbUtility.isDocFromOffline();
			String docLocation;
			if (isInstanceDoc) {
				if (isDocFromOffline)
					docLocation = "/offline/instance";
				else
					docLocation = "/instance";
			} else if (isSnapshotArtifact)
				docLocation = "/snapshot";
			else if (isDocFromOffline)
				docLocation = "/offline";
			else
				docLocation = "/online";

			long cnnId = ((MobiContext) getApplicationContext()).getConnDtl().getId();

			// The database path is <database dir>/<connection id><location>/<docId>; instance
			// documents add "_<instance id>" to the docId below. The location comes from
			// MobiDbUtility's current offline state, not the isDocFromOffline field.
			File documentName = new File(getDatabasePath(docId).getParent() + "/" + cnnId + docLocation);
			String docDbPath = documentName.getAbsolutePath() + "/" + docId;
			if (isInstanceDoc) {
				docDbPath = docDbPath + "_" + MobiDbUtility.getInstanceId();
			}
			// A snapshot is stored as a directory and is removed recursively. Other documents are
			// single databases.
			if (isSnapshotArtifact) {
				File file = new File(docDbPath);
				FileUtility.removeDirectory(file);
			} else {
				deleteDatabase(docDbPath);
			}
			File tempDocDbFile = new File(getDatabasePath(docId + "_temp").getParent() + "/" + cnnId + docLocation);
			String tempDocDbpath = tempDocDbFile.getAbsolutePath() + "/" + ((isInstanceDoc) ? docId + "_" + MobiDbUtility.getInstanceId() : docId) + "_temp";
			File tempDb = new File(tempDocDbpath);
			if (tempDb.exists()) {
				// strip the "_temp" suffix to restore the original database
				int index = tempDocDbpath.length() - 5;
				// For example, ".../7/online/D1_temp" becomes ".../7/online/D1".
				String docDbpath = tempDocDbpath.substring(0, index);
				tempDb.renameTo(new File(docDbpath));
			}
			// The drill, filter, ROO and hierarchy flags saved before the refresh are handed back
			// to MobiDbUtility. Each flag is only ever set to true here, never cleared.
			MobiDbUtility.setArePromptsApplied(false);
			if (isDocdrilled) {
				MobiDbUtility.setDocDrilled(true);
			}
			if (isDocDrilledOnce) {
				MobiDbUtility.setDocDrilledOnce(true);
			}
			if (isDocFiltered) {
				MobiDbUtility.setDocFiltered(true);
			}
			if (isDocFilteredOnce) {
				MobiDbUtility.setDocFilteredOnce(true);
			}
			if (isROO) {
				MobiDbUtility.setROO(true);
			}
			if (isHierarchyEnabled) {
				MobiDbUtility.setHierarchyEnabled(true);
			}
			if (isHierarchyEnabledOnce) {
				MobiDbUtility.setHierarchyEnabledOnce(true);
			}
			// The saved copies are reset so a later cancel does not restore stale state.
			isDocdrilled = false;
			isDocDrilledOnce = false;
			isHierarchyEnabled = false;
			isHierarchyEnabledOnce = false;
			isDocFiltered = false;
			isDocFilteredOnce = false;
			isROO = false;
			sqLiteDBParsing = null;
			// The parser must be reopened on the restored database before the document is
			// reloaded.
			sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), docId);
			processDocDataRequest(docId);
		} else {
			SQLiteDBParsing sqLitedbParing = new SQLiteDBParsing(getApplicationContext(), docId);
			if (isDocFromOffline) {
				if (MobiDbUtility.isROO()) {
					sqLitedbParing.getSqLiteDBHandler().closeSQLiteDB();
					sqLitedbParing.getSqLiteDBHandler().deleteDB();
					sqLitedbParing.getSqLiteDBHandler().resetHandler();
				}
			} else {
				// The online folder is cleared only when no other opened document is still on the
				// stack.
				if (((MobiContext) getApplicationContext()).sizeOfOpenDocStack() <= 0) {
					clearOnlineFolder();
				}
			}
			MobiDbUtility.setROO(false);
			finish();
		}
	}


	public void redrawLayout(final ArrayList<MetaData> chartMetaDataList, final int currentPageNoforFullScreen,
							 final boolean isReportPartFullScreen,
							 final int reportPartId, int sectionID) {
		removeFullScreenMode();
		AutoLayoutHandler newLayoutHandler = null;
		// When the section starts on a new page, its section report parts get their own layout,
		// and those pages are appended after the pages of the other parts. If there are only
		// section parts, one layout covers the whole list.
		if (sqLiteDBParsing.getDocument().getReport().isStartOnNewPageEnabledForSectionId(sectionID) && !isReportPartFullScreen) {
			ArrayList<MetaData> sectionAddedByCrossTabRPList = new ArrayList<MetaData>();
			ArrayList<MetaData> otherRPList = new ArrayList<MetaData>();
			for (MetaData metaData : chartMetaDataList) {
				if (metaData.isSectionRP())
					sectionAddedByCrossTabRPList.add(metaData);
				else
					otherRPList.add(metaData);
			}
			if (otherRPList.size() > 0) {
				newLayoutHandler = getLayout(otherRPList, currentPageNoforFullScreen, isReportPartFullScreen);
				AutoLayoutHandler sectionHandler = getLayout(sectionAddedByCrossTabRPList, currentPageNoforFullScreen, isReportPartFullScreen);
				newLayoutHandler.insertPagesFromLayout(sectionHandler);
			} else
				newLayoutHandler = getLayout(chartMetaDataList, currentPageNoforFullScreen, isReportPartFullScreen);
		} else
			newLayoutHandler = getLayout(chartMetaDataList, currentPageNoforFullScreen, isReportPartFullScreen);

		// Existing page views are removed before the adapter is swapped, so old pages do not stay
		// attached to the pager.
		while (viewPager.getChildCount() > 0) {
			viewPager.removeViewAt(0);
		}
		int pages = 0;
		if (mobiReportHolderAdapter != null) {
			mobiReportHolderAdapter.setAutoLayoutHandler(newLayoutHandler);
			pages = mobiReportHolderAdapter.getCount();
			viewPager.setAdapter(mobiReportHolderAdapter);
		} else if (mobiReportHolderMobileAdapter != null) {
			mobiReportHolderMobileAdapter.setAutoLayoutHandler(newLayoutHandler);
			mobiReportHolderMobileAdapter.resetChartMetaDataList();
			pages = mobiReportHolderMobileAdapter.getCount();
			viewPager.setAdapter(mobiReportHolderMobileAdapter);
		}
		ArrayList<PageInfo> pageInfos = newLayoutHandler.getPageInfos();
		// currentPage ends as the index of the first page holding reportPartId. If no page holds
		// it, it ends at the number of pages.
		currentPage = 0;
		if (mobiReportHolderAdapter != null) {
			boolean found = false;
			for (PageInfo pageInfo : pageInfos) {
				for (ArrayList<ReportPartBound> reportPartList : pageInfo.getLines()) {
					for (ReportPartBound reportPartBound : reportPartList) {
						if (reportPartBound.getParentId() == reportPartId) {
							found = true;
							break;
						}
					}
					if (found)
						break;
				}
				if (found)
					break;
				currentPage++;
			}
		} else if (mobiReportHolderMobileAdapter != null) {
			boolean found = false;
			int reportPartKey = 0;
			for (PageInfo pageInfo : pageInfos) {
				for (ArrayList<ReportPartBound> reportPartList : pageInfo.getLines()) {
					for (ReportPartBound reportPartBound : reportPartList) {
						if (reportPartBound.getParentId() == reportPartId && reportPartBound.getViewType() != 103) {
							reportPartKey = reportPartBound.getKey();
							found = true;
							break;
						}
					}
					if (found)
						break;
				}
				if (found) {
					break;
				}
			}
			// On small devices, pages follow the report part sequence, so the index is the
			// position of the part's key in that sequence.
			for (int page : mobiReportHolderMobileAdapter.getReportPartSequence()) {
				if (page == reportPartKey) {
					break;
				}
				currentPage++;
			}
		}
		viewPager.setCurrentItem(currentPage);
		int setPageCount;
		// The page label is clamped to the page count. For example, with 3 pages and currentPage 5
		// the label shows 3/3, and with 0 pages it shows 0/0.
		if (mobiReportHolderMobileAdapter != null) {
			if (pages == 0) {
				setPageCount = 0;
			} else {
				setPageCount = currentPage + 1;
			}
			if (setPageCount + 1 > pages) {
				setPageCount = pages;
			}
			mobiReportHolderMobileAdapter.setCurrentPageNumber(currentPage);
		} else {
			setPageCount = currentPage + 1;
		}
		pageNumberBtn.setText(getResources().getString(R.string.page) + " " + setPageCount + "/" + pages);
		next_page.setVisibility(View.VISIBLE);
		prev_page.setVisibility(View.VISIBLE);
		// Next is hidden on the last or only page, and Previous is hidden on the first page.
		if (((currentPage) >= pages - 1) || (pages == 1)) {
			next_page.setVisibility(View.GONE);
		}
		if (currentPage < 1) {
			prev_page.setVisibility(View.GONE);
		}
	}

	/**
	 * Records which report part was acted on, then either acts directly or shows a quick-action
	 * menu at the touch position. Nothing happens unless the part has filters or its page holds
	 * more than one part.
	 */
	public void reportPartAction(final int reportPartId, final int pageNo, boolean isComponentAtHeader, int[] position) {

		actionOnReportPartId = reportPartId;
		actionOnReportPartPageNo = pageNo;
		isActionOnReportPartOnTable = isComponentAtHeader;

		checkForFilters(reportPartId);
		int reportPartListCount = mobiReportHolderAdapter.getReportPartCountOnPage(pageNo);
		if (hasReportPartFilters || reportPartListCount > 1) {
			quickAction = new MobiQuickActions(this, MobiQuickActions.VERTICAL);
			MobiQuickActionsItem reportFilter = new MobiQuickActionsItem(2, getResources().getString(R.string.report_filter), null);
			MobiQuickActionsItem fullScreen = new MobiQuickActionsItem(0, getResources().getString(R.string.full_screen), null);
			MobiQuickActionsItem exitFullScreen = new MobiQuickActionsItem(1, getResources().getString(R.string.exit_full_screen), null);
			boolean hasIntCount = true;
			int intPartCount;
			// In full screen only one part is visible, so it counts as one regardless of the page
			// layout.
			if (isReportPartFullScreen)
				intPartCount = 1;
			else {
				ArrayList<ReportPartBound> reportPartList = new ArrayList<ReportPartBound>();
				for (ArrayList<ReportPartBound> list : mobiReportHolderAdapter.getAutoLayoutHandler().getPageInfos().get(pageNo).getLines())
					reportPartList.addAll(list);

				intPartCount = reportPartList.size();
			}

			// With one part and no full screen, the filter dialog opens directly when filters
			// exist. In full screen without filters, full screen is exited directly.
			if (intPartCount == 1) {

				if (!isReportPartFullScreen) {
					if (hasReportPartFilters) {
						try {
							if (false) {
								throw (UnsupportedEncodingException) null;
							}
							showInputControlDialog(reportPartId);
							mobiReportHolderAdapter.setReportPartActionClicked(false);
						} catch (UnsupportedEncodingException e) {
							mLogger.e(TAG, Arrays.toString(e.getStackTrace()));
						}
					}
					hasIntCount = false;
				} else {
					if (!hasReportPartFilters) {
						Runnable runnable = new Runnable() {
							public void run() {
								exitFullScreen();
								mobiReportHolderAdapter.setReportPartActionClicked(false);
							}
						};
						runOnUiThread(runnable);
						hasIntCount = false;
					} else {
						quickAction.addActionItem(reportFilter, getApplicationContext());
						quickAction.addActionItem(exitFullScreen, getApplicationContext());
						hasIntCount = true;
					}
				}
			} else {
				// With several parts and no filters, the part goes straight to full screen. With
				// filters, a menu offers the filter plus full screen.
				if (!hasReportPartFilters) {
					Runnable runnable = new Runnable() {
						public void run() {
							performFullScreen();
							mobiReportHolderAdapter.setReportPartActionClicked(false);
						}
					};
					runOnUiThread(runnable);
					hasIntCount = false;
				} else {
					quickAction.addActionItem(reportFilter, getApplicationContext());
					quickAction.addActionItem(fullScreen, getApplicationContext());
					hasIntCount = true;
				}
			}
			if (hasIntCount) {
				final int x = position[0] + 15;
				final int y = position[1] + 65;

				quickAction.setOnActionItemClickListener(new MobiQuickActions.OnActionItemClickListener() {
					@Override
					public void onItemClick(final MobiQuickActions source, int pos,
											int actionId) {
						// Action ids match the items built above: 0 is full screen, 1 is exit full
						// screen, 2 is the report filter.
						if (actionId == 1) {
							MobiReportHolder.this.exitFullScreen();
						} else {
							if (actionId == 0) {
								MobiReportHolder.this.performFullScreen();
							} else if (actionId == 2) {
								try {
									if (false) {
										throw (UnsupportedEncodingException) null;
									}
									MobiReportHolder.this.showInputControlDialog(reportPartId);
								} catch (UnsupportedEncodingException e) {
									mLogger.e(TAG, Arrays.toString(e.getStackTrace()));
								}
							}
						}
						// The clicked flag is cleared on every path, including dismissal, so the
						// next tap on a report part is handled.
						mobiReportHolderAdapter.setReportPartActionClicked(false);
					}
				});
				quickAction.setOnDismissListener(new MobiQuickActions.OnDismissListener() {
					@Override
					public void onDismiss() {
						mobiReportHolderAdapter.setReportPartActionClicked(false);
					}
				});
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						quickAction.show(x, y);
					}
				});
			}
		}
	}

	/**
	 * Rebuilds the whole screen for the given report: it parses the report parts, restores the
	 * selected section, lays out the pages and wires the pager controls. It may instead start a
	 * download and return without drawing anything.
	 */
	@SuppressLint("NewApi")
	public void reportSelectedForSmallDevice(int currentReportId,
			int previousReportId) {

		MetaData report = reportMetadatas.get(currentReportId);
		boolean isReportByReporrtDownloadEnabled = false;
		if (!isSampleDocument) {
			BOEConnection boeConnection = (BOEConnection) ((MobiContext) this
					.getApplicationContext()).getConnDtl();
			isReportByReporrtDownloadEnabled = boeConnection
					.isReportByReportDownloadEnabled((MobiContext) this
							.getApplicationContext());
		}
		// With report-by-report download, a report that is not stored yet is downloaded first, and
		// this method stops there. When the downloaded count is still 0, the report is only
		// recorded as downloaded and is shown at once.
		if (isReportByReporrtDownloadEnabled && !isSnapshotArtifact) {
			if (!MobiDbUtility.isDocFromOffline()
					&& !Utility.isReportDownloaded(report.getContentid() + "")) {
				if (Utility.getReportDownloadedCount() != 0) {
					resetReportLevelParam();
					downloadReport(currentReportId, null, false);
					return;
				}
				Utility.addReportDownloaded(report.getContentid() + "");
			}
		}

		// For action 4, a negative page is clamped to the first page.
		if (getAction() == 4 && currentPage < 0) {
			currentPage = 0;
		}
		if (currentReportId < 0) {
			activeReportIndex = 0;
			currentReportId = 0;
		}
		sqLiteDBParsing = new SQLiteDBParsing(this, docId);
		sqLiteDBParsing.reset();
		getSelectedSectionId();

		sqLiteDBParsing.setNonMobileDesign(true);

		ArrayList<MetaData> reportPartsList = sqLiteDBParsing
				.getReportParts(report.getContentid());

		if (isReportSelected) {
			this.reportElementLinkingForm.clear();
		}

		// A selected section is kept only when the same report is drawn again. Switching to
		// another report shows it unsectioned.
		if (selectedSectionId != -1 && currentReportId == previousReportId) {

			int curSelId = sectionContent.getCurSelSectionPosition();
			sqLiteDBParsing.setSectionContent(sectionContent);
			sqLiteDBParsing.resetSectionData(curSelId, report.getContentid(),
					sectionContent.getSectionType());
			if (sqLiteDBParsing.getSectionContent().getSectionChildList() != null
					&& sqLiteDBParsing.getSectionContent().getSectionChildList()
							.size() > 0) {
				// The old position is past the end of the new child list. Find the old first child
				// again by content id and name, or fall back to 0. Example: with 3 children and
				// old position 5, no match gives count 3, which becomes 0.
				if (sqLiteDBParsing.getSectionContent().getSectionChildList()
						.size() <= curSelId) {
					int count = 0;
					for (MetaData metaData : sqLiteDBParsing.getSectionContent()
							.getSectionChildList()) {
						if (metaData.getContentid() == sectionContent
								.getSectionChildList().get(0).getContentid()
								&& metaData.getName().equals(
										sectionContent.getSectionChildList()
												.get(0).getName())) {
							break;
						}
						count++;
					}
					curSelId = count >= sqLiteDBParsing.getSectionContent()
							.getSectionChildList().size() ? 0 : count;
				}
				MetaData metaData = sqLiteDBParsing.getSectionContent()
						.getSectionChildList().get(curSelId);
				int sectionId = metaData.getId();
				sqLiteDBParsing.setSectionId(sectionId);
				sqLiteDBParsing.getSectionContent().setCurSelSectionPosition(
						sectionContent.getCurSelSectionPosition());

			}
			// The unsectioned parts are replaced by the parts of the selected section.
			sqLiteDBParsing.removeSectionReportParts(reportPartsList);
			ArrayList<MetaData> returnList = sqLiteDBParsing
					.getReportParts(report.getContentid());
			for (MetaData contentData : returnList) {
				reportPartsList.add(contentData);
			}	

		}
		sqLiteDBParsing.parseDB(report, reportPartsList);
		// Table actions are keyed as "partContentId:reportContentId". An entry is dropped when the
		// repId of its last action equals this report's content id. An empty action map keeps rId
		// at -1.
		if ((!isSnapshotArtifact && currentReportId != previousReportId)
				|| isReportByReportDownloadProcessed) {
			HashMap<String, LinkedHashMap<Integer, TableAction>> tableActionsMap = ((MobiContext) mActivity
					.getApplication()).getTableActionsMap();
			Iterator<Map.Entry<String, LinkedHashMap<Integer, TableAction>>> tableActionsMapItr = tableActionsMap
					.entrySet().iterator();
			while (tableActionsMapItr.hasNext()) {
				Map.Entry<String, LinkedHashMap<Integer, TableAction>> repIdActions = tableActionsMapItr
						.next();
				for (MetaData metaData : reportPartsList) {
					MetaData r = reportMetadatas.get(currentReportId);
					String repReportPart = metaData.getContentid() + ":" + r.getContentid();
					String key = repIdActions.getKey();
					if (repReportPart.equals(key)) {
						LinkedHashMap<Integer, TableAction> map = tableActionsMap.get(key);
						int rId = -1;
						for (int actionId : map.keySet()) {
							TableAction t = map.get(actionId);
							rId = t.getRepId();
						}
						if (rId == r.getContentid()) {
							// Removing through the iterator avoids a
							// ConcurrentModificationException on the map being walked.
							tableActionsMapItr.remove();
						}
					}
				}
			}
			((MobiContext) mActivity.getApplication())
					.setTableActionsMap(tableActionsMap);

		}

		sectionContent = new SectionContent();
		setSectionContent(sqLiteDBParsing.getSectionContent());
		if (menu != null) {
			// The sections menu item is shown only when the report has child sections.
			if (sectionContent.getSectionChildList().size() > 0) {
				menu.findItem(R.id.sections).setVisible(true);
			} else {
				menu.findItem(R.id.sections).setVisible(false);
			}
		}
		this.currentReportName = report.getName();
		// The layout is replaced on every call, so every view below is looked up again and its
		// listeners are set again.
		setContentView(R.layout.mobi_report_holder_layout);

		LinearLayout ll = (LinearLayout) findViewById(R.id.mobi_report_holder_pager_footer);

		// Only theme 0 and theme 1 set a footer background. Any other value keeps the layout
		// default.
		switch (theme) {
		case 0:
			ll.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.document_pageselector_white_bg));
			break;
		case 1:
			ll.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.document_pageselector_black_bg));
			break;
		}
		blue_bar = findViewById(R.id.connected_blue_bar);
		setBluebar(this.getApplicationContext());

		AutoLayoutHandler autoLayoutHandler = getLayout(reportPartsList,
				report.getContentid(), true);
		mobiReportHolderMobileAdapter = new MobiReportHolderSmallDeviceAdapter(
				this, autoLayoutHandler, sqLiteDBParsing, docId);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		reportForms.clear();
		blockForms.clear();
		hasReportFilters = false;
		checkForFilters(0);

		viewPager = (CustomViewPager) findViewById(R.id.mobi_report_pager);
		if (theme == 0) {
			viewPager.setBackgroundColor(Color.WHITE);
		} else {
			viewPager.setBackgroundColor(Color.BLACK);
		}
		viewPager.setAdapter(mobiReportHolderMobileAdapter);

		// The first page whose lines hold the requested part wins. The flag breaks out of all
		// three loops. If no page holds it, the pager stays where the adapter put it.
		if (sapBIReportPartId != -1) {
			// open the page that holds the requested report part
			int page;
			boolean searchCompleted = false;
			ArrayList<PageInfo> pageInfos = autoLayoutHandler.getPageInfos();
			for (page = 0; page < pageInfos.size(); page++) {
				PageInfo p = pageInfos.get(page);
				ArrayList<ArrayList<ReportPartBound>> lines = p.getLines();
				for (ArrayList<ReportPartBound> line : lines) {
					for (ReportPartBound b : line) {
						if (b.getId() == sapBIReportPartId) {
							currentPage = page;
							viewPager.setCurrentItem(currentPage);
							searchCompleted = true;
							break;
						}
					}
					if (searchCompleted) {
						break;
					}
				}
				if (searchCompleted) {
					break;
				}
			}
		} else {
			// A report selection is used once. The pager keeps its initial page and the flag is
			// cleared.
			if (!isReportSelected) {
				viewPager.setCurrentItem(currentPage);
			} else {
				isReportSelected = false;
			}
		}
		// The thumbnail is made only once, from the first report, and never for a geo-map report.
		if (currentReportId == 0 && isFirstReportViewed && !isGeoMapReport) {
			createThumbnail();
			isFirstReportViewed = false;
		}
		pageNumberBtn = (Button) findViewById(R.id.report_page_number);
		next_page = (Button) findViewById(R.id.next);
		prev_page = (Button) findViewById(R.id.prev);

		// Take the page back from the pager, which may have clamped the requested page.
		currentPage = viewPager.getCurrentItem();

		if (isSAPURL) {
			openSectionsForSAPBIUrl(true);
		} else if (isSnapshotArtifact) {
			openSectionsForSnapShot(true, 0);
		}

		// Next is hidden on the last page and when there is one page. With no pages, 0 >= -1 also
		// hides it.
		if (currentPage >= mobiReportHolderMobileAdapter.getCount() - 1
				|| mobiReportHolderMobileAdapter.getCount() == 1) {
			next_page.setVisibility(View.GONE);
		}

		if (currentPage < 1) {
			prev_page.setVisibility(View.GONE);
		}
		next_page.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// currentPage still holds the page before the move. onPageScrolled updates it
				// afterwards.
				prev_page.setVisibility(View.VISIBLE);
				if (currentPage == mobiReportHolderMobileAdapter.getCount() - 1)
					next_page.setVisibility(View.GONE);
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
		});

		prev_page.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				next_page.setVisibility(View.VISIBLE);
				// Going back from page 1 lands on page 0, so prev is hidden.
				if (currentPage == 1)
					prev_page.setVisibility(View.GONE);
				viewPager.setCurrentItem(currentPage - 1);
			}
		});

		int maxNumberOfPages = mobiReportHolderMobileAdapter.getCount();

		// An empty report still shows "1/1" instead of "1/0".
		if (mobiReportHolderMobileAdapter.getCount() == 0) {
			pageNumberBtn.setText(getResources().getString(R.string.page) + " "
					+ 1 + "/" + 1);
		} else {
			pageNumberBtn.setText(getResources().getString(R.string.page) + " "
					+ (viewPager.getCurrentItem() + 1) + "/"
					+ maxNumberOfPages);
		}

		pageNumberBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UIUtility.isHoneycombTablet((getApplicationContext())))
					return;

				// The page picker is offered only with two or more pages.
				if (mobiReportHolderMobileAdapter.getCount() >= 2) {
					findViewById(R.id.report_page_number);
					FragmentTransaction fragmentTransaction = getSupportFragmentManager()
							.beginTransaction();

					pageScrollDialog = PageScrollDialogFragment
							.newInstance(getApplicationContext());

					pageScrollDialog
							.setCurrentPageNumber(viewPager.getCurrentItem());
					pageScrollDialog
							.setMaxNumberOfPages(mobiReportHolderMobileAdapter
									.getCount());							
					pageScrollDialog
							.setOnDismissListener(new PageScrollDialogFragment.OnDismissListener() {
								@Override
								public void onDismiss() {
									viewPager.setCurrentItem(pageScrollDialog
											.getPageNum());
								}
							});
					fragmentTransaction.add(pageScrollDialog, "PageScroll");
					// Allowing state loss keeps a click after the state is saved from throwing
					// IllegalStateException.
					fragmentTransaction.commitAllowingStateLoss();
				}
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// The label and the buttons are updated while scrolling, not in onPageSelected.
				// The adapter is also told the current page.
				if (mobiReportHolderMobileAdapter.getCount() == 0)
					pageNumberBtn.setText(getResources().getString(
							R.string.page)
							+ " "
							+ 1
							+ "/" + 1);
				else
					pageNumberBtn.setText(getResources().getString(
							R.string.page)
							+ " "
							+ (viewPager.getCurrentItem() + 1)
							+ "/"
							+ mobiReportHolderMobileAdapter.getCount());

				currentPage = viewPager.getCurrentItem();

				next_page.setVisibility(View.VISIBLE);
				prev_page.setVisibility(View.VISIBLE);
				if (currentPage == 0)
					prev_page.setVisibility(View.GONE);
				if (currentPage == mobiReportHolderMobileAdapter.getCount() - 1)
					next_page.setVisibility(View.GONE);
				mobiReportHolderMobileAdapter
						.setCurrentPageNumber(currentPage);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		invalidateOptionsMenu();
	}

	/**
	 * Clears the section, full-screen and report-part state before another report is downloaded.
	 */
	public void resetReportLevelParam() {
		selectedSectionId = -1;
		isReportPartFullScreen = false;
		actionOnReportPartId = -1;
	}

	/**
	 * currentSection is a dot-separated section path. First every open section level is closed,
	 * then the path is walked again.
	 */
	public void restoreSectionData(String currentSection,
			boolean returningFromReportPart) {
		int sectionTraverseResponse = -1;
		String[] sectionIndex = currentSection.split("\\.");

		while (sqLiteDBParsing.getNumSections() != 0) {
			sqLiteDBParsing.parseSectionData(-1);
			sectionContent.setSectionContent(sqLiteDBParsing
					.getSectionContent());
		}
		// When the first element is the text "null", each top-level child is tried until a
		// traversal returns 0.
		if (sectionIndex[0].equals("null")) {
			List<MetaData> sectionIdList = sectionContent.getSectionChildList();
			int size = sectionIdList.size();
			for (int i = 0; i < size; i++) {
				// restoring the hierarchy for section
				while (sqLiteDBParsing.getNumSections() != 0) {
					sqLiteDBParsing.parseSectionData(-1);
					sectionContent.setSectionContent(sqLiteDBParsing
							.getSectionContent());
				}
				MetaData metaData = sectionIdList.get(i);
				int sign = metaData.getHCellAttr().getSign();
				if (sectionContent.getSectionType() == 0
						&& sign != 1 && sign != 0) {
					sqLiteDBParsing.getSectionContent().setSectionType(0);
				} else {
					if (sign == 0) {
						// A child with sign 0 ends the loop. Setting i to the size makes the
						// continue leave it.
						i = sectionIdList.size();
						continue;
					}
					sqLiteDBParsing.getSectionContent().setSectionType(2);
				}
				sqLiteDBParsing.parseSectionData(i);
				sectionContent.setSectionContent(sqLiteDBParsing
						.getSectionContent());
				sectionTraverseResponse = sectionTraverse(
						returningFromReportPart, sectionIndex, 1, true);
				if (sectionTraverseResponse != 0) {
					continue;
				} else {
					break;
				}
			}
			if (sectionTraverseResponse == 0) {
				return;
			}
			// No child matched, so close all levels again before the plain traversal from index 0.
			while (sqLiteDBParsing.getNumSections() != 0) {
				sqLiteDBParsing.parseSectionData(-1);
				sectionContent.setSectionContent(sqLiteDBParsing
						.getSectionContent());
			}
		}
		sectionTraverse(returningFromReportPart, sectionIndex, 0, false);
	}
	
	/**
	 * Action 4 requests openDocId, and a snapshot requests its parent document. The data thread is
	 * always created but is started only when neither a refresh nor a prompted open is pending.
	 * Otherwise the info thread runs, and thread 2 or 3 is recorded as the running one.
	 */
	public void sendDocumentMetaDataRequest(int messageId,
			int requestedactionId, boolean showChoosePromptPage) {
		showProgessDialog(messageId, requestedactionId);
		if (requestedactionId == 4) {
			docDataThread = new DocumentDataThread(openDocId,
					requestedactionId, this, handler);
		} else if (isSnapshotArtifact) {
			docDataThread = new DocumentDataThread(snapshotParentDocId,
					requestedactionId, this, handler);
		} else {
			docDataThread = new DocumentDataThread(docId, requestedactionId,
					this, handler);
		}
		if (isRefreshReport || isOpenDocWithPrompt) {
			docInfoThread = new DocumentInfoThread(docId, requestedactionId,
					this, handler);
			docInfoThread.setFreshCopy(showChoosePromptPage);
			docInfoThread.setRefresh(isRefreshReport);
			this.setCurrentRunningThread(2);
			docInfoThread.start();
		} else {
			docDataThread.setRefresh(isRefreshReport);
			docDataThread.setIsInstance(isInstanceDoc);
			docDataThread.setFreshCopy(showChoosePromptPage);
			this.setCurrentRunningThread(3);
			docDataThread.start();
		}
	}

	/**
	 * Uses action 0, and fresh is passed on as showChoosePromptPage.
	 */
	public void sendDocumentMetaDataRequest(int messageId, boolean fresh) {
		sendDocumentMetaDataRequest(messageId, 0, fresh);
	}

    public void setHierarchyAction(boolean hierarchyAction) {
        this.hierarchyAction = hierarchyAction;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setActionOnReportPartId(int actionOnReportPartId) {
        this.actionOnReportPartId = actionOnReportPartId;
    }

    public void setCurrentRunningThread(int currentRunningThread) {
        this.currentRunningThread = currentRunningThread;
    }

    public void setSelectedSectionId(int selectedSectionId) {
        this.selectedSectionId = selectedSectionId;
    }

    public void setReportSelected(boolean isReportSelected) {
        this.isReportSelected = isReportSelected;
    }

    public void setOpenDocumentClicked(boolean openDocumentClicked) {
        this.openDocumentClicked = openDocumentClicked;
    }

    public void setReportByReportDownloadProcessed(boolean isReportByReportDownloadProcessed) {
        this.isReportByReportDownloadProcessed = isReportByReportDownloadProcessed;
    }

    public void setSectionContent(SectionContent sectionContent) {
        // The existing SectionContent object is updated in place and the field keeps its
        // reference.
        this.sectionContent.setSectionContent(sectionContent);
    }

    public void sendRequest() {
    }

    /**
     * 切换报表
     */
    public void setActiveReportIndex(int activeReportIndex) {
        this.activeReportIndex = activeReportIndex;
        // activeReportIndex must be a valid index into reportMetadatas, and window must already
        // hold the title bar view.
        currentReportName = reportMetadatas.get(this.activeReportIndex).getName();
        TextView titleView = (TextView) window.findViewById(R.id.ctb_report_name);
        titleView.setText(currentReportName);
    }

    public int getActiveReportIndex() {
        return activeReportIndex;
    }

    public void sendDrillRequest(String documentId, List<DrillDefinition> drillDefinitions, String drillDirection, String drillTarget, int position) {
        Utility.recordEndToEndTime("DocumentDrillStep", "DocumentDrillTotal");
        // Key under which a snapshot stores the response of this drill operation
        String operationKey = drillTarget + drillDirection;
        for (DrillDefinition definition : drillDefinitions) {
            if (definition.getDrillDirection().equals(drillDirection)) {
                operationKey = operationKey + definition.getFromObject() + definition.getToObject()
                        + definition.getHierarchyCaption() + definition.getHierarchyId() + definition.getId()
                        + definition.getParentBid() + definition.getReportId();
            }
        }

        if (isWorkOffline && isSnapshotArtifact == false) {
            showOfflineDialog();
        } else {
            String responseParam = null;
            if (isSnapshotArtifact) {
                Cursor cursor = new SnapshotOperationsTableAdapter(getApplicationContext())
                        .fetchSnapshotOperations(documentId, ((MobiContext) getApplicationContext()).getConnDtl().getId());
                cursor.moveToFirst();
                // Every row is scanned and a later matching row overwrites an earlier one, so the
                // last stored response for this key is used.
                while (!cursor.isAfterLast()) {
                    String additionalInfo = cursor.getString(cursor.getColumnIndex("additional_Info"));
                    String response = cursor.getString(cursor.getColumnIndex("response_Param"));
                    if (additionalInfo.equals(operationKey)) {
                        responseParam = response;
                    }
                    cursor.moveToNext();
                }
                // With no stored response the snapshot cannot drill, so this returns before any
                // database reset, flag change or thread start.
                if (responseParam == null) {
                    showNoOperationDialog(getResources().getString(R.string.snapshot_drill));
                    return;
                }
            }
            // Once the document has been drilled, filtered or ROO-processed, the handler is
            // closed, reset and reopened. Otherwise it is only closed. Failures here are logged
            // and the drill still goes ahead.
            if (MobiDbUtility.isDocDrilled() || MobiDbUtility.isDocFiltered() || MobiDbUtility.isROO()) {
                try {
                    SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), documentId);
                    parser.getSqLiteDBHandler().closeSQLiteDB();
                    parser.getSqLiteDBHandler().resetHandler();
                    new SQLiteDBParsing(getApplicationContext(), documentId);
                } catch (Exception e) {
                    mLogger.e(TAG, "Error=" + Arrays.toString(e.getStackTrace()));
                }
            } else {
                SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), documentId);
                parser.getSqLiteDBHandler().closeSQLiteDB();
            }
            // From the second drill on, the current document is copied to temp before the new one
            // is fetched.
            if (MobiDbUtility.isDocDrilledOnce()) {
                copyDocToTemp(documentId);
            }
            // This is set before the thread starts, so the next drill, filter or hierarchy request
            // takes the reset branch above.
            MobiDbUtility.setDocDrilled(true);
            // Code 3 is also passed to the thread and to setCurrentRunningThread; keep the three
            // in step.
            showProgessDialog(drillDirection.equalsIgnoreCase("UP") ? R.string.mesg_drill_up_document : R.string.mesg_drill_down_document, 3);
            docDataThread = new DocumentDataThread(documentId, 3, drillDefinitions, drillDirection, drillTarget, position, this, handler, isSnapshotArtifact, responseParam);
            docDataThread.setFromDrill(true);
            // Snapshots are never run as instances, whatever isInstanceDoc holds.
            docDataThread.setIsInstance(!isSnapshotArtifact && isInstanceDoc);
            if (isDocumentDownloaded)
                docDataThread.setAddHome(true);
            docDataThread.start();
            setCurrentRunningThread(3);
        }
    }

    public void sendFilterDocRequest(int selectedElementPosition, String colIndex, ArrayList<FilterElement> filterArray, int blockIndex, PageZone pageZone, boolean isSection, HashMap<Integer, ArrayList<FilterElement>> activeElements, String docId, boolean isROO, ArrayList<Boolean> isInputComponentDialog) {
        Utility.recordEndToEndTime("FilterICStep", "FilterICStepTotal");
        // Filtering drops a report part out of full-screen display.
        if (isFullScreenMode) {
            isReportPartFullScreen = false;
        }

        // For a snapshot with ROO this overload always stops here. The dialog appears only when
        // the operation is unsupported, and no thread is started either way.
        if (isSnapshotArtifact && isROO) {
            if (!isOperationSupported(Constants.Operation_type.OPERATION_REL)) {
                showNoOperationDialog(getResources().getString(R.string.snapshot_rel));
            }
            return;
        }

        // The preference is read again on each filter request and stored in the static field,
        // which all instances share.
        isWorkOffline = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("work_offline", false);
        if (isWorkOffline && isSnapshotArtifact == false) {
            showOfflineDialog();
        } else {
            // Only one filter thread runs at a time. A request that arrives while filterThread is
            // set is dropped without feedback.
            if (null == filterThread) {
                if (MobiDbUtility.isDocFiltered() || MobiDbUtility.isDocDrilled() || MobiDbUtility.isROO() || MobiDbUtility.isHierarchyEnabled) {
                    SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), this.docId);
                    parser.getSqLiteDBHandler().closeSQLiteDB();
                    parser.getSqLiteDBHandler().resetHandler();
                    new SQLiteDBParsing(getApplicationContext(), this.docId);
                } else {
                    SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), this.docId);
                    parser.getSqLiteDBHandler().closeSQLiteDB();
                }
                if (MobiDbUtility.isDocFilteredOnce()) {
                    copyDocToTemp(this.docId);
                }
                // Snapshots are marked as drilled rather than filtered.
                if (!isSnapshotArtifact) {
                    MobiDbUtility.setDocFiltered(true);
                } else {
                    MobiDbUtility.setDocDrilled(true);
                }

                showProgessDialog(R.string.mesg_filtering_document, 38);

                // Here docId is the parameter, which shadows the field. this.docId is the field
                // and is passed twice.
                filterThread = new FilterThread(this.docId, selectedElementPosition, colIndex, filterArray, blockIndex, this, handler, isSnapshotArtifact, docId, isROO, this.docId, isInputComponentDialog);

                filterThread.setPageZone(pageZone);
                filterThread.setHasSection(isSection);
                filterThread.setTargetFilterMap(activeElements);

                if (!isSnapshotArtifact)
                    filterThread.setInstance(isInstanceDoc);
                else
                    filterThread.setInstance(false);

                // The code is registered before start so it is already set while the thread runs.
                setCurrentRunningThread(6);
                filterThread.start();
            }
        }
    }

    public void sendFilterDocRequest(int filterPos, String colIndex, ArrayList<FilterElement> filterArray, ArrayList<FormTarget> targets, ArrayList<String> targetIds, boolean clearFilters, int blockIndex, HashMap<Integer, ArrayList<FilterElement>> activeElements, PageZone pageZone, boolean isSection, String docId, boolean isROO) throws UnsupportedEncodingException {

        // Unlike the other overload, the snapshot/ROO exit comes before the full-screen reset, so
        // that mode is left unchanged here.
        if (isSnapshotArtifact && isROO) {
            if (!isOperationSupported(Constants.Operation_type.OPERATION_REL)) {
                showNoOperationDialog(getResources().getString(R.string.snapshot_rel));
            }
            return;
        }


        if (isFullScreenMode) {
            isReportPartFullScreen = false;
        }

        isWorkOffline = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("work_offline", false);
        if (isWorkOffline && isSnapshotArtifact == false) {
            showOfflineDialog();
        } else {
            if (filterThread == null) {
                if (MobiDbUtility.isDocFiltered() || MobiDbUtility.isDocDrilled() || MobiDbUtility.isROO() || MobiDbUtility.isHierarchyEnabled) {
                    SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), this.docId);
                    parser.getSqLiteDBHandler().closeSQLiteDB();
                    parser.getSqLiteDBHandler().resetHandler();
                    new SQLiteDBParsing(getApplicationContext(), this.docId);
                } else {
                    SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), this.docId);
                    parser.getSqLiteDBHandler().closeSQLiteDB();
                }
                if (MobiDbUtility.isDocFilteredOnce()) {
                    copyDocToTemp(this.docId);
                }
                if (!isSnapshotArtifact) {
                    MobiDbUtility.setDocFiltered(true);
                } else {
                    MobiDbUtility.setDocDrilled(true);
                }
                showProgessDialog(clearFilters ? R.string.mesg_clearing_filters : R.string.mesg_filtering_document, 38);
                filterThread = new FilterThread(this.docId, filterPos, colIndex, filterArray, targets, activeElements, this, handler, isSnapshotArtifact, docId, isROO, this.docId);
                filterThread.setPageZone(pageZone);
                filterThread.setHasSection(isSection);
                filterThread.setClearFilters(clearFilters);
                filterThread.setBlockId(blockIndex);
                filterThread.setFormIds(targetIds);
                filterThread.setInstance(isInstanceDoc);
                setCurrentRunningThread(6);
                filterThread.start();
            }
        }
    }

    public void sendFilterLovRequest(FormObject formObject, String dataTypeId, ArrayList<String> filterArray, ArrayList<String> abInbVal, View filter, InputControlDialogFragment dialog) {
        // This uses the cached offline flag and does not read the preference again.
        if (isWorkOffline) {
            showOfflineDialog();
        } else {
            showProgessDialog(R.string.mesg_lov_document, 39);
            LOV lov = new LOV();
            // LOVs for a snapshot are requested against its parent document id.
            if (isSnapshotArtifact)
                lovThread = new LOVThread(snapshotParentDocId, formObject, dataTypeId, filterArray, abInbVal, filter, this, handler, lov);
            else
                lovThread = new LOVThread(docId, formObject, dataTypeId, filterArray, abInbVal, filter, this, handler, lov);
            lovThread.setInstance(isInstanceDoc);
            setCurrentRunningThread(37);
            lovThread.start();
            lovThread.setIcdialog(dialog);
        }
    }

    public void sendHierarchyRequest(String componentValue, int netsRef, String shortName, String longName, int axisOrdinalIndex, int sortstate, Handler myHandler, TextView txtView, Drawable dr, int hsign) {

        if (isSnapshotArtifact) {
            if (!isOperationSupported(Constants.Operation_type.OPERATION_HIERARCHY)) {
                showNoOperationDialog(getResources().getString(R.string.snapshot_hierarchy));
            }
            return;
        }
        // This is a re-entry guard. The flag is raised before the offline check and lowered only
        // on the offline path here.
        if (isHierarchyAction())
            return;
        setHierarchyAction(true);
        if (isWorkOffline) {
            setHierarchyAction(false);
            showOfflineDialog();
        } else {
            setAction(36);
            // When txtView is non-null, dr must be an AnimationDrawable or the cast throws
            // ClassCastException.
            if (txtView != null) {
                txtView.setCompoundDrawables(dr, null, null, null);
                AnimationDrawable ad = (AnimationDrawable) dr;
                ad.start();
            }
            if (MobiDbUtility.isDocDrilled() || MobiDbUtility.isDocFiltered() || MobiDbUtility.isROO() || MobiDbUtility.isHierarchyEnabled()) {
                SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), this.docId);
                parser.getSqLiteDBHandler().closeSQLiteDB();
                parser.getSqLiteDBHandler().resetHandler();
                new SQLiteDBParsing(getApplicationContext(), this.docId);
            } else {
                SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), this.docId);
                parser.getSqLiteDBHandler().closeSQLiteDB();
            }
            if (MobiDbUtility.isHierarchyEnabledOnce()) {
                copyDocToTemp(this.docId);
            }
            MobiDbUtility.setHierarchyEnabled(true);
            // This overload posts to the caller's handler. The overload below passes the
            // activity's own handler.
            docDataThread = new DocumentDataThread(docId, netsRef, this, myHandler, 36, shortName, longName, axisOrdinalIndex, sortstate);
            if (isDocumentDownloaded)
                docDataThread.setAddHome(true);
            docDataThread.setTxtView(txtView);
            docDataThread.setHsign(hsign);
            docDataThread.start();
            // The action is 36 but the running-thread code is 3, the same as for drills.
            setCurrentRunningThread(3);
        }
    }

    public void sendHierarchyRequest(String componentValue, int netsRef, String shortName, String longName, int aIndex, int sortstate, TextView txtView, Drawable dr, int hsign) {
        sendHierarchyRequest(componentValue, netsRef, shortName, longName, aIndex, sortstate, handler, txtView, dr, hsign);
    }

    public void sendHierarchySortRequest(String linkRef, int compNo, int axisInd, String axisName, int sortState) {

        if (isWorkOffline) {
            showOfflineDialog();
        } else {
            if (MobiDbUtility.isDocDrilled() || MobiDbUtility.isDocFiltered() || MobiDbUtility.isROO() || MobiDbUtility.isHierarchyEnabled()) {
                SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), this.docId);
                parser.getSqLiteDBHandler().closeSQLiteDB();
                parser.getSqLiteDBHandler().resetHandler();
                new SQLiteDBParsing(getApplicationContext(), this.docId);
            } else {
                SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), this.docId);
                parser.getSqLiteDBHandler().closeSQLiteDB();
            }
            if (MobiDbUtility.isHierarchyEnabledOnce()) {
                copyDocToTemp(this.docId);
            }
            MobiDbUtility.setHierarchyEnabled(true);
            // A sortState of 0 means the sort is being removed. Any other value applies one.
            if (sortState == 0) {
                showProgessDialog(R.string.mesg_remove_sort_document, 36);
            } else {
                showProgessDialog(R.string.mesg_sorting_document, 36);
            }

            docDataThread = new DocumentDataThread(linkRef, compNo, axisInd, this, handler, axisName, 36, sortState);
            if (isDocumentDownloaded)
                docDataThread.setAddHome(true);
            docDataThread.start();
            setCurrentRunningThread(3);
        }
    }

    public void sendOpenDocRequest(String url, String documentName) {

        // The flag is raised before any work. A second call returns at once while it is still
        // true, including after the snapshot return and the catch below.
        if (isProcessingOpenDocURL) {
            return;
        }
        isProcessingOpenDocURL = true;
        try {
            if (isSnapshotArtifact) {
                if (!isOperationSupported(Constants.Operation_type.OPERATION_OPENDOC)) {
                    showNoOperationDialog(getResources().getString(R.string.snapshot_opendoc));
                }
                return;
            }
            removeFullScreenMode();

            // Matching ignores case, and OpenDocument links are tested before plain web links, so
            // an OpenDocument URL served over http is still handled in the app. A URL that matches
            // neither test does nothing.
            if (url.toLowerCase(Locale.ENGLISH).contains("OpenDocument".toLowerCase(Locale.ENGLISH)) || url.toLowerCase(Locale.ENGLISH).contains("opendoc".toLowerCase(Locale.ENGLISH))) {
                handleOpenDocRequests(url, documentName);
            } else if (url.toLowerCase(Locale.ENGLISH).contains("http://".toLowerCase(Locale.ENGLISH)) || url.toLowerCase(Locale.ENGLISH).contains("https".toLowerCase(Locale.ENGLISH))) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                setOpenDocumentClicked(false);
                startActivity(browserIntent);
            }

        } catch (Exception e) {
            setOpenDocumentClicked(false);
            mLogger.e(TAG, e.getLocalizedMessage());
        }
    }

    public void sendOpenDocURLRequest(int refreshMode) {
        if (isWorkOffline) {
            showOfflineDialog();
        } else {
            // The email flag is set before the refresh thread starts.
            MobiDbUtility.setEmail(true);
            refreshThread = new RefreshThread(refreshMode, this, handler);
            refreshThread.setInstance(isInstanceDoc);
            setCurrentRunningThread(4);
            refreshThread.start();
        }
    }

    public void sendPromptLOVRequest(PromptValue pv, View myListView, boolean isSinglePrompt, int position, List<PromptValue> dependentPrompts, PromptListDialogFragment fragment) {
        if (isWorkOffline) {
            showOfflineDialog();
        } else {
            showProgessDialog(R.string.mesg_lov_document, 62);
            LOV lov = new LOV();
            if (isSnapshotArtifact) {
                lovThread = new LOVThread(snapshotParentDocId, pv, myListView, this, handler, lov);
            } else {
                lovThread = new LOVThread(docId, pv, myListView, this, handler, lov);
            }
            lovThread.setViewId(position);
            lovThread.setInstance(isInstanceDoc);
            // Dependent prompts are set only when given, so a null list leaves the thread's
            // default.
            if (dependentPrompts != null)
                lovThread.setDependentPrompts(dependentPrompts);
            lovThread.setSinglePrompt(isSinglePrompt);
            lovThread.start();
            lovThread.setDialog(fragment);
            setCurrentRunningThread(37);

        }
    }

    /**
     * 提示选项确认后提交请求
     */
    public void sendPromptReportRequest(ArrayList<PromptValue> lastSelectedPrompts) {
        // The downloaded-report list is cleared only for online, non-snapshot documents.
        if (!isSnapshotArtifact && !MobiDbUtility.isDocFromOffline())
            Utility.clearReportDownloadedList();
        // An ROO document keeps its drilled copy. Any other has it deleted before prompts are
        // reapplied.
        if (!MobiDbUtility.isROO()) {
            deleteDrilledDocument();
        }
        // These flags are cleared before the offline check, so they reset even when the request is
        // refused.
        isDocdrilled = false;
        isDocDrilledOnce = false;
        isDocFiltered = false;
        isDocFilteredOnce = false;
        isHierarchyEnabled = false;
        isHierarchyEnabledOnce = false;
        isROO = false;
        isWorkOffline = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("work_offline", false);

        if (isWorkOffline) {
            showOfflineDialog();
        } else {
            MobiDbUtility.setArePromptsApplied(true);
            showProgessDialog(R.string.mesg_prompt_document, 6);
            // An empty URL is treated the same as null.
            String url = (openDocumentURL != null && !openDocumentURL.isEmpty() ? openDocumentURL : null);

            // Snapshots refresh through the parent document and never send the OpenDocument URL.
            if (isSnapshotArtifact)
                refreshThread = new RefreshThread(snapshotParentDocId, null, lastSelectedPrompts, this, handler);
            else
                refreshThread = new RefreshThread(docId, url, lastSelectedPrompts, this, handler);
            setCurrentRunningThread(4);
            refreshThread.setRefresh(isRefreshReport);
            refreshThread.setInstance(isInstanceDoc);
            refreshThread.start();
            // The prompts are stored only after the thread starts. The offline path keeps the
            // previous selection.
            this.lastSelectedPrompts = lastSelectedPrompts;
        }

    }

	/**
	 * Restores the prompt selections saved with a snapshot into the given prompt values. Without a
	 * connection this does nothing.
	 */
	public void setSnapShotDataForPrompts(
			ArrayList<PromptValue> promptValues) {
		SnapshotOperationsTableAdapter sAdapter = new SnapshotOperationsTableAdapter(
				getApplicationContext());
		BaseConnection connDtls = ((MobiContext) getApplicationContext())
				.getConnDtl();
		if (connDtls != null) {
			String docname = "";
			String user = "";
			long connid = connDtls.getId();
			String info_type = "snapshot_clientside_operations";
			Cursor cursor = sAdapter.getAdditionalInfo(docId, docname, user,
					connid, info_type);
			cursor.moveToFirst();
			byte[] parsedClientInfo = null;
			Object objData = null;
			HashMap<String, PromptValue> promptMap = new HashMap<String, PromptValue>();
			while (!cursor.isAfterLast()) {
				parsedClientInfo = cursor.getBlob(cursor
						.getColumnIndex("client_info"));
				// convert byte[] to Object
				ObjectInputStream ois;
				try {
					ois = new ObjectInputStream(new ByteArrayInputStream(
							parsedClientInfo));
					objData = ois.readObject();
					ois.close();
				} catch (Exception e) {
					mLogger.e("unable to fetch the client info", Arrays.toString(e
							.getStackTrace()));
				}
				// the stored string holds, per prompt, the prompt id, the
				// selected values and the selected keys
				String stringData = null;
				// Only a deserialized String is parsed; any other object type is ignored.
				if (objData instanceof String) {
					stringData = objData.toString();
				}
				if (stringData != null && stringData.length() > 0) {
					// Only the first row holding this marker is parsed, because of the break
					// below. Example:
					// "CLIENT_OP_SNAPSHOT_PROMPT=promptId=P1&selVal=a&selKey=k|promptId=P2&selVal=b&selKey=m"
					// yields entries for P1 and P2.
					if (stringData.contains("CLIENT_OP_SNAPSHOT_PROMPT=")) {
						stringData = stringData.replace(
								"CLIENT_OP_SNAPSHOT_PROMPT=", "");
						// the prompts are separated by '|'
						String[] splits = stringData.split("\\|");
						for (String item : splits) {
							// for every prompt, the attributes are separated
							// by '&': promptId=...&selVal=...&selKey=...
							String[] promptDataSplits = item.split("&");
							// if the promptData has all the three attributes
							// then fetch it
							if (promptDataSplits != null
									&& promptDataSplits.length == 3
									&& promptDataSplits[0]
											.contains("promptId")) {
								String promptId = promptDataSplits[0].replace(
										"promptId=", "");
								PromptValue value = new PromptValue();
								value.setPromptId(promptId);
								// the selected values become the current values
								String selValues = promptDataSplits[1]
										.replace("selVal=", "");
								split(value.getSelectedValues(), selValues);
								// the selected keys become the current keys
								String selKeys = promptDataSplits[2].replace(
										"selKey=", "");
								split(value.getSelectedKeys(), selKeys);
								// A repeated prompt id replaces the earlier entry, so the last one
								// in the string wins.
								promptMap.put(promptId, value);
							}
						}
						break;
					}
				}
				cursor.moveToNext();
			}
			// Prompts with no saved entry keep their current values. Optional prompts also get the
			// saved selection as their defaults.
			for (PromptValue promptValue : promptValues) {
				if (promptMap
						.containsKey(promptValue.getPromptId())) {
					promptValue.setCurrentValues(promptMap.get(
							promptValue.getPromptId())
							.getSelectedValues());
					promptValue.setCurrentKeys(promptMap.get(
							promptValue.getPromptId())
							.getSelectedKeys());
					if (promptValue.isOptional()) {
						promptValue.setDefaultValues(promptMap.get(
								promptValue.getPromptId())
								.getSelectedValues());
						promptValue.setDefaultKeys(promptMap.get(
								promptValue.getPromptId())
								.getSelectedKeys());
					}
				}
			}
		}
	}

	public void setSqLiteDBParsing(SQLiteDBParsing sqLiteDBParsing) {
		this.sqLiteDBParsing = sqLiteDBParsing;
	}

	public void setTableSession(Table tableSession) {
		this.tableSession = tableSession;
	}

	/**
	 * Shows the input control dialog for the active report (id 0) or for the
	 * given block.
	 */
	public void showInputControlDialog(int contentId) throws UnsupportedEncodingException {
		if (isWorkOffline && !isSnapshotArtifact)
			showOfflineDialog();
		else {
			// The tablet adapter is used when present, otherwise the small-device adapter, so one
			// of them must be set.
			ArrayList<FilterElement> createdFilterElements = (mobiReportHolderAdapter == null) ? mobiReportHolderMobileAdapter
					.getDocument().getFilterElements()
					: mobiReportHolderAdapter.getDocument()
							.getFilterElements();
			MetaData reportMetadata = reportMetadatas.get(activeReportIndex);
			int reportId = reportMetadata.getContentid();
			ArrayList<String> additionalInfoSet = new ArrayList<String>();
			MobiContext mContext = ((MobiContext) getApplicationContext());
			BaseConnection connDtls = mContext.getConnDtl();
			long connid = 0;
			// Without a connection the lookup uses connection id 0.
			if (connDtls != null)
				connid = connDtls.getId();

			SnapshotOperationsTableAdapter adapter = new SnapshotOperationsTableAdapter(
					getApplicationContext());
			ArrayList<String> responseParams = new ArrayList<String>();
			String contentId_s = String.valueOf(reportId);
			String blockId_s = String.valueOf(contentId);
			Cursor cursor = adapter.getAdditionalInfo(docId, contentId_s,
					blockId_s, connid);
			cursor.moveToFirst();
			String additionalInfo;
			String reponseParam;
			while (!cursor.isAfterLast()) {
				additionalInfo = cursor.getString(cursor
						.getColumnIndex("additional_Info"));
				reponseParam = cursor.getString(cursor
						.getColumnIndex("response_Param"));
				additionalInfoSet.add(additionalInfo);
				responseParams.add(reponseParam);
				cursor.moveToNext();
			}
			// A snapshot with no saved operation rows for this report and block shows a notice
			// instead of the filter dialog.
			if (cursor.getCount() == 0 && isSnapshotArtifact) {
				showNoOperationDialog(getResources().getString(
						R.string.no_filters_saved));
				return;
			}
			if (!reportMetadatas.isEmpty()) {
				String reportName = reportMetadata.getName();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ArrayList<FilterElement> filterElements = new ArrayList<FilterElement>();
				ArrayList<Form> forms = new ArrayList<Form>();
				// Content id 0 selects the report-level filters and forms, keyed by the report's
				// content id. Any other id selects the block's entries, which are null when that
				// block has none.
				if (contentId == 0) {
					filterElements = reportFilters.get(reportId);
					forms = reportForms;
					InputControlDialogFragment newFragment = InputControlDialogFragment
							.newInstance(R.string.input_control, reportId,
									reportName, contentId, filterElements,
									forms, createdFilterElements,
									isSnapshotArtifact, additionalInfoSet,
									responseParams, docId);
					if (isHierarchicalValues)
						newFragment.setHierarchy(true);
					newFragment.setCancelable(false);
					ft.add(newFragment, "Filters");
					// commitAllowingStateLoss avoids an exception when the activity state was
					// already saved, at the cost of losing the dialog on restore.
					ft.commitAllowingStateLoss();
				} else {
					filterElements = blockFilters.get(contentId);
					forms = blockForms.get(contentId);
					InputControlDialogFragment newFragment = InputControlDialogFragment
							.newInstance(R.string.input_control, reportId,
									reportName, contentId, filterElements,
									forms, createdFilterElements,
									isSnapshotArtifact, additionalInfoSet,
									responseParams, docId);

					if (isHierarchicalValues)
						newFragment.setHierarchy(true);
					newFragment.setCancelable(false);
					ft.add(newFragment, "Filters");
					ft.commitAllowingStateLoss();
				}
			}
		}
	}

	public void showInputListOfValuesDialog(FormObject formObject,
			ListOfValues lov, String promptQualifier,
			ArrayList<String> selectedLOV_KeyList,
			ArrayList<String> selectedLOV_ValueList, View inputView,
			InputControlDialogFragment pDialog) {
		// This flag persists in the activity and is read again by showInputControlDialog, so the
		// next input control dialog opens in hierarchy mode after a hierarchical value list.
		isHierarchicalValues = formObject.getQual().equals("HIERARCHY");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		DialogFragment newFragment = null;

		if (isHierarchicalValues) {
			pDialog.setHierarchy(true);
			newFragment = new HierarchicalInputControlLOVDialogFragment(
					formObject, lov, promptQualifier, docId,
					selectedLOV_KeyList, selectedLOV_ValueList, inputView,
					pDialog);
			newFragment.setCancelable(false);
		} else {
			pDialog.setHierarchy(false);
			newFragment = new InputListOfValuesDialogFragment(formObject, lov,
					promptQualifier, selectedLOV_KeyList, selectedLOV_ValueList,
					inputView, pDialog);
			newFragment.setCancelable(false);
		}
		ft.add(newFragment, "prompt_values_fragment");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Shows the progress dialog with the given message for the given action.
	 */
	public void showProgessDialog(int msg, final int action) {
		Utility.setRunningRequired(true);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		dialogFragment = new CustomProgressDialogFragment(getResources()
				.getString(msg));
		dialogFragment.setAction(action);
		setAction(action);
		ft.add(dialogFragment, "Document_Open");
		ft.commitAllowingStateLoss();
		// This is set after commit; the transaction is applied asynchronously, so the flag is in
		// place before the dialog is shown.
		dialogFragment.setCancelable(false);
		// For action 4, once the report-by-report download has been processed, the cancel button
		// is hidden so the download cannot be cancelled mid-way.
		if (action == 4
				&& isReportByReportDownloadProcessed)
			dialogFragment.setCancelBtnShowState(false);
		dialogFragment.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				handleCancel();
			}
		});
	}

	public void showPromptLOVDialog(PromptValue promptValue, ListOfValues lovs,
			View promptView, boolean isSinglePrompt, int id,
			List<PromptValue> currentPromptValues, PromptListDialogFragment dialog) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		DialogFragment fragment = null;
		if (promptValue.isHasHierarchicalLov()) {
			// For a snapshot, the hierarchical value list is loaded with the parent document id.
			// The flat list always uses docId.
			if (isSnapshotArtifact) {
				fragment = new HierarchicalListOfValuesDialogFragment(
						promptValue, lovs, promptView, snapshotParentDocId,
						currentPromptValues);
			} else {
				fragment = new HierarchicalListOfValuesDialogFragment(
						promptValue, lovs, promptView, docId,
						currentPromptValues);
			}
			((HierarchicalListOfValuesDialogFragment) fragment).setViewId(id);
			fragment.setCancelable(false);
			// The last selected prompts are handed over only in single-prompt mode.
			if (isSinglePrompt)
				((HierarchicalListOfValuesDialogFragment) fragment)
						.setLastSelectedPrompts(lastSelectedPrompts);
			((HierarchicalListOfValuesDialogFragment) fragment)
					.setDialog(dialog);
			((HierarchicalListOfValuesDialogFragment) fragment)
					.setSinglePrompt(isSinglePrompt);

		} else {
			fragment = new ListOfValuesDialogFragment(promptValue, lovs,
					promptView, docId, currentPromptValues);
			((ListOfValuesDialogFragment) fragment).setViewId(id);
			fragment.setCancelable(false);
			if (isSinglePrompt)
				((ListOfValuesDialogFragment) fragment)
						.setLastSelectedPrompts(lastSelectedPrompts);
			((ListOfValuesDialogFragment) fragment).setDialog(dialog);
			((ListOfValuesDialogFragment) fragment)
					.setSinglePrompt(isSinglePrompt);
		}

		ft.add(fragment, "prompt_values_fragment");
		ft.commitAllowingStateLoss();
	}

	public void showPromptListDialog(ArrayList<PromptValue> promptValues) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		PromptListDialogFragment fragment = new PromptListDialogFragment(
				promptValues, lastSelectedPrompts, docId);
		fragment.setCancelable(false);
		ft.add(fragment, "prompt_list_fragment");
		ft.commitAllowingStateLoss();

	}

	public void showfilterListDialog(TableView pView, TableAdapter tAdapter,
			FragmentActivity mActivity, int rowId, int colId, int tabId,
			Report report, Cell cell) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		FilterListOfValuesDialogFragment fragment = new FilterListOfValuesDialogFragment(
				pView, tAdapter, mActivity, rowId, colId);
		fragment.setCancelable(false);
		ft.add(fragment, "prompt_list_fragment");
		ft.commitAllowingStateLoss();

	}

	public void takeScreenShotView() {
		ThumbNailView.takeScreenShot(getContentResolver(),
				((MobiContext) getApplicationContext()), activeReportIndex,
				viewPager, docId, isSampleDocument);
	}

	public void updateReportPartLayout(int reportPartId, int state) {

		// The tablet path runs only while a report part is full screen, and it works on the page
		// in actionOnReportPartPageNo, not on reportPartId.
		if (mobiReportHolderAdapter != null
				&& isReportPartFullScreen) {
			for (int index = 0; index < viewPager.getChildCount(); index++) {
				CustomFrameLayout mFrameLayout = (CustomFrameLayout) viewPager
						.getChildAt(index);
				if (mFrameLayout.getPageNo() == actionOnReportPartPageNo) {
					for (int index1 = 0; index1 < mFrameLayout.getChildCount(); index1++) {
						// Children are matched by class name substring, so subclasses such as
						// CustomFrameLayout also match.
						if (mFrameLayout.getChildAt(index1).getClass()
								.getName().contains("FrameLayout")) {
							FrameLayout fl = (FrameLayout) mFrameLayout
									.getChildAt(index1);
							for (int index2 = 0; index2 < fl.getChildCount(); index2++) {
								if (fl.getChildAt(index2).getClass().getName()
										.contains("TableView")) {
									// Both orientations get the whole screen: origin 0,0 and size
									// 1 by 1.
									ScreenParam screenParamLandcape = new ScreenParam(
											0f, 0f, 1f, 1f);
									ScreenParam screenParamPortrait = new ScreenParam(
											0f, 0f, 1f, 1f);

									TableView rv = (TableView) fl
											.getChildAt(index2);
									TableAdapter tableAdapter = (TableAdapter) rv
											.getAdapter();
									int itemId = tableAdapter.getTableId();
									mobiReportHolderAdapter.getTableView(
											mobiReportHolderAdapter.getReportPart(itemId),
											screenParamLandcape,
											screenParamPortrait,
											mFrameLayout, itemId, -1, rv);
									rv.onRedraw();
								}
							}
						}
					}
					// Only one page can carry the page number, so the search stops at the first
					// match.
					break;
				}
			}
		} else if (mobiReportHolderMobileAdapter != null) {
			int pos = 0;
			Iterator<Integer> iterator = mobiReportHolderMobileAdapter
					.getReportPartSequence().iterator();
			// pos becomes the index of reportPartId in the part sequence. If the id is absent, pos
			// ends at the sequence size.
			while (iterator.hasNext()) {
				int pid = iterator.next();
				if (pid == reportPartId) {
					break;
				} else {
					pos++;
				}
			}
			for (int index = 0; index < viewPager.getChildCount(); index++) {
				CustomFrameLayout mFrameLayout = (CustomFrameLayout) viewPager
						.getChildAt(index);
				if (mFrameLayout.getPageNo() == pos) {
					for (int index1 = 0; index1 < mFrameLayout.getChildCount(); index1++) {
						if (mFrameLayout.getChildAt(index1).getClass()
								.getName().contains("FrameLayout")) {
							FrameLayout fl = (FrameLayout) mFrameLayout
									.getChildAt(index1);
							for (int index2 = 0; index2 < fl.getChildCount(); index2++) {
								if (fl.getChildAt(index2).getClass().getName()
										.contains("TableView")) {
									TableView rv = (TableView) fl
											.getChildAt(index2);
									mobiReportHolderMobileAdapter.getTableView(
											mobiReportHolderMobileAdapter
													.getReportPartOnPosition(pos),
											mFrameLayout,
											rv.isFreecell(), rv);
									rv.onRedraw();
								}
							}
						}
					}
					break;
				}
			}
		}
	}

}
