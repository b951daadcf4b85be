package com.sap.mobi.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.R;
import com.sap.mobi.annotations.ImageEditorActivity;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.document.models.InstanceInfo;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.InstanceInfoTableAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.providers.ServerDocsTableAdapter;
import com.sap.mobi.providers.SnapshotOperationsTableAdapter;
import com.sap.mobi.threads.DocumentDataThread;
import com.sap.mobi.threads.FilterThread;
import com.sap.mobi.threads.RefreshThread;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

@SuppressWarnings("hiding")
public class MobiReportHolder extends BaseViewerActivity {
	private String TAG;
	private SDMLogger mLogger;
	private boolean isInstanceDoc = false;
	private String docId = null, snapshotParentDocId = null;
	private String openDocId = null;
	private int currentRunningThread;
	private DocumentDetail pvDocDetail = null;
	private String docName = "Document Name";
	private int reportPartPageNo;
	private String promptString = "";
	private String reportPartKey = "";
	private FragmentActivity mActivity;
	private CustomProgressDialogFragment dialogFragment;
	private File screenshotFile;
	private RefreshThread refreshThread;
	private DocumentDataThread docDataThread = null;
	private FilterThread filterThread = null;
	private Bitmap screenShotBitmap = null;
	private static boolean isSampleDocument;
	private static boolean isWorkOffline;
	private boolean isOfflineDocAddedOnOpenDoc = false;
	private boolean isDocumentDownloaded = false;
	private boolean isDocFromOffline = false;
	private boolean isSAPURLFinishActivity = false;
	public String currentReportName = "";
	private int activeReportIndex = 0;
	private boolean isSAPURL = false;
	private boolean isSAPURLDocDownloaded = false;
	private String isDownloadedTargetDocROO = null;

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
			screenShotBitmap.compress(Bitmap.CompressFormat.JPEG, 90, (OutputStream)out);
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
	private void handlePersonalViewRefresh() {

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
}
