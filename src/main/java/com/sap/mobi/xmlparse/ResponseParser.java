/*
 * Parses logon and logoff responses with a SAX reader. Each public method creates its own handler,
 * runs parse with it, and then returns the object that handler built. Parse errors and
 * OutOfMemoryError are logged and swallowed, so callers still get the handler's object, holding
 * only the fields set before any failure.
 */
package com.sap.mobi.xmlparse;

import android.content.Context;

import com.sap.mobi.data.Logoff;
import com.sap.mobi.data.Logon;
import com.sap.mobi.logger.SDMLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Parser class, which parses the login response and Logoff response.
 */
public class ResponseParser {

	/**
	 * A Logon is returned even when parsing fails; it then holds only what the handler set before
	 * the failure.
	 */
	public static Logon ParserLogin(Context c, InputStream response) {
		LoginParserHandler myParserHandler = new LoginParserHandler();
		parse(myParserHandler, c, response);
		return myParserHandler.getLogon();
	}

	public static Logoff ParserLogoff(Context c, InputStream content) {
		LogoffParserHandler myParserHandler = new LogoffParserHandler();
		parse(myParserHandler, c, content);
		return myParserHandler.getLogoff();
	}

	protected static void parse(DefaultHandler myParserHandler, Context c,
			InputStream content) {
		try {
			SAXParserFactory mySAXParserFactory = SAXParserFactory
					.newInstance();
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			XMLReader myXMLReader = mySAXParser.getXMLReader();
			// External general and parameter entities are switched off before parsing, so the
			// reader does not load entity content from outside the stream.
			myXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			myXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			myXMLReader.setContentHandler(myParserHandler);
			InputSource inStream = new InputSource(content);
			myXMLReader.parse(inStream);
		} catch (ParserConfigurationException e) {
			SDMLogger logger = SDMLogger.getInstance(c);
			logger.e("ParserLogoff", Arrays.toString(e.getStackTrace()));
		} catch (SAXException e) {
			SDMLogger logger = SDMLogger.getInstance(c);
			logger.e("ParserLogoff", Arrays.toString(e.getStackTrace()));
		} catch (IOException e) {
			SDMLogger logger = SDMLogger.getInstance(c);
			logger.e("ParserLogoff", Arrays.toString(e.getStackTrace()));
		} catch (OutOfMemoryError t) {
			SDMLogger logger = SDMLogger.getInstance(c);
			logger.e("ParserLogoff", Arrays.toString(t.getStackTrace()));
		}
	}
}
