/*
 * Renders a JSP table for an ATable component by running the tag body once for the header and then
 * once per data row, with the page attribute named by var set to null on the header pass and to
 * the current item on each row pass. The header pass is where body code can call writeHeaderTr to
 * open the thead and first header row, and can append second-row header markup to the buffer from
 * getSecondLevelHeader. After that pass doTag closes the first row, writes the buffered second row
 * and closes the thead. When scrollable, rows come from the component's paged data and
 * Begin/Previous/Next/End links follow the table.
 */
package com.utils.common5.component.tags;

import com.utils.common5.component.ATable;
import com.utils.common5.html.HTMLObject;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class TableTag extends ComponentTag{

	private String var;
	private boolean scrollable=false;
	private String caption;  
	/**
	 * Guards writeHeaderTr so the thead and first header row are opened at most once per tag
	 * instance, even if the body calls it several times.
	 */
	private boolean headerTrCreated=false;
	/**
	 * Collects header cells written during the header pass; its whole contents are printed as a
	 * second header row once that pass ends.
	 */
	private StringWriter secondLevelHeader=new StringWriter();

	@Override
	public void doTag() throws JspException,IOException{
		ATable table=findComponent();
		JspWriter writer = getJspContext().getOut();
		HTMLObject htmlTable=new HTMLObject("table");
		applyHtmlAttributes(htmlTable);
		writer.print(htmlTable.renderStartTag());
		// Setting var to null before the first body pass lets body code tell the header pass from
		// row passes.
		getJspContext().setAttribute(var, null);
		getJspBody().invoke(null);

		HTMLObject thead = new HTMLObject("thead");
		HTMLObject header=new HTMLObject("tr");
		// This unconditional closing tag pairs with the row that writeHeaderTr opens, and the
		// thead end tag below pairs with its thead.
		writer.print("</tr>");
		writer.print(header.renderStartTag());
		writer.print(secondLevelHeader);
		writer.print(header.renderEndTag());
		writer.print(thead.renderEndTag());
		List dataList;
		if(scrollable){
			dataList=table.getPagedData();
		}else{
			dataList=table.getData();
		}
		HTMLObject tbody=new HTMLObject("tbody");
		tbody.setAttribute("class", "table_border2");
		writer.print(tbody.renderStartTag());
		// Zero-based row counter used for striping: rows 1, 3, 5 (the second, fourth, sixth) get
		// the bg_3 class.
		int dataindex=0;
		for (Iterator it=dataList.iterator();it.hasNext();){
			Object data=it.next();
			HTMLObject row=new HTMLObject("tr");
			if (dataindex%2==1){
				row.setAttribute("class", "bg_3");
			}
			dataindex++;
			writer.print(row.renderStartTag());
			getJspContext().setAttribute(var, data);
			getJspBody().invoke(null);
			writer.print(row.renderEndTag());
		}
		writer.print(tbody.renderEndTag());
		writer.print(htmlTable.renderEndTag());
		if(scrollable){
			generateNavigationControls();
		}
	}

	public String getVar(){
		return var;
	}
	public void setVar(String var){
		this.var=var;
	}
	public boolean isScrollable(){
		return scrollable;
	}
	public void setScrollable(boolean scrollable){
		this.scrollable=scrollable;
	}
	public String getCaption(){
		return caption;
	}
	public void setCaption(String caption){
		this.caption=caption;
	}

	/**
	 * Called from the body on the header pass; it writes thead with class table_border1 and an
	 * open tr directly to the page output, leaving both for doTag to close.
	 */
	public void writeHeaderTr() throws IOException{
		if (!headerTrCreated){
			JspWriter writer = getJspContext().getOut();
			HTMLObject thead = new HTMLObject("thead");
			thead.setAttribute("class", "table_border1");
			writer.print(thead.renderStartTag());
			HTMLObject header=new HTMLObject("tr");
			writer.print(header.renderStartTag());
			headerTrCreated=true;
		}
	}

	protected ATable findComponent(){
		return (ATable)super.findComponent();
	}

	/**
	 * Each link reuses the component path with a move parameter of begin, getPrevious, getNext or
	 * end, separated by single spaces; the path must already contain a query string, since the
	 * parameter is appended with an ampersand.
	 */
	protected void generateNavigationControls() throws JspException,IOException{
		JspWriter writer = getJspContext().getOut();
		HTMLObject abegin=new HTMLObject("a");
		abegin.setAttribute("href", getComponentPath()+"&move=begin");
		abegin.addText("Begin");
		writer.print(abegin.toString());
		writer.print(" ");
		HTMLObject aprevious=new HTMLObject("a");
		aprevious.setAttribute("href", getComponentPath()+"&move=getPrevious");
		aprevious.addText("Previous");
		writer.print(aprevious.toString());
		writer.print(" ");
		HTMLObject anext=new HTMLObject("a");
		anext.setAttribute("href", getComponentPath()+"&move=getNext");
		anext.addText("Next");
		writer.print(anext.toString());
		writer.print(" ");
		HTMLObject aend=new HTMLObject("a");
		aend.setAttribute("href", getComponentPath()+"&move=end");
		aend.addText("End");
		writer.print(aend.toString());
	}
	public StringWriter getSecondLevelHeader(){
		return secondLevelHeader;
	}
}
