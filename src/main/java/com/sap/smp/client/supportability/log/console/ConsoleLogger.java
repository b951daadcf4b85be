/*
 * Writes client log entries to the Android system log through one shared instance, using the
 * entry's source name as the tag and choosing the Log method from the entry's level. An
 * UnknownHostException attached to the entry is summarized into the message text, and any
 * exception is also passed to the log call so its stack trace is printed.
 */
package com.sap.smp.client.supportability.log.console;

import android.util.Log;

import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;

import java.net.UnknownHostException;

/**
 * Logs client log entries to the console
 *
 */
public class ConsoleLogger {

	private static final String SEP = " | ";
	
	private ConsoleLogger(){
	}

	/**
	 * The holder class is initialized on the first getInstance call, which creates the single
	 * instance lazily and thread-safely through class loading.
	 */
	private static class SingletonHolder {
		private static final ConsoleLogger INSTANCE = new ConsoleLogger();
	}
	
	private String getConsoleMsg(final ClientLogEntry logEntry){
		// Appending "" turns a null message into the text "null" rather than passing null to Log.
		return logEntry.getMessage() + "";
	}

	/**
	 * Returns an instance of the ConsoleLogger
	 * 
	 * @return Instance of ConsoleLogger
	 */
	public static ConsoleLogger getInstance(){
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Logs the message to console
	 * @param logEntry
	 */
	public void log(final ClientLogEntry logEntry){
            ClientLogLevel logLevel = logEntry.getLogLevel();
            String msg = getConsoleMsg(logEntry);
    	    String srcName = logEntry.getSourceName();
    	    Throwable ex = logEntry.getException();
    	    // For example, the message "sync failed" with an exception message "no route" becomes
    	    // "sync failed UnknownHostException no route".
    	    if (ex != null && ex instanceof UnknownHostException) {
            	msg = msg + " " + UnknownHostException.class.getSimpleName();
            	if (ex.getMessage() != null) {
            		msg = msg + " " + ex.getMessage();
            	}
    	    }
    	    if (ex == null) {
               // Only the five listed levels produce output, so any other level is dropped
               // silently. A null level throws NullPointerException at the switch.
               switch(logLevel) {
                   case DEBUG:
                       Log.d(srcName, msg);
                       break;
                   case INFO:
                       Log.i(srcName, msg);
                       break;
                   case WARNING:
                       Log.w(srcName, msg);
                       break;
                   case ERROR:
                   // ERROR and FATAL both fall through to the error priority.
                   case FATAL:                        
                       Log.e(srcName, msg);
                       break;
               }               
            } else {
            	switch(logLevel) {
	                case DEBUG:
	                    Log.d(srcName, msg, ex);                
	                    break;
	                case INFO:
	                    Log.i(srcName, msg, ex);
	                    break;
	                case WARNING:
	                    Log.w(srcName, msg, ex);
	                    break;
	                case ERROR:
	                case FATAL:                        
	                    Log.e(srcName, msg, ex);
	                    break;
	            }                
                          
            }
	}
}
