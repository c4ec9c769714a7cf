/*
 * Parses a PIN change reply natively when constructed and exposes its result code.
 */
package com.melvevia.protocol;

public class PinChangeResponse
{
	/**
	 * By name only PIN_CHANGED marks success; codes 3 to 7 name the PIN rule that rejected the
	 * PIN, so 4, for example, stands for sequential digits.
	 */
	public static final int PIN_CHANGED = 1;
	public static final int PIN_CHANGE_ERROR = 2;
	public static final int MINIMUM_LENGTH = 3;
	public static final int SEQUENTIAL_DIGITS = 4;
	public static final int ALL_SAME_DIGIT = 5;
	public static final int SUBSET_OF_PHONE = 6;
	public static final int HISTORY_DUPLICATE = 7;
	
	private int m_result;

	public PinChangeResponse(String data) throws ParseException
	{
		parsePinChangeResponse(data);
	}

	public int getResult()
	{
		return m_result;
	}

	private native void parsePinChangeResponse(String data) throws ParseException;

	//Load libraries
    static
    {
    	System.loadLibrary("gnustl_shared");
        System.loadLibrary("pf");
    }
}
