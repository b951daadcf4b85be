/*
 * Describes a connection whose one field of its own, the mobile server address, is filled from a
 * property map, stored into and read back from the inherited properties map, and carried through a
 * Parcel after the base class's data.
 */
package com.sap.mobi.connections.LUMIRA;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.sap.mobi.connections.BaseConnection;

import java.util.HashMap;

public class PhotonConnection extends BaseConnection {
	private String mobServer;

	/**
	 * Parcelable code
	 */
	public static final Parcelable.Creator<BaseConnection> CREATOR = new Parcelable.Creator<BaseConnection>() {
		@Override
		public BaseConnection createFromParcel(Parcel in) {
			return new PhotonConnection(in);
		}

		@Override
		public BaseConnection[] newArray(int size) {
			return new BaseConnection[size];
		}
	};

	public PhotonConnection() {
	}

	public String getMobServer() {
		return mobServer;
	}

	public void setMobServer(String mobServer) {
		this.mobServer = mobServer;
	}

	@Override
	public void setConnectionProperties(HashMap connectionProperties) {
		// Type 4 is set on every call, while keys that are missing or null leave the name and
		// server as they were; DisplayName must hold a String or the cast throws, whereas
		// BOBJ_SERVER_URL goes through toString and accepts any type.
		setType(4);
		if (connectionProperties.get("DisplayName") != null)
			setName((String) connectionProperties.get("DisplayName"));
		if (connectionProperties.get("BOBJ_SERVER_URL") != null)
			setMobServer(connectionProperties.get("BOBJ_SERVER_URL").toString());
	}

	@Override
	public String composeProperties() {
		return super.composeProperties();
	}

	@Override
	public boolean haveSamePropertiesWith(HashMap<String, String> newConnectionProperties) {
		// Reports no match for every input, whatever the map holds.
		return false;
	}

	@Override
	public boolean haveSamePropertiesWithConnections(HashMap<String, String> newConnectionProperties, HashMap<String, String> currentConnectionProperties) {
		return false;
	}


	// Parcelable Methods
	public PhotonConnection(Parcel in) {
		super(in);
		// Read after super(in) so the order matches writeToParcel, which writes mobServer after
		// the base data; changing the order on either side misreads the Parcel.
		mobServer = in.readString();
	}

	@Override
	public void createContentValues(ContentValues initial) {
		super.createContentValues(initial);
		// The "mobileServer" key must match the property that composeConnectionsDetails reads.
		properties.put("mobileServer", getMobServer());
	}

	@Override
	public PhotonConnection composeConnectionsDetails(Cursor cursor, long id) {
		super.composeConnectionsDetails(cursor, id);
		setMobServer((String) properties.get("mobileServer"));
		return this;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mobServer);
	}

	@Override
	public boolean isGetVersionRequired() {
		return false;
	}
}
