package com.sap.smp.client.supportability.log.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.log.ClientLogEntryImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Logs the message to local file.
 *
 */
public final class FileLogger {
	
	/**
	 * The default client log file name.
	 */
	public static final String FILE_NAME_DEF = "application.log";

	/**
	 * The default max file size.
	 */
	public static final int FILE_SIZE_MAX_DEF = 100 * 1024;// 100 KB
	
	/**
	 * The default max file count.
	 */
	public static final int FILE_COUNT_MAX_DEF = 10;

	/**
	 * 7 days
	 */
	public static final int FILE_AGE_MAX_DEF = 7 * 24 * 60 * 60 * 1000;
	
	private static final String K_LOG_FILE_NAME = "file_name";
	private static final String K_LOG_FILE_SIZE = "file_size";
	private static final String K_LOG_FILE_COUNT = "file_count";
	private static final String K_LOG_FILE_AGE = "file_age";

	private static final String DOT = ".";
	
	/**
	 * Property file for logging, should be located under assets folder.
	 */
	private static final String PROPERTY_FILE = "sap-supportability.properties";

	private static String fileName = FILE_NAME_DEF;
	private static int fileSize = FILE_SIZE_MAX_DEF;
	private static int fileCount = FILE_COUNT_MAX_DEF;
	/**
	 * These settings are static and shared. setContext overwrites them. fileAge is in
	 * milliseconds: 7 * 24 * 60 * 60 * 1000 = 604,800,000, which still fits in an int.
	 */
	private static int fileAge = FILE_AGE_MAX_DEF;
	
	private static final String LOG_TAG = "FILE_LOGGER";
	private static final int MAX_LOG_QUEUE_SIZE = 250;

	private volatile File root;

	private final FileLoggerCallback fileLoggerCallback;
	private final Handler logHandler;
	/**
	 * Bounds entries queued but not yet written to 250. log blocks the caller once all permits are
	 * taken, and handleMessage returns one after each write.
	 */
	private final Semaphore semaphore = new Semaphore(MAX_LOG_QUEUE_SIZE);
	
	private final Properties logProps = new Properties();
	/**
	 * Starts at -1 so that the first rotation gets index 0.
	 */
	private final AtomicLong fileIndex = new AtomicLong(-1L);
	
	private final List<File> uploaded = new ArrayList<File>();
	
	/**
	 * The dot-separated token after the configured file name is the index. "application.log.3" gives 3,
	 * while the active "application.log" has no further token and gives -1.
	 */
	private static int getLogFileIndex(String logFileName) {
		List<String> tokens = new ArrayList<String>();
		StringTokenizer tok = new StringTokenizer(logFileName, DOT);
		while(tok.hasMoreElements()){
			tokens.add(tok.nextToken());
		}
		int nameTokens = new StringTokenizer(fileName, DOT).countTokens();

        return (tokens.size() > nameTokens) ? Integer.valueOf(tokens.get(nameTokens)) : -1;
	}
	
	private long getNextLogFileIndex() {
		// With fileCount 10, indexes run 0..9 and then wrap. The eleventh rotation reuses slot 0,
		// replacing the file stored there.
		return fileIndex.incrementAndGet() % fileCount;
	}
	
	/**
	 * Gets the log entries matching the criteria.
	 * 
	 * @param sourceName
	 *            - source name of the log entries to be returned.
	 * 
	 * @param level
	 *            - least log level of the log entries be returned.
	 * @return List of logs that have received the given criteria.
	 */
	public List<ClientLogEntry> getLogEntries(
			final String sourceName, 
			final ClientLogLevel level) {
		final List<ClientLogEntry> flogs = new ArrayList<ClientLogEntry>();
		final Iterator<ClientLogEntry> itLogs = 
				iterateLogEntries(sourceName, level);
		while (itLogs.hasNext()) {
			flogs.add(itLogs.next());
		}

		return flogs;
	}

	/**
	 * Gets the list of log files, sorted by index.
	 * 
	 * @return log files.
	 */
	public List<File> getLogFiles() {
		// The prefix match also picks up the active file, which sorts first with index -1.
		final Set<String> allFileNames = new TreeSet<String>(new LogFileNameComparator());
		
		final List<File> allFiles = new ArrayList<File>();
		String[] names = root.list();
		for (String name : names) {
			if (name.startsWith(fileName)) {
				allFileNames.add(name);
			}
		}
		for (String name : allFileNames) {
			allFiles.add(new File(root, name));
		}
		
		return allFiles;
	}
	
	/**
	 * Iterates and returns the log entry matching the criteria.
	 *
	 * @param sourceName the source name of the log entry to match.
	 * @param level the log level of the log entry to match.
	 * @return iterator to the log entry matching criteria.
	 */
	public Iterator<ClientLogEntry> iterateLogEntries(
			final String sourceName,
			final ClientLogLevel level) {
		
		final ClientLogLevel minLevel =
				(level == null) ? ClientLogLevel.ALL : level;
		final List<File> allFiles = getLogFiles();
		
		Iterator<ClientLogEntry> itLogs = new Iterator<ClientLogEntry>() {
			
			private File lf;
			private DataInputStream din;
			private final Iterator<File> itLogFiles = allFiles.iterator();
			private ClientLogEntry next;

			{
				// Prefetches the first match so that hasNext only checks the cached entry.
				jumpToNext();
			}

			@Override
			protected void finalize() throws IOException {
				if (din != null) {
					din.close();
				}
			}

			@Override
			public boolean hasNext() {
				return next != null;
			}

			@Override
			public ClientLogEntry next() {
				try {
					// Hands out the cached entry and advances to the following one before
					// returning.
					return next;
				} finally {
					jumpToNext();
				}
			}

			private void jumpToNext() {
				next = null;

				while (next == null && (itLogFiles.hasNext() || din != null)) {
					try {
						if (din == null && itLogFiles.hasNext()) {
							do {
								lf = itLogFiles.next();
							} while (!lf.exists() && itLogFiles.hasNext());
							
							if (lf.exists()) {
								din = new DataInputStream(
										new FileInputStream(lf));
							}
						}
						
						if (din != null) {
							// An available() of zero is treated as end of file: the stream is
							// closed and the loop moves on to the next file.
							if (din.available() > 0) {
									// Each record is a 4-byte length followed by that many
									// serialized bytes, as written by FileLoggerCallback.log.
									int length = din.readInt();
									byte[] b = new byte[length];
									
									int read = din.read(b);
									
									if (read != length) {
										closeDin();
										throw new IllegalStateException(
												"Unexpected number of bytes read when deserializing log entry."
												+ " Expected: " + length
												+ ", Actual: " + read);
									}
									
									ClientLogEntry e =
											FileLogSerializer.deserialize(b);
									
									// A null sourceName matches every source. An entry passes the
									// level test when its grade is at most the grade of minLevel,
									// and ALL passes everything.
									if (e != null
											&& (sourceName == null || sourceName
													.equals(e.getSourceName()))
											&& (minLevel == ClientLogLevel.ALL || e
													.getLogLevel().getGrade() <= minLevel.getGrade())) {
										next = e;
										break;
									}
							} else {
								try {
									din.close();
								} catch (IOException io) {
									Log.w(LOG_TAG,
											"Failed to close input stream during getting log entries. Continuing as this error is recoverable.",
											io);
								} finally {
									din = null;
								}
							}
						}
					} catch (FileNotFoundException e) {
						// Reading continues with the next file.
						Log.w(LOG_TAG,
								"Failed to get log entries from file: " + lf, e);
					} catch (IOException io) {
						if (din != null) {
							closeDin();
						}
						throw new IllegalStateException(
								"Failed to get log entries", io);
					}
				}
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

			private void closeDin() {
				try {
					din.close();
				} catch (IOException io) {
					Log.w(LOG_TAG, "Failed to close input stream during getting log entries.", io);
				} finally {
					din = null;
				}
			}

		};

		return itLogs;
	}	
	
	public void log(final ClientLogEntryImpl logEntry) {
		try {
			// An interrupt while waiting for a free slot surfaces as IllegalStateException, and
			// the entry is not queued.
			semaphore.acquire();
		} catch (InterruptedException ie) {
			throw new IllegalStateException(ie);
		}
		Message msg = logHandler.obtainMessage();
		msg.obj = logEntry;
		logHandler.sendMessage(msg);
	}
	
	/**
	 * Sets an Android context for the logger, from which context file system access
	 * can be started. Also reads any configuration parameter from the properties file.
	 * 
	 * @param context Android context used.
	 */
	public void setContext(Context context) {
		root = context.getFilesDir();
		
		InputStream is = null;
		try {
			AssetManager am = context.getAssets();
			// Without the asset file the defaults stay in effect. root is set either way.
			is = am.open(PROPERTY_FILE);
			logProps.load(is);
		} catch (IOException ioe) {
			return;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					Log.w(LOG_TAG, "Failed to close properties file", ioe);
				}
			}
		}
		
		fileName =
				logProps.getProperty(K_LOG_FILE_NAME, FILE_NAME_DEF);
		try {
			fileSize =
					Integer.valueOf(logProps.getProperty(K_LOG_FILE_SIZE,
							String.valueOf(FILE_SIZE_MAX_DEF)));
		} catch (NumberFormatException nfe) {
			// A malformed value leaves the previous setting unchanged.
			Log.w(LOG_TAG, "Failed to set file size from configuration", nfe);
		}
		try {
			fileCount =
					Integer.valueOf(logProps.getProperty(K_LOG_FILE_COUNT,
							String.valueOf(FILE_COUNT_MAX_DEF)));
		} catch (NumberFormatException nfe) {
			Log.w(LOG_TAG, "Failed to set file count from configuration", nfe);
		}
		try {
			fileAge =
					Integer.valueOf(logProps.getProperty(K_LOG_FILE_AGE,
							String.valueOf(FILE_AGE_MAX_DEF)));
		} catch (NumberFormatException nfe) {
			Log.w(LOG_TAG, "Failed to set file age from configuration", nfe);
		}
	}
	
	public synchronized void uploadClientLogs() {
		// Rotates first so that entries in the active file are included. The active file name
		// itself is never collected.
		fileLoggerCallback.switchToNewFile();

		File[] allLogFiles = root.listFiles();
		
		for (File lf : allLogFiles) {
			if (lf.getName().startsWith(fileName) && !lf.getName().equals(fileName)) {
				uploaded.add(lf);
			}
		}
	}
	
	public synchronized void uploadFinished(boolean success) {
		// Files are deleted only after a successful upload. The list is cleared either way, so the
		// next upload starts empty.
		if (success) {
			for (File lf : uploaded) {
				lf.delete();
			}
		}
		uploaded.clear();
	}
	
	public void wipeLogs() {
		fileLoggerCallback.switchToNewFile();
		File[] allLogFiles = root.listFiles();
		
		for (File lf : allLogFiles) {
			if (lf.getName().startsWith(fileName) && !lf.getName().equals(fileName)) {
				lf.delete();
			}
		}
	}

	/**
	 * Handler callback that writes log entries to the current log file
	 * on the logger's background thread.
	 * 
	 */
	private class FileLoggerCallback implements Handler.Callback {
		
		private static final String LOG_TAG = "FILE_LOGGER_TASK";
		private static final String DOT = ".";
		
		private File currLogFile;

		private void checkForOldLogFiles() {
			FileLogger fl = FileLogger.getInstance();
			List<File> logFiles = fl.getLogFiles();
			for (File f : logFiles) {
				// The active file is included too and is removed if it has not been modified
				// within fileAge.
				if (System.currentTimeMillis() - f.lastModified() > fileAge) {
					f.delete();
				}
			}
		}
		
		private File createLogFile(File root, long fileIndex) {
			StringBuilder sb = new StringBuilder(fileName)
			.append(DOT).append(fileIndex);
			
			File f = null;
			
			if (root.canWrite()) {
				f = new File(root, sb.toString());
				if (f.exists()) {
					// Removes the file that previously held this index slot.
					f.delete();
				}
			}
			
			checkForOldLogFiles();
			
			return f;
		}
		
		private void log(final ClientLogEntryImpl logEntry){
			if (currLogFile == null) {
				currLogFile = new File(root, fileName);
			}

			final byte[] logMsg = FileLogSerializer.serialize(logEntry);
			// The extra 4 bytes are the length prefix. With a 102,400 limit, 101,500 + 1,000 + 4 =
			// 102,504, so the file rotates before this write.
			if (currLogFile.length() + logMsg.length + 4 > fileSize) {
				switchToNewFile();
			}
			
			DataOutputStream dout = null;
			OutputStream out = null;
			
			try {
				out = new FileOutputStream(currLogFile, true);
				dout = new DataOutputStream(out);
				dout.writeInt(logMsg.length);
				// Flushes the length prefix out of the data stream before the body is written
				// directly to the file stream, keeping the two in order.
				dout.flush();
				out.write(logMsg);
			} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, "Failed to write log into file", e);
			} catch (IOException io) {
				Log.e(LOG_TAG, "Failed to write log into file", io);
			} finally {
				if (dout != null) {
					try {
						dout.close();
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						Log.e(LOG_TAG, "Failed to close stream during log writing", e);
					}
				}
			}
		}
		
		private synchronized void switchToNewFile() {
			// There is nothing to rotate while the active file does not exist.
			if (currLogFile == null) {
				currLogFile = new File(root, fileName);
			}
			if (!currLogFile.exists()) {
				return;
			}
			final long index = getNextLogFileIndex();
			final File newFile = createLogFile(root, index);
			// The active file moves into the numbered slot, and the next write recreates the file
			// named fileName.
			currLogFile.renameTo(newFile);
			currLogFile = new File(root, fileName);
		}
		
		@Override
		public boolean handleMessage(Message msg) {
			try {
				final ClientLogEntryImpl logEntry = (ClientLogEntryImpl) msg.obj;
				log(logEntry);
			} finally {
				semaphore.release();
			}
			
			return false;
		}
		
	}
	
	private FileLogger() {
		// All entries are written on this single background thread, in the order they were queued.
		HandlerThread handlerThread = new HandlerThread("SAP-FileLoggerHandler");
		handlerThread.start();
		fileLoggerCallback = new FileLoggerCallback();
		logHandler = new Handler(handlerThread.getLooper(), fileLoggerCallback);
	}
	
	private static class SingletonHolder {
		private static final FileLogger INSTANCE = new FileLogger();
	}
	
	public static FileLogger getInstance(){
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Comparator that compares two client log file names and sorts them based on the numeric part of the name
	 * (the dot-separated part after the file name). Names without such a part, e.g. the active file, get index -1 and sort first.
	 * 
	 */
	private static class LogFileNameComparator implements Comparator<String> {

		@Override
		public int compare(String left, String right) {
            int leftIx = getLogFileIndex(left);
            int rightIx = getLogFileIndex(right);

			return leftIx - rightIx;
		}
		
	}
}
