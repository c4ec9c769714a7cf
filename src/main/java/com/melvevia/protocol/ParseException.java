/*
 * Checked exception that the native response parsers declare for input they cannot parse.
 */
package com.melvevia.protocol;

public class ParseException extends Exception
{
	private static final long serialVersionUID = 2222270340162017589L;


	public ParseException(String message)
	{
		super(message);
	}
}
