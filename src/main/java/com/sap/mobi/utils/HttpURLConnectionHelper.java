package com.sap.mobi.utils;

/**
 * Helper class for HttpURLConnection implementation.
 */
public class HttpURLConnectionHelper extends HttpClientHelper {
}
