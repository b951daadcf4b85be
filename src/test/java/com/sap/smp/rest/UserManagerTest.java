/*
 * Starts a JDK HttpServer on a free local port before each test and drives UserManager
 * registration against it through both the RequestManager and the SDMRequestManager stack.
 * Volatile fields set by a test choose the answer status, whether the answer carries an
 * ApplicationConnectionId, and whether /odata requests are redirected with 307 to a /moved copy of
 * the path. The handler records the method and body of the request it answers, for the asserts.
 * Other tests send a raw request to an INetListener for a 407 answer, clear the default
 * preferences while connected, and check that an async registration fails when the id is missing.
 */
package com.sap.smp.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.preference.PreferenceManager;

import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.request.BaseRequest;
import com.sap.mobile.lib.request.ConnectivityParameters;
import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;
import com.sap.mobile.lib.request.RequestManager;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconnectivity.SDMConnectivityParameters;
import com.sap.mobile.lib.sdmconnectivity.SDMRequestManager;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.mobile.lib.supportability.SDMLogger;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * SMP user registration: UserManager posts through RequestManager to a server on this machine
 * and reads the answer in its listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserManagerTest {

    private HttpServer server;
    /**
     * These fields are volatile because the handler writes or reads them on a server thread while
     * the test thread sets or checks them.
     */
    private volatile String receivedMethod;
    private volatile String receivedBody;
    /**
     * Each test starts with a 201 answer that carries the id "a1b2c3", and may change either
     * before registering.
     */
    private volatile int answerStatus = 201;
    private volatile String answerId = "a1b2c3";
    private volatile boolean moved;
    private static final String CONNECTIONS = "/odata/applications/v1/com.sap.bi/Connections";

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port, which is read back through getAddress().getPort()
        // wherever a URL is built. A backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        HttpHandler connections = exchange -> {
            if (moved && exchange.getRequestURI().getPath().startsWith("/odata")) {
                exchange.getResponseHeaders().add("Location", "http://localhost:" + server.getAddress().getPort() + "/moved" + CONNECTIONS);
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(307, -1);
                exchange.close();
                return;
            }
            // Only requests that get the Atom entry are recorded, never the redirect itself.
            receivedMethod = exchange.getRequestMethod();
            receivedBody = read(exchange.getRequestBody());
            byte[] answer = ("<entry xmlns=\"http://www.w3.org/2005/Atom\""
                    + " xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\""
                    + " xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">"
                    + "<content type=\"application/xml\"><m:properties>"
                    + (answerId == null ? "" : "<d:ApplicationConnectionId>" + answerId + "</d:ApplicationConnectionId>")
                    + "<d:DeviceType>Android</d:DeviceType></m:properties></content></entry>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/atom+xml");
            // The 407 answer adds an authenticate challenge and still sends the same Atom body.
            if (answerStatus == 407) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"proxy\"");
            }
            // The body is sent with its exact length for every status, so error answers also carry
            // the entry.
            exchange.sendResponseHeaders(answerStatus, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        };
        // The same handler serves the original path and the /moved copy, so a redirected request
        // reaches it too.
        server.createContext(CONNECTIONS, connections);
        server.createContext("/moved" + CONNECTIONS, connections);
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, and it is stopped after each test.
        server.stop(0);
    }

    /**
     * Builds the UserManager on the plain RequestManager stack, pointed at this test's server.
     */
    private UserManager userManager() {
        Application app = RuntimeEnvironment.getApplication();
        Logger logger = new Logger();
        RequestManager requestManager = new RequestManager(logger, new Preferences(app, logger),
                new ConnectivityParameters(), 1);
        ClientConnection connection = new ClientConnection(app, "com.sap.bi", null, null, requestManager);
        // The profile holds only the scheme, host and port, and the Connections path is added by
        // the code under test.
        connection.setConnectionProfile("http://localhost:" + server.getAddress().getPort());
        return new UserManager(connection);
    }

    /**
     * Same as userManager but built on the SDM classes, so redirects are checked on both stacks.
     */
    private UserManager sdmUserManager() {
        Application app = RuntimeEnvironment.getApplication();
        SDMLogger logger = new SDMLogger();
        SDMRequestManager requestManager = new SDMRequestManager(logger, new SDMPreferences(app, logger),
                new SDMConnectivityParameters(), 1);
        ClientConnection connection = new ClientConnection(app, "com.sap.bi", null, null, requestManager);
        connection.setConnectionProfile("http://localhost:" + server.getAddress().getPort());
        return new UserManager(connection);
    }

    /**
     * The timeout makes a hang or a redirect loop fail the test instead of blocking the run.
     */
    @Test(timeout = 30000)
    public void registrationFollowsATemporaryRedirect() throws Exception {
        moved = true;
        UserManager userManager = userManager();

        // registerUser(true) has returned with the id set, since the id is checked right after it.
        assertTrue(userManager.registerUser(true));
        assertEquals("a1b2c3", userManager.getApplicationConnectionId());
    }

    @Test(timeout = 30000)
    public void registrationThroughTheSdmStackFollowsATemporaryRedirect() throws Exception {
        moved = true;
        UserManager userManager = sdmUserManager();

        assertTrue(userManager.registerUser(true));
        assertEquals("a1b2c3", userManager.getApplicationConnectionId());
    }

    @Test
    public void registrationReadsConnectionIdFromServerAnswer() throws Exception {
        UserManager userManager = userManager();

        assertTrue(userManager.registerUser(true));

        // The recorded method and body show that the answered request was a POST carrying the
        // device type.
        assertEquals("POST", receivedMethod);
        assertTrue(receivedBody, receivedBody.contains("<d:DeviceType>Android</d:DeviceType>"));
        assertEquals("a1b2c3", userManager.getApplicationConnectionId());
        assertTrue(userManager.isUserRegistered());
    }

    @Test
    public void refusedRegistrationThrowsWithHttpStatus() {
        // The 403 answer must surface as an SMPException whose error code is that HTTP status, and
        // leave the user unregistered.
        answerStatus = 403;
        UserManager userManager = userManager();
        try {
            userManager.registerUser(true);
            fail("a 403 answer must fail the registration");
        } catch (SMPException e) {
            assertEquals(403, e.getErrorCode());
        }
        assertFalse(userManager.isUserRegistered());
    }

    @Test
    public void proxyRefusalReachesTheListenerWithItsAnswer() throws Exception {
        answerStatus = 407;
        Application app = RuntimeEnvironment.getApplication();
        Logger logger = new Logger();
        // The listener runs on another thread, so answers are passed back through a blocking
        // queue.
        BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
        BaseRequest request = new BaseRequest();
        request.setRequestUrl("http://localhost:" + server.getAddress().getPort() + CONNECTIONS);
        request.setRequestMethod(IRequest.POST);
        // An empty body is enough, as only the answer's status is checked.
        request.setData(new byte[0]);
        request.setListener(new INetListener() {
            public void onError(IRequest r, IResponse response, IRequestStateElement state) {
                // A null response is recorded as the text "no answer", so it fails the 407 assert
                // instead of throwing in the listener.
                answers.add(response == null ? "no answer" : response.getStatusLine().getStatusCode());
            }
            public void onSuccess(IRequest r, IResponse response) {
                answers.add("success");
            }
        });
        new RequestManager(logger, new Preferences(app, logger), new ConnectivityParameters(), 1).makeRequest(request);

        // The first answer must come within 20 seconds and be 407.
        assertEquals(407, answers.poll(20, TimeUnit.SECONDS));
        // Any further answers are drained with a three-second wait each and must also be 407. The
        // loop ends when a wait times out and poll returns null.
        for (Object answer; (answer = answers.poll(3, TimeUnit.SECONDS)) != null;) {
            assertEquals(407, answer);
        }
    }

    @Test
    public void clearingTheDefaultPreferencesWhileConnectedSucceeds() {
        UserManager userManager = userManager();

        // The commit must succeed while a connection is set up, and the manager must then still
        // report the user as not registered.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().clear().commit());
        assertFalse(userManager.isUserRegistered());
    }

    @Test
    public void asyncRegistrationWithoutIdFailsAfterEarlierSuccess() throws Exception {
        UserManager userManager = userManager();
        // A first synchronous registration succeeds with the id, so the failure below comes only
        // from the missing id.
        assertTrue(userManager.registerUser(true));
        // Later answers leave out the ApplicationConnectionId element.
        answerId = null;
        BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
        // The listener keeps only the state and the code, which the asserts below check.
        userManager.setUserRegistrationListener((state, connection, code, message) ->
                results.add(new Object[] {state, code}));

        // With false, registerUser returns true at once, and the outcome arrives through the
        // listener.
        assertTrue(userManager.registerUser(false));

        Object[] result = results.poll(20, TimeUnit.SECONDS);
        assertEquals(SMPClientListeners.ISMPUserRegistrationListener.State.FAILURE, result[0]);
        // The failure carries the code 70003, not an HTTP status.
        assertEquals(70003, result[1]);
    }

    /**
     * Reads the request body to its end in 4096-byte chunks and decodes it as UTF-8. The loop
     * stops when read returns 0 or -1.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
