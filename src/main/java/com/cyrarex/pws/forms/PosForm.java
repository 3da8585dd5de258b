/*
 * Carries the point-of-sale list page's state between the request and its view: a text filter, an
 * onlySelf checkbox flag, the rows of the current page and a row count. Its reset turns onlySelf
 * off when the request lacks that parameter, because a browser omits an unchecked checkbox and
 * Struts calls reset before copying request values in.
 */
package com.cyrarex.pws.forms;

import com.cyrarex.pws.blogic.PWSPoS;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class PosForm extends ActionForm{
	protected Log log = LogFactory.getLog(this.getClass());
	private String filter="";
	private boolean onlySelf=true;
	private List<PWSPoS> posesForPage; 
	/**
	 * Starts at zero and changes only through setNumRows; nothing in this form derives it from
	 * posesForPage.
	 */
	private int numRows=0;
//-----------------------------------------------------------------------------
    public void reset(ActionMapping mapping, HttpServletRequest request) {
       super.reset(mapping,request);
       String chk_selfOnly = request.getParameter("onlySelf");
       // Обработаем галочку onlySelf: не передана - значит снята
       if (chk_selfOnly==null) setOnlySelf(false);
    }	
//-----------------------------------------------------------------------------
    
	public String getFilter() {
		return filter;
	}
	public boolean getOnlySelf() {
		return onlySelf;
	}
	public List<PWSPoS> getPosesForPage() {
		return posesForPage;
	}


	public int getNumRows() {
		return numRows;
	}

	public void setFilter(String value) {
		this.filter = value;
	}
	public void setOnlySelf(boolean value) {
		this.onlySelf = value;
	}
	public void setPosesForPage(List<PWSPoS> value) {
		this.posesForPage = value;
	}


	public void setNumRows(int numRows) {
		this.numRows = numRows;
	}
  
}
