/*
 * Fetches a list of values for either a prompt or a form filter object and reports the outcome to
 * the caller's Handler by message code. run locks screen rotation and sends the request, and the
 * connection's SUP type bits decide the route. On one route the reply arrives later through
 * responseHandler; on the other it is read right after postData. Both routes end in
 * onResponseReceived, which parses the stream, stores the result in lovVals (and errMsg on
 * failure), attaches the values to lov_curr and sends mHandler 15, 16 or 33. Flags such as
 * instance, refresh and the dependent prompts are read while the request runs, so they need to be
 * set before start.
 */
package com.sap.mobi.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.model.FormObject;
import com.sap.mobi.data.model.LOV;
import com.sap.mobi.data.model.ListOfValues;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.ui.InputControlDialogFragment;
import com.sap.mobi.ui.PromptListDialogFragment;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.server.messages.GetLovMessage;
import com.sap.xml.biviewer.parsing.ResponseParser;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LOVThread extends Thread {

	private String mDocId;
	private Handler mHandler;
	private Context mContext;
	private String type = null;
	private InputControlDialogFragment icdialog;
	private FormObject formObject;
	private PromptValue promptValue;
	private PromptListDialogFragment dialog;
	private View view;
	private int viewId;
	private SDMLogger sdmLogger;
	private ListOfValues lovVals = null;
	private String errMsg = null;
	private List<PromptValue> dependentPrompts;
	private boolean isInstance, isHierarchical = false;
	public LOV lov_curr;
	private boolean isSinglePrompt, isRefresh;
	private ArrayList<String> selectedValues;
	private ArrayList<String> selectedKeys;

	/**
	 * Base constructor chained by the other two; it also obtains the logger used for error
	 * reporting.
	 */
	public LOVThread(String docId, Context context, Handler handler) {
		mDocId = docId;
		mContext = context;
		mHandler = handler;
		sdmLogger = SDMLogger.getInstance(context);
	}

	/**
	 * Prompt form: hierarchical parsing follows the prompt's own hierarchical-LOV flag.
	 */
	public LOVThread(String docId, PromptValue promptValue, View view,
			Context context, Handler handler, LOV lov_curr) {
		this(docId, context, handler);
		this.promptValue = promptValue;
		this.isHierarchical = promptValue.isHasHierarchicalLov();
		this.mContext = context;
		this.view = view;
		this.lov_curr = lov_curr;
	}

	/**
	 * Filter form: hierarchical parsing is enabled only when the form object's qualification
	 * equals "HIERARCHY". In this class the selected values and keys are only returned through the
	 * getters.
	 */
	public LOVThread(String docId, FormObject formObject, String type,
			ArrayList<String> selectedValues, ArrayList<String> selectedKeys,
			View view, Context context, Handler handler, LOV lov_curr) {
		this(docId, context, handler);
		this.formObject = formObject;
		this.type = type;
		this.isHierarchical = "HIERARCHY".equals(formObject.getQual());
		this.selectedValues = selectedValues;
		this.selectedKeys = selectedKeys;
		this.mContext = context;
		this.view = view;
		this.lov_curr = lov_curr;
	}

	public List<PromptValue> getDependentPrompts() {
		return dependentPrompts;
	}

	public PromptListDialogFragment getDialog() {
		return dialog;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public FormObject getFormObject() {
		return formObject;
	}

	public InputControlDialogFragment getIcdialog() {
		return this.icdialog;
	}

	public ListOfValues getLovVals() {
		return lovVals;
	}

	public PromptValue getPromptValue() {
		return promptValue;
	}

	public ArrayList<String> getSelectedValues() {
		return selectedValues;
	}

	public ArrayList<String> getSelectedkeys() {
		return selectedKeys;
	}

	public String getType() {
		return type;
	}

	public View getView() {
		return view;
	}

	public int getViewId() {
		return viewId;
	}

	public boolean isInstance() {
		return isInstance;
	}

	public boolean isRefresh() {
		return isRefresh;
	}

	public boolean isSinglePrompt() {
		return isSinglePrompt;
	}

	// Receives the response of the SUP request
	Handler responseHandler = new Handler() {

		// The no-argument Handler binds to the Looper of the thread that constructs this object,
		// so this method runs there and not on the worker thread.
		@Override
		public void handleMessage(Message msg) {
			// Only code 26 leads to parsing; any other code takes the error text from the
			// connector's stored server response and reports 16.
			if (msg.what == 26) {
				onResponseReceived();
			} else {
				ServiceConnector ob = ServiceConnector.getInstance(mContext,
						false);
				errMsg = ob.getServerResponse().getMessage();
				mHandler.sendEmptyMessage(16);
			}
		}

	};

	private void onResponseReceived() {
		InputStream responseStream = null;
		try {
			// The stream comes from the shared ServiceConnector instance, not from the message, so
			// this parses whatever response the connector last stored.
			responseStream = ServiceConnector.getInstance(mContext, false)
					.getServerResponse().getInputStream();
			if (responseStream != null) {
				lovVals = ResponseParser.ParserLovMessage(mContext,
						responseStream, isHierarchical);
				// Children are attached to lov_curr before the error check, whenever parsing
				// returned a result and this is not a refresh.
				if(!isRefresh&& lovVals!=null)
				lov_curr.setChildren(lovVals.getLov());
				// Outcomes: 15 for a non-empty value list; 16 for an empty list, an error without
				// a message, or a null stream; 33 when the error message contains one of the three
				// listed codes. Any error message is kept for getErrMsg.
				if (lovVals != null && lovVals.getErrorObject() == null) {
					if (lovVals != null && lovVals.getLov().size() > 0) {
						mHandler.sendEmptyMessage(15);
					} else {
						mHandler.sendEmptyMessage(16);
					}
				} else {
					if (lovVals != null
							&& lovVals.getErrorObject() != null
							&& lovVals.getErrorObject().getMessage() != null) {
						this.setErrmsg(lovVals.getErrorObject().getMessage());
						if (lovVals.getErrorObject().getMessage()
								.contains("MOB 00003")
								|| lovVals.getErrorObject().getMessage()
										.contains("MOB02003")
								|| lovVals.getErrorObject().getMessage()
										.contains("MOB00931")) {
							mHandler.sendEmptyMessage(33);
						} else {
							mHandler.sendEmptyMessage(16);
						}
					} else {
						mHandler.sendEmptyMessage(16);
					}
				}
			} else {
				mHandler.sendEmptyMessage(16);
			}
		} catch (Exception e) {
			// An exception raised while parsing is logged, and mHandler then receives 16.
			sdmLogger.e("LOVThread", Arrays.toString(e.getStackTrace()));
			mHandler.sendEmptyMessage(16);
		} finally {
			// The stream is closed on every path, including after a parse exception.
			Utility.closeStream(responseStream);
		}
	}

	private void sendPromptLOVRequest() {
		ServiceConnector connector = ServiceConnector.getInstance(mContext, false);

		BaseConnection connectObject = ((MobiContext) mContext
				.getApplicationContext()).getConnDtl();
		try {
			// For instance documents the doc ID is replaced by the instance ID from the database
			// when one exists, and mDocId keeps the replaced value.
			if (isInstance
					&& MobiDbUtility.getInstanceDocId(mDocId) != null) {
				mDocId = MobiDbUtility.getInstanceDocId(mDocId);
			}
			int supType = com.sap.mobi.utils.Utility
			        .getSupType(connectObject.getType());

			// With bit 0x1000 set, responseHandler is passed along and parsing waits for its
			// message. Otherwise onResponseReceived runs right after postData returns, on this
			// thread. Either way the element ID comes from the prompt when one was given, else
			// from the form object, and the form object's request uses the literal type "filter".
			if ((supType & 0x1000) == 0x1000){
				connector
						.postDataThrouSUP(
								responseHandler,
								GetLovMessage.getMessage(
										mDocId,
										promptValue != null ? promptValue
												.getPromptId() : formObject
												.getElementId(),
										promptValue != null ? type : "filter",
										mContext, dependentPrompts, lov_curr),
										600000);
			} else {
				connector
						.postData(
								GetLovMessage.getMessage(
										mDocId,
										promptValue != null ? promptValue
												.getPromptId() : formObject
												.getElementId(),
										promptValue != null ? type : "filter",
										mContext, dependentPrompts, lov_curr),
										600000);

				onResponseReceived();
			}
		} catch (UnsupportedEncodingException e) {
			sdmLogger.e("LOVThread", Arrays.toString(e.getStackTrace()));
		}

	}

	public void setDependentPrompts(List<PromptValue> dependentPrompts) {
		this.dependentPrompts = dependentPrompts;
	}

	public void setDialog(PromptListDialogFragment dialog) {
		this.dialog = dialog;
	}

	public void setErrmsg(String errMsg) {
		this.errMsg = errMsg;
	}

	/**
	 * @param icdialog
	 *            the icdialog to set
	 */
	public void setIcdialog(InputControlDialogFragment icdialog) {
		this.icdialog = icdialog;
	}

	public void setInstance(boolean instance) {
		this.isInstance = instance;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	public void setSinglePrompt(boolean isSinglePrompt) {
		this.isSinglePrompt = isSinglePrompt;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	@Override
	public void run() {
		super.run();
		// Rotation is locked before the request goes out; nothing in this class unlocks it again.
		UIUtility.lockScreenRotation(mContext);
		sendPromptLOVRequest();
	}
}
