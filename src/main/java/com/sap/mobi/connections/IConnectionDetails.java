package com.sap.mobi.connections;

/**
 * Responsible for operations on ConnectionDetails friend class for
 * ConnectionDetails
 * 
 */
public interface IConnectionDetails {
	/**
	 * Share the connection details
	 */

	public void shareConnectionDetails();

	/**
	 * Save the connection to database
	 */
	public void saveConnectionDetails();

	/**
	 * Update views.
	 */
	public void updateViews();

}
