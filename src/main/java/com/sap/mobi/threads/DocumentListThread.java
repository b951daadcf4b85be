/*
 * Fetches the document list for the current connection on a background thread, parses the server's
 * XML reply and rebuilds the local database tables from it. run() creates a CryptoFile and calls
 * postDocumentListRequest, which either posts with responseHandler as the callback or posts
 * directly and then calls onResponseReceieved on the worker thread. onResponseReceieved filters
 * the parsed documents, stores categories, updates offline and snapshot flags, deletes removed or
 * expired offline copies, and stores the documents with their category links. The outcome is held
 * in docListResult and reported to the caller's handler as a "loginstatus" code. The volatile
 * running flag, cleared through setRunningRequired, is checked before each major step so that work
 * stops early and the result stays false.
 */
package com.sap.mobi.threads;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.document.models.CategoryInfo;
import com.sap.mobi.document.models.DeletedDocInfo;
import com.sap.mobi.document.models.DocCategoryInfo;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.document.models.UpdatedDocInfo;
import com.sap.mobi.document.models.UpdatedDocInstanceInfo;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.notifications.NotificationAlertTableAdapter;
import com.sap.mobi.providers.CategoryInfoTableAdapter;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.providers.DocsCategoryTableAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.providers.ServerDocsTableAdapter;
import com.sap.mobi.providers.SnapshotOperationsTableAdapter;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.LumxType;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.xmlparse.FolderXMLPullParser;
import com.sap.server.messages.GetMobileDocumentMessage;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Class to create a thread to fetch a document list
 *
 */
public class DocumentListThread extends Thread {

	/**
	 * Supplies the application context, which is cast to MobiContext for the connection details,
	 * and is used to open every table adapter and database path.
	 */
	FragmentActivity activity;
	private String TAG;
	/**
	 * Static, so every constructor call replaces the shared logger reference.
	 */
	private static SDMLogger sdmlogger;
	/**
	 * Volatile because another thread clears it through setRunningRequired while the worker thread
	 * or responseHandler reads it.
	 */
	private volatile boolean running = true;
	/**
	 * Receives the final status message whose bundle holds "loginstatus" and, in most cases,
	 * "loginconndialog".
	 */
	Handler handler;
	boolean forceRefresh;
	/**
	 * Maps document id to LumxType, and documents of type 102 whose entry is LUMIRA or MIXED are
	 * dropped from the list. The empty default means nothing is filtered until
	 * setLumxDocProperties is called.
	 */
	private HashMap<String, LumxType> lumxDocProperties= new HashMap<String, LumxType>();
	/**
	 * Starts false, so any early return or exception is reported as a failure unless
	 * onResponseReceieved reaches one of its success assignments.
	 */
	private boolean docListResult= false;
	/**
	 * Parser error text; run() looks for specific codes in it to choose status 33 over 5.
	 */
	private String errorMsg= null;
	/**
	 * Echoed back under "loginconndialog"; it stays 0 when a constructor without this argument is
	 * used.
	 */
	private int connectionDialog;
	public CryptoFile cryptoFile = null;
	/**
	 * When still alive, this thread is joined before the Lumira filtering, so that filtering waits
	 * for it to finish.
	 */
	private LumiraDocumentInfoThread lumiraDocumentInfoThread =null;
	/**
	 * Constructor
	 */
	public DocumentListThread(FragmentActivity activity, Handler handler) {
		// Leaves forceRefresh false and connectionDialog 0.
		this.activity = activity;
		sdmlogger = SDMLogger.getInstance(activity);
		// Gives log lines a prefix of the form package name, ".", class name, " :::: ".
		TAG = activity.getPackageName() + "."+ getClass().getName() + " :::: ";
		this.handler=handler;
	}
	
	/**
	 * Constructor
	 */
	public DocumentListThread(FragmentActivity activity,
			boolean forceRefresh, int connectionDialog, Handler handler) {
		this.activity = activity;
		this.forceRefresh = forceRefresh;
		this.connectionDialog = connectionDialog;
		sdmlogger = SDMLogger.getInstance(activity);
		TAG = activity.getPackageName() + "."+ getClass().getName() + " :::: ";
		this.handler=handler;
	}
	
	/**
	 * Constructor
	 */
	public DocumentListThread(FragmentActivity activity,
			boolean forceRefresh, Handler handler) {
		this.activity = activity;
		this.forceRefresh = forceRefresh;
		sdmlogger = SDMLogger.getInstance(activity);
		TAG = activity.getPackageName() + "."+ getClass().getName() + " :::: ";
		this.handler=handler;
	}
	
	/**
	 * Deletes a per-connection database named after the document. For example, with connection id
	 * 5 and extension "/offline", the database at "<databases dir>/5/offline/<docId>" is removed.
	 */
	private void deleteDocumentDB(String docId,String extension) {
		long Id = ((MobiContext)activity.getApplicationContext())
				.getConnDtl().getId();
		DocsCategoryTableAdapter docsCategoryTableAdapter = new DocsCategoryTableAdapter(
				activity);
		String newDatabasePath = activity.getDatabasePath(docId).getParent()+ "/" + Id
				+ extension;
		File folder = new File(newDatabasePath);
		activity.deleteDatabase(folder.getAbsolutePath() + "/" + docId);
	}
	
	/**
	 * Deletes depth first, because File.delete cannot remove a directory that still has entries.
	 */
	private void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	// delete all snapshot files and folders of a particular document
	private void deleteSnapshotDocuments(Context context,HashMap<String, String[]> offlineSnapshotDocs,
			String deleteDocId) {
		// Values in this map are string arrays whose element 0 holds the parent document id, so
		// each snapshot of deleteDocId is matched here.
		for (String snapshotDocId : offlineSnapshotDocs.keySet()) {
			if (offlineSnapshotDocs.get(snapshotDocId)[0].equals(deleteDocId)) {

				long Id = ((MobiContext)activity.getApplicationContext())
						.getConnDtl().getId();
				// Snapshot folders live under the app database path, then the connection id, then
				// "snapshot", then the snapshot id.
				File file = new File(Utility.getDatabasePath(activity.getApplicationContext()) + Id
						+ "/snapshot/" + snapshotDocId);
				 if (file.exists()) {
				 deleteRecursive(file);
				 }
				
				// The id is quoted with sqlEscapeString, in the same form as the comma-separated
				// list that onResponseReceieved passes to this call.
				MobiDbUtility.deleteOfflineDoc(activity, DatabaseUtils.sqlEscapeString(snapshotDocId));
				SnapshotOperationsTableAdapter snapshotAdapter = new SnapshotOperationsTableAdapter(
						context);
				// Also clears the snapshot operation records for this snapshot and connection.
				snapshotAdapter.deleteSnapshotDocument(snapshotDocId, Id);
			}
		}
	}
	
	/**
	 * Receives the server response when the request is posted through SUP
	 */
	Handler responseHandler = new Handler() {
		// A no-argument Handler binds to the Looper of the thread that constructs this object, so
		// when a response arrives, parsing runs on that thread. It replies 3 on success and 33
		// otherwise, without the errorMsg check or the status 5 that run() uses, and it sends
		// nothing once running is false.
		public void handleMessage(Message msg) {
			if (!running) {
				docListResult= false;
				return;
			}
			onResponseReceieved();
			Message message = new Message();
			Bundle bundle = new Bundle();
			int resultId;
			if (docListResult){
				resultId = 3;
			}else{
				resultId = 33;
			}
			bundle.putInt("loginstatus", resultId);
			bundle.putInt("loginconndialog", connectionDialog);
			message.setData(bundle);
			handler.sendMessage(message);

		}
	};
	
	/**
	 * Method to handle the response received from the server
	 * @return void
	 */
	private void onResponseReceieved() {
		// Declared outside the try so that the finally block can close it whatever path is taken.
		InputStream inputStream = null;
		try {
			ServiceConnector serviceConnector = ServiceConnector.getInstance(
					activity.getApplicationContext(), false);
			BaseConnection connDtl = ((MobiContext) activity
					.getApplicationContext()).getConnDtl();

			// Reads the stream of the response held by the shared ServiceConnector instance after
			// the earlier post.
			inputStream = serviceConnector.getServerResponse().getInputStream();

			if (!running) {
				docListResult= false;
				return;
			}
			if (inputStream != null) {
				FolderXMLPullParser folderXMLPullParser = new FolderXMLPullParser(
						activity);
				ArrayList<DocumentDetail> docsList = folderXMLPullParser
						.parseforFolders(inputStream);
				// Lumira filtering only applies when the connection's Lumira version is at least
				// 2.0.
				if(Utility.checkVersionIsAtleast("2.0",((MobiContext)activity.getApplicationContext()).getLumiraVersion())){

					// Waits for the Lumira info thread, so that filtering waits for it to finish.
					if(lumiraDocumentInfoThread!=null &&lumiraDocumentInfoThread.isAlive()){
						lumiraDocumentInfoThread.join();
					}
					if(!UIUtility.isHoneycombTablet(activity.getApplicationContext())){
						@SuppressWarnings("unchecked")
						ArrayList<DocumentDetail> hbDocsList = (ArrayList<DocumentDetail>) docsList.clone();
						if (lumxDocProperties.size() > 0) {
							for (int i = 0; i < hbDocsList.size(); i++) {
								DocumentDetail docdetail = hbDocsList.get(i);
								if (docdetail.getType() == 102) {
									LumxType lumxType=lumxDocProperties.get(docdetail.getId());
									if((LumxType.LUMIRA== lumxType) || (LumxType.MIXED== lumxType)){
										docsList.remove(docdetail);
									}
								}
							}
						}
					}
				}
				// A parser error skips every database update, so local tables keep their previous
				// contents.
				if(folderXMLPullParser.getErrorMsg()!=null){
					docListResult= false;
					errorMsg= folderXMLPullParser.getErrorMsg();
				}else{
					ArrayList<CategoryInfo> categoryInfoList = folderXMLPullParser
							.getCategoryInfo();
					// storeCategoryInfo appends the BI Inbox, Personal View and favorites entries
					// to this same list, so the category lookup further down also matches them.
					// When the server returns no categories, nothing is stored or appended.
					if (categoryInfoList.size() > 0) {
						storeCategoryInfo(categoryInfoList);
					}

					Context context = activity.getApplicationContext();
					// As used below, each value holds the parent doc id at 0, an updated date as a
					// decimal string at 1, a "true"/"false" marker at 2 and an instance id at 3.
					HashMap<String, String[]> offlineSnapshotDocs = ((MobiContext) context
							.getApplicationContext())
							.getOfflineSnapshotDocsMap();
					ArrayList<UpdatedDocInfo> updatedDocsList = folderXMLPullParser
							.getUpdatedDocsList();
					// For each updated document, copies the server flag to the offline row and
					// then to each of its snapshots marked "false" that are older than the server
					// update.
					if (updatedDocsList.size() > 0) {
						OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(
								activity);
						for (int i = 0; i < updatedDocsList.size(); i++) {
							offlineDocsTableAdapter.updateOfflineDoc(
									updatedDocsList.get(i).getDocId(),
									updatedDocsList.get(i).getUpdatedFlag(),
									"updateFlag");

							// Update corresponding snapshot info
							for (String snapDocId : offlineSnapshotDocs.keySet()) {
								String snapFields[] = offlineSnapshotDocs
										.get(snapDocId);
								// snapshot field from updatedListDocInfo field
								if (snapFields[0].equals(updatedDocsList.get(i)
										.getDocId()) && snapFields[2].equals("false")) {
									Double snapshotUpdatedDate = Double
											.parseDouble(snapFields[1]);
									Double instanceUpdatedDate = updatedDocsList
											.get(i).getUpdatedAt();

									// Only older snapshots are flagged. For example, a stored
									// "1400.0" against an updatedAt of 1500.0 gets the flag, while
									// 1500.0 against 1500.0 does not.
									if (snapshotUpdatedDate < instanceUpdatedDate) {
										offlineDocsTableAdapter
												.updateOfflineDoc(
														snapDocId,
														updatedDocsList.get(i)
																.getUpdatedFlag(),
														"updateFlag");
									}
								}
							}
						}
					}

					ArrayList<UpdatedDocInstanceInfo> updatedInstanceInfoList = folderXMLPullParser
							.getUpdatedInstanceInfoList();
					// For each new instance, records the instance id on the offline document, then
					// checks the snapshots marked "true" for that document.
					if (updatedInstanceInfoList.size() > 0) {
						OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(
								activity);
						for (int i = 0; i < updatedInstanceInfoList.size(); i++) {
							offlineDocsTableAdapter.updateOfflineDoc(
									updatedInstanceInfoList.get(i).getDocId(),
									updatedInstanceInfoList.get(i)
											.getInstanceId(),
									"latestInstanceId");

							// Update corresponding snapshot info
							for (String snapDocId : offlineSnapshotDocs.keySet()) {
								String snapFields[] = offlineSnapshotDocs
										.get(snapDocId);
								// snapshot field from updatedListDocInfo field
								if (snapFields[0].equals(updatedInstanceInfoList
										.get(i).getDocId()) && snapFields[2].equals("true")) {
									String snapshotInstanceId = snapFields[3];
									String instanceId = updatedInstanceInfoList
											.get(i).getInstanceId();
									// A snapshot whose stored instance id differs from the
									// server's gets the new instance id and an updateFlag of "16".
									if (!instanceId.equals(snapshotInstanceId)) {
										offlineDocsTableAdapter
												.updateOfflineDoc(
														snapDocId,
														updatedInstanceInfoList
																.get(i)
																.getInstanceId(),
														"latestInstanceId");
										offlineDocsTableAdapter
												.updateOfflineDoc(
														snapDocId,
														"16",
														"updateFlag");
									}
								}
							}
						}
					}

					ArrayList<DeletedDocInfo> deletedDocsList = folderXMLPullParser
							.getDeletedDocsList();
					// For each server-deleted document, the offline databases and row are removed
					// only for documents not in the inbox. Snapshots and alarm notifications are
					// removed in every case.
					if (deletedDocsList.size() > 0) {
						for (int i = 0; i < deletedDocsList.size(); i++) {
							String deletedDocId = deletedDocsList.get(i)
									.getDeleteDoc();
							DocsCategoryTableAdapter docCategoryTableAdapter = new DocsCategoryTableAdapter(
									activity);
							docCategoryTableAdapter.open();
							if (!docCategoryTableAdapter
									.isInboxDoc(deletedDocId)) {
								// Both the plain offline copy and the instance copy are dropped.
								deleteDocumentDB(deletedDocId, "/offline");
								deleteDocumentDB(deletedDocId, "/offline/instance");
								MobiDbUtility.deleteOfflineDoc(activity, DatabaseUtils.sqlEscapeString(deletedDocId));
							}
							deleteSnapshotDocuments(context,
									offlineSnapshotDocs, deletedDocId);
							// delete all alarm rules corresponding the document
							NotificationAlertTableAdapter notificationAdapter = new NotificationAlertTableAdapter(
									context);
							notificationAdapter
									.deleteNotificationForDocument(deletedDocId);
						}
					}

					// With an empty list, the server docs and document-category tables are left
					// untouched, but the result is still success.
					if (docsList.size() > 0) {
						// Replaces the whole server docs table with this list.
						storeServerDocs(docsList);
						// One DocCategoryInfo is built per document and category id pair, so a
						// document in three categories yields three rows.
						ArrayList<DocCategoryInfo> docCategoryInfoList = new ArrayList<DocCategoryInfo>();
						StringBuilder where = new StringBuilder();
						for (int i = 0; i < docsList.size(); i++) {
							DocumentDetail docDtl = docsList.get(i);
							List<Integer> catIdList = docDtl.getCatIds();
							for (int j = 0; j < catIdList.size(); j++) {
								DocCategoryInfo docCategoryInfo = new DocCategoryInfo();
								docCategoryInfo.setDocId(docDtl.getId());
								int catId = docDtl.getCatIds().get(j);
								docCategoryInfo.setCatId(catId);

								// Stays empty, with type and sync flag left unset, when no
								// category with this id was returned.
								String catCuid = "";
								for (int k = 0; k < categoryInfoList.size(); k++) {
									if (catId == categoryInfoList.get(k).getId()) {
										catCuid = categoryInfoList.get(k)
												.getCuid();
										docCategoryInfo
												.setType(categoryInfoList
														.get(k).getType());
										docCategoryInfo.setTobesynced(false);
										break;
									}
								}
								docCategoryInfo.setCatCuid(catCuid);
								docCategoryInfoList.add(docCategoryInfo);
							}

							// remove the document from offline storage if it
							// is secure or its offline storage has expired
							if (connDtl.getOfflineStorageTTL() > 0
									&& docDtl.getDownloadedAt() != null) {
								// Expiry is only checked when the connection sets a positive
								// offline TTL and the document has been downloaded. Secure
								// documents are removed regardless of expiry.
								Date expiryDate = Utility.getExpiryDate(
										activity, docDtl);
								// Today's date with the time removed, so a document expiring today
								// counts as expired, since the comparison uses >= 0.
								Date currentDate = new Date(
										Utility.removeTimeFromDate(System.currentTimeMillis())
												.getTimeInMillis());
								// Inbox documents are skipped. Unlike the server-deleted path,
								// only the "/offline" database is dropped here, not the instance
								// one.
								if (docDtl.isSecure()
										|| (expiryDate != null && (currentDate
												.compareTo(expiryDate) >= 0))) {
									String deletedDocId = docDtl.getId();
									DocsCategoryTableAdapter docCategoryTableAdapter = new DocsCategoryTableAdapter(
											activity);
									docCategoryTableAdapter.open();
									if (!docCategoryTableAdapter
											.isInboxDoc(deletedDocId)) {
										deleteDocumentDB(deletedDocId, "/offline");
										deleteSnapshotDocuments(context,
												offlineSnapshotDocs,
												deletedDocId);
										// Builds a comma-separated list of quoted ids, for example
										// 'a', 'b', so all expired rows are deleted in one call
										// after the loop.
										if (where.length() != 0)
											where.append(", ");

										where.append(DatabaseUtils.sqlEscapeString(deletedDocId));

										// delete all alarm rules corresponding
										// the document
										NotificationAlertTableAdapter notificationAdapter = new NotificationAlertTableAdapter(
												context);
										notificationAdapter
												.deleteNotificationForDocument(deletedDocId);
									}
								}
							}
						}
						if (where.length() > 0)
							MobiDbUtility.deleteOfflineDoc(activity,where.toString());
						// Replaces this connection's document-category rows with the pairs built
						// above.
						storeDocCategoryInfo(docCategoryInfoList);
						docListResult= true;
					}else{
						docListResult= true;
					}
					// Resets the shared drill, filter and ROO state in MobiDbUtility after a
					// successful list refresh.
					MobiDbUtility.setDocDrilled(false);
					MobiDbUtility.setDocFiltered(false);
					MobiDbUtility.setROO(false);
					// Empties the shared snapshot map in MobiContext, so later lookups start from
					// an empty map.
					offlineSnapshotDocs.clear();
					((MobiContext) context.getApplicationContext())
							.setOfflineSnapshotDocsMap(offlineSnapshotDocs);
				}
			}

		} catch (Exception e) {
		}finally{
			// Any exception ends processing silently; docListResult keeps the value it had, and
			// the stream is closed either way.
			Utility.closeStream(inputStream);
		}
	}
	
	/**
	 * Method to send the document list request to the server
	 * @return void
	 */
	private void postDocumentListRequest() {
		sdmlogger.d(TAG, "postDocumentListRequest method called ");
		// The running check is repeated before the request is built and again before it is sent,
		// so cancellation is noticed as late as possible.
		if (!running) {
			docListResult= false;
			return;
		}
		ServiceConnector mServiceConnector = ServiceConnector.getInstance(
				activity.getApplicationContext(), false);
		BaseConnection connDtl = ((MobiContext) activity
				.getApplicationContext()).getConnDtl();
		ConnectionDbAdapter connectionDBAdapter = new ConnectionDbAdapter(activity);
		connectionDBAdapter.getSeed();
		connectionDBAdapter.close();
		GetMobileDocumentMessage documentMessage = null;
		// Without connection details no message is built, nothing is posted and docListResult
		// stays false.
		if (connDtl != null) {
			documentMessage = new GetMobileDocumentMessage(activity.getApplicationContext(), connDtl.getId());
		}		
		try {
			if (!running) {
				docListResult= false;
				return;
			}
			if (documentMessage != null) {
				if (connDtl != null
						&& (Utility.getSupType(connDtl.getType()) & 0x1000) == 0x1000) {
					// When bit 0x1000 of the SUP type is set, the post goes through
					// ServiceConnector with responseHandler as the callback. This method then
					// returns, and responseHandler parses the reply and notifies the caller.
					mServiceConnector.postDataThrouSUP(responseHandler,documentMessage.getMessage(activity), (120000));
				} else {
					// The other path posts directly, then parses the reply on this worker thread
					// right away.
					mServiceConnector.postDataToMobServer( documentMessage.getMessage(activity), (120000));
					if (!running) {
						docListResult= false;
						return;
					}
					onResponseReceieved();
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Only logged; the result stays false and run() reports status 5 or 33.
			sdmlogger.e(TAG, Arrays.toString(e.getStackTrace()));
		}
	}

	/**
	 * Stores the category related details fetched from the server into database
	 * Table
	 * 
	 * @param categoryInfoList
	 *            dataobject related to category details
	 * @return void
	 */
	private void storeCategoryInfo(ArrayList<CategoryInfo> categoryInfoList) {
		sdmlogger.d(TAG, "storeCategoryInfo method called ");
		CategoryInfoTableAdapter categoryInfoTableAdapter = new CategoryInfoTableAdapter(
				activity);
		categoryInfoTableAdapter.open();

		// adding bi inbox option and personal view option to category list
		int catId;
		String catName;
		boolean mobile;
		int parent;
		boolean isSecure;
		boolean supportsMobile;
		String catcuid;
		int level;
		int type;
		boolean featured;
		String updateAt;
		// Adds a BI Inbox entry with id and parent -777 and type 64.
		CategoryInfo biInboxItem = new CategoryInfo();
		catId = -777;
		biInboxItem.setId(catId);
		catName = "BI Inbox";
		biInboxItem.setName(catName);
		mobile = true;
		biInboxItem.setMobile(mobile);
		parent = -777;
		biInboxItem.setParent(parent);
		isSecure = false;
		biInboxItem.setSecure(isSecure);
		supportsMobile = true;
		biInboxItem.setMobileDesign(supportsMobile);
		catcuid = "BIInbox";
		biInboxItem.setCuid(catcuid);
		level = 0;
		biInboxItem.setLevel(level);
		type = 64;
		biInboxItem.setType(type);
		featured = false;
		biInboxItem.setFeatured(featured);
		updateAt = "";
		biInboxItem.setUpdateAt(updateAt);
		// Mutates the caller's list, which onResponseReceieved relies on when it resolves category
		// cuids.
		categoryInfoList.add(biInboxItem);

		// personal view
		int personalCatId;
		String personalCatName;
		boolean personalcatMobile;
		int personalCatParent;
		boolean personalCatSecure;
		boolean personalCatSMobile;
		String personalCatcuid;
		int personalCatlvl;
		int personalCattype;
		boolean personalCatfeatured;
		String personalcatUpdateAt;
		// Adds a Personal View entry with id and parent -999 and type 128.
		CategoryInfo personalViewItem = new CategoryInfo();
		personalCatId = -999;
		personalViewItem.setId(personalCatId);
		personalCatName = "Personal View";
		personalViewItem.setName(personalCatName);
		personalcatMobile = true;
		personalViewItem.setMobile(personalcatMobile);

		personalCatParent = -999;
		personalViewItem.setParent(personalCatParent);
		personalCatSecure = false;
		personalViewItem.setSecure(personalCatSecure);
		personalCatSMobile = true;
		personalViewItem.setMobileDesign(personalCatSMobile);
		personalCatcuid = "PersonalView";
		personalViewItem.setCuid(personalCatcuid);
		personalCatlvl = 0;
		personalViewItem.setLevel( personalCatlvl);

		personalCattype = 128;
		personalViewItem.setType(personalCattype);
		personalCatfeatured = false;
		personalViewItem.setFeatured(personalCatfeatured);
		personalcatUpdateAt = "";
		personalViewItem.setUpdateAt(personalcatUpdateAt);
		categoryInfoList.add(personalViewItem);

		// The favorites category comes from MobiDbUtility and is appended last.
		CategoryInfo favoritesCategory = MobiDbUtility.getFavoriteCategory();
		categoryInfoList.add(favoritesCategory);

		long Id = ((MobiContext) activity.getApplicationContext())
				.getConnDtl().getId();
		// Delete then insert replaces this connection's categories. In the reverse order, the new
		// rows would be wiped.
		categoryInfoTableAdapter.deleteCategoryInfoByConnId(Id);
		categoryInfoTableAdapter.bulkinsertCategoryInfo(categoryInfoList, Id);
	}

	/**
	 * Stores the relation between category and documents fetched from the
	 * server into database Table
	 * 
	 * @param docCategoryList
	 *            dataobject related to category and document relation details
	 * @return void
	 */
	private void storeDocCategoryInfo(
			ArrayList<DocCategoryInfo> docCategoryList) {
		sdmlogger.d(TAG, "storeDocCategoryInfo method called ");

		DocsCategoryTableAdapter docsCategoryTableAdapter = new DocsCategoryTableAdapter(
				activity);
		docsCategoryTableAdapter.open();

		long Id = ((MobiContext) activity.getApplicationContext())
				.getConnDtl().getId();
		// Clears this connection's existing document-category rows before inserting, so stale
		// links do not remain.
		docsCategoryTableAdapter.deleteDocCategoryInfoByConnId(Id);

		docsCategoryTableAdapter.bulkinsertDocCategoryInfo(docCategoryList, Id);
	}

	/**
	 * Stores the BI document details information fetched from Server
	 * 
	 * @param mobiReports
	 *            dataobject related to document details
	 * @return void
	 */
	private void storeServerDocs(ArrayList<DocumentDetail> mobiReports) {
		sdmlogger.d(TAG, "storeServerDocs method called ");
		ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(
				activity);
		// Clears the table without a connection filter before inserting the new list.
		serverDocsTableAdapter.deleteServerdocs();
		serverDocsTableAdapter.bulkinsertServerdocs(mobiReports);
	}

	/**
	 * Runs the thread.
	 */
	@Override
	public void run() {
		super.run();
		BaseConnection connDtl = ((MobiContext) activity
				.getApplicationContext()).getConnDtl();
		// Created before the request is posted, so it exists for any later use during this run.
		cryptoFile = new CryptoFile(activity.getApplicationContext());
		// On the SUP path only the post happens here, and responseHandler sends the status later.
		// If connDtl is null, no message is sent at all.
		postDocumentListRequest();

		// Logic to handle the success and error scenarios
		if (connDtl != null
				&& (Utility.getSupType(connDtl.getType()) & 0x1000) != 0x1000) {
			Message message = new Message();
			Bundle bundle = new Bundle();
			 // Status 3 means success; in every other case below, the status reports failure.
			 if(docListResult){
				bundle.putInt("loginstatus", 3);
				bundle.putInt("loginconndialog", connectionDialog);
			}else if(errorMsg!=null && (errorMsg.contains("MOB 00003")||errorMsg.contains("MOB02003")||errorMsg.contains("MOB00931"))){
				// The listed error codes map to 33, and no "loginconndialog" is added for them.
				bundle.putInt("loginstatus", 33);
			}else{
				// Any other failure, including cancellation or an exception, reports 5.
				bundle.putInt("loginstatus", 5);
				bundle.putInt("loginconndialog", connectionDialog);
			}
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Sets the running flag
	 * 
	 * @param flag
	 *            running flag
	 * @return void
	 */
	public void setRunningRequired(boolean flag) {
		// Clearing it makes the checks in postDocumentListRequest, onResponseReceieved and
		// responseHandler return early with docListResult false.
		this.running = flag;
	}
	/**
	 * Sets the LumiraDocumentInfo thread
	 * 
	 * @param mLumiraDocumentInfoThread
	 *           LumiraDocumentInfo instance
	 * @return void
	 */
	public void setLumiraDocumentInfoThread(LumiraDocumentInfoThread mLumiraDocumentInfoThread){
		// Must be set before the response is processed for the join in onResponseReceieved to take
		// effect.
		this.lumiraDocumentInfoThread =mLumiraDocumentInfoThread;
	}

	
	/**
	 * Sets the Lumx document properties
	 * 
	 * @param lumxDocProperties
	 *            map of document ids to their Lumx types
	 * @return void
	 */
	public void setLumxDocProperties(HashMap<String, LumxType> lumxDocProperties) {
		// The same map reference is stored here and in MobiContext, so changes made through either
		// are seen by both.
		this.lumxDocProperties = lumxDocProperties;
		MobiContext applicationContext = (MobiContext) activity.getApplicationContext();
		if(applicationContext!=null){
			applicationContext.lumxDocsProperties = lumxDocProperties;
		}
	}
}
