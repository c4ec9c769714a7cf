/*
 * Checked exception that carries only a message, with no cause and no extra fields.
 */
package com.melvevia.protocol;

public class PopCommunicationException extends Exception
{
	private static final long serialVersionUID = 6319036717939070481L;


	public PopCommunicationException(String message)
	{
		super(message);
	}
}
