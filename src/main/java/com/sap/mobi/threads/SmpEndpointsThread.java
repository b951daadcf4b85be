/*
 * Login step that fetches the SMP endpoints list for the connection held in MobiContext and
 * reports to the login handler under the getVersionStatus key. run sends status 1 and, for
 * connection types 4098 or 4099, posts the request through ServiceConnector with threadHandler as
 * callback. The response's message string selects the follow-up: form, basic, basic_redirect and
 * cert become statuses 8, 9, 12 and 3. Any other string means the body is parsed into an endpoints
 * table, stored in MobiContext and reported as 64, or as 65 when empty. The isRunning checks drop
 * results once the thread is stopped.
 */
package com.sap.mobi.threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.BaseLoginThread;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.jam.HttpMethod;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.xmlparse.SmpEndpointsParser;

import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

public class SmpEndpointsThread extends BaseLoginThread {
	
	private static final int START_ENDPOINTS = 0x1;
	private String TAG;
	private boolean ssoCookie = false;
	private boolean fromBasicAuth = false;
	private String errorMessage;
	private boolean inProgress = true;

	public SmpEndpointsThread(FragmentActivity activity, Handler handler, boolean isSSOCookieLogin, int connDialog) {
		super(activity, handler);
		ssoCookie = isSSOCookieLogin;
		this.connectionDialog = connDialog;
		TAG = getTag();
	}

	/**
	 * Handler to receive the server response from service connector.
	 */
	private Handler threadHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
	        if (!isRunning())
	            return;
			onResponseReceived();
			if (!isRunning())
				return;
		}
	};

	private ServiceConnector getConnector(boolean getConnectorAnyway) {
		return ServiceConnector.getInstance(getActivity().getApplicationContext(), getConnectorAnyway);
	}

	/**
	 * 
	 * @return tag
	 */
	private String getTag() {
		return getActivity().getPackageName() + "."+ this.getClass().getName() + " :::: ";
	}
	/**
	 * handles http response returned from smp
	 */
	private void onResponseReceived() {
		ServiceConnector mServiceConnector = getConnector(false);
		// The message is a mode string, not an HTTP status; it is compared literally against form,
		// basic, basic_redirect and cert.
		String returnCode = mServiceConnector.getServerResponse().getMessage();
		InputStream is = mServiceConnector.getServerResponse().getInputStream();
		if (!isRunning())
			return;
		SMPConnection smpConnection = (SMPConnection) this.getMobiContext().getConnDtl();

		// These four challenge cases report loginconndialog 0; the redirect cases also pass the
		// server URL along under formurl or basic_redirect_url.
		if (returnCode.equals("form")) {

			Message msg = createBundledMessage();
			msg.getData().putInt("getVersionStatus", 8);
			msg.getData().putInt("loginconndialog", 0);
			msg.getData().putString("formurl", mServiceConnector.getServerResponse().getUrl());
			getHandler().sendMessage(msg);
		}else if (returnCode.equals("basic")) {
			Message msg = createBundledMessage();
			msg.getData().putInt("getVersionStatus", 9);
			msg.getData().putInt("loginconndialog", 0);
			getHandler().sendMessage(msg);
		}else if (returnCode.equals("basic_redirect")) {
			Message msg = createBundledMessage();
			msg.getData().putInt("getVersionStatus", 12);
			msg.getData().putInt("loginconndialog", 0);
			msg.getData().putString("basic_redirect_url", mServiceConnector.getServerResponse().getUrl());
			getHandler().sendMessage(msg);
		}else if (returnCode.equals("cert")) {
			Message msg = createBundledMessage();
			msg.getData().putInt("getVersionStatus", 3);
			msg.getData().putInt("loginconndialog", 0);
			getHandler().sendMessage(msg);
		}else {
			// A null stream means there is nothing to parse and becomes status 4 with the generic
			// mob06031 error; the parser is given the SMP connection's proxy name.
			if(is != null){
				SmpEndpointsParser smpParser = new SmpEndpointsParser((MobiContext)getActivity().getApplicationContext());
				Map<String, TreeMap<String, String>> endpointsTable = smpParser.parse(smpConnection.getProxyName(), is);
				// Only a non-empty table replaces the endpoints in MobiContext; an empty or null
				// result leaves them unchanged and reports 65.
				if (endpointsTable != null && !endpointsTable.isEmpty()) {
					((MobiContext)getActivity().getApplicationContext()).setSmpEndpoints(endpointsTable);
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("getVersionStatus", 64);
					data.putInt("loginconndialog", connectionDialog);
					msg.setData(data);
					getHandler().sendMessage(msg);
				}else{
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("getVersionStatus", 65);
					data.putInt("loginconndialog", connectionDialog);
					msg.setData(data);
					getHandler().sendMessage(msg);
				}
			}else{
				errorMessage = getActivity().getResources().getString(R.string.mob06031);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("getVersionStatus", 4);
				data.putString("loginerror", errorMessage);
				data.putInt("loginconndialog", connectionDialog);
				msg.setData(data);
				getHandler().sendMessage(msg);
			}
		}
	}

	/**
	 * Sends endpoints request to server.
	 */
	private void sendSmpEndpointsRequest() {
		getLogger().d(TAG, "Entering postSmpEndpointsRequest ...");
		if (!isRunning()) {
			return;
		}
		BaseConnection connectionDtls = this.getMobiContext().getConnDtl();
		// 4098 and 4099 are the SMP connection types
		if (connectionDtls != null && (connectionDtls.getType() == 4098 || connectionDtls
				.getType() == 4099)) {
			// The response reaches onResponseReceived through threadHandler.
			getConnector(true).postDataThrouSMP(threadHandler,null, 120000, HttpMethod.POST);
		} else {
			// Without an SMP connection type the thread marks itself stopped and sends status 4
			// with mob06031 but no loginconndialog.
			setRunning(false);
			errorMessage = getActivity().getResources().getString(R.string.mob06031);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("getVersionStatus", 4);
			data.putString("loginerror", errorMessage);
			msg.setData(data);
			getHandler().sendMessage(msg);
		}
		if (!isRunning()) {
			return;
		}
	}
	
	@Override
	public void run() {
		// Runs the base class's run first, then posts START_ENDPOINTS, whose value is 1, before
		// any request.
		super.run();
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("getVersionStatus", START_ENDPOINTS);
		msg.setData(data);
		getHandler().sendMessage(msg);
		BaseConnection connectionDtls = getMobiContext().getConnDtl();
		// For other connection types nothing follows the status 1 message.
		if (connectionDtls.getType() == 4098 || connectionDtls
				.getType() == 4099) {
			if (!isRunning()) {
				return;
			}
			sendSmpEndpointsRequest();
			// inProgress is cleared only when the thread was stopped while sending.
			if (!isRunning()) {
				inProgress = false;
			}
		}

	}
}
