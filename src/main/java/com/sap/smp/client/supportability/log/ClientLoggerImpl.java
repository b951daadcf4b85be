/*
 * Implements one named logger. Each call builds an entry stamped with a random GUID, a timestamp,
 * the root context ID, an optional transaction ID and the manager's global correlation ID. The
 * entry goes to the file and/or console singletons when its level passes this logger's threshold.
 * The manager changes level and destinations through package-private setters. A non-null root
 * context ID forces DEBUG and remembers the earlier level for when the ID is cleared. Reading
 * stored entries goes to the file logger and yields nothing unless FILESYSTEM is among the
 * destinations.
 */
package com.sap.smp.client.supportability.log;

import android.content.Context;

import com.sap.smp.client.supportability.ClientLogDestination;
import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.TraceInfo;
import com.sap.smp.client.supportability.log.console.ConsoleLogger;
import com.sap.smp.client.supportability.log.file.FileLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A class that defines a logger.
 */
class ClientLoggerImpl
implements ClientLogger {
	/**
	 * Value written as every entry's application ID: a single space.
	 */
	private static final String EMPTY = " ";

	/**
	 * File and console writers shared by all loggers.
	 */
	private static final FileLogger fLogger = FileLogger.getInstance();
	private static final ConsoleLogger cLogger = ConsoleLogger.getInstance();
	
	private final String id;
	private final ReadWriteLock rwl = new ReentrantReadWriteLock();
	
	private String rcId;
	private ClientLogLevel level;
	private EnumSet<ClientLogDestination> destinations;
	/**
	 * Level restored when the root context ID is cleared.
	 */
	private ClientLogLevel prevLevel;
	private final ClientLogManagerImpl manager;

	ClientLoggerImpl(ClientLogManagerImpl manager, Context ctx, String id, ClientLogLevel level,
			EnumSet<ClientLogDestination> destinations) {
		this.manager = manager;
		this.id = id;
		this.level = level;
		this.prevLevel = level;
		this.destinations = destinations;
		// Each new logger passes its context to the shared file logger.
		fLogger.setContext(ctx);
	}

	/**
	 * Sets the logger level.
	 * @param level
	 *            The new log level.
	 */
	void setLevel(ClientLogLevel level) {
		rwl.writeLock().lock();
		try {
			this.level = level;
		} finally {
			rwl.writeLock().unlock();
		}
	}

	/**
	 * Sets the root context ID.
	 * @param rcId
	 *            The new root context ID.
	 */
	void setRootContextId(String rcId) {
		// Example: a logger at ERROR receives "abc", so prevLevel becomes ERROR and level becomes
		// DEBUG; a later null sets level back to ERROR.
		this.rcId = rcId;
		
		ClientLogLevel tmpLevel;
		if (rcId != null) {
			// DEBUG level should be set, but the previous one should be kept
			prevLevel = this.level;
			tmpLevel = ClientLogLevel.DEBUG;
		} else {
			tmpLevel = this.prevLevel;
		}
		
		this.level = tmpLevel;
	}

	/**
	 * Sets the log entry destinations.
	 * @param destinations
	 *            The new set of log entry destinations.
	 */
	void setDestinations(EnumSet<ClientLogDestination> destinations) {
		rwl.writeLock().lock();
		try {
			this.destinations = destinations;
		} finally {
			rwl.writeLock().unlock();
		}
	}

	/**
	 * Get the list of log entry objects for this logger.
	 * 
	 * @param level The log level of the log entries to be returned.
	 * @return A list of log entry objects for this logger. 
	 */
	List<ClientLogEntry> getLogEntries(ClientLogLevel level) {
		List<ClientLogEntry> logEntries = null;

		rwl.readLock().lock();
		try {
			// Entries are only read back from the file logger, so a logger without FILESYSTEM gets
			// an empty list even if entries under its ID exist in storage.
			if (destinations.contains(ClientLogDestination.FILESYSTEM)) {
				logEntries = fLogger.getLogEntries(this.id, level);
			}
		} finally {
			rwl.readLock().unlock();
		}

		if (logEntries == null) {
			logEntries = new ArrayList<ClientLogEntry>();
		}

		return logEntries;
	}
	
	Iterator<ClientLogEntry> iterateLogEntries(ClientLogLevel level) {
		Iterator<ClientLogEntry> it = null;

		rwl.readLock().lock();
		try {
			if (destinations.contains(ClientLogDestination.FILESYSTEM)) {
				it = fLogger.iterateLogEntries(this.id, level);
			}
		} finally {
			rwl.readLock().unlock();
		}

		if (it == null) {
			it = (new ArrayList<ClientLogEntry>()).iterator();
		}

		return it;
	}
	
	@Override
	public EnumSet<ClientLogDestination> getLogDestinations() {
		rwl.readLock().lock();
		try {
			// Returns the stored set itself, the same object the logger checks when writing.
			return this.destinations;
		} finally {
			rwl.readLock().unlock();
		}
	}
	
	@Override
	public ClientLogLevel getLogLevel() {
		rwl.readLock().lock();
		try {
			return this.level;
		} finally {
			rwl.readLock().unlock();
		}
	}

	@Override
	public boolean isDestinationSet(ClientLogDestination destination) {
		// A null destination is never reported as set.
		if (destination == null) {
			return false;
		}

		rwl.readLock().lock();
		try {
			return this.destinations.contains(destination);
		} finally {
			rwl.readLock().unlock();
		}
	}

	/**
	 * The three shorter overloads pass null for the missing exception and/or transaction.
	 */
	@Override
	public void log(ClientLogLevel level, String message) {
		log(level, message, null, null);
	}

	@Override
	public void log(ClientLogLevel level, String message, TraceInfo transaction) {
		log(level, message, null, transaction);
	}

	@Override
	public void log(ClientLogLevel level, String message, Throwable exception) {
		log(level, message, exception, null);
	}

	@Override
	public void log(ClientLogLevel level, String message, Throwable exception,
			TraceInfo transaction) {
		// Holding the manager's trace-state read lock for the whole entry keeps the correlation ID
		// and root context from changing midway. Taking it before rwl follows the manager's lock
		// order.
		ReadWriteLock traceStateLock = manager.getTraceStateLock();
		traceStateLock.readLock().lock();
		try {
			rwl.readLock().lock();
			try {
				// The entry is fully built before the level check below.
				ClientLogEntryImpl cle = new ClientLogEntryImpl(this.id, level,
						message, Calendar.getInstance().getTime(), TimeZone.getDefault());
				
				// add GUID
				String guid = UUID.randomUUID().toString();
				cle.setGuid(guid);
				
				// add application ID
				cle.setApplication(EMPTY);
				
				// add root context ID
				cle.setRootContextId(rcId);
				
				if (transaction != null) {
					cle.setTransactionId(transaction.getTransactionID());
				}
				
				// add global correlation ID, shared by all loggers
				cle.setCorrelationId(manager.getGlobalCorrelationId());

				cle.setException(exception);

				// A lower or equal grade passes. With hypothetical grades, an entry of grade 2 is
				// written by a logger set to grade 3, while one of grade 4 is dropped.
				if (level.getGrade() <= this.level.getGrade()) {
					// With both destinations set, the same entry goes to the file and to the
					// console.
					if (destinations.contains(ClientLogDestination.FILESYSTEM)) {
						fLogger.log(cle);
					}
					if (destinations.contains(ClientLogDestination.CONSOLE)) {
						cLogger.log(cle);
					}
				}
			} finally {
				rwl.readLock().unlock();
			}
		} finally {
			traceStateLock.readLock().unlock();
		}
	}

	/**
	 * Each logX overload fixes the level and forwards to the matching log overload; filtering
	 * happens only in the four-argument log.
	 */
	@Override
	public void logDebug(String message) {
		log(ClientLogLevel.DEBUG, message);
	}

	@Override
	public void logDebug(String message, TraceInfo transaction) {
		log(ClientLogLevel.DEBUG, message, transaction);
	}

	@Override
	public void logDebug(String message, Throwable exception) {
		log(ClientLogLevel.DEBUG, message, exception);
	}

	@Override
	public void logDebug(String message, Throwable exception,
			TraceInfo transaction) {
		log(ClientLogLevel.DEBUG, message, exception, transaction);
	}

	@Override
	public void logError(String message) {
		log(ClientLogLevel.ERROR, message);
	}

	@Override
	public void logError(String message, TraceInfo transaction) {
		log(ClientLogLevel.ERROR, message, transaction);
	}

	@Override
	public void logError(String message, Throwable exception) {
		log(ClientLogLevel.ERROR, message, exception);
	}

	@Override
	public void logError(String message, Throwable exception,
			TraceInfo transaction) {
		log(ClientLogLevel.ERROR, message, exception, transaction);
	}

	@Override
	public void logFatal(String message) {
		log(ClientLogLevel.FATAL, message);
	}

	@Override
	public void logFatal(String message, TraceInfo transaction) {
		log(ClientLogLevel.FATAL, message, transaction);
	}

	@Override
	public void logFatal(String message, Throwable exception) {
		log(ClientLogLevel.FATAL, message, exception);
	}

	@Override
	public void logFatal(String message, Throwable exception,
			TraceInfo transaction) {
		log(ClientLogLevel.FATAL, message, exception, transaction);
	}

	/**
	 * INFO entries pass only when the logger's level grade is at least INFO's; init relies on this
	 * by raising the version logger to INFO for a moment.
	 */
	@Override
	public void logInfo(String message) {
		log(ClientLogLevel.INFO, message);
	}

	@Override
	public void logInfo(String message, TraceInfo transaction) {
		log(ClientLogLevel.INFO, message, transaction);
	}

	@Override
	public void logInfo(String message, Throwable exception) {
		log(ClientLogLevel.INFO, message, exception);
	}

	@Override
	public void logInfo(String message, Throwable exception,
			TraceInfo transaction) {
		log(ClientLogLevel.INFO, message, exception, transaction);
	}

	@Override
	public void logWarning(String message) {
		log(ClientLogLevel.WARNING, message);
	}

	@Override
	public void logWarning(String message, TraceInfo transaction) {
		log(ClientLogLevel.WARNING, message, transaction);
	}

	@Override
	public void logWarning(String message, Throwable exception) {
		log(ClientLogLevel.WARNING, message, exception);
	}

	@Override
	public void logWarning(String message, Throwable exception,
			TraceInfo transaction) {
		log(ClientLogLevel.WARNING, message, exception, transaction);
	}

}
