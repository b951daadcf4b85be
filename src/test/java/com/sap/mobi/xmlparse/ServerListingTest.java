/*
 * Each test starts BiServer on a free port, gives the Robolectric app a BOE connection and the
 * product version 14.0.0, and then posts form messages to the server's servlet. A
 * CredentialsMessage logon returns a Set-Cookie header. The listing request sends that cookie back
 * and is read by FolderXMLPullParser, which yields the categories, the documents with their type
 * numbers, and the verifyUpdate results. Without the cookie the listing is the session-expired
 * error MOB00931, and a listing cut in half leaves an error message on the parser.
 */
package com.sap.mobi.xmlparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import biserver.BiServer;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.document.models.CategoryInfo;
import com.sap.mobi.document.models.DocumentDetail;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The replacement BI server's listing (stubs/server), read by the client's FolderXMLPullParser:
 * categories, documents and BI inbox of the logged-on user, the answer to verifyUpdate, and the
 * session-expired error without a session.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListingTest {

    /**
     * The server is asked for the BI inbox and to verify W1 and GONE, both dated 0. It answers W1
     * as updated and GONE as deleted.
     */
    private static final String LISTING = "<request inbox=\"true\"><verifyUpdate><doc id=\"W1\" docTime=\"0\" />"
            + "<doc id=\"GONE\" docTime=\"0\" /></verifyUpdate></request>";

    private String url;
    private MobiContext app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets BiServer choose a free port; the value start returns is used as the port of
        // the URL.
        url = "http://localhost:" + BiServer.start(0) + "/MobileBIService/MessageHandlerServlet";
        app = (MobiContext) RuntimeEnvironment.getApplication();
        // The app gets its connection and product version before any parser is made from it.
        app.setConnDtl(new BOEConnection());
        app.setProductVersion("14.0.0");
    }

    @Test
    public void listingOfALoggedOnUser() throws Exception {
        HttpURLConnection logon = post("message=CredentialsMessage&data=" + URLEncoder.encode(
                "<OnDemandCredentialsMessage username=\"demo\" password=\"demo\" cms=\"localhost\" auth=\"secEnterprise\" />",
                "UTF-8"), null);
        String cookie = logon.getHeaderField("Set-Cookie");
        FolderXMLPullParser parser = new FolderXMLPullParser(app);
        List<DocumentDetail> documents = parser.parseforFolders(post("message=GetMobileDocumentsMessage&data="
                + URLEncoder.encode(LISTING, "UTF-8"), cookie + ";").getInputStream());

        List<String> categories = new ArrayList<>();
        for (CategoryInfo category : parser.getCategoryInfo()) {
            categories.add(category.getName());
        }
        assertTrue(categories.toString(), categories.contains("Sales") && categories.contains("Human Resources"));
        List<String> ids = new ArrayList<>();
        for (DocumentDetail document : documents) {
            ids.add(document.getId() + ":" + document.getType());
        }
        // containsAll ignores order and extra documents. Each entry pairs an id with its type
        // number, so "P1:21" is the PDF P1 of type 21.
        assertTrue(ids.toString(), ids.containsAll(List.of("W1:1", "X1:7", "P1:21", "H1:8", "IN1:1")));
        assertEquals("GONE", parser.getDeletedDocsList().get(0).getDeleteDoc());
        assertEquals("W1", parser.getUpdatedDocsList().get(0).getDocId());
        // An updated flag of "1" marks W1 as changed since its docTime of 0.
        assertEquals("1", parser.getUpdatedDocsList().get(0).getUpdatedFlag());
    }

    @Test
    public void listingWithoutSessionIsTheSessionExpiredError() throws Exception {
        FolderXMLPullParser parser = new FolderXMLPullParser(app);
        parser.parseforFolders(post("message=GetMobileDocumentsMessage&data=" + URLEncoder.encode(LISTING, "UTF-8"),
                null).getInputStream());
        // The server still answers 200 here, as post checks, so the error arrives only in the
        // parsed body.
        assertTrue(parser.getErrorMsg(), parser.getErrorMsg().contains("MOB00931"));
    }

    @Test
    public void listingCutShortIsAnError() throws Exception {
        String cookie = post("message=CredentialsMessage&data=" + URLEncoder.encode(
                "<OnDemandCredentialsMessage username=\"demo\" password=\"demo\" cms=\"localhost\" auth=\"secEnterprise\" />",
                "UTF-8"), null).getHeaderField("Set-Cookie");
        byte[] listing = post("message=GetMobileDocumentsMessage&data=" + URLEncoder.encode(LISTING, "UTF-8"),
                cookie + ";").getInputStream().readAllBytes();
        FolderXMLPullParser parser = new FolderXMLPullParser(app);
        // Only the first half of the bytes is given, so 1000 bytes become the first 500. The
        // parser is expected to record an error rather than throw.
        parser.parseforFolders(new ByteArrayInputStream(listing, 0, listing.length / 2));
        assertNotNull(parser.getErrorMsg());
    }

    private HttpURLConnection post(String body, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // A null cookie sends no Cookie header at all, which makes the request one without a
        // session.
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        return c;
    }
}
