/*
 * Implements ILog by writing every record to System.err, prefixed with a location name taken from
 * a class name or a given string. canLog always answers true, so all be* queries return true and
 * no severity is ever filtered out; the numeric severities (100 debug, 300 info, 400 warning, 500
 * error, 600 fatal) are passed along but not used by the writers. Each logging method formats the
 * message, either plainly or by substituting "{i}" placeholders, then hands it to writeRecord or,
 * when a Throwable is given, to writeExceptionRecord.
 */
package com.sap.smd.e2e.trace.util;

import java.util.regex.Matcher;

public class DefaultLogger implements ILog {

    /**
     * Fixed at construction and used as the prefix of every formatted message.
     */
    private final String _locationName;

    public DefaultLogger(Class clazz) {
        _locationName = clazz.getName();
    }

    public DefaultLogger(String locationName) {
        _locationName = locationName;
    }

    /**
     * @param severity Severity level
     * @return true if specified severity can be logged
     */
    private boolean canLog( int severity ) {
        // Ignores severity, which is why every level is both reported as enabled and written.
        return true;
    }

    private String getFormattedMessage( String category, String message ) {

        // Unlike the parameterised form, a null category is not skipped here and appears as the
        // text "null".
        return new StringBuffer(_locationName).append(" - ").append(category).append(": ").append(message).toString();
    }

    /**
     * Replaces every literal "{i}" with the text of parms[i], or "null" for a null element, one
     * index at a time. Example: "x={0} y={1}" with {5, null} gives "x=5 y=null". Placeholders
     * without a matching parameter stay as they are. parms must not be null, since its length is
     * read first.
     */
    private String getFormattedMessage( String category, String message, Object[] parms ) {
        StringBuffer sb;

        int num_parms = parms.length;

        for (int i = 0; i < num_parms; i++) {
            String text = parms[i] != null ? parms[i].toString() : "null";
            String pattern = new StringBuffer("\\{").append(i).append("\\}").toString();
            // quoteReplacement keeps "$" and "\" in parameter text literal; without it replaceAll
            // would read them as group references and escapes.
            message = message.replaceAll(pattern, Matcher.quoteReplacement(text));
        }

        sb = new StringBuffer();

        if (category != null) {
            sb.append(_locationName);
            sb.append(" - ");
            sb.append(category);
            sb.append(": ");
        }

        sb.append(message);

        return sb.toString();
    }

    /**
     * The message comes first, then the stack trace on the same stream; error must not be null.
     */
    private void writeExceptionRecord( int severity, String message, Throwable error ) {
        System.err.println(message);
        error.printStackTrace(System.err);
    }

    private void writeRecord( int severity, String message ) {
        System.err.println(message);
    }

    @Override
    public boolean beDebug() {
        return canLog(100);
    }

    @Override
    public boolean beError() {
        return canLog(500);
    }

    @Override
    public boolean beFatal() {
        return canLog(600);
    }

    @Override
    public boolean beInfo() {
        return canLog(300);
    }

    @Override
    public boolean beWarning() {
        return canLog(400);
    }

    @Override
    public void debugT( String category, String message ) {
        if (canLog(100)) {
            writeRecord(100, getFormattedMessage(category, message));
        }
    }

    @Override
    public void debugT( String category, String message, Object parms[] ) {
        if (canLog(100))
            writeRecord(100, getFormattedMessage(category, message, parms));
    }

    @Override
    public void errorT( String category, String message ) {
        if (canLog(500))
            writeRecord(500, getFormattedMessage(category, message));
    }

    @Override
    public void errorT( String category, String message, Object parms[] ) {
        if (canLog(500))
            writeRecord(500, getFormattedMessage(category, message, parms));
    }

    @Override
    public void fatalT( String category, String message ) {
        if (canLog(600))
            writeRecord(600, getFormattedMessage(category, message));
    }

    @Override
    public void fatalT( String category, String message, Object parms[] ) {
        if (canLog(600))
            writeRecord(600, getFormattedMessage(category, message, parms));
    }

    @Override
    public void infoT( String category, String message ) {
        if (canLog(300))
            writeRecord(300, getFormattedMessage(category, message));
    }

    @Override
    public void infoT( String category, String message, Object parms[] ) {
        if (canLog(300))
            writeRecord(300, getFormattedMessage(category, message, parms));
    }

    @Override
    public void reportError( int sev, String category, String message, Throwable error ) {
        // reportError and traceThrowableT produce identical output: the formatted message followed
        // by the stack trace.
        if (canLog(sev))
            writeExceptionRecord(sev, getFormattedMessage(category, message), error);
    }

    @Override
    public void reportError( int sev, String category, String message, Object parms[], Throwable error ) {
        if (canLog(sev))
            writeExceptionRecord(sev, getFormattedMessage(category, message, parms), error);
    }

    @Override
    public void traceThrowableT( int sev, String category, String message, Throwable error ) {
        if (canLog(sev))
            writeExceptionRecord(sev, getFormattedMessage(category, message), error);
    }

    @Override
    public void traceThrowableT( int sev, String category, String message, Object parms[], Throwable error ) {
        if (canLog(sev))
            writeExceptionRecord(sev, getFormattedMessage(category, message, parms), error);
    }

    @Override
    public void warningT( String category, String message ) {
        if (canLog(400))
            writeRecord(400, getFormattedMessage(category, message));
    }

    @Override
    public void warningT( String category, String message, Object parms[] ) {
        if (canLog(400))
            writeRecord(400, getFormattedMessage(category, message, parms));
    }
}
