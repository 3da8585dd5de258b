/*
 * Base tag for rendering a component. It looks up the component whose id equals its own in the
 * list stored under COMPONENTS_KEY. It also builds a link path back to that component's page.
 */
package com.utils.common5.component.tags;

import com.utils.common5.component.AComponent;
import com.utils.common5.component.Constants;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class ComponentTag extends HTMLTag
{
	private String id;
	
	protected AComponent findComponent()
	{
		// Returns null when no component's id matches.
		List<AComponent> components = (List) getJspContext().findAttribute(Constants.COMPONENTS_KEY);
		for (AComponent component : components)
		{
			if ( component.getId().equals(id) )
			{
				return component;
			}
		}
		return null;
	}
	
	protected void print(String text) throws JspException
	{
		try
		{
			JspWriter writer = getJspContext().getOut();
			writer.print(text);
		} catch (IOException e)
		{
			throw new JspException(e.getMessage(), e);
		}
	}
	
	protected String getComponentPath()
	{
		String path = findComponent().getPagePath();
		if ( path.charAt(0) == '/' )
		{
			// Drops one leading slash so the link is relative: /list.jsp with id t1 becomes
			// list.jsp?_aid=t1.
			path = path.substring(1);
		}
		return path + "?" + AComponent.COMPONENT_ID + "=" + getId();
	}
	
	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

}
