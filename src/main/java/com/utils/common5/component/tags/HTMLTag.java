/*
 * Base tag holding a CSS class for body cells and one for header cells. Its helpers copy the class
 * onto an HTML element and, when the tag has none, first take it from a parent tag.
 */
package com.utils.common5.component.tags;

import com.utils.common5.html.HTMLObject;

import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HTMLTag extends SimpleTagSupport
{
	protected Log log = LogFactory.getLog(this.getClass());
	private String styleClass; 
	private String headerStyleClass;
	
	public String getStyleClass()
	{
		return styleClass;
	}

	public void setStyleClass(String styleClass)
	{
		this.styleClass = styleClass;
	}
	
	protected void applyHtmlAttributes(HTMLObject htmlObject, HTMLTag parentTag)
	{
		// The inherited class is stored on this tag, so later calls keep it even if the parent's
		// class changes.
		if ( parentTag != null && getStyleClass() == null )
		{
			setStyleClass( parentTag.getStyleClass() );
		}
		htmlObject.setAttribute("class", styleClass);
	}
	
	protected void applyHtmlAttributes(HTMLObject htmlObject)
	{
		applyHtmlAttributes(htmlObject, null);
	}
	
	/**
	 * Same inheritance rule as applyHtmlAttributes, applied to the header class.
	 */
	protected void applyHtmlHeaderAttributes(HTMLObject htmlObject, HTMLTag parentTag)
	{
		if ( parentTag != null && getHeaderStyleClass() == null )
		{
			setHeaderStyleClass( parentTag.getHeaderStyleClass() );
		}
		htmlObject.setAttribute("class", headerStyleClass);
	}
	
	protected void applyHtmlHeaderAttributes(HTMLObject htmlObject)
	{
		applyHtmlHeaderAttributes(htmlObject, null);
	}

	public String getHeaderStyleClass()
	{
		return headerStyleClass;
	}

	public void setHeaderStyleClass(String headerStyleClass)
	{
		this.headerStyleClass = headerStyleClass;
	}
	
}
