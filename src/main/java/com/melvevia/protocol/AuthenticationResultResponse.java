/*
 * Parses an authentication result reply natively during construction. getResult returns the flag
 * the parser set, or false if it set none, and a parse failure surfaces from the constructor as
 * ParseException.
 */
package com.melvevia.protocol;

public class AuthenticationResultResponse
{
	private boolean m_result;

	public AuthenticationResultResponse(String data) throws ParseException
	{
		parseAuthenticationResultResponse(data);
	}

	public boolean getResult()
	{
		return m_result;
	}

	private native void parseAuthenticationResultResponse(String data) throws ParseException;

	//Load libraries
    static
    {
    	System.loadLibrary("gnustl_shared");
        System.loadLibrary("pf");
    }
}
