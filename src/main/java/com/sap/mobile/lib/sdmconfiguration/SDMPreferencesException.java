package com.sap.mobile.lib.sdmconfiguration;

/**
 * The Class SDMPreferencesException.
 */
public class SDMPreferencesException extends java.lang.Exception
{
	/** serialVersionUID - unique identifier. */
	private static final long serialVersionUID = 4819702624057276200L;

	/** error code */
	private int m_iErrorCode = 0;

	/**
	 * Instantiates a new sD m_ preferences exception.
	 */
	public SDMPreferencesException()
	{
		// An exception built without an error code keeps the default code 0; only the two
		// constructors taking iErrorCode set it.
		super();
	}

	/**
	 * Instantiates a new sD m_ preferences exception.
	 * 
	 * @param iErrorCode the error code
	 * @param strMessage the message
	 */
	public SDMPreferencesException(final int iErrorCode, final String strMessage)
	{
		super(strMessage);
		m_iErrorCode = iErrorCode;
	}

	/**
	 * Instantiates a new sD m_ preferences exception.
	 * 
	 * @param iErrorCode the error code
	 * @param strMessage the message
	 * @param cause the cause, which can be retrieved with {@link #getCause()}
	 */
	public SDMPreferencesException(final int iErrorCode, final String strMessage, final Throwable cause)
	{
		super(strMessage, cause);
		m_iErrorCode = iErrorCode;
	}

	/**
	 * Instantiates a new sD m_ preferences exception.
	 * 
	 * @param strMessage the message
	 */
	public SDMPreferencesException(final String strMessage)
	{
		super(strMessage);
	}

	/**
	 * Instantiates a new sD m_ preferences exception.
	 * 
	 * @param strMessage the message
	 * @param cause the cause, which can be retrieved with {@link #getCause()}
	 */
	public SDMPreferencesException(final String strMessage, final Throwable cause)
	{
		super(strMessage, cause);
	}

	/**
	 * Instantiates a new sD m_ preferences exception.
	 * 
	 * @param cause the cause, which can be retrieved with {@link #getCause()}
	 */
	public SDMPreferencesException(final Throwable cause)
	{
		super(cause);
	}

	/**
	 * Sets the error code.
	 * 
	 * @param iErrorCode the new error code
	 */
	private void setErrorCode(final int iErrorCode)
	{
		// Private and not called in this class, so the error code is fixed once the exception is
		// constructed.
		m_iErrorCode = iErrorCode;
	}
	
	/**
	 * Gets the error code.
	 * 
	 * @return the error code
	 */
	public int getErrorCode()
	{
		return m_iErrorCode;
	}
}
