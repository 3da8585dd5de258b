/*
 * General table column tag used in both passes. On the header pass it writes a header cell with
 * the label, optional spans and header class, made a sort link when orderField is set. On a row
 * pass with hasBody true it wraps its body in a styled td. newRow writes an opening tr before the
 * header cell.
 */
package com.utils.common5.component.tags;

import com.utils.common5.html.HTMLObject;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class SimpleColumnTag extends HTMLTag
{
	private String label;
	private String orderField;
	private int rowspan = 1;
	private int colspan = 1;
	private boolean newRow = false;
	private boolean hasBody = true;

	@Override
	public void doTag() throws IOException, JspException
	{
		TableTag tableTag = (TableTag) findAncestorWithClass(this, TableTag.class);
		JspWriter writer = getJspContext().getOut();
		
		if ( getJspContext().findAttribute(tableTag.getVar()) == null )
		{
			tableTag.writeHeaderTr();
			
			HTMLObject cell = new HTMLObject("td");
			if ( rowspan != 1 )
			{
				cell.setAttribute("rowspan", rowspan);
			}
			if ( colspan != 1 )
			{
				cell.setAttribute("colspan", colspan);
			}
			applyHtmlHeaderAttributes(cell, tableTag);
			if (orderField != null)
			{
				HTMLObject ahref = new HTMLObject("a");
				// The order parameter is what ATable reads to advance or start its sort order.
				ahref.setAttribute( "href", tableTag.getComponentPath() + "&order=" + orderField );
				ahref.addText(label);
				cell.addChild(ahref);
			}
			else
			{
				cell.addText(label);
			}
			if ( newRow )
			{
				// Only an opening tr is written here; this tag never writes the closing one.
				writer.print("<tr>");
			}
			writer.print( cell.toString() );
		}
		else if (hasBody)
		{
			// With hasBody false a row pass writes nothing for this column.
			HTMLObject cell = new HTMLObject("td");
			applyHtmlAttributes(cell);
			writer.print( cell.renderStartTag() );
			getJspBody().invoke(null);
			writer.print( cell.renderEndTag() );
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
	
	public String getOrderField()
	{
		return orderField;
	}

	public void setOrderField(String orderField)
	{
		this.orderField = orderField;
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
	
	public boolean isHasBody()
	{
		return hasBody;
	}
	
	public void setHasBody(boolean hasBody)
	{
		this.hasBody = hasBody;
	}
	
}
