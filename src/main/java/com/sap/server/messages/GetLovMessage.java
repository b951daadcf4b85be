/*
 * Builds the GetLovMessage request for a list of values, always with refresh and lovwithlevel set
 * to true. A parent LOV value and the values already chosen for dependent prompts are added as
 * child elements when present.
 */
package com.sap.server.messages;

import android.content.Context;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.LOV;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class GetLovMessage {

	public static String getMessage(String docId, String dpId, String valueType, Context context,List<PromptValue> promptValues, LOV parentLOV)
			throws UnsupportedEncodingException {
		StringBuilder xmlData = new StringBuilder();
		xmlData.append("<DocumentId docId=").append("\"").append(docId).append("\"");
		// A non-null valueType selects the data-provider form with dpid and type. A null valueType
		// selects the prompt form, where dpId is escaped and sent as promptId.
		if (valueType != null) {
			xmlData.append(" dpid=").append("\"").append(dpId).append("\"");
			xmlData.append(" type=").append("\"").append(valueType).append("\"");
		} else {
			xmlData.append(" promptId=").append("\"").append(Utility.encodeXMLAttributeValue(dpId)).append("\"");
		}
		xmlData.append(" refresh=\"true\"");
		xmlData.append(" lovwithlevel=\"true\"");
		// A parent counts only if it exists and has a non-null, non-empty path; then its row
		// index, path and escaped value go in a value child.
		boolean hasParentValue = parentLOV!=null && parentLOV.getPath() != null && !parentLOV.getPath().equals("");
		if(hasParentValue){
			xmlData.append(">");
			xmlData.append("<value");
			xmlData.append(" id=\"").append(parentLOV.getRowIndex()).append("\"");
			xmlData.append(" path=\"").append(parentLOV.getPath()).append("\"");
			xmlData.append(">");
			xmlData.append(Utility.encodeXMLAttributeValue(parentLOV.getValue()));
			xmlData.append("</value>");
		}
		// A parent value or dependent prompt values turn the element into a container closed by
		// </DocumentId>. With neither, the element is self-closed.
		if( promptValues!= null && !promptValues.isEmpty()) {
			if (!hasParentValue)
				xmlData.append(">");
			xmlData.append("<dependantPromptValues>");
			for (PromptValue promptValue:promptValues){
				// Row indexes are attached only when values and keys have the same count, pairing
				// them by position. Example: values ["a","b"] with keys [4,7] give <value
				// rowindex="4">a</value><value rowindex="7">b</value>, while keys [4] give no
				// rowindex at all.
				boolean addRowIndexToValues = false;
				if(promptValue.getSelectedValues().size() == promptValue.getSelectedKeys().size())
					addRowIndexToValues = true;
				xmlData.append("<promptValue");
				xmlData.append(" id=\"").append(Utility.encodeXMLAttributeValue(promptValue.getPromptId())).append("\"");
				xmlData.append(">");
				
				xmlData.append("<values>");
				
				for(int i=0;i<promptValue.getSelectedValues().size();i++){
					String value = promptValue.getSelectedValues().get(i);
					xmlData.append("<value");
					if(addRowIndexToValues) 
						xmlData.append(" rowindex=\"").append(promptValue.getSelectedKeys().get(i)).append("\"");
					xmlData.append(">");
					xmlData.append(Utility.encodeXMLAttributeValue(value));
					xmlData.append("</value>");
				}
				xmlData.append("</values>");
				xmlData.append("</promptValue>");
				
			}
			xmlData.append("</dependantPromptValues>");
			xmlData.append("</DocumentId>");
		} else
			xmlData.append(hasParentValue ? "</DocumentId>" : "/>");
		

		StringBuilder sb = new StringBuilder();
		sb.append("message=");
		sb.append("GetLovMessage");
		String version =((MobiContext)context.getApplicationContext()).getProductVersion();
		boolean istcttoff = Utility.istcttoff(Utility.getProductMajorVersion(context),version);
	    sb.append(istcttoff?"&tctt=off&requestSrc=":"&tctt=on&requestSrc=");
		sb.append(UIUtility.isHoneycombTablet(context)?"androidtablet":"androidphone");
		sb.append("&data=");
		sb.append(URLEncoder.encode(xmlData.toString(), "UTF-8"));
		return sb.toString();
	}
}
