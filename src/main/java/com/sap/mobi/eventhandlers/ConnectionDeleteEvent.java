/*
 * Callback for deleting a connection's cached data, given the connection id, a cache id and a
 * Context.
 */
package com.sap.mobi.eventhandlers;

import android.content.Context;

public interface ConnectionDeleteEvent
{
	public void DeleteConnectionReceiver(Long connectionId,String cacheId,Context context);
}
