package com.sap.server.messages;

import android.content.Context;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.DocumentInformation;
import com.sap.mobi.data.model.DocumentMetadataPrompt;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class PromptMessage {

	
	public String GetMessage(DocumentInformation docInfo, Context con) throws UnsupportedEncodingException{
		StringBuilder data = new StringBuilder();
		data.append("<request id=\"");
		data.append(docInfo.getDocId());
		data.append("\">");
		data.append("<prompts>");
		
		List<DocumentMetadataPrompt> list = docInfo.getPromptList();
	
		
		for ( DocumentMetadataPrompt item : list)
		{
			data.append("<prompt id=\"");
			data.append(Utility.encodeXMLAttributeValue(item.getPromptId()));
			data.append("\"/>");
		}
		
		data.append("</prompts>");
		
		data.append("</request>");
		
		
		StringBuilder sb = new StringBuilder();
        sb.append("message=");
        sb.append("PromptMessage");
        double pv = Utility.getProductMajorVersion(con);
        String productVersion = ((MobiContext) con.getApplicationContext()).getProductVersion();

        if (!Utility.istcttoff(pv, productVersion))
        	sb.append("&tctt=on&requestSrc=");
        else
        	sb.append("&tctt=off&requestSrc=");
        if(!UIUtility.isHoneycombTablet(con))
        	sb.append("androidphone");
        else
        	sb.append("androidtablet");
        sb.append("&data=");
        sb.append(URLEncoder.encode(data.toString(),"UTF-8"));
        
		return sb.toString();
	}

}
