/*
 * Page guard split into an authentication check and an access check.
 */
package com.utils.common5.auth;

public interface PagePermission
{
	boolean checkForAuth();
	
	boolean checkForAccess();
}
