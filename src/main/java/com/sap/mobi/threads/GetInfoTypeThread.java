/*
 * Asks the server to resolve an info object id to its type, id, name and, for type 8, a hyperlink,
 * and reports to the caller's Handler: 36 with those values, or 37 on failure. run locks screen
 * rotation and calls sendInfoTypeRequest. That method builds the message with XCGetDocumentMessage
 * when requestType is 7, otherwise with GetInfoTypeMessage. It posts asynchronously to
 * responseHandler, or synchronously and then calls onResponseReceived directly. At each running
 * check that fails, the code resets Utility's running flag to true and returns without messaging
 * the handler.
 */
package com.sap.mobi.threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.model.InfoTypeResponse;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.xcelsius.XCGetDocumentMessage;
import com.sap.server.messages.GetInfoTypeMessage;
import com.sap.xml.biviewer.parsing.ResponseParser;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class GetInfoTypeThread extends Thread
{
	String			infoTypeId;
	String			openDocUrl;
	Context			context;
	Handler			handler;
	boolean			completed		= false;
	private volatile boolean	running			= true;
	int				requestType;
	private boolean isInstance = false;
	/**
	 * Set only when the response carries an error object and its status is not "success";
	 * otherwise the 37 bundle carries whatever value this field already holds.
	 */
	private String				errorMessage;
	
	SDMLogger		logger;
	private ArrayList<PromptValue> promptValues = null;
	public GetInfoTypeThread(String infoTypeId, Context context, Handler handler, int requestType, String openDocUrl)
	{
		this.infoTypeId = infoTypeId;
		this.openDocUrl = openDocUrl;
		this.context = context;
		this.handler = handler;
		logger = SDMLogger.getInstance(context);
		this.requestType = requestType;
	}

	/**
	 * Leaves requestType at 0, so GetInfoTypeMessage is always used.
	 */
	public GetInfoTypeThread(String infoTypeId, Context context, Handler handler, String openDocUrl)
	{
		this.infoTypeId = infoTypeId;
		this.openDocUrl = openDocUrl;
		this.context = context;
		this.handler = handler;
		logger = SDMLogger.getInstance(context);
	}
	
	/**
	 * Created at construction on the constructing thread's Looper. Code 26 triggers parsing; any
	 * other code becomes failure 37.
	 */
	Handler	responseHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 26)
			{
				onResponseReceived();
			}
			else
			{
				handler.sendEmptyMessage(37);
			}
		}
	};
	
	private void onResponseReceived()
	{
		
		InputStream in = null;
		try
		{
			if (!running) { Utility.setRunningRequired(true); return; }
			ServiceConnector conn = ServiceConnector.getInstance(context, false);
			
			in = conn.getServerResponse().getInputStream();
			if (!running) { Utility.setRunningRequired(true); return; }
			if (in == null)
			{
				handler.sendEmptyMessage(37);
			}
			else
			{
				InfoTypeResponse response = ResponseParser.ParserInfoTypeMessage(context, in);
				// Any error object leads to 37, even when the status is "success".
				if(response.getErrorObject() != null)
				{
					if(response.getStatus() == null || ( response.getStatus() != null && !response.getStatus().equals("success")) )
					{
						if(running)
						errorMessage = response.getErrorObject().getMessage();
						else
						{ Utility.setRunningRequired(true); return; }	
					}
					Bundle bundle = new Bundle();
					bundle.putInt("xcelsiusstatus", 37);
					bundle.putString("xcelsiuserror", errorMessage);
					Message msg = new Message();
					msg.setData(bundle);
					msg.what = 37;
					handler.sendMessage(msg);
					return;
				}
				if(running)
				{
				int type = response.getType();
				String id = response.getId();
				String name = response.getName();
				Bundle bundle = new Bundle();
				bundle.putInt("opendoctype", type);
				bundle.putString("opendocid", id);
				bundle.putString("opendocname", name);
				bundle.putString("opendocurl", openDocUrl);
				bundle.putInt("xcelsiusstatus", 36);
				// Only type 8 adds the "hyperlink" entry; the other keys are always present.
				if(type == 8)
				{
					bundle.putString("hyperlink", response.getHyperlinkURL());
				}
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = 36;
				handler.sendMessage(msg);
				}
				else
				{ Utility.setRunningRequired(true); return; }
				
			}
		
		}
		
		catch (Exception e)
		{
			logger.e("GetInfoTypeThread",Arrays.toString(e.getStackTrace()));
			handler.sendEmptyMessage(37);
		}
		finally
		{
			Utility.closeStream(in);
		}
	}
	
	private void sendInfoTypeRequest()
	{
		try
		{
			ServiceConnector serviceConnector = ServiceConnector.getInstance(context, false);
			BaseConnection connection = ( (MobiContext) context.getApplicationContext() ).getConnDtl();
			if (!running) { Utility.setRunningRequired(true); return; }
			GetInfoTypeMessage infoTypeMsg ;
			if(requestType == 7)
				infoTypeMsg = new XCGetDocumentMessage();
			else
				infoTypeMsg = new GetInfoTypeMessage();
			// Bit 0x1000 of the connection's supported type selects the asynchronous post. That
			// path returns at once and relies on responseHandler for the result.
			if ((Utility.getSupType(connection.getType()) & 0x1000) == 4096)
			{
				serviceConnector.postDataThrouSUP(responseHandler, infoTypeMsg.infoTypeMessage(infoTypeId,context), 600000);
				return;
			}
			else
			{
				serviceConnector.postDataToMobServer(infoTypeMsg.infoTypeMessage(infoTypeId,context), 600000);
			}
			if (!running) { Utility.setRunningRequired(true); return; }
			onResponseReceived();
		}
		catch (UnsupportedEncodingException e)
		{
			// Only logged, under the tag "RefreshThread"; the handler receives no message.
			logger.e("RefreshThread",Arrays.toString(e.getStackTrace()));
		}
	}
	
	@Override
	public void run()
	{
		super.run();
		UIUtility.lockScreenRotation(context);
		sendInfoTypeRequest();
	}
}
