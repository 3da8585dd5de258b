/*
 * Renders a table caption only during the table's header pass, wrapping the tag body in a styled
 * caption element; in row passes it writes nothing. The data property is held but not read by
 * doTag.
 */
package com.utils.common5.component.tags;

import com.utils.common5.html.HTMLObject;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class CaptionTag extends HTMLTag
{
	private List data;
	
	@Override
	public void doTag() throws IOException, JspException
	{
		TableTag tableTag = (TableTag) findAncestorWithClass(this, TableTag.class);
		
		if ( getJspContext().findAttribute(tableTag.getVar()) == null )
		{
			JspWriter writer = getJspContext().getOut();
			HTMLObject caption = new HTMLObject("caption");
			applyHtmlAttributes(caption);
			writer.print( caption.renderStartTag() );
			// A null writer sends the body to the page's current output, between the start and end
			// tags.
			getJspBody().invoke(null);
			writer.print( caption.renderEndTag() );
		}
	}

	public List getData()
	{
		return data;
	}
	
	public void setData(List data)
	{
		this.data = data;
	}
}
