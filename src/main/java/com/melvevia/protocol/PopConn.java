package com.melvevia.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a pop message to the pad over HTTPS and returns the reply as text.
 */
public class PopConn
{
	private String m_url;

	public PopConn(String url)
	{
		m_url = url;
	}

	/**
	 * Throws PopCommunicationException when the pad cannot be reached or answers with an HTTP
	 * error.
	 */
	public String send(String message) throws PopCommunicationException
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(m_url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

			OutputStream out = conn.getOutputStream();
			// The body is sent as UTF-8 to match the charset in Content-Type, and the reply is
			// decoded as UTF-8 too.
			out.write(message.getBytes("UTF-8"));
			out.close();

			int status = conn.getResponseCode();
			// Only 200 is accepted. Any other status, even another 2xx, becomes an exception such
			// as "HTTP 404 Not Found".
			if (status != HttpURLConnection.HTTP_OK)
			{
				throw new PopCommunicationException("HTTP " + status + " " + conn.getResponseMessage());
			}

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; )
			{
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		}
		catch (IOException e)
		{
			// The message is the exception's toString, so it includes the class name.
			throw new PopCommunicationException(e.toString());
		}
	}
}
