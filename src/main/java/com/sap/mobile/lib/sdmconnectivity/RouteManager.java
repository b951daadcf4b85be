package com.sap.mobile.lib.sdmconnectivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 *	This class is used to manage Routes. A Class is used to encapsulate different route information.
 *	Every route corresponds to a base URL
 *	This class would associate route to every base URL. enabling the user to define multiple routes
 */
public class RouteManager {

	/**
	 * This Route Manager used to manage routes based on the base url send by the
	 * request. It has list of Routes. Each base URL has own route information.
	 */

	static HashMap<String, SUPRoute> routes = new HashMap<String, SUPRoute>();

	public static  void addHeaders(HttpUriRequest httpRequest , DefaultHttpClient httpClient) {

	    SDMBaseRequest.currentHost= httpRequest.getURI().getScheme() + "://"
                + httpRequest.getURI().getHost();
        if (httpRequest.getURI().getPort() != -1) {
            SDMBaseRequest.currentHost = SDMBaseRequest.currentHost + ":"
                    + httpRequest.getURI().getPort();

        }
        
		SUPRoute supRoute = RouteManager.routes.get(SDMBaseRequest.currentHost);
		if (supRoute != null) {
			Iterator it = supRoute.supRoute.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry headers = (Map.Entry) it
						.next();
				if (headers.getKey() == "Cookie") {
					supRoute.cookieJar.restoreCookies(httpClient, headers.getValue());
				}
				else
					httpRequest.addHeader((String) headers.getKey(), headers.getValue() .toString());
			}

		}

	}
	
	/**
	 * Provide particulare route
	 * @param url
	 * @return
	 */
	public static SUPRoute getRoute(String url) {		
		String[] urlToken = url.split("/", 4);
		url = urlToken[0] + "//" + urlToken[2];
		SUPRoute route = routes.get(url);
		if (route == null) {
			route = new SUPRoute();
		}
		routes.put(url, route);
		return route;
	}
}
