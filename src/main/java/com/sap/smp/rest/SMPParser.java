package com.sap.smp.rest;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

/**
 * Reads the properties of an OData (Atom) entry of the SMP server, such as a Connections
 * entry, into a map under their qualified names, e.g. "d:ApplicationConnectionId". Only
 * elements inside m:properties count; a property marked m:null="true" is left out.
 */
public class SMPParser {

	/**
	 * Puts every property of the document into the map, replacing values of the same name.
	 * Text that is not well-formed XML leaves the properties read so far.
	 */
	public void parse(String xml, Map<String, String> properties) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(xml));
			int propertiesDepth = -1;
			String name = null;
			boolean isNull = false;
			StringBuilder text = new StringBuilder();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					if (propertiesDepth < 0) {
						if ("m:properties".equals(parser.getName()))
							propertiesDepth = parser.getDepth();
					} else {
						name = parser.getName();
						isNull = "true".equals(parser.getAttributeValue(null, "m:null"));
						text.setLength(0);
					}
				} else if (event == XmlPullParser.TEXT && name != null) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					if (propertiesDepth >= 0 && parser.getDepth() == propertiesDepth) {
						propertiesDepth = -1;
					} else if (name != null && name.equals(parser.getName())) {
						if (!isNull)
							properties.put(name, text.toString().trim());
						name = null;
					} else {
						// the end of a complex property: its parts were stored one by one
						name = null;
					}
				}
			}
		} catch (XmlPullParserException e) {
			android.util.Log.w("SMPParser", "Malformed SMP response: " + e.getMessage());
		} catch (IOException e) {
			android.util.Log.w("SMPParser", "Cannot read SMP response: " + e.getMessage());
		}
	}
}
