/*
 * Writes a header cell with an optional rowspan and colspan during the header pass and nothing on
 * row passes. By default the cell goes to the page output. With newRow set, it goes into the
 * writer returned by the table tag's getSecondLevelHeader.
 */
package com.utils.common5.component.tags;

import com.utils.common5.html.HTMLObject;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.JspException;

public class ColumnHeaderTag extends HTMLTag
{
	private int rowspan = 1;
	private int colspan = 1;
	private boolean newRow = false;

	@Override
	public void doTag() throws IOException, JspException
	{
		Writer out = getJspContext().getOut();
		
		TableTag tableTag = (TableTag) findAncestorWithClass(this, TableTag.class);
		
		if ( newRow )
		{
			out = tableTag.getSecondLevelHeader();
		}
		
		if ( getJspContext().findAttribute(tableTag.getVar()) == null )
		{
			tableTag.writeHeaderTr();
			
			HTMLObject cell = new HTMLObject("td");
			// A span of 1 is left out, since 1 is the HTML default.
			if ( rowspan != 1 )
			{
				cell.setAttribute("rowspan", rowspan);
			}
			if ( colspan != 1 )
			{
				cell.setAttribute("colspan", colspan);
			}
			applyHtmlHeaderAttributes(cell, tableTag);
			out.write( cell.renderStartTag() );
			// The body goes to the same chosen writer, so it lands between this cell's own tags.
			getJspBody().invoke(out);
			out.write( cell.renderEndTag() );
		}
	}
	
	public int getRowspan()
	{
		return rowspan;
	}

	public void setRowspan(int rowspan)
	{
		this.rowspan = rowspan;
	}

	public int getColspan()
	{
		return colspan;
	}

	public void setColspan(int colspan)
	{
		this.colspan = colspan;
	}
	
	public boolean isNewRow()
	{
		return newRow;
	}
	
	public void setNewRow(boolean newRow)
	{
		this.newRow = newRow;
	}
	
}
