package com.sap.mobi.ui;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.DrillDefinition;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.model.Report;
import com.sap.mobi.data.model.SectionContent;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.document.models.OpenDocObjectDetails;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.MobiReportHolderHoneycombAdapter;
import com.sap.mobi.threads.DocumentDataThread;
import com.sap.mobi.utils.CustomFrameLayout;
import com.sap.mobi.utils.CustomViewPager;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MobiReportHolder extends BaseViewerActivity {


	private String docId = null;
	private String openDocId = null;
	private boolean isDocumentDownloaded = false;
	private boolean isDocFromOffline = false;
	/**
	 * Static, so shared by all holders and rewritten by setBluebar.
	 */
	private static boolean isWorkOffline=false;
	private static boolean isSampleDocument = false;
	private boolean isInstanceDoc = false;
	private boolean isInstanceDocDownloaded = false;
	private boolean isSnapshotArtifact = false;
	private boolean isSAPURLFinishActivity = false;

	private int actionOnReportPartId=0;
	private int actionOnReportPartPageNo=0;
	private boolean isReportPartFullScreen=false;

	private CustomViewPager viewPager;
	private static View blue_bar = null;
	private String docName="Document Name";

	private int action;

	private DocumentDataThread docDataThread = null;
	private String TAG;
	private SDMLogger mLogger;

	private boolean isRefreshReport = false;
	private boolean isDocDrilledOnce = false;
	private boolean isROO = false;
	private boolean isSAPURL = false;
	private boolean isSAPURLDocDownloaded = false;
	private boolean isOpenDocWithPrompt = false;
	private boolean isOpenDocWithRefresh = false;
	private boolean isOpenDocWithUpdate = false;
	


	private OpenDocObjectDetails odod;

	private SectionContent sectionContent = new SectionContent();

	/**
	 * -1 means no section is selected.
	 */
	private int selectedSectionId = -1;

	private String isDownloadedTargetDocROO = null;

	private Handler handler;

	private SQLiteDBParsing sqLiteDBParsing;

	private MobiReportHolderHoneycombAdapter mobiReportHolderAdapter;

	private SQLiteDBHandler sqLiteDBHandler;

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
	
}
