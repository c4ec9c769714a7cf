/*
 * Plain holder of one account's OATH code, group key and username.
 */
package com.melvevia.protocol;

public class Account
{
	public String m_oathCode;
	public String m_groupKey;
	public String m_username;
}
