package com.utils.common5.auth;

/**
 * Checked exception for a request that needs a logged-in user and has none.
 */
public class NotLoggedException extends Exception
{
	public NotLoggedException()
	{
		// No message, so getMessage returns null.
		super();
	}
}
