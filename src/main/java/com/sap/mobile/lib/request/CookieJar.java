package com.sap.mobile.lib.request;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * JAR with cookies.
 * Cookie jar is used for storing cookies during session with back-end service.
 */
public class CookieJar implements CookieStore {
    /**
     * Map of cookie groups.
     * Key is corresponding group and value is another level of key-value pair.
     */
    protected static Map<String, Map> cookieGroups;
    /**
     * Map of cookies.
     * For keys String value is chosen.
     * For values cookie object is chosen as possible value.
     */
    protected static transient Map<String, Cookie> cookies;

    /**
     * Creates new CookieJar object.
     * The shared cookie maps are created if they do not exist yet.
     */
    public CookieJar() {
        // The maps are static and shared by every jar, so they are created only once.
        if (cookieGroups == null) {
            cookieGroups = new HashMap<String, Map>();
        }
        if (cookies == null) {
            cookies = new HashMap<String, Cookie>();
        }
    }

    /**
     * Restoring cookies into the given client.
     *
     * @param httpClient
     *            httpClient
     * @param content
     *            List of cookies
     *
     */
    @SuppressWarnings("unchecked")
    protected void restoreCookies(DefaultHttpClient httpClient, Object content) {

        List<Cookie> cookieList = new ArrayList<Cookie>();
        // content must be a List of Cookie; null content makes the loop throw
        // NullPointerException.
        cookieList = (List<Cookie>) content;

        BasicCookieStore cookieStore = new BasicCookieStore();

        for (Cookie cookie : cookieList) {
            cookieStore.addCookie(cookie);
        }
        // The client gets a new BasicCookieStore, not this jar.
        httpClient.setCookieStore(cookieStore);
    }

    @Override
    public void addCookie(Cookie cookie) {
        // A cookie with an empty value removes the stored one. Cookies are keyed by name,
        // domain and path.
        String key = cookie.getName() + ";" + cookie.getDomain() + ";" + cookie.getPath();
        if (!"".equals(cookie.getValue())) {
            cookies.put(key, cookie);
        } else {
            cookies.remove(key);
        }
    }

    @Override
    public void clear() {
        cookies.clear();
    }

    @Override
    public boolean clearExpired(Date date) {
        // Never removes anything, so expired cookies stay until clear().
        return false;
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> response = new ArrayList<Cookie>();

        for (Map.Entry<String, Cookie> current : cookies.entrySet()) {
            response.add(current.getValue());
        }
        return response;
    }
}
