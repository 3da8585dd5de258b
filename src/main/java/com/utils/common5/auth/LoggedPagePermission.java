/*
 * Page permission that passes the auth check whenever a principal was given and grants access
 * unconditionally.
 */
package com.utils.common5.auth;

import java.security.Principal;

public class LoggedPagePermission implements PagePermission
{
	protected final Principal principal;
	
	/**
	 * @param principal authenticated user
	 */
	public LoggedPagePermission(Principal principal)
	{
		this.principal = principal;
	}
	
	public boolean checkForAuth()
	{
		// A null principal means no logged-in user.
		return( (principal != null) );
	}
	
	public boolean checkForAccess()
	{
		return( true );
	}

	public Principal getPrincipal()
	{
		return principal;
	}

}
