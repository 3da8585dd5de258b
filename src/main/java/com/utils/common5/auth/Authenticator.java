/*
 * Authenticates a login through the check a subclass supplies and, on success, stores the user in
 * the HTTP session under a fixed attribute name that removeUser clears.
 */
package com.utils.common5.auth;

import com.utils.common5.dbms.RepositoryException;

import javax.servlet.http.HttpServletRequest;

public abstract class Authenticator
{
	public AUser authenticate(HttpServletRequest req, String login, String password) throws AuthException, RepositoryException
	{
		AUser user = processAuth(login, password, req.getRemoteAddr());
		// A null result from processAuth counts as a failed login and is never stored or returned.
		if (user == null)
		{ throw new AuthException("User is null"); }

		storeUser(req, user);
		return user;
	}

	abstract protected AUser processAuth(String login, String password, String remoteAddress) throws AuthException, RepositoryException;

	protected void storeUser(HttpServletRequest req, AUser user)
	{
		req.getSession().setAttribute("userPrinipal", user);
	}

	public static void removeUser(HttpServletRequest req)
	{
		req.getSession().removeAttribute("userPrinipal");
	}
}
