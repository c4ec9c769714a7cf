/*
 * Builds, in native code, the message that checks for a pending authentication from a DoS
 * preventer value and the current and previous device tokens. toString returns that message.
 */
package com.melvevia.protocol;

public class CheckForAuthenticationRequest
{
	private String m_message;

	public CheckForAuthenticationRequest(String dosPreventer, String deviceToken, String previousDeviceToken)
	{
		m_message = constructCheckForAuthenticationRequest(dosPreventer, deviceToken, previousDeviceToken);
	}

	@Override
	public String toString()
	{
		return m_message;
	}

	private native String constructCheckForAuthenticationRequest(String dosPreventer, String deviceToken, String previousDeviceToken);

	//Load libraries
    static
    {
    	System.loadLibrary("gnustl_shared");
        System.loadLibrary("pf");
    }
}
