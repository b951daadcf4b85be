/*
 * Builds the form-encoded logoff request: message=LogoffMessage, the URL-encoded empty
 * LogoffMessage XML as data, and requestSrc set to androidtablet on Honeycomb tablets or
 * androidphone otherwise.
 */
package com.sap.mobi.server.messages;

import android.support.v4.app.FragmentActivity;

import com.sap.mobi.utils.UIUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LogoutMessage {
	
	
	public String getLogOffMessage(FragmentActivity contextActivity) throws UnsupportedEncodingException
	{
		return new StringBuilder().append("message=")
				.append("LogoffMessage").append("&data=").append(URLEncoder.encode("<LogoffMessage />","UTF-8"))
				.append("&requestSrc=")
				.append(UIUtility.isHoneycombTablet(contextActivity) ? "androidtablet"
						: "androidphone")
				.toString();
	}

}
