/*
 * Checked exception for persistence failures that can carry an integer error code along with the
 * message and cause. Only the two constructors that take an int store it through setErrorCode.
 * Every other constructor leaves the code at its field default of 0, which getErrorCode then
 * returns.
 */
package com.sap.mobile.lib.sdmpersistence;

/**
 * This exception is used in the case of problems that occur during
 * persistence processing.
 */
public class SDMPersistenceException extends Exception
{
    private static final long serialVersionUID = -1829084403391894125L;

    public SDMPersistenceException()
    {
    }
    
    public SDMPersistenceException(String message)
    {
        super(message);
    }
    
    public SDMPersistenceException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    public SDMPersistenceException(Throwable cause)
    {
        super(cause);
    }
    
    public SDMPersistenceException(int error, String message)
    {
        super(message);
        setErrorCode(error);
    }
    
    public SDMPersistenceException(int error, String message, Throwable cause)
    {
        super(message, cause);
        setErrorCode(error);
    }
    
    private void setErrorCode(int aErrorCode)
    {
        m_iErrorCode = aErrorCode;
    }
    
    public int getErrorCode()
    {
        return m_iErrorCode;
    }
    
    /**
     * Zero for any exception built without an explicit error code.
     */
    private int m_iErrorCode = 0;
}
