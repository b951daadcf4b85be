/*
 * Builds a form-encoded CategoryActionsMessage request whose data is the category-sync payload
 * that MobiDbUtility prepares for the given user, with requestSrc chosen from the device type.
 */
package com.sap.server.messages;

import android.content.Context;

import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;

public class GetCategoriesSyncMessage {

    public static String getMessage(Context context, long userId) {

        String data = MobiDbUtility.getCategoriesToBeSynced(context, userId);

        StringBuilder requestValue = new StringBuilder();
        requestValue.append("message=").append("CategoryActionsMessage").append("&requestSrc=");
        if (UIUtility.isHoneycombTablet(context)) {
            requestValue.append("androidtablet");
        } else {
            requestValue.append("androidphone");
        }
        // Unlike the inbox builders, data is appended exactly as returned, with no URLEncoder step
        // here.
        requestValue.append("&data=").append(data);
        return requestValue.toString();
    }
}
