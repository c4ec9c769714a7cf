/*
 * Builds, in native code, a device token validation message from the guid, token, versions, a
 * result flag and an array of Account records. toString returns the stored text.
 */
package com.melvevia.protocol;

public class ValidateDeviceTokenRequest
{
	private String m_message;

	public ValidateDeviceTokenRequest(
            String guid,
            boolean needDosPreventer,
            String token,
            String version,
            String osVersion,
            boolean result,
            Account[] accounts)
	{
		// The Account array goes to the native builder as it is. No Java check handles a null or
		// empty array.
		m_message = constructValidateDeviceTokenRequest(guid, needDosPreventer, token, version, osVersion, result, accounts);
	}

	@Override
	public String toString()
	{
		return m_message;
	}

	private native String constructValidateDeviceTokenRequest(
            String guid,
            boolean needDosPreventer,
            String token,
            String version,
            String osVersion,
            boolean result,
            Account[] accounts);

	//Load libraries
    static
    {
    	System.loadLibrary("gnustl_shared");
        System.loadLibrary("pf");
    }
}
