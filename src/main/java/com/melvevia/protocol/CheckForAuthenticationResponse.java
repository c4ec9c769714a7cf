/*
 * Parses a check-for-authentication reply in native code at construction. The result code, pad
 * URL, OATH counter, username and group key are then left for the getters.
 */
package com.melvevia.protocol;

public class CheckForAuthenticationResponse
{
	/**
	 * Codes to compare with getResult; a result of 101, for example, matches INVALID_DEVICE. Java
	 * does not restrict the field to these three values.
	 */
	public static final int SUCCESS = 1;
	public static final int INVALID_DOS_PREVENTER = 100;
	public static final int INVALID_DEVICE = 101;
	
	private int m_result;
	private String m_padUrl;
	private long m_oathCounter;
	private String m_username;
	private String m_groupKey;

	public CheckForAuthenticationResponse(String data) throws ParseException
	{
		parseCheckForAuthenticationResponse(data);
	}

	public int getResult()
	{
		return m_result;
	}

	public String getGroupKey()
	{
		return m_groupKey;
	}

	public String getUsername()
	{
		return m_username;
	}

	public long getOathCounter()
	{
		return m_oathCounter;
	}

	public String getPadUrl()
	{
		return m_padUrl;
	}

	private native void parseCheckForAuthenticationResponse(String data) throws ParseException;

	//Load libraries
    static
    {
    	System.loadLibrary("gnustl_shared");
        System.loadLibrary("pf");
    }
}
