package com.sap.mobile.lib.supportability;

/**
 * Logger of the request libraries. Levels are ordered by value: 1 performance, 2 verbose,
 * 3 debug, 4 info, 5 warn, 6 error; a message is kept when its level is at or above the set one.
 */
public interface ILogger {

	public boolean canLog();

	public void d(String tag, String msg);

	public void d(String tag, String msg, String caller);

	public void d(String tag, String msg, Throwable tr);

	public void d(String tag, String msg, Throwable tr, String caller);

	public void e(String tag, String msg);

	public void e(String tag, String msg, String caller);

	public void e(String tag, String msg, Throwable tr);

	public void e(String tag, String msg, Throwable tr, String caller);

	public int getLogLevel();

	public void i(String tag, String msg);

	public void i(String tag, String msg, String caller);

	public void i(String tag, String msg, Throwable tr);

	public void i(String tag, String msg, Throwable tr, String caller);

	public void logFullLocation(boolean flag);

	public boolean logsFullLocation();

	public void p(String tag, String msg);

	public void p(String tag, String msg, String caller);

	/**
	 * Sets the log header fields; values already set are kept.
	 */
	public void setHeaderData(String osVersion, String appName, String appVersion, String thirdParty,
			String hwVersion, String userName, String timezone, String language, String baseUrl);

	public void setLogLevel(int logLevel);

	public void v(String tag, String msg);

	public void v(String tag, String msg, String caller);

	public void v(String tag, String msg, Throwable tr);

	public void v(String tag, String msg, Throwable tr, String caller);

	public void w(String tag, String msg);

	public void w(String tag, String msg, String caller);

	public void w(String tag, String msg, Throwable tr);

	public void w(String tag, String msg, Throwable tr, String caller);

	public void w(String tag, Throwable tr);

	public void w(String tag, Throwable tr, String caller);
}
