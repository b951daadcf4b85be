/*
 * Declares no members of its own, so it behaves exactly like HttpClientHelper.
 */
package com.sap.mobi.utils;

public class ApacheHTTPHelper extends HttpClientHelper{

}
