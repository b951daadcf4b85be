/*
 * Builds form-encoded SyncInboxRequest bodies that mark inbox documents read or unread by instance
 * id. One overload handles a single document and the other a whole map, both wrapping the same
 * syncinbox XML and requestSrc envelope.
 */
package com.sap.server.messages;

import android.content.Context;

import com.sap.mobi.utils.UIUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class GetBIInboxSyncMessage {

    public static String getMessage(String instanceId, boolean isRead, Context context) throws UnsupportedEncodingException {
        StringBuilder data = new StringBuilder();

        data.append("<syncinbox>");
        // Example: instanceId "a1" with isRead true gives <doc iid="a1" action="read" />.
        data.append("<doc iid=\"").append(instanceId).append(isRead ? "\" action=\"read\" />" : "\" action=\"unread\" />");
        data.append("</syncinbox>");

        StringBuilder requestValue = new StringBuilder();
        requestValue.append("message=").append("SyncInboxRequest").append("&requestSrc=");
        if (UIUtility.isHoneycombTablet(context)) {
            requestValue.append("androidtablet");
        } else {
            requestValue.append("androidphone");
        }
        // The XML is URL-encoded as UTF-8 into the data parameter.
        requestValue.append("&data=").append(URLEncoder.encode(data.toString(), "UTF-8"));
        return requestValue.toString();
    }

    /**
     * A map value of 50 yields action "read" and any other value "unread"; a null value throws
     * NullPointerException when unboxed for the comparison.
     */
    public static String getMessage(HashMap<String, Integer> hashMap, Context context) throws UnsupportedEncodingException {
        StringBuilder data = new StringBuilder();

        data.append("<syncinbox>");
        // HashMap iteration order is unspecified, so the order of docs in the request can vary
        // between calls.
        for (String key : hashMap.keySet()) {
            data.append("<doc iid=\"").append(key).append(hashMap.get(key) == 50 ? "\" action=\"read\" />" : "\" action=\"unread\" />");
        }
        data.append("</syncinbox>");

        StringBuilder requestValue = new StringBuilder();
        requestValue.append("message=").append("SyncInboxRequest").append("&requestSrc=");
        if (UIUtility.isHoneycombTablet(context)) {
            requestValue.append("androidtablet");
        } else {
            requestValue.append("androidphone");
        }
        requestValue.append("&data=").append(URLEncoder.encode(data.toString(), "UTF-8"));
        return requestValue.toString();
    }
}
