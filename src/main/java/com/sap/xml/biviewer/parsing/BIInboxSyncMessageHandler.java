/*
 * Reads a sync response with SAX. A Result element whose status attribute is success only records
 * that status on a DocumentInformation. Any other status creates one ErrorObject that the
 * DocumentInformation and the ParsePromptValue share, and the text inside Result becomes its
 * message. Callers run the parse and then read both objects through the getters. Both result
 * objects are created only in the constructor, so each response needs a fresh handler.
 */
package com.sap.xml.biviewer.parsing;

import com.sap.mobi.data.model.DocumentInformation;
import com.sap.mobi.data.model.ErrorObject;
import com.sap.mobi.data.model.ParsePromptValue;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BIInboxSyncMessageHandler extends DefaultHandler {

	private DocumentInformation documentInformation;
	private ParsePromptValue parsePromptValue;

	boolean resultOpen, errorVisited, messageVisited, promptVisited, resultVisited;
	private boolean defaultValueVisited, currentValueVisited, valuesVisited;

	/**
	 * Created only when a non-success Result starts, so nothing may append to it before then; the
	 * ErrorObject null check in characters guards this.
	 */
	private StringBuffer values;
	private StringBuffer errorText;
	
	/**
	 * Tag names are compared with qName using String.equals, so matching is exact and case
	 * sensitive.
	 */
	String resultTag = "Result";
	String docTag = "doc";
	String reportTag = "report";
	String promptTag="prompt";
	String defaultValuesTag = "defaultValues";
	String currentValuesTag="currentValues";
	String valueTag="value";
	String dependantPromptsTag="dependantPrompts";

	public BIInboxSyncMessageHandler() {
		documentInformation = new DocumentInformation();
		parsePromptValue =new ParsePromptValue();
		resultOpen = false;
		errorVisited = false;
		messageVisited = false;
		resultVisited = false;
		promptVisited=false;
	}

	
	@Override
	public void characters(char[] ch, int start, int length) {
		// The error message is written only after a non-success status has created an ErrorObject.
		// Each characters call adds to the collected text, so text delivered in several chunks
		// is kept whole.
		if (resultOpen == true && documentInformation.getErrorObject() != null) {
			 errorText.append(ch, start, length);
			 documentInformation.getErrorObject().setMessage(errorText.toString());
			 parsePromptValue.getErrorObject().setMessage(errorText.toString());
		}
		else if ((currentValueVisited == true && valuesVisited == true)|| (defaultValueVisited == true && valuesVisited == true))
				values.append(ch, start, length);
			}
	
	@Override
	public void endDocument() {
		return;
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals(resultTag)) {
			// Clearing the flag stops text that follows the closing Result from being added to the
			// error message.
			resultOpen = false;
		}
	}

	public DocumentInformation getDocumentInformation() {
		return documentInformation;
	}
	public ParsePromptValue getParsePromptValueList() {
		return parsePromptValue;
	}

	@Override
	public void startDocument() {
		return;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (qName.equals(resultTag)) {
			resultOpen = true;
			String status=attributes.getValue("status");
			// The literal is on the left, so a Result with no status attribute (getValue returns
			// null) is treated as a failure instead of throwing.
			if("success".equals(status)) documentInformation.setStatus(status);
			else
			{
				// The same instance goes to both holders, so setting a message through either one
				// changes what both return.
				ErrorObject result=new ErrorObject();
				errorText = new StringBuffer();
				documentInformation.setErrorObject(result);
				parsePromptValue.setErrorObject(result);
			}
		}
	}
}
