/*
 * Plain JUnit tests, without Robolectric, of BiServer's logon answers. The server is started once
 * for the class, and the URL is kept in a static field that all tests share. post sends each body
 * as the client does, under a text/xml content type with "&lang=en" appended. parse runs a SAX
 * parser with LoginParserHandler and returns the Logon it filled. The tests cover the version
 * check, a wrong password, a successful logon with its token, cookie and server settings, and an
 * authentication type the server refuses.
 */
package com.sap.mobi.xmlparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import biserver.BiServer;

import com.sap.mobi.data.Logon;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The replacement BI server (stubs/server) answers GetVersion and CredentialsMessage, sent as the
 * client's messages send them, in the form that the client's LoginParserHandler reads.
 */
public class ServerLogonTest {

    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        url = "http://localhost:" + BiServer.start(0) + "/MobileBIService/MessageHandlerServlet";
    }

    @Test
    public void versionIsOneTheClientSupports() throws Exception {
        Logon version = parse(post("message=GetVersion"));
        assertEquals("success", version.getStatus());
        // The internal version must be "2.0" for the client to accept the server.
        assertEquals("2.0", version.getInternalVersion());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        Logon logon = parse(post(credentials("demo", "secret", "secEnterprise")));
        // A refused logon leaves the status null and puts the server's text in the error object.
        assertNull(logon.getStatus());
        assertEquals("Logon failed: the user name or the password is not valid (user demo).",
                logon.getErrorObject().getMessage());
    }

    @Test
    public void logonOpensASession() throws Exception {
        HttpURLConnection reply = post(credentials("demo", "demo", "secEnterprise"));
        String cookie = reply.getHeaderField("Set-Cookie");
        Logon logon = parse(reply);
        assertEquals("success", logon.getStatus());
        assertNotNull(logon.getToken());
        // The server settings arrive as name-value pairs, and offlineStorage must be "true" for
        // documents to be kept on the device.
        assertEquals("true", logon.getServerSettings().get("offlineStorage"));
        // The session is carried by a JSESSIONID cookie, which ServerListingTest sends back for
        // the listing.
        assertTrue(cookie, cookie.startsWith("JSESSIONID="));
    }

    @Test
    public void wrongAuthenticationTypeIsRefused() throws Exception {
        Logon logon = parse(post(credentials("demo", "demo", "secLDAP")));
        assertNull(logon.getStatus());
        assertTrue(logon.getErrorObject().getMessage().contains("secLDAP"));
    }

    /** The body that LoginMessage builds. */
    private static String credentials(String user, String password, String auth) throws Exception {
        // The values are placed in the attributes without escaping, so they must not contain
        // quotes or angle brackets.
        String xml = "<OnDemandCredentialsMessage username=\"" + user + "\" password=\"" + password
                + "\" cms=\"localhost\" auth=\"" + auth + "\" fetchSerializedSession=\"true\" lang=\"en\" locale=\"en_US\" />";
        // The XML is URL-encoded as the data parameter, because the body is a form even though the
        // content type says text/xml.
        return "message=CredentialsMessage&requestSrc=androidphone&data=" + URLEncoder.encode(xml, "UTF-8");
    }

    /** Posts as ServiceConnector does: the form body under a text/xml content type. */
    private static HttpURLConnection post(String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml");
        c.getOutputStream().write((body + "&lang=en").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        return c;
    }

    private static Logon parse(HttpURLConnection reply) throws Exception {
        LoginParserHandler handler = new LoginParserHandler();
        // The handler builds the Logon as the SAX events arrive, so it can be read only after
        // parse returns.
        SAXParserFactory.newInstance().newSAXParser().parse(reply.getInputStream(), handler);
        return handler.getLogon();
    }
}
