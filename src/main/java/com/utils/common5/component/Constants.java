/*
 * Names under which page components are stored as attributes.
 */
package com.utils.common5.component;

public class Constants
{
	public static final String COMPONENTS_KEY = "_COMPONENTS";
	public static final String COMPONENTS_SESSIONKEY_SUFFIX = "_COMPONENTS";
}
