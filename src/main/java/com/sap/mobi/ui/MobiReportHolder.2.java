package com.sap.mobi.ui;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.Cell;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.Form;
import com.sap.mobi.data.model.FormObject;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.model.PageZoneElement;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.data.model.Table;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.MobiReportHolderSmallDeviceAdapter;
import com.sap.mobi.threads.AddToHomeThread;
import com.sap.mobi.threads.DocumentDataThread;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.CustomViewPager;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MobiReportHolder extends BaseViewerActivity {

	private CustomProgressDialogFragment dialogFragment;
	private Constants.DownloadBatch_type downloadType;
	private Handler handler;
	private MobiReportHolderSmallDeviceAdapter mobiReportHolderMobileAdapter;
	private int reportPartPageNo;
	private CustomViewPager viewPager;
	private ArrayList<PromptValue> lastSelectedPrompts = new ArrayList<PromptValue>();
	private String docId = null;
	private String pvDocBatchDownloadName = null;
	private String pvDocBatchDownloadDescription = null;
	private String pvDocBatchDownloadTime = null;
	private boolean isDocFromOffline = false;
	private boolean isInstanceDoc = false;
	private boolean isSnapshotArtifact = false;
	private int activeReportIndex = 0;
	private String docName = "Document Name";
	private AddToHomeThread addhomeThread = null;
	private DocumentDataThread docDataThread = null;

	private SDMLogger mLogger;
	private boolean isDocDrilledOnce = false;
	private boolean isDocdrilled = false;
	private boolean isDocFilteredOnce = false;
	private boolean isDocFiltered = false;
	private boolean isROO = false;
	private boolean isHierarchyEnabled = false;
	private boolean isHierarchyEnabledOnce = false;

	private SQLiteDBParsing sqLiteDBParsing;
	private SQLiteDBHandler sqLiteDBHandler;
	private Menu menu;
	private Bitmap screenShotBitmap = null;
	private String promptString = "";
	private String reportPartKey = "";

	private String TAG;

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

		File file11 = new File(
				getDatabasePath(docId+"_temp").getParent() + "/"
						+ id +
						folder
		);
		if(isInstanceDoc){
			filePath = file11.getAbsolutePath() + "/"
					+ docId+"_"+ MobiDbUtility.getInstanceId() + "_temp";
		}else{
			filePath = file11.getAbsolutePath() + "/"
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

	private void createPersonalView() {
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
}
