/*
 * Base for page components that handle a request in a before phase and an after phase, carry an id
 * and a page path, and recognise requests addressed to them through the _aid parameter.
 */
package com.utils.common5.component;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AComponent
{
	public static final String COMPONENT_ID = "_aid";
	private String id;
	private String pagePath;
	protected Log log = LogFactory.getLog(this.getClass());
	protected AComponent()
	{
	}
	
	protected AComponent(String id)
	{
		this();
		this.id = id;
	}
	
	public abstract void processRequestBefore(HttpServletRequest req, boolean isPostBack);
	
	public abstract void processRequestAfter(HttpServletRequest req, boolean isPostBack);
	
	public String getId()
	{
		return id;
	}
	
	public String getPagePath()
	{
		return pagePath;
	}
	
	public void setPagePath(String pagePath)
	{
		this.pagePath = pagePath;
	}
	
	protected boolean isMatchedComponent(HttpServletRequest req)
	{
		// Called on id, so it needs a component built with an id; a request without _aid, or with
		// another id, does not match.
		return( id.equals(req.getParameter(COMPONENT_ID)) );
	}
}
