/*
 * Runs a worker thread that waits for queued requests, sends them over HTTP through a
 * ConnectionFactory, and turns each result into listener callbacks and integer result codes. run
 * polls the request manager every 200 ms and hands queued work to processRequestsFromQueue.
 * makeHttpRequest checks currentRequest, builds its URL, loops over performRequest for redirects,
 * dispatches onError or onSuccess, and passes 401 and 407 challenges to the global authentication
 * listener. performRequest sets the fixed headers, sends the request, wraps the reply in a
 * ResponseImpl, splits multipart batch replies into per-request responses through
 * parseResponseParts, and feeds end-to-end and business-transaction tracing when they are on.
 * Instance fields written by performRequest carry the authentication challenge, content length,
 * reason phrase and response stream to makeHttpRequest and to the returned entity; terminate and
 * finishCurrentRequest stop the loop or the request in flight.
 */
package com.sap.mobile.lib.request;

import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.sdmconnectivity.SUPRoute;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smd.e2e.trace.bustrans.impl.Request;
import com.sap.smd.e2e.trace.bustrans.impl.Response;
import com.sap.smd.e2e.trace.bustrans.impl.TraceController;
import com.sap.smp.client.supportability.E2ETrace;
import com.sap.smp.client.supportability.E2ETraceRequest;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.supportability.TraceInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;

/* package */final class SocketConnectionHandler extends AbstractConnectionHandler {
    /**
     * Sends the HTTP requests; built in the constructor from the same manager, logger and
     * preferences, cleared of headers at the start of every performRequest and closed by
     * terminate.
     */
    protected ConnectionFactory connectionFactory;

    public static final int HOST = 1;

    public static final int PATH = 2;

    public static final int SSL = 3;

    /**
     * Single space used to split the status line of a batch part, to join trace request lines and
     * to cut the scheme off a WWW-Authenticate value.
     */
    private static final String SPC = " ";

    /**
     * Set true when run starts and false by terminate; performRequest checks it both before
     * sending and after the response arrives, so a terminate during a request turns its result
     * into error code 1 instead of a success.
     */
    protected boolean running = false;

    private Timer mTimer;
    /**
     * When true, run counts idle 200 ms sleeps and exits after 900 of them (900 × 200 ms = 180 s)
     * with an empty queue; when false the idle wait never ends by itself.
     */
    private boolean mLetThreadTimeOut;
    /**
     * Cancel flag: set by finishCurrentRequest, cleared at the start of each makeHttpRequest, and
     * read by the retry loop and by performRequest, which then reports error code -1 after a
     * response or 1 after an exception.
     */
    private boolean finishCurrentRequest = false;

    /**
     * Shared by all instances; each constructor increments it and puts the new value in the thread
     * name, so the first handler is named "SocketConnectionHandler #1".
     */
    protected static int instanceCount = 0;

    /**
     * Linear scan that returns false for an empty array; the array must not be null.
     * makeHttpRequest uses it to leave the retry loop once the status is one of
     * expectedStatusCodes.
     */
    private boolean containsCode(final int statusCode, final int[] acceptedStatusCodes) {
        for (int i = 0; i < acceptedStatusCodes.length; i++) {
            if (statusCode == acceptedStatusCodes[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Flattened sub-requests of the current BatchRequest, rebuilt for each 202 batch reply.
     * batchIndex is the cursor parseResponseParts advances, so the Nth application/http part in
     * the body, counting parts inside nested multiparts, is paired with the Nth entry here.
     */
    ArrayList<IRequest> batchRequests;
    int batchIndex;

    /**
     * Walks the pieces of a multipart/mixed body that was already split on its boundary and
     * attaches one ResponseImpl per application/http part to bireturn; a part with any other
     * Content-Type is taken as a nested multipart and parsed recursively. Example: splitting
     * "--b\r\nContent-Type: application/http\r\n...\r\n--b--" on "--b" gives "", the part and
     * "--"; the empty piece is skipped and "--" ends the current level.
     */
    private void parseResponseParts(ResponseImpl bireturn, String[] responseParts) {
        for (int i = 0; i < responseParts.length; i++) {
            // Empty pieces come from text before the first boundary or between two adjacent
            // boundaries.
            if (!responseParts[i].equalsIgnoreCase("")) {
                String part = responseParts[i].trim();
                if (part.equals("--")) {
                    // After trimming, the text after the closing delimiter "--b--" is just "--";
                    // returning ends only the current recursion level, and the caller's loop goes
                    // on with its remaining parts.
                    return;
                }
                // The part needs a CRLF; without one indexOf returns -1 and substring throws,
                // which performRequest's outer catch turns into error code 3.
                String firstL = part.substring(0, part.indexOf("\r\n"));

                if (firstL.startsWith("Content-Type")) {
                    // The value after the first ": " is trimmed, so "Content-Type:
                    // application/http" yields "application/http"; the comparison below ignores
                    // case.
                    String cntLine = firstL.substring(firstL.indexOf(": ") + 1).trim();

                    if (cntLine.equalsIgnoreCase("application/http")) {

                        // Limit 3 gives [part headers, HTTP status line with headers, body], so a
                        // blank line inside the body does not split it; lines[1] must exist, so a
                        // part with no blank line throws here.
                        String[] lines = part.split("\r\n\r\n", 3);
                        String[] headers = lines[1].split("\r\n");

                        BasicHeader[] hdrs = new BasicHeader[headers.length - 1];
                        // Example: "HTTP/1.1 204 No Content" splits into ["HTTP/1.1", "204", "No",
                        // "Content"], giving statusCode 204 and reasonPhrase "No Content " with a
                        // trailing space left by the join loop.
                        String[] statusLineVals = headers[0].trim().split(SPC);
                        int statusCode = Integer.parseInt(statusLineVals[1]);
                        String reasonPhrase = "";
                        for (int v = 2; v < (statusLineVals.length); v++) {
                            reasonPhrase = reasonPhrase + statusLineVals[v] + SPC;
                        }
                        // Each header line must contain ": "; one without it leaves vals[1]
                        // missing and throws ArrayIndexOutOfBoundsException. hdrs holds one slot
                        // per line after the status line.
                        for (int j = 1; j < headers.length; j++) {
                            String[] vals = headers[j].split(": ");
                            hdrs[j - 1] = new BasicHeader(vals[0].trim(), vals[1].trim());
                        }
                        String dataContent = "";
                        // The split stops at three blocks, so a body that itself contains a blank
                        // line is kept whole.
                        if ((lines.length) == 3) {
                            dataContent = lines[2].trim();
                        }

                        // The part's status line is rebuilt as HTTP/1.1 whatever version the part
                        // itself states.
                        ResponseImpl response = new ResponseImpl(new BasicStatusLine(
                                new ProtocolVersion("HTTP", 1, 1), statusCode, reasonPhrase));
                        response.setHeaders(hdrs);

                        final String bodyContentt = dataContent;
                        // Entity over the decoded body text: each getContent call returns a fresh
                        // UTF-8 byte stream, so it can be read more than once, while content type
                        // and encoding are reported as null.
                        HttpEntity httpEntity = new HttpEntity() {

                            @Override
                            public void writeTo(OutputStream outstream) {
                            }

                            @Override
                            public boolean isStreaming() {
                                return false;
                            }

                            @Override
                            public boolean isRepeatable() {
                                return false;
                            }

                            @Override
                            public boolean isChunked() {
                                return false;
                            }

                            @Override
                            public InputStream getContent() throws IOException {
                                int dl = bodyContentt.getBytes("UTF-8").length;
                                return new ByteArrayInputStream(bodyContentt.getBytes("UTF-8"), 0, dl);
                            }

                            @Override
                            public Header getContentType() {
                                return null;
                            }

                            @Override
                            public Header getContentEncoding() {
                                return null;
                            }

                            // Returns the UTF-8 byte count, matching the bytes that getContent
                            // yields.
                            @Override
                            public long getContentLength() {
                                return bodyContentt.getBytes(Charset.forName("UTF-8")).length;
                            }

                            @Override
                            public void consumeContent() {
                            }

                        };
                        response.setEntity(httpEntity);

                        // Pairs this part with the next sub-request; more application/http parts
                        // than sub-requests makes get throw IndexOutOfBoundsException.
                        bireturn.addBatchResponse(batchRequests.get(batchIndex++), response);
                    }
                    // Nested multipart part: split it by its own boundary and parse it recursively.
                    else {
                        String contLin = cntLine;
                        // Takes everything after "boundary=", then cuts at the first ';' or,
                        // failing that, the first space; e.g. "multipart/mixed; boundary=cs_1;
                        // x=y" gives "cs_1". A delimiter at index 0 leaves the value uncut because
                        // i1 stays 0.
                        String bnd = contLin.split("boundary=")[1];

                        int i1 = 0;
                        if (bnd.contains(";")) {
                            i1 = bnd.indexOf(";");
                        } else if (bnd.contains(SPC)) {
                            i1 = bnd.indexOf(SPC);
                        }
                        if (i1 != 0) {
                            bnd = bnd.substring(0, i1);
                        }
                        String bnd1 = "--" + bnd;
                        // Nested parts are separated by "--" plus the nested boundary; the first
                        // piece is the part's own header block, so it is dropped before recursing.
                        String[] brokenParts = part.split(Pattern.quote(bnd1));
                        String[] pts = new String[(brokenParts.length) - 1];
                        System.arraycopy(brokenParts, 1, pts, 0, pts.length);

                        parseResponseParts(bireturn, pts);
                    }

                }
            }
        }
    }

    /**
     * Sends one request to url and returns a state element with an error code, the status code and
     * the wrapped response. Error codes set here: -1 for a 2xx success, 304 or a cancel after the
     * response; 1 for no status, a redirect, a status above 401 or a stopped handler; 3 for
     * network failures and exceptions; 4 for 401; 5 for 400 or a relative URL with no base URL.
     * Synchronized on the same monitor as makeHttpRequest.
     */
    private synchronized IRequestStateElement performRequest(String url) {
        E2ETraceRequest e2eTraceRequest = null;
        TraceInfo traceInfo = null;
        // The E2E trace request is started before the running check and is only used when
        // supportability is on and the trace hands one back.
        boolean isUsingSupportability = RequestSupportabilitySettings.getInstance().isUsingSupportability();
        if (isUsingSupportability) {
            E2ETrace e2eTrace = Supportability.getInstance().getE2ETrace();
            if (e2eTrace != null) {
                e2eTraceRequest = e2eTrace.startRequest();
                if (e2eTraceRequest != null) {
                    traceInfo = e2eTraceRequest.getTraceInfo();
                }
            }
        }

        if (!running) {
            // service not started

            return new RequestStateElement();
        }

        long time = 0;

        // The start time is taken only at log level 1, the only level at which the elapsed time is
        // logged at the end.
        if (logger.getLogLevel() == 1) {
            time = System.currentTimeMillis();
        }

        // Headers left over from the previous request are dropped before this request's headers
        // are set.
        connectionFactory.clearHeaders();

        if (url.startsWith("/")) // -- If a relative url was passed, append base url.
        {
            String baseUrl = requestManager.getConnectivityParameters().getBaseUrl();

            if (logger.getLogLevel() <= 3) {
                if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                    logger.d("Connectivity", "BaseURL:" + baseUrl);
                } else {
                    clientLogger.logDebug("BaseURL:" + baseUrl, traceInfo);
                }
            }

            if (baseUrl == null) {
                // Relative url specified but no base address.
                return new RequestStateElement(5);
            } else {
                String scheme = "http://";

                if (baseUrl.regionMatches(true, 0, "https", 0, 5)) {
                    scheme = "https://";
                }

                String sHost = extractHost(baseUrl);
                url = scheme + sHost + url;
            }
        }

        try {
            connectionFactory.setRequestMethod(currentRequest.getRequestMethod());
        } catch (Exception e) {
            if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                logger.e("Connectivity", "Error in setting request method!", e);
            } else {
                clientLogger.logError("Error in setting request method!", e, traceInfo);
            }

            // A request method the factory rejects ends the request with error code 1 before any
            // header is set.
            return new RequestStateElement(1, e);
        }

        connectionFactory.setConnectionHeader("X-Requested-With", "XMLHttpRequest");

        // Fetch ApplicationId from preferences
        String applicationId = null;
        // The application-id header falls back to "APP.1.0.0.0" when the preference cannot be read
        // as a string, is null or is empty.
        try {
            applicationId = preferences.getStringPreference("SAP_APPLICATIONID_HEADER_VALUE");
        } catch (PreferencesException e) {
            if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                logger.w("Connectivity", "SAP_APPLICATIONID_HEADER_VALUE should always be a String value", e);
            } else {
                clientLogger.logWarning("SAP_APPLICATIONID_HEADER_VALUE should always be a String value", e, traceInfo);
            }
            applicationId = "APP.1.0.0.0";
        }
        if (applicationId == null || applicationId.equals("")) {
            applicationId = "APP.1.0.0.0";
        }
        connectionFactory.setConnectionHeader("X-SAP-applicationId", applicationId);
        connectionFactory.setConnectionHeader("X-SAP-deviceId", emptyValue());

        // Request-specific headers are set after the fixed ones; a null map adds none.
        Map<String, String> headers = currentRequest.getHeaders();
        if (headers != null) {
            for (String key : headers.keySet()) {
                connectionFactory.setConnectionHeader(key, headers.get(key));
            }
        }

        HttpResponse response = null;
        long requestSentAt = 0;
        long requestReceivedAt = 0;

        int rc = 0;

        ResponseImpl returnedResponse = null;
        String resLang = null;
        try {
            if (running) {
                requestSentAt = System.currentTimeMillis();

                StringBuilder requestLine = null;

                // With tracing active, the passport and correlation-ID headers are added and the
                // request line, headers and sent byte count are recorded before sending; a method
                // outside the five mapped ones leaves the request line unset.
                if (isUsingSupportability && e2eTraceRequest != null) {
                    connectionFactory.setConnectionHeader("SAP-PASSPORT", e2eTraceRequest.getPassportHttpHeader());
                    connectionFactory.setConnectionHeader("X-CorrelationID", e2eTraceRequest.getCorrelationIDHttpHeader());

                    requestLine = new StringBuilder();
                    String requestMethod = null;
                    switch (currentRequest.getRequestMethod()) {
                    case IRequest.GET:
                        requestMethod = "GET";
                        break;
                    case IRequest.POST:
                        requestMethod = "POST";
                        break;
                    case IRequest.PUT:
                        requestMethod = "PUT";
                        break;
                    case IRequest.DELETE:
                        requestMethod = "DELETE";
                        break;
                    case IRequest.PATCH:
                        requestMethod = "PATCH";
                        break;
                    default:
                        break;
                    }
                    if (requestMethod != null) {
                        requestLine.append(requestMethod).append(SPC).append(currentRequest.getRequestUrl().toString()).append(SPC)
                                .append("HTTP/1.1");
                        e2eTraceRequest.setRequestLine(requestLine.toString());
                    }

                    e2eTraceRequest.setRequestHeaders(connectionFactory.getConnectionHeaders());
                    if (currentRequest.getData() != null) {
                        e2eTraceRequest.setByteCountSent(currentRequest.getData().length);
                    }
                    e2eTraceRequest.markSending();
                }

                try {

                    if (isUsingSupportability && e2eTraceRequest != null) {
                        e2eTraceRequest.markSent();
                    }

                    // After a successful call by a non-core request while
                    // RequestManager.isOffline() is true, route data is persisted in the
                    // background through saveRoutes.
                    response = connectionFactory.makeRequest(url, currentRequest.getData());

                    if (!currentRequest.isCoreServiceRequest()) {

                        if (RequestManager.isOffline()) {
                            saveRoutes();
                        }
                    }
                } catch (ConnectTimeoutException ce) {
                    // All three connect failures are handled alike: for an offline, non-core,
                    // non-GET request they return error code 3, which makes makeHttpRequest
                    // terminate the handler and return -999; otherwise they are rethrown to the
                    // outer catch, which also yields code 3 but with the exception message.
                    if (RequestManager.isOffline() && !currentRequest.isCoreServiceRequest()
                            && currentRequest.getRequestMethod() != IRequest.GET) {
                        if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                            logger.d("Connectivity", " ignoring ConnectTimeoutException for this request");
                        } else {
                            clientLogger.logDebug(" ignoring ConnectTimeoutException for this request", traceInfo);
                        }

                        return new RequestStateElement(3, ce);
                    } else {
                        throw ce;
                    }
                } catch (UnknownHostException ce) {
                    if (RequestManager.isOffline() && !currentRequest.isCoreServiceRequest()
                            && currentRequest.getRequestMethod() != IRequest.GET) {
                        if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                            logger.d("Connectivity", " ignoring ConnectTimeoutException for this request");
                        } else {
                            clientLogger.logDebug(" ignoring ConnectTimeoutException for this request", traceInfo);
                        }

                        return new RequestStateElement(3, ce);
                    } else {
                        throw ce;
                    }
                } catch (ConnectException ce) {
                    if (RequestManager.isOffline() && !currentRequest.isCoreServiceRequest()
                            && currentRequest.getRequestMethod() != IRequest.GET) {
                        if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                            logger.d("Connectivity", " ignoring ConnectTimeoutException for this request");
                        } else {
                            clientLogger.logDebug(" ignoring ConnectTimeoutException for this request", traceInfo);
                        }

                        return new RequestStateElement(3, ce);
                    } else {
                        throw ce;
                    }
                }

                requestReceivedAt = System.currentTimeMillis();

                rc = 0;
                resLang = null;

                // rc stays 0 when there is no response or no status line, which is later reported
                // as error code 1.
                if (response != null && response.getStatusLine() != null) {
                    resLang = response.getStatusLine().getReasonPhrase();
                    rc = response.getStatusLine().getStatusCode();
                }

                // Built from an empty protocol name and the reply's status and reason, or 0 and
                // null when no status was received.
                returnedResponse = new ResponseImpl(new BasicStatusLine(new ProtocolVersion("", 0, 1),
                        Integer.valueOf(rc), resLang));

                String contentType = "";
                String contentEncoding = "default";

                Header[] headerArray = new Header[] {};
                if (response != null) {
                    headerArray = response.getAllHeaders();
                }
                // Headers are scanned from last to first, so when one repeats, its first
                // occurrence is assigned last and wins.
                for (int j = headerArray.length - 1; j >= 0; j--) {
                    Header h = headerArray[j];

                    String name = h.getName();
                    String value = h.getValue();

                    if (name.equalsIgnoreCase("content-type")) {
                        contentType = value;
                    }

                    if (name.equalsIgnoreCase("content-encoding")) {
                        contentEncoding = value;
                    } else if (name.equalsIgnoreCase("WWW-Authenticate")) {
                        // Captcha challenges are ignored. Example: "Basic realm=\"files\"" sets
                        // authScheme "Basic" and realm "files"; when several quoted strings
                        // appear, the last one becomes the realm. These fields live on the handler
                        // and are read by makeHttpRequest after its loop.
                        if (!value.equalsIgnoreCase("Captcha")) {
                            authenticationRequired = true;
                            authScheme = value.split(SPC, 2)[0];
                            Pattern regex = Pattern.compile("\"([^\"]*)\"");
                            Matcher regexMatcher = regex.matcher(value);
                            while (regexMatcher.find()) {
                                realm = regexMatcher.group(1);
                            }
                        }

                    }
                }

                if (response != null) {
                    // Stored as text: the entity's length, -1 when the entity does not know it, or
                    // "0" without an entity; the trace byte count and the returned entity's
                    // getContentLength both parse this field.
                    contentLength = String.valueOf(response.getEntity() != null ? response.getEntity().getContentLength() : 0);
                    if (response.getEntity() != null) {
                        if (response.getEntity().getContentType() != null) {
                            response.getEntity().getContentType().getValue();
                        }
                    }
                }

                // Receive marks and response headers are recorded once the response object exists,
                // and the trace request is ended before the body is read.
                if (isUsingSupportability && e2eTraceRequest != null && response != null) {
                    e2eTraceRequest.setReturnCode(String.valueOf(response.getStatusLine().getStatusCode()));
                    e2eTraceRequest.markReceiving();
                    e2eTraceRequest.markReceived();
                    if (response != null) {
                        StringBuilder responseHeaders = new StringBuilder();
                        Header[] headers2 = response.getAllHeaders();
                        for (Header nvv : headers2) {
                            responseHeaders.append(nvv.toString()).append("\n");
                        }
                        e2eTraceRequest.setResponseHeaders(responseHeaders.toString());
                    }
                    e2eTraceRequest.setByteCountReceived(Long.valueOf(contentLength));
                    e2eTraceRequest.endRequest();
                }

                String responseBody = "";
                InputStream is = null;

                // A batch response (202) is buffered so that its body can be split into parts.
                if (response != null && response.getEntity() != null && response.getStatusLine().getStatusCode() == 202) {
                    // Reads the whole body into memory in 1024-byte chunks; one copy backs
                    // responseStream and another is decoded as UTF-8 into responseBody for
                    // boundary splitting. Only 202 replies are buffered; others stream straight
                    // from the entity.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    InputStream it = response.getEntity().getContent();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = it.read(buffer)) > -1) {
                        stream.write(buffer, 0, len);
                    }
                    stream.flush();
                    is = new ByteArrayInputStream(stream.toByteArray());
                    ByteArrayInputStream is1 = new ByteArrayInputStream(stream.toByteArray());
                    responseBody = readData(new InputStreamReader(is1, "UTF-8"));
                }

                if (response != null) {
                    // Uses the buffered copy for a 202, the entity stream otherwise, and null when
                    // there is no entity.
                    responseStream = (is != null || response.getEntity() == null) ? is : response.getEntity().getContent();
                    reasonPhrase = response.getStatusLine().getReasonPhrase();
                }

                if (response != null) {
                    returnedResponse.setHeaders(response.getAllHeaders());
                }
                final String ce = contentEncoding;

                // The entity reads the handler fields reasonPhrase, responseStream and
                // contentLength when its methods are called, not values captured now, so a later
                // performRequest changes what an earlier response returns.
                returnedResponse.setEntity(new HttpEntity() {

                    @Override
                    public void writeTo(OutputStream outstream) {
                    }

                    @Override
                    public boolean isStreaming() {
                        return false;
                    }

                    @Override
                    public boolean isRepeatable() {
                        return false;
                    }

                    @Override
                    public boolean isChunked() {
                        return false;
                    }

                    @Override
                    public InputStream getContent() throws IOException {
                        // Reads as many bytes as the reason phrase has characters. Fewer bytes
                        // returns null; a prefix equal to the reason phrase is dropped and the
                        // rest of the stream returned; any other prefix is put back in front
                        // through a SequenceInputStream. Example: with reason "OK" and body
                        // "[1,2]", "[1" is read and returned ahead of ",2]". Each call consumes
                        // the shared stream further.
                        byte[] b = new byte[reasonPhrase.length()];
                        int readCount = responseStream.read(b, 0, reasonPhrase.length());
                        if (readCount != reasonPhrase.length()) {
                            return null;
                        } else {
                            String readStr = new String(b, "UTF-8");
                            if (reasonPhrase.equals(readStr)) {
                                return responseStream;
                            }
                        }
                        return new SequenceInputStream(new ByteArrayInputStream(b), responseStream);
                    }

                    @Override
                    public Header getContentType() {
                        return null;
                    }

                    @Override
                    public Header getContentEncoding() {
                        return new BasicHeader("Content-Encoding", ce);
                    }

                    @Override
                    public long getContentLength() {
                        // Parses the shared contentLength text on each call; a null or non-numeric
                        // value throws NumberFormatException.
                        return new Long(contentLength);
                    }

                    @Override
                    public void consumeContent() {
                    }

                });

                // A 202 is treated as a batch only when currentRequest is a BatchRequest.
                if (response != null && response.getStatusLine().getStatusCode() == 202
                        && currentRequest instanceof BatchRequest) {
                    // Each element of req.requests is either an IRequest or an ArrayList of
                    // IRequest; both are flattened into batchRequests in order, and elements of
                    // other types are skipped.
                    batchRequests = new ArrayList<IRequest>();
                    batchIndex = 0;
                    BatchRequest req = (BatchRequest) currentRequest;

                    for (int j = 0; j < req.requests.size(); j++) {
                        if (req.requests.get(j) instanceof IRequest) {
                            batchRequests.add((IRequest) (req.requests.get(j)));
                        } else if (req.requests.get(j) instanceof ArrayList<?>) {
                            ArrayList<IRequest> nested = (ArrayList<IRequest>) (req.requests.get(j));
                            for (int in = 0; in < nested.size(); in++) {
                                batchRequests.add(nested.get(in));
                            }
                        }
                    }
                    // Only the exact prefix "multipart/mixed; boundary=" (26 characters) is
                    // recognised; e.g. "multipart/mixed; boundary=batch_1" gives the delimiter
                    // "--batch_1". Other spacing leaves the batch parts unparsed.
                    if (contentType.startsWith("multipart/mixed; boundary=")) {
                        String bnd = "--"
                                + contentType.substring((("multipart" + SPC + "mixed; ").length() + ("boundary=").length()));

                        // The IllegalStateException is caught by the outer catch and becomes error
                        // code 3.
                        if (bnd.length() > 1000) {
                            throw new IllegalStateException("Boundary too large: " + bnd);
                        }
                        String tempBody = responseBody != "" ? responseBody : "";
                        String[] mbResponseParts = tempBody.split(Pattern.quote(bnd));
                        parseResponseParts(returnedResponse, mbResponseParts);
                    }
                }

                // Business-transaction tracing builds its own Request and Response records for
                // TraceController; failures while reading the body or recording the step are
                // swallowed, so they do not change the request result.
                if (BusTransXmlWriter.getInstance().isBusinessTransactionTracingStarted()) {
                    Response response1 = new Response();
                    Request request1 = new Request();
                    long firstByteSent = requestSentAt, lastByteReceived = requestReceivedAt;
                    TraceController.getInstance().createStep(request1);
                    Logger.e2eStep++;
                    String e2eRequestContent, e2eResponseBody = "";
                    String requestMetho = null;
                    switch (currentRequest.getRequestMethod()) {
                    case IRequest.GET:
                        requestMetho = "GET";
                        break;
                    case IRequest.POST:
                        requestMetho = "POST";
                        break;
                    case IRequest.PUT:
                        requestMetho = "PUT";
                        break;
                    case IRequest.DELETE:
                        requestMetho = "DELETE";
                        break;
                    case IRequest.PATCH:
                        requestMetho = "PATCH";
                        break;
                    default:
                        requestMetho = "GET";
                        break;
                    }
                    e2eRequestContent = requestMetho + " " + currentRequest.getRequestUrl() + " HTTP/1.1";

                    request1.setContent(e2eRequestContent);
                    request1.setHeaders(currentRequest.getHeaders());

                    // Counts characters of the data decoded as UTF-8, not raw bytes; e.g. the
                    // two-byte "é" counts as 1.
                    long bytesSent =
                            currentRequest.getData() != null ? new String(currentRequest.getData(), Charset.forName("UTF-8")).length()
                                    : 0;
                    request1.setSentBytes(bytesSent);

                    response1.setResponseCode(response != null ? response.getStatusLine().getStatusCode() : 0);

                    // The BTXW timing headers replace the locally measured send and receive times
                    // and are then removed from the response, so the recorded header map does not
                    // hold them. A missing header makes getValue throw, which ends the request
                    // through the outer catch as error code 3.
                    if (response != null) {
                        Header firstByteHeader = response.getFirstHeader("BTXW_firstByteSent");
                        firstByteSent = (new Long(firstByteHeader.getValue()));
                        Header lastByteHeader = response.getFirstHeader("BTXW_lastByteReceived");
                        lastByteReceived = (new Long(lastByteHeader.getValue()));
                        response.removeHeaders("BTXW_firstByteSent");
                        response.removeHeaders("BTXW_lastByteReceived");
                    }
                    Map<String, String> hsList = new HashMap<String, String>();
                    if (response != null) {
                        HeaderIterator hi = response.headerIterator();
                        while (hi.hasNext()) {
                            Header h = hi.nextHeader();
                            hsList.put(h.getName(), h.getValue());
                        }
                    }
                    response1.setHeaders(hsList);

                    long bytesReceived = 0;
                    try {
                        if (response != null) {
                            // An unbuffered stream is read to its end and replaced by an in-memory
                            // copy, so the body stays readable through returnedResponse after
                            // tracing consumed it; the charset falls back to ISO-8859-1.
                            if (is == null && responseStream != null) {
                                byte[] body = EntityUtils.toByteArray(new InputStreamEntity(responseStream, -1));
                                responseStream = new ByteArrayInputStream(body);
                                String charset = EntityUtils.getContentCharSet(response.getEntity());
                                e2eResponseBody = new String(body, charset != null ? charset : "ISO-8859-1");
                            } else {
                                e2eResponseBody = EntityUtils.toString(response.getEntity());
                            }
                        }
                        bytesReceived = e2eResponseBody.length();
                    } catch (Exception e) {
                    }
                    response1.setContent(e2eResponseBody);
                    response1.setReceivedBytes(bytesReceived);

                    try {
                        TraceController.getInstance().addTransactionId(request1, currentRequest.getTransId());
                        TraceController.getInstance().addMessage(request1, response1, firstByteSent, lastByteReceived);
                    } catch (Exception e) {
                    }
                }

                if (response != null) {
                    rc = response.getStatusLine().getStatusCode();
                }

                // Connection was terminated, no response received.
                if (!running) {
                    if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                        logger.d("Connectivity", "SocketConnectionHandler not started.");
                    } else {
                        clientLogger.logDebug("SocketConnectionHandler not started.", traceInfo);
                    }
                    return new RequestStateElement(1);
                }
                // A cancel seen after the response drops the result with error code -1, so
                // makeHttpRequest neither reports an error nor keeps retrying.
                if (finishCurrentRequest) {
                    // Connection was cancelled, no response received.
                    if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                        logger.d("Connectivity", "SocketConnectionHandler had a terminated request.");
                    } else {
                        clientLogger.logDebug("SocketConnectionHandler had a terminated request.", traceInfo);
                    }
                    return new RequestStateElement(-1);
                }

                // Status mapping: 200, 201, 202 and 204 are delivered here through sendOnSuccess,
                // so makeHttpRequest does not call onSuccess for them, and a 202 batch already
                // carries its parsed parts. Codes matched by no branch, such as 203 or 303, keep
                // this default element.
                RequestStateElement returnObject = new RequestStateElement();

                // Handling the response codes.
                if (rc == 200 || rc == 201 || rc == 202 || rc == 204) {
                    // Success...
                    ((RequestManager) requestManager).sendOnSuccess(currentRequest.getListener(), currentRequest, returnedResponse);
                    returnObject.setHttpStatusCode(rc);
                    returnObject.setErrorCode(-1);

                    if (logger.getLogLevel() == 1) {
                        if (response != null) {
                            try {
                                logger.p("Connectivity", "SocketConnectionHandler.performRequest() returns with request size:"
                                        + response.getEntity().getContentLength());

                            } catch (NullPointerException ne) {
                            }
                        }
                    }
                } else if (rc == 0) {
                    // Error during transport.
                    returnObject = new RequestStateElement(1, returnedResponse);
                } else if (rc == 401) {
                    // Authentication is required for the current operation.

                    returnObject = new RequestStateElement(4, returnedResponse, null);

                } else if (rc == 307 || rc == 302 || rc == 301) { // -- Permanent/Temporary Redirect.
                    returnObject = new RequestStateElement(1, returnedResponse, null);
                } else if (rc == 400) {
                    // Bad request.
                    returnObject = new RequestStateElement(5, returnedResponse, null);
                } else if (rc == 304) { // -- Not modified
                    returnObject = new RequestStateElement(-1, returnedResponse);
                    returnObject.setHttpStatusCode(rc);
                } else if (rc > 401) {
                    // Covers 407 and every other status above 401, including all 5xx codes.
                    returnObject = new RequestStateElement(1, returnedResponse, null);
                }
                if (logger.getLogLevel() == 1) {
                    long finishTime = System.currentTimeMillis() - time;
                    logger.p("Connectivity", "SocketConnectionHandler.performRequest() was done in " + finishTime + "ms");
                }

                if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                    logger.d("Connectivity", "performRequest returns with status " + rc);
                } else {
                    clientLogger.logDebug("performRequest returns with status " + rc, traceInfo);
                }

                return returnObject;
            } else // -- if(running)
            {
                return new RequestStateElement();
            }
        } catch (Exception ex) {
            // Any exception reaching here, including rethrown connect failures and parsing errors,
            // becomes error code 3 with its message, or "Unable to reach Backend URL" when it has
            // none; a cancelled request reports code 1 instead.
            if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                logger.e("Connectivity", "Error in making request!", ex);
            } else {
                clientLogger.logError("Error in making request!", ex, traceInfo);
            }

            if (finishCurrentRequest) {
                return new RequestStateElement(1);
            } else {
                String errorLang = ex.getMessage() == null ? "Unable to reach Backend URL" : ex.getMessage();
                return new RequestStateElement(3, returnedResponse, new Exception(errorLang));
            }
        }
    }

    /**
     * Reads the reader to its end in 4096-character chunks and returns the text; the reader is
     * left open.
     */
    private String readData(InputStreamReader stream) throws IOException {

        BufferedReader bufferedReader = new BufferedReader(stream);
        StringBuilder respData = new StringBuilder();

        char[] cbuf = new char[4096];

        int i;
        while ((i = bufferedReader.read(cbuf)) >= 0) {
            respData.append(cbuf, 0, i);
        }
        return respData.toString();
    }

    /**
     * Persists route information on a background thread. Whether the persistence library is
     * present is probed once by reflection and cached in libraryState: LOAD probes and records
     * PRESENT or MISSING, MISSING logs and returns on every later call, PRESENT goes straight to
     * persisting.
     */
    private void saveRoutes() {
        if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
            logger.d("Connectivity", " saveRoutes");
        } else {
            clientLogger.logDebug(" saveRoutes");
        }

        // check once whether the persistence library is present
        if (libraryState == LIBRARY.LOAD) {
            try {
                Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
                libraryState = LIBRARY.PRESENT;
            } catch (ClassNotFoundException e) {
                libraryState = LIBRARY.MISSING;
                if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                    logger.e("Connectivity",
                            "Exception in SocketConnectionHandler.Persistence library is missing. Please add persistence library when offline is enabled. "
                                    + e);
                } else {
                    clientLogger
                            .logDebug("Exception in SocketConnectionHandler.Persistence library is missing. Please add persistence library when offline is enabled. "
                                    + e);
                }
                return;
            }
        } else if (libraryState == LIBRARY.MISSING) {
            if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                logger.e("Connectivity",
                        "Persistence library is missing. Please add persistence library when offline is enabled. ");
            } else {
                clientLogger.logError("Persistence library is missing. Please add persistence library when offline is enabled. ");
            }
            return;
        }

        try {
            // A new thread is started on each call, so the request does not wait for the database
            // write; failures there are only logged.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DBWrapper dbWrapper = new DBWrapper(logger, preferences.getContext(), "ROUTE_MANAGER");
                        dbWrapper.persistRouteManager();
                    } catch (PreferencesException e) {
                        if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                            logger.d("Connectivity", " Unable to save routes" + e);
                        } else {
                            clientLogger.logDebug(" Unable to save routes" + e);
                        }

                    } catch (Exception e) {
                        if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                            logger.e("Connectivity", "Persistence exception in saveRoutes " + e);
                        } else {
                            clientLogger.logError("Persistence exception in saveRoutes " + e);
                        }
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                logger.e("Connectivity", "Persistence exception in saveRoutes " + e);
            } else {
                clientLogger.logError("Persistence exception in saveRoutes " + e);
            }

        }
    }

    /**
     * Finishes the current request.
     */
    public void finishCurrentRequest() {
        // Only sets the flag; the network call in flight is not interrupted, and its result is
        // dropped when performRequest checks the flag after the response or in its exception path.
        finishCurrentRequest = true;
    }

    /**
     * Make the request.
     */
    @Override
    public synchronized int makeHttpRequest() {

        // sanity check for request...
        if (currentRequest == null) {
            // makeHttpRequest sends currentRequest and reports the outcome through its listener.
            // Returns 64000 when the loop ends normally, 64001 for an invalid request, a redirect
            // failure while online, or any 407, 2561 after any 401, and -999 when an offline error
            // stops the handler.
            if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                logger.e("Connectivity", "Request is null!");
            } else {
                clientLogger.logError("Request is null!");
            }

            return 64001;
        } else if ((currentRequest.getListener() == null && !RequestManager.isOffline() && !currentRequest.isCoreServiceRequest())
                || (RequestManager.isOffline() && !currentRequest.isCoreServiceRequest() && requestManager.getListener() == null && currentRequest
                        .getRequestMethod() != IRequest.GET)
                || (RequestManager.isOffline() && !currentRequest.isCoreServiceRequest() && currentRequest.getListener() == null && currentRequest
                        .getRequestMethod() == IRequest.GET)) {
            // Listener rules for non-core requests: online ones need their own listener; offline
            // non-GET ones may use the manager's listener; offline GETs need their own. Core
            // service requests pass without one.
            if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                logger.e("Connectivity", "Request has no listener set!");
            } else {
                clientLogger.logError("Request has no listener set!");
            }

            return 64001;
        } else if (currentRequest.getRequestMethod() != IRequest.GET && RequestManager.isOffline() && !currentRequest.isCoreServiceRequest()
                && requestManager.getListener() != null) {
            // An offline non-GET request takes the manager's listener even when it has one of its
            // own.
            currentRequest.setListener(requestManager.getListener());
            if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                logger.e("Connectivity", "Listener set for the request.");
            } else {
                clientLogger.logError("Listener set for the request.");
            }

        }

        long time = 0;

        if (logger.getLogLevel() == 1) {

            time = System.currentTimeMillis();

        }

        // initialize retry counter...
        int retriesAttempted = 0;

        // Cleared for each call, so a cancel of an earlier request does not stop this one.
        finishCurrentRequest = false;

        String currentURL = currentRequest.getRequestUrl();

        if (currentURL == null) {
            if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                logger.e("Connectivity", "Request url is null!");
            } else {
                clientLogger.logError("Request url is null!");
            }

            return 64001;
        }

        // Language and URL preparation are applied once here; a redirect target goes through
        // prepareUrl only.
        currentURL = appendLanguage(currentURL);

        currentURL = prepareUrl(currentURL);

        if (logger.getLogLevel() <= 3) {
            if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                logger.d("Connectivity", "Request URL:" + currentURL);
            } else {
                clientLogger.logDebug("Request URL:" + currentURL);
            }

        }
        // retriesAttempted < 1 allows a single counted attempt. The 307 branch neither counts nor
        // breaks: the loop requests the response's Location next, until a non-307 status or a cancel.
        int httpResponse = 0;
        IRequestStateElement requestStateElement = null;

        // cycle until we reach the maximum retries...
        while (!finishCurrentRequest && retriesAttempted < 1) {
            // Make request.
            if (currentURL.startsWith("HTTPS")) {
                currentURL = "https" + currentURL.substring(5, currentURL.length());
            }

            requestStateElement = performRequest(currentURL);
            httpResponse = requestStateElement.getHttpStatusCode();

            if (logger.getLogLevel() <= 3) {
                if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                    logger.d("Connectivity", "Request status:" + httpResponse);
                } else {
                    clientLogger.logDebug("Request status:" + httpResponse);
                }

            }

            // -- Redirect.
            if (httpResponse == 307) {
                // A relative Location is resolved against the base URL's scheme and host, as in
                // performRequest. A missing Location header, a null response or a base URL shorter
                // than five characters throws; the error goes to the listener, and offline the
                // handler is also terminated with -999.
                try {
                    currentURL = requestStateElement.getHttpResponse().getFirstHeader("Location").getValue();
                    if (currentURL.startsWith("/")) // -- Relative URL
                    {
                        String baseUrl = requestManager.getConnectivityParameters().getBaseUrl();

                        String scheme = "http://";
                        if (baseUrl.substring(0, 5).equalsIgnoreCase("https")) {
                            scheme = "https://";
                        }

                        String host = extractHost(baseUrl);

                        currentURL = scheme + host + currentURL;
                    }

                    currentURL = prepareUrl(currentURL);
                } catch (Exception e) {
                    if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                        logger.e("Connectivity", "Error", e);
                    } else {
                        clientLogger.logError("Error", e);
                    }

                    IRequestStateElement stateElement = new RequestStateElement(3, e);
                    if (!RequestManager.isOffline()) {
                        currentRequest.getListener().onError(currentRequest, (IResponse) requestStateElement.getHttpResponse(), stateElement);
                        return 64001;
                    } else {
                        if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                            logger.d("Connectivity", " No network connectivity. Terminiating the request execution temporarily.");
                        } else {
                            clientLogger.logDebug(" No network connectivity. Terminiating the request execution temporarily.");
                        }

                        currentRequest.getListener().onError(currentRequest, (IResponse) requestStateElement.getHttpResponse(), stateElement);
                        terminate();
                        return -999;
                    }
                }
            } else {
                // Offline, a non-core, non-GET request that failed with error code 3 stops the
                // handler and returns -999 without calling the listener.
                if (RequestManager.isOffline() && !currentRequest.isCoreServiceRequest()
                        && requestStateElement.getErrorCode() == 3
                        && currentRequest.getRequestMethod() != IRequest.GET) {
                    if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                        logger.d("Connectivity", " Network error. Terminiating the request execution temporarily.");
                    } else {
                        clientLogger.logDebug(" Network error. Terminiating the request execution temporarily.");
                    }

                    terminate();
                    return -999;
                }

                // call the correct response handler...
                if (currentRequest.getListener() != null && requestStateElement.getErrorCode() != -1
                        && requestStateElement.getErrorCode() != 4) {
                    // Errors other than -1 and 4 go to onError and a 304 to onSuccess; 2xx
                    // successes were delivered by performRequest, and a 401 (code 4) is handled
                    // after the loop.
                    currentRequest.getListener().onError(currentRequest, (IResponse) requestStateElement.getHttpResponse(), requestStateElement);
                } else if (currentRequest.getListener() != null && requestStateElement.getErrorCode() == -1
                        && requestStateElement.getHttpStatusCode() == 304) {
                    currentRequest.getListener().onSuccess(currentRequest, (IResponse) requestStateElement.getHttpResponse());
                }

                if (containsCode(httpResponse, expectedStatusCodes)) {
                    // we already got the expected response, so retry is not needed...
                    break;
                }

                // -- increment the retry counter...
                retriesAttempted += 1;
            }

        } // while (!finishCurrentRequest && retriesAttempted < 1)

        // With a recorded challenge and a global authentication listener, realm and scheme are
        // stored on the route for currentURL and the listener is asked for credentials;
        // credentials it returns are applied to currentRequest and the request is sent again by a
        // recursive call whose result is not passed on. Otherwise the request manager is
        // terminated and the error reported. 2561 is returned in every case.
        if (httpResponse == 401) {
            if (authenticationRequired) {
                HttpChannelListeners.Authenticationschema st = new HttpChannelListeners.Authenticationschema();
                st.realm = realm;
                st.schemaName = authScheme;

                SUPRoute route = RouteManager.getRoute(currentURL);

                route.setheaders("realm", realm);
                route.setheaders("schema", authScheme);

                if (RequestManager.authenticationListener != null) {
                    HttpChannelListeners.ICredential cred = RequestManager.authenticationListener.OnAuthenticationFailed(st,
                            requestStateElement.getHttpResponse());
                    if (cred != null) {
                        st.processChallenge(cred, currentRequest);
                        this.makeHttpRequest();
                    }
                } else {
                    this.requestManager.terminate();
                    if (currentRequest.getListener() != null) {
                        currentRequest.getListener().onError(currentRequest, (IResponse) requestStateElement.getHttpResponse(), requestStateElement);
                    }
                }
            } else {
                this.requestManager.terminate();
                if (currentRequest.getListener() != null) {
                    currentRequest.getListener().onError(currentRequest, (IResponse) requestStateElement.getHttpResponse(), requestStateElement);
                }
            }

            return 2561;
        } else if (httpResponse == 407) {
            // A 407 reaches the listener only when a challenge was recorded and a global
            // authentication listener exists; returned credentials are applied to currentRequest.
            // Otherwise the request manager is terminated and onError called.
            if (authenticationRequired && RequestManager.authenticationListener != null) {
                HttpChannelListeners.Authenticationschema st = new HttpChannelListeners.Authenticationschema();
                st.realm = realm;
                st.schemaName = authScheme;

                SUPRoute route = RouteManager.getRoute(currentURL);

                route.setheaders("realm", realm);
                route.setheaders("schema", authScheme);

                // Without an authenticationListener the 407 is reported as failed below. The
                // request is not resent.
                HttpChannelListeners.ICredential cred = RequestManager.authenticationListener.OnAuthenticationFailed(st,
                        requestStateElement.getHttpResponse());
                if (cred != null) {
                    st.processChallenge(cred, currentRequest);
                }
            } else {
                this.requestManager.terminate();
                if (currentRequest.getListener() != null) {
                    currentRequest.getListener().onError(currentRequest, (IResponse) requestStateElement.getHttpResponse(), requestStateElement);
                }
            }

            return 64001;

        }

        if (logger.getLogLevel() == 1) {
            long finishTime = System.currentTimeMillis() - time;
            logger.p("Connectivity", "SocketConnectionHandler.makeHttpRequest() was done in " + finishTime + "ms");
        }

        return 64000;
    }

    /**
     * Names the thread after the instance count and logs its setup; wasModified is kept as
     * modifyingQueue and passed to every hasRequests call in run.
     */
    public SocketConnectionHandler(IRequestManager manager, ILogger serviceLogger, IPreferences preferences, Boolean wasModified) {
        super(manager, serviceLogger, preferences);

        // The static counter is incremented without locking.
        instanceCount++;
        connectionFactory = new ConnectionFactory(serviceLogger, manager, preferences);

        setName("SocketConnectionHandler #" + instanceCount); //$NON-NLS-1$
        StringBuilder message = new StringBuilder();
        message.append("Starting SocketConnectionHandler instance #"); //$NON-NLS-1$
        message.append(instanceCount);
        message.append(" with RequestManager:"); //$NON-NLS-1$
        message.append(manager.toString());
        message.append(" Logger:"); //$NON-NLS-1$
        message.append(serviceLogger.getClass().getName());
        message.append(" Preferences:"); //$NON-NLS-1$
        message.append(preferences == null ? "null!" : preferences.toString()); //$NON-NLS-1$

        if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
            if (logger.getLogLevel() <= 3) {
                logger.d("Connectivity", message.toString());
            }
        } else {
            clientLogger.logDebug(message.toString());
        }
        modifyingQueue = wasModified;
    }

    /**
     * Set true by performRequest when a non-Captcha WWW-Authenticate header arrives;
     * makeHttpRequest reads it with authScheme and realm when deciding how to handle 401 and 407.
     */
    boolean authenticationRequired = false;
    String authScheme = "";
    /**
     * Written by performRequest and read later by the trace byte count and by the getContentLength
     * of the entity it returns.
     */
    String contentLength = null;
    /**
     * Reason phrase of the last reply; the returned entity's getContent uses its length and text
     * to decide how much of responseStream to skip.
     */
    String reasonPhrase = null;
    String realm;
    /**
     * Body stream of the last reply, replaced on each performRequest and read by the entity's
     * getContent.
     */
    InputStream responseStream = null;

    /**
     * Polls the request manager for queued requests and processes them until terminated.
     */
    @Override
    public void run() {
        // Marks the handler running before any request can be taken, since performRequest returns
        // early while running is false.
        running = true;

        while (true) { // -- Busy waiting (tolerating timers)
            int iterate = 0;

            // Sleeps 200 ms at a time while the queue is empty and the handler not stopped;
            // iterate only advances when timeouts are allowed. An interrupt is logged and the wait
            // goes on.
            while (!requestManager.hasRequests(modifyingQueue) && !stopped && iterate < 900) {
                try {
                    sleep(200);

                    if (mLetThreadTimeOut) {
                        iterate++; // -- socket connection time-out
                    }
                } catch (InterruptedException e) {
                    if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                        logger.e("Connectivity", "Socket connection thread InterruptedException", e);
                    } else {
                        clientLogger.logError("Socket connection thread InterruptedException", e);
                    }
                }
            }

            if (stopped) {
                break;
            } else if (mLetThreadTimeOut && iterate >= 900 && !requestManager.hasRequests(modifyingQueue)) {
                break;
            }

            // Drains the queue, returning at once if stopped between requests; afterwards the
            // outer loop starts a new wait with iterate back at 0.
            while (requestManager.hasRequests(modifyingQueue)) {
                if (stopped) {
                    return;
                }
                processRequestsFromQueue();
            }
        } // -- outer "while true" loop
    }

    /**
     * Sets if this thread will time-out after 3 minute of inactivity
     */
    public void setLetThreadTimeOut(boolean letThreadTimeOut) {

        // Read by run on every idle sleep, so the setting can change while the thread waits.
        mLetThreadTimeOut = letThreadTimeOut;
    }

    @Override
    public void terminate() {
        if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
            logger.d("Connectivity", "SocketConnectionHandler is terminating."); //$NON-NLS-1$
        } else {
            clientLogger.logDebug("SocketConnectionHandler is terminating."); //$NON-NLS-1$
        }

        // stopped ends run's loops, and running false makes performRequest report a stopped
        // handler even after a response arrives; a failure to close the factory is only logged.
        // makeHttpRequest also calls this on offline network errors.
        stopped = true;
        running = false;

        try {
            connectionFactory.close();
        } catch (Exception e) {
            if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
                logger.e("Connectivity", "Error closing ConnectionFactory!", e); //$NON-NLS-1$
            } else {
                clientLogger.logError("Error closing ConnectionFactory!", e); //$NON-NLS-1$
            }

        }
    }

    /**
     * Reports the cancel flag of the current or last makeHttpRequest; it stays true until the next
     * call clears it.
     */
    public boolean wasCancelled() {
        return finishCurrentRequest;

    }

}
