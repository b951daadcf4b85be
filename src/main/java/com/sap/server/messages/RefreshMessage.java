package com.sap.server.messages;

import android.content.Context;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class RefreshMessage{

	public String getRefreshMessage(String doc) throws UnsupportedEncodingException {
		
		doc = URLEncoder.encode(doc, "UTF-8");
		StringBuilder data = new StringBuilder();
		 
		data.append("<request url=\"");
		data.append(doc);
		data.append("\"/>");
		
		StringBuilder sb = new StringBuilder();
        
        sb.append("message=");
        sb.append("RefreshReport");
        sb.append("&packed=true");
        sb.append("&data=");
        sb.append(URLEncoder.encode(data.toString(),"UTF-8"));
        
        return sb.toString();
        
	}
	
	public static String getRefreshMessage(String doc,String docId,ArrayList<PromptValue>promptValues, Context con) throws UnsupportedEncodingException
	{
		StringBuilder data=new StringBuilder();
		                                                               
		if(null != doc)
		{
			 data.append("<request url=\"");
			 data.append(URLEncoder.encode(doc, "UTF-8"));
			 data.append("\"/>");
		}
		else
		{
	/*
	 *If doc is null , process prompt data to dataStream
	 */
	if (null != promptValues) 
	{
		data.append("<Document id = \"");
        data.append(docId);
        data.append("\">");
		data.append("<prompts>");
		
		for (PromptValue item : promptValues)   
		{				
	        boolean isKeySet = false;
			if( item.getSelectedValues().size() == item.getSelectedKeys().size())
			    isKeySet = true;
						
			data.append("<prompt id=\"");
            data.append(Utility.encodeXMLAttributeValue(item.getPromptId()));
			data.append("\" >");
		
			data.append("<values>");
			
			for(int i =0; i< item.getSelectedValues().size(); i++)
			{
			     String valueToUse = item.getSelectedValues().get(i);
				 data.append("<value");
				 
				 if(isKeySet){
					 String keyToUse = item.getSelectedKeys().get(i);
					 keyToUse = Utility.encodeXMLAttributeValue(keyToUse);
					 if(keyToUse != null){
					     data.append(" id=");
					     data.append("\"");
					     data.append(keyToUse);
					     data.append("\"");
					 }
				 }
						
				 data.append(">");
				 data.append(Utility.encodeXMLAttributeValue(valueToUse));
				 data.append("</value>");
			}
			data.append("</values>");
			data.append("</prompt>");
		}
		data.append("</prompts>");
	}
	else
	{
		data.append("<Document id = \"");
        data.append(docId);
        data.append("\">");
	}
     
	data.append("</Document>");
		}
    
    StringBuilder sb = new StringBuilder();
    sb.append("message=");
    sb.append("RefreshReport");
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
    sb.append("&packed=true");
    sb.append("&data=");
    sb.append(URLEncoder.encode(data.toString(), "UTF-8"));
   
	return sb.toString();
   }
}
