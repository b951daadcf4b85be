/*
 * Produces two strings for a credential exchange: a compact GMT timestamp, and a Base64-encoded
 * XML document holding user, password and domain. The token builder escapes each value before
 * inserting it and returns an empty string instead of throwing.
 */
package com.Android.Afaria.afariaauth;

import com.Android.Afaria.ntlm.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class AfariaAuthentication {

    public static final String AUTH_TOKEN_HEADER = "AfariaToken";
	public static final String AUTH_VERSION_HEADER = "AfariaAuth";
    public static final String AUTH_VERSION = "1";
    
    /*
     *	Format current GMT time as yyyyMMdd'T'HHmmss
     */
    public static String GetCurrentTimeString()
    {
        try
        {
	        // Both formatters also get the GMT zone; otherwise format would render the instant in
	        // the device's default zone.
	        TimeZone gmt = TimeZone.getTimeZone("GMT");
	        GregorianCalendar cal = new GregorianCalendar(gmt);
	        Date current = cal.getTime();
	       
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	        dateFormat.setTimeZone(gmt);
	        String dateStr = dateFormat.format(current);
	
	        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
	        timeFormat.setTimeZone(gmt);
	        String timeStr = timeFormat.format(current);
	        
	        // Fifteen characters: eight date digits, a literal T, then six time digits.
	        return dateStr + "T" + timeStr;
        }
        finally
        {
        }
    }
    
    /*
     *	Creates an AfariaAuthToken
     */
    public static String buildAfariaAuthToken(String user, String password, String domain) 
    {
        // Stays empty when user or password is empty, or when any exception is caught, such as the
        // NullPointerException from length() on a null user or password.
        String result = "";
        
        try
        {
        	if (user.length() > 0 && password.length() > 0)
            {
                // Build the XML cred doc
            	
                String sCredDoc = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
                sCredDoc += "<cred>";
                sCredDoc += "<u>" + escapeXml(user) + "</u>";
                sCredDoc += "<p>" + escapeXml(password) + "</p>";       
                sCredDoc += "<d>" + escapeXml(domain) + "</d>";       
                sCredDoc += "</cred>"; 
	            
	            // encode the credentials
	            String credsEnc = Base64.encodeBytes(sCredDoc.getBytes());
	            
	            // credsEnc was built from getBytes() with no charset, which uses the platform
	            // default, so the bytes for non-ASCII characters depend on it.
	            result = credsEnc;
            }
        }
        catch(Exception ex)
        {
        }
        
        return result;
    }

    /*
     *	Escapes XML markup characters; null becomes "null"
     */
    private static String escapeXml(String value)
    {
        // Ampersands are replaced first so the & of entities added by later replacements is not
        // escaped again; for example a<b&c becomes a&lt;b&amp;c.
        return String.valueOf(value)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}
