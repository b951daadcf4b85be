/*
 * Builds the GetDocumentMetadata request for one document, with the same tctt and requestSrc
 * parameters as the content requests but without packed=true.
 */
package com.sap.server.messages;

import android.content.Context;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetDocumentMetadataMessage {

	public static String getMessage(String docId, boolean isFreshDoc,Context context) throws UnsupportedEncodingException {
		StringBuilder xmlData = new StringBuilder();
		xmlData.append("<DocumentId id = \"");
		xmlData.append(docId);
		// fetchLatestInstance is added when MobiDbUtility reports an instance document or a pv
		// instance. isFreshDoc adds freshCopy and self-closes the element; otherwise the element
		// ends with a plain >.
		if(MobiDbUtility.getInstanceDoc()||MobiDbUtility.getIsPvInstance())
			xmlData.append("\" fetchLatestInstance=\"" + true);
		if(isFreshDoc){
			xmlData.append("\" freshCopy=\"true\"/>");
		} else
			xmlData.append("\">");		
		StringBuilder sb = new StringBuilder();
		sb.append("message=");
		sb.append("GetDocumentMetadata");
		String version =((MobiContext)context.getApplicationContext()).getProductVersion();
		boolean istcttoff = Utility.istcttoff(Utility.getProductMajorVersion(context),version);
	    sb.append(istcttoff?"&tctt=off&requestSrc=":"&tctt=on&requestSrc=");
		sb.append(UIUtility.isHoneycombTablet(context)?"androidtablet":"androidphone");			
		sb.append("&data=");
		sb.append(URLEncoder.encode(xmlData.toString(), "UTF-8"));
		return sb.toString();
	}


}
