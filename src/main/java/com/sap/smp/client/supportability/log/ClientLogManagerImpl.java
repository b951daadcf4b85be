/*
 * Keeps a registry of named loggers that share a default level, a destination set, a root context
 * ID and a global correlation ID, and sends log reads, uploads and wipes to the shared FileLogger.
 * init must run before getLogger, because creating a logger needs the stored application context;
 * init itself creates the version logger and writes the component version info at INFO. Two
 * read-write locks guard the state: rwl covers the logger map and the defaults. traceStateRwl is
 * held for reading by loggers while they stamp the correlation ID, so the level and root-context
 * setters, which regenerate that ID, cannot run while an entry is being built. Upload and wipe
 * share one atomic flag, so only one of them can start at a time. The upload payload is written on
 * a looper thread that the constructor starts.
 */
package com.sap.smp.client.supportability.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sap.smp.client.supportability.ClientLogDestination;
import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogManager;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.UploadListener;
import com.sap.smp.client.supportability.UploadResult;
import com.sap.smp.client.supportability.Uploader;
import com.sap.smp.client.supportability.UploaderListener;
import com.sap.smp.client.supportability.WipeLogListener;
import com.sap.smp.client.supportability.log.file.FileLogger;
import com.sap.smp.client.version.clientlog.ComponentVersion;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A manager for client logging.
 * <p>
 * This class can be used to get log entries as well as {@link ClientLogger} instances. It also handles log upload and wiping of logs.
 */
public class ClientLogManagerImpl
implements ClientLogManager {
	/**
	 * Hint reported on upload failure when the server status has no entry in errorMap.
	 */
	private static final String HINT_UNEXPECTED_SERVER_STATUS = "Unexpected server status received";
	/**
	 * ID of the logger that init uses to record component version information.
	 */
	private static final String LOGGER_ID = "com.sap.smp.clientlog";
	private static final String TAG = "SAP-ClientLogManager";
	
	/**
	 * Maps upload response codes to failure hints. For example, a 404 yields "Missing or wrong
	 * registration ID", while 500 has no entry and falls back to HINT_UNEXPECTED_SERVER_STATUS.
	 */
	private static Map<Integer, String> errorMap = new HashMap<Integer, String>();
	static {
		errorMap.put(400, "Wrong content type");
        errorMap.put(401, "Authentication failure");
        errorMap.put(403, "Registration failure");
        errorMap.put(404, "Missing or wrong registration ID");
        errorMap.put(405, "Only POST operation is allowed");
        // Runs once at class loading, so the version info reaches the Android log before any
        // instance exists.
        Log.i(TAG, ComponentVersion.getAllInfo());
	}
	
	/**
	 * Logger registry keyed by logger ID; lookups and inserts go through rwl.
	 */
	private final Map<String, ClientLoggerImpl> loggers = new HashMap<String, ClientLoggerImpl>();
	private final ReadWriteLock rwl = new ReentrantReadWriteLock();
	/**
	 * Handed to every logger through getTraceStateLock. Loggers hold its read side while building
	 * an entry; setLogLevel and setRootContextId hold its write side while they change the
	 * correlation ID.
	 */
	private final ReadWriteLock traceStateRwl = new ReentrantReadWriteLock();

	/**
	 * Set while an upload or a wipe is in progress; compareAndSet lets only one caller start
	 * either operation.
	 */
	private AtomicBoolean exclusiveOperationRunning = new AtomicBoolean(false);
	
	/**
	 * Defaults copied into each newly created logger; setLogLevel and setLogDestination also push
	 * new values to existing loggers.
	 */
	private ClientLogLevel defaultLevel = ClientLogLevel.ERROR;
	private EnumSet<ClientLogDestination> defaultDestinations = EnumSet.of(ClientLogDestination.FILESYSTEM);
	
	private Context ctx;
	private String globalCorrelationId;
	/**
	 * Root context ID applied to loggers created later; only a non-empty value is passed on.
	 */
	private String rcId;
	
	/**
	 * Thread running an Android Looper; uploadHandler is bound to it and receives the payload
	 * writer of each upload.
	 */
	private Thread uploaderThread;
	private Handler uploadHandler;

	
	public ClientLogManagerImpl() {
		generateGlobalCorrelationId();
		// Released once the Handler exists on the new thread, so the constructor can wait until
		// uploadHandler has been assigned.
		final CountDownLatch latch = new CountDownLatch(1);
		
		uploaderThread = new Thread(new DelegatingRunnable(new Runnable() {
			
			@Override
			public void run() {
				// Looper.prepare must come before creating the Handler, which binds to this
				// thread's looper; Looper.loop then blocks and runs posted work.
				Looper.prepare();
				uploadHandler = new Handler();
				latch.countDown();
				Looper.loop();
			}
		}));
		
		uploaderThread.start();
		
		try {
			// Waits at most one second; on timeout or interruption the constructor returns anyway.
			latch.await(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Log.w(TAG, "Waiting for upload handler initialization was interrupted", e);
		}
	}
	
	/**
	 * Called under rwl's write lock from getLogger. The new logger takes the current default level
	 * and destinations; if a non-empty root context ID is set, setRootContextId then switches it
	 * to DEBUG.
	 */
	private ClientLogger createLogger(Context ctx, String loggerID) {
		ClientLoggerImpl logger = new ClientLoggerImpl(this, ctx, loggerID, defaultLevel,
				defaultDestinations);

		loggers.put(loggerID, logger);
		if (this.rcId != null && this.rcId.length() > 0) {
			logger.setRootContextId(this.rcId);
		}
		return logger;
	}
	
	private void generateGlobalCorrelationId() {
		// A random UUID with its four hyphens removed: 36 characters become 32 hexadecimal ones.
		globalCorrelationId = UUID.randomUUID().toString().replaceAll("-", "");
	}
	
	/**
	 * Loggers read this while holding the trace-state read lock, so the ID cannot be regenerated
	 * halfway through building an entry.
	 */
	String getGlobalCorrelationId() {
		return globalCorrelationId;
	}
	
	ReadWriteLock getTraceStateLock() {
		return traceStateRwl;
	}

	@Override
	public List<ClientLogEntry> getLogEntries(ClientLogLevel level) {
		rwl.readLock().lock();
		try {
			// A null logger ID asks the file logger for entries of all loggers.
			return FileLogger.getInstance().getLogEntries(null, level);
		} finally {
			rwl.readLock().unlock();
		}
	}

	@Override
	public List<ClientLogEntry> getLogEntriesForLogger(String loggerID, ClientLogLevel level) {
		// A null ID gives an empty list; an unknown ID logs a warning and also gives an empty
		// list. Only the map lookup holds the read lock; entries are read after it is released.
		if (loggerID == null) {
			return new ArrayList<ClientLogEntry>();
		}
		
		ClientLogger cl;
		rwl.readLock().lock();
		try {
			cl = loggers.get(loggerID);
		} finally {
			rwl.readLock().unlock();
		}

		if (cl != null) {
			return ((ClientLoggerImpl) cl).getLogEntries(level);
		}
		Log.w(TAG, "Can't get list of log entries. No logger exists with id '" + loggerID + "'.");
		return new ArrayList<ClientLogEntry>();
	}

	@Override
	public ClientLogger getLogger(String loggerID) {
		if (loggerID == null) {
			throw new IllegalArgumentException("Logger ID is null");
		}

		if (ctx == null) {
			throw new IllegalStateException(
					"No Android context is present. Have you called init()?");
		}
		// The write lock is taken even for a lookup because a missing logger is created and
		// inserted in the same step, so two threads asking for the same new ID get one instance.
		rwl.writeLock().lock();
		try {
			ClientLogger cl = loggers.get(loggerID);
			if (cl == null) {
				cl = createLogger(ctx, loggerID);
			}
			return cl;
		} finally {
			rwl.writeLock().unlock();
		}
	}

	@Override
	public byte[] getRawLogData() {
		// Joins the text form of every stored entry at level ALL and encodes it as UTF-8. With no
		// entries the result is an empty array; it stays null only if encoding fails.
		byte[] b = null;

		StringBuffer sb = new StringBuffer();
		List<ClientLogEntry> logEntries = getLogEntries(ClientLogLevel.ALL);
		if (logEntries != null) {
			Iterator<ClientLogEntry> it = logEntries.iterator();
			while (it.hasNext()) {
				ClientLogEntry cle = it.next();
				sb.append(cle.toString());
			}
		}

		try {
			b = sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Unexpected error getting raw log data", e);
		}

		return b;
	}

	@Override
	public String getSMPCorrelationId() {
		traceStateRwl.readLock().lock();
		try {
			return globalCorrelationId;
		} finally {
			traceStateRwl.readLock().unlock();
		}
	}
	
	@Override
	public void init(Context ctx) {
		if (ctx == null) {
			throw new IllegalArgumentException("Context is null");
		}
		rwl.writeLock().lock();
		try {
			// Keeps the application context rather than the caller's context object.
			this.ctx = ctx.getApplicationContext();
		} finally {
			rwl.writeLock().unlock();
		}
		
		// log the versions of all components in the client log at INFO level
		ClientLogger cl = getLogger(LOGGER_ID);
		// The version logger's level is raised to INFO for this one entry and then restored, so
		// the level it had before still applies afterwards.
		ClientLogLevel loggerLevelBackup = cl.getLogLevel();
		setLogLevel(ClientLogLevel.INFO, LOGGER_ID);
		String infoMessage = ComponentVersion.getAllInfo();
		cl.logInfo(infoMessage);
		setLogLevel(loggerLevelBackup, LOGGER_ID);
	}

	@Override
	public Iterator<ClientLogEntry> iterateLogEntries(ClientLogLevel level) {
		rwl.readLock().lock();
		try {
			// The iterator is obtained under the read lock but consumed after the lock is
			// released.
			return FileLogger.getInstance().iterateLogEntries(null, level);
		} finally {
			rwl.readLock().unlock();
		}
	}

	@Override
	public Iterator<ClientLogEntry> iterateLogEntriesForLogger(String loggerID,
			ClientLogLevel level) {
		if (loggerID == null) {
			return new ArrayList<ClientLogEntry>().iterator();			
		}
		
		ClientLogger cl;
		rwl.readLock().lock();
		try {
			cl = loggers.get(loggerID);
		} finally {
			rwl.readLock().unlock();
		}

		if (cl != null) {
			return ((ClientLoggerImpl) cl).iterateLogEntries(level);
		}
		Log.w(TAG, "Can't get iterator for log entries. No logger exists with id '" + loggerID + "'.");
		return new ArrayList<ClientLogEntry>().iterator();
	}

	@Override
	public Iterator<String> iterateRawLogData() {
		// Wraps the ALL-level entry iterator so that each step yields an entry's text form; remove
		// is not supported.
		final Iterator<ClientLogEntry> it = iterateLogEntries(ClientLogLevel.ALL);
		return new Iterator<String>() {
			
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public String next() {
				return it.next().toString();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public void setLogDestination(EnumSet<ClientLogDestination> destinations) {
		if (destinations == null) {
			// A null set becomes an empty set, so loggers write to no destination.
			destinations = EnumSet.noneOf(ClientLogDestination.class);
		}
		
		this.defaultDestinations = destinations;
		// Overrides the destinations of every existing logger, including ones set for a single
		// logger.
		for (Map.Entry<String, ClientLoggerImpl> entry : loggers.entrySet()) {
			entry.getValue().setDestinations(destinations);
		}

	}

	@Override
	public void setLogDestination(EnumSet<ClientLogDestination> destinations,
			String loggerID) {
		// A null logger ID is ignored. An unknown ID creates the logger through getLogger, which
		// throws IllegalStateException before init.
		if (loggerID == null) {
			return;
		}
		
		if (destinations == null) {
			destinations = EnumSet.noneOf(ClientLogDestination.class);
		}
		
		((ClientLoggerImpl) getLogger(loggerID)).setDestinations(destinations);
	}

	@Override
	public void setLogLevel(ClientLogLevel level) {
	    if (level == null) {
	        level = ClientLogLevel.ERROR;
	    }
		// Locks are taken trace-state first, then rwl, the same order as in setRootContextId and,
		// for the trace-state lock, in ClientLoggerImpl.log.
		traceStateRwl.writeLock().lock();
		try {
			rwl.writeLock().lock();
			try {
				this.defaultLevel = level;
				// Every level change also starts a new correlation ID, so entries written before
				// and after the change carry different IDs.
				generateGlobalCorrelationId();
			} finally {
				rwl.writeLock().unlock();
			}
		} finally {
			traceStateRwl.writeLock().unlock();
		}

		// Applied after the locks are released, overwriting any level set for a single logger.
		for (Map.Entry<String, ClientLoggerImpl> entry : loggers.entrySet()) {
			entry.getValue().setLevel(level);
		}
	}

	@Override
	public void setLogLevel(ClientLogLevel level, String loggerID) {
		if (loggerID == null) {
			return;
		}
		
		// A null level becomes ERROR, as in the one-argument setter; the logger is created first
		// if it does not exist yet.
		if (level == null) {
            level = ClientLogLevel.ERROR;
        }
		
		((ClientLoggerImpl) getLogger(loggerID)).setLevel(level);

	}

	@Override
	public void setRootContextId(String rcId) {
		traceStateRwl.writeLock().lock();
		try {
			rwl.writeLock().lock();
			try {
				// Stored so that loggers created later by createLogger receive it too.
				this.rcId = rcId;
				
				if (!ClientLogLevel.DEBUG.isEnabled(defaultLevel)) {
					// outside of debug level each call regenerates the global
					// correlation ID
					generateGlobalCorrelationId();
				}
				
				for (ClientLogger l : loggers.values()) {
					if (l instanceof ClientLoggerImpl) {
						// An empty string is passed on as null, so "" clears the root context and
						// loggers return to their saved level, just as null does.
						if (rcId != null && rcId.length() > 0) {
							((ClientLoggerImpl) l).setRootContextId(rcId);
						} else {
							((ClientLoggerImpl) l).setRootContextId((String)null);
						}
					}
				}
			} finally {
				rwl.writeLock().unlock();
			}
		} finally {
			traceStateRwl.writeLock().unlock();
		}
	}
	
	@Override
	public void uploadClientLogs(Uploader uploader, final UploadListener listener) {
		// If another operation holds the flag, the listener is told at once with a result that has
		// no status code, and nothing is sent.
		if (!exclusiveOperationRunning.compareAndSet(false, true)) {
			String reason = "Failed to upload logs, as currently another exclusive operation is under execution.";
			Log.w(TAG, reason);
			listener.onUploadFailure(new UploadResultImpl(null, reason));
			return;
		}
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "multipart/form-data");

		// The uploader pulls the payload through providePayload; the listener below clears the
		// exclusive flag whatever the outcome.
		uploader.send(headers, new Uploader.PayloadProvider() {
			
			@Override
			public InputStream providePayload() throws IOException {
				// The writer runs on the uploader looper thread, not on the reader's thread,
				// because piped streams used from a single thread can deadlock once the pipe
				// buffer fills.
				final PipedInputStream pis = new PipedInputStream();
				final PipedOutputStream pos = new PipedOutputStream(pis);
				uploadHandler.post(new DelegatingRunnable(new Runnable() {

					@Override
					public void run() {
						FileLogger.getInstance().uploadClientLogs();
						Iterator<ClientLogEntry> it = null;
						try {
							it = FileLogger.getInstance().iterateLogEntries(null, ClientLogLevel.ALL);
							
							while (it.hasNext()) {
								ClientLogEntry cle = it.next();
								byte[] bytes = cle.toString().getBytes("UTF-8");
								pos.write(bytes);
							}
						} catch (Exception e) {
							Log.e(TAG, "Error during client log upload", e);
						} finally {
							// Closing the output end signals end-of-stream to the reader, also
							// after an exception. Without it the reading side would keep waiting
							// for data from a writer thread that is still alive.
							if (pos != null) {
								try {
									pos.close();
								} catch (IOException e) {
									Log.e(TAG, "Error closing output stream of client log upload", e);
								}
							}
						}
					}
				}));
				return pis;
			}
		}, new UploaderListener() {
			
			@Override
			public void onFinished(boolean involvedInProcessingError,
					UploadResult result) {
				try {
					if (involvedInProcessingError) {
						onProcessingError(result);
					} else {
						onResponseReceived(result);
					}
				} finally {
				    // Cleared in finally, so a throwing listener still frees the flag for the next
				    // upload or wipe.
				    exclusiveOperationRunning.set(false);
				}
			}
			
			private void onResponseReceived(UploadResult result) {
				Integer statusCode = result.getResponseStatusCode();
				// Only 201 counts as success. Any other code, for example 200, is reported as a
				// failure with the mapped hint or the generic one.
				if (statusCode == 201) {
					FileLogger.getInstance().uploadFinished(true);
					listener.onUploadSuccess();
				} else {
					FileLogger.getInstance().uploadFinished(false);
					String errorMessage = errorMap.get(statusCode);
					String failureHint = errorMessage != null ? errorMessage : HINT_UNEXPECTED_SERVER_STATUS;
					listener.onUploadFailure(new UploadResultImpl(statusCode, failureHint));
				}
			}
			
			// Forwards the uploader's own result unchanged.
			private void onProcessingError(UploadResult result) {
				listener.onUploadFailure(result);
			}
		});
		
	}

	@Override
	public boolean wipeClientLogs(final WipeLogListener listener) {
		boolean started = true;
		
		// Returns true as soon as the wipe thread starts. If another operation is running, it
		// returns false without calling the listener.
		if (exclusiveOperationRunning.compareAndSet(false, true)) {
			new Thread(new DelegatingRunnable(new Runnable() {
				
				@Override
				public void run() {
					try {
						FileLogger.getInstance().wipeLogs();
					} catch (Exception e) {
						Log.w(TAG, "Error occured while wiping logs.", e);
					} finally {
						// The flag is cleared before the listener runs, so the listener can start
						// another upload or wipe right away.
						exclusiveOperationRunning.set(false);
						if (listener != null) {
							listener.onFinished();
						}
					}
				}
			})).start();
		} else {
			String reason = "Failed to wipe logs, as currently another exclusive operation is under execution.";
			Log.w(TAG, reason);
			started = false;
		}
		
		return started;
	}

	/**
	 * Wraps a Runnable for threads and handler posts and drops the reference to it once run
	 * returns or throws.
	 */
	private static final class DelegatingRunnable
	implements Runnable {
		private Runnable runnable;
		
		private DelegatingRunnable(Runnable r) {
			this.runnable = r;
		}

		@Override
		public void run() {
			// release the runnable when done
			try {
				runnable.run();
			} finally {
				runnable = null;
			}
		}
	}
	
	/**
	 * Upload result built by this class; responseCode is null in the busy case and holds the
	 * server status otherwise.
	 */
	private static class UploadResultImpl
	implements UploadResult {
		private final Integer responseCode;
		private final String hint;
		
		private UploadResultImpl(Integer responseCode, String hint) {
			this.responseCode = responseCode;
			this.hint = hint;
		}

		@Override
		public String getHint() {
			return hint;
		}

		@Override
        public Integer getResponseStatusCode() {
            return responseCode;
        }
	}
}
