/*
 * Builds an authentication request message once, in the constructor, by handing all arguments to a
 * native method. toString then returns that stored text unchanged.
 */
package com.melvevia.protocol;

public class AuthenticationRequest
{
	private String m_message;


	public AuthenticationRequest(String guid, String oathCode, boolean needDosPreventer, String token, String version, String osVersion)
	{
		m_message = constructAuthenticationRequest(guid, oathCode, needDosPreventer, token, version, osVersion);
	}

	public String toString()
	{
		return m_message;
	}

	private native String constructAuthenticationRequest(String guid, String oathCode, boolean needDosPreventer, String token, String version, String osVersion);

	//Load libraries
    static
    {
    	// The static block runs at class initialization, before any constructor calls a native
    	// method, and loads the shared C++ runtime ahead of pf.
    	System.loadLibrary("gnustl_shared");
        System.loadLibrary("pf");
    }
}
