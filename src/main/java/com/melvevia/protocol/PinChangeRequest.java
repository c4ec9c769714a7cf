/*
 * Builds, in native code, a PIN change message from the guid, token, app and OS versions and the
 * PIN. The constructor makes it once, and toString returns it.
 */
package com.melvevia.protocol;

public class PinChangeRequest
{
	private String m_message;

	public PinChangeRequest(String guid, String token, String version, String osVersion, String pin)
	{
		m_message = constructPinChangeRequest(guid, token, version, osVersion, pin);
	}

	public String toString()
	{
		return m_message;
	}

	private native String constructPinChangeRequest(String guid, String token, String version, String osVersion, String pin);

	//Load libraries
    static
    {
    	System.loadLibrary("gnustl_shared");
        System.loadLibrary("pf");
    }
}
