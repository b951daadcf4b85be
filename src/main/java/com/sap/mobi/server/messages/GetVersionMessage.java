/*
 * Builds the form-encoded request body that asks the server for its version.
 */
package com.sap.mobi.server.messages;

public class GetVersionMessage {
	
	public String getVersionMessage()
	{
		return new StringBuilder().append("message=")
				.append("GetVersion")
				.toString();
	}

}
