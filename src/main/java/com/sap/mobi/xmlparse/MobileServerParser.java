/*
 * Parses a server-list XML stream, or an already parsed DOM document, into connections. It does
 * this by handing the document to a fresh MobileServerHandler together with the application's
 * MobiContext. For stream input, parser configuration, SAX and IO failures are logged and null is
 * returned instead of a list.
 */
package com.sap.mobi.xmlparse;

import android.content.Context;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.logger.SDMLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MobileServerParser {

	private String TAG = "com.sap.mobi.parser";
	SDMLogger logger;
	MobiContext mobiCtx;

	public MobileServerParser(Context c) {
		logger = SDMLogger.getInstance(c);
		// The application context is cast to MobiContext, so the given Context must belong to an
		// application whose context is a MobiContext.
		mobiCtx = (MobiContext) c.getApplicationContext();
	}

	public List<BaseConnection> parseMobileServer(InputStream is) {
		try {
			MobileServerHandler mobileServerHandler = new MobileServerHandler();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder docb = dbf.newDocumentBuilder();
			// Every external entity resolves to empty input, so DTD and entity references are not
			// fetched from outside the stream while parsing.
			docb.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputSource is1 = new InputSource(is);
			Document doc = docb.parse(is1);
			// normalize merges adjacent text nodes and drops empty ones, so the handler's
			// positional child walk sees a stable node layout.
			doc.getDocumentElement().normalize();
			return mobileServerHandler.getConnectionDetails(doc, mobiCtx);
		} catch (ParserConfigurationException e) {
			logger.e(TAG, Arrays.toString(e.getStackTrace()));
		} catch (SAXException e) {
			logger.e(TAG, Arrays.toString(e.getStackTrace()));
		} catch (IOException e) {
			logger.e(TAG, Arrays.toString(e.getStackTrace()));
		}
		return null;
	}

	/**
	 * Unlike parseMobileServer, this catches no exceptions and normalizes the caller's document in
	 * place.
	 */
	public List<BaseConnection> parseWebMobileServer(Document doc) {
		MobileServerHandler mobileServerHandler = new MobileServerHandler();
		doc.getDocumentElement().normalize();
		return mobileServerHandler.getConnectionDetails(doc, mobiCtx);
	}
}
