/*
 * Keeps an in-memory, size-bounded list of log entries, adds them through level-named shortcuts,
 * and can filter, print, write out and read back that list. Every shortcut calls log(), which
 * drops entries below the current level, works out a caller location if none is given, appends a
 * LogEntry to logData and may mirror it to the Android log. The vector logData is the shared
 * state, and its monitor guards every compound walk, the background rotation and the persist round
 * trip. write() and read() must agree on one format: a single count character, then eight lines
 * per entry.
 */
package com.sap.mobile.lib.supportability;

import android.text.format.Time;
import android.util.Log;

import com.sap.mobile.lib.persistence.IPersistable;
import com.sap.smp.client.version.common.ComponentVersion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Priorities use the Android Log constants, with 1 for PERF below VERBOSE and 8 for FATAL above
 * ASSERT. Because of this, the numeric comparisons in log(), cleanUp() and getLogElements(int)
 * also work for those two extra levels.
 */
public final class Logger implements IPersistable, ILogger
{
    /**
     * A full description of a log entry, which includes the log level, a log tag, a log message, a throwable, function
     * caller and a PID
     */
    public final class LogEntry
    {
        /**
         * Epoch milliseconds. It stays -1 only when an entry is built with the no-argument
         * constructor and never given a time.
         */
        public long when = -1;
        /**
         * The value -1 matches no level, so toString() and write() output an empty level name for
         * it.
         */
        public int priority = -1;
        public String tag = null;
        public String message = null;
        public String caller = null;
        public Throwable ex = null;
        public int PID = 0;

        /**
         * read() uses this constructor and then fills every field through the chained setters.
         */
        public LogEntry()
        {
            // No init needed.
        }

        public LogEntry(int priority, String tag, String message, Throwable ex, String caller, int pid)
        {
            // The timestamp is taken here, so an entry made by log() carries the time it was
            // created.
            setWhen(System.currentTimeMillis()).setPriority(priority).setTag(tag).setMessage(message).setThrowable(ex).setCaller(caller)
                    .setPID(pid);
        }

        public LogEntry setCaller(String caller)
        {
            this.caller = caller;
            return this;
        }

        public LogEntry setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public LogEntry setPID(int pid)
        {
            this.PID = pid;
            return this;
        }

        public LogEntry setPriority(int priority)
        {
            this.priority = priority;
            return this;
        }

        /**
         * A name that matches no level leaves the priority unchanged. For example, the empty level
         * line that write() emits for an unknown priority keeps a fresh entry at -1 after read().
         */
        public LogEntry setPriority(String priorityName)
        {
            if (LEVEL_PERF.equals(priorityName))
                this.priority = 1;
            else if (LEVEL_VERBOSE.equals(priorityName))
                this.priority = Log.VERBOSE;
            else if (LEVEL_DEBUG.equals(priorityName))
                this.priority = Log.DEBUG;
            else if (LEVEL_INFO.equals(priorityName))
                this.priority = Log.INFO;
            else if (LEVEL_WARN.equals(priorityName))
                this.priority = Log.WARN;
            else if (LEVEL_ERROR.equals(priorityName))
                this.priority = Log.ERROR;
            else if (LEVEL_ASSERT.equals(priorityName))
                this.priority = Log.ASSERT;
            else if (LEVEL_FATAL.equals(priorityName))
                this.priority = 8;

            return this;
        }

        public LogEntry setTag(String tag)
        {
            this.tag = tag;
            return this;
        }

        public LogEntry setThrowable(Throwable ex)
        {
            this.ex = ex;
            return this;
        }

        public LogEntry setWhen(long when)
        {
            this.when = when;
            return this;
        }

        @Override
        public String toString()
        {
            final StringBuilder result = new StringBuilder(512);

            // Time formats to whole seconds only. Reparsing that text gives the instant at the
            // start of the second, and the difference to when is the millisecond remainder that
            // %03d pads, so 45 becomes "045".
            Time t = new Time();
            t.set(this.when);
            String sdTime = t.format("%F %T");
            Time timePart = new Time();
            timePart.parse3339(sdTime.replace(" ", "T")); // Only the date/time part without milli seconds
            result.append(
                    sdTime + "." + String.format("%03d", this.when - timePart.toMillis(true)));

            result.append(" | ");
            switch (this.priority)
            {
                case 1:
                    result.append(LEVEL_PERF);
                    break;

                case (Log.VERBOSE):
                    result.append(LEVEL_VERBOSE);
                    break;

                case (Log.DEBUG):
                    result.append(LEVEL_DEBUG);
                    break;

                case (Log.INFO):
                    result.append(LEVEL_INFO);
                    break;

                case (Log.WARN):
                    result.append(LEVEL_WARN);
                    break;

                case (Log.ERROR):
                    result.append(LEVEL_ERROR);
                    break;

                case (Log.ASSERT):
                    result.append(LEVEL_ASSERT);
                    break;

                case 8:
                    result.append(LEVEL_FATAL);
                    break;

                default:
                    break;
            }
            // A null tag, caller or message is appended as the text "null". An unknown priority
            // leaves the level field empty between its separators.
            result.append(" | ").append(this.tag).append(" | ").append(this.caller).append(" | ").append(this.PID).append(" | ").append(this.message);
            // Only the throwable's message and its direct cause's message are printed; no stack
            // trace is included.
            if (this.ex != null)
            {
                result.append(" | ").append(this.ex.getMessage());
                Throwable cause = this.ex.getCause();
                if (cause != null)
                    result.append(" | ").append(cause.getMessage());
            }

            return result.toString();
        }
    }

    /**
     * Runs once when the class is first loaded, before any Logger exists, and sends the component
     * version info to the Android log.
     */
    static
    {
        Log.i(Logger.TAG, ComponentVersion.getAllInfo());
    }

    public static int passportTraceLevel = 0xA89;
    public static int e2eStep = 0;

    /**
     * Once the list reaches LOGSIZE_THRESHOLD entries, one rotation drops the LOGSIZE_ROTATE
     * oldest ones. For example, 10000 entries shrink to 9800, and the next rotation starts when
     * the count reaches 10000 again.
     */
    private static final int LOGSIZE_ROTATE = 200;
    private static final int LOGSIZE_THRESHOLD = 10000;
    private static final String TAG = "com.sap.mobile.lib.supportability.Logger";

    private static final String LEVEL_PERF = "PERF";
    private static final String LEVEL_VERBOSE = "VERBOSE";
    private static final String LEVEL_DEBUG = "DEBUG";
    private static final String LEVEL_INFO = "INFO";
    private static final String LEVEL_WARN = "WARN";
    private static final String LEVEL_ERROR = "ERROR";
    private static final String LEVEL_ASSERT = "ASSERT";
    private static final String LEVEL_FATAL = "FATAL";

    private static final String SPACE = " ";
    private static final String BRACKET_OPEN = "(";
    private static final String COLON = ":";
    private static final String BRACKET_CLOSE = ")";

    private boolean logToAndroid = false;
    private boolean logFullLocation = true;
    private int mLogLevel = Log.ERROR;
    /**
     * write() and read() share this format object, so persisted timestamps round-trip in the
     * default time zone. Both use it only while they hold the logData lock.
     */
    SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Single calls on the Vector are synchronized by Vector itself. Multi-step walks and the
     * rotation also lock this object so the size and the indexes stay consistent.
     */
    private volatile Vector<LogEntry> logData = new Vector<Logger.LogEntry>();

    // Guarded by the lock on logData.
    private boolean rotating = false;

    /**
     * Replaces each CR and LF with a space, so "a\r\nb" becomes "a  b". This keeps every persisted
     * field on exactly one line.
     */
    private static String oneLine(String s)
    {
        return s.replace('\r', ' ').replace('\n', ' ');
    }

    private final LogHeader header;

    public Logger()
    {
        super();
        header = new LogHeader();
        this.timestampFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Called after each add in log(). The rotating flag, which is set and cleared under the same
     * lock, means a second rotate thread is never started while one is still pending.
     */
    private void checkLogSize()
    {
        // The lock covers only the size check and the thread start. The removal itself runs later
        // in the rotate thread, which takes the lock again.
        synchronized (logData)
        {
            // Rotation is asynchronous, so the size can briefly pass 10000. Only one rotate thread
            // runs at a time.
            if (logData.size() < LOGSIZE_THRESHOLD || rotating)
                return;
            rotating = true;

            // Drops the oldest entries in the background
            Thread rotate = new Thread()
            {
                @Override
                public void run()
                {

                    synchronized (logData)
                    {
                        // Removal runs from index 199 down to 0. Removing a higher index never
                        // shifts the lower ones still to be removed, so exactly the first 200
                        // entries, which are the oldest, go.
                        for (int i = LOGSIZE_ROTATE - 1; i >= 0; i--)
                        {
                            try
                            {
                                logData.remove(i);
                            }
                            catch (IndexOutOfBoundsException e)
                            {
                                // This only happens if the list shrank, for example through
                                // terminate() or cleanUp(), between the size check and this
                                // thread's run.
                                break;
                            }
                        }
                        // The flag is cleared while the lock is still held, so the next
                        // checkLogSize() sees a consistent state and may start a new rotation.
                        rotating = false;
                    }
                }
            };
            rotate.setName("Logger logRotate thread");
            rotate.setPriority(Thread.MIN_PRIORITY);
            rotate.start();
        }
    }

    @Override
    public boolean canLog() { return (logData != null); }

    /**
     * Removes every entry whose priority is strictly below the argument, including unset -1
     * entries. For example, cleanUp(Log.WARN) drops PERF, VERBOSE, DEBUG and INFO. removeAll
     * matches by equals, and LogEntry inherits identity equality.
     */
    public void cleanUp(int priority)
    {
        if (!canLog())
            return;

        synchronized (logData)
        {
        Iterator<LogEntry> e = logData.iterator();
        Vector<LogEntry> toTrash = new Vector<Logger.LogEntry>();

        while (e.hasNext())
        {
            LogEntry logEntry = e.next();
            if (logEntry.priority < priority)
                toTrash.add(logEntry);
        }

        if (!toTrash.isEmpty())
            logData.removeAll(toTrash);
        }
    }

    @Override
    public void d(String tag, String msg)
    {
        log(Log.DEBUG, tag, msg, null, null);
    }

    @Override
    public void d(String tag, String msg, String caller)
    {
        log(Log.DEBUG, tag, msg, null, caller);
    }

    @Override
    public void d(String tag, String msg, Throwable tr)
    {
        log(Log.DEBUG, tag, msg, tr, null);
    }

    @Override
    public void d(String tag, String msg, Throwable tr, String caller)
    {
        log(Log.DEBUG, tag, msg, tr, caller);
    }

    @Override
    public void e(String tag, String msg)
    {
        log(Log.ERROR, tag, msg, null, null);
    }

    @Override
    public void e(String tag, String msg, String caller)
    {
        log(Log.ERROR, tag, msg, null, caller);
    }

    @Override
    public void e(String tag, String msg, Throwable th)
    {
        log(Log.ERROR, tag, msg, th, null);
    }

    @Override
    public void e(String tag, String msg, Throwable th, String caller)
    {
        log(Log.ERROR, tag, msg, th, caller);
    }

    /**
     * Vector.elements() is live, not a copy. A rotation or cleanUp running at the same time
     * changes what the enumeration yields.
     */
    public Enumeration<LogEntry> getLogElements()
    {
        return logData.elements();
    }

    /**
     * Keeps entries at or above the given priority. The returned Vector is new, but it holds the
     * same LogEntry objects.
     */
    public Vector<LogEntry> getLogElements(int priority)
    {
        Vector<LogEntry> action = new Vector<LogEntry>();
        synchronized (logData)
        {
        for (int i = 0; i < logData.size(); i++)
        {
            LogEntry temp = logData.get(i);
            if (temp.priority >= priority)
                action.add(temp);
        }
        }
        return action;
    }

    /**
     * Returns null for a null or empty id. Otherwise it collects entries whose message contains
     * the id as a substring, and skips entries with a null message.
     */
    public Vector<LogEntry> getLogElementsByCorrelationId(String corrId)
    {
        if (corrId == null || corrId.equals(""))
            return null;

        Vector<LogEntry> action = new Vector<LogEntry>();
        synchronized (logData)
        {
            int numLogs = logData.size();
            for (int i = 0; i < numLogs; i++)
            {
                LogEntry temp = logData.get(i);
                String logMsg = temp.message;
                if (null != logMsg)
                    if (logMsg.contains(corrId))
                        action.add(temp);
            }

        }

        return action;
    }

    /**
     * Returns null for zero or negative PIDs. Otherwise it matches PID exactly.
     */
    public Vector<LogEntry> getLogElementsByPID(long PID)
    {
        if (PID == 0 || PID < 0)
            return null;

        Vector<LogEntry> action = new Vector<LogEntry>();
        synchronized (logData)
        {
            int numLogs = logData.size();
            for (int i = 0; i < numLogs; i++)
            {
                LogEntry temp = logData.get(i);
                if (temp.PID == PID)
                    action.add(temp);
            }

        }

        return action;
    }

    public Vector<LogEntry> getLogElementsByTag(String tag)
    {
        if (tag == null || tag.equals(""))
            return null;

        Vector<LogEntry> action = new Vector<LogEntry>();
        synchronized (logData)
        {
            int numLogs = logData.size();
            for (int i = 0; i < numLogs; i++)
            {
                LogEntry temp = logData.get(i);
                if (temp.tag != null)
                {
                    if (temp.tag.equals(tag))
                        action.add(temp);
                }
            }

        }

        return action;
    }

    /**
     * Both bounds are inclusive, so (1000, 1000) returns entries stamped at exactly 1000 ms.
     * Returns null when the range is reversed or toTime is below 1.
     */
    public Vector<LogEntry> getLogElementsByTimeStamp(long fromTime, long toTime)
    {
        if ((toTime < fromTime) || (toTime < 1))
            return null;

        Vector<LogEntry> action = new Vector<LogEntry>();
        synchronized (logData)
        {

            int numLogs = logData.size();
            for (int i = 0; i < numLogs; i++)
            {
                LogEntry temp = logData.get(i);
                long when = temp.when;

                if ((when >= fromTime) && (when <= toTime))
                    action.add(temp);
            }

        }

        return action;
    }

    /**
     * Get the current log level.
     *
     * @return mLogLevel The current level
     */
    @Override
    public final int getLogLevel()
    {
        return mLogLevel;
    }

    @Override
    public void i(String tag, String msg)
    {
        log(Log.INFO, tag, msg, null, null);
    }

    @Override
    public void i(String tag, String msg, String caller)
    {
        log(Log.INFO, tag, msg, null, caller);
    }

    @Override
    public void i(String tag, String msg, Throwable tr)
    {
        log(Log.INFO, tag, msg, tr, null);
    }

    @Override
    public void i(String tag, String msg, Throwable tr, String caller)
    {
        log(Log.INFO, tag, msg, tr, caller);
    }

    /**
     * With the default level ERROR (6), a call at INFO (4) returns at once. ERROR, ASSERT and
     * FATAL (8) are kept, and PERF (1) is dropped unless the level is 1 or lower.
     */
    public void log(int priority, String tag, String msg, Throwable th, String caller)
    {
        if (!canLog() || mLogLevel > priority)
            return;

        // The caller location is computed only when no caller is given, because building a stack
        // trace on every call is costly.
        if (logFullLocation && (caller == null || caller.equals("")))
        {
            StringBuffer ret = new StringBuffer(SPACE).append(BRACKET_OPEN);
            Throwable newThrow = new Throwable();
            newThrow.fillInStackTrace();
            StackTraceElement[] trace = newThrow.getStackTrace();
            // Frame 0 is log() itself. Frame 2 is the caller of the method that called log(). When
            // a shortcut such as d() is used, this is the application code, giving text like "
            // (com.x.Y:run:42)".
            int targetFrame = 1;

            if (trace.length > 2)
                targetFrame = 2;

            ret.append(trace[targetFrame].getClassName()).append(COLON).append(trace[targetFrame].getMethodName()).append(COLON)
                    .append(trace[targetFrame].getLineNumber()).append(BRACKET_CLOSE);

            caller = (caller == null ? "" : caller) + ret.toString();
        }

        // The entry is added before the size check, so the list can hold up to one rotation's
        // worth of extra entries until the rotate thread runs.
        logData.add(new LogEntry(priority, tag, msg, th, caller, android.os.Process.myPid()));
        checkLogSize();

        if (logToAndroid)
        {
            switch (priority)
            {
                // PERF (1) has no Android level of its own, so it falls through to Log.i.
                case 1: // Android does not know performance log...
                case Log.INFO:
                {
                    Log.i(tag, msg, th);
                    break;
                }

                case Log.VERBOSE:
                {
                    Log.v(tag, msg, th);
                    break;
                }

                case Log.DEBUG:
                {
                    Log.d(tag, msg, th);
                    break;
                }

                case Log.WARN:
                {
                    Log.w(tag, msg, th);
                    break;
                }

                case Log.ERROR:
                {
                    Log.e(tag, msg, th);
                    break;
                }

                case Log.ASSERT:
                {
                    // Log.println takes no throwable, so any throwable passed with ASSERT is not
                    // sent to Android here. It is still kept in the stored entry.
                    Log.println(Log.ASSERT, tag, msg);
                    break;
                }

                case 8:
                {
                    // FATAL (8) maps to Log.wtf, whose effect depends on the device's settings.
                    Log.wtf(tag, msg, th);
                    break;
                }

                default:
                    break;
            }
        }
    }

    @Override
    public void logFullLocation(boolean flag)
    {
        logFullLocation = flag;
    }

    public void logToAndroid(boolean flag)
    {
        logToAndroid = flag;
    }

    @Override
    public boolean logsFullLocation()
    {
        return logFullLocation;
    }

    public boolean logsToAndroid()
    {
        return logToAndroid;
    }

    @Override
    public void p(String tag, String msg)
    {
        log(1, tag, msg, null, null);
    }

    @Override
    public void p(String tag, String msg, String caller)
    {
        log(1, tag, msg, null, caller);
    }

    /**
     * {@inheritDoc} This implementation assumes a valid log format. It is entirely specified by the
     * <code>write()</code> method.
     *
     */
    @Override
    public void read(BufferedReader br)
    {
        // Holding the lock keeps the rotation and other readers out while entries are appended.
        // Java monitors are reentrant, so the e() call in the catch can add to logData on this
        // same thread.
        synchronized (logData)
        {
            try
            {
                // The wrap turns any line longer than 50*1024 characters into an IOException,
                // which is then logged below instead of filling the heap.
                br = new BoundedBufferedReader(br);
                // The count is one character whose code is the entry count, matching
                // bw.write(size) in write(). For example, 3 entries are stored as the character
                // with code 3.
                int nEntries = br.read(); // This is written as the first number, but doesn't have a line break.

                for (int i = 0; i < nEntries; i++)
                {
                    LogEntry logEntry = new LogEntry();
                    Date when = new Date();
                    try
                    {
                        // If parsing fails, the stack trace is printed and when keeps the current
                        // time from new Date().
                        when = this.timestampFormat.parse(br.readLine());
                    }
                    catch (ParseException e2)
                    {
                        e2.printStackTrace();
                    }
                    // This reads the lines in the same order write() emits them. A PID line that
                    // is not a number throws NumberFormatException, which is not an IOException
                    // and so leaves this method uncaught.
                    logEntry.setWhen(when.getTime()).setPriority(br.readLine()).setTag(br.readLine()).setMessage(br.readLine())
                            .setCaller(br.readLine()).setPID(Integer.parseInt(br.readLine()));

                    String exMsg = br.readLine();
                    String exCause = br.readLine();
                    if (exMsg != null && !exMsg.equals(""))
                    {
                        Throwable ex;
                        // An empty cause line gives a throwable without a cause. Any other value
                        // becomes a cause throwable carrying that text. Only messages are rebuilt,
                        // so original stack traces are lost.
                        if (exCause != null && exCause.equals(""))
                            ex = new Throwable(exMsg);
                        else
                        {
                            Throwable cause = new Throwable(exCause);
                            ex = new Throwable(exMsg, cause);
                        }

                        logEntry.setThrowable(ex);
                    }

                    // Loaded entries are appended directly. They skip the level filter and
                    // checkLogSize(), so a large file can push the list past the rotation
                    // threshold.
                    logData.add(logEntry);
                }
            }
            catch (IOException e)
            {
                // This is reached for an overlong line or a failing reader. Entries already added
                // stay in the list.
                e("Logger", "Error in reading myself!", e);
            }
        }
    }

    @Override
    public void setHeaderData(String osVersion, String appName, String appVersion, String thirdParty, String hwVersion, String userName,
            String timeZone, String language, String baseurl)
    {
        // Each field is filled only while it is still empty, so the first non-null value wins and
        // later calls do not overwrite it. Passing "" leaves the field open for a later call, and
        // null is ignored.
        if (osVersion != null && header.osVersion.equals(""))
            header.osVersion = osVersion;
        if (appName != null && header.appName.equals(""))
            header.appName = appName;
        if (appVersion != null && header.appVersion.equals(""))
            header.appVersion = appVersion;
        if (thirdParty != null && header.thirdParty.equals(""))
            header.thirdParty = thirdParty;
        if (hwVersion != null && header.hwVersion.equals(""))
            header.hwVersion = hwVersion;
        if (userName != null && header.user.equals(""))
            header.user = userName;
        if (timeZone != null && header.timezone.equals(""))
            header.timezone = timeZone;
        if (language != null && header.language.equals(""))
            header.language = language;
        if (baseurl != null && header.baseUrl.equals(""))
            header.baseUrl = baseurl;
    }

    /**
     * Sets the log level for this Logger.
     *
     * @param logLevel
     *            The new level
     */
    @Override
    public void setLogLevel(int logLevel)
    {
        mLogLevel = logLevel;
    }

    /**
     * Removes all entries. A rotate thread that is already pending then finds an empty list and
     * stops at its first remove.
     */
    public void terminate()
    {
        logData.clear();
    }

    /**
     * Returns the header and all log entries of this Logger as a string.
     *
     * @return A string representation of this Logger
     */
    @Override
    public synchronized String toString()
    {
        StringBuffer ret = new StringBuffer();
        ret.append(header.toString());

        synchronized (logData)
        {
        int numEntries = logData.size();
        for (int i = 0; i < numEntries; i++)
        {

            LogEntry temp = logData.elementAt(i);

            ret.append(temp.toString());
            ret.append("\n");
        }
        }

        return ret.toString();
    }

    @Override
    public void v(String tag, String msg)
    {
        log(Log.VERBOSE, tag, msg, null, null);
    }

    @Override
    public void v(String tag, String msg, String caller)
    {
        log(Log.VERBOSE, tag, msg, null, caller);
    }

    @Override
    public void v(String tag, String msg, Throwable tr)
    {
        log(Log.VERBOSE, tag, msg, tr, null);
    }

    @Override
    public void v(String tag, String msg, Throwable tr, String caller)
    {
        log(Log.VERBOSE, tag, msg, tr, caller);
    }

    @Override
    public void w(String tag, String msg)
    {
        log(Log.WARN, tag, msg, null, null);
    }

    @Override
    public void w(String tag, String msg, String caller)
    {
        log(Log.WARN, tag, msg, null, caller);
    }

    @Override
    public void w(String tag, String msg, Throwable tr)
    {
        log(Log.WARN, tag, msg, tr, null);
    }

    @Override
    public void w(String tag, String msg, Throwable tr, String caller)
    {
        log(Log.WARN, tag, msg, tr, caller);
    }

    @Override
    public void w(String tag, Throwable tr)
    {
        log(Log.WARN, tag, null, tr, null);
    }

    @Override
    public void w(String tag, Throwable tr, String caller)
    {
        log(Log.WARN, tag, null, tr, caller);
    }

    /**
     * {@inheritDoc} The entry count is written first as a single character, followed by each entry's fields on
     * separate lines.
     */
    @Override
    public void write(BufferedWriter bw)
    {
        // The lock keeps the count written first equal to the number of entries that follow, even
        // if other threads are logging at the same time.
        synchronized (logData)
        {
            int size = logData.size();
            try
            {
                // BufferedWriter.write(int) writes one character, not digits. read() reads it back
                // with a single read().
                bw.write(size);

                for (int i = 0; i < size; i++)
                {
                    LogEntry entry = logData.elementAt(i);
                    bw.write(this.timestampFormat.format(new Date(entry.when)));
                    bw.newLine();

                    String level = "";
                    switch (entry.priority)
                    {
                        case 1:
                        {
                            level = LEVEL_PERF;
                            break;
                        }

                        case Log.VERBOSE:
                        {
                            level = LEVEL_VERBOSE;
                            break;
                        }

                        case Log.DEBUG:
                        {
                            level = LEVEL_DEBUG;
                            break;
                        }

                        case Log.INFO:
                        {
                            level = LEVEL_INFO;
                            break;
                        }

                        case Log.WARN:
                        {
                            level = LEVEL_WARN;
                            break;
                        }

                        case Log.ERROR:
                        {
                            level = LEVEL_ERROR;
                            break;
                        }

                        case Log.ASSERT:
                        {
                            level = LEVEL_ASSERT;
                            break;
                        }

                        case 8:
                        {
                            level = LEVEL_FATAL;
                            break;
                        }

                        default:
                            break;
                    }
                    // An unknown priority writes an empty line. read() then leaves that entry's
                    // priority at -1.
                    bw.write(level);
                    bw.newLine();

                    // Null fields become empty lines, and line breaks are flattened by oneLine.
                    // Each entry therefore always takes exactly eight lines, which read() relies
                    // on to stay aligned.
                    bw.write(entry.tag == null ? "" : oneLine(entry.tag));
                    bw.newLine();

                    bw.write(entry.message == null ? "" : oneLine(entry.message));
                    bw.newLine();

                    bw.write(entry.caller == null ? "" : oneLine(entry.caller));
                    bw.newLine();

                    bw.write(Integer.toString(entry.PID));
                    bw.newLine();

                    // Only the top throwable's message and its direct cause's message are kept.
                    // Both become empty lines when there is no throwable.
                    String msg = null;
                    String cause = null;
                    if (entry.ex != null)
                    {
                        msg = entry.ex.getMessage();
                        Throwable ur = entry.ex.getCause();
                        if (ur != null)
                            cause = ur.getMessage();
                    }

                    if (msg == null)
                        msg = "";
                    bw.write(oneLine(msg));
                    bw.newLine();

                    if (cause == null)
                        cause = "";
                    bw.write(oneLine(cause));
                    bw.newLine();
                }
            }
            catch (IOException e)
            {
                e("Logger", "Error in writing myself!", e);
            }
        }
    }

    /**
     * Describes the environment in which a log was taken, e.g. on what platform ran the app.
     *
     */
    private class LogHeader
    {
        /**
         * Every field starts as "". setHeaderData() treats "" as not yet set.
         */
        public String osVersion = "";
        public String appName = "";
        public String appVersion = "";
        public String thirdParty = "";
        public String hwVersion = "";
        public String user = "";
        public String timezone = "";
        public String language = "";
        public String baseUrl = "";

        @Override
        public String toString()
        {
            return "Operating System version: " + osVersion + "\n" + "Application name: " + appName + "\n" + "Application version: " + appVersion
                    + "\n" + "3rd-party products: " + thirdParty + "\n" + "Hardware version: " + hwVersion + "\n" + "User name: " + user + "\n"
                    + "Timezone: " + timezone + "\n" + "Language: " + language + "\n" + "Base URL: " + baseUrl + "\n\n";
        }
    }

}
