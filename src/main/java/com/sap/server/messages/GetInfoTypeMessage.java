/*
 * Builds a GetInfoObjectDataRequest for the object with the given CUID, marked type="cuid"; the
 * envelope carries tctt and requestSrc but no packed parameter.
 */
package com.sap.server.messages;

import android.content.Context;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetInfoTypeMessage {
	
	public String infoTypeMessage (String CUID ,Context context) throws UnsupportedEncodingException {
		
		StringBuilder xmlData = new StringBuilder();
		// The CUID is inserted into the id attribute as given.
		xmlData.append("<DocumentId id = \"").append(CUID).append("\"");	
		xmlData.append(" type= \"cuid\"");
		
		StringBuilder sb = new StringBuilder();
		sb.append("message=");
		sb.append("GetInfoObjectDataRequest");
		 String version =((MobiContext)context.getApplicationContext()).getProductVersion();
		 boolean istcttoff = Utility.istcttoff(Utility.getProductMajorVersion(context),version);
		    sb.append(istcttoff?"&tctt=off&requestSrc=":"&tctt=on&requestSrc=");
		sb.append(UIUtility.isHoneycombTablet(context)?"androidtablet":"androidphone");
		sb.append("&data=");
		sb.append(URLEncoder.encode(xmlData.toString(), "UTF-8"));
		return sb.toString();
	}

}
