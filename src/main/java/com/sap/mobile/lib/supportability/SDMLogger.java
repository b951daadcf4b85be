/*
 * Keeps an in-memory log of prioritized entries for an Android app and can also mirror them to the
 * Android system log. Each level method (d, e, i, v, w, wtf, p) forwards to log. log filters by
 * the current level and fills in a caller location from the stack when none is given. It then
 * appends a LogEntry to the shared logData vector and asks checkLogSize to trim the oldest entries
 * once the size reaches a threshold. Query methods filter logData under its lock, write and read
 * carry it through a line-based text format read back in the order it was written, and toString
 * renders a header block followed by one line per entry.
 */
package com.sap.mobile.lib.supportability;

import android.text.format.Time;
import android.util.Log;

import com.sap.mobile.lib.sdmpersistence.ISDMPersistable;
import com.sap.smp.client.version.common.ComponentVersion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * In-memory implementation of ISDMLogger.
 * 
 * @see com.sap.mobile.lib.supportability.ISDMLogger
 */
final public class SDMLogger implements ISDMPersistable, ISDMLogger {
	/**
	 * Once logData holds this many entries, checkLogSize starts a trim; LOGSIZE_ROTATE is how many
	 * of the oldest entries one trim removes, so a log of 10000 drops to about 9800.
	 */
	private static final int LOGSIZE_THRESHOLD = 10000;
	private static final int LOGSIZE_ROTATE = 200;
	
	private static final String SPACE = " ";
	private static final String COLON = ":";
	
	private static final String TAG = SDMLogger.class.getName();
	
	public static int e2eStep = 0;
	public static int passportTraceLevel = 2697;
	
	static {
		// Runs once when the class loads and writes the component version info to the Android log,
		// independent of any logger instance.
		Log.i(TAG, ComponentVersion.getAllInfo());
	}

	/**
	 * Fields are public and are read directly by the queries, write and toString; priority uses
	 * the Android Log constants plus 1 for performance and 8 for fatal.
	 */
	public final class LogEntry {
		public long when;
		public int priority;
		public String tag;
		public String message;
		public String caller;
		public Throwable ex;
		public int PID;
		
		/**
		 * The -1 time and priority mark an entry not yet filled in; read builds entries this way
		 * and then sets each field from the stream.
		 */
		public LogEntry() {
			when   = -1;
			priority = -1;
			tag = null;
			message = null;
			caller = null;
			ex = null;
			PID = 0;
		}

		/**
		 * Stamps the entry with the current wall-clock time; every entry stored by log is built
		 * through this constructor.
		 */
		public LogEntry(int priority, String tag, String message, Throwable ex, String caller, int pid) {
			this.setWhen(System.currentTimeMillis()).setPriority(priority).setTag(tag).setMessage(message).setThrowable(ex).setCaller(caller).setPID(pid);
		}
		
		public LogEntry setCaller(String caller) {
			this.caller = caller;
			return this;
		}
		
		public LogEntry setMessage(String message) {
			this.message = message;
			return this;
		}
		
		public LogEntry setPID(int pid) {
			this.PID = pid;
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
	
		@Override
		public String toString() {
			StringBuilder result = new StringBuilder(512);
			
			// Formats the time to whole seconds, parses that text back to milliseconds and takes
			// the difference as the millisecond part; for an entry 123 ms past a second the round
			// trip gives diff 123 and the stamp ends in .123.
			Time time = new Time();
			time.set(when);
			
			String since1970 = time.format("%F %T");
			
			time = new Time();
			time.parse3339( since1970.replace( SPACE, "T" ) );
			long start1970millies = time.toMillis( true );
			
			long diff = when - start1970millies;

			result.append( since1970 + "." + String.format("%03d", diff ) );

			result.append(" | ");

			// Maps the numeric priority back to its label; a value outside the listed cases adds
			// no label, leaving two separators side by side.
			switch(priority) {
			case Log.ASSERT:
				result.append("ASSERT");
				break;
			case Log.DEBUG:
				result.append("DEBUG");
				break;
			case Log.ERROR:
				result.append("ERROR");
				break;
			case 8: // fatal
				result.append("FATAL");
				break;
			case Log.INFO:
				result.append("INFO");
				break;
			case 1: // performance
				result.append("PERF");
				break;
			case Log.VERBOSE:
				result.append("VERBOSE");
				break;
			case Log.WARN:
				result.append("WARN");
				break;
			}
			
			result.append(" | ");
			
			// A null tag, caller or message appears as the text null, since StringBuilder.append
			// prints null that way.
			result.append(tag);
			
			result.append(" | ");
			
			result.append(caller);
			
			result.append(" | ");
			
			result.append(PID);

			result.append(" | ");
			
			result.append(message);
			
			// Only the messages of the throwable and its direct cause are shown, not their types
			// or stack traces.
			if(ex!=null) {
				result.append(" | ");
				result.append(ex.getMessage());
				Throwable cause = ex.getCause();
				if(cause!=null) {
					result.append(" | ");
					result.append(cause.getMessage());
				}
			}
			
			return result.toString();
		}
	}
	
	/**
	 * Metadata printed ahead of the entries by SDMLogger.toString; every field starts empty, which
	 * setHeaderData treats as not yet set.
	 */
	private class LogHeader {
		public String osVersion;
		public String appName;
		public String appVersion;
		public String thirdParty;
		public String hwVersion;
		public String user;
		public String timezone;
		public String language;
		public String baseUrl;
		
		private LogHeader() {
			osVersion = "";
			appName = "";
			appVersion = "";
			thirdParty = "";
			hwVersion = "";
			user = "";
			timezone = "";
			language = "";
			baseUrl = "";
		}
		
		@Override
		public String toString() {
			return "Operating System version: " + osVersion + "\n"
					+ "Application name: " + appName + "\n"
					+ "Application version: " + appVersion + "\n"
					+ "3rd-party products: " + thirdParty + "\n"
					+ "Hardware version: " + hwVersion + "\n"
					+ "User name: " + user + "\n"
					+ "Timezone: " + timezone + "\n"
					+ "Language: " + language + "\n"
					+ "Base URL: " + baseUrl + "\n\n";
		}
	}
	
	private final LogHeader header;
	
	private static final String LEVEL_ASSERT = "ASSERT";
	private static final String LEVEL_DEBUG = "DEBUG";
	private static final String LEVEL_ERROR = "ERROR";
	private static final String LEVEL_FATAL = "FATAL";
	private static final String LEVEL_INFO = "INFO";
	private static final String LEVEL_PERF = "PERF";
	private static final String LEVEL_VERBOSE = "VERBOSE";
	private static final String LEVEL_WARN = "WARN";
	
	private static final String BRACKET_OPEN = "(";
	private static final String BRACKET_CLOSE = ")";
	
	/**
	 * When true, log also forwards each call to the Android system log; off by default.
	 */
	private boolean logToAndroid = false;
	/**
	 * When true, log derives a location from the stack for calls that pass no caller.
	 */
	private boolean logFullLocation = true;

	/**
	 * Minimum priority kept in memory; with the default ERROR (6) only ERROR, ASSERT (7) and fatal
	 * (8) entries are stored, and performance entries (1) need a level of 1 or less.
	 */
	private int mLogLevel = android.util.Log.ERROR;
	/**
	 * Shared store of entries in insertion order, oldest at index 0; the queries, cleanUp, read,
	 * write and toString lock on this vector.
	 */
	private volatile Vector<LogEntry> logData;
	/**
	 * Guarded by the logData lock; set while a trim thread runs so that further calls past the
	 * threshold don't start another one.
	 */
	private boolean logRotateRunning = false;
	
	/**
	 * Replaces CR and LF with spaces so a text field occupies exactly one line in the format write
	 * produces and read expects.
	 */
	private static String oneLine(String s) {
		return s.replace('\r', ' ').replace('\n', ' ');
	}
	
	public SDMLogger() {
		logData = new Vector<LogEntry>(); 
		header = new LogHeader();
	}
	
	private void checkLogSize() {
		synchronized(logData) {
			// Runs after every stored entry; at 10000 entries with no trim running it starts one,
			// while at 10001 during a running trim it does nothing.
			if(logData.size() >= LOGSIZE_THRESHOLD && !logRotateRunning) {	
				Thread logRotate = new Thread() {
					@Override
					public void run() {
						// Removes indices 199 down to 0, the 200 oldest entries; going from the
						// top down keeps the lower indices still to be removed in place. The
						// removes run outside the block's lock, so logging continues meanwhile,
						// each single remove being synchronized by Vector itself.
						int i=LOGSIZE_ROTATE-1;
						while( i>=0 ) {
							try { 
								logData.remove(i);
								i--;
							} catch( IndexOutOfBoundsException e ) {
								break;
							}
						}
						// Reset under the same lock that checkLogSize reads it with, so a later
						// call sees the trim as finished.
						synchronized(logData) { logRotateRunning = false; }
					}
				};
				logRotate.setName( "SDMLogger logRotate thread" );
				logRotate.setPriority( Thread.MIN_PRIORITY );
				logRotateRunning = true;
				logRotate.start();
			}
		}		
	}
	
	@Override
	public boolean canLog() {
		return (logData!=null);
	}

	/**
	 * Drops every entry whose priority is below level; level 5 (WARN) removes VERBOSE, DEBUG, INFO
	 * and performance entries. Matches are collected first and removed afterwards, because
	 * removing from logData while iterating it would fail the iterator.
	 */
	public void cleanUp( int level ) {
		if( !canLog() ) return;

		synchronized (logData) {
		Iterator <LogEntry> iter = logData.iterator();
		Vector<LogEntry> removeVector = new Vector<LogEntry>(); 
		while( iter.hasNext() ) {
			LogEntry entry = iter.next();
			if( entry.priority < level ) 
				removeVector.add( entry );
		}
		if( !removeVector.isEmpty() ) {
			logData.removeAll( removeVector );
		}
		}
	}

	@Override
	public void d(String tag, String msg) {
		log(Log.DEBUG, tag, msg, null, null);
	}

	@Override
	public void d(String tag, String msg, String caller) {		
		log(Log.DEBUG, tag, msg, null, caller);
	}

	@Override
	public void d(String tag, String msg, Throwable tr) {
		log(Log.DEBUG, tag, msg, tr, null);
	}

	@Override
	public void d(String tag, String msg, Throwable tr, String caller) {		
		log(Log.DEBUG, tag, msg, tr, caller);
	}

	@Override
	public void e(String tag, String msg) {
		log(Log.ERROR, tag, msg, null, null);
	}

	@Override
	public void e(String tag, String msg, String caller) {		
		log(Log.ERROR, tag, msg, null, caller);
	}

	@Override
	public void e(String tag, String msg, Throwable tr) {
		log(Log.ERROR, tag, msg, tr, null);
	}

	@Override
	public void e(String tag, String msg, Throwable tr, String caller) {		
		log(Log.ERROR, tag, msg, tr, caller);
	}

	/**
	 * Provides the contents of the log as an enumeration of LogEntry objects.
	 */
	public Enumeration<LogEntry> getLogElements() {
		// Vector.elements enumerates the live vector rather than a snapshot, so entries added or
		// trimmed meanwhile can show up in it.
		return logData.elements();
	}
	
	/**
	 * Provides the log entries whose priority is at least the given level.
	 */
	public Vector<LogEntry> getLogElements( int level ) {
		// Builds a new vector holding the same entry objects, so its membership is unaffected by
		// later trimming while the entries themselves stay shared.
		Vector<LogEntry> returnElements = new Vector<LogEntry>();

		synchronized (logData) {
		for (int i=0; i < logData.size(); ++i) {
		    LogEntry entry = logData.get(i);
		    if ( entry.priority >= level ) { 
		    	returnElements.add( entry );
		    }
		}
		}
		return returnElements;
	}

	/**
	 * Matches entries whose message contains id anywhere; a null or empty id returns null, while
	 * no match returns an empty vector.
	 */
	public Vector<LogEntry> getLogElementsByCorrelationId(String id) {
		if (id == null || id.equals(""))
			return null;

		Vector<LogEntry> result = new Vector<LogEntry>();

		synchronized (logData) {
			int nLogSize = logData.size();
			
			for (int i=0; i < nLogSize; ++i) {
			    LogEntry entry = logData.get(i);
			    if ((entry.message != null) && (entry.message.contains(id))) { 
			    	result.add( entry );
			    }
			}

			return result;
		}
	}
	
	public Vector<LogEntry> getLogElementsByPID(long pid) {
		// A zero or negative pid returns null; otherwise entries are compared against the process
		// id recorded when they were logged.
		if( pid==0 || pid<0 ) return null;
		
		Vector<LogEntry> result = new Vector<LogEntry>();

		synchronized (logData) {
			int nLogSize = logData.size();
			
			for (int i=0; i < nLogSize; ++i) {
			    LogEntry entry = logData.get(i);
			    if ( entry.PID == pid) { 
			    	result.add( entry );
			    }
			}

			return result;
		}
	}

	/**
	 * Exact, case-sensitive tag match; a null or empty tag returns null.
	 */
	public Vector<LogEntry> getLogElementsByTag(String tag) {
		if( tag==null || tag.equals("") )
			return null;
		
		Vector<LogEntry> result = new Vector<LogEntry>();

		synchronized (logData) {
			int nLogSize = logData.size();
			
			for (int i=0; i < nLogSize; ++i) {
			    LogEntry entry = logData.get(i);
			    if ((entry.tag != null) && (entry.tag.equals(tag))) { 
			    	result.add( entry );
			    }
			}

			return result;
		}
	}
	
	/**
	 * Both bounds are inclusive milliseconds since 1970; a reversed range or a to below 1 returns
	 * null.
	 */
	public Vector<LogEntry> getLogElementsByTimeStamp(long from, long to) {
		if( to<from || to<1)
			return null;
		
		Vector<LogEntry> result = new Vector<LogEntry>();

		synchronized (logData) {
			int nLogSize = logData.size();
			
			for (int i=0; i < nLogSize; ++i) {
			    LogEntry entry = logData.get(i);
			    if ((entry.when >= from) && (entry.when <= to)) { 
			    	result.add( entry );
			    }
			}

			return result;
		}
	}
	
	@Override
	public final int getLogLevel() {
		return mLogLevel;
	}
	
	@Override
	public void i(String tag, String msg) {
		log(Log.INFO, tag, msg, null, null);
	}

	@Override
	public void i(String tag, String msg, String caller) {		
		log(Log.INFO, tag, msg, null, caller);
	}

	@Override
	public void i(String tag, String msg, Throwable tr) {
		log(Log.INFO, tag, msg, tr, null);
	}

	@Override
	public void i(String tag, String msg, Throwable tr, String caller) {		
		log(Log.INFO, tag, msg, tr, caller);
	}
	
	/**
	 * Every level method funnels here: the entry is stored only when canLog holds and level is at
	 * least mLogLevel, then the call may be mirrored to the Android log.
	 */
	public void log(int level, String tag, String msg, Throwable tr, String caller) {
		
		if (canLog() && (mLogLevel <= level) ) {
			// A non-empty caller is stored as given; only a null or empty one is replaced by a
			// stack-derived location when logFullLocation is set.
			String baseLocation = caller;
			if( logFullLocation && (baseLocation==null||baseLocation.equals("") ) ) { 
				StringBuffer loc = new StringBuffer(" ");
				loc.append(BRACKET_OPEN);

				// A fresh Throwable captures the current call stack, from which the frame of the
				// code that issued the log call is picked.
				Throwable throwable = new Throwable();
				throwable.fillInStackTrace();
				StackTraceElement[] st = throwable.getStackTrace();
				StackTraceElement ste = null;

				// Skip this method and the level convenience method to reach the real caller
				if( st.length<=2 ) {
					ste = st[1];					
				} else 
					ste = st[2];
				
				String currentClass = ste.getClassName();
				String currentMethod = ste.getMethodName();
				String lineNumber = Integer.toString( ste.getLineNumber() );
				
				// Produces text such as " (com.example.Foo:bar:42)", with a leading space,
				// appended to the empty or null caller.
				loc.append(currentClass).append(COLON).append(currentMethod).append(COLON).append(lineNumber);
				loc.append(BRACKET_CLOSE);
				baseLocation = (baseLocation == null ? "" : baseLocation) + loc.toString();
			}
			
			// The entry gets this process's id, which getLogElementsByPID later matches against.
			logData.add( new LogEntry( level, tag, msg, tr, baseLocation, android.os.Process.myPid() ) );

			// Check the logData size and try to make logRotate if necessary.
			checkLogSize();
		}

		// Mirroring sits outside the level check, so it happens even for calls that mLogLevel kept
		// out of memory.
		if( logToAndroid )
		switch(level) {
		case Log.DEBUG:
			Log.d(tag, msg, tr);
			break;
		case Log.ERROR:
			Log.e(tag, msg, tr);
			break;
		case Log.INFO:
			Log.i(tag, msg, tr);
			break;
		case Log.WARN:
			Log.w(tag, msg, tr);
			break;
		case Log.VERBOSE:
			Log.v(tag, msg, tr);
			break;
		case 8: // fatal
			Log.wtf(tag, msg, tr);
			break;	
		// ASSERT goes through println, which takes no throwable, so tr is not passed on at this
		// level.
		case Log.ASSERT:
			Log.println(Log.ASSERT, tag, msg );
			break;
		// Performance entries appear in the Android log at INFO.
		case 1: // performance
			Log.i( tag, msg, tr);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void logFullLocation( boolean logFullLocation ) {
		this.logFullLocation = logFullLocation;
	}
	
    public void logToAndroid(boolean logToAndroid) {
        this.logToAndroid = logToAndroid;
    }
    
    @Override
    public boolean logsFullLocation() {
    	return logFullLocation;
    }

    public boolean logsToAndroid() {
        return logToAndroid;
    }

    @Override
	public void p(String tag, String msg) {
		// Records at priority 1, below the standard Android priorities, which toString labels
		// PERF.
		log(1, tag, msg, null, null);
	}

	@Override
	public void p(String tag, String msg, String caller) {
		log(1, tag, msg, null, caller);
	}

	@Override
	public void read(BufferedReader reader) {
		// Every field below is read from the wrapper in the exact order write emits them.
		BufferedReader bReader = new BoundedBufferedReader(reader);

		synchronized (logData) {
			// An IOException stops the read and is recorded through this logger's own e, so it
			// lands in logData if the level admits ERROR; entries read before the failure stay.
			try {
				// The count and each priority are single characters whose code is the value,
				// matching writer.write(int) in write, so they are taken with read() and have no
				// line break after them.
				int logEntries = bReader.read();
				for (int i = 0; i < logEntries; i++) {
					LogEntry logEntry = new LogEntry();
					// A non-numeric or missing time or PID line throws NumberFormatException out
					// of this method, since only IOException is caught.
					logEntry.setWhen(new Long(bReader.readLine()))
							.setPriority(bReader.read())
							.setTag(bReader.readLine())
							.setMessage(bReader.readLine())
							.setCaller(bReader.readLine())
							.setPID(Integer.parseInt(bReader.readLine()));
					String exceptionText = bReader.readLine();
					String causeText = bReader.readLine();
					// Only messages survive the round trip: an empty exception line gives no
					// throwable, an empty cause line gives one without a cause, and any other
					// cause line becomes a cause Throwable.
					if ((exceptionText != null) && !exceptionText.equals("")) {
						Throwable exception;
						if ((causeText != null) && causeText.equals("")) {
							exception = new Throwable(exceptionText);
						} else {
							Throwable cause = new Throwable(causeText);
							exception = new Throwable(exceptionText, cause);
						}
						logEntry.setThrowable(exception);
					}
					// Appends to the entries already held rather than replacing them, and bypasses
					// both the level filter and checkLogSize.
					logData.add(logEntry);
				}
			} catch (IOException ioException) {
				// there is no logger in the near I can forward this
				// exception to
				e("SDMLogger", "Error in reading myself!", ioException);
			}
		}
	}

	@Override
	public void setHeaderData(String osVersion, String appName,
			String appVersion, String thirdParty, String hwVersion,
			String user, String timezone, String language, String baseUrl) {
		// Each field is taken only while still empty, so the first non-empty value wins and later
		// calls cannot overwrite it; null leaves a field untouched, and an empty string leaves it
		// open for a later call.
		if(osVersion!=null && header.osVersion.equals("") ) header.osVersion = osVersion;
		if(appName!=null && header.appName.equals("") ) header.appName = appName; 
		if(appVersion!=null && header.appVersion.equals("") ) header.appVersion = appVersion;
		if(thirdParty!=null && header.thirdParty.equals("") ) header.thirdParty = thirdParty;
		if(hwVersion!=null && header.hwVersion.equals("") ) header.hwVersion = hwVersion;
		if(user!=null && header.user.equals("") ) header.user = user;
		if(timezone!=null && header.timezone.equals("") ) header.timezone = timezone;
		if(language!=null && header.language.equals("") ) header.language = language;
		if(baseUrl!=null && header.baseUrl.equals("") ) header.baseUrl = baseUrl;
	}

	@Override
	public void setLogLevel(int level) {
		// Affects only later calls; entries already stored stay until cleanUp removes them.
		mLogLevel = level;
	}
	
	public void terminate() {
		// Empties the store but keeps the vector, so canLog stays true and logging continues
		// afterwards.
		logData.clear();
	}

	@Override
	public synchronized String toString() {
		
		// Locks this logger and then logData, so the header and all entries come out as one
		// consistent snapshot, one line per entry.
		StringBuffer sb = new StringBuffer();
		
		sb.append(header.toString());
		
		synchronized (logData) {
		int size = logData.size();
		for (int i = 0; i < size; i++) {
			sb.append( logData.elementAt(i).toString() );
			sb.append( "\n" );
		}
		}
		return sb.toString();
	}

	
	@Override
	public void v(String tag, String msg) {
		log(Log.VERBOSE, tag, msg, null, null);
	}
	
	@Override
	public void v(String tag, String msg, String caller) {		
		log(Log.VERBOSE, tag, msg, null, caller);
	}

	@Override
	public void v(String tag, String msg, Throwable tr) {
		log(Log.VERBOSE, tag, msg, tr, null);
	}
	
	@Override
	public void v(String tag, String msg, Throwable tr, String caller) {		
		log(Log.VERBOSE, tag, msg, tr, caller);
	}
	
	@Override
	public void w(String tag, String msg) {
		log(Log.WARN, tag, msg, null, null);
	}
	
	@Override
	public void w(String tag, String msg, String caller) {		
		log(Log.WARN, tag, msg, null, caller);
	}

	@Override
	public void w(String tag, String msg, Throwable tr) {
		log(Log.WARN, tag, msg, tr, null);
	}

	@Override
	public void w(String tag, String msg, Throwable tr, String caller) {		
		log(Log.WARN, tag, msg, tr, caller);
	}
	
	@Override
	public void w(String tag, Throwable tr) {
		log(Log.WARN, tag, null, tr, null);
	}

	@Override
	public void w(String tag, Throwable tr, String caller) {		
		log(Log.WARN, tag, null, tr, caller);
	}
	
	@Override
	public void write(BufferedWriter writer) {
		synchronized (logData) {
			int numberOfEntries = 0;
			numberOfEntries = logData.size();
			try {
				// Writes the count as one character whose code is the size, not as digits, so read
				// takes it with read().
				writer.write(numberOfEntries);

				for (int i = 0; i < numberOfEntries; i++) {
					LogEntry logEntry = null;
					logEntry = logData.elementAt(i);

					// When
					writer.write(new Long(logEntry.when).toString());
					// The priority that follows is likewise a single character with no line break,
					// directly ahead of the tag line.
					writer.newLine();

					// Priority
					writer.write(logEntry.priority);

					// Tag
					writer.write(logEntry.tag == null ? "" : oneLine(logEntry.tag));
					writer.newLine();

					// Message
					writer.write(logEntry.message == null ? "" : oneLine(logEntry.message));
					writer.newLine();

					// Caller
					writer.write(logEntry.caller == null ? "" : oneLine(logEntry.caller));
					writer.newLine();

					// PID
					writer.write( Integer.toString(logEntry.PID) );
					writer.newLine();
					
					// Exception
					String excText = null;
					// Only the messages of the throwable and of its direct cause are written; a
					// missing throwable or message becomes an empty line, which read turns back
					// into no throwable.
					String excCause = null;
					Throwable exceptionTmp = logEntry.ex;
					if (exceptionTmp != null) {
						excText = exceptionTmp.getMessage();
						Throwable cause = exceptionTmp.getCause();
						if (cause != null)
							excCause = cause.getMessage();
					}
					writer.write(excText == null ? "" : oneLine(excText));
					writer.newLine();

					// Cause
					writer.write(excCause == null ? "" : oneLine(excCause));
					writer.newLine();
				}
			} catch (IOException ioException) {
				// there is no logger in the near I can forward this
				// exception to
				e("SDMLogger", "Error in writing myself!", ioException);
			}

		}
	}

	@Override
	public void wtf(String tag, String msg) {
		// Records at priority 8, above ASSERT, which toString labels FATAL and the Android mirror
		// sends to Log.wtf.
		log(8, tag, msg, null, null);
	}
	
	@Override
	public void wtf(String tag, String msg, String caller) {		
		log(8, tag, msg, null, caller);
	}
	
	@Override
	public void wtf(String tag, String msg, Throwable tr) {
		log(8, tag, msg, tr, null);
	}
	
	@Override
	public void wtf(String tag, String msg, Throwable tr, String caller) {		
		log(8, tag, msg, tr, caller);
	}

	@Override
	public void wtf(String tag, Throwable tr) {
		log(8, tag, null, tr, null);
	}

	@Override
	public void wtf(String tag, Throwable tr, String caller) {		
		log(8, tag, null, tr, caller);
	}
}
