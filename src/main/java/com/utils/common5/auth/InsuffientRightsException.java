/*
 * Checked exception for insufficient rights; its four constructors forward message and cause to
 * Exception.
 */
package com.utils.common5.auth;

public class InsuffientRightsException extends Exception
{
	public InsuffientRightsException()
	{
		super();
	}

	public InsuffientRightsException(String message)
	{
		super(message);
	}

	public InsuffientRightsException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public InsuffientRightsException(Throwable cause)
	{
		super(cause);
	}
}
