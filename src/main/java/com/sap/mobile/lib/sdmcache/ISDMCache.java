package com.sap.mobile.lib.sdmcache;

import com.sap.mobile.lib.sdmpersistence.ISDMPersistable;

/**
 * A cache that ISDMPersistence stores and loads through its read and write methods.
 */
public interface ISDMCache extends ISDMPersistable {
}
