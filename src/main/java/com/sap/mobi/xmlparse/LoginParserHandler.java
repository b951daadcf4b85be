/*
 * Collects a logon response from SAX callbacks into one Logon object, which the caller reads with
 * getLogon after parsing. startElement dispatches on the qualified element name. Result records
 * the status or installs a fresh error object, and opens text capture. logon stores the token and
 * serialized session. setting and rt add trimmed key/value pairs as server settings or boolean
 * rights. version stores three version attributes. characters keeps text only while a Result
 * element is open, and endElement closes that capture.
 */
package com.sap.mobi.xmlparse;

import com.sap.mobi.data.Logon;
import com.sap.mobi.data.model.ErrorObject;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class LoginParserHandler extends DefaultHandler {
	// ===========================================================
	// Fields
	// ===========================================================

	private Logon logon;

	/**
	 * Set by startElement on Result and cleared by endElement, so characters ignores text anywhere
	 * else.
	 */
	boolean resultOpen = false;
	/**
	 * Reused for every Result element and emptied at each Result start, so text from an earlier
	 * Result never leaks into the next message.
	 */
	private final StringBuilder resultText = new StringBuilder();
	private final static String KEY = "key";
	private final static String VALUE = "value";
	String resultTag = "Result";
	String versionTag = "version";
	String logonTag = "logon";
	String settingsTag = "settings";
	String settingTag = "setting";
	String rtTag = "rt";

	public LoginParserHandler() {
		this.logon = new Logon();
	}

	// ===========================================================
	// Overridden methods
	// ===========================================================

	@Override
	public void characters(char[] ch, int start, int length) {
		// Only text inside a Result element is kept, and each chunk is added to the message built
		// from the previous ones.
		if (resultOpen) {
			resultText.append(ch, start, length);
			logon.getErrorObject().setMessage(resultText.toString());
		}
	}

	@Override
	public void endDocument() {

	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals(resultTag)) {
			resultOpen = false;
		}
	}

	public Logon getLogon() {
		return logon;
	}

	@Override
	public void startDocument() {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Any status other than exactly "success", including a missing attribute, gives the logon
		// a new, empty error object that characters then fills.
		if (qName.equals(resultTag)) {
			resultOpen = true;
			resultText.setLength(0);
			String value = attributes.getValue("status");
			if ("success".equals(value)) {
				logon.setStatus(value);
			} else {
				ErrorObject errorObject = new ErrorObject();
				logon.setErrorObject(errorObject);
			}
		} else {
			if (qName.equals(logonTag)) {
				logon.setToken(attributes.getValue("logonToken"));
				logon.setSerializedSession(attributes
						.getValue("bSerializedSession"));
			} else {
				if (qName.equals(settingTag)) {
					// The attribute lookups are trimmed directly, so a setting element is expected
					// to carry both key and value attributes.
					String key = attributes.getValue(KEY).trim();
					String value = attributes.getValue(VALUE).trim();
					logon.addServerSetting(key, value);
				} else {
					if (qName.equals(versionTag)) {
						logon.setInternalVersion(attributes
								.getValue("internalVersion"));
						logon.setProductVersion(attributes
								.getValue("productVersion"));
						logon.setLumiraVersion(attributes
								.getValue("lumira.version"));
					} else {
						if (qName.equals(rtTag)) {
							String key = attributes.getValue(KEY).trim();
							// Boolean.parseBoolean gives true only for "true", ignoring case, so
							// any other value, such as "yes" or "1", is stored as false.
							Boolean value = Boolean.parseBoolean(attributes
									.getValue(VALUE).trim());
							logon.addServerRights(key, value);
						}
					}
				}
			}
		}
	}
}
