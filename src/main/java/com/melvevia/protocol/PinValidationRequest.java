/*
 * Builds, in native code, a PIN validation message from the guid, token, app and OS versions and
 * the PIN. The constructor makes it once, and toString returns the stored text.
 */
package com.melvevia.protocol;

public class PinValidationRequest
{
	private String m_message;

	public PinValidationRequest(String guid, String token, String version, String osVersion, String pin)
	{
		m_message = constructPinValidationRequest(guid, token, version, osVersion, pin);
	}

	public String toString()
	{
		return m_message;
	}

	private native String constructPinValidationRequest(String guid, String token, String version, String osVersion, String pin);

	//Load libraries
    static
    {
    	System.loadLibrary("gnustl_shared");
        System.loadLibrary("pf");
    }
}
