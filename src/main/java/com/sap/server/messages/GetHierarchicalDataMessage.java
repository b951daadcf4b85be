/*
 * Builds the GetHierarchicalData request for one block of a report. It sends the column and
 * hierarchy names, the action type and the block id as attributes of a single DocumentId element.
 */
package com.sap.server.messages;

import android.content.Context;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetHierarchicalDataMessage 
{
	
	
	public static String GetHierarchicalDataXMLMessage(String docId, int reportId, String columnUniqueName, String hierarchyUniqueName,int hActionType , int blockId , Context context , boolean isFreshCopy) throws UnsupportedEncodingException
	{
		StringBuilder xmlData =new StringBuilder();
		xmlData.append("<DocumentId id = \"");	
		xmlData.append(docId);
		xmlData.append("\" fetchStructure=\"true\"" );
		// freshCopy is added only when prompts have not been applied and the isFreshCopy argument
		// is false, so passing true suppresses it. Example: with no prompts applied, isFreshCopy
		// false gives freshCopy="true" and true gives none.
		if(!MobiDbUtility.isArePromptsApplied() && !isFreshCopy)
		xmlData.append(" freshCopy=\"true\"" );

		xmlData.append(" reportId=\"" + reportId + "\"" );
		xmlData.append(" mid=\"" + columnUniqueName + "\"" );
		xmlData.append(" sid=\"" + hierarchyUniqueName + "\"" );
		xmlData.append(" mactiontype=\"" + hActionType + "\"" );
		xmlData.append(" mblockid=\"" + blockId + "\">" );
		
		
		StringBuilder sb = new StringBuilder();
		sb.append("message=");
		sb.append("GetHierarchicalData");
		String version =((MobiContext)context.getApplicationContext()).getProductVersion();
		boolean istcttoff = Utility.istcttoff(Utility.getProductMajorVersion(context),version);
	    sb.append(istcttoff?"&tctt=off&requestSrc=":"&tctt=on&requestSrc=");
		sb.append(UIUtility.isHoneycombTablet(context)?"androidtablet":"androidphone");
		sb.append("&packed=true");
		sb.append("&data=");
		sb.append(URLEncoder.encode(xmlData.toString(), "UTF-8"));
		return sb.toString();
		
	}
	
}
