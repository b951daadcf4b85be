package com.sap.mobile.lib.sdmparser;

/**
 * Exception class thrown by Service Document Model methods.
 */
public class SDMParserException extends Exception{

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds. Changing it
	 * makes stored instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 8254299006336080451L;
	
	/**
	 * 0 means default error indication. Only the two constructors that take an errorCode set
	 * anything else.
	 */
	private int m_iErrorCode = 0;

	/**
	 * Constructs a new <code>SDMParserException</code> as specified by its superclass. The error code is set to 0. 
	 * @see Exception
	 */
	public SDMParserException() {
		super();
	}

	/**
	 * Constructs a new <code>SDMParserException</code> with a detailed message. The error code is set to 0.
	 * @param detailMessage Detailed message
	 * @see Exception
	 */
	public SDMParserException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Constructs a new <code>SDMParserException</code> with a detailed message and an embedded <code>Throwable</code>. The error code is set to 0.
	 * @param detailMessage Detailed message
	 * @param throwable Embedded <code>Throwable</code>.
	 * @see Exception, Throwable
	 */
	public SDMParserException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * Constructs a new <code>SDMParserException</code> with an embedded <code>Throwable</code>. The error code is set to 0.
	 * @param throwable Embedded <code>Throwable</code>.
	 * @see Exception, Throwable
	 */
	public SDMParserException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Constructs a new <code>SDMParserException</code> with an errorCode and a detailed message.
	 * @param errorCode Detailed error code that can be returned by getErrorCode method. Use value 0 for default error indication.
	 * @param detailMessage Detailed message
	 * @see Exception
	 */
	public SDMParserException(int errorCode, String detailMessage) {
		super(detailMessage);
		// setErrorCode is private, so the error code is fixed once the constructor returns.
		setErrorCode(errorCode);
	}

	/**
	 * Constructs a new <code>SDMParserException</code> with an errorCode, a detailed message and an embedded <code>Throwable</code>.
	 * @param errorCode Detailed error code that can be returned by getErrorCode method. Use value 0 for default error indication.
	 * @param detailMessage Detailed message
	 * @param throwable Embedded <code>Throwable</code>.
	 * @see Exception, Throwable
	 */
	public SDMParserException(int errorCode, String detailMessage, Throwable throwable) {
		// The error code is set after the super call, because Java requires super to be the first
		// statement of a constructor.
		super(detailMessage, throwable);
		setErrorCode(errorCode);
	}

	// Error code methods
	
	/**
	 * Sets the <code>SDMParserException</code> error code
	 * @param errorCode Sets the stored detailed error code
	 */
	private void setErrorCode(int errorCode) {
		// Called only from the constructors. No range is checked, so any int, including negatives,
		// is stored as given.
		m_iErrorCode = errorCode;
	}
	
	/**
	 * Gets the <code>SDMParserException</code> error code
	 * @return Stored detailed error code. Value 0 indicates usage of default error indication.  
	 */
	
	public int getErrorCode() {
		// Returns 0 for every instance built without an errorCode argument.
		return m_iErrorCode;
	}
}
