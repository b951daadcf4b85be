/*
 * Downloads one document on a background thread, stores it for offline use and reports each step
 * through the DocumentStatusChangeObservable taken from the context. run() picks a request by
 * document type (1, 7 or 21); for type 1 with action 45 it asks only for the latest instance. Each
 * request either posts through the SUP path, where a Handler later passes the reply to a reply
 * method, or posts directly and then calls that reply method on this same thread. The reply
 * methods parse the stream or write it to files under <db dir>/<connection id>/offline, update the
 * offline and instance tables, and end with status 100 or -1. The action given to setAction before
 * start steers most branches; with the default 0, no action-specific branch runs.
 */
package com.sap.mobi.threads;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.document.models.InstanceInfo;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.notifications.NotificationAlert;
import com.sap.mobi.notifications.NotificationAlertTableAdapter;
import com.sap.mobi.providers.InstanceInfoTableAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.providers.ServerDocsTableAdapter;
import com.sap.mobi.ui.DocumentStatusChangeObservable;
import com.sap.mobi.utils.DownloadConnector;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.pdf.GetPDFDocumentMessage;
import com.sap.mobi.viewer.xcelsius.XCUtility;
import com.sap.server.messages.GetDocumentContentMessage;
import com.sap.server.messages.GetRawDocumentContentMessage;
import com.sap.xml.biviewer.parsing.XMLParser;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The thread used to download the document reports & also process them.
 * 
 */
public class DocumentDownloadThread extends Thread {

	private String TAG = "DocumentDownloadThread";

	/**
	 * The one DocumentDetail shared with observers: its action, status, error message and updated
	 * flag are changed in place, and the same object is passed to setDocOperationStatus after each
	 * change.
	 */
	private DocumentDetail mDocDetail;
	private Context mContext;
	/**
	 * Set through setAction; the branches test for 2, 45, 48 and 56, and any other value skips all
	 * of them.
	 */
	private int action;
	private SDMLogger sdmLogger;
	/**
	 * Volatile, so a write made on another thread is seen by the checks placed between steps; when
	 * it reads false, most paths return early and call Utility.setRunningRequired(true), though
	 * the PDF and XC request methods return without that call.
	 */
	private volatile boolean running = true;
	DocumentStatusChangeObservable docObservable = null;
	/**
	 * One connector per thread, bound to this document id in the constructor; the reply methods
	 * read its last reply through getServerResponse.
	 */
	private DownloadConnector downloadConnector = null;
	/**
	 * Captured once in the constructor and used to choose the SUP path and to build the offline
	 * folder names; some checks and paths re-read getConnDtl from the application context instead.
	 */
	private BaseConnection connectionDetails = null;

	/**
	 * Constructor to pass the doc details to the thread.
	 * 
	 * @param mDocDetail
	 *            Doc Detail
	 * @param mContext
	 *            Context
	 */
	public DocumentDownloadThread(DocumentDetail mDocDetail, Context mContext) {
		// Both mContext and its application context are cast to MobiContext, so any other Context
		// type throws ClassCastException here, before the thread starts.
		this.mDocDetail = mDocDetail;
		this.mContext = mContext;
		sdmLogger = SDMLogger.getInstance(this.mContext);
		docObservable = ((MobiContext) mContext).getDocObservable();
		connectionDetails = ((MobiContext) mContext.getApplicationContext()).getConnDtl();
		downloadConnector = new DownloadConnector(mContext);
		downloadConnector.setDocumentId(mDocDetail.getId());
	}

	/**
	 * Reads the stored instance id for docId; it must be read before the new row is inserted,
	 * because the caller uses it to name and delete the previous instance's database.
	 */
	private String getOldInstanceId(String docId) {
		InstanceInfoTableAdapter infoTableAdapter = new InstanceInfoTableAdapter(mContext);
		return infoTableAdapter.getOldInstanceIdFromDb(docId);
	}

	/**
	 * Listener for handling the response from the connector for download
	 * document reports.
	 * 
	 */
	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			handleReply(message, false);
		}
	};

	/**
	 * Listener for the reply to sendRequestForInstance on the SUP path.
	 */
	private Handler instanceResponseHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			handleReply(message, true);
		}
	};

	/**
	 * Only message.what 26 leads to parsing, and only while running; any other what reports status
	 * -1 with the stored action, and a 26 that arrives after running turns false is dropped.
	 */
	private void handleReply(Message message, boolean forInstance) {
		if (message.what == 26) {
			if (!running) {
				Utility.setRunningRequired(true);
			} else if (forInstance) {
				onResponseReceivedForInstance();
			} else {
				onResponseReceived();
			}
		} else {
			mDocDetail.setAction(action);
			mDocDetail.setStatus(-1);
			docObservable.setDocOperationStatus(mDocDetail);
		}
	}

	/**
	 * This method is used to parse the xml response returned by the connector.
	 */

	private void onResponseReceived() {
		// Declared outside both try blocks so the outer finally can reach whatever was opened
		// before an early return or exception.
		InputStream stream = null;
		Cursor serverDocCursor = null;
		Cursor offlineDocCursor = null;
		OfflineDocsTableAdapter offlineDocsTableAdapter = null;
		try {

			try {
				// Re-reads the connection from the application context, so a connection cleared
				// after construction ends the download with status -1 and nothing is read.
				if ((((MobiContext) mContext.getApplicationContext()).getConnDtl()) == null) {
					mDocDetail.setAction(action);
					mDocDetail.setStatus(-1);
					docObservable.setDocOperationStatus(mDocDetail);
					return;
				} else {
					// On the direct path this is the reply to the post just made on this thread; a
					// null server response throws here, and the outer catch only logs it, with no
					// -1 status reported.
					stream = downloadConnector.getServerResponse().getInputStream();
				}
				if (!running) {
					Utility.setRunningRequired(true);
					return;
				} else {
					// Intermediate statuses 60 and 80 go out with action 0; the stored action goes
					// out only with the final 100 or -1 in this method.
					mDocDetail.setAction(0);
					mDocDetail.setStatus(60);
					docObservable.setDocOperationStatus(mDocDetail);
				}
				try {
					if (stream == null) {
						mDocDetail.setAction(action);
						mDocDetail.setStatus(-1);
						docObservable.setDocOperationStatus(mDocDetail);
						return;
					}
					XMLParser wnParser = null;
					// Type 1 is parsed from the stream by XMLParser, while types 7 and 21 are
					// written to files by FileUtility.writeToFile before any table update.
					if (mDocDetail.getType() == 1) {
						wnParser = new XMLParser(mContext);
						wnParser.setDownloadRequest(true);
						// On a false return, the parser's error message is copied into the detail
						// before the -1 status is sent.
						boolean bool = wnParser.parseXML(stream, false, null, action);
						if (!bool) {
							mDocDetail.setAction(action);
							mDocDetail.setStatus(-1);
							mDocDetail.setErrorMessage(wnParser.getErrorMsg());
							docObservable.setDocOperationStatus(mDocDetail);
							// A failed action 48 closes and resets this document's SQLite handler
							// and deletes its .tmp database; for id D1 and connection C1 the name
							// is <db dir>/C1/offline/D1.tmp.
							if (action == 48) {
								SQLiteDBParsing sqLiteDBParsing = new SQLiteDBParsing(mContext.getApplicationContext(), mDocDetail.getId());
								SQLiteDBHandler sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
								if (sqLiteDBHandler.getSqLiteDatabase().isOpen()) {
									sqLiteDBHandler.closeSQLiteDB();
								}
								sqLiteDBHandler.closeSQLiteDB();
								sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
								String filePath = new File(mContext.getDatabasePath(mDocDetail.getId() + "_temp").getParent() + "/" + connectionDetails.getId() + "/offline").getAbsolutePath() + "/" + mDocDetail.getId() + ".tmp";
								mContext.deleteDatabase(filePath);
							}
							return;
						} else {
							mDocDetail.setAction(0);
							mDocDetail.setStatus(80);
							docObservable.setDocOperationStatus(mDocDetail);
							// Action 2 registers the offline row, encrypts the file with mode 2
							// and, when the detail carries an instance id, fetches the latest
							// instance; on the direct path that fetch and its parsing finish
							// before the next line runs.
							if (action == 2) {
								MobiDbUtility.addOfflineDoc(mContext, mDocDetail, connectionDetails.getId());
								Utility.encriptDocumentFile(mContext, 2, mDocDetail.getId(), mDocDetail.getType(), false);
								if (mDocDetail.getInstanceId() != null) {
									try {
										sendRequestForInstance();
									} catch (InterruptedException e) {
										mDocDetail.setAction(action);
										mDocDetail.setStatus(-1);
										docObservable.setDocOperationStatus(mDocDetail);
										sdmLogger.e(TAG, "Error=" + e);
										return;
									}
								}
								Utility.stopTimeRecording("AddToHomeTotal");
							}

							// For actions 48 and 56 the new copy is written as <id>.tmp, encrypted
							// with mode 9, and then moved over the old one: for id D1 and
							// connection C1, <db dir>/C1/offline/D1 is deleted and D1.tmp is
							// renamed to D1. A failure in that step is only logged, and the table
							// updates still run.
							if (action == 48 || action == 56) {
								Utility.encriptDocumentFile(mContext, 9, mDocDetail.getId(), mDocDetail.getType(), false);
								try {
									// rename file to original name
									File docPath = new File(mContext.getDatabasePath(mDocDetail.getId()).getParent() + "/" + connectionDetails.getId() + "/offline");
									String origFile = docPath.getAbsolutePath() + "/" + mDocDetail.getId();
									mContext.deleteDatabase(origFile);
									origFile = docPath.getAbsolutePath() + "/" + mDocDetail.getId();

									mContext.deleteDatabase(origFile);
									String orgDocFileName = mContext.getDatabasePath(mDocDetail.getId()).getParentFile().getAbsolutePath() + "/" + connectionDetails.getId() + "/offline/" + mDocDetail.getId();
									String tempDocFileName = mContext.getDatabasePath(mDocDetail.getId()).getParentFile().getAbsolutePath() + "/" + connectionDetails.getId() + "/offline/" + mDocDetail.getId() + ".tmp";
									File tempDocFile = new File(tempDocFileName);
									if (tempDocFile.exists()) {
										tempDocFile.renameTo(new File(orgDocFileName));
									}
								} catch (Exception e) {
									sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
								}

								ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(mContext);
								offlineDocsTableAdapter = new OfflineDocsTableAdapter(mContext);
								// getString and getDouble read the current row directly, so these
								// fetch methods must return cursors already on a row; an empty
								// result throws and is caught below as status -1.
								serverDocCursor = serverDocsTableAdapter.fetchAllServerDocsByDocId(mDocDetail.getId());
								offlineDocCursor = offlineDocsTableAdapter.fetchAllOfflineDocsByDocId(mDocDetail.getId());
								String offlineDocUpdationflag = offlineDocCursor.getString(offlineDocCursor.getColumnIndex("updateFlag"));

								double updateAt = serverDocCursor.getDouble(serverDocCursor.getColumnIndex("updatedAt"));
								// Copies the server's updatedAt into the offline row.
								offlineDocsTableAdapter.updateOfflineDoc(mDocDetail.getId(), updateAt, "updatedAt");

								// Flag "1", or "17" when the action is 48, writes an alertUpdated
								// alert from the available-docs record and clears the flag; any
								// other non-null flag fetches the latest instance instead, and a
								// null flag does neither.
								if (offlineDocUpdationflag != null) {
									if (offlineDocUpdationflag.equals("1") || (offlineDocUpdationflag.equals("17") && action == 48)) {
										DocumentDetail availableDocsDetails = MobiDbUtility.readAvailableDocsByDocId(mContext, mDocDetail.getId());

										NotificationAlertTableAdapter alrtAdapter = new NotificationAlertTableAdapter(mContext);
										NotificationAlert alert = new NotificationAlert();
										alert.setDocId(availableDocsDetails.getId());
										alert.setDocName(availableDocsDetails.getName());
										alert.setInstanceId(availableDocsDetails.getInstanceId());
										alert.setContentType(availableDocsDetails.getType());
										alert.setLastUpdated(availableDocsDetails.getUpdateAt());
										alert.setAlertType("alertUpdated");
										alrtAdapter.updateSuccessfulAlert(alert);

										offlineDocsTableAdapter.updateOfflineDoc(mDocDetail.getId(), null, "updateFlag");
									} else {

										try {
											sendRequestForInstance();
										} catch (InterruptedException e) {
											mDocDetail.setAction(action);
											mDocDetail.setStatus(-1);
											docObservable.setDocOperationStatus(mDocDetail);
											sdmLogger.e(TAG, "Error=" + e);
											return;
										}
									}
								}
								serverDocCursor.close();
								offlineDocCursor.close();
								Utility.stopTimeRecording("DocumentUpdateTotal");
							}

						}
					} else if (mDocDetail.getType() == 7) {
						try {
							mDocDetail.setAction(0);
							mDocDetail.setStatus(80);
							docObservable.setDocOperationStatus(mDocDetail);
							// After the write and encryption, the D1/D1.zip left in the document
							// folder is deleted.
							if (action == 2) {
								FileUtility.writeToFile(true, stream, mDocDetail.getId(), connectionDetails.getId(), mDocDetail.getType().intValue(), mContext.getApplicationContext());
								MobiDbUtility.addOfflineDoc(mContext, mDocDetail, connectionDetails.getId());

								Utility.encriptDocumentFile(mContext, 2, mDocDetail.getId(), mDocDetail.getType(), false);
								String path = mContext.getDatabasePath(mDocDetail.getId()).getParentFile().getAbsolutePath() + "/" + connectionDetails.getId() + "/offline/" + mDocDetail.getId() + "/" + mDocDetail.getId() + ".zip";
								File file = new File(path);
								if (file.exists())
									file.delete();

							} else if (action == 48) {
								FileUtility.writeToFile(true, stream, mDocDetail.getId(), connectionDetails.getId(), mDocDetail.getType().intValue(), mContext.getApplicationContext());
								Utility.encriptDocumentFile(mContext, 9, mDocDetail.getId(), mDocDetail.getType(), false);
								String path = mContext.getDatabasePath(mDocDetail.getId()).getParentFile().getAbsolutePath() + "/" + connectionDetails.getId() + "/offline/" + mDocDetail.getId() + "/" + mDocDetail.getId() + ".zip";
								File file = new File(path);
								if (file.exists())
									file.delete();
								// rename file to original name
								File docPath = new File(mContext.getDatabasePath(mDocDetail.getId()).getParent() + "/" + connectionDetails.getId() + "/offline");
								String origFile = docPath.getAbsolutePath() + "/" + mDocDetail.getId() + "/" + mDocDetail.getId();
								mContext.deleteDatabase(origFile);
								origFile = docPath.getAbsolutePath() + "/" + mDocDetail.getId() + "/" + mDocDetail.getId();
								mContext.deleteDatabase(origFile);
								String orgDocFileName = mContext.getDatabasePath(mDocDetail.getId()).getParentFile().getAbsolutePath() + "/" + ((MobiContext) mContext.getApplicationContext()).getConnDtl().getId() + "/offline/" + mDocDetail.getId() + "/" + mDocDetail.getId();
								String tempDocFileName = mContext.getDatabasePath(mDocDetail.getId()).getParentFile().getAbsolutePath() + "/" + connectionDetails.getId() + "/offline/" + mDocDetail.getId() + "/" + mDocDetail.getId() + ".tmp";
								File tempDocFile = new File(tempDocFileName);
								if (tempDocFile.exists()) {
									tempDocFile.renameTo(new File(orgDocFileName));
								}

								ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(mContext);
								offlineDocsTableAdapter = new OfflineDocsTableAdapter(mContext);
								serverDocCursor = serverDocsTableAdapter.fetchAllServerDocsByDocId(mDocDetail.getId());
								offlineDocCursor = offlineDocsTableAdapter.fetchAllOfflineDocsByDocId(mDocDetail.getId());
								String offlineDocUpdationflag = offlineDocCursor.getString(offlineDocCursor.getColumnIndex("updateFlag"));

								double updateAt = serverDocCursor.getDouble(serverDocCursor.getColumnIndex("updatedAt"));
								offlineDocsTableAdapter.updateOfflineDoc(mDocDetail.getId(), updateAt, "updatedAt");

								// Unlike type 1, any non-null flag here writes the alert; then "1"
								// is cleared and every other value is replaced with "16".
								if (offlineDocUpdationflag != null) {
									DocumentDetail availableDocsDetails = MobiDbUtility.readAvailableDocsByDocId(mContext, mDocDetail.getId());

									NotificationAlertTableAdapter alrtAdapter = new NotificationAlertTableAdapter(mContext);
									NotificationAlert alert = new NotificationAlert();
									alert.setDocId(availableDocsDetails.getId());
									alert.setDocName(availableDocsDetails.getName());
									alert.setInstanceId(availableDocsDetails.getInstanceId());
									alert.setContentType(availableDocsDetails.getType());
									alert.setLastUpdated(availableDocsDetails.getUpdateAt());
									alert.setAlertType("alertUpdated");
									alrtAdapter.updateSuccessfulAlert(alert);

									if (offlineDocUpdationflag.equals("1")) {
										offlineDocsTableAdapter.updateOfflineDoc(mDocDetail.getId(), null, "updateFlag");
									} else {
										offlineDocsTableAdapter.updateOfflineDoc(mDocDetail.getId(), "16", "updateFlag");
									}
								}

								serverDocCursor.close();
								offlineDocCursor.close();
							}
						} catch (Exception e) {
							mDocDetail.setAction(action);
							mDocDetail.setStatus(-1);
							docObservable.setDocOperationStatus(mDocDetail);
							XCUtility.log(Log.ERROR, TAG, e.getLocalizedMessage(), mContext);
							return;
						}
					} else if (mDocDetail.getType() == 21) {
						try {
							mDocDetail.setAction(0);
							mDocDetail.setStatus(80);
							docObservable.setDocOperationStatus(mDocDetail);
							if (action == 2) {
								FileUtility.writeToFile(true, stream, mDocDetail.getId(), connectionDetails.getId(), mDocDetail.getType().intValue(), mContext.getApplicationContext());
								MobiDbUtility.addOfflineDoc(mContext, mDocDetail, connectionDetails.getId());
								Utility.encriptDocumentFile(mContext, 2, mDocDetail.getId(), mDocDetail.getType(), false);
								String path = mContext.getDatabasePath(mDocDetail.getId()).getParentFile().getAbsolutePath() + "/" + connectionDetails.getId() + "/offline/" + mDocDetail.getId() + ".pdf";
								File file = new File(path);
								if (file.exists())
									file.delete();

							} else if (action == 48) {
								FileUtility.writeToFile(true, stream, mDocDetail.getId(), connectionDetails.getId(), mDocDetail.getType().intValue(), mContext.getApplicationContext());
								Utility.encriptDocumentFile(mContext, 9, mDocDetail.getId(), mDocDetail.getType(), false);
								String path = mContext.getDatabasePath(mDocDetail.getId()).getParentFile().getAbsolutePath() + "/" + connectionDetails.getId() + "/offline/" + mDocDetail.getId() + ".pdf";
								File file = new File(path);
								if (file.exists())
									file.delete();
								// rename file to original name
								File docPath = new File(mContext.getDatabasePath(mDocDetail.getId()).getParent() + "/" + connectionDetails.getId() + "/offline");
								String origFile = docPath.getAbsolutePath() + "/" + mDocDetail.getId();
								mContext.deleteDatabase(origFile);
								origFile = docPath.getAbsolutePath() + "/" + mDocDetail.getId();
								mContext.deleteDatabase(origFile);
								String orgDocFileName = mContext.getDatabasePath(mDocDetail.getId()).getParentFile().getAbsolutePath() + "/" + ((MobiContext) mContext.getApplicationContext()).getConnDtl().getId() + "/offline/" + mDocDetail.getId();
								String tempDocFileName = mContext.getDatabasePath(mDocDetail.getId()).getParentFile().getAbsolutePath() + "/" + connectionDetails.getId() + "/offline/" + mDocDetail.getId() + ".tmp";
								File tempDocFile = new File(tempDocFileName);
								if (tempDocFile.exists()) {
									tempDocFile.renameTo(new File(orgDocFileName));
								}

								ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(mContext);
								offlineDocsTableAdapter = new OfflineDocsTableAdapter(mContext);
								serverDocCursor = serverDocsTableAdapter.fetchAllServerDocsByDocId(mDocDetail.getId());
								offlineDocCursor = offlineDocsTableAdapter.fetchAllOfflineDocsByDocId(mDocDetail.getId());
								String offlineDocUpdationflag = offlineDocCursor.getString(offlineDocCursor.getColumnIndex("updateFlag"));

								double updateAt = serverDocCursor.getDouble(serverDocCursor.getColumnIndex("updatedAt"));
								offlineDocsTableAdapter.updateOfflineDoc(mDocDetail.getId(), updateAt, "updatedAt");

								if (offlineDocUpdationflag != null) {
									DocumentDetail availableDocsDetails = MobiDbUtility.readAvailableDocsByDocId(mContext, mDocDetail.getId());

									NotificationAlertTableAdapter alrtAdapter = new NotificationAlertTableAdapter(mContext);
									NotificationAlert alert = new NotificationAlert();
									alert.setDocId(availableDocsDetails.getId());
									alert.setDocName(availableDocsDetails.getName());
									alert.setInstanceId(availableDocsDetails.getInstanceId());
									alert.setContentType(availableDocsDetails.getType());
									alert.setLastUpdated(availableDocsDetails.getUpdateAt());
									alert.setAlertType("alertUpdated");
									alrtAdapter.updateSuccessfulAlert(alert);

									if (offlineDocUpdationflag.equals("1")) {
										offlineDocsTableAdapter.updateOfflineDoc(mDocDetail.getId(), null, "updateFlag");
									} else {
										offlineDocsTableAdapter.updateOfflineDoc(mDocDetail.getId(), "16", "updateFlag");
									}
								}

								serverDocCursor.close();
								offlineDocCursor.close();
							}
						} catch (Exception e) {
							// Failures in the type 21 branch report -1 without logging.
							mDocDetail.setAction(action);
							mDocDetail.setStatus(-1);
							docObservable.setDocOperationStatus(mDocDetail);
							return;
						}
					}
				} catch (Exception e) {
					// Catches what the type branches let through, such as a type 1 parse or table
					// error, and reports -1.
					mDocDetail.setAction(action);
					mDocDetail.setStatus(-1);
					docObservable.setDocOperationStatus(mDocDetail);
					return;
				}

				// Reached only when no branch returned; a type other than 1, 7 or 21 also lands
				// here with nothing written.
				mDocDetail.setAction(action);
				mDocDetail.setStatus(100);
				mDocDetail.setDocUpdated(true);
				docObservable.setDocOperationStatus(mDocDetail);
			} catch (Exception e) {
				// Exceptions raised outside the inner try, such as from getServerResponse, are
				// only logged, so observers keep the last status they received.
				sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
				return;
			}
		} finally {
			// Runs on every path, including early returns, so stream and the cursors may still be null here.
			Utility.closeStream(stream);
			if (serverDocCursor != null) {
				serverDocCursor.close();
			}
			if (offlineDocCursor != null) {
				offlineDocCursor.close();
			}
		}
	}

	/**
	 * Parses a latest-instance reply into its own database under offline/instance and replaces the
	 * instance table row. Statuses 60, 80 and 100 go out only for action 45; when the fetch was
	 * chained from an action 2 or 48 download, that download reports its own final status. Unlike
	 * onResponseReceived, running is checked before the stream is read.
	 */
	private void onResponseReceivedForInstance() {
		InputStream stream = null;

		try {
			try {
				if ((((MobiContext) mContext.getApplicationContext()).getConnDtl()) == null) {
					mDocDetail.setAction(action);
					mDocDetail.setStatus(-1);
					docObservable.setDocOperationStatus(mDocDetail);
					return;
				} else {
					if (!running) {
						Utility.setRunningRequired(true);
						return;
					}
					stream = downloadConnector.getServerResponse().getInputStream();
				}

				((MobiContext) mContext.getApplicationContext()).setMode("/offline/instance");

				if (action == 45) {
					mDocDetail.setAction(0);
					mDocDetail.setStatus(60);
					docObservable.setDocOperationStatus(mDocDetail);
				}

				try {
					if (stream == null) {
						mDocDetail.setAction(action);
						mDocDetail.setStatus(-1);
						docObservable.setDocOperationStatus(mDocDetail);
						return;
					}

					XMLParser wnParser = null;

					wnParser = new XMLParser(mContext);
					wnParser.setDownloadRequest(true);
					// Passes the detail's instance id to the parser before parsing.
					wnParser.setInstanceId(mDocDetail.getInstanceId());
					boolean bool = wnParser.parseXML(stream, false, null, action);
					if (!bool) {
						mDocDetail.setAction(action);
						mDocDetail.setStatus(-1);
						docObservable.setDocOperationStatus(mDocDetail);
						return;
					} else {
						String instanceTime = wnParser.getInstanceTime();
						if (action == 45) {
							mDocDetail.setAction(0);
							mDocDetail.setStatus(80);
							docObservable.setDocOperationStatus(mDocDetail);
						}
						// Read before bulkinsertInstanceInfo, so it still holds the previous
						// instance id. The new file is encrypted under <id>_<instanceId> with mode
						// 1111, and the old database is deleted: for D1 with old instance I0 and
						// connection C1, that is <db dir>/C1/offline/instance/D1_I0.
						String oldInstanceId = getOldInstanceId(mDocDetail.getId());
						Utility.encriptDocumentFile(mContext, 1111, mDocDetail.getId() + "_" + mDocDetail.getInstanceId(), mDocDetail.getType(), false);
						// remove the database of the previous instance
						File docPath = new File(mContext.getDatabasePath(mDocDetail.getId()).getParent() + "/" + connectionDetails.getId() + "/offline/instance");
						String origFile = docPath.getAbsolutePath() + "/" + mDocDetail.getId() + "_" + oldInstanceId;
						mContext.deleteDatabase(origFile);

						ArrayList<InstanceInfo> instanceDocsList = new ArrayList<InstanceInfo>();

						// The parser's instance time must be numeric text; null or non-numeric
						// text throws here and is reported as -1 by the catch below.
						instanceDocsList.add(new InstanceInfo(mDocDetail.getId(), mDocDetail.getInstanceId(), Double.valueOf(Double.parseDouble(instanceTime))));

						InstanceInfoTableAdapter infoTableAdapter = new InstanceInfoTableAdapter(mContext);
						// Old rows are removed only when an old id was found; the doc id is passed
						// already wrapped in single quotes, and a delete failure is only logged,
						// so the insert still runs.
						if (!oldInstanceId.equals("")) {
							try {
								infoTableAdapter.deleteInstanceDocsbyDocId("'" + mDocDetail.getId() + "'");
							} catch (Exception e) {
								sdmLogger.e(TAG, "Error=" + e);
							}
						}
						infoTableAdapter.bulkinsertInstanceInfo(instanceDocsList, connectionDetails.getId());

						OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(mContext);
						Cursor offlineDocsCursor = offlineDocsTableAdapter.fetchAllOfflineDocsByDocId(mDocDetail.getId());
						// The inner finally closes this cursor on every path; any non-null flag
						// writes an alertUpdated alert and clears the flag.
						try {
						String offlineDocUpdationflag = offlineDocsCursor.getString(offlineDocsCursor.getColumnIndex("updateFlag"));
						if (offlineDocUpdationflag != null) {
							DocumentDetail availableDocsDetails = MobiDbUtility.readAvailableDocsByDocId(mContext, mDocDetail.getId());

							NotificationAlertTableAdapter alrtAdapter = new NotificationAlertTableAdapter(mContext);
							NotificationAlert alert = new NotificationAlert();
							alert.setDocId(availableDocsDetails.getId());
							alert.setDocName(availableDocsDetails.getName());
							alert.setInstanceId(availableDocsDetails.getInstanceId());
							alert.setContentType(availableDocsDetails.getType());
							alert.setLastUpdated(availableDocsDetails.getUpdateAt());
							alert.setAlertType("alertUpdated");
							alrtAdapter.updateSuccessfulAlert(alert);

							offlineDocsTableAdapter.updateOfflineDoc(mDocDetail.getId(), null, "updateFlag");
						}
						} finally {
							offlineDocsCursor.close();
						}
					}
				} catch (Exception e) {
					mDocDetail.setAction(action);
					mDocDetail.setStatus(-1);
					docObservable.setDocOperationStatus(mDocDetail);
					return;
				}
				// Status 100 goes out only for action 45, but the updated flag is set for every
				// successful parse.
				if (action == 45) {
					mDocDetail.setAction(0);
					mDocDetail.setStatus(100);
					docObservable.setDocOperationStatus(mDocDetail);
				}

				mDocDetail.setDocUpdated(true);

			} catch (Exception e) {
				sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
				return;
			}
		} finally {
			Utility.closeStream(stream);
		}
	}

	/**
	 * This helper method checks connection details and accordingly sends a
	 * request for downloading the document using the connector and also upgrades
	 * the document progress status.
	 */
	private void sendDocumentDataRequestForPDF() {

		try {
			// The PDF request body is kept on the connector through setPdfRequest, and the post
			// itself sends an empty string.
			String docRequestXML = GetPDFDocumentMessage.getMessage(mDocDetail.getId(), mContext.getApplicationContext());
			if (!running)
				return;
			else
				downloadConnector.setPdfRequest(docRequestXML);
			// 0x1000 equals 4096, so this tests whether that single bit of getSupType is set; a
			// null connectionDetails takes the direct path.
			if (connectionDetails != null && (Utility.getSupType(connectionDetails.getType()) & 0x1000) == 4096) {
				downloadConnector.postDataThrouSUP(responseHandler, "", 600000);
			} else {
				downloadConnector.postDataToMobServer("", 600000);
				if (!running)
					return;
				else
					onResponseReceived();
			}
		} catch (Exception e) {
			// Any exception while building or posting the request reports -1 with the stored
			// action.
			mDocDetail.setAction(action);
			mDocDetail.setStatus(-1);
			docObservable.setDocOperationStatus(mDocDetail);
		}

	}

	/**
	 * This helper method checks connection details and accordingly sends a
	 * request for downloading the document using the connector and also upgrades
	 * the document progress status.
	 */
	private void sendDocumentDataRequestForWebi() {
		// Asks for a fresh copy. connectionDetails is dereferenced without a null check; a
		// NullPointerException, like any other exception except UnsupportedEncodingException,
		// propagates to run(), which reports -1.
		GetDocumentContentMessage docMessage = new GetDocumentContentMessage();
		try {
			docMessage.setFreshCopy(true);
			if (!running) {
				Utility.setRunningRequired(true);
				return;
			} else {
				if ((Utility.getSupType(connectionDetails.getType()) & 0x1000) == 4096) {
					downloadConnector.postDataThrouSUP(responseHandler, docMessage.GetDocumentMessage(mDocDetail.getId(), mContext), 600000);
				} else {
					downloadConnector.postDataToMobServer(docMessage.GetDocumentMessage(mDocDetail.getId(), mContext), 600000);
					if (!running) {
						Utility.setRunningRequired(true);
						return;
					} else {
						onResponseReceived();
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			mDocDetail.setAction(action);
			mDocDetail.setStatus(-1);
			docObservable.setDocOperationStatus(mDocDetail);
			sdmLogger.e("postDocDataRequest", Arrays.toString(e.getStackTrace()));
		}

	}

	/**
	 * This helper method checks connection details and accordingly sends a
	 * request for downloading the document using the connector and also upgrades
	 * the document progress status.
	 */
	private void sendDocumentDataRequestForXC() {
		// Marks the connector for XC content before posting the raw-content request, and also logs
		// the call at debug level.
		GetRawDocumentContentMessage documentMsgDef = new GetRawDocumentContentMessage();
		try {
			XCUtility.log(Log.DEBUG, TAG, "postDocumentListRequest method called ", mContext);
			if (!running)
				return;
			else
				downloadConnector.setXC(true);
			if (connectionDetails != null && (Utility.getSupType(connectionDetails.getType()) & 0x1000) == 4096) {
				downloadConnector.postDataThrouSUP(responseHandler, documentMsgDef.getRawDocumentContentMessage(mDocDetail.getId(), mContext), 600000);
			} else {
				downloadConnector.postDataToMobServer(documentMsgDef.getRawDocumentContentMessage(mDocDetail.getId(), mContext), 600000);

				if (!running)
					return;
				else
					onResponseReceived();

			}
		} catch (Exception e) {
			mDocDetail.setAction(action);
			mDocDetail.setStatus(-1);
			docObservable.setDocOperationStatus(mDocDetail);
			XCUtility.log(Log.ERROR, TAG, Arrays.toString(e.getStackTrace()), mContext);
		}

	}

	/**
	 * Asks the server for the latest instance of the document. On the non-SUP path the reply is
	 * handled by onResponseReceivedForInstance; on the SUP path it goes through
	 * instanceResponseHandler to the same method.
	 */
	private void sendRequestForInstance() throws InterruptedException {
		// Asks for the latest instance, not the document content; like the Webi request, only
		// UnsupportedEncodingException is handled here, so any other failure reaches the caller.
		GetDocumentContentMessage docMessage = new GetDocumentContentMessage();
		try {
			docMessage.setFetchLatestInstance(true);
			if (!running) {
				Utility.setRunningRequired(true);
				return;
			} else {
				if ((Utility.getSupType(connectionDetails.getType()) & 0x1000) == 4096) {
					downloadConnector.postDataThrouSUP(instanceResponseHandler, docMessage.GetDocumentMessage(mDocDetail.getId(), mContext), 600000);
				} else {
					downloadConnector.postDataToMobServer(docMessage.GetDocumentMessage(mDocDetail.getId(), mContext), 600000);
					if (!running) {
						Utility.setRunningRequired(true);
						return;
					} else {
						onResponseReceivedForInstance();
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			mDocDetail.setAction(action);
			mDocDetail.setStatus(-1);
			docObservable.setDocOperationStatus(mDocDetail);
			sdmLogger.e("postDocDataRequest", Arrays.toString(e.getStackTrace()));
		}

	}

	/**
	 * The main thread method that gets invoked when the thread is started.
	 */
	@Override
	public void run() {
		// Status 40 is sent first, so observers see the start even when the connection turns out
		// to be missing.
		super.run();
		mDocDetail.setAction(0);
		mDocDetail.setStatus(40);
		docObservable.setDocOperationStatus(mDocDetail);
		try {
			if (!running)
				return;
			/**
			 * Adding and Refreshing the doc.
			 */
			if (((MobiContext) mContext.getApplicationContext()).getConnDtl() != null) {
				// Only type 1 looks at action 45; types 7 and 21 post their content request for
				// every action, and any other type stops after status 40.
				if (mDocDetail.getType() == 1) {
					if (action == 45) {
						sendRequestForInstance();
					} else {
						sendDocumentDataRequestForWebi();
					}
				} else if (mDocDetail.getType() == 7) {
					sendDocumentDataRequestForXC();
				} else if (mDocDetail.getType() == 21) {
					sendDocumentDataRequestForPDF();
				}
			} else {
				mDocDetail.setAction(action);
				mDocDetail.setStatus(-1);
				docObservable.setDocOperationStatus(mDocDetail);
			}

		} catch (InterruptedException e) {
			// A failed request, whether interrupted or any other exception, reports -1 with the
			// stored action and is logged.
			mDocDetail.setAction(action);
			mDocDetail.setStatus(-1);
			docObservable.setDocOperationStatus(mDocDetail);
			sdmLogger.e(TAG, "Error=" + e);
		} catch (Exception e) {
			mDocDetail.setAction(action);
			mDocDetail.setStatus(-1);
			docObservable.setDocOperationStatus(mDocDetail);
			sdmLogger.e(TAG, "Error=" + e);
		}
	}

	/**
	 * A value set before start() is visible to run() because Thread.start creates a happens-before
	 * edge; the field is not volatile, so a later call carries no such guarantee.
	 */
	public void setAction(int action) {
		this.action = action;
	}
}
