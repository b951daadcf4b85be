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
	 * Static maps shared by all jars; every new CookieJar replaces them and drops the cookies
	 * already stored.
	 */
	protected static Map<String, Map> cookiesByDomain;
	protected static Map<String, Cookie> cookies;

	public CookieJar()
	{
		cookiesByDomain = new HashMap<String, Map>();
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
		// Cookies with an empty value are not stored. Cookies are keyed by name only, so a
		// same-named cookie replaces the earlier one whatever its domain.
		if(!"".equals(cookie.getValue()))
		{
			cookies.put(cookie.getName(), cookie);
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
