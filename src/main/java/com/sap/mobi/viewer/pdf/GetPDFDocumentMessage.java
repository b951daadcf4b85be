package com.sap.mobi.viewer.pdf;

import android.content.Context;

import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;

public class GetPDFDocumentMessage {
	
	/** This method is to prepare the request message.
	 * 
	 * @param documentID - current document ID.
	 * @param context - application context.
	 * @return returns the request message.
	 */
	public static String getMessage(String documentID, Context context) throws java.io.UnsupportedEncodingException {
		
		// The parameter name depends on the shared isPdfInstance flag: "&id=" when set, otherwise
		// "&cuid=".
		String docId = MobiDbUtility.isPdfInstance ? "&id=" : "&cuid=";
		docId += documentID;
		
		String request = "?handler=" + "agnostic" + "&requestSrc=";
		request += UIUtility.isHoneycombTablet(context) ? "androidtablet" : "androidphone";
		// For a phone, document "D1" and the flag unset, this gives
		// "?handler=agnostic&requestSrc=androidphone&cuid=D1".
		request += docId;
		return request;
	}
	
	

}
