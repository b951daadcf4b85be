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

public class MobiReportHolder extends BaseViewerActivity {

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
	private SDMLogger mLogger;
	private String TAG;

	private MobiReportHolderSmallDeviceAdapter mobiReportHolderMobileAdapter;
	private MobiReportHolderHoneycombAdapter mobiReportHolderAdapter;

	public boolean isGeoMapReport = false;
	private Button prev_page;
	private Button next_page;
	private Button pageNumberBtn;
	private int currentPage;
	private static View blue_bar;
	private Handler handler;
	private CustomViewPager viewPager;
	private int reportPartPageNo;
	private SQLiteDBParsing sqLiteDBParsing;
	private int action;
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
	private int sapBIReportPartId = -1;
	private HashMap<Integer, ArrayList<FilterElement>> reportFilters = new HashMap<Integer, ArrayList<FilterElement>>();
	private HashMap<Integer, ArrayList<FilterElement>> blockFilters = new HashMap<Integer, ArrayList<FilterElement>>();
	private String docId = null;
	private MenuItem reportPartFilterItem = null;

	private String snapshotParentDocId = null;
	private String pvDocBatchDownloadName = null;
	private String pvDocBatchDownloadDescription = null;
	private String pvDocBatchDownloadTime = null;
	private String openDocId = null;
	private String openDocurl = null;
	private String openDocURL = "";
	private boolean isAnnotations = false;
	private boolean isOfflineDocAddedOnOpenDoc = false;
	private boolean isRefreshOpenDoc = false;
	private boolean isDocumentDownloaded = false;
	private boolean isDocFromOffline = false;
	private boolean isInstanceDoc = false;
	private boolean isInstanceDocDownloaded = false;
	private boolean isSnapshotArtifact = false;
	private boolean downloadInstanceIntoDB = true;
	private boolean isSAPURLFinishActivity = false;
	private boolean ViewFromReport = false;

	private SQLiteDBHandler sqLiteDBHandler;

	private int theme;
	public String currentReportName = "";
	private String currentBaseDocReportName = "";
	private Table tableSession = null;
	private int activeReportIndex = 0;
	private DocumentDetail pvDocDetail = null;
	private ErrorDialogFragment reportMetadataErrDlg = null;

	private int actionOnReportPartId = 0;
	private int actionOnReportPartPageNo = 0;
	private boolean isReportPartFullScreen = false;
	private boolean isActionOnReportPartOnTable = false;

	private String docName = "Document Name";
	private Spinner reportSpinner = null;
	private ArrayList<Form> reportForms = new ArrayList<Form>();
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

	private int selectedSectionId = -1;
	private boolean isOnMicroChart = false;
	MenuItem menuItem = null;
	boolean isFirstTime = true;
	boolean isActionPending = false;
	private boolean ispvInstance = false;
	private boolean isReportByReportDownloadProcessed = false;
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

	private void addDocumentToHome(boolean showDeleteMenuItem) {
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

}
