package com.sap.mobile.lib.sdmconnectivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

public class CookieJar implements CookieStore, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Static maps shared by all jars; they are created once, by the first CookieJar.
	 */
	protected static Map<String, Map> cookiesByDomain;
	protected static Map<String, Cookie> cookies;

	public CookieJar()
	{
		if (cookiesByDomain == null)
			cookiesByDomain = new HashMap<String, Map>();
		if (cookies == null)
			cookies = new HashMap<String, Cookie>();
	}
	
	public void restoreCookies(DefaultHttpClient http, Object obj)
	{
		//the cookie storage is modified directly and is not contained within the client class. 
		//To clear the cookies in a httpclient object you have to create a new instance of CookieStore and attach that to the client with setCookieStore(CookieStore).
		
		List<Cookie> cookies = new ArrayList<Cookie>();
		// obj must be a List of Cookie; the client gets a fresh BasicCookieStore copy, not this
		// jar.
		cookies = (List<Cookie>)obj;
		BasicCookieStore freshStore = new BasicCookieStore();
		for (Cookie cookie : cookies)
		{
			freshStore.addCookie(cookie);
		}
		http.setCookieStore(freshStore);
		
	}
	
	@Override
	public void addCookie(Cookie cookie)
	{
		// A cookie with an empty value removes the stored one. Cookies are keyed by name,
		// domain and path.
		String key = cookie.getName() + ";" + cookie.getDomain() + ";" + cookie.getPath();
		if(!"".equals(cookie.getValue()))
		{
			cookies.put(key, cookie);
		}
		else
		{
			cookies.remove(key);
		}
	}

	@Override
	public void clear()
	{
		cookies.clear();
	}

	@Override
	public boolean clearExpired(Date date)
	{
		// Nothing is ever removed on expiry.
		return false;
	}

	@Override
	public List<Cookie> getCookies()
	{
		List cookies2 = new ArrayList();
		for (Map.Entry<String, Cookie> entry : cookies.entrySet())
		{
			cookies2.add(entry.getValue());
		}
		return cookies2;
	}

}
