/*
 * Builds an authentication result message in native code from the given fields. It also keeps the
 * numeric result in Java, so the result can be read back without parsing the message.
 */
package com.melvevia.protocol;

public class AuthenticationResultRequest
{
	/**
	 * Values meant for the result argument. They reach the native builder as plain ints and are
	 * not checked here.
	 */
	public static final int AUTHENTICATE = 1;
	public static final int DENY = 2;
	public static final int INVALID_PIN = 3;
	public static final int PIN_NOT_CHANGED = 4;
	public static final int FRAUD = 5;
	
	public static final String NOTIFICATION_TYPE_GCM = "gcm";
	public static final String NOTIFICATION_TYPE_C2DM = "c2dm";

	private int m_result;
	private String m_message;

	public AuthenticationResultRequest(String guid, String token, String version, String osVersion, int result, String newToken, String newNotificationType, long oathTokenCounter)
	{
		// Stored before the native call, so getResult returns the caller's value whatever the
		// message holds; passing DENY, for example, gives 2.
		m_result = result;
		m_message = constructAuthenticationResultRequest(guid, token, version, osVersion, result, newToken, newNotificationType, oathTokenCounter);
	}

	public int getResult()
	{
		return m_result;
	}

	public String toString()
	{
		return m_message;
	}

	private native String constructAuthenticationResultRequest(String guid, String token, String version, String osVersion, int result, String newToken, String newNotificationType, long oathTokenCounter);

	//Load libraries
    static
    {
    	System.loadLibrary("gnustl_shared");
        System.loadLibrary("pf");
    }
}
