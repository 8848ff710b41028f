package uk.co.welnovel.nre.webservice.Handoff;

/**
 * Thrown by the handshake helper class when the server response is empty
 */
public class BadResponseException extends Exception
{
	public BadResponseException()
	{
		super();
	}

	/**
	 * The message says what was wrong, such as an empty handshake reply.
	 */
	public BadResponseException(String string)
	{
		super(string);
	}
}
