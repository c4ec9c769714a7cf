/*
 * Parses a device token change reply natively at construction and exposes its result code.
 */
package com.melvevia.protocol;

public class DeviceTokenChangeResponse
{
	/**
	 * The same codes as the check-for-authentication reply, plus TIMEOUT as 102. A result of 0,
	 * the Java default, matches none of them.
	 */
	public static final int SUCCESS = 1;
	public static final int INVALID_DOS_PREVENTER = 100;
	public static final int INVALID_DEVICE = 101;
	public static final int TIMEOUT = 102;
	
	private int m_result;

	public DeviceTokenChangeResponse(String data) throws ParseException
	{
		parseDeviceTokenChangeResponse(data);
	}

	public int getResult()
	{
		return m_result;
	}

	private native void parseDeviceTokenChangeResponse(String data) throws ParseException;

	//Load libraries
    static
    {
    	System.loadLibrary("gnustl_shared");
        System.loadLibrary("pf");
    }
}
