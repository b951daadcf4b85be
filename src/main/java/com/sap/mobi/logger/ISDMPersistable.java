package com.sap.mobi.logger;

import java.io.BufferedWriter;

/**
 * ISDMPersistable specifies the Interface of persistable objects.
 */
public interface ISDMPersistable {

	/**
	 * Persists itself to the writer.
	 *
	 * @param bw
	 *            the bw
	 */
	public  void write(BufferedWriter bw);

}
