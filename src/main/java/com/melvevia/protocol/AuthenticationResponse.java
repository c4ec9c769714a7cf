/*
 * Parses an authentication response string through a native method during construction and exposes
 * the parsed values through getters. No Java code here assigns the private fields, so each holds
 * what the native parser writes or its Java default (null, false, 0). A ParseException from the
 * parser propagates out of the constructor, so no half-built object reaches the caller. Only the
 * message map and the PIN retry count can be changed afterwards from Java.
 */
package com.melvevia.protocol;

import java.util.HashMap;

public class AuthenticationResponse
{
	private String m_responseGuid;
	private String m_mode;
	/**
	 * Initialized before the constructor body runs, so the native parse and addMessage can put
	 * entries into it.
	 */
	private HashMap<String, String> m_phoneAppMessages = new HashMap<String, String>();
	private boolean m_fraudBlock;
	private String m_groupKey;
	private boolean m_voiceprintEnrollment;
	private boolean m_oathTokenEnabled;
	private String m_dosPreventer;
	private boolean m_fraudAllowed;
	private int m_voiceprintSamples;
	private boolean m_userCanChangePin;
	private String m_username;
	private boolean m_pinChangeRequired;
	private String m_accountName;
	private int m_pinRetries;
	private boolean m_voiceprintReset;
	private boolean m_gcmSupported;
	private String m_pushNotificationDeviceToken;

	public AuthenticationResponse(String data) throws ParseException
	{
		parseAuthenticationResponse(data);
	}

	public String getResponseGuid()
	{
		return m_responseGuid;
	}

	public String getMode()
	{
		return m_mode;
	}

	public HashMap<String, String> getMessages()
	{
		// Returns the live map, not a copy, so changes made by the caller show in later calls.
		return m_phoneAppMessages;
	}

	public void addMessage(String key, String value)
	{
		// An existing key is overwritten, since HashMap.put replaces the old value.
		m_phoneAppMessages.put(key, value);
	}

	public boolean getFraudBlock()
	{
		return m_fraudBlock;
	}

	public String getGroupKey()
	{
		return m_groupKey;
	}

	public int getVoiceprintSamples()
	{
		return m_voiceprintSamples;
	}

	public boolean getFraudAllowed()
	{
		return m_fraudAllowed;
	}

	public boolean getUserCanChangePin()
	{
		return m_userCanChangePin;
	}

	public String getUsername()
	{
		return m_username;
	}

	public boolean getPinChangeRequired()
	{
		return m_pinChangeRequired;
	}

	public String getAccountName()
	{
		return m_accountName;
	}

	public int getPinRetries()
	{
		return m_pinRetries;
	}

	public void setPinRetries(int retries)
	{
		m_pinRetries = retries;
	}

	public boolean getVoiceprintReset()
	{
		return m_voiceprintReset;
	}

	public boolean getVoiceprintEnrollment()
	{
		return m_voiceprintEnrollment;
	}

	public boolean getOathTokenEnabled()
	{
		return m_oathTokenEnabled;
	}

	public boolean getGcmSupported()
	{
		return m_gcmSupported;
	}

	public String getPushNotificationDeviceToken()
	{
		return m_pushNotificationDeviceToken;
	}

	public String getDosPreventer()
	{
		return m_dosPreventer;
	}

	private native void parseAuthenticationResponse(String data) throws ParseException;

	//Load libraries
    static
    {
    	System.loadLibrary("gnustl_shared");
        System.loadLibrary("pf");
    }
}
