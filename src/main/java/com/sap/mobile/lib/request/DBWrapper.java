/*
 * Stores offline requests and the route manager's route map in a local database through
 * PersistenceManagerImpl, writing each object with Java serialization into a blob column. A
 * request-queue instance is bound to one bracketed table, which the constructor creates. An
 * instance built with the name ROUTE_MANAGER works with RouteManagerSchema instead of a table.
 * Request rows cycle through a state column: persistRequest writes them as PROCESSING,
 * updateRequestStatus sets one back to NOT_PROCESSED, and readRequests returns the NOT_PROCESSED
 * rows and then marks them PROCESSING. Each method logs to ILogger or ClientLogger depending on
 * RequestSupportabilitySettings, and instance methods report persistence failures by logging
 * rather than throwing.
 */
package com.sap.mobile.lib.request;

import android.content.ContentValues;
import android.content.Context;

import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.persistence.PersistenceManagerImpl;
import com.sap.mobile.lib.persistence.dao.model.IDbSchema;
import com.sap.mobile.lib.persistence.dao.model.RequestSchema;
import com.sap.mobile.lib.persistence.dao.model.RouteManagerSchema;
import com.sap.mobile.lib.sdmconnectivity.SUPRoute;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Instance methods are synchronized on the wrapper object and the static ones on the class, so a
 * static call and an instance call do not exclude each other.
 */
public class DBWrapper {

	/**
	 * The Constant BLOB_COUMN.
	 */
	public static final String BLOB_COUMN = "REQUEST_BLOB";

	/**
	 * The Constant BLOB_ID_COUMN.
	 */
	public static final String BLOB_ID_COUMN = "BLOB_ID";

	/**
	 * The Constant TABLE_MASTER.
	 */
	public static final String TABLE_MASTER = "TABLE_MASTER";
	
	/**
	 * The Constant NAME_COLUMN.
	 */
	public static final String NAME_COLUMN = "NAME";
	
	/**
	 * The Constant PRIMARY_KEY.
	 */
	public static final String PRIMARY_KEY = "ID";

	/**
	 * The Constant STATE_COLUMN.
	 */
	public static final String STATE_COLUMN = "STATE";

	/**
	 * The Constant TAG.
	 */
	private static final String TAG = "Connectivity";

	/** The logger. */
	private ILogger logger;

	/**
	 * PersistenceManager object.
	 */
	private PersistenceManagerImpl pm;

	

	/**
	 * Instantiates a new DB wrapper.
	 *
	 * @param ilogger the ilogger
	 * @param context the context
	 * @param tablename the tablename
	 */
	public DBWrapper(ILogger ilogger, Context context, String tablename) {
		// Any throwable from this block, including the checked Exception raised for a queue that
		// is not offline, is rethrown unchanged by rethrow rather than wrapped, so callers see the
		// original type even though the constructor declares no checked exceptions.
		try {
			// The client logger is fetched first because the createTable error path below may log
			// through it.
			clientLogger = Supportability.getInstance().getClientLogger(context, "com.sap.smp.request");

			// With a null name neither branch runs, so pm, logger and tableName all stay null.
			if (tablename != null) {
				// The name ROUTE_MANAGER only creates the persistence manager and logger and
				// leaves tableName null; persistRouteManager and readRoutes work through
				// RouteManagerSchema, so they need no table name.
				if ((!tablename.equals("ROUTE_MANAGER"))) {
					// A request table is created only when RequestManager reports offline mode;
					// otherwise an Exception is thrown and reaches the caller through rethrow.
					if (RequestManager.isOffline()) {
						pm = new PersistenceManagerImpl(context, ilogger);
						logger = ilogger;
						if (tablename != null) {
							// A name is wrapped in square brackets unless it already starts with
							// one, so Queue1 becomes [Queue1] while [Queue1] stays as it is; the
							// bracketed form is kept in tableName and used by every later query.
							if (!tablename.startsWith("["))
								tablename = "[" + tablename + "]";
							RequestSchema table = new RequestSchema(tablename,
									null, null, null);
							try {
								// A failure to create the table is only logged, so construction
								// still completes and tableName is still set.
								pm.createTable(table);
							} catch (PersistenceException e) {
								if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
									logger.e(TAG, "Error occurred " + e);
								else
									clientLogger.logError("Error occurred " + e);								
							}
							tableName = tablename;
						}
					} else {
						throw new Exception(
								"Not an offline queue. Unable to create");

					}

				} else {
					pm = new PersistenceManagerImpl(context, ilogger);
					logger = ilogger;
				}

			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The Table name.
	 */
	private String tableName;

	/** The client logger. */
	private ClientLogger clientLogger;

	/**
	 * Drop request table.
	 *
	 * @param ilogger the ilogger
	 * @param context the context
	 */
	public synchronized static void dropRequestTable(final ILogger ilogger,
			Context context) {

		// This static method has no instance, so it fetches its own client logger under the same
		// component name the constructor uses.
		ClientLogger clientLogger = Supportability.getInstance()
				.getClientLogger(context, "com.sap.smp.request");

		try {
			
			final PersistenceManagerImpl pm;
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability())
				ilogger.d(TAG, "dropRequestTable");
			else
				clientLogger.logDebug("dropRequestTable");
			pm = new PersistenceManagerImpl(context, ilogger);
			// Every table name the persistence manager reports is passed to dropEntries, not only
			// the table of one wrapper.
			ArrayList<String> tables = (ArrayList<String>) pm.getTableNames();
			for (String string : tables) {
				RequestSchema tempSchema = new RequestSchema();
				tempSchema.setTableName(string);
				pm.dropEntries(tempSchema);
			}

		} catch (PersistenceException e) {
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability())
				ilogger.e(TAG, "Error Occurred in RequestManager" + e);
			else
				clientLogger.logError("Error Occurred in RequestManager" + e);
			
		} finally {
		}
	}

	/**
	 * Returns all the offline tables.
	 *
	 * @param ilogger the ilogger
	 * @param context the context
	 * @return the tables
	 */
	public synchronized static List<String> getTables(final ILogger ilogger,
			Context context) {

		ClientLogger clientLogger = Supportability.getInstance()
				.getClientLogger(context, "com.sap.smp.request");

		// Stays null if the persistence manager cannot be created or the names cannot be read, so
		// callers can receive null.
		List<String> tableNames = null;
		final PersistenceManagerImpl pm;
		try {
			pm = new PersistenceManagerImpl(context, ilogger);
			tableNames = pm.getTableNames();
		} catch (PersistenceException e) {
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability())
				ilogger.e(TAG, "Error Occurred in RequestManager" + e);
			else
				clientLogger.logError("Error Occurred in RequestManager" + e);
		} finally {

		}
		return tableNames;
	}

	/**
	 * Delete request.
	 *
	 * @param guid
	 *            the GUID
	 */
	public synchronized void deleteRequest(String guid) {
		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability())
			logger.d(TAG, "deleteFromQueue() : deleteing blob " + guid);
		else
			clientLogger.logDebug("deleteFromQueue() : deleteing blob " + guid);
		// The row is matched by the GUID in the blob id column of this wrapper's table; a failed
		// delete is only printed as a stack trace.
		RequestSchema schema = new RequestSchema();
		schema.setBlobIdColumn(guid);
		schema.setTableName(tableName);
		try {
			pm.deleteEntry(schema);
		} catch (PersistenceException e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * Checks if is request inserted.
	 *
	 * @param guid
	 *            the guid
	 * @return true, if is request inserted
	 */
	public synchronized boolean isRequestInserted(String guid) {
		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability())
			logger.d(TAG, "isRequestInserted");
		else
			clientLogger.logDebug("isRequestInserted");
		// Defaults to false, so a persistence error returns the same result as a request that is
		// not stored.
		boolean count = false;
		RequestSchema schema = new RequestSchema();
		schema.setTableName(tableName);
		schema.setBlobIdColumn(guid);
		try {
			count = pm.isRequestInserted(schema);
		} catch (PersistenceException e) {
			e.printStackTrace();
		} finally {
		}
		return count;

	}

	/**
	 * Persist request.
	 *
	 * @param serializableOfflineObject the object to persist
	 */
	public synchronized void persistRequest(
			SerializableOfflineObject serializableOfflineObject) {
		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability())
			logger.d(TAG, "persistRequest");
		else
			clientLogger.logDebug("persistRequest");
		// Converting the request object to a byte array for inserting into the
		// DB
		if (serializableOfflineObject != null) {

			// A missing object, request or blob id skips persistence without any log entry; the
			// blob id is the value that deleteRequest, isRequestInserted and updateRequestStatus
			// match rows on.
			if (serializableOfflineObject.getRequest() != null) {
				if (serializableOfflineObject.getRequest().getBlobId() != null) {

					byte[] byteArray = null;

					try {
						// The whole SerializableOfflineObject is written with Java serialization;
						// an IOException here is logged and ends the method before any row is
						// inserted.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						ObjectOutputStream oos = new ObjectOutputStream(baos);
						oos.writeObject(serializableOfflineObject);
						byteArray = baos.toByteArray();
						oos.close();
					} catch (IOException e) {
						if (!RequestSupportabilitySettings.getInstance()
								.isUsingSupportability())
							logger.d(TAG, "persistRequest error" + e);
						else
							clientLogger.logDebug("persistRequest error" + e);
						return;
					}

					// Persist entry into DB
					RequestSchema schema = new RequestSchema();

					schema.setBlobCloumn(byteArray);

					// New rows start as PROCESSING, so readRequests does not return them until
					// updateRequestStatus sets them to NOT_PROCESSED.
					schema.setStateColumn(STATE.PROCESSING.toString());

					schema.setBlobIdColumn(serializableOfflineObject
							.getRequest().getBlobId());

					schema.setTableName(tableName);

					try {
						pm.persistEntry(schema);
					} catch (PersistenceException e) {
						if (!RequestSupportabilitySettings.getInstance()
								.isUsingSupportability())
							logger.e(TAG, "Error occurred " + e);
						else
							clientLogger.logDebug("persistRequest error" + e);
					} finally {
					}

				}
			}
		}
	}

	/**
	 * Persist all routes of the route manager.
	 */
	public synchronized void persistRouteManager() {
		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability())
			logger.d(TAG, "persistRouteManager");
		else
			clientLogger.logDebug("persistRouteManager");
		// Converting the routes map to a byte array for inserting into the
		// DB
		HashMap<String, SUPRoute> routes = null;

		// The entire route map is stored as one serialized blob; a null or empty map writes
		// nothing, so whatever was stored before is left in place.
		routes = RouteManager.getAllRoutes();
		if (routes != null) {
			if (!routes.isEmpty()) {

				byte[] byteArray = null;
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(baos);
					oos.writeObject(routes);
					byteArray = baos.toByteArray();
					oos.close();
				} catch (IOException e) {
					if (!RequestSupportabilitySettings.getInstance()
							.isUsingSupportability())
						logger.d(TAG, "readRequests error" + e);
					else
						clientLogger.logDebug("readRequests error" + e);
					return;
				}

				RouteManagerSchema schema = new RouteManagerSchema();
				schema.setBlobCloumn(byteArray);
				try {
					// readRoutes later reads this blob back and casts it to the same HashMap type.
					pm.replace(schema);

				} catch (PersistenceException e) {
					if (!RequestSupportabilitySettings.getInstance()
							.isUsingSupportability())
						logger.e(TAG, "Error occurred " + e);
					else
						clientLogger.logError("Error occurred " + e);

				}

			}
		}
	}

	/**
	 * Read requests.
	 *
	 * @return the vector
	 */
	public synchronized Vector<SerializableOfflineObject> readRequests() {
		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability())
			logger.d(TAG, "readRequests");
		else
			clientLogger.logDebug("readRequests");
		// creating a vector to store the unprocessed requests
		Vector<SerializableOfflineObject> unProcessedRequests = new Vector<SerializableOfflineObject>();
		// Get the list of unprocessed requests from DB.
		String where = " WHERE " + STATE_COLUMN + "='"
				+ STATE.NOT_PROCESSED.toString() + "'";
		// Remains null when the query fails, which leads to the empty-list branch and an empty
		// vector rather than an exception.
		List<IDbSchema> entryList = null;

		// The query is expressed as a RequestSchema whose state column is NOT_PROCESSED, which
		// selects the rows of this wrapper's table that are waiting for another attempt.
		RequestSchema where2 = new RequestSchema();
		where2.setTableName(tableName);
		where2.setStateColumn(STATE.NOT_PROCESSED.toString());

		try {
			entryList = pm.getEntry(where2, null);
		} catch (PersistenceException e) {
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability())
				logger.e(TAG, "Error occurred " + e);
			else
				clientLogger.logError("Error occurred " + e);
		}

		if (entryList != null) {

			for (IDbSchema entry : entryList) {

				// Each blob is read back on its own; a row whose blob cannot be read is logged and
				// skipped, and the remaining rows are still returned.
				if (entry != null) {

					// converting byte array to SerializableOfflineObject
					ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
							((RequestSchema) entry).getBlobCloumn());
					ObjectInputStream ois;
					try {
						ois = new ObjectInputStream(byteArrayInputStream);
						unProcessedRequests
								.add((SerializableOfflineObject) ois
										.readObject());
					} catch (StreamCorruptedException e) {
						if (!RequestSupportabilitySettings.getInstance()
								.isUsingSupportability())
							logger.d(TAG, "readRequests error" + e);
						else
							clientLogger.logDebug("readRequests error" + e);
					} catch (IOException e) {
						if (!RequestSupportabilitySettings.getInstance()
								.isUsingSupportability())
							logger.d(TAG, "readRequests error" + e);
						else
							clientLogger.logDebug("readRequests error" + e);
					} catch (ClassNotFoundException e) {
						if (!RequestSupportabilitySettings.getInstance()
								.isUsingSupportability())
							logger.d(TAG, "readRequests error" + e);
						else
							clientLogger.logDebug("readRequests error" + e);
					}

				}
			}
			// After reading, every NOT_PROCESSED row in the table is switched to PROCESSING, so a
			// second call returns nothing until updateRequestStatus resets a row; the update also
			// covers rows skipped above because their blob could not be read.
			ContentValues cv = new ContentValues();
			cv.put(STATE_COLUMN, (STATE.PROCESSING).toString());

			try {
				RequestSchema where4 = new RequestSchema();
				where4.setTableName(tableName);
				pm.update(where4, cv, STATE_COLUMN + "='"
						+ STATE.NOT_PROCESSED.toString() + "'", null);
			} catch (PersistenceException e) {
				if (!RequestSupportabilitySettings.getInstance()
						.isUsingSupportability())
					logger.e(TAG, "Error occurred " + e);
				else
					clientLogger.logError("Error occurred " + e);
			}
		} else {
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability())
				logger.d(TAG, "readRequests() list is empty");
			else
				clientLogger.logDebug("readRequests() list is empty");
		}

		// Never null; it is empty when nothing is queued or the query failed.
		return unProcessedRequests;
	}

	/**
	 * Read routes.
	 *
	 * @return the HashMap
	 */
	public synchronized HashMap<String, SUPRoute> readRoutes() {
		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability())
			logger.d(TAG, "readRoutes");
		else
			clientLogger.logDebug("readRoutes");
		// Stays null when there is no entry or no entry can be read.
		HashMap<String, SUPRoute> routes = null;
		List<IDbSchema> entryList = null;
		RouteManagerSchema schema = new RouteManagerSchema();
		try {
			entryList = pm.getEntry(schema, null);
		} catch (PersistenceException e) {
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability())
				logger.e(TAG, "Error occurred " + e);
			else
				clientLogger.logError("Error occurred " + e);
		}

		if (entryList != null) {
			// Each readable entry overwrites routes, so with several entries the last one that
			// reads successfully is returned.
			for (IDbSchema entry : entryList) {
				if (entry != null) {
					// converting byte array to HashMap
					ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
							((RouteManagerSchema) entry).getBlobCloumn());
					ObjectInputStream ois;
					try {
						ois = new ObjectInputStream(byteArrayInputStream);
						routes = (HashMap<String, SUPRoute>) ois.readObject();

					} catch (StreamCorruptedException e) {
						if (!RequestSupportabilitySettings.getInstance()
								.isUsingSupportability())
							logger.d(TAG, "readRequests error" + e);
						else
							clientLogger.logDebug("readRequests error" + e);
					} catch (IOException e) {
						if (!RequestSupportabilitySettings.getInstance()
								.isUsingSupportability())
							logger.d(TAG, "readRequests error" + e);
						else
							clientLogger.logDebug("readRequests error" + e);
					} catch (ClassNotFoundException e) {
						if (!RequestSupportabilitySettings.getInstance()
								.isUsingSupportability())
							logger.d(TAG, "readRequests error" + e);
						else
							clientLogger.logDebug("readRequests error" + e);
					}

				}
			}
		}

		return routes;
	}

	/**
	 * Sets the request state back to NOT_PROCESSED so that readRequests
	 * picks it up again.
	 * 
	 * @param requestGuid
	 *            the request guid
	 */
	public synchronized void updateRequestStatus(String requestGuid) {
		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability())
			logger.d(TAG, "updateRequestStatus");
		else
			clientLogger.logDebug("updateRequestStatus");

		// Setting the state to NOT_PROCESSED is what makes readRequests return this request again;
		// the row is matched by its blob id within this wrapper's table.
		RequestSchema schema = new RequestSchema();
		schema.setStateColumn(STATE.NOT_PROCESSED.toString());
		schema.setTableName(tableName);
		schema.setBlobIdColumn(requestGuid);
		try {
			pm.updateEntry(schema);
		} catch (PersistenceException e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * Rethrows the given throwable without declaring checked exceptions.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the type parameter is erased at runtime, so the original throwable is thrown
		// as it is; the RuntimeException return type only lets callers write throw rethrow(t), so
		// the compiler treats that statement as ending the branch.
		throw (T) thrown;
	}

	/**
	 * The Enum STATE.
	 */
	public enum STATE {

		/** The processing. */
		PROCESSING("PROCESSING"),
		/** The not processed. */
		NOT_PROCESSED("NOT_PROCESSED");

		/** The text. */
		private final String text;

		/**
		 * Instantiates a new state.
		 *
		 * @param text the text
		 */
		private STATE(final String text) {
			// This text is the value written to and compared against the STATE column and is what
			// toString returns; for both constants it equals the constant name.
			this.text = text;
		}

		/**
		 * To string.
		 * 
		 * @return the java.lang. string
		 */
		@Override
		public String toString() {
			return text;
		}
	}
}
