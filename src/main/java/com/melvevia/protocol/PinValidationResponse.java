/*
 * Parses a PIN validation reply natively when constructed. getResult then gives one of the codes
 * below, or whatever other value the parser set.
 */
package com.melvevia.protocol;

public class PinValidationResponse
{
	/**
	 * The codes run from 1 through 5, so 0, the Java default, matches none of them.
	 */
	public static final int PIN_VALID = 1;
	public static final int PIN_INVALID = 2;
	public static final int ACCOUNT_LOCKED = 3;
	public static final int NO_MORE_PIN_ATTEMPTS = 4;
	public static final int AUTH_NOT_IN_PROGRESS = 5;

	private int m_result;

	public PinValidationResponse(String data) throws ParseException
	{
		parsePinValidationResponse(data);
	}

	public int getResult()
	{
		return m_result;
	}

	private native void parsePinValidationResponse(String data) throws ParseException;

	//Load libraries
    static
    {
    	System.loadLibrary("gnustl_shared");
        System.loadLibrary("pf");
    }
}
