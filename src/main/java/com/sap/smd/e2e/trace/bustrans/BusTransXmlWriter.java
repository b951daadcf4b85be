package com.sap.smd.e2e.trace.bustrans;

import com.sap.smd.e2e.trace.passport.IGuid;
import com.sap.smd.e2e.trace.util.ILog;
import com.sap.smd.e2e.trace.util.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Used to collect information for business transaction xml.
 * 
 */
public final class BusTransXmlWriter {

    /** The date-format in the XML document. */
    public static final String DATEPATTERN_TZ = "dd.MM.yyyy HH:mm:ss.SSS z";
    /**
     * Dateformatter.
     */
    public final DateFormat DATEFORMATTER_TZ = getDateFormat();

    public static final String FIRSTBYTERECEIVEDHEADER = "BTXW_firstByteReceived";
    public static final String FIRSTBYTESENTHEADER = "BTXW_firstByteSent";
    public static final String LASTBYTERECEIVEDHEADER = "BTXW_lastByteReceived";
    public static final String LASTBYTESENTHEADER = "BTXW_lastByteSent";

    /**
     * Creates dateformatter with set timezone UTC.
     */
    private static DateFormat getDateFormat() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATEPATTERN_TZ);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat;
    }

    /**
     * Container for client-traces.
     */
    private class ClientTraceInfo {
        String clientTrace;
        String clientTraceFormat;
        String clientTraceContentType;
    }

    /**
     * Generates (SAX) events used for XML-file-generation.
     */
    private class XmlWriter implements XMLReader {

        private static final String CDATA = "CDATA";

        private static final String AUTO_TRACE_COLLECTION = "autoTraceCollection";
        /** The namespace. */
        private static final String NSU = "";
        /** Document's root tag name. */
        private static final String ROOT = "BusinessTransaction";
        private static final String TA_STEP = "TransactionStep";
        private static final String MESSAGE = "Message";
        private static final String CLIENT_TRACE = "ClientTrace";

        private static final String TIMESTAMP = "x-timestamp";
        private static final String REQUESTLINE = "requestLine";
        private static final String REQHEADER = "requestHeader";
        private static final String REQ_BODY = "requestBody";
        private static final String RESFILE = "responseFile";
        private static final String RESHEADER = "responseHeader";
        private static final String RCVD = "rcvd";
        private static final String SENT = "sent";
        private static final String FIRST_BYTE_RCVD = "firstByteReceived";
        private static final String LAST_BYTE_RCVD = "lastByteReceived";
        private static final String FIRST_BYTE_SENT = "firstByteSent";
        private static final String LAST_BYTE_SENT = "lastByteSent";
        private static final String DURATION = "duration";
        private static final String RETCODE = "returnCode";

        private static final String ADDITIONAL_INFO = "additionalInfo";

        private static final String CLIENT_TYPE = "clientType";

        private ContentHandler _handler;
        private final Attributes EMPTY_ATTS = new AttributesImpl();

        private String _transactionStepId;

        /**
         * Writes data into <tag>data</tag>.
         * 
         * @param tag
         * @param data
         * @throws SAXException
         */
        private void output(final String tag, final String data) throws SAXException {

            _handler.startElement(NSU, tag, tag, EMPTY_ATTS);
            try {
                _handler.characters(data.toCharArray(), 0, data.length());
            } catch (NullPointerException ex) {
                _logger.traceThrowableT(500, "output", "Name: " + tag + " textdata: " + data, ex);
            }
            _handler.endElement(NSU, tag, tag);

        }

        /**
         * Writes a client-trace-tag.
         * 
         * @param fileName
         *            The filename.
         * @param data
         *            Data to be written.
         * @param contentType
         *            The contentType, only written when not null.
         * @param format
         *            The format, only written when not null.
         * @throws SAXException
         */
        private void writeClientTrace(final String fileName, char[] data, String contentType, String format) throws SAXException {
            AttributesImpl atts = new AttributesImpl();
            atts.addAttribute(NSU, "fileName", "fileName", CDATA, fileName);
            if (contentType != null)
                atts.addAttribute(NSU, "content-type", "content-type", CDATA, contentType);
            if (format != null)
                atts.addAttribute(NSU, "format", "format", CDATA, format);
            _handler.startElement(NSU, CLIENT_TRACE, CLIENT_TRACE, atts);
            _handler.characters(data, 0, data.length);
            _handler.endElement(NSU, CLIENT_TRACE, CLIENT_TRACE);
        }

        /**
         * Constructor.
         */
        public XmlWriter() {
        }

        @Override
        public void parse(InputSource input) {
            // Dummy for compatibility
        }

        @Override
        public void parse(String systemId) {
            // Dummy for compatibility
        }

        /**
         * Starts a new business transaction.
         * 
         * @throws SAXException
         */
        public void startBusinessTransaction(final String name, final String startTime, final IGuid id, boolean autoTrace, final String clientType)
                throws SAXException {

            _handler.startDocument();

            AttributesImpl atts = new AttributesImpl();
            atts.addAttribute(NSU, "xmlVersion", "xmlVersion", CDATA, "7.0.20");
            atts.addAttribute(NSU, "name", "name", CDATA, name);
            atts.addAttribute(NSU, "time", "time", CDATA, startTime);
            atts.addAttribute(NSU, "id", "id", CDATA, id.getHex());
            atts.addAttribute(NSU, "clientHost", "clientHost", CDATA, _clientHost);

            if (clientType != null) {
                atts.addAttribute(NSU, CLIENT_TYPE, CLIENT_TYPE, CDATA, clientType);
            }// end of if ()
            _handler.startElement(NSU, ROOT, ROOT, atts);
            if (fullClientTrace != null && !"".equals(fullClientTrace)) {
                writeClientTrace(CLIENT_TRACE, fullClientTrace.toCharArray(), clientTraceContentType, clientTraceFormat);
                fullClientTrace = null;
            }// end of if ()
        }

        /**
         * Ends a business transaction. This is marks the end of the
         * transaction.
         * 
         * @throws SAXException
         */
        public void endBusinessTransaction() throws SAXException {
            _handler.endElement(NSU, ROOT, ROOT);

            _handler.endDocument();
        }

        /**
         * Starts a new transaction step. <br>
         * All messages that are added between a starttransactionStep and an
         * endtransactionStep are treated to belong to this transactionStep.
         * 
         * @param name
         *            Name of the transactionStep.
         * @param startTime
         *            Beginning.
         * @param id
         *            TransactionStepId.
         * @param traceFlags
         *            TraceFlags.
         * @param reqType
         *            Type of request.
         * @throws SAXException
         */
        public void startTransactionStep(final String name, final String startTime, final String id, final String traceFlags, String reqType)
                throws SAXException {
            _transactionStepId = id;

            AttributesImpl atts = new AttributesImpl();
            atts.addAttribute(NSU, "name", "name", CDATA, name);
            atts.addAttribute(NSU, "id", "id", CDATA, _transactionStepId);
            atts.addAttribute(NSU, "time", "time", CDATA, startTime);
            atts.addAttribute(NSU, "traceflags", "traceflags", CDATA, traceFlags);
            atts.addAttribute(NSU, "reqType", "reqType", CDATA, reqType);

            _handler.startElement(NSU, TA_STEP, TA_STEP, atts);
        }

        /**
         * Ends the current transactionStep.
         * 
         * @throws SAXException
         */
        public void endTransactionStep() throws SAXException {
            _handler.endElement(NSU, TA_STEP, TA_STEP);
        }

        /**
         * Adds a message to the XML structure.
         * 
         * @param id
         *            ID of the message. This can also be the sequence-number.
         * @param name
         *            Name of the message.
         * @param dsrGuid
         *            GUID.
         * @param startTime
         *            Beginning of the message.
         * @param duration
         *            Duration of the message.
         * @param responseCode
         *            ResponseCode.
         * @param responseLength
         * @param transmittedLength
         * @throws SAXException
         */
        public void addMessageElement(final int id, final String name, final String dsrGuid, final String startTime, final long duration, String responseCode, final String responseLength,
                final String transmittedLength, String requestLine, String requestHeader, String requestBody, String responseHeader, String responseFile, String additionalInfo, String firstByteSent, String lastByteSent, String firstByteReceived, String lastByteReceived, ClientTraceInfo clientTrace, String protocol)
                throws SAXException {
            /* <Message id="1" name="..." dsrGuid="..." protocol="..."> */
            AttributesImpl messageAtts = new AttributesImpl();
            messageAtts.addAttribute(NSU, "id", "id", CDATA, Integer.toString(id));
            messageAtts.addAttribute(NSU, "name", "name", CDATA, name);
            messageAtts.addAttribute(NSU, "dsrGuid", "dsrGuid", CDATA, dsrGuid);
            messageAtts.addAttribute(NSU, "protocol", "protocol", CDATA, protocol);
            _handler.startElement(NSU, MESSAGE, MESSAGE, messageAtts);

            /* <x-timestamp>07.12.2006 12:41:53.287</x-timestamp> */
            output(TIMESTAMP, startTime);

            /* <duration>368</duration> */
            output(DURATION, Long.toString(duration));

            /* <returnCode>200</returnCode> */
            output(RETCODE, responseCode);

            /* <sent>288</sent> */
            output(SENT, transmittedLength);

            /* <rcvd>1984</rcvd> */
            output(RCVD, responseLength);

            if (firstByteSent != null)
            	output(FIRST_BYTE_SENT, firstByteSent);

            if (lastByteSent != null)
            	output(LAST_BYTE_SENT, lastByteSent);

            if (firstByteReceived != null)
            	output(FIRST_BYTE_RCVD, firstByteReceived);

            if (lastByteReceived != null)
            	output(LAST_BYTE_RCVD, lastByteReceived);

            output(REQUESTLINE, requestLine);

            if (requestHeader != null && requestHeader.length() > 0)
            	output(REQHEADER, requestHeader);

            if (requestBody != null && requestBody.length() > 0)
            	output(REQ_BODY, requestBody);

            if (responseHeader != null && responseHeader.length() >= "xxx".length())
            	output(RESHEADER, responseHeader);

            if (additionalInfo != null)
            	output(ADDITIONAL_INFO, additionalInfo);

            if (clientTrace != null && !"".equals(clientTrace.clientTrace)) {
            	writeClientTrace(CLIENT_TRACE, clientTrace.clientTrace.toCharArray(), clientTrace.clientTraceContentType, clientTrace.clientTraceFormat);
            }

            if (responseFile != null) {
                AttributesImpl atts = new AttributesImpl();
                atts.addAttribute(NSU, "name", "name", CDATA, responseFile);
                _handler.startElement(NSU, RESFILE, RESFILE, atts);
                _handler.endElement(NSU, RESFILE, RESFILE);
            }

            _handler.endElement(NSU, MESSAGE, MESSAGE);

        }

        /**
         * {@inheritDoc}
         * 
         * @see org.xml.sax.XMLReader#setContentHandler(org.xml.sax.ContentHandler)
         */
        @Override
        public void setContentHandler(ContentHandler handler) {
            _handler = handler;
        }

        /**
         * {@inheritDoc}
         * 
         * @see org.xml.sax.XMLReader#getContentHandler()
         */
        @Override
        public ContentHandler getContentHandler() {
            return _handler;
        }

        @Override
        public void setDTDHandler(final DTDHandler arg0) {
            // Implementation not needed
        }

        @Override
        public DTDHandler getDTDHandler() {
            // Implementation not needed
            return null;
        }

        @Override
        public void setEntityResolver(final EntityResolver arg0) {
            // Implementation not needed
        }

        @Override
        public EntityResolver getEntityResolver() {
            // Implementation not needed
            return null;
        }

        @Override
        public void setErrorHandler(final ErrorHandler arg0) {
            // Implementation not needed
        }

        @Override
        public ErrorHandler getErrorHandler() {
            // Implementation not needed
            return null;
        }

        @Override
        public void setFeature(final java.lang.String name, final boolean value) {
            // Implementation not needed
        }

        @Override
        public boolean getFeature(final java.lang.String name) {
            // Implementation not needed
            return false;
        }

        @Override
        public void setProperty(final java.lang.String name, final java.lang.Object value) {
            // Implementation not needed
        }

        @Override
        public java.lang.Object getProperty(final java.lang.String Name) {
            // Implementation not needed
            return null;
        }

    }

    private final XmlWriter _writer = new XmlWriter();
    private ByteArrayOutputStream _xmlOut;
    private static final ILog _logger = LogFactory.getLogger(BusTransXmlWriter.class);
    private String _clientHost = "Mobile SDK Client";
    private boolean isXmlReady = false;
    private int _traceFlag;
    private boolean isBusinessTransactionTracingStarted = false;

    private String fullClientTrace; // Content as text or base64-encoded.
    private String clientTraceContentType = "text/plain";
    private String clientTraceFormat;

    private ITransactionStepResult _pendingTransactionStepResult = null; // first

    // announce TA
    // step (which could
    // be dump) and then
    // its message (which
    // could be droped)
    // placed here

    private static BusTransXmlWriter self = null;

    private BusTransXmlWriter() {
    }

    /**
     * Returns Instance-Variable of the class.
     * 
     * @return Instance-Variable of the class.
     */
    public static BusTransXmlWriter getInstance() {
        if (self == null) {
            self = new BusTransXmlWriter();
        }
        return self;

    }

    private void writeTransactionStepStarted() {

        ITransactionStepResult r = _pendingTransactionStepResult;

        String ts = DATEFORMATTER_TZ.format(new Date(r.getStartTime()));
        try {
            _writer.startTransactionStep(r.getName(), ts, r.getTransactionStepId(), r.getTraceFlagAsString(), r.getRequestType());
        } catch (SAXException ex) {
            _logger.traceThrowableT(500, "writeTransactionStepStarted(...)", "XML Writing end of document failed.", ex);
        }

        // since written now only once
        _pendingTransactionStepResult = null;
    }

    /**
     * Adds the clientTrace on TA Level.
     * 
     * @param trace
     *            The trace as String.
     * @param contentType
     *            The content-type.
     * @param format
     *            The format of the trace.
     */
    public void addFullClientTrace(final String trace, final String contentType, final String format) {
        fullClientTrace = trace;
        if (contentType != null)
            clientTraceContentType = contentType;
        clientTraceFormat = format;
    }

    /**
     * Returns the transactionXML.
     * 
     * @return The transaction XML as byte-array.
     */
    public byte[] getTransactionXML() {
        byte[] out = null;

        if (isXmlReady) {
            try {
                out = _xmlOut.toByteArray();
                _xmlOut.close();
                _xmlOut.flush();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return out;
    }

    /**
     * Signals is business-transaction ready to be traced.
     */
    public boolean isBusinessTransactionTracingStarted() {
        return isBusinessTransactionTracingStarted;
    }

    public void messageFinished(final IMessageResult messageResult) {

        if (_pendingTransactionStepResult != null)
            writeTransactionStepStarted();

        if (messageResult == null) {
            _logger.warningT("messageFinished", "MessageResult is null - skipped");
            return;
        }

        // Collect the data from MessageResult
        String rql = messageResult.getRequestLine();
        String reqHeader = messageResult.getRequestHeader();
        String reqBody = "";  // Not used so far 
        ClientTraceInfo clientTrace = null;
        if (messageResult.getClientTrace() != null) {
            clientTrace = new ClientTraceInfo();
            clientTrace.clientTrace = messageResult.getClientTrace();
            clientTrace.clientTraceContentType = messageResult.getClientTraceContentType();
            clientTrace.clientTraceFormat = messageResult.getClientTraceFormat();
        }
        long duration = messageResult.getDuration();
        String responseCode = Integer.toString(messageResult.getResponseCode());
        String receivedByte = Long.toString(messageResult.getRecBytes());
        String sentByte = Long.toString(messageResult.getSentBytes());
        String protocol = messageResult.getProtocolForBusTransXml();

        String firstByteSent = null;
        String lastByteSent = null;
        String firstByteRcvd = null;
        String lastByteRcvd = null;
        
        if (messageResult.getFirstByteSent() != 0)
        	firstByteSent = DATEFORMATTER_TZ.format(new Date(messageResult.getFirstByteSent()));
        if (messageResult.getLastByteSent() != 0)
        	lastByteSent = DATEFORMATTER_TZ.format(new Date(messageResult.getLastByteSent()));
        
        if (messageResult.getFirstByteRcvd() != 0)
        	firstByteRcvd = DATEFORMATTER_TZ.format(new Date(messageResult.getFirstByteRcvd()));
        if (messageResult.getLastByteRcvd() != 0)
        	lastByteRcvd = DATEFORMATTER_TZ.format(new Date(messageResult.getLastByteRcvd()));
        String startTime = DATEFORMATTER_TZ.format(new Date(messageResult.getStartAll()));

        String resHeader = messageResult.getResponseHeader();
        String resFile = messageResult.getResponseFileName();
        String responseCodeString = messageResult.getResponseCode() + "";       
        String dsrGuid = messageResult.getDsrGuid();
        String additionalInfo = messageResult.getAdditionalInfo();

        // Write the data to the XML output
        try {
            _writer.addMessageElement(messageResult.getIndex(), messageResult.getName(), dsrGuid, startTime, duration, responseCodeString, receivedByte, sentByte, rql, reqHeader, reqBody, resHeader, resFile, additionalInfo, firstByteSent, lastByteSent, firstByteRcvd, lastByteRcvd, clientTrace, protocol);
        } catch (Throwable ex) {
            _logger.traceThrowableT(500, "messageFinished", "XML Writing of message failed.", ex);
        }
    }

    /**
     * Setter for BusinessTransactionTracingOff.
     */
    public void setBusinessTransactionTracingOff() {
        isBusinessTransactionTracingStarted = false;
    }

    /**
     * Setter for BusinessTransactionTracingOn.
     */
    public void setBusinessTransactionTracingOn() {
        isBusinessTransactionTracingStarted = true;
    }

    /**
     * Setter for TraceFlag.
     * @param traceFlag Traceflag (0 == switched on!).
     */
    public void setTraceFlag(int traceFlag) {
        _traceFlag = traceFlag;
    }

    public void transactionFinished(final ITransactionResult result) {
        _logger.infoT("scriptStopped(...)", "entering");
        try {
            _writer.endBusinessTransaction();
            isXmlReady = true;
        } catch (SAXException ex) {
            _logger.traceThrowableT(500, "scriptStopped(...)", "XML Writing end of document failed.", ex);
        }

    }

    public void transactionStarted(final ITransactionResult result) {
        transactionStarted(result, "EEM");
    }

    public void transactionStarted(final ITransactionResult result, String clientType) {
        isXmlReady = false;
        _xmlOut = new ByteArrayOutputStream();
        try {
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            Source source = new SAXSource(_writer, new InputSource());
            Result output = new StreamResult(_xmlOut);
            transformer.transform(source, output);

        } catch (TransformerException ex) {
            _logger.traceThrowableT(500, "scriptStarted(...)", "XMLWriter could not be initialized.", ex);
            return;
        }

        // Get data.
        String ts = DATEFORMATTER_TZ.format(new Date(result.getStartTimestamp()));
        _clientHost = result.getClientHost();

        try {
            _writer.startBusinessTransaction(result.getBusTransName(), ts, result.getBusTransId(), _traceFlag == 0, clientType);
        } catch (SAXException ex) {
            _logger.traceThrowableT(500, "scriptStarted(...)", "XML Writing beginning of document failed.", ex);
        }

    }

    public void transactionStepFinished(final ITransactionStepResult result) {
        if (_pendingTransactionStepResult == null) {
            // the metadata was written (because at leas one message should be
            // within this step).
            try {
                _writer.endTransactionStep();
            } catch (SAXException ex) {
                _logger.traceThrowableT(500, "transactionStepFinished(...)", "XML Writing end of document failed.", ex);
            }
        }
    }

    public void transactionStepStarted(final ITransactionStepResult result) {
        _pendingTransactionStepResult = result;
    }
}
