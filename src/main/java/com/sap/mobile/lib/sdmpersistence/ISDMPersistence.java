package com.sap.mobile.lib.sdmpersistence;

import com.sap.mobile.lib.sdmcache.ISDMCache;

import java.io.InputStream;

/**
 * This class is responsible for all data persistence.<br>
 * The encryption and decryption has to be done here.<br>
 */
public interface ISDMPersistence {
	/**
	 * This method is called with a byte array. This byte array has to be
	 * encrypted with the key set by <code>setEncryptionKey</code> and stored
	 * with a unique file name.
	 * 
	 * @param bytes
	 *            The byte array to store.
	 * @param aFileName
	 *            The unique name of the file to store the byte array to.
	 */
	void storeRawData(String aFileName, byte[] bytes);

	/**
	 * This method is called with a unique file name. Load the corresponding
	 * file, decrypt it with the key set by <code>setEncryptionKey</code> and
	 * return the byte array.
	 * 
	 * @param aFileName
	 *            The unique name of the file to load the byte array from.
	 * @return The byte array.
	 */
	byte[] loadRawData(String aFileName);

	/**
	 * This method checks whether a file with the given fileName is persisted.
	 * 
	 * @param aFileName
	 *            The unique name of the file to check.
	 * @return true if the data is persisted, false otherwise.
	 */
	boolean isDataPersisted(String aFileName);

	/**
	 * This method removes the persisted data associated with the given file
	 * name.
	 * 
	 * @param aFileName
	 *            The unique name of the file to remove.
	 * @return true if data removal is successful, false otherwise.
	 */
	boolean removeData(String aFileName);

	/**
	 * This method is called with a InputStream. The stream data has to be
	 * encrypted with the key set by <code>setEncryptionKey</code> and stored
	 * with a unique file name.
	 * <p>
	 * This method can be used for storing images directly.
	 * 
	 * @param aFileName
	 *            The unique name of the file to store the InputStream to.
	 * @param anInputStream
	 *            The InputStream to store.
	 */
	void storeDataStream(String aFileName, InputStream anInputStream);

	/**
	 * This method is called with a unique file name. Load the corresponding
	 * file, decrypt it with the key set by <code>setEncryptionKey</code> and
	 * return the InputStream.
	 * <p>
	 * This method can be used for loading images directly.
	 * 
	 * @param aFileName
	 *            the unique name of the file to load.
	 * @return the InputStream.
	 */
	InputStream loadDataStream(String aFileName);

	/**
	 * This method is called with a ISDMPersistable-object. The ISDMPersistable
	 * object can be serialized to a buffered writer. Encrypt the stored data
	 * with the key set by <code>setEncryptionKey</code> and store it with a
	 * unique file name.
	 * <p>
	 * This method can be used for storing <i>big</i> objects directly.
	 * 
	 * @param aFileName
	 *            The unique name of the file to store the ISDMPersistable
	 *            object to.
	 * @param aPersistable
	 *            The ISDMPersistable object to store.
	 */
	void storeObject(String aFileName, ISDMPersistable aPersistable);

	/**
	 * This method is called with a unique file name. Load the corresponding
	 * file, decrypt it with the key set by <code>setEncryptionKey</code>.
	 * <p>
	 * This function is used to load any previously stored object of signature
	 * ISDMPersistable.
	 * <p>
	 * <table class="TblDescription" border="0" cellspacing="0" cellpadding="2">
	 * <tr>
	 * <td class="heading">Note</td>
	 * </tr>
	 * <tr>
	 * <td>The implementing class has to make sure that a call to <code>read</code>
	 * of object aPersistableObject loads correctly all previously stored data of
	 * the object!</td>
	 * </tr>
	 * </table>
	 * 
	 * @param aFileName
	 *            The unique name of the file to load.
	 * @param aPersistableObject
	 *            The object to load the data into.
	 * @return whether the object was loaded.
	 */
	<T extends ISDMPersistable> boolean loadObject(String aFileName, T aPersistableObject);

	/**
	 * Load the stored SDMCache, decrypt it with the key set by
	 * <code>setEncryptionKey</code>.
	 * <p>
	 * This function is used to load the SDMCache of signature ISDMCache.
	 * 
	 * @param aCacheObject
	 *            The cache object to load the data into.
	 * @return true if loading was successful, false otherwise.
	 */
	boolean loadSDMCache(ISDMCache aCacheObject);

	/**
	 * Remove the SDMCache stored using the <code>storeSDMCache</code> api.
	 * 
	 * @return true if removal of cache is successful, false otherwise.
	 */
	boolean removeSDMCache();

	/**
	 * This method is called with an object of signature ISDMCache. Encrypt the
	 * stored data with the key set by <code>setEncryptionKey</code> and store
	 * it.
	 * 
	 * @param aCacheObject
	 *            The ISDMCache object to store.
	 */
	void storeSDMCache(ISDMCache aCacheObject);

	/**
	 * This method is called with a unique file name. Load the corresponding
	 * file, decrypt it with the key set by <code>setEncryptionKey</code>.
	 * <p>
	 * This function is used to load the SDMCache of signature ISDMCache with
	 * its identifier.
	 * <p>
	 * <table class="TblDescription" border="0" cellspacing="0" cellpadding="2">
	 * <tr>
	 * <td class="heading">Note</td>
	 * </tr>
	 * <tr>
	 * <td>The implementing class has to make sure that a call to
	 * <code>read</code> of object aCacheObject loads correctly all previously
	 * stored data of the object!</td>
	 * </tr>
	 * </table>
	 * 
	 * @param aFileName
	 *            The unique name of the file to load.
	 * @param aCacheObject
	 *            The cache object to load the data into.
	 * @return true if loading was successful, false otherwise.
	 */
	boolean loadSDMCache(String aFileName, ISDMCache aCacheObject);

	/**
	 * This method is called with a unique file name. The name is used to name
	 * the cache file to be stored. The smart device application calling this
	 * API has to provide the ISDMCache implementation which is used to pass
	 * actual data to be serialized to be persisted locally.<br>
	 * Furthermore, the implementing class is required to encrypt the stored
	 * data with the key set by <code>setEncryptionKey</code>.
	 * <p>
	 * This function is used to write any implementation of the ISDMCache
	 * interface to write out any serialized data.
	 * <p>
	 * <table class="TblDescription" border="0" cellspacing="0" cellpadding="2">
	 * <tr>
	 * <td class="heading">Note</td>
	 * </tr>
	 * <tr>
	 * <td>The implementing class has to make sure that a call to
	 * <code>write</code> of object aCacheObject writes correctly all
	 * (relevant) data of the object.</td>
	 * </tr>
	 * </table>
	 * 
	 * @param aFileName
	 *            The unique name of the file to store.
	 * @param aCacheObject
	 *            the cache object to store.
	 */
	void storeSDMCache(String aFileName, ISDMCache aCacheObject);

	/**
	 * This function is used to remove the cache file with the given
	 * identifier.
	 * <table class="TblDescription" border="0" cellspacing="0" cellpadding="2">
	 * <tr>
	 * <td class="heading">Note</td>
	 * </tr>
	 * <tr>
	 * <td>The implementing class has to make sure that there is only one ID of
	 * the cache file (determined with the
	 * <code>loadSDMCache(String, ISDMCache)</code>
	 * and the <code>storeSDMCache(String, ISDMCache)</code> methods) in the
	 * data store, or method behavior is undefined.</td>
	 * </tr>
	 * </table>
	 * 
	 * @param aCacheID
	 *            the cache File name that application developer wants to remove
	 *            from persistence.
	 * @return true if removal of cache is successful, false otherwise.
	 */
	boolean removeSDMCache(String aCacheID);

	/**
	 * Set or change encryption key to ensure data security.
	 * 
	 * @param encryptionKey
	 *            the encryption key
	 */
	void setEncryptionKey(byte[] encryptionKey, String mDomId);

	/**
	 * Delete all persisted data (files) from the persistence layer.
	 */
	void clear();
}
