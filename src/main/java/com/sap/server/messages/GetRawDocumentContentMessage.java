/*
 * Builds a GetRawDocumentContentMessage request for a document as PDF, with freshCopy true and
 * fetchLatestInstance false, routed to the Xcelsius handler. The static and instance methods
 * produce identical strings.
 */
package com.sap.server.messages;

import android.content.Context;

import com.sap.mobi.utils.UIUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetRawDocumentContentMessage {
	private String TAG = "GetRawDocumentContentMessage";
	
	public static String getMessage(String docId, Context context) throws UnsupportedEncodingException {

		StringBuilder sb = new StringBuilder();
		sb.append("message=");
		sb.append("GetRawDocumentContentMessage");
		// requestSrc is always androidtablet here, whatever the device.
		sb.append("&requestSrc=");
		UIUtility.isHoneycombTablet(context);
		sb.append("androidtablet");
		sb.append("&data=");
		sb.append(URLEncoder.encode(("<artifact id=\"" + docId + "\" outputDataType=\"PDF\"  freshCopy=\"true\" fetchLatestInstance=\"false\" />"),"UTF-8"));

		// handler needs to be appended for Xcelsius docs
		sb.append("&handler=Xcelsius");
		return sb.toString();
		
	}

	/**
	 * Gives the same output as getMessage, so a change to one needs the same change in the other.
	 */
	public String getRawDocumentContentMessage(String docId, Context context) throws UnsupportedEncodingException {
		
	
		StringBuilder sb = new StringBuilder();
		sb.append("message=");
		sb.append("GetRawDocumentContentMessage");
		sb.append("&requestSrc=");
		UIUtility.isHoneycombTablet(context);
		sb.append("androidtablet");
		sb.append("&data=");
		sb.append(URLEncoder.encode(("<artifact id=\"" + docId + "\" outputDataType=\"PDF\"  freshCopy=\"true\" fetchLatestInstance=\"false\" />"),"UTF-8"));

		sb.append("&handler=Xcelsius");
		return sb.toString();
		
	}
	
}
