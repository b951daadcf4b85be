/*
 * Collects a logoff response from SAX callbacks into a Logoff object returned by getLogoff. A
 * Result element records a "success" status or installs a new error information object, and it
 * opens capture of its text. characters accumulates that text into the error message until
 * endElement closes the Result. A logoff element supplies the token from its logonToken attribute.
 */
package com.sap.mobi.xmlparse;

import com.sap.mobi.data.Logoff;
import com.sap.mobi.utils.ErrorInformation;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Handle SAX callbacks and parse XML.
 */
public class LogoffParserHandler extends DefaultHandler {
	// ===========================================================
	// Fields
	// ===========================================================

	private Logoff logoff;

	boolean resultOpen = false;
	private StringBuffer resultText = new StringBuffer();
	String resultTag = "Result";
	String logoffTag = "logoff";

	public LogoffParserHandler() {
		this.logoff = new Logoff();
	}

	// ===========================================================
	// Overridden methods
	// ===========================================================

	@Override
	public void characters(char[] ch, int start, int length) {
		// Each chunk is appended to the text gathered so far, so a message split across several
		// callbacks is set in full after the last one.
		if (resultOpen) {
			resultText.append(ch, start, length);
			logoff.getErrorObject().setErrorMessage(resultText.toString());
		}
	}

	@Override
	public void endDocument() {

	}

	/**
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals(resultTag)) {
			resultOpen = false;
		}
	}

	public Logoff getLogoff() {
		return logoff;
	}

	@Override
	public void startDocument() {

	}

	/**
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String,
	 *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (qName.equals(resultTag)) {
			resultOpen = true;
			// Clearing here keeps each Result's message separate when a response holds more than
			// one.
			resultText.setLength(0);
			String value = attributes.getValue("status");
			if ("success".equals(value)) {
				logoff.setStatus(value);
			} else {
				ErrorInformation errorObject = new ErrorInformation();
				logoff.setErrorObject(errorObject);
			}
		}
		// This is checked on its own rather than as an else, but a name cannot equal both tags, so
		// only one branch runs.
		if (qName.equals(logoffTag)) {
			logoff.setToken(attributes.getValue("logonToken"));
		}
	}
}
