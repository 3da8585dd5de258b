/*
 * Table column tag that renders an action link for each row. When no row is bound to the table's
 * var, it calls writeHeaderTr and writes an empty header-styled cell. When a row is bound, it
 * writes a cell holding a link back to the component, with the row's id and the configured action
 * as query parameters.
 */
package com.utils.common5.component.tags;

import com.utils.common5.html.HTMLObject;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.el.ELException;

public class ActionColumnTag extends HTMLTag
{
	private String label;
	private String action;
	
	@Override
	public void doTag() throws IOException, JspException
	{
		TableTag tableTag = (TableTag) findAncestorWithClass(this, TableTag.class);
		JspWriter writer = getJspContext().getOut();
		
		// An unset row variable marks the header pass.
		if ( getJspContext().findAttribute(tableTag.getVar()) == null )
		{
			tableTag.writeHeaderTr();
			
			HTMLObject cell = new HTMLObject("td");
			applyHtmlHeaderAttributes(cell, tableTag);
			writer.print( cell.toString() );
		}
		else
		{
			HTMLObject cell = new HTMLObject("td");
			HTMLObject ahref = new HTMLObject("a");
			
			applyHtmlAttributes(cell);
			// Parameters are appended with ampersands after the table tag's component path, e.g.
			// list.jsp?_aid=t1&oid=7&action=edit.
			ahref.setAttribute( "href", tableTag.getComponentPath() + "&oid=" + getObjectId(tableTag.getVar()) + "&action=" + action );
			ahref.addText(label);
			
			cell.addChild(ahref);
			writer.print( cell.toString() );
		}
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	private String getObjectId(String objectName) throws JspException
	{
		try
		{
			// Evaluates ${var.id} with the page's variable resolver, so the row object must expose
			// an id property.
			return (String)getJspContext().getExpressionEvaluator().evaluate("${" + objectName + ".id}", String.class, getJspContext().getVariableResolver(), null);
		} catch (ELException e)
		{
			throw new JspException( e.getMessage(), e );
		}
	}
	
}
