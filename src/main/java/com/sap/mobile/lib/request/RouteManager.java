package com.sap.mobile.lib.request;

import com.sap.mobile.lib.sdmconnectivity.SUPRoute;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class RouteManager implements Serializable {
	private static final long serialVersionUID = -8346773558749019005L;
	static HashMap<String, SUPRoute> routes = new HashMap<String, SUPRoute>();

	/**
	 * 
	 * @param httpReq
	 *            The request object
	 * @param httpClient
	 *            The client object
	 */

	public static void addHeaders(HttpUriRequest httpReq,
			DefaultHttpClient httpClient) {
		BaseRequest.sessionCookie = httpReq.getURI().getScheme() + "://"
				+ httpReq.getURI().getHost();
		if (httpReq.getURI().getPort() != -1)
			BaseRequest.sessionCookie += ":" + httpReq.getURI().getPort();
		// process the routes.
		SUPRoute roa = routes.get(BaseRequest.sessionCookie);
		if (roa != null) {
			Iterator<Entry<String, Object>> iterator = roa.supRoute.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> pair = iterator.next();
				// The Cookie entry goes to the route's cookie jar and is never added as a plain
				// header.
				if ("Cookie".equals(pair.getKey())) {
					// Cookies are handed to the route's cookie jar.
					roa.cookieJar.restoreCookies(httpClient, pair.getValue());
					continue;
				}
				// Only add the header if the request does not carry it yet.
				Header[] headernames = httpReq.getHeaders(pair.getKey());
				// A header already on the request wins over the route value.
				if (headernames == null || headernames.length == 0) {
					httpReq.addHeader(pair.getKey(), pair.getValue().toString());
				}
			}
		}
	}
	
	/**
	 * Add the route route at key ID
	 */
	public static void addRoute(SUPRoute route, String url) {
		String[] result = url.split("/", 4);
		String key_id = result[0] + "//" + result[2];
		SUPRoute supRoute;
		// A null route stores a new empty SUPRoute, replacing any route already held for that
		// origin.
		if(route == null){
			// No route given.
			supRoute = new SUPRoute();
		}else{
			supRoute=route;
		}

		routes.put(key_id, supRoute);
	}

	/**
	 * Returns all routes
	 */
	public static HashMap<String, SUPRoute> getAllRoutes() {
		return routes;
	}

	/**
	 * Get the route associated with the ID provided
	 */
	public static SUPRoute getRoute(String url) {
		String[] result = url.split("/", 4);
		String key_id = result[0] + "//" + result[2];

		SUPRoute supRoute = routes.get(key_id);
		// Route exists already.
		if (supRoute == null) {
			// Route does not exist already.
			supRoute = new SUPRoute();
		}
		// The route is always stored, so looking up an unknown origin creates and keeps an empty
		// route for it.
		routes.put(key_id, supRoute);

		return supRoute;
	}
}
