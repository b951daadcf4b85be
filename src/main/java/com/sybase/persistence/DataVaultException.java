/*
 * Carries a numeric error code alongside the runtime exception's message and optional cause, and
 * can also carry a password policy object. The codes fall into vault errors (0 to 10),
 * password-policy errors (50 to 57), general errors (12 and 13) and a content-provider error
 * (100). Being unchecked, it need not be declared by callers.
 */
package com.sybase.persistence;

public class DataVaultException extends RuntimeException
{
	private static final long serialVersionUID = 1383990814595022719L;
	
	/**
	 * Starts as UNKNOWN, but every constructor replaces it through setErrorCode.
	 */
	private int m_iErrorCode = UNKNOWN;
	/**
	 * Only the policy constructor sets this, so it stays null otherwise and getDvPasswordPolicy
	 * callers must allow for null.
	 */
	private DataVault.DVPasswordPolicy dvPasswordPolicy = null;
	
	public final static int UNKNOWN = 0;
	public final static int ALREADY_EXISTS = 1;
	public final static int CONVERSION_ERROR = 2;
	public final static int DOES_NOT_EXIST = 3;
	public final static int INVALID_ARG = 4;
	public final static int INVALID_PASSWORD = 5;
	public final static int IO_READ_ERROR = 6;
	public final static int IO_WRITE_ERROR = 7;
	public final static int LOCKED = 8;
	public final static int NAME_TOO_LONG = 9;
	public final static int VALUE_TOO_LARGE = 10;	

	// password policy errors
	
	public final static int PASSWORD_REQUIRED = 50;	
	public final static int PASSWORD_UNDER_MIN_LENGTH = 51;
	public final static int PASSWORD_REQUIRES_DIGIT = 52;
	public final static int PASSWORD_REQUIRES_UPPER = 53;
	public final static int PASSWORD_REQUIRES_LOWER = 54;	
	public final static int PASSWORD_REQUIRES_SPECIAL = 55;	
	public final static int PASSWORD_UNDER_MIN_UNIQUE = 56;	
	public final static int PASSWORD_EXPIRED = 57;	
	
	//  general errors
	
	public final static int DATA_TYPE_ERROR = 12;
	public final static int MIGRATION_ERROR = 13;
	
	// Errors thrown from the content provider
	public final static int CONTENT_PROVIDER_NOT_INSTALLED = 100;

	public DataVaultException(String message, int error) 
	{
		super(message);
		setErrorCode(error);
	}

	public DataVaultException(String message, int error, Throwable thr) 
	{
		super(message, thr);
		setErrorCode(error);
	}
	
	/**
	 * Takes no cause, so getCause stays unset for exceptions built this way.
	 */
	public DataVaultException(String message, int error, DataVault.DVPasswordPolicy dvPasswordPolicy) 
	{
		super(message);
		setErrorCode(error);
		this.dvPasswordPolicy =  dvPasswordPolicy;
	}
	
	private void setErrorCode(int error) 
	{
		this.m_iErrorCode = error;
	}

	public int getErrorCode() 
	{
		return m_iErrorCode;
	}

	public DataVault.DVPasswordPolicy getDvPasswordPolicy() {
		return dvPasswordPolicy;
	}
	
	
}
