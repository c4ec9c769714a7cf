/*
 * Builds, in native code, a message carrying a DoS preventer and the old and new device tokens.
 * The text is made once in the constructor and returned by toString.
 */
package com.melvevia.protocol;

public class DeviceTokenChangeRequest
{
	private String m_message;


	public DeviceTokenChangeRequest(String dosPreventer, String oldDeviceToken, String newDeviceToken)
	{
		m_message = constructDeviceTokenChangeRequest(dosPreventer, oldDeviceToken, newDeviceToken);
	}

	public String toString()
	{
		return m_message;
	}

	private native String constructDeviceTokenChangeRequest(String dosPreventer, String oldDeviceToken, String newDeviceToken);

	//Load libraries
    static
    {
    	System.loadLibrary("gnustl_shared");
        System.loadLibrary("pf");
    }
}
