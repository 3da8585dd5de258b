package com.utils.common5.auth;

/**
 * Checked exception for a failed authentication.
 */
public class AuthException extends Exception
{
	public AuthException(String message)
	{
		// Takes only a message; no cause can be chained.
		super(message);
	}
}
