package com.sap.mobi.connections;

import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Creates the connection, login handler and login executor of a connection type from the classes
 * that @xml/connections names for it (see ConnectionMetaData).
 */
public class ConnectionFactory {

	private ConnectionFactory() {
	}

	/**
	 * The meta data of a type, or null when @xml/connections does not declare it.
	 */
	public static ConnectionMetaData getMetaData(int type, List<ConnectionMetaData> metaData) {
		if (metaData != null) {
			for (ConnectionMetaData data : metaData) {
				if (data.getType() == type) {
					return data;
				}
			}
		}
		return null;
	}

	private static <T> T create(String className, Class<T> kind, Class<?>[] parameterTypes, Object... args) {
		try {
			return kind.cast(Class.forName(className).getConstructor(parameterTypes).newInstance(args));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create " + className + " for a connection", e);
		}
	}

	private static ConnectionMetaData requireMetaData(int type, List<ConnectionMetaData> metaData) {
		ConnectionMetaData data = getMetaData(type, metaData);
		if (data == null) {
			throw new IllegalArgumentException("Unknown connection type " + type);
		}
		return data;
	}

	/**
	 * A new, empty connection of the type, e.g. to be filled from a database row.
	 */
	public static BaseConnection createConnectionFromType(int type, List<ConnectionMetaData> metaData) {
		BaseConnection connection = create(requireMetaData(type, metaData).getConnectionClass(),
				BaseConnection.class, new Class<?>[0]);
		connection.setType(type);
		return connection;
	}

	/**
	 * A new connection of the type filled from properties (a sapbi link's parameters or a server's
	 * connection list), or null when the type is not declared, e.g. 0 when a link names no type.
	 */
	public static BaseConnection getConnectionFromType(int type, List<ConnectionMetaData> metaData,
			HashMap<String, String> properties) {
		if (getMetaData(type, metaData) == null) {
			return null;
		}
		BaseConnection connection = createConnectionFromType(type, metaData);
		connection.setConnectionProperties(properties);
		return connection;
	}

	public static BaseLoginHandler createLoginHandler(int type, List<ConnectionMetaData> metaData,
			FragmentActivity activity) {
		return create(requireMetaData(type, metaData).getHandlerClass(), BaseLoginHandler.class,
				new Class<?>[] { FragmentActivity.class }, activity);
	}

	public static BaseLoginThread createLoginExecutor(int type, List<ConnectionMetaData> metaData,
			FragmentActivity activity, BaseLoginHandler handler) {
		return create(requireMetaData(type, metaData).getExecutorClass(), BaseLoginThread.class,
				new Class<?>[] { FragmentActivity.class, BaseLoginHandler.class }, activity, handler);
	}
}
