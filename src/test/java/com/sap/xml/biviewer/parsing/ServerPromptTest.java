/*
 * Starts BiServer on a free port, logs in with a credentials message to get a session cookie, and
 * posts a RefreshReport carrying two prompt answers. It then asks for the document metadata and
 * checks that the prompt's current values are those answers, in the order sent. Each post is
 * form-encoded and its reply is parsed with SAX into the handler the caller passes.
 */
package com.sap.xml.biviewer.parsing;

import static org.junit.Assert.assertEquals;

import biserver.BiServer;

import com.sap.mobi.data.model.DocumentInformation;
import com.sap.mobi.data.model.PromptValue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Prompt answers sent to the replacement BI server (stubs/server) with RefreshReport come back,
 * through the client's DocumentInfoMessageHandler, as the prompt's current values.
 */
public class ServerPromptTest {

    /**
     * Set by the test and read by post, so the login must run before any other message.
     */
    private String url;
    /**
     * Null for the login post, so that request sends no Cookie header.
     */
    private String cookie;

    @Test
    public void refreshedPromptAnswersAreTheCurrentValues() throws Exception {
        // start(0) lets the server choose a port and returns it.
        url = "http://localhost:" + BiServer.start(0) + "/MobileBIService/MessageHandlerServlet";
        // The login reply body is not needed, so a DefaultHandler ignores it while the Set-Cookie
        // header is kept for later posts.
        cookie = post("CredentialsMessage", "<OnDemandCredentialsMessage username=\"demo\" password=\"demo\" cms=\"localhost\""
                + " auth=\"secEnterprise\" />", new DefaultHandler()).getHeaderField("Set-Cookie");

        RefreshResponseHandler refresh = new RefreshResponseHandler();
        post("RefreshReport", "<Document id = \"W2\"><prompts><prompt id=\"P1\" ><values><value>Spain</value>"
                + "<value>Canada</value></values></prompt></prompts></Document>", refresh);
        assertEquals("success", refresh.getRefreshResponce().getStatus());

        DocumentInfoMessageHandler metadata = new DocumentInfoMessageHandler();
        post("GetDocumentMetadata", "<DocumentId id = \"W2\">", metadata);
        DocumentInformation info = metadata.getDocumentInformation();
        assertEquals("success", info.getStatus());
        assertEquals(1, info.getDocType());
        // Index 1 is the second report of the document.
        assertEquals("By Country", info.getReportList().get(1).getReportName());
        PromptValue prompt = info.getParsePromptValue().getPromptValueList().get(0);
        assertEquals("P1", prompt.getPromptId());
        // The answers must come back in the order sent: Spain, then Canada.
        assertEquals(List.of("Spain", "Canada"), prompt.getCurrentValues());
    }

    /** Posts a message as the client's message classes build it and parses the reply with the given handler. */
    private HttpURLConnection post(String message, String xml, DefaultHandler handler) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (cookie != null) {
            // The stored cookie is sent back with a trailing semicolon.
            c.setRequestProperty("Cookie", cookie + ";");
        }
        // Only the XML is URL-encoded, while the message name and other fields go as they are.
        String body = "message=" + message + "&requestSrc=androidphone&data=" + URLEncoder.encode(xml, "UTF-8") + "&lang=en";
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // A status other than 200 fails the test before the reply is parsed.
        assertEquals(200, c.getResponseCode());
        SAXParserFactory.newInstance().newSAXParser().parse(c.getInputStream(), handler);
        // The connection is returned so that the caller can read reply headers such as Set-Cookie.
        return c;
    }
}
