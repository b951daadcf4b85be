package com.sap.mobi.logger;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.sap.mobi.utils.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Singleton logger that appends each accepted entry to one of two rotating files under the app's
 * files directory; entries also pass through a Vector that log() empties on every call.
 */
public final class SDMLogger implements ISDMLogger, ISDMPersistable {

	private static final String SPACE = " ";

	private static final String COLON = ":";
	private static final String BRACKET_CLOSE = ")";
	private static final String BRACKET_OPEN = "(";
	
	private static final String LEVEL_PERF = "PERF";
	private static final String LEVEL_DEBUG = "DEBUG";
	private static final String LEVEL_ASSERT = "ASSERT";
	private static final String LEVEL_VERBOSE = "VERBOSE";
	private static final String LEVEL_INFO = "INFO";
	private static final String LEVEL_WARN = "WARN";
	private static final String LEVEL_ERROR = "ERROR";
	private static final String LEVEL_FATAL = "FATAL";

	private static boolean isLogSet = false;
	
	private boolean logToAndroid = false;

	/**
	 * Whether Loggers log full location of calling point by default.
	 */
	private boolean logFullLocation = true;
	
	
	/**
	 * checkLogSize removes up to this many entries once the list reaches LOGSIZE_THRESHOLD.
	 */
	private final static int LOGSIZE_ROTATE = 200;
	private final static int LOGSIZE_THRESHOLD = 10000;	
	/**
	 * Level read from the "mobiloggerdb" preference; 0 (NONE, also the default) turns off file
	 * output in log().
	 */
	public static int LOGLEVEL_SET;
	/**
	 * Threshold used by log() until getInstance applies the preference value.
	 */
	private int mLogLevel = WARN;
	
	static Context appContext;
	
	
	//Singleton design pattern
	private static SDMLogger loggerInstance = null;
	
	
	
	  /**
	   * Replaces the shared static context, which getLogFile and the preference lookup both use.
	   */
	  public SDMLogger(Context context) {
		    super();
		    appContext = context;
		  }

	/**
	 * Run-time data printed once, ahead of the entries, by SDMLogger.toString().
	 */
	private class LogHeader
	{
		public String osVersion = "";
		public String appName = "";
		public String appVersion = "";
		public String thirdParty = "";
		public String hwVersion = "";
		public String user = "";
		public String timezone = "";
		public String language = "";
		public String baseUrl = "";
		
	
		public String toString()
		{
			String res = "";
			res += "Operating System version: " + osVersion;
			res += "\nApplication name: " + appName;
			res += "\nApplication version: " + appVersion;
			res += "\n3rd-party products: " + thirdParty;
			res += "\nHardware version: " + hwVersion;
			res += "\nUser name: " + user;
			res += "\nTimezone: " + timezone;
			res += "\nLanguage: " + language;
			res += "\nBase URL: " + baseUrl;
			res += "\n\n";
			return res;
		}
	}
	public final class LogEntry {
		
		/** the time when the message occurred */ 
		public long when = -1;
		/** the priority level of the message */
		public int priority = -1;
		/** the tag of the log entry */ 
		public String tag = null;
		/** the message containing the log information */ 
		public String message = null;
		/** the position of the caller of the log function */ 
		public String caller = null;
		/** the thrown exception */
		public Throwable ex = null;
		/** the PID of the calling process (can be compared to other calls in the same process). */ 
		public int PID = 0;
		
		public LogEntry()
		{
			
		}
		
		/**
		 * Convenience constructor to create an entire log entry, being all fields set at once. The time is taken from the current system time. 
		 * 
		 * @param priority, the priority level of the message, being one of the static integers listed above
		 * @param tag, the tag of the log message
		 * @param message, the message of this log item
		 * @param ex, if existing the exception thrown to cause this log
		 * @param caller, the method of the caller or other special position information the user wishes to log.
		 * @param PID, the process ID of the caller
		 */ 
		public LogEntry(int priority, String tag, String message, Throwable ex, String caller, int PID)
		{
			// Setters return this so they can be chained; the timestamp is taken at construction.
			this.setWhen(System.currentTimeMillis())
					 .setPriority(priority)
					 .setTag(tag)
					 .setMessage(message)
					 .setThrowable(ex)
					 .setCaller(caller)
					 .setPID(PID);
		}
		
		//SETTER methods for the various fields of this log object
		public LogEntry setCaller(String caller) {
			this.caller = caller;
			return this;
		}
		public LogEntry setMessage(String message) {
			this.message = message;
			return this;
		}
		public LogEntry setPID(int PID) {
			this.PID = PID;
			return this;
		}
		public LogEntry setPriority(int priority) {
			this.priority = priority;
			return this;
		}
		public LogEntry setTag(String tag) {
			this.tag = tag;
			return this;
		}
		public LogEntry setThrowable(Throwable ex) {
			this.ex = ex;
			return this;
		}
		public LogEntry setWhen(long when) {
			this.when = when;
			return this;
		}

		/**
		 * Returns a string containing the log information in the form:
		 * date time.millis | LEVEL | tag | caller | PID | message [| exception message [| cause message]]
		 *
		 * @return String, containing the formated full information about the log entry
		 */
		@Override
		public String toString()
		{
			String levelName = null;
			StringBuilder sb = new StringBuilder(512);

			Time time = new Time();
			time.set(when);

			// "%F %T" carries only whole seconds; parsing that text back and subtracting gives the
			// milliseconds, e.g. a time 456 ms past the second prints "...:05.456".
			String t1 = time.format("%F %T");
			Time time2 = new Time();
			time2.parse3339(t1.replace(" ", "T"));
			long ms = when - time2.toMillis(true);
			sb.append(t1 + "." + String.format("%03d", ms));
			sb.append(" | ");
			// A priority outside the known levels leaves the level column empty.
			switch(priority) {
				case(PERFORMANCE): levelName = LEVEL_PERF; sb.append(levelName); break;				
				case(DEBUG): levelName = LEVEL_DEBUG; sb.append(levelName);	break;
				case(ASSERT): levelName = LEVEL_ASSERT; sb.append(levelName); break;
				case(VERBOSE): levelName = LEVEL_VERBOSE; sb.append(levelName);	break;
				case(INFO): levelName = LEVEL_INFO; sb.append(levelName); break;
				case(WARN): levelName = LEVEL_WARN; sb.append(levelName); break;
				case(ERROR): levelName = LEVEL_ERROR; sb.append(levelName);	break;
				case(FATAL): levelName = LEVEL_FATAL; sb.append(levelName);	break;				
			}
			sb.append(" | ");
			sb.append(tag);
			sb.append(" | ");
			sb.append(caller);
			sb.append(" | ");
			sb.append(PID);
			sb.append(" | ");
			sb.append(message);
			
			//append exception and its cause
			if (this.ex != null) {
				sb.append(" | ");
				sb.append(this.ex.getMessage());
				
				// if exception has a cause, append it too
				Throwable cause = this.ex.getCause();
				if (cause != null) {
					sb.append(" | ");
					sb.append(cause.getMessage());
				}
			}
			return sb.toString();
			
		}
	}
	
	//Thread safe storage, since log entries may come from any thread
	private volatile Vector<LogEntry> logData = new Vector<LogEntry>();
	private LogHeader header = new LogHeader();
	
	
	/**
	 * Every call re-reads and reapplies the level preference and replaces the shared context, so
	 * the latest caller's context is used.
	 */
	public static synchronized SDMLogger getInstance(Context context) {
		appContext = context;
		if (loggerInstance == null) {
			LOGLEVEL_SET = userPrefLoglevel();
			loggerInstance = new SDMLogger(appContext);
			loggerInstance.setLogLevel(LOGLEVEL_SET);
		} else {
			LOGLEVEL_SET = userPrefLoglevel(); //get the log level from preference
			loggerInstance.setLogLevel(LOGLEVEL_SET);
		}
		return loggerInstance;
	}
	
	/**
	 * Reads through appContext, so appContext must be set before this runs.
	 */
	private static int userPrefLoglevel() {	
		return PreferenceManager.getDefaultSharedPreferences(appContext).getInt("mobiloggerdb", NONE);
	}
	
	
	private void writelog(final String writestring) {
		OutputStreamWriter out = null;
		FileOutputStream fOut = null;
		File logFile = null;
        try {
        	
        	  logFile = getLogFile();
        	  // true opens the file in append mode, so existing content is kept.
        	  fOut = new FileOutputStream(logFile,true); 
			  out = new OutputStreamWriter(fOut, "UTF-8");	        			
        	
          System.getProperty("line.separator");
          out.append(writestring);
          out.append("\r\n");
          
        } catch (FileNotFoundException e2) {
			// Failures are reported to the Android log at ERROR.
			android.util.Log.e(SDMLogger.class.getSimpleName(), "Error in writing myself!", e2);
        } catch (Exception e) {
			android.util.Log.e(SDMLogger.class.getSimpleName(), "Error in writing to a File exception",e);
		}finally{
			// The writer is closed before the underlying stream so its buffered text reaches the
			// file.
			Utility.closeStream(out);		
			Utility.closeStream(fOut);
		}
	}
	
	/**
	 * Picks one of the two rotating log files, deleting the older one when the current one has reached 512 KB.
	 */
	File getLogFile() {
		File logFile1 = null;
		File logFile2 = null;
		
		// Log files live in a "shared" subfolder of the app's files directory, created on demand.
		File d = new File(appContext.getApplicationContext().getFilesDir(), "shared");	
	    if ( !d.exists() ){    	
	    	d.mkdir();
	    }	
		
		logFile1 = new File(d, "mobilogger1");
		logFile2 = new File(d, "mobilogger2");
		
		// With neither file present, writing starts in mobilogger1.
		if (logFile1.exists() || logFile2.exists()) {
			// Only the first file exists: keep using it below 512 KB (524,288 bytes), otherwise
			// start the second.
			if (logFile1.exists() && !logFile2.exists()) {
				if (logFile1.length() < 512 * 1024) 
					return logFile1;
				else
				    return logFile2;	
			}
			else if (logFile1.exists() && logFile2.exists()) {
				// Both exist: append to the newer one until it reaches 512 KB, then delete the
				// older one and reuse its name, so at most two files remain.
				if (logFile2.lastModified() > logFile1.lastModified()) {
					if (logFile2.length() < 512 * 1024)
						return logFile2;
					else
					    logFile1.delete();
					    return logFile1;	
				}
				else {
					if (logFile1.length() < 512 * 1024)
						return logFile1;
					else
					    logFile2.delete();
					    return logFile2;	
				}
			}
			if (logFile2.length() < 512 * 1024)
				return logFile2;
			else
			    return logFile1;
		}
		else
		    return logFile1;	
	}
		
	
	/**
	 * This function returns whether or not a Log will be logged (if executed) or not.<BR>
	 * 
	 * @return the availability of the logging<BR>
	 */
	public boolean canLog()
	{
		// True while the entry list exists; nothing in this class sets it to null.
		return logData != null;
	}


	/**
	 * Removes all LogEntries with a priority below the specified one. 
	 * 
	 * @param priority
	 *            the lowest priority which is supposed to be in this list.
	 */
	public void cleanUp(int priority)
	{
		if(!this.canLog())
		{
			//Log not present. No Cleanup necessary...
			return;
		}
		
		// Matches are collected first and removed afterwards, because removing from the Vector
		// during iteration would fail the iterator.
		Vector<LogEntry> del = new Vector<LogEntry>();
		
		Iterator<LogEntry> it = logData.iterator();
		while(it.hasNext())
		{
			LogEntry le = it.next();
			if(le.priority < priority)
			{
				del.add(le);
			}
		}
		
		if(!del.isEmpty())
		{
			// removeAll compares with equals, which LogEntry does not override, so only these same
			// instances are removed.
			logData.removeAll(del);
		}
	}

	
	public void d (String tag, String msg) {
		log (DEBUG, tag, msg, null, null);
	}

	public void d (String tag, String msg, String caller) {
		log (DEBUG, tag, msg, null, caller);
	}

	public void d (String tag, String msg, Throwable ex) {
		log (DEBUG, tag, msg, ex, null);
	}

	public void d (String tag, String msg, Throwable ex, String caller) {
		log (DEBUG, tag, msg, ex, caller);
	}


	public void e (String tag, String msg) {
		log (ERROR, tag, msg, null, null);
	}

	public void e (String tag, String msg, String caller) {
		log (ERROR, tag, msg, null, caller);
	}

	public void e (String tag, String msg, Throwable ex) {
		log (ERROR, tag, msg, ex, null);
	}

	public void e (String tag, String msg, Throwable ex, String caller) {
		log (ERROR, tag, msg, ex, caller);
	}



	public Enumeration<LogEntry> getLogElements()
	{
		// The enumeration walks the live Vector, not a copy.
		return logData.elements();
	}
	
	public Vector<LogEntry> getLogElements(int priority)
	{
		// Keeps entries at or above the given priority, the opposite of what cleanUp removes.
		Vector<LogEntry> backup = new Vector<LogEntry>();
		for (int i = 0; i < logData.size(); i++)
		{
			LogEntry e = logData.get(i);
			if(e.priority >= priority)
				backup.add(e);
		}
		return backup;
	}
	
	
	/**
	 * Returns a Vector containing all elements of the the log having the given correlationID in the message.
	 * If the correlation ID is null or empty, returns null.
	 */
	public Vector<LogEntry> getLogElementsByCorrelationId(String correlationID)
	{		
		if(correlationID==null || correlationID.equals("")) return null;		
		Vector<LogEntry> ret = new Vector<LogEntry>();
		// Vector methods lock this same object, so holding it keeps the size and indices stable
		// during the scan.
		synchronized(logData)
		{
			int size = logData.size(); 
			for (int i=0; i<size; i++) 
			{
				LogEntry e = logData.get(i);
				if (e.message!=null && e.message.contains(correlationID)) {
					ret.add(e);
				}
			}
		}
		return ret;
	}	
	
	/**
	 * Returns a Vector containing all elements of the the log having the given PID.
	 * @param PID Process ID for synchronizing - if 0 or negative, return null.
	 */
	public Vector<LogEntry> getLogElementsByPID(long PID)
	{	
		// The long argument is compared against the int PID field.
		if(PID==0 || PID < 0 ) return null;  		
		Vector<LogEntry> ret = new Vector<LogEntry>();
		synchronized(logData)
		{
			int size = logData.size(); 
			for (int i=0; i<size; i++) {
				LogEntry e = logData.get(i);
				if (e.PID==PID) {
					ret.add(e);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns a Vector containing all elements of the the log having the given tag.
	 */
	public Vector<LogEntry> getLogElementsByTag(String tag)
	{
		if(tag == null || tag.equals("")) return null; 
		Vector<LogEntry> ret = new Vector<LogEntry>();
		synchronized(logData)
		{
			int size = logData.size(); 
			for (int i=0; i<size; i++) {
				LogEntry e = logData.get(i);
				if ((e.tag != null) && e.tag.equals(tag)) {
					ret.add(e);
				}
			}
		}
		return ret;
	}	
		
	/**
	 * Returns a Vector containing all elements between startTimestamp and endTimestamp.
	 */
	public Vector<LogEntry> getLogElementsByTimeStamp(long startTimeStamp, long endTimeStamp)
	{			
		// Both bounds are inclusive; a reversed range or an end below 1 yields null rather than an
		// empty Vector.
		if(endTimeStamp < startTimeStamp  || endTimeStamp < 1) return null;
		Vector<LogEntry> ret = new Vector<LogEntry>();
		synchronized(logData)
		{
			int size = logData.size(); 
			for (int i=0; i<size; i++) {
				LogEntry e = logData.get(i);
				if ((e.when >= startTimeStamp) && (e.when <= endTimeStamp)) {
					ret.add(e);
				}
			}
		}
		return ret;
	}	

	public final int getLogLevel()
	{
		return mLogLevel;
	}
	
	public void i (String tag, String msg) {
		log (INFO, tag, msg, null, null);
	}
	
	public void i (String tag, String msg, String caller) {
		log (INFO, tag, msg, null, caller);
	}
	
	public void i (String tag, String msg, Throwable ex) {
		log (INFO, tag, msg, ex, null);
	}
	
	public void i (String tag, String msg, Throwable ex, String caller) {
		log (INFO, tag, msg, ex, caller);
	}
	
	/**
	 * Core function of the logger, handling the logging from all methods before. The log will only be handled if the priority is >= the log level of the Logger.
	 * @param priority, the priority level of the message, being one of the static integers listed above
	 * @param tag, the tag of the log message
	 * @param msg, the message of this log item
	 * @param ex, if existing the exception thrown to cause this log
	 * @param caller, the method of the caller or other special position information the user wishes to log.
	 */ 
	public void log (int priority, String tag, String msg, Throwable ex, String caller) {
		if (canLog())
		{

			// Higher values are more severe, so a priority passes when it is at least mLogLevel.
			if(mLogLevel <= priority) {				
				// A caller string is derived only when none, or an empty one, was given; it takes
				// the form " (class:method:line)".
				if ( logFullLocation && (caller == null || caller.equals("") )) {

					// use the stack trace to find the calling point
					StringBuffer strBuff = new StringBuffer(SPACE).append(BRACKET_OPEN);
					StackTraceElement[] stack = new Throwable().fillInStackTrace().getStackTrace();
					// Frame 0 is log() and frame 1 the level method that called it, so frame 2 is
					// that method's caller; a stack of two frames or fewer uses frame 1.
					int callIndex = stack.length <= 2 ? 1 : 2;
					StackTraceElement trace = stack[callIndex];
					String callerName = strBuff.append(trace.getClassName())
					.append(COLON).append(trace.getMethodName())
					.append(COLON).append(trace.getLineNumber())
					.append(BRACKET_CLOSE).toString();
					caller = callerName;
					
				}
		
				// The PID of this process lets entries be grouped through getLogElementsByPID.
				synchronized(logData) {
				logData.add(new LogEntry(priority, tag, msg, ex, caller, android.os.Process.myPid() ));
				
				//write to the log file based on the log level user preference setting
				if (LOGLEVEL_SET != NONE)
				{
					writelog(logData.get(0).toString());
				}
				// Emptied after every entry, so the getters and toString see only entries added
				// since the last clear.
				logData.clear();
				checkLogSize();
				}
			}
		}
	}

	public void logFullLocation(boolean logFullLocation)
	{
		this.logFullLocation = logFullLocation;
	}

	/**
	 * Sets the flag for logging to Android.
	 * 
	 * @param log
	 *            set to true for using Android logging
	 */
	public void logToAndroid(boolean log)
	{
		logToAndroid = log;
	}

	public boolean logsFullLocation()
	{
		return logFullLocation;
	}
	
	public boolean logsToAndroid() {
		return logToAndroid;
	}

	public void p (String tag, String msg) {
		log (PERFORMANCE, tag, msg, null, null);
	}

	public void p (String tag, String msg, String caller) {
		log (PERFORMANCE, tag, msg, null, caller);
	}

	public void setHeaderData(String osVersion, String appName, String appVersion, String thirdParty, String hwVersion, String user, String timezone, String language, String baseUrl)
	{
		// Each header field is set only while still empty and the argument is non-null; the first
		// value supplied wins and later calls cannot change it.
		if(osVersion != null && header.osVersion.equals(""))
		{
			header.osVersion = osVersion;
		}
		if(appName != null && header.appName.equals(""))
		{
			header.appName = appName;
		}
		if(appVersion != null && header.appVersion.equals(""))
		{
			header.appVersion = appVersion;
		}
		if(thirdParty != null && header.thirdParty.equals(""))
		{
			header.thirdParty = thirdParty;
		}
		if(hwVersion != null && header.hwVersion.equals(""))
		{
			header.hwVersion = hwVersion;
		}
		if(user != null && header.user.equals(""))
		{
			header.user = user;
		}
		if(timezone != null && header.timezone.equals(""))
		{
			header.timezone = timezone;
		}
		if(language != null && header.language.equals(""))
		{
			header.language = language;
		}
		if(baseUrl != null && header.baseUrl.equals(""))
		{
			header.baseUrl = baseUrl;
		}		
	}

	public void setLogLevel(int level)
	{
		this.mLogLevel = level;
	}


	public void terminate()
	{
		logData.clear();
	}


	public  synchronized String toString() 
	{
		StringBuffer sb = new StringBuffer();
		// Header first, then one line per held entry.
		sb.append(header.toString());
		int size = logData.size();
		for(int i = 0; i<size; i++)
		{
			sb.append(logData.elementAt(i).toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	public void v (String tag, String msg) {
		log (VERBOSE, tag, msg, null, null);
	}

	public void v (String tag, String msg, String caller) {
		log (VERBOSE, tag, msg, null, caller);
	}

	public void v (String tag, String msg, Throwable ex) {
		log (VERBOSE, tag, msg, ex, null);
	}

	public void v (String tag, String msg, Throwable ex, String caller) {
		log (VERBOSE, tag, msg, ex, caller);
	}

	public void w (String tag, String msg) {
		log (WARN, tag, msg, null, null);
	}

	public void w (String tag, String msg, String caller) {
		log (WARN, tag, msg, null, caller);
	}

	public void w (String tag, String msg, Throwable ex) {
		log (WARN, tag, msg, ex, null);
	}

	public void w (String tag, String msg, Throwable ex, String caller) {
		log (WARN, tag, msg, ex, caller);
	}

	public void w (String tag, Throwable ex) {
		log (WARN, tag, null, ex, null);
	}

	public void w (String tag, Throwable ex, String caller) {
		log (WARN, tag, null, ex, caller);
	}

	@Override
	/**
	 * Persists the log entries into the given writer.
	 * @param bw, the streamwriter into which this Object will persist into
	 */
	public void write(BufferedWriter bw) {
		// Holds the Vector's lock so the entry count stays valid for the whole loop.
		synchronized(logData) {
			int size = logData.size();
			
			try
			{
				bw.write(size);
				for(int i = 0; i<size; i++) {
					String exString = null;
					String causeString = null;
					LogEntry ele = logData.elementAt(i);
					// Timestamp written as decimal text on its own line.
					bw.write(new Long(ele.when).toString());
					bw.newLine();
					bw.write(ele.priority);
					bw.write(ele.tag);
					bw.newLine();
					bw.write(ele.message);
					bw.newLine();
					bw.write(ele.caller);
					bw.newLine();
					bw.write(Integer.toString(ele.PID));
					bw.newLine();
	
					// build exception string and its cause, if it has one
					if (ele.ex!= null) {
						exString = ele.ex.getMessage();
						Throwable cause = ele.ex.getCause();
						if (cause!=null) causeString = cause.getMessage();
					}
					
					// Missing exception or cause messages become empty lines, so every entry keeps
					// the same number of lines after the PID.
					if (exString==null) exString = "";
					bw.write(exString);
					bw.newLine();
					if (causeString==null) causeString = "";
					bw.write(causeString);
					bw.newLine();
				}
			}
			catch (IOException ioe)
			{
				this.e(SDMLogger.class.getSimpleName(), "Error in writing myself!", ioe);
			}
		}
	}

	public void wtf (String tag, String msg) {
		log (FATAL, tag, msg, null, null);
	}

	public void wtf (String tag, String msg, String caller) {
		log (FATAL, tag, msg, null, caller);
	}

	public void wtf (String tag, String msg, Throwable ex) {
		log (FATAL, tag, msg, ex, null);
	}

	public void wtf (String tag, String msg, Throwable ex, String caller) {
		log (FATAL, tag, msg, ex, caller);
	}

	public void wtf (String tag, Throwable ex) {
		log (FATAL, tag, null, ex, null);
	}

	public void wtf (String tag, Throwable ex, String caller) {
		log (FATAL, tag, null, ex, caller);
	}
	
	
	private void checkLogSize()
	{
		synchronized(logData) {
			// Rotation starts only once the list holds LOGSIZE_THRESHOLD (10,000) entries.
			if(logData.size() < LOGSIZE_THRESHOLD)
			{
				//We are below the limit and so there is nothing to clear / "rotate"
				return;
			}
			//we are over the threshold, rotate in a background thread
			Thread thread = new Thread()
			{
				public void run()
				{				
					// Removes indices 200 down to 1, keeping the entry at index 0; going downward
					// means each removal leaves the lower indices still to be removed unchanged.
					for(int i = LOGSIZE_ROTATE; i > 0; i--)
					{
						try {
							// An index past the end throws, which ends the pass early.
							logData.remove(i);
						} catch (IndexOutOfBoundsException e) {
							//the log shrank meanwhile, stop rotating
							return;
						}
					}
				}
			};
			thread.setName("SDMLogger logRotate thread");
			// Runs off the logging thread at minimum priority so callers of log() are not held up
			// by the removals.
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
	}
	
}
