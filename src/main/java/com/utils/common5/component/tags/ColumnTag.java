/*
 * Column tag that only evaluates its body to the page output and adds no markup of its own.
 */
package com.utils.common5.component.tags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class ColumnTag extends SimpleTagSupport
{
	
	@Override
	public void doTag() throws JspException, IOException
	{
		JspWriter out = getJspContext().getOut();
		TableTag tableTag = (TableTag) findAncestorWithClass(this, TableTag.class);
		getJspBody().invoke(null);
	}

}
