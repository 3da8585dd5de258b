/*
 * Writes its body inside a plain td on row passes, when the table's var is bound, and writes
 * nothing on the header pass.
 */
package com.utils.common5.component.tags;

import com.utils.common5.html.HTMLObject;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class ColumnBodyTag extends SimpleTagSupport
{

	@Override
	public void doTag() throws IOException, JspException
	{
		JspWriter writer = getJspContext().getOut();
		
		TableTag tableTag = (TableTag) findAncestorWithClass(this, TableTag.class);
		if ( getJspContext().findAttribute(tableTag.getVar()) != null )
		{
			// No style class is applied here, unlike the HTMLTag-based column tags.
			HTMLObject cell = new HTMLObject("td");
			writer.print( cell.renderStartTag() );
			getJspBody().invoke(null);
			writer.print( cell.renderEndTag() );
		}
	}

}
