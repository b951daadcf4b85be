/*
 * Background thread that asks the server for document content (a whole document, a single report,
 * a drill, a sort or a hierarchy expansion), parses the XML reply and reports to the caller's
 * Handler by message codes. The constructors fill the fields that choose the request, and the
 * setters must be called before start(). run locks screen rotation and calls
 * sendDocumentDataRequest, which builds the request text and sends it either through SUP or
 * directly. On the SUP path the reply reaches responseHandler, which starts onResponseReceived on
 * a new thread; on the direct path onResponseReceived runs on this thread. onResponseReceived
 * parses the reply, caches drill replies as encrypted zip snapshots in the application-wide map,
 * and posts 29, then 9 or 40 on success or 10 on failure.
 */
package com.sap.mobi.threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.data.model.DocumentInformation;
import com.sap.mobi.data.model.DrillDefinition;
import com.sap.mobi.data.model.Snapshot;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.server.messages.GetDocumentContentMessage;
import com.sap.server.messages.GetHierarchicalDataMessage;
import com.sap.server.messages.SortMessage;
import com.sap.xml.biviewer.parsing.DocInfoResult;
import com.sap.xml.biviewer.parsing.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DocumentDataThread extends Thread {
	private Context mContext;
	private int actionType;
	private String mDocId;
	DocumentInformation documentInformation;
	private Handler mHandler;
	/**
	 * The report list sent for whole-document requests when no constructor sets one.
	 */
	private String reportIds = "ALL";
	private String reportIdToDownload; // get single report at a time if report by report is enabled.
	/**
	 * Stays 0 unless a constructor sets it, and is always passed to setReportIdToBeDownloaded.
	 */
	private int repId;
	private boolean isInstance = false;
	private boolean isRefresh = false;
	boolean freshCopy;
	boolean docDownloaded;
	/**
	 * Chooses both the request branch and the parser mode: 36 is sort or hierarchy, 4 is open
	 * document, 5 answers with 40 instead of 9, and 0, 1, 2, 3 and 9 ask for a fresh copy.
	 */
	private int action;
	private int hSign = -1;
	private boolean isAddHome = false;
	/**
	 * A non-null value makes action 36 send a hierarchical data request instead of a sort request.
	 */
	private String mid;
	private int mblockID;
	private TextView txtView;
	private String sid;
	private boolean isFromDrill = false;
	private List<DrillDefinition> drillDefs;
	private String drillDirection;
	private String drillCtx;
	private String TAG = "DocumentDataThread";
	private SDMLogger sdmLogger;
	private String formula;
	/**
	 * The application-wide map of cached drill snapshots, keyed by drill request text; it is read
	 * again on every response.
	 */
	private HashMap<String, Snapshot> tempMap;
	private String drillFilename;
	/**
	 * Set only when drillDefs is non-null, so non-drill replies look up the map under a null key.
	 */
	private String drillMessage;
	private boolean issnapShot = false;

	private boolean isReportByReportDownload = false;
	private boolean isGeoMapPopOverReport = false;
	/**
	 * Its isRoo flag stops a report-by-report request from being marked pending.
	 */
	public DocInfoResult docInfoResult = new DocInfoResult();
	/**
	 * Report-by-report constructor; parseInt throws NumberFormatException for a non-numeric id,
	 * and the flag it sets suppresses the fresh-copy request.
	 */
	public DocumentDataThread(String docId, int action, Context mContext, Handler mHandler, String reportId) {
		this(docId, action, mContext, mHandler);
		this.reportIdToDownload = reportId;
		this.repId = Integer.parseInt(reportId);
		this.isReportByReportDownload = true;
	}

	/**
	 * Does not chain to the four-argument constructor, so it sets sdmLogger itself. mid stays null,
	 * so action 36 builds a sort message from formula.
	 */
	public DocumentDataThread(String docId, int repId, int blockId, Context context, Handler handler, String formula,
			int hierarchyType, int actiontype) {
		this.mDocId = docId;
		this.repId = repId;
		this.mContext = context;
		this.mHandler = handler;
		this.action = hierarchyType;
		this.actionType = actiontype;
		this.mblockID = blockId;
		this.formula = formula;
		sdmLogger = SDMLogger.getInstance(context);
	}

	/**
	 * Hierarchy constructor: canvasId is stored in actionType, and the non-null id sends action 36
	 * down the hierarchical-data branch.
	 */
	public DocumentDataThread(String docId, int repId, Context context, Handler handler, int hierarchyType, String id,
			String splitId, int canvasId, int blockId) {
		this.mDocId = docId;
		this.repId = repId;
		this.mContext = context;
		this.mHandler = handler;
		this.action = hierarchyType;
		this.mid = id;
		this.sid = splitId;
		this.actionType = canvasId;
		this.mblockID = blockId;
		sdmLogger = SDMLogger.getInstance(context);
	}

	/**
	 * Drill constructor; cInfo names the stored snapshot file that is read when issnapShot is
	 * true, in which case no request is sent.
	 */
	public DocumentDataThread(String docId, int action, List<DrillDefinition> drillDefs, String drillDirection, String drillCtx, int repId,
			Context mContext, Handler mHandler, boolean issnapShot, String cInfo) {
		this(docId, action, mContext, mHandler);
		this.drillDefs = drillDefs;
		this.drillDirection = drillDirection;
		this.drillCtx = drillCtx;
		this.repId = repId;
		this.issnapShot = issnapShot;
		this.drillFilename = cInfo;
	}


	/**
	 * Sets sdmLogger; the other constructors reach it by chaining, except the sort and hierarchy
	 * ones, which set it themselves.
	 */
	public DocumentDataThread(String docId, int action, Context mContext, Handler mHandler) {
		mDocId = docId;
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.action = action;
		sdmLogger = SDMLogger.getInstance(mContext);
	}

	/**
	 * Loads one report, by numeric id, of a document that may be an instance.
	 */
	public DocumentDataThread(String docId, int action, Context context, Handler handler, boolean isWebi, int repId) {
		this(docId, action, context, handler);
		this.isInstance = isWebi;
		this.repId = repId;
	}

	/**
	 * Loads the reports named in repId, such as "ALL", of a document that may be an instance.
	 */
	public DocumentDataThread(String docId, int action, String repId, Context mContext, Handler mHandler, boolean isWebi) {
		this(docId, action, mContext, mHandler);
		this.isInstance = isWebi;
		this.reportIds = repId;
	}
	
	/**
	 * Same as the previous constructor, but also passes the geo map pop-over flag, which is used
	 * only on the report-by-report path.
	 */
	public DocumentDataThread(String docId, int action, String repId, Context mContext, Handler mHandler, boolean isWebi, boolean isGeoMapPopOverReport) {
		this(docId, action, mContext, mHandler);
		this.isInstance = isWebi;
		this.reportIds = repId;
		this.isGeoMapPopOverReport = isGeoMapPopOverReport;
	}

	/**
	 * Volatile because the caller clears it from another thread while this thread and
	 * responseHandler read it.
	 */
	private volatile boolean running = true;

	/**
	 * Passing false cancels at the next check; each check that stops work sets Utility's running
	 * flag back to true.
	 */
	public void setRunningRequired(boolean isRunning) {
		this.running = isRunning;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrmsg(String errmsg) {
		this.errMsg = errmsg;
	}

	String errMsg = null;

	public DocumentInformation getDocumentInformation() {
		return documentInformation;
	}

	/**
	 * Becomes true on the first report-by-report request unless the document is ROO, already
	 * processed, refreshed or opened with prompts; a refresh sets it back to false.
	 */
	boolean reportDownloadPending = false;
	public boolean isReportByReportDownloadProcessed = false;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, not
	 * to this worker thread, and construction fails if that thread has no Looper. On the SUP path
	 * the reply therefore arrives on the constructing thread, and is parsed and cached on a thread
	 * of its own, as the direct path does on this worker thread.
	 */
	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 26 means a reply arrived. Any other code reads the message of the shared
			// connector's last response and reports it as failure 10.
			if (msg.what == 26) {
				if (!running) {
					Utility.setRunningRequired(true);
					return;
				}
				// The 29 notice goes out before parsing starts, as on the direct path.
				mHandler.sendEmptyMessage(29);
				new Thread() {
					@Override
					public void run() {
						onResponseReceived();
					}
				}.start();
			} else {
				ServiceConnector server_con = ServiceConnector.getInstance(mContext, false); 
				Message message_1 = new Message();
				message_1.what = 10;
				Bundle bundle = new Bundle();
				bundle.putString("docOpenFailure", server_con.getServerResponse().getMessage());
				message_1.setData(bundle);
				mHandler.sendMessage(message_1);
			}
		}
	};

	public boolean isOpenDocwithPrompt = false;
	
	/**
	 * Picks the input stream (buffered drill reply, decrypted snapshot, or live response) and
	 * parses it. It reports 9 or 40 on success, or 10 on parse failure, on an exception, or when
	 * there is no stream.
	 */
	private void onResponseReceived() {
		// sd_is is the stream that gets parsed and is closed at the end; tmp_c is the in-memory
		// copy used only to write the snapshot.
		InputStream sd_is = null;
		ByteArrayInputStream tmp_c = null;
		try {
			ServiceConnector serviceConnector = ServiceConnector.getInstance(mContext,false);
			if(!running){
				Utility.setRunningRequired(true);
				return;
			}
			tempMap = ((MobiContext) mContext.getApplicationContext()).getFilterresponseDataMap();
			if (isFromDrill) {
				// A drill reply that is not yet cached is read fully into memory in 4096-byte
				// chunks so it can be used twice. If that read fails, sd_is stays null and the
				// caller gets 10 with an empty bundle.
				if (tempMap.get(drillMessage) == null && !issnapShot) {
					InputStream is = serviceConnector.getServerResponse().getInputStream();
					ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int bytesRead;
					try {
						while ((bytesRead = is.read(buffer)) > -1) {
							outstream.write(buffer, 0, bytesRead);
						}
						outstream.flush();
						byte[] data = outstream.toByteArray();
						// one copy is parsed, the other is cached as a snapshot
						tmp_c = new ByteArrayInputStream(data);
						sd_is = new ByteArrayInputStream(data);
					} catch (final Exception e) {
						sdmLogger.e(TAG,Arrays.toString(e.getStackTrace()));
					} finally {
						Utility.closeStream(is);
					}

				} else if(issnapShot){
					// A drill from a snapshot decrypts the stored file, unzips it into text and
					// parses its bytes in the platform's default charset.
					FileUtility.decriptDataFile(drillFilename, mContext);
					StringBuffer sb = FileUtility.unZipDataFile(drillFilename);
					String s = sb.toString();
					sd_is = new ByteArrayInputStream(s.getBytes());
				} else {
					// A drill whose request is already cached parses the live stream without
					// caching it again.
					sd_is = serviceConnector.getServerResponse().getInputStream();
				}
			} else
				sd_is = serviceConnector.getServerResponse().getInputStream();
			if (sd_is != null) {				
				XMLParser parser = new XMLParser(mContext);
				// Instance documents leave the parser's action unset.
				if (!isInstance)
					parser.setAction(action);
				// Drill, sort and hierarchy replies need the report id; a plain open document
				// (action 4) sets the open-doc flag instead.
				if (drillDefs != null || action == 36)
					parser.setRepId(repId);
				else if(action == 4)
					parser.setOpenDoc(true);
				if (parser.parseXML(sd_is,issnapShot,mDocId, action)) {
					// Caching happens only when the reply was buffered above (tmp_c is non-null)
					// and its request key is still absent from the map.
					if(tempMap.get(drillMessage)==null && tmp_c!=null){
						if (drillDefs != null) {
							if(isFromDrill){
								// While an open-document link is active, caching happens only when
								// that link's stack is empty.
								if(!((MobiContext)mContext.getApplicationContext()).isOpenDocumentLink() || (((MobiContext)mContext.getApplicationContext()).isOpenDocumentLink() && ((MobiContext)mContext.getApplicationContext()).sizeOfOpenDocStack()== 0) ){
									// Looks for the first free myfileN.encr index; if myfile1.encr
									// and myfile2.encr exist, i ends at 3.
									int i=1;
									while (true) {

										File tempDir = mContext.getDir("SnapShotCache", Context.MODE_PRIVATE);
										File file = new File(tempDir + "/snapshotopData");
										File tmp_f = new File(file + "/"+"myfile"+i+".encr");

										if (!tmp_f.exists())
											break;
										i++;
									}

									String _zipfilename = "myfile"+i;
									String zippedFilePath = mContext.getDir("SnapShotCache", Context.MODE_PRIVATE).getPath() + "/snapshotopData";
									// Zips the buffered reply, encrypts it, then deletes the
									// unencrypted file, which has the same name without the
									// suffix.
									String _zippedFile = FileUtility.writeToZipFile(tmp_c, zippedFilePath, _zipfilename);
									FileUtility.encriptDataFile(_zippedFile, mContext);
									File tempDir = mContext.getDir("SnapShotCache", Context.MODE_PRIVATE);
									File tempdocFile = new File(tempDir + "/snapshotopData/"+_zipfilename);
									if (tempdocFile.exists()) {
										tempdocFile.delete();
									}

									Snapshot tempObj = new Snapshot();
									tempObj.setRequestparam(drillMessage);
									// The cache location records that name without the .encr
									// suffix.
									tempObj.setCachelocation(mContext.getDir("SnapShotCache", Context.MODE_PRIVATE).getPath()+"/snapshotopData/"+_zipfilename);
									tempObj.setReportid(String.valueOf(repId));	
									// Day, month, year, then the 12-hour-clock hour, minutes and
									// seconds, with no AM/PM marker.
									String timeStamp = new SimpleDateFormat("ddMMyyyyhhmmss").format(new Date());
									tempObj.setTimestamp(timeStamp);
									// Context plus direction, then seven fields from each
									// definition with the same direction; context "C", direction
									// "up" and one matching definition give "Cup" followed by that
									// definition's from, to, caption, hierarchy id, id, parent
									// block and report values.
									String drillInfo = drillCtx+drillDirection;
									for(DrillDefinition dd :drillDefs){
										if(dd.getDrillDirection().equals(drillDirection)){
											drillInfo+=dd.getFromObject();
											drillInfo+=dd.getToObject();
											drillInfo+=dd.getHierarchyCaption();
											drillInfo+=dd.getHierarchyId();
											drillInfo+=dd.getId();
											drillInfo+=dd.getParentBid();
											drillInfo+=dd.getReportId();
										}
									}
									tempObj.setAdditionalinfo(drillInfo);
									// The updated map is written back to the application context
									// so later drills find this snapshot.
									tempMap.put(drillMessage, tempObj);
									((MobiContext)mContext.getApplicationContext()).setFilterresponseDataMap(tempMap);
								} 
							}
						}
					} 
					// Assigned before the success message is posted, so that its handler reads it.
					// It stays unset if parsing fails or an exception is thrown.
					documentInformation = parser.getDocumentInformation();
					// Instance, open-document and action 5 replies carry the instance time and
					// title (action 4 also carries the parent id); snapshot replies never do.
					if ((isInstance || action == 4 || action == 5) && !issnapShot) {
						String instanceTime = parser.getInstanceTime();
						String instanceTitle = parser.getInstanceTitle();
						Bundle bundle = new Bundle();
						bundle.putString("instancetime", instanceTime);
						bundle.putString("instancetitle", instanceTitle);
						if (action == 4) {
							String parentId = parser.getParentId();
							bundle.putString("parentid", parentId);
						}
						Message msg = new Message();														     
						if (action == 5) {
							msg.what = 40;
						} else
							msg.what = 9;
						msg.setData(bundle);
						mHandler.sendMessage(msg);

					} else {
						this.mHandler.sendEmptyMessage(9);	
					}
					
				} else {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					msg.what = 10;
					bundle.putString("docOpenFailure", parser.getErrorMsg());
					msg.setData(bundle);
					this.mHandler.sendMessage(msg);
				}

			} else {
				// No stream at all gives failure 10 with an empty bundle, so there is no
				// docOpenFailure text.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = 10;
				msg.setData(bundle);
				this.mHandler.sendMessage(msg);
			}

		} catch (Exception e) {
			// Any exception ends in a bare 10 with no bundle.
			sdmLogger.e(TAG,Arrays.toString(e.getStackTrace()));
			this.mHandler.sendEmptyMessage(10);
		} finally {
			Utility.closeStream(sd_is);
		}
	}

	@Override
	public void run() {
		// This Thread has no Runnable target, so super.run() does nothing here.
		super.run();
		try {
			if (running) {
				// Rotation is locked before the request; this class never unlocks it.
				UIUtility.lockScreenRotation(mContext);
				sendDocumentDataRequest();
			}
		} catch (InterruptedException e) {
			sdmLogger.e(TAG,"Error=" + e);
		}
	}

	private void sendDocumentDataRequest() throws InterruptedException {

		// A snapshot drill needs no server request and parses the stored file on this thread.
		if(issnapShot){
			// Drill from snapshot data
			onResponseReceived();
			return;
		}

		try {
			GetDocumentContentMessage msg = new GetDocumentContentMessage();
			msg.setReportIdToBeDownloaded(repId);
			msg.setSnapshotDoc(issnapShot);
			// Actions 0 to 3 and 9 ask for a fresh copy, except in report-by-report mode.
			if ((action == 0 || action == 2
					|| action == 1 || action == 3 || action == 9) && !isReportByReportDownload)
				msg.setFreshCopy(true);
			ServiceConnector Connect = ServiceConnector.getInstance(mContext, false);
			if (!running) {
				Utility.setRunningRequired(true);
				return;
			} else {
				// Bit 0x1000 of the connection's SUP type selects the SUP path, whose reply is
				// handled by responseHandler instead of on this thread.
				if ((Utility.getSupType(((MobiContext) mContext.getApplicationContext()).getConnDtl().getType())
						& 0x1000) == 0x1000) {
					String message = null;
					Handler callbackHandler = null;
					if (action == 36) {
						callbackHandler = responseHandler;
						if (mid != null)
							message = GetHierarchicalDataMessage.GetHierarchicalDataXMLMessage(mDocId, repId, mid, sid,
									actionType, mblockID, mContext,MobiDbUtility.isHierarchyEnabledOnce);
						else
							message = SortMessage.GetSortMessage(mDocId, repId, mblockID, formula, actionType, mContext);
						Connect.postDataThrouSUP(callbackHandler, message, 600000);
					} else if(isInstance){
						callbackHandler = responseHandler;
						// With a mapped instance id, drill requests always use that id. Non-drill
						// requests use mDocId with flag true for action 10 (not refreshing) and
						// for the fallback branch, and the instance id with flag false for a
						// refresh or action 6. isRefresh is tested before action 6.
						if(MobiDbUtility.getInstanceDocId(mDocId)!=null){
							if (action == 10 && !isRefresh) {

								if(drillDefs!=null){
								drillMessage = msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId), drillDefs, drillDirection, drillCtx, mContext);
								}
								message = drillDefs==null ?msg.GetDocumentMessage(mDocId, reportIds,
										true, mContext):msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId), drillDefs, drillDirection, drillCtx, mContext);
								Connect.postDataThrouSUP(callbackHandler, message, 600000);
							} else if (isRefresh) {
								if(drillDefs!=null){
									drillMessage = msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId), drillDefs, drillDirection, drillCtx, mContext);
								}
								message = drillDefs==null ?msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId), reportIds,
										false, mContext):msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId), drillDefs, drillDirection, drillCtx, mContext);
								Connect.postDataThrouSUP(callbackHandler, message, 600000);
							} else if (action == 6) {

								if(drillDefs!=null){
									drillMessage = msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId), drillDefs, drillDirection, drillCtx, mContext);
								}
								message = drillDefs==null ?msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId), reportIds,
										false, mContext):msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId), drillDefs, drillDirection, drillCtx, mContext);		
								Connect.postDataThrouSUP(callbackHandler, message, 600000);
							} else{

								if(drillDefs!=null){
									drillMessage = msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId), drillDefs, drillDirection, drillCtx, mContext);
								}
								message = drillDefs==null ?msg.GetDocumentMessage(mDocId, reportIds,
										true, mContext):msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId), drillDefs, drillDirection, drillCtx, mContext);
								Connect.postDataThrouSUP(callbackHandler, message, 600000);
							}
						} else {


							// Without a mapped instance id, every request uses mDocId, and
							// non-drill requests use flag true.
							if(drillDefs!=null){
								drillMessage = msg.GetDocumentMessage(mDocId, drillDefs, drillDirection, drillCtx, mContext);
							}
							message = drillDefs==null ?msg.GetDocumentMessage(mDocId, reportIds,
									true, mContext):msg.GetDocumentMessage(mDocId, drillDefs, drillDirection, drillCtx, mContext);
							Connect.postDataThrouSUP(callbackHandler, message, 600000);
						}
					} else{
						// Non-instance documents always use mDocId, and non-drill requests use
						// flag false.
						callbackHandler = responseHandler;

						if(drillDefs!=null){
							drillMessage = msg.GetDocumentMessage(mDocId, drillDefs, drillDirection, drillCtx, mContext);
						}
						message = drillDefs==null ?msg.GetDocumentMessage(mDocId, reportIds,
								false, mContext):msg.GetDocumentMessage(mDocId, drillDefs, drillDirection, drillCtx, mContext);
						Connect.postDataThrouSUP(callbackHandler, message, 600000);
					}
					
				} else {
					// The direct path builds the same messages as the SUP branches above, and only
					// this path adds report-by-report downloading.
					String message = null;
					if (action == 36) {
						if (mid != null)
							message = GetHierarchicalDataMessage.GetHierarchicalDataXMLMessage(mDocId, repId, mid, sid,
									actionType, mblockID, mContext,MobiDbUtility.isHierarchyEnabledOnce);
						else
							message = SortMessage.GetSortMessage(mDocId, repId, mblockID, formula, actionType, mContext);
					} else if(isInstance){
						if(MobiDbUtility.getInstanceDocId(mDocId)!=null){
							if (action == 10 && !isRefresh) {

								if(drillDefs!=null){
								drillMessage = msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId),drillDefs,drillDirection, drillCtx, mContext);
								}
								message = drillDefs==null ?msg.GetDocumentMessage(mDocId, reportIds,
										true, mContext):msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId),drillDefs,drillDirection, drillCtx, mContext);
							} else if (isRefresh) {

								if(drillDefs!=null){
								drillMessage = msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId),drillDefs,drillDirection, drillCtx, mContext);
								}
								message = drillDefs==null ?msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId), reportIds,
										false, mContext):msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId),drillDefs,drillDirection, drillCtx, mContext);
							} else if (action == 6) {

								if(drillDefs!=null){
								drillMessage = msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId),drillDefs,drillDirection, drillCtx, mContext);
								}
								message = drillDefs==null ?msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId), reportIds,
										false, mContext):msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId),drillDefs,drillDirection, drillCtx, mContext);
							} else{
								if(drillDefs!=null){
								drillMessage = msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId),drillDefs,drillDirection, drillCtx, mContext);
								}
								message = drillDefs==null ?msg.GetDocumentMessage(mDocId, reportIds,
										true, mContext):msg.GetDocumentMessage(MobiDbUtility.getInstanceDocId(mDocId),drillDefs,drillDirection, drillCtx, mContext);
							}
						} else{
							if(drillDefs!=null){
								drillMessage = msg.GetDocumentMessage(mDocId,drillDefs,drillDirection, drillCtx, mContext);
							}
							message = drillDefs==null ?msg.GetDocumentMessage(mDocId, reportIds,
									true, mContext):msg.GetDocumentMessage(mDocId,drillDefs,drillDirection, drillCtx,  mContext);
						}
					} else{
						if(drillDefs!=null){
							drillMessage = msg.GetDocumentMessage(mDocId,drillDefs,drillDirection, drillCtx, mContext);
						}
						
						// Report-by-report applies only to live BOE documents that are not
						// snapshots, offline or ROO; the cast assumes a BOE connection.
						if ( ((BOEConnection) ((MobiContext) mContext.getApplicationContext()).getConnDtl()).isReportByReportDownloadEnabled(mContext) && !issnapShot && !MobiDbUtility.isDocFromOffline() && !MobiDbUtility.isROO()) { // Report by report downloading
							msg.setGeoMapPopOverReport(isGeoMapPopOverReport);
							if (! docInfoResult.isRoo && !isReportByReportDownloadProcessed && ! isRefresh && ! isOpenDocwithPrompt) {
								reportDownloadPending = true;
							}
							if (isRefresh) {
								reportDownloadPending = false;
							}
							// The single report id is sent as text, so repId 3 becomes "3", and
							// the pending flag goes with it.
							message = drillDefs==null ?msg.GetDocumentMessage(mDocId, ""+repId,
									reportDownloadPending , mContext , true):msg.GetDocumentMessage(mDocId,drillDefs,drillDirection, drillCtx, mContext);
						} else {
							message = drillDefs==null ?msg.GetDocumentMessage(mDocId, reportIds,
									false, mContext):msg.GetDocumentMessage(mDocId,drillDefs,drillDirection, drillCtx, mContext);
						}
					}
					// The direct send is followed by a second cancellation check before the reply
					// is parsed on this thread.
					Connect.postData(message, 600000);
					if (!running) {
						Utility.setRunningRequired(true);
						return;
					} else {
						// With no caller handler, neither the 29 notice nor parsing happens.
						if (mHandler != null) {
							mHandler.sendEmptyMessage(29);
							onResponseReceived();
						}
					}

				}
			}
		} catch (UnsupportedEncodingException e) {
			// Only encoding errors are caught here; other runtime exceptions propagate out of run.
			sdmLogger.e("postDocDataRequest", e.getStackTrace().toString());
		}
	}

	public String getmDocId() {
		return mDocId;
	}

	public void setmDocId(String mDocId) {
		this.mDocId = mDocId;
	}

	/**
	 * Changes the request branch and the parser setup, so it must be called before start().
	 */
	public void setIsInstance(boolean isWebi) {
		this.isInstance = isWebi;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public void setFreshCopy(boolean freshCopy) {
		this.freshCopy = freshCopy;
	}

	public int getActionType() {
		return actionType;
	}

	public boolean isRefresh() {
		return isRefresh;
	}

	/**
	 * Changes the instance branch and clears the report-by-report pending flag; call before
	 * start().
	 */
	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	public int getHsign() {
		return hSign;
	}

	public void setHsign(int hsign) {
		this.hSign = hsign;
	}

	public void setAddHome(boolean isAddHome) {
		this.isAddHome = isAddHome;
	}

	public String getMid() {
		return mid;
	}

	public TextView getTxtView() {
		return txtView;
	}

	public void setTxtView(TextView txtView) {
		this.txtView = txtView;
	}

	/**
	 * Makes onResponseReceived buffer the reply and cache drill snapshots; call before start().
	 */
	public void setFromDrill(boolean isFromDrill) {
		this.isFromDrill = isFromDrill;
	}

	/**
	 * Keeps a report-by-report request from being marked pending.
	 */
	public void setOpenDocwithPrompt(boolean openDocwithPrompt) {
		this.isOpenDocwithPrompt = openDocwithPrompt;
	}

	public void setDocDownloaded(boolean docDownloaded) {
		this.docDownloaded = docDownloaded;
	}

}//end class
