/*
 * Serializable per-route state: a map of named values plus a cookie jar, whose contents are copied
 * into the map under "Cookie" each time cookies are stored.
 */
package com.sap.mobile.lib.sdmconnectivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

public class SUPRoute implements Serializable {
	private static final long serialVersionUID = 1L;

	
	public Map<String,Object>supRoute=new HashMap();
	public CookieJar cookieJar=new CookieJar();
	
	public void removeHeader(String key){
		if(supRoute.containsKey(key)){
			supRoute.remove(key);
		}
	}
	
	public void setheaders(String key,String value){
		// Null and empty values are ignored, so an existing entry for the key is kept rather than
		// cleared.
		if(!"".equals(value)&&value!=null){
			supRoute.put(key, value);
		}
	}
	
	public void storeCookie(List<Cookie> cookies){
		for (Cookie cookie : cookies) {
			cookieJar.addCookie(cookie);
		}
		supRoute.put("Cookie", cookieJar.getCookies());
	}
}
