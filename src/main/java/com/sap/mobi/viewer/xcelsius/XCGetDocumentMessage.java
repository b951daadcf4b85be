/*
 * Builds the URL-encoded form body that requests one document by its CUID from the server.
 */
package com.sap.mobi.viewer.xcelsius;

import android.content.Context;

import com.sap.mobi.utils.UIUtility;
import com.sap.server.messages.GetInfoTypeMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Class to construct a document information message
 * 
 */
public class XCGetDocumentMessage extends GetInfoTypeMessage {

	@Override
	public String infoTypeMessage(String docId, Context context) throws UnsupportedEncodingException {
		StringBuilder builderDocId, builderDoc;
		builderDocId = new StringBuilder();
		// For a docId of "AbC" this builds <DocumentId id = "AbC" type= "cuid"/>, which is then
		// UTF-8 URL-encoded as the data parameter.
		builderDocId.append("<DocumentId id = \"");
		builderDocId.append(docId);
		builderDocId.append("\"");
		builderDocId.append(" type= \"cuid\"");
		builderDocId.append("/>");

		builderDoc = new StringBuilder();
		builderDoc.append("message=");
		builderDoc.append("GetMobileDocumentsMessage");
		builderDoc.append("&requestSrc=");
		// The request source is androidtablet on Honeycomb tablets and androidphone otherwise.
		builderDoc.append((UIUtility.isHoneycombTablet(context) ? "androidtablet"
				: "androidphone"));
		builderDoc.append("&data=");
		builderDoc.append(URLEncoder.encode(builderDocId.toString(), "UTF-8"));
		return builderDoc.toString();
	}
}
