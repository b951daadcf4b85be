/*
 * Turns a DOM document of server definitions into BaseConnection objects. populateServerDetails
 * starts at the first mobi element and goes to its second child node. It treats each child of that
 * node as one server, and each of that server's child nodes with attributes as one key/value pair.
 * It then maps the connection type string to a numeric type and asks ConnectionFactory for a
 * connection. Results accumulate in availableServers, so repeated calls on one instance append to
 * the same list.
 */
package com.sap.mobi.xmlparse;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.ConnectionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MobileServerHandler {
	private List<BaseConnection> availableServers;

	public MobileServerHandler() {
		availableServers = new ArrayList<BaseConnection>();
	}

	private boolean getBooleanValue(String value) {
		// The comparison is case-insensitive, so "show" and "SHOW" both give true and any other
		// text gives false.
		if (value.equalsIgnoreCase("SHOW")) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void populateServerDetails(Document doc, MobiContext mc) {
		NodeList mobileServerNode = doc.getElementsByTagName("mobi");
		NodeList allMobileServer = mobileServerNode.item(0).getChildNodes();
		// item(1) is the second child node of mobi, not the first, which is where the server list
		// is taken from.
		Node allMobileServerDetails = allMobileServer.item(1);
		NodeList childNode = allMobileServerDetails.getChildNodes();
		for (int i = 0; i < childNode.getLength(); i++) {
			HashMap serverDetails = new HashMap();
			boolean valuesPresent = false;
			Node tmpNode = childNode.item(i);
			NodeList tmp1 = tmpNode.getChildNodes();
			for (int j = 0; j < tmp1.getLength(); j++) {
				Node tmp2Node = tmp1.item(j);
				NamedNodeMap attributes = tmp2Node.getAttributes();
				if (attributes != null) {
					// The key and value are taken by attribute position, first and second, not by
					// attribute name.
					String key = attributes.item(0).getNodeValue().trim();
					String value = attributes.item(1).getNodeValue().trim();

					// Values of keys ending in _UI are turned into the strings "true" or "false"
					// through getBooleanValue.
					if (key.endsWith("_UI")) {
						boolean val = getBooleanValue(value);
						value = Boolean.toString(val);
					}

					serverDetails.put(key, value);
					valuesPresent = true;
				}
			}

			String connType = null;
			// Code 1 is kept when the type string is missing or matches no case; "HANABIServer" is
			// matched with contains, the other names by equality.
			int intConnType = 1;
			if (serverDetails.get("BOBJ_MOBILE_CONNECTION_TYPE_STRING") != null) {
				connType = serverDetails.get("BOBJ_MOBILE_CONNECTION_TYPE_STRING")
						.toString();
			}

			if (connType != null) {
				if (connType.equals("SUP")) {
					intConnType = 4097;
				} else if (connType.equals("BOESMPCloud")) {
					intConnType = 4099;
				} else if (connType.equals("BOESMP")) {
					intConnType = 4098;
				} else if (connType.contains("HANABIServer")) {
					intConnType = 4;
				}
			}

			// A child node without attributed children, such as a whitespace text node, adds no
			// connection.
			if (valuesPresent) {
				BaseConnection baseConn = ConnectionFactory
						.getConnectionFromType(intConnType,
								mc.getConTypeMetaData(), serverDetails);
				if (baseConn != null) {
					this.availableServers.add(baseConn);
				}
			}
		}
	}

	public List<BaseConnection> getConnectionDetails(Document doc, MobiContext mc) {
		populateServerDetails(doc, mc);
		return this.availableServers;
	}
}
