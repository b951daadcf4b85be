/*
 * Exercises ServiceConnector against a com.sun HttpServer on a free localhost port. Its one
 * handler records the posted body and two request headers, then answers every path with the same
 * gzipped XML. Each test points a connection at url(), posts, and compares what the server
 * received with what getServerResponse() yields; answerStatus lets a test make the server fail.
 * The SMP test drains the main looper until its handler runs. The last test checks the static
 * host-name verifier with a keytool certificate and an SSLSession built as a reflective proxy.
 */
package com.sap.mobi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLSession;

/**
 * A BI message posted through ServiceConnector to a server on this machine, its answer read back
 * from getServerResponse() as the app's threads read it: directly (BOE) and after the handler's
 * message (SMP).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceConnectorTest {

    /**
     * The text every test expects to read back once the connector has unzipped the answer.
     */
    private static final String ANSWER = "<Result status=\"success\"/>";

    private HttpServer server;
    private MobiContext app;
    /**
     * Volatile, since the server's thread writes these fields and the test thread reads them after
     * the post.
     */
    private volatile String receivedBody;
    private volatile String receivedAppConnId;
    private volatile String receivedContentType;
    /**
     * Status sent by answer(), 200 unless a test sets it before posting.
     */
    private volatile int answerStatus = 200;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back from the started server.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Three servlet paths the connector may post to, all answered by the same handler.
        server.createContext("/MobileBIService/MessageHandlerServlet", this::answer);
        server.createContext("/bi/MessageHandlerServlet", this::answer);
        server.createContext("/MOBIServer/MobiConfigurationServlet", this::answer);
        server.start();
        app = (MobiContext) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Answers gzipped, as the client sniffs the gzip magic whatever the headers say. */
    private void answer(HttpExchange exchange) throws IOException {
        // The body is read in full before the answer goes out, so the recorded fields are set by
        // the time the client has its response.
        receivedBody = read(exchange.getRequestBody());
        receivedAppConnId = exchange.getRequestHeaders().getFirst("X-SUP-APPCID");
        receivedContentType = exchange.getRequestHeaders().getFirst("Content-Type");
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(ANSWER.getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/");
        // The length is the compressed size, since the gzip bytes are what gets sent.
        exchange.sendResponseHeaders(answerStatus, zipped.size());
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(zipped.toByteArray());
        }
    }

    private String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    @Test
    public void boeMessageAnswerIsReadFromServerResponse() throws IOException {
        BOEConnection connection = new BOEConnection();
        connection.setMobServer(url());
        app.setConnDtl(connection);

        ServiceConnector connector = ServiceConnector.getInstance(app, true);
        connector.postDataToMobServer("message=GetVersion", 10000);

        // The server gets the message with &lang=en added by the connector.
        assertEquals("message=GetVersion&lang=en", receivedBody);
        assertEquals(ANSWER, read(connector.getServerResponse().getInputStream()));
        // The Set-Cookie value is kept as the first entry of ServiceConnector's static cookie
        // list.
        assertEquals("JSESSIONID=s1; Path=/", ServiceConnector.getCookies().get(0));
    }

    @Test
    public void boeServerErrorLeavesMessageAndNoStream() {
        answerStatus = 500;
        BOEConnection connection = new BOEConnection();
        connection.setMobServer(url());
        app.setConnDtl(connection);

        ServiceConnector connector = ServiceConnector.getInstance(app, true);
        connector.postDataToMobServer("message=GetVersion", 10000);

        // On a non-200 status the response carries a message naming the status, with no input
        // stream.
        assertEquals("Server Response : 500", connector.getServerResponse().getMessage());
        assertNull(connector.getServerResponse().getInputStream());
    }

    /** The import's request for the server list goes out on the connection set up for it, with its headers. */
    @Test
    public void serverListRequestIsSentAsSetUp() throws IOException {
        ServiceConnector connector = new ServiceConnector(true, app);
        // Here the full URL is passed in and no connection detail is set.
        connector.postData(url() + "/MOBIServer/MobiConfigurationServlet?RequestType=ServerList", 10000);

        // The request leaves with the text/xml content type that the connector set up for it.
        assertEquals("text/xml", receivedContentType);
        assertEquals(ANSWER, read(connector.getServerResponse().getInputStream()));
    }

    @Test
    public void smpMessageAnswerReachesHandlerThenServerResponse() throws Exception {
        SMPConnection connection = new SMPConnection();
        connection.setSupServer(url());
        connection.setProxyName("bi");
        connection.setAppId("com.sap.bi");
        connection.setAppConnId("c1");
        connection.setSecurityConfig("sc");
        connection.setUserName("u");
        connection.setUserEnteredPwd("p".toCharArray());
        app.setConnDtl(connection);

        // One-element arrays let the anonymous handler store results for the test. what starts at
        // -1 so the loop can tell the handler has not yet run.
        final int[] what = { -1 };
        final String[] read = new String[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                what[0] = message.what;
                try {
                    // The answer is read from the shared connector's response, not from the
                    // message itself.
                    read[0] = read(ServiceConnector.getInstance(app, false).getServerResponse().getInputStream());
                } catch (IOException e) {
                    read[0] = e.toString();
                }
            }
        };
        // Blocks until the request manager's listener has the answer.
        ServiceConnector.getInstance(app, true).postDataThrouSMP(handler, "message=GetVersion", 10000);
        // Up to 100 rounds of 50 ms, about five seconds. Each round idles the paused main looper
        // so the posted message is delivered.
        for (int i = 0; i < 100 && what[0] < 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(26, what[0]);
        assertEquals(ANSWER, read[0]);
        assertEquals("message=GetVersion&lang=en", receivedBody);
        // The SMP app connection id reaches the server in the X-SUP-APPCID header.
        assertEquals("c1", receivedAppConnId);
    }

    /** A server certificate that names its host only in its common name (keytool adds no alternative names) is taken for that host. */
    @Test
    public void certificateWithoutAlternativeNamesMatchesOnCommonName() throws Exception {
        File store = new File(Files.createTempDirectory("cert").toFile(), "server.p12");
        // keytool runs as a separate process. waitFor makes sure the keystore file exists before
        // it is loaded.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                "-dname", "CN=bi.example.com", "-keystore", store.getPath(), "-storepass", "secret").start().waitFor();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(store), "secret".toCharArray());
        final Certificate[] peer = { keyStore.getCertificate("server") };
        // The proxy answers every method with the certificate array, so getPeerCertificates yields
        // the keytool certificate.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SSLSession.class },
                (proxy, method, args) -> peer);

        assertTrue(ServiceConnector.certHostnameVerifier.verify("bi.example.com", session));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops at end of stream, where read returns -1.
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
