/*
 * Parses a device token validation reply natively at construction, leaving the DoS preventer,
 * group key, username and account name for the getters. Each stays null if the parser sets
 * nothing.
 */
package com.melvevia.protocol;

public class ValidateDeviceTokenResponse
{
	private String m_dosPreventer;
	private String m_groupKey;
	private String m_username;
	private String m_accountName;

	public ValidateDeviceTokenResponse(String data) throws ParseException
	{
		// If parsing throws ParseException, the constructor fails and the caller gets no object.
		parseValidateDeviceTokenResponse(data);
	}

	public String getAccountName()
	{
		return m_accountName;
	}

	public String getGroupKey()
	{
		return m_groupKey;
	}

	public String getUsername()
	{
		return m_username;
	}

	public String getDosPreventer()
	{
		return m_dosPreventer;
	}

	private native void parseValidateDeviceTokenResponse(String data) throws ParseException;

	//Load libraries
    static
    {
    	System.loadLibrary("gnustl_shared");
        System.loadLibrary("pf");
    }
}
