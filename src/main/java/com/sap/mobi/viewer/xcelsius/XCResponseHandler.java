/*
 * Extends Apache's BasicResponseHandler with a check that accepts every HTTP response by returning
 * true.
 */
package com.sap.mobi.viewer.xcelsius;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.BasicResponseHandler;

public class XCResponseHandler extends BasicResponseHandler {
    public Boolean handlerResponse(HttpResponse response) {
        return true;
    }
}
