/*
 * Defines a user principal with an id, a name and an access level for each permission id.
 */
package com.utils.common5.auth;

import java.security.Principal;

/**
 * Authenticated User
 */
public interface AUser extends Principal
{
	String getId();
	String getName();
	AccessLevel getAccessLevel(String prmId);
}
