package com.utils.common5.dbms;

/**
 * Checked exception for a failure of the database or of the query repository.
 */
public class RepositoryException extends Exception
{
	/**
	 * Has no message or cause. The other constructors keep the underlying failure.
	 */
	public RepositoryException()
	{
		super();
	}

	public RepositoryException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public RepositoryException(Throwable cause)
	{
		super(cause);
	}
}
