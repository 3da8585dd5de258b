/*
 * Base user that keeps an id and a name and loads its permission map from the subclass only when
 * access is first checked. getAccessLevel calls getPermissions once and caches the map in an
 * instance field. An id with no entry resolves to NO_ACCESS. Repository failures come out as
 * unchecked exceptions.
 */
package com.utils.common5.auth;

import com.utils.common5.dbms.RepositoryException;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractAUser implements AUser
{
	protected Log log = LogFactory.getLog(this.getClass());
	private String id;
	private String name;
	/**
	 * Null until the first getAccessLevel call fills it; later calls reuse this map and never
	 * reload it.
	 */
	private Map<String, UserPermission> permissions;

	protected abstract Map<String, UserPermission> getPermissions() throws RepositoryException;

	protected AbstractAUser()
	{
	}

	protected AbstractAUser(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public AccessLevel getAccessLevel(String prmId)
	{
		try
		{
			if (permissions == null)
			{
				permissions = getPermissions();
			}
		} catch (RepositoryException e)
		{
			// The checked error is wrapped because the AUser method declares none; the field stays
			// null, so the next call tries the load again.
			throw new RuntimeException(e);
		}
		// An id missing from the map gives null here, which means no access.
		UserPermission permission = permissions.get(prmId);
		if (permission == null)
		{
			return AccessLevel.NO_ACCESS;
		}
		return permission.getAccessLevel();
	}

	public String toString()
	{
		return "(" + id + ", " + name + ")";
	}

	protected static class UserPermission
	{
		private String id;
		private AccessLevel accessLevel;

		UserPermission(String id, AccessLevel accessLevel)
		{
			this.id = id;
			this.accessLevel = accessLevel;
		}

		public String getId()
		{
			return id;
		}

		public AccessLevel getAccessLevel()
		{
			return accessLevel;
		}
	}
}
