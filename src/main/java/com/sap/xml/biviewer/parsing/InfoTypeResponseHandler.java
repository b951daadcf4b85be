/*
 * SAX handler that reads one server response into an InfoTypeResponse. The infoobject element's
 * attributes set its type, name and id. The Result element's status attribute either records
 * success or attaches an empty ErrorObject, and once that error object exists, text read inside
 * Result is gathered into its message. Callers run a parse with this handler and then read the
 * result through getInfoTypeResponce.
 */
package com.sap.xml.biviewer.parsing;

import com.sap.mobi.data.model.ErrorObject;
import com.sap.mobi.data.model.InfoTypeResponse;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class InfoTypeResponseHandler extends DefaultHandler {

	private InfoTypeResponse infoTypeResponce = new InfoTypeResponse();
	private String cuid = null,type=null,url=null,name=null,hyperlinkURL=null;
	private ErrorObject errorObject;
	/**
	 * Shared by every characters() call, so chunks of error text accumulate across calls; a
	 * handler reused for a second response would keep the earlier text.
	 */
	private StringBuffer message = new StringBuffer();
	
	String TAG_RESULT="Result",TAG_INFO_OBJECT="infoobject",TAG_REFRESH_RESULT="refreshResult";
	boolean resultVisited=false;
	
	public InfoTypeResponse getInfoTypeResponce() {
		return infoTypeResponce;
	}
	
	public void startDocument(){};
	public void endDocument(){};
	public void startElement(String uri, String localName, String qName, Attributes attributes) {			
		if(qName.equals(TAG_INFO_OBJECT))
		{
			type=attributes.getValue("type");
			// Integer.parseInt throws NumberFormatException when the type attribute is missing or
			// not numeric, and that exception ends the parse.
			infoTypeResponce.setType(Integer.parseInt(type));
			
			name=attributes.getValue("name");
			infoTypeResponce.setName(name);
			
			cuid = (attributes.getValue("cuid"));
			infoTypeResponce.setId(cuid);
			
			// type 8 carries a hyperlink attribute
			if(Integer.parseInt(type)==8)
			{
				hyperlinkURL = (attributes.getValue("hyperlink"));
				infoTypeResponce.setHyperlinkURL(hyperlinkURL);
			}
		}		
		else if(qName.equals(TAG_RESULT))
		{
			resultVisited=true;
			String status = attributes.getValue("status");
			// Comparing from the literal side means a missing status attribute goes to the error
			// branch instead of throwing.
			if("success".equals(status))
			{
				infoTypeResponce.setStatus(status);
			}
			else
			{
				errorObject = new ErrorObject();
				infoTypeResponce.setErrorObject(errorObject);
			}
		}		
	}	
	public void characters(char[] ch, int start, int length) {		
				// Text counts as an error message only inside Result and only after a non-success
				// status. Each chunk is added to the message so far.
				if(resultVisited && infoTypeResponce.getErrorObject()!=null)
				{
					infoTypeResponce.getErrorObject().setMessage(message.append(ch, start, length).toString());
				}
	}
	
	public void endElement(String uri, String localName, String qName) {
		if(qName.equals(TAG_RESULT))
		{
			resultVisited=false;
		}
	}	

}
