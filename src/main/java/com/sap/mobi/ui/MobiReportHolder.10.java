package com.sap.mobi.ui;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.sap.mobi.R;
import com.sap.mobi.annotations.ImageEditorActivity;
import com.sap.mobi.biviewer.BIView;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.data.model.DocumentInformation;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.Form;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.model.ParsePromptValue;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.data.provider.DocumentDesignDetails;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.document.models.OpenDocObjectDetails;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.SnapshotOperationsTableAdapter;
import com.sap.mobi.threads.DocumentDataThread;
import com.sap.mobi.threads.DocumentInfoThread;
import com.sap.mobi.threads.FilterThread;
import com.sap.mobi.threads.LOVThread;
import com.sap.mobi.threads.PersonalViewUpdateThread;
import com.sap.mobi.threads.PromptListThread;
import com.sap.mobi.threads.RefreshThread;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;
import java.util.ArrayList;
import java.util.HashMap;

public class MobiReportHolder extends BaseViewerActivity {
	private String TAG;
	private SDMLogger mLogger;

	/**
	 * Static, so shared by every instance of this activity. onCreate reassigns it each time.
	 */
	private static View blue_bar;
	private FragmentActivity mActivity;
	private CustomProgressDialogFragment dialogFragment;
	private HashMap<Integer, ArrayList<FilterElement>> reportFilters = new HashMap<Integer, ArrayList<FilterElement>>();
	private HashMap<Integer, ArrayList<FilterElement>> blockFilters = new HashMap<Integer, ArrayList<FilterElement>>();
	private HashMap<String, ArrayList<FilterElement>> reportElementLinkingFilters = new HashMap<String, ArrayList<FilterElement>>();

	private String docId = null;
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
	private boolean isDocumentDownloaded = false;
	private boolean isDocFromOffline = false;
	private boolean isInstanceDoc = false;
	private boolean isInstanceDocDownloaded = false;
	private boolean isSnapshotArtifact = false;
	private static boolean isWorkOffline;
	private boolean downloadInstanceIntoDB = true;
	private boolean isSAPURLFinishActivity = false;
	private boolean isProcessingOpenDocURL = false;
	private boolean ViewFromReport = false;
	public String currentReportName = "";
	private String currentBaseDocReportName = "";
	private int activeReportIndex = 0;
	/**
	 * -1 means no report part was given.
	 */
	private int sapBIReportPartId = -1;
	private int action;
	private int isInstancefrom;
	private ErrorDialogFragment reportMetadataErrDlg = null;
	private String docName = "Document Name";
	private ArrayList<MetaData> reportMetadatas;
	private OpenDocObjectDetails odod;

	private HashMap<Integer, ArrayList<Form>> blockForms = new HashMap<Integer, ArrayList<Form>>();

	private int theme;
	private static boolean isSampleDocument;
	private DocumentInfoThread docInfoThread = null;
	private PersonalViewUpdateThread pvUpdateThread = null;
	private PromptListThread promptListThread = null;
	private LOVThread lovThread = null;
	private DocumentDataThread docDataThread = null;
	private FilterThread filterThread = null;
	private SQLiteDBParsing sqLiteDBParsing;
	private RefreshThread refreshThread;
	private boolean isMobileDesignCategory = false;
	private boolean isDocDrilledOnce = false;
	private boolean isDocFilteredOnce = false;
	private boolean isDocFiltered = false;
	private boolean isSAPURL = false;
	private boolean isSAPURLDocDownloaded = false;
	public boolean isGeoMapReport;
	private ArrayList<PromptValue> lastSelectedPrompts = new ArrayList<PromptValue>();
	private boolean isOpenDocWithPrompt = false;
	private boolean isOpenDocWithRefresh = false;
	private boolean isOpenDocWithUpdate = false;
	private boolean isRefreshReport = false;
	public String openDocumentURL = null;
	private boolean isHierarchyEnabled = false;
	private boolean isHierarchyEnabledOnce = false;
	private HashMap<Integer, Form> reportElementLinkingForm = new HashMap<Integer, Form>();

	private String promptString = "";
	private String reportPartKey = "";
	private int reportPartPageNo;

	private Bitmap screenShotBitmap = null;

	private boolean isSourceOffline = false;
	private boolean isTargetOffline = false;

	private Cursor pvCursor;

	private Handler handler;
	MenuItem hideOnRefreshMenuItem = null;
	boolean isDocDataPending = true;
	boolean hasRefreshedOnce = false;

	private Constants.DownloadBatch_type downloadType;
	private boolean ispvInstance = false;
	private boolean isReportByReportDownloadProcessed = false;

	/**
	 * Compared with "1". Null never matches.
	 */
	private String isDownloadedTargetDocROO = null;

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

	/**
	 * Wraps clearDialog() so it can be posted as a Runnable.
	 */
	Runnable clearDialogTask = new Runnable() {
		@Override
		public void run() {
			clearDialog();
		}
	};

}
