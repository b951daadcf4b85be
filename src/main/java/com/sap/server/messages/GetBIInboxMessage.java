/*
 * Builds a form-encoded GetMobileDocumentsMessage inbox request that lists every offline document
 * of one connection, with its id, update time and, when present, instance id. getMessage first
 * calls getOfflineDocDetails, which reloads three parallel lists from MobiDbUtility using the
 * stored context and connection id, then turns those lists into XML. The XML is URL-encoded into
 * the data parameter, and requestSrc is chosen from the device type.
 */
package com.sap.server.messages;

import android.content.Context;

import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class GetBIInboxMessage {

    /**
     * Connection whose offline documents are read in getOfflineDocDetails.
     */
    private long connId;
    private String TAG = "GetMobileDocumentMessage";
    private ArrayList<DocumentDetail> documents = new ArrayList<DocumentDetail>();
    /**
     * These three lists run in parallel: index i in each describes the same document.
     */
    private ArrayList<String> offlineDocNames = new ArrayList<String>();
    private ArrayList<Long> offlineDocUpdateTime = new ArrayList<Long>();
    private ArrayList<String> offlineDocInstanceId = new ArrayList<String>();
    private Context mContext;

    /**
     * Leaves mContext null and connId 0.
     */
    public GetBIInboxMessage() {
    }

    /**
     * connId is unboxed, so passing null throws NullPointerException.
     */
    public GetBIInboxMessage(Context context, Long connId) {
        this.connId = connId;
        this.mContext = context;
    }

    /**
     * The context argument only picks the device type; the database read uses mContext from the
     * constructor.
     */
    public String getMessage(Context context) throws UnsupportedEncodingException {

        // The three lists are cleared and filled again from the offline documents on each call to
        // getMessage.
        getOfflineDocDetails();
        StringBuilder data = new StringBuilder();

        data.append("<request listing=\"false\" inbox=\"true\">");
        data.append("<verifyUpdate>");
        // Each document becomes e.g. <doc id="d1" docTime="1700" instTime="i9"/>.
        for (int i = 0; i < offlineDocNames.size(); i++) {
            data.append("<doc id=\"");
            data.append(offlineDocNames.get(i));
            data.append("\" ");
            data.append("docTime=\"");
            data.append(offlineDocUpdateTime.get(i));
            data.append("\" ");
            // instTime is left out when the document has no instance id.
            if (null != offlineDocInstanceId.get(i)) {
                data.append("instTime=\"");
                data.append(offlineDocInstanceId.get(i));
                data.append("\"");
            }
            data.append("/>");
        }
        data.append("</verifyUpdate>");
        data.append("</request>");

        StringBuilder requestValue = new StringBuilder();

        requestValue.append("message=").append("GetMobileDocumentsMessage").append("&requestSrc=");

        if (UIUtility.isHoneycombTablet(context)) {
            requestValue.append("androidtablet");
        } else {
            requestValue.append("androidphone");
        }

        // The whole XML is URL-encoded as UTF-8, while ids inside it are appended without XML
        // escaping.
        requestValue.append("&data=").append(URLEncoder.encode(data.toString(), "UTF-8"));

        return requestValue.toString();

    }

    public void getOfflineDocDetails() {

        if (documents != null) {
            // Replaces the list with the current database rows for mContext and connId.
            documents = MobiDbUtility.readOfflineDocs(mContext, connId);
            // Clearing first stops repeated getMessage calls from piling up duplicate entries.
            offlineDocNames.clear();
            offlineDocUpdateTime.clear();
            offlineDocInstanceId.clear();
            for (int i = 0; i < documents.size(); i++) {
                offlineDocNames.add(documents.get(i).getId());
                offlineDocUpdateTime.add(documents.get(i).getUpdateAt().longValue());
                offlineDocInstanceId.add(documents.get(i).getInstanceId());
            }
        }

    }

}
