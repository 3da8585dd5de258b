/*
 * The two outcomes a user's permission for an id can resolve to.
 */
package com.utils.common5.auth;

public enum AccessLevel
{
	FULL_ACCESS,
	NO_ACCESS
}
