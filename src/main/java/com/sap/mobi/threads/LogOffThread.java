/*
 * Logs the user off on a background thread and reports progress to the caller's statusHandler.
 * run() posts a Bundle with logoffstatus 1, then postLogoffRequest() deletes the cached server
 * document rows, queues a logoffstatus 2 Bundle one second later, posts the logout message either
 * through SUP or directly to the server, and finally reads the reply in onResponseReceived(). On a
 * "success" status the shared MobiContext session is reset: downloads are cleared, tokens are
 * nulled, and the connection details are dropped unless work_offline is on. The outcome is kept in
 * logoffSuccess and errorMessage.
 */
package com.sap.mobi.threads;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ToggleButton;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.BaseLoginHandler;
import com.sap.mobi.connections.BaseLoginThread;
import com.sap.mobi.data.Logoff;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.ServerDocsTableAdapter;
import com.sap.mobi.server.messages.LogoutMessage;
import com.sap.mobi.utils.OperationManagement;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.xmlparse.ResponseParser;

import java.io.InputStream;
import java.util.Arrays;

public class LogOffThread extends Thread {

	FragmentActivity activity;
	int requestLoginType;
	private int connDialog;
	BaseConnection connection;

	ToggleButton toggleButton = null;
	AlertDialog dialog = null;
	private boolean running = true;
	private ServerDocsTableAdapter mDbHelper;

	BaseLoginHandler loginHandler = null;
	BaseLoginThread loginThread = null;
	/**
	 * Static, so all instances share it; only the three-argument constructor assigns it, and an
	 * instance built with the five-argument constructor logs with whatever value was set last, or
	 * null.
	 */
	static String logTag;

	boolean logoffSuccess = false;
	String errorMessage;
	/**
	 * Handed to the SUP post as its callback; it calls shutdownClient only when the current
	 * connection's type equals 4097.
	 */
	Handler shutdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BaseConnection conn = ((MobiContext) activity
					.getApplicationContext()).getConnDtl();

			if (conn != null && conn.getType() == 4097) {
				shutdownClient();
			}

		}
	};
	private SDMLogger sdmlogger;
	Handler statusHandler;
	private boolean isWorkOffline;

	/**
	 * Keeps the dialog id and connection so updateHandler can send them back in the status 2
	 * message; work_offline is read once here, so a later change to that preference does not
	 * affect this logoff.
	 */
	public LogOffThread(FragmentActivity activity, int requestLoginType,
			int connDialog, BaseConnection connection, Handler statusHandler) {
		this.requestLoginType = requestLoginType;
		this.connDialog = connDialog;
		this.connection = connection;
		this.statusHandler = statusHandler;
		
		isWorkOffline = PreferenceManager.getDefaultSharedPreferences(
				activity).getBoolean(
				"work_offline", false);
		
		this.activity = activity;
		sdmlogger=SDMLogger.getInstance(this.activity);

	}

	public LogOffThread(FragmentActivity activity, int requestLoginType,
			Handler statusHandler) {
		this.requestLoginType = requestLoginType;
		isWorkOffline = PreferenceManager.getDefaultSharedPreferences(
				activity).getBoolean(
				"work_offline", false);
		logTag = activity.getPackageName() + "." + this.getClass().getName()
				+ " :::: ";
		this.statusHandler = statusHandler;

		this.activity = activity;
		sdmlogger=SDMLogger.getInstance(this.activity);
	}

	private int deleteServerDocsFromMasterDB() {
		sdmlogger.i(logTag,
				"deleteServerDocsFromMasterDB method is called");

		mDbHelper = new ServerDocsTableAdapter(activity);
		return mDbHelper.deleteServerdocs();
	}

	/**
	 * Reads the logoff reply from the shared ServiceConnector, parses it with
	 * ResponseParser.ParserLogoff and records the outcome; any exception is only logged, and the
	 * stream is closed on every path.
	 */
	private void onResponseReceived() {

		InputStream responseStream = null;
		try {

			if (running) {
				ServiceConnector serviceConnetor = ServiceConnector
						.getInstance(activity.getApplicationContext(), false);
				responseStream = serviceConnetor.getServerResponse().getInputStream();

			} else {
				logoffSuccess = false;
				return;

			}
			sdmlogger.i(logTag,
					"postLogoffRequest method is called");

			if (responseStream != null) {
				Logoff logoff = ResponseParser.ParserLogoff(activity,
						responseStream);

				final String status = logoff.getStatus();

				// Only the exact, case-sensitive string "success" counts; any other status,
				// including null, takes the failure branch, where errorMessage stays null if the
				// reply has no error object.
				if ("success".equals(status)) {

					logoffSuccess = true;
					sdmlogger.i(
							logTag,
							"Logoff status is success settings connection details to null");

					// In work-offline mode the connection details stay in MobiContext, while the
					// downloads and session tokens below are cleared either way.
					if (!isWorkOffline) {
						sdmlogger
								.i(logTag,
										"Logoff status is success settings connection details to null");
						((MobiContext) this.activity.getApplicationContext())
								.setConnDtl(null);
					}
					OperationManagement.getInstance(
							activity.getApplicationContext()).clearAllDownload();
					((MobiContext) activity.getApplicationContext())
							.setShowDownloaded(false);
					((MobiContext) activity.getApplicationContext())
							.setUserLoogedInJam(false);
					((MobiContext) activity.getApplicationContext())
							.setAccessToken(null);
					((MobiContext) activity.getApplicationContext())
							.setAccessTokenSecret(null);

				} else {
					logoffSuccess = false;
					if (logoff.getErrorObject() != null) {
						errorMessage = logoff.getErrorObject()
								.getErrorMessage();
						sdmlogger.e(logTag, "Login failed : errorMessage ="
								+ errorMessage);

					}
				}
			} else {
				sdmlogger.e(logTag,
						"Logoff Responce is null");

			}

		} catch (final Exception e) {
			sdmlogger.e("LogOffThread",Arrays.toString(e.getStackTrace()));
		}finally {
			Utility.closeStream(responseStream);
		}

	}

	private void shutdownClient() {
	}

	/**
	 * Deletes the server document rows first, then queues logoffstatus 2 with the login type,
	 * dialog id and connection on statusHandler after 1000 ms. It is called before the logout is
	 * posted, so the caller receives status 2 whatever the server answers.
	 */
	private void updateHandler() {

		Message msg = new Message();
		Bundle data = new Bundle();
		deleteServerDocsFromMasterDB();
		{
			data.putInt("logoffstatus", 2);
			data.putInt("logoffrequestlogintype", requestLoginType);
			data.putInt("logoffconndialog", connDialog);
			data.putParcelable("connobject", connection);

			msg.setData(data);

			statusHandler.sendMessageDelayed(msg, 1000);

		}

	}

	/**
	 * Post logoff request to server
	 * 
	 */
	public void postLogoffRequest() {
		// Both branches call updateHandler first and use a 120000 ms (two-minute) timeout.
		// Example: if getSupType returns 0x1001, masking with 0x1000 gives 4096 and the SUP branch
		// runs; a result of 0x0001 gives 0, and a null connection also skips the mask, so the
		// direct post runs.
		try {
			LogoutMessage logoutMessageObject = new LogoutMessage();
			ServiceConnector serviceConnetor = ServiceConnector.getInstance(
					activity.getApplicationContext(), false);
			BaseConnection conn = ((MobiContext) activity
					.getApplicationContext()).getConnDtl();
			if (conn != null
					&& (Utility.getSupType(conn.getType()) & 0x1000) == 4096) {
				updateHandler();
				serviceConnetor.postDataThrouSUP(shutdownHandler,
						logoutMessageObject.getLogOffMessage(activity), 120000);
			} else {
				updateHandler();
				serviceConnetor.postDataToMobServer(
						logoutMessageObject.getLogOffMessage(activity), 120000);
			}
			// The below code should be executed after getting the response from server
			onResponseReceived();
		} catch (final Exception e) {
			sdmlogger.e(logTag, Arrays.toString(e.getStackTrace()));
		}

	}

	/**
	 * Timing starts under "LogoffTotal" before the status 1 message and stops only after
	 * postLogoffRequest returns, so the measured time includes posting and reading the reply.
	 */
	@Override
	public void run() {
		super.run();
		Utility.recordEndToEndTime("LogoffStep", "LogoffTotal");
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("logoffstatus", 1);
		data.putInt("logoffrequestlogintype", requestLoginType);
		msg.setData(data);
		statusHandler.sendMessage(msg);

		postLogoffRequest();
		
		Utility.stopTimeRecording("LogoffTotal");
	}

}
