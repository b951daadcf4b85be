/*
 * SAX handler that reads a refresh response into a RefreshResponce. The document element gives the
 * id, and the openDoc element gives the url and the send-by-email flag. Result's status either
 * records success or attaches an empty ErrorObject, whose message is gathered from the text inside
 * Result. Callers parse with this handler and then read getRefreshResponce.
 */
package com.sap.xml.biviewer.parsing;

import com.sap.mobi.data.RefreshResponce;
import com.sap.mobi.data.model.ErrorObject;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RefreshResponseHandler extends DefaultHandler {

	private RefreshResponce refreshResponce = new RefreshResponce();
	private String cuid = null, url = null;
	private ErrorObject errorObject;
	/**
	 * Starts as true but is overwritten whenever openDoc is seen, and a missing attribute there
	 * parses to false.
	 */
	private Boolean sendByEmailRights = true;
	private StringBuffer message = new StringBuffer();
	String TAG_RESULT="Result",TAG_DOCUMENT="document",TAG_OPEN_DOC="openDoc";
	boolean resultVisited=false;
	
	public RefreshResponce getRefreshResponce() {
		return refreshResponce;
	}
	
	public void startDocument(){};
	public void endDocument(){};
	public void startElement(String uri, String localName, String qName, Attributes attributes) {			
		if(qName.equals(TAG_DOCUMENT))
		{
			cuid=attributes.getValue("id");
			refreshResponce.setCuid(cuid);
		}
		// This is a separate if rather than an else if; because the element names differ, at most
		// one branch matches per element.
		if(qName.equals(TAG_OPEN_DOC))
		{
			url = attributes.getValue("url");
			refreshResponce.setUrl(url);
			sendByEmailRights=Boolean.parseBoolean(attributes.getValue("sendByEmailRights"));
			refreshResponce.setSendByEmailRights(sendByEmailRights);
		}
		else if(qName.equals(TAG_RESULT))
		{
			resultVisited=true;
			String status = attributes.getValue("status");
			if("success".equals(status))
			{
				refreshResponce.setStatus(status);
			}
			else
			{
				errorObject = new ErrorObject();
				refreshResponce.setErrorObject(errorObject);
			}
		}		
	}	
	public void characters(char[] ch, int start, int length) {		
				// Error text is taken only inside Result and only after a non-success status. Each
				// chunk is added to the message so far.
				if(resultVisited && refreshResponce.getErrorObject()!=null)
				{
					refreshResponce.getErrorObject().setMessage(message.append(ch, start, length).toString());
				}
	}
	
	public void endElement(String uri, String localName, String qName) {
		if(qName.equals(TAG_RESULT))
		{
			resultVisited=false;
		}
	}	

}
