package com.sap.mobi.logger;

/**
 * Logging contract whose levels are ordered by int value; a message passes when its priority is at
 * or above the configured level.
 */
public interface ISDMLogger {
	
	/**
	 * Lowest value, so used as a threshold it lets every priority through.
	 */
	public static final int NONE = 0;
	
	//Enables performance measurements
	public static final int PERFORMANCE = 1;
	
	/**
	 * Keep these values ascending: thresholds compare them numerically, so reordering changes what
	 * gets logged.
	 */
	public static final int VERBOSE = 2;
	
	public static final int DEBUG = 3;
	
	public static final int INFO = 4;
		
	public static final int WARN = 5;
	
	public static final int ERROR = 6;
	
	/**
	 * ASSERT sits one below FATAL, so a FATAL threshold drops asserts.
	 */
	public static final int ASSERT = 7;
	public static final int FATAL = 8;


	/**
	 * 
	 * returns true if the Log object is enabled for logging.
	 */
	public boolean canLog();	
		
	/**
	 * SDMLogger logs these at DEBUG; passing a non-empty caller skips its stack lookup for the
	 * calling point.
	 */
	public void d(String tag, String msg);
	public void d(String tag, String msg, String caller);
	public void d(String tag, String msg, Throwable ex);
	public void d(String tag, String msg, Throwable ex, String caller);

	public void e(String tag, String msg);
	public void e(String tag, String msg, String caller);
	public void e(String tag, String msg, Throwable ex);
	public void e(String tag, String msg, Throwable ex, String caller);
	
	/**
	 * This function output the current log level setting
	 * @return log level
	 */
	public int getLogLevel();
	
	public void i(String tag, String msg);
	public void i(String tag, String msg, String caller);
	public void i(String tag, String msg, Throwable ex);
	public void i(String tag, String msg, Throwable ex, String caller);
	
	//Enables or disables logging full location of calling point. Default is on
	public void logFullLocation(boolean log);
	
	//Returns whether or not SDMLoggers log full stack location for calling points
	public boolean logsFullLocation();
	
	/**
	 * Performance messages use the lowest non-zero priority, so any threshold above PERFORMANCE
	 * drops them.
	 */
	public void p(String tag, String msg);
	public void p(String tag, String msg, String caller);

	/**
	 * Sets up runtime information for the log header. Values that are already set are kept.
	 * @param osVersion : String, operating system version
	 * @param appName : String, name of application
	 * @param appVersion : String, version of application
	 * @param thirdParty : String, 3rd party elements like jars etc.
	 * @param hwVersion : String, HW version
	 * @param user : String, username
	 * @param timezone : String, timezone
	 * @param language : String, language
	 * @param baseUrl : String, base URL
	 */
	public void setHeaderData(String osVersion, String appName, String appVersion, String thirdParty,
			String hwVersion, String user, String timezone, String language, String baseUrl);	
	
	/**
	 * This function can set the log level during runtime.
	 * @param level
	 */
	public void setLogLevel(final int level);
	
	
	public void v(String tag, String msg);
	public void v(String tag, String msg, String caller);
	public void v(String tag, String msg, Throwable ex);
	public void v(String tag, String msg, Throwable ex, String caller);

	public void w(String tag, String msg);
	public void w(String tag, String msg, String caller);
	public void w(String tag, String msg, Throwable ex);
	public void w(String tag, String msg, Throwable ex, String caller);
	/**
	 * Overloads without a message log only the throwable, with a null message.
	 */
	public void w(String tag, Throwable ex);
	public void w(String tag, Throwable ex, String caller);

	/**
	 * Logs at the FATAL level.
	 * @param tag the tag for the log (equivalent to class name)
	 * @param msg the log message
	 */
	public void wtf(String tag, String msg);
	/**
	 * Logs at the FATAL level.
	 * @param tag the tag for the log (equivalent to class name)
	 * @param msg the log message
	 * @param caller A String giving the caller of this function.
	 */
	public void wtf(String tag, String msg, String caller);
	/**
	 * Logs at the FATAL level.
	 * @param tag the tag for the log (equivalent to class name)
	 * @param msg the log message
	 * @param ex A Throwable whose message is logged.
	 */
	public void wtf(String tag, String msg, Throwable ex);
	/**
	 * Logs at the FATAL level.
	 * @param tag the tag for the log (equivalent to class name)
	 * @param msg the log message
	 * @param ex A Throwable whose message is logged.
	 * @param caller A String giving the caller of this function.
	 */
	public void wtf(String tag, String msg, Throwable ex, String caller);
	/**
	 * Logs at the FATAL level.
	 * @param tag the tag for the log (equivalent to class name)
	 * @param ex A Throwable whose message is logged.
	 */
	public void wtf(String tag, Throwable ex);
	/**
	 * Logs at the FATAL level.
	 * @param tag the tag for the log (equivalent to class name)
	 * @param ex A Throwable whose message is logged.
	 * @param caller A String giving the caller of this function.
	 */
	public void wtf(String tag, Throwable ex, String caller);
}
