/*
 * Fetches the BI Inbox document list from the server on a worker thread, mirrors it into the local
 * tables and reports a status bundle to the caller's handler. run posts the request through
 * postBIInboxListRequest. When the connection's getSupType value has bit 0x1000 set, the post is
 * asynchronous, and responseHandler later parses the response and reports. Otherwise
 * onResponseReceieved parses the response inline and run reports. Parsing sets inboxListResult and
 * errorMsg, which the reporting code reads afterwards, and setRunningRequired(false) from another
 * thread makes the pending steps stop early.
 */
package com.sap.mobi.threads;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.document.models.CategoryInfo;
import com.sap.mobi.document.models.DeletedDocInfo;
import com.sap.mobi.document.models.DocCategoryInfo;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.document.models.UpdatedDocInfo;
import com.sap.mobi.document.models.UpdatedDocInstanceInfo;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.CategoryInfoTableAdapter;
import com.sap.mobi.providers.DocsCategoryTableAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.providers.ServerDocsTableAdapter;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.xmlparse.FolderXMLPullParser;
import com.sap.server.messages.GetBIInboxMessage;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class BIInboxListThread extends Thread {
	FragmentActivity activity;
	/**
	 * volatile because setRunningRequired is called from another thread while run and
	 * responseHandler check the flag between steps.
	 */
	private volatile boolean running = true;
	/**
	 * Set to true only after a response has been fully stored; every reporting path reads it to
	 * choose the status.
	 */
	private boolean inboxListResult = false;
	/**
	 * Holds the parser's error text and stays null unless the response carried one; run matches
	 * error codes inside it.
	 */
	private String errorMsg = null;
	private static SDMLogger sdmlogger;
	private String TAG;
	boolean showProgress;
	private int connectionDialog;
	Handler callbackHandler;

	public BIInboxListThread(FragmentActivity activity, boolean showProgress, Handler callbackHandler) {
		super();
		this.activity = activity;
		this.showProgress = showProgress;
		sdmlogger= SDMLogger.getInstance(activity);
		TAG = activity.getPackageName() + "." + this.getClass().getName() + " :::: ";
		this.callbackHandler = callbackHandler;
	}
	
	/**
	 * With this constructor, showProgress keeps its default value of false.
	 */
	public BIInboxListThread(FragmentActivity activity, Handler callbackHandler) {
		super();
		this.activity = activity;
		sdmlogger= SDMLogger.getInstance(activity);
		TAG = activity.getPackageName() + "." + this.getClass().getName() + " :::: ";
		this.callbackHandler = callbackHandler;
	}
	

	public BIInboxListThread(FragmentActivity activity, boolean showProgress,
			int connectionDialog, Handler callbackHandler) {
		super();
		this.activity = activity;
		this.showProgress = showProgress;
		this.connectionDialog = connectionDialog;
		sdmlogger= SDMLogger.getInstance(activity);
		TAG = activity.getPackageName() + "." + this.getClass().getName() + " :::: ";
		this.callbackHandler = callbackHandler;
	}

	/**
	 * Deletes the per-document database kept in a connection folder beside the app's database
	 * directory: for connection id 5, doc "d1" and fileDir "/offline", the path is <parent of
	 * getDatabasePath("d1")>/5/offline/d1.
	 */
	private void deleteDocumentDB(String deletedDoc, String fileDir) {
		long connId = ((MobiContext) activity.getApplicationContext())
				.getConnDtl().getId();

		File documentDB = activity.getDatabasePath(deletedDoc);

		String newDBPath = new File(documentDB.getParent() + "/" + connId
				+ fileDir).getAbsolutePath();
		String dbPath = newDBPath + "/" + deletedDoc;

		activity.deleteDatabase(dbPath);
	}

	/**
	 * Reads the body of the last post made through the shared ServiceConnector, so it must run
	 * only after that post has returned.
	 */
	private void onResponseReceieved() {
		InputStream iStream = null;
		try {
			iStream = ServiceConnector.getInstance(
					activity.getApplicationContext(), false)
					.getServerResponse().getInputStream();

			
			if (running == false) {
				inboxListResult = false;
				return;
			}

			if (iStream != null) {

				FolderXMLPullParser aXMLPullParser = new FolderXMLPullParser(
						activity);
				
				ArrayList<DocumentDetail> docsList = aXMLPullParser.parseforFolders(iStream);
				
				// A parser error leaves the result false and stores nothing.
				if (aXMLPullParser.getErrorMsg() != null) {
					inboxListResult = false;
					errorMsg = aXMLPullParser.getErrorMsg();
				}

				else {
					ArrayList<CategoryInfo> categoriesList = new ArrayList<CategoryInfo>();

					/*
					 * Adding a default category BI Inbox
					 */
					int biInboxCatId = -777;
					CategoryInfo biInboxCategory = new CategoryInfo();
					biInboxCategory.setId(biInboxCatId);
					biInboxCategory.setName("BI Inbox");
					biInboxCategory.setParent(-777);
					biInboxCategory.setSecure(false);
					biInboxCategory.setMobile(true);
					biInboxCategory.setMobileDesign(true);
					biInboxCategory.setCuid("BIInbox");
					categoriesList.add(biInboxCategory);
					
					/*
					 * Saving the category BI Inbox
					 */
					
					storeCategoryInfo(categoriesList);
					
					// Each updated doc has its flag written to the offline docs table under the
					// key updateFlag; the instance updates below do the same with
					// latestInstanceId.
					ArrayList<UpdatedDocInfo> updatedList = aXMLPullParser.getUpdatedDocsList();
					if(updatedList.size() > 0)
					{
						OfflineDocsTableAdapter offlineDocsTable = new OfflineDocsTableAdapter(activity);
						for(int j =0; j< updatedList.size(); j++)
						{
							//Update the offline docs with updated flag
							offlineDocsTable.updateOfflineDoc(updatedList.get(j).getDocId(), updatedList.get(j).getUpdatedFlag(), "updateFlag");
						}
					}
						
					ArrayList<UpdatedDocInstanceInfo> instanceUpdatedList = aXMLPullParser.getUpdatedInstanceInfoList();
					if(instanceUpdatedList.size() > 0)
					{
						OfflineDocsTableAdapter offlineDocsTable = new OfflineDocsTableAdapter(activity);
						for(int j =0; j< instanceUpdatedList.size(); j++)
						{
							//Update the offline docs with the latest instance id
							offlineDocsTable.updateOfflineDoc(instanceUpdatedList.get(j).getDocId(), instanceUpdatedList.get(j).getInstanceId(), "latestInstanceId");
						}
					}
					
					ArrayList<DeletedDocInfo> deletedDocList = aXMLPullParser.getDeletedDocsList();
					
					// A deleted doc is removed only when isInboxDoc reports it as an Inbox doc:
					// its offline and instance databases are dropped first, then its offline
					// entry.
					if(deletedDocList.size() > 0) {
						for(int k=0;k<deletedDocList.size(); k++)
						{
						//Delete the corresponding docs from offline Docs, Also delete offline Doc database
							String delDoc = deletedDocList.get(k).getDeleteDoc();
							
							DocsCategoryTableAdapter docsCatAdapter =  new DocsCategoryTableAdapter(activity);
							docsCatAdapter.open();
							boolean isInbox = docsCatAdapter.isInboxDoc(delDoc);
							
							//The deleted document should be an Inbox doc
							if(isInbox) {
								//Deleting the DocDB
								deleteDocumentDB(delDoc, "/offline");

								//Deleting the instance-DB of the deleted doc
								deleteDocumentDB(delDoc,
										"/instance");

								// sqlEscapeString wraps the id in single quotes and doubles any
								// quotes inside it, so a'b becomes 'a''b'; docIds below collects
								// ids in the same form.
								MobiDbUtility.deleteOfflineDoc(activity, DatabaseUtils.sqlEscapeString(delDoc));
							}							
						}
					}
					
					/*
					 * Parsing document detail from the xml into DocumentList and saving them into the
					 * Table ServerDocsTable
					 */
					
					if (docsList.size() > 0) {
						// Server docs are stored before the expiry pass, so an expired doc still
						// keeps its server row and category links; only its offline copy is
						// removed.
						storeServerDocs(docsList);
						

						ArrayList<DocCategoryInfo> docCategoryList = new ArrayList<DocCategoryInfo>();
						StringBuilder docIds = new StringBuilder();
						for (int i = 0; i < docsList.size(); i++) { // Store the list of DocCatInfo
							DocumentDetail docCat = docsList.get(i);
							// Iterate categoryIds for each document, save each of them into DocCategoryInfo
							List<Integer> catIds = docCat.getCatIds();

							for (int j = 0; j < catIds.size(); j++) {
								DocCategoryInfo docInfo = new DocCategoryInfo();
								docInfo.setDocId(docCat.getId());
								docInfo.setCatId(docCat.getCatIds().get(j));
								docCategoryList.add(docInfo);

								// Setting the cuid after add still reaches the stored entry,
								// because the list holds the same object; the value matches the BI
								// Inbox category's cuid.
								docInfo.setCatCuid("BIInbox");
							}

							/*
							 * Deleting, which are hard expired after login
							 */
							
							if (((MobiContext) activity.getApplicationContext())
									.getConnDtl().getOfflineStorageTTL() > 0) {
								if (docCat.getDownloadedAt() != null) {
									Date expiryDate = Utility.getExpiryDate(
											activity, docCat);

									// A doc is dropped if it is secure, or if today's
									// time-stripped date is on or after its expiry date; on the
									// expiry day itself compareTo returns 0, so the doc is
									// dropped. A null expiry date alone never drops a doc.
									Date curDate = new Date(
											Utility.removeTimeFromDate(System
													.currentTimeMillis()).getTimeInMillis());

									/*
									 * Deleting secure docs and docs whose TTL
									 * has expired.
									 */
									if (docCat.isSecure()
											|| (expiryDate != null && ((curDate
													.compareTo(expiryDate) >= 0) ? true
													: false))) {
										String docId = docCat.getId();
										/*
										 * Deleting the Database for that
										 * associated doc if exits
										 */
										deleteDocumentDB(docId,
												"/offline");

										// Builds a comma-separated list of quoted ids such as 'a',
										// 'b', so that a single deleteOfflineDoc call at the end
										// covers every expired doc.
										if (docIds.length() != 0) {
											docIds.append(", ");
										}
										docIds.append(DatabaseUtils.sqlEscapeString(docId));
									}
								}
							}
						}

						if (docIds.length() > 0) {
							MobiDbUtility.deleteOfflineDoc(activity,
									docIds.toString());
						}

						/*
						 * Saving docCategoryInfo in the table
						 */
						
						storeDocCategoryInfo(docCategoryList);
					}

					// This line is reached even when the list is empty, so an empty inbox still
					// counts as success and marks the inbox as initialized.
					inboxListResult = true;
					((MobiContext) activity.getApplicationContext())
					.setInboxInitialized(true);
					MobiDbUtility.setDocDrilled(false);
					MobiDbUtility.setDocFiltered(false);
					MobiDbUtility.setROO(false);
					
				}
			}
		}

		catch (Exception e) {
			// Failures are only logged; an exception thrown before the success step leaves
			// inboxListResult false.
			MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		}

		finally{
			Utility.closeStream(iStream);
		}

	}

	/**
	 * Builds a GetBIInboxMessage for the current connection and posts it; with a null connection
	 * nothing is posted and the result stays false.
	 */
	private void postBIInboxListRequest() {
		
		sdmlogger.d(TAG, "postBIInboxListRequest method called ");
		
		if (running == false) {
			inboxListResult = false;
			return;
		}

		ServiceConnector sConnector = ServiceConnector.getInstance(
				activity.getApplicationContext(), false);
		BOEConnection connDtl = (BOEConnection) ((MobiContext) activity.getApplicationContext())
				.getConnDtl();

		GetBIInboxMessage blMsg = null;

		if (connDtl != null) {
			blMsg = new GetBIInboxMessage(activity.getApplicationContext(),
					connDtl.getId());
		}

		try {

			if (running == false) {
				inboxListResult = false;
				return;
			}

			if (blMsg != null) {

				if (connDtl != null
						&& (Utility.getSupType(connDtl.getType()) & 0x1000) == 4096) {

					// Asynchronous path: the response arrives at responseHandler, which parses it
					// and reports to callbackHandler on its own.
					sConnector.postDataThrouSUP(responseHandler,
							blMsg.getMessage(activity),
							120000);
				} else {

					// Synchronous path: the post has returned by the next line, so the response is
					// parsed here and run reports the result.
					sConnector.postDataToMobServer(blMsg.getMessage(activity),
							120000);

					if (running) {
						onResponseReceieved();
					} else {
						inboxListResult = false;
						return;
					}
				}
			}

		} catch (UnsupportedEncodingException e) {
			sdmlogger.e(TAG, Arrays.toString(e.getStackTrace()));
		}

	}

	/**
	 * The Handler is created while the thread object is constructed, so the no-argument Handler
	 * binds to the constructing thread's Looper, and handleMessage runs there, not on this worker
	 * thread; that constructing thread needs a Looper.
	 */
	Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (running == false) {
				inboxListResult = false;
				return;
			}

			onResponseReceieved();
			
			Message response_to_ui = new Message();
			Bundle b = new Bundle();
			// Only 940 or 941 can come from this handler; status 33 is chosen only in run.
			if (inboxListResult) {
				b.putInt("loginstatus",
						940);
			} else {
				b.putInt("loginstatus", 941);
				b.putString("loginerror", errorMsg);
			}

			response_to_ui.setData(b);
			if(callbackHandler != null)
			callbackHandler.sendMessage(response_to_ui);
		}
	};

	private void storeCategoryInfo(ArrayList<CategoryInfo> categoriesList) {

		sdmlogger.d(TAG, "storeCategoryInfo method called ");
		
		CategoryInfoTableAdapter categoryInfoTableAdapter = null;
		categoryInfoTableAdapter = new CategoryInfoTableAdapter(activity);
		categoryInfoTableAdapter.open();

		long conn_id = ((MobiContext) activity.getApplicationContext())
				.getConnDtl().getId();

		categoryInfoTableAdapter
				.deleteCategoryInfoByConnId(conn_id, -777);
				
		categoryInfoTableAdapter
		.bulkinsertCategoryInfo(categoriesList, conn_id);
	}

	private void storeDocCategoryInfo(ArrayList<DocCategoryInfo> docCategoryList) {

		sdmlogger.d(TAG, "storeDocCategoryInfo method called ");
		
		DocsCategoryTableAdapter docCategoryTableAdapter = null;
		docCategoryTableAdapter = new DocsCategoryTableAdapter(activity);
		docCategoryTableAdapter.open();

		long conn_id = ((MobiContext) activity.getApplicationContext())
				.getConnDtl().getId();

		docCategoryTableAdapter
		.deleteDocCategoryInfoByConnId(conn_id, -777);
		
		docCategoryTableAdapter
				.bulkinsertDocCategoryInfo(docCategoryList, conn_id);
	}
	
	private void storeServerDocs(ArrayList<DocumentDetail> docsList) {

		sdmlogger.d(TAG, "storeServerDocs method called ");
		
		ServerDocsTableAdapter docsAdapter = new ServerDocsTableAdapter(activity);
		docsAdapter.deleteServerdocs(docsList);
		docsAdapter.bulkinsertServerdocs(docsList);
	}

	@Override
	public void run() {
		super.run();

		BOEConnection connDtl = (BOEConnection) ((MobiContext) activity.getApplicationContext())
				.getConnDtl();

		postBIInboxListRequest();

		/*
		 * For connections not going through SUP/SMP, the result is passed on
		 * to the callback handler here.
		 */

		if (connDtl != null
				&& ((Utility.getSupType(connDtl.getType()) & 0x1000) != 4096)) {
			Message response_to_ui = new Message();
			Bundle b = new Bundle();

			// Success gives 940, and an error containing MOB 00003, MOB02003 or MOB00931 gives 33
			// with no error text. Any other case gives 941 with errorMsg, which may be null after
			// a logged exception.
			if (inboxListResult) {
				final int status = 940;
				b.putInt("loginstatus", status);
			} else if ((errorMsg != null)
					&& (errorMsg.contains("MOB 00003")
							|| errorMsg
									.contains("MOB02003") || errorMsg
								.contains("MOB00931"))) {

				b.putInt("loginstatus",
						33);
			} else {

				b.putInt("loginstatus", 941);
				b.putString("loginerror", errorMsg);

			}

			response_to_ui.setData(b);
			if(callbackHandler != null)
			callbackHandler.sendMessage(response_to_ui);
		}
	}

	/**
	 * Passing false makes the remaining steps return early with a false result; on the synchronous
	 * path run still reports 941, while responseHandler sends nothing.
	 */
	public void setRunningRequired(boolean value) {
		running = value;
	}
}
