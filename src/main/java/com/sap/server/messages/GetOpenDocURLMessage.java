/*
 * Returns a fixed GetEmailSendPropertiesMessage request whose data is the literal <empty/>, not
 * URL-encoded.
 */
package com.sap.server.messages;

public class GetOpenDocURLMessage {

	public static String getOpenDocMessage() {
		
		StringBuilder xmlData = new StringBuilder();
		StringBuilder sb = new StringBuilder();
		sb.append("message=");
		sb.append("GetEmailSendPropertiesMessage");
		sb.append("&packed=true");
		sb.append("&data=");
		sb.append("<empty/>");
		
		return sb.toString();
	}
}
