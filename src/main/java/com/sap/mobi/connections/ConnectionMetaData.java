package com.sap.mobi.connections;

/**
 * One connection type declared in @xml/connections (see UIUtility.parseConnectionTypeDetails): its
 * type id, the name used in links (TYPE_STRING), the texts shown when choosing a type, and the
 * classes that ConnectionFactory and ConnectionDetailsActivity create for it.
 */
public class ConnectionMetaData {

	private String name;
	private int type;
	private String typeString;
	private String displayName;
	private String description;
	private String connectionClass;
	private String executorClass;
	private String handlerClass;
	private String fragmentClass;

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeString() {
		return typeString;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** Class name of the BaseConnection of this type. */
	public String getConnectionClass() {
		return connectionClass;
	}

	public void setConnectionClass(String connectionClass) {
		this.connectionClass = connectionClass;
	}

	/** Class name of the BaseLoginThread that logs in to this type. */
	public String getExecutorClass() {
		return executorClass;
	}

	public void setExecutorClass(String executorClass) {
		this.executorClass = executorClass;
	}

	/** Class name of the BaseLoginHandler that follows the login of this type. */
	public String getHandlerClass() {
		return handlerClass;
	}

	public void setHandlerClass(String handlerClass) {
		this.handlerClass = handlerClass;
	}

	/** Class name of the ConnectionFragment that edits a connection of this type. */
	public String getFragmentClass() {
		return fragmentClass;
	}

	public void setFragmentClass(String fragmentClass) {
		this.fragmentClass = fragmentClass;
	}
}
