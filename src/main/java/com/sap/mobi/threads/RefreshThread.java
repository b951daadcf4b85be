/*
 * Sends a report refresh or open-document request on a background thread and reports the result to
 * the caller's Handler with integer message codes. The first constructor takes only an action
 * code, and action 12 leads to an open-document URL reply. The second constructor takes a document
 * id, an optional open-doc URL and prompt values. sendRefreshRequest posts either a
 * GetOpenDocURLMessage, when MobiDbUtility.isEmail is set, or a RefreshMessage. The post goes over
 * the SUP path, with the reply delivered to responseHandler, or directly, followed by
 * onResponseReceived on this thread. A volatile running flag is checked at several points; once it
 * is false, processing stops and Utility.setRunningRequired(true) is called instead of sending a
 * message.
 */
package com.sap.mobi.threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.RefreshResponce;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.data.model.Snapshot;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.server.messages.GetOpenDocURLMessage;
import com.sap.server.messages.RefreshMessage;
import com.sap.xml.biviewer.parsing.ResponseParser;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class RefreshThread extends Thread {
	private Context mContext;
	private Handler mHandler;
	private String mDocId;
	private int action;
	private String openDocId;
	private String openDocUrl;
	private ArrayList<PromptValue> promptValues = null;
	private boolean isRefreshReport = false;
	HashMap<String, Snapshot> snapshotMap;
	/**
	 * Volatile, so a value written through setRunningRequired from another thread is seen by the
	 * checks in sendRefreshRequest and onResponseReceived.
	 */
	private volatile boolean running = true;
	private String errorMessage;
	private boolean isInstance=false;
	private SDMLogger sdmLogger;
	/**
	 * Unlike the other failure paths, a non-26 reply sends 17 without reading any error text.
	 */
	Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 26) {
				onResponseReceived();
			}else {
				mHandler.sendEmptyMessage(17);
			}
		}
	};

	public RefreshThread(int action, Context context, Handler handler) {
		this.action = action;
		mContext = context;
		mHandler = handler;
		sdmLogger = SDMLogger.getInstance(context);
	}

	public RefreshThread(String docId, String docUrl,
			ArrayList<PromptValue> values, Context context, Handler handler) {
		mDocId = docId;
		openDocUrl = docUrl;
		promptValues = values;
		mContext = context;
		mHandler = handler;
		sdmLogger = SDMLogger.getInstance(context);
	}

	@Override
	public void run() {
		super.run();
		UIUtility.lockScreenRotation(mContext);
		sendRefreshRequest();
	}


	private void onResponseReceived() {

		InputStream inputStream = null;

		try {
			// Cancellation is checked both before and after reading the shared response, so a
			// cancelled request sends nothing to mHandler.
			if(!running) {
				Utility.setRunningRequired(true);
				return;
			}
			ServiceConnector dataConnector = ServiceConnector.getInstance(mContext, false);
			inputStream = dataConnector.getServerResponse().getInputStream();

			if(!running) {
				Utility.setRunningRequired(true);
				return;
			}
			// With no stream, the code depends on the mode: action 12 sends 35, a set openDocUrl
			// sends 19, and anything else sends 17.
			if (inputStream == null) {
				if (action == 12) {
					mHandler.sendEmptyMessage(35);
				} else if (openDocUrl != null) {
					mHandler.sendEmptyMessage(19);
				} else {
					mHandler.sendEmptyMessage(17);
				}
			} else {

				RefreshResponce refreshResponse = ResponseParser
						.parseRefreshMessage(mContext, inputStream);
				if (refreshResponse.getErrorObject() != null) {
					// errorMessage is set only when the status is not "success". If an error
					// object comes with status "success", the message carries the field's previous
					// value, which is null on a first run.
					if (refreshResponse.getStatus() == null
							|| !refreshResponse.getStatus().equals("success")) {
						if (!running) {
							Utility.setRunningRequired(true);
							return;
						}
						errorMessage = refreshResponse.getErrorObject().getMessage();
					}
					// Defaults to 17; action 12 or a non-null openDocUrl changes it to 35. The
					// error text rides in obj.
					Message message = new Message();
					message.what = 17;
					message.obj = errorMessage;
					if (action == 12) {
						message.what = 35;
					} else if (openDocUrl != null) {
						message.what = 35;
					}
					mHandler.sendMessage(message);
				} else {
					if(!running) {
						Utility.setRunningRequired(true);
						return;
					}
					if (action == 12) {
						// Action 12 success: clears the downloaded-report list and sends 34 with
						// the URL under "opendoc", the email right, and both status ints set to
						// 34.
						Utility.clearReportDownloadedList();
						String url = refreshResponse.getUrl();
						Bundle bundle = new Bundle();
						bundle.putString("opendoc", url);
						bundle.putBoolean("sendByEmail", refreshResponse.getSendByEmailRights());
						bundle.putInt("xcelsiusstatus", 34);
						bundle.putInt("pdfstatus", 34);
						Message message = new Message();
						message.setData(bundle);
						message.what = 34;
						mHandler.sendMessage(message);
					} else {
						// hasPrompts depends only on promptValues being non-null, so an empty list
						// still counts as having prompts.
						boolean hasPrompts = false;
						if (promptValues != null) {
							hasPrompts = true;
						}
						// Open-document mode keeps the returned CUID for getOpenDocId and sends
						// 18.
						if (openDocUrl != null) {
							openDocId = refreshResponse.getCuid();
							mHandler.sendEmptyMessage(18);
						} else {
							// When there are no prompts and isRefreshReport is false, this success
							// path sends no message at all.
							if (hasPrompts || isRefreshReport) {
								if(!running) {
									Utility.setRunningRequired(true);
									return;
								}
								// The prompt snapshot is stored only outside an open-document
								// link, or inside one whose open-doc stack is empty.
								if (hasPrompts
										&& (!((MobiContext) mContext.getApplicationContext()).isOpenDocumentLink() || (((MobiContext) mContext.getApplicationContext()).isOpenDocumentLink() && ((MobiContext) mContext.getApplicationContext()).sizeOfOpenDocStack() == 0))) {
									snapshotMap = ((MobiContext) mContext.getApplicationContext()).getFilterresponseDataMap();
									Snapshot snapshot = new Snapshot();
									snapshot.setCachelocation("");
									snapshot.setRequestparam("");
									snapshot.setBlockid("");
									snapshot.setReportid("");
									// Joins one entry per prompt with "|": two prompts give
									// "promptId=P1&selVal=V1&selKey=K1|promptId=P2&selVal=V2&selKey=K2",
									// where V and K are the toString results of the selected
									// values and keys.
									StringBuilder value = new StringBuilder();
									for (PromptValue promptvalue : promptValues) {

										if(value.length()!=0){
											value.append("|");
										}
										value.append("promptId=").append(promptvalue.getPromptId());
										value.append("&selVal=").append(promptvalue.getSelectedValues().toString());
										value.append("&selKey=").append(promptvalue.getSelectedKeys().toString());
									}
									// The entry is stored under CLIENT_OP_SNAPSHOT_PROMPT and
									// replaces any earlier one; the map is then set back on
									// MobiContext.
									snapshot.setClientInfo(Utility.getStreamFromObject("CLIENT_OP_SNAPSHOT_PROMPT=" + value));
									snapshotMap.put("CLIENT_OP_SNAPSHOT_PROMPT", snapshot);
									((MobiContext) mContext.getApplicationContext()).setFilterresponseDataMap(snapshotMap);
								}
								Bundle bundle = new Bundle();
								bundle.putBoolean("hasPrompts", hasPrompts);
								Message message = new Message();
								message.setData(bundle);
								// Code 12 carries hasPrompts in its bundle so the receiver can
								// tell a prompted refresh from a plain one.
								message.what = 12;
								mHandler.sendMessage(message);
							}

						}
					}
				}
			}
		} catch (Exception ex) {
			sdmLogger.e("RefreshThread", Arrays.toString(ex.getStackTrace()));
			// After an exception, 17 is sent only while still running; unlike the other
			// cancellation exits, Utility.setRunningRequired(true) is not called here.
			if (running) {
				mHandler.sendEmptyMessage(17);
			}
		} finally {
			Utility.closeStream(inputStream);
		}
	}

	private void sendRefreshRequest() {

		try {
			ServiceConnector objServicesConnector = ServiceConnector.getInstance(mContext, false);
			BaseConnection baseConnection = ((MobiContext)mContext.getApplicationContext()).getConnDtl();
			// When isInstance is set and MobiDbUtility has an instance doc id for mDocId, mDocId
			// is replaced by it, which also changes what getBaseDocId returns.
			if(isInstance && MobiDbUtility.getInstanceDocId(mDocId)!=null){
				mDocId=MobiDbUtility.getInstanceDocId(mDocId);
			}
			if(!running) {
				Utility.setRunningRequired(true);
				return ;
			}
			int supType = Utility.getSupType(baseConnection.getType());

			// The same bit-0x1000 supType test as elsewhere selects the SUP transport.
			if((supType & 0x1000) == 4096)
			{
				if (MobiDbUtility.isEmail) {
					objServicesConnector.postDataThrouSUP(responseHandler,GetOpenDocURLMessage.getOpenDocMessage(), 600000);
				} else {
					objServicesConnector.postDataThrouSUP(responseHandler,
						RefreshMessage.getRefreshMessage(openDocUrl, mDocId, promptValues,
								mContext), 600000);
				}
			}
			else
			{
				if (MobiDbUtility.isEmail) {
					objServicesConnector.postData(GetOpenDocURLMessage.getOpenDocMessage(), 600000);
				} else {
					objServicesConnector.postData(
							RefreshMessage.getRefreshMessage(openDocUrl, mDocId,
									promptValues, mContext), 600000);
				}

				// The blocking post may outlast a cancellation, so running is checked again before
				// the response is parsed.
				if(!running) {
					Utility.setRunningRequired(true);
					return ;
				}
				onResponseReceived();
			}
		}catch (UnsupportedEncodingException e) {
			sdmLogger.e("RefreshThread",
					Arrays.toString(e.getStackTrace()));
		}
	}

	public ArrayList<PromptValue> getPromptValues() {
		return promptValues;
	}

	public String getOpenDocUrl() {
		return openDocUrl;
	}

	public String getOpenDocId() {
		return openDocId;
	}

	public String getBaseDocId() {
		return mDocId;
	}

	public boolean getRefresh() {
		return isRefreshReport;
	}

	public void setRefresh(boolean refresh) {
		isRefreshReport = refresh;
	}

	public void setRunningRequired(boolean running) {
		this.running = running;
	}
	
	public boolean isInstance() {
		return isInstance;
	}

	public void setInstance(boolean isInstance) {
		this.isInstance = isInstance;
	}

}
