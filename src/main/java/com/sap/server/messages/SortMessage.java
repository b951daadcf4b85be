package com.sap.server.messages;

import android.content.Context;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SortMessage
{
    public static String GetSortMessage(String docId, int reportId,
            int bid, String formula, int action, Context con)
            throws UnsupportedEncodingException
    {
        StringBuilder xmlData = new StringBuilder();
        xmlData.append("<DocumentId id = \"").append(docId).append("\" ");
        xmlData.append("fetchStructure=\"true\"");
        xmlData.append(" sortReportId=\"" + reportId + "\"");
        xmlData.append(" reportId=\"" + reportId + "\"");
        xmlData.append(" bid=\"" + bid + "\"" + ">");
        xmlData.append("<sort formula = \"").append(formula);
        xmlData.append("\" action=\"" + action + "\"");
        xmlData.append("/></document>");

        StringBuilder sb = new StringBuilder();
        sb.append("message=");
        sb.append("SortMessage");
        double pv = Utility.getProductMajorVersion(con);
        String productVersion = ((MobiContext) con.getApplicationContext()).getProductVersion();

        if (!Utility.istcttoff(pv, productVersion))
        	sb.append("&tctt=on&requestSrc=");
        else
        	sb.append("&tctt=off&requestSrc=");
        if(UIUtility.isHoneycombTablet(con))
        	sb.append("androidtablet");
        else
        	sb.append("androidphone");
        sb.append("&packed=true");
        sb.append("&data=");
        sb.append(URLEncoder.encode(xmlData.toString(),"UTF-8"));

        return sb.toString();

    }

}
