package com.sap.mobi.ui;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.Form;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.model.MobiChartMetaData;
import com.sap.mobi.data.model.PageZone;
import com.sap.mobi.data.model.SectionContent;
import com.sap.mobi.data.model.Table;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.document.models.OpenDocObjectDetails;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.HandleOpendocRequest;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.MobiDbUtilityInstance;
import com.sap.mobi.providers.MobiReportHolderHoneycombAdapter;
import com.sap.mobi.providers.MobiReportHolderSmallDeviceAdapter;
import com.sap.mobi.providers.SnapshotOperationsTableAdapter;
import com.sap.mobi.threads.GetInfoTypeThread;
import com.sap.mobi.threads.RefreshThread;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.CustomFrameLayout;
import com.sap.mobi.utils.CustomViewPager;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MobiReportHolder extends BaseViewerActivity {

	/**
	 * Static, so these flags are shared by every instance of this activity.
	 */
	private static boolean isSampleDocument = false;
	private static boolean isWorkOffline = false;

	public boolean isMobileDesignCategory() {
		return isMobileDesignCategory;
	}

	private Handler handler;

	private CustomViewPager viewPager;
	private RefreshThread refreshThread;

	private String docId = null;

	private boolean isInstanceDoc = false;

	private SQLiteDBParsing sqLiteDBParsing;

	private SQLiteDBHandler sqLiteDBHandler;

	private ArrayList<MetaData> reportMetadatas;

	private boolean isMobileDesignCategory = false;
	private SectionContent sectionContent = new SectionContent();

	private boolean isProcessingOpenDocURL=false;

	private MobiReportHolderHoneycombAdapter mobiReportHolderAdapter;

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


	private CustomProgressDialogFragment dialogFragment;

	private HashMap<Integer, ArrayList<FilterElement>> blockFilters = new HashMap<Integer, ArrayList<FilterElement>>();
	private HashMap<String, ArrayList<FilterElement>> reportElementLinkingFilters = new HashMap<String, ArrayList<FilterElement>>();
	private String openDocId = null;

	private SDMLogger mLogger;
	private String openDocURL = "";
	private boolean isRefreshOpenDoc = false;




	private boolean isSnapshotArtifact = false;

	private MobiReportHolderSmallDeviceAdapter mobiReportHolderMobileAdapter;

	private Table tableSession = null;
	private boolean isReportPartFullScreen = false;
	private String docName = "Document Name";
	private boolean hierarchyAction = false;
	private HashMap<Integer, Form> reportElementLinkingForm = new HashMap<Integer, Form>();

	private boolean isSAPURL = false;

	private HashMap<Integer, ArrayList<String>> sectionIds = new HashMap<Integer, ArrayList<String>>();
	private int selectedSectionId = -1;
	private boolean isReportByReportDownloadProcessed = false;
	private String isDownloadedTargetDocROO = null;
	private boolean openDocumentClicked = false;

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
					mTokenID = tempTokens[i].split("=")[1];
					openDocId = mTokenID;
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

		HashMap<String, Object> filterMap = ((MobiContext) getApplicationContext())
				.getFilterresponseDataMap();

		ArrayList<Object> operations = new ArrayList<Object>();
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

	private OpenDocObjectDetails odod;

	// Dismisses the current dialog when run
	Runnable clearDialogRunnable = new Runnable() {
		@Override
		public void run() {
			MobiReportHolder.this.clearDialog();
		}
	};
}
