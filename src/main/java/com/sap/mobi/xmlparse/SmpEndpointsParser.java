/*
 * Reads an endpoint feed with a pull parser and records each remote URL under its host-and-port
 * key in the endpoint map shared through MobiContext. Each URL is paired with the endpoint name
 * that follows it. The map is changed in place. It is returned only if an endpoint with the
 * requested name was seen; otherwise null comes back, although entries were still added.
 * getServerPort derives each map key by stripping the scheme and any path.
 */
package com.sap.mobi.xmlparse;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SmpEndpointsParser {

	private String TAG = "SmpEndpointsParser";
	private SDMLogger sdmLogger;
	private MobiContext mobiContxt;

	public SmpEndpointsParser(final MobiContext mobiContxt) {
		this.mobiContxt = mobiContxt;
		this.sdmLogger = SDMLogger.getInstance(mobiContxt);
	}

	private static String getServerPort(final String remoteUrl) {
		String ret = null;
		// The length checks keep the prefix substring within range before the scheme is compared.
		if (remoteUrl != null && remoteUrl.length() > 7
				&& "https://"
						.equalsIgnoreCase(remoteUrl.substring(0, 0 + 8))) {
			ret = remoteUrl.substring(
					8,
					(-1 != remoteUrl.indexOf("/", 8) ? remoteUrl.indexOf("/",
							8) : remoteUrl.length()));
		} else if (remoteUrl != null && remoteUrl.length() > 6
				&& "http://".equalsIgnoreCase(remoteUrl.substring(0, 0 + 7))) {
			ret = remoteUrl.substring(
					7,
					(-1 != remoteUrl.indexOf("/", 7) ? remoteUrl.indexOf("/",
							7) : remoteUrl.length()));
		} else if (remoteUrl != null) {
			ret = (-1 != remoteUrl.indexOf("/", 0) ? remoteUrl.substring(0,
					remoteUrl.indexOf("/", 0)) : remoteUrl);
		}
		return ret;
	}

	public Map<String, TreeMap<String, String>> parse(String aEndpointName,
			final InputStream respStream) {
		boolean endpointFound = false;
		Map<String, TreeMap<String, String>> smpEndpoints = mobiContxt
				.getSmpEndpoints();
		try {
			final XmlPullParser parser = XmlPullParserFactory.newInstance()
					.newPullParser();
			parser.setInput(respStream, "UTF-8");
			// nextTag moves past any leading whitespace to the root start tag before the event
			// loop begins.
			parser.nextTag();
			int eventType = parser.getEventType();
			String localAttName = null;
			String value = null;
			String endpointRemoteURL = null;
			String endpointName = null;
			while (XmlPullParser.END_DOCUMENT != eventType) {
				localAttName = parser.getName();
				switch (eventType) {
				case XmlPullParser.TEXT:
					// value always holds the latest text event, so an END_TAG reads the text of
					// the element it closes.
					value = parser.getText();
					break;
				case XmlPullParser.START_TAG:
					break;
				case XmlPullParser.END_TAG:
					// Names are compared with their d: prefix, ignoring case, because the default
					// pull parser factory is not namespace-aware and reports prefixed names.
					if ("d:RemoteURL".equalsIgnoreCase(localAttName)) {
						endpointRemoteURL = value;
						String serverPort = getServerPort(endpointRemoteURL);
						// A TreeMap is created the first time a host:port is seen; its keys are
						// the URLs, kept in sorted order.
						if (!smpEndpoints.containsKey(serverPort)) {
							smpEndpoints.put(serverPort,
									new TreeMap<String, String>());
						}
						// The URL is stored with a null name until a following EndpointName
						// element fills it in.
						smpEndpoints.get(serverPort).put(
								endpointRemoteURL, null);
					} else if ("d:EndpointName"
							.equalsIgnoreCase(localAttName)) {
						endpointName = value;
						// Once a match is found, later names cannot clear the flag.
						if (!endpointFound) {
							endpointFound = aEndpointName
									.equals(endpointName);
						}
						// map the last remote URL to this endpoint's name
						smpEndpoints.get(
								getServerPort(endpointRemoteURL)).put(
								endpointRemoteURL, endpointName);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (final XmlPullParserException xppEx) {
			sdmLogger.e(TAG, Arrays.toString(xppEx.getStackTrace()));
		} catch (final IOException ioEx) {
			sdmLogger.e(TAG, Arrays.toString(ioEx.getStackTrace()));
		}
		return (endpointFound == false) ? null : smpEndpoints;
	}
}
