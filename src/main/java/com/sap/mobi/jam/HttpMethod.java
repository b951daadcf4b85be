package com.sap.mobi.jam;

/**
 * HTTP method of a request: POST carries a body, GET does not.
 */
public enum HttpMethod {
	GET, POST
}
