package com.sap.mobi.notifications;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.provider.SQLiteDBConstants;
import com.sap.mobi.providers.MobiDbHelper;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the update alerts of the NotificationAlert table (created by MobiDbHelper). Every
 * alert belongs to a connection; reads and writes without a connection id use the current
 * connection of MobiContext, and do nothing when there is none.
 */
public class NotificationAlertTableAdapter {
	private SQLiteDatabase database;
	private MobiDbHelper dbHelper;
	private Context context;

	private static final String TABLE_NAME = SQLiteDBConstants.NotificationAlert.TABLE;
	private static final String DOC_AND_CONN = SQLiteDBConstants.NotificationAlert.DOCID + " = ? AND "
			+ SQLiteDBConstants.NotificationAlert.CONN_ID + " = ?";

	/**
	 * The database is opened at once through the helper from MobiContext, so the application
	 * context must be a MobiContext.
	 */
	public NotificationAlertTableAdapter(Context context) {
		this.context = context;
		dbHelper = ((MobiContext) context.getApplicationContext()).getMobiDbHelper();
		database = dbHelper.getMyWritableDatabase();
	}

	/** Id of the current connection, or -1 without one. */
	private long currentConnectionId() {
		BaseConnection conn = ((MobiContext) context.getApplicationContext()).getConnDtl();
		return conn == null ? -1 : conn.getId();
	}

	private ContentValues createContentValues(NotificationAlert alert, long connId) {
		ContentValues values = new ContentValues();
		values.put(SQLiteDBConstants.NotificationAlert.CONN_ID, connId);
		values.put(SQLiteDBConstants.NotificationAlert.DOCID, alert.getDocId());
		values.put(SQLiteDBConstants.NotificationAlert.DOCNAME, alert.getDocName());
		values.put(SQLiteDBConstants.NotificationAlert.INSTANCEID, alert.getInstanceId());
		values.put(SQLiteDBConstants.NotificationAlert.CONTENT_TYPE,
				alert.getContentType() == null ? 0 : alert.getContentType());
		values.put(SQLiteDBConstants.NotificationAlert.LAST_UPDATED, alert.getLastUpdatedValue());
		values.put(SQLiteDBConstants.NotificationAlert.IS_READ, alert.getIsRead());
		values.put(SQLiteDBConstants.NotificationAlert.IS_ALERT, alert.getIsAlert());
		values.put(SQLiteDBConstants.NotificationAlert.ALERT_TYPE, alert.getAlertType());
		return values;
	}

	/**
	 * Stores the alert for the current connection. A document has at most one alert, so an earlier
	 * alert of the same document is replaced.
	 *
	 * @return the new row id, or -1 when there is no current connection or the insert fails
	 */
	public long insertNotificationAlert(NotificationAlert alert) {
		long connId = currentConnectionId();
		if (connId == -1 || alert.getDocId() == null) {
			return -1;
		}
		String[] args = { alert.getDocId(), String.valueOf(connId) };
		database.delete(TABLE_NAME, DOC_AND_CONN, args);
		return database.insert(TABLE_NAME, null, createContentValues(alert, connId));
	}

	/**
	 * Stores all alerts in one transaction, each as insertNotificationAlert does.
	 */
	public void bulkinsertNotificationAlert(ArrayList<NotificationAlert> alerts) {
		database.beginTransaction();
		try {
			for (NotificationAlert alert : alerts) {
				insertNotificationAlert(alert);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Alerts of the current connection, newest first; empty without a connection.
	 */
	public ArrayList<NotificationAlert> fetchNotifications() {
		ArrayList<NotificationAlert> alerts = new ArrayList<NotificationAlert>();
		long connId = currentConnectionId();
		if (connId == -1) {
			return alerts;
		}
		Cursor cursor = null;
		try {
			cursor = database.query(TABLE_NAME, null, SQLiteDBConstants.NotificationAlert.CONN_ID + " = ?",
					new String[] { String.valueOf(connId) }, null, null,
					SQLiteDBConstants.NotificationAlert.PRIMARY_KEY_AUTO_INCREMENT + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				NotificationAlert alert = new NotificationAlert();
				alert.setDocId(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteDBConstants.NotificationAlert.DOCID)));
				alert.setDocName(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteDBConstants.NotificationAlert.DOCNAME)));
				alert.setInstanceId(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteDBConstants.NotificationAlert.INSTANCEID)));
				alert.setContentType(cursor.getInt(cursor.getColumnIndexOrThrow(SQLiteDBConstants.NotificationAlert.CONTENT_TYPE)));
				alert.setLastUpdated(cursor.getDouble(cursor.getColumnIndexOrThrow(SQLiteDBConstants.NotificationAlert.LAST_UPDATED)));
				alert.setIsRead(cursor.getInt(cursor.getColumnIndexOrThrow(SQLiteDBConstants.NotificationAlert.IS_READ)));
				alert.setIsAlert(cursor.getInt(cursor.getColumnIndexOrThrow(SQLiteDBConstants.NotificationAlert.IS_ALERT)));
				alert.setAlertType(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteDBConstants.NotificationAlert.ALERT_TYPE)));
				alerts.add(alert);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return alerts;
	}

	/**
	 * Writes the read state given here and the alert flag held by the alert.
	 */
	public int updateAlertMarkAsRead(NotificationAlert alert, boolean isRead) {
		ContentValues values = new ContentValues();
		values.put(SQLiteDBConstants.NotificationAlert.IS_READ, isRead ? 1 : 0);
		values.put(SQLiteDBConstants.NotificationAlert.IS_ALERT, alert.getIsAlert());
		return database.update(TABLE_NAME, values, DOC_AND_CONN,
				new String[] { alert.getDocId(), String.valueOf(currentConnectionId()) });
	}

	/**
	 * After a successful update the document's alert becomes an unread "alertUpdated" one.
	 */
	public long updateSuccessfulAlert(NotificationAlert alert) {
		alert.setIsRead(0);
		alert.setAlertType("alertUpdated");
		return insertNotificationAlert(alert);
	}

	/** Removes the alerts of a document in the current connection. */
	public int deleteNotificationForDocument(String docId) {
		return database.delete(TABLE_NAME, DOC_AND_CONN,
				new String[] { docId, String.valueOf(currentConnectionId()) });
	}

	/** Removes all alerts of a connection, e.g. when it is deleted. */
	public int deleteAlertsForConnection(long connectionId) {
		return database.delete(TABLE_NAME, SQLiteDBConstants.NotificationAlert.CONN_ID + " = ?",
				new String[] { String.valueOf(connectionId) });
	}
}
