/*
 * Runs the POS price report. It checks the number filter, fetches the price columns for the name,
 * address and number filters, then fetches the prices using that column count. The results,
 * currency name, column list and a prebuilt HTML table body go into the session for the page, and
 * the session's filter values are reset to empty. When no prices match, it forwards back to the
 * parameters action with an error message instead.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.blogic.PWSDictionary;
import com.cyrarex.pws.blogic.PWSPosPrice;
import com.cyrarex.pws.blogic.PWSPosPriceColumns;
import com.cyrarex.pws.blogic.ValidationUtils;
import com.cyrarex.pws.forms.ReportPosPricesForm;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.ResponseUtils;

public class ReportPosPricesAction extends TemplateAction {
	
	private Log log = LogFactory.getLog("ReportPosPricesAction");
	
	@Override
	protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req,HttpServletResponse res) throws Exception {
        ReportPosPricesForm form=( ReportPosPricesForm) actionForm;
        
		// A non-empty number filter must pass the unsigned integer check; otherwise the request is
		// logged and rejected with an exception before any lookup runs.
		if(!(form.getToNumFilt().isEmpty()) && !ValidationUtils.validateUnsignedInteger(form.getToNumFilt()))
		{
			log.error("Abnormal activity: current prices at POS");
			throw new Exception("Abnormal activity: current prices at POS");
		}
		
		String PosNameFilt=form.getToNameFilt();
		String PosAddrFilt=form.getToAddrFilt();
		
		List<PWSPosPriceColumns> PosPriceColumns =PWSPosPriceColumns.getPosPriceColumnNames(PosNameFilt, PosAddrFilt, form.getToNumFilt(), getUser(req));
		List<PWSPosPrice> posPrice = PWSPosPrice.getAllPosPrices(form.getToNumFilt(), PosNameFilt, PosAddrFilt, PosPriceColumns.size(), getUser(req), form.getShowDateBeginPrice());
		
        String nameCurrency = PWSDictionary.getNameCurrency(getUser(req));
        req.getSession().setAttribute("name_currency", nameCurrency); 
        
		if(posPrice.isEmpty())
		{
			req.setAttribute("errNotFound", getUser(req).getTransText("Нет данных по ценам на ТО, удовлетворяющих условиям поиска."));
			// The second argument false makes this a forward rather than a redirect, so the
			// errNotFound request attribute reaches the parameters page.
			return new ActionForward("/reportPosPricesParams.do", false);
		}

		req.getSession().setAttribute("posPrice",posPrice);
		req.setAttribute("showReportPosPrices", "true");
		req.getSession().setAttribute("toNumFilt", "");
		req.getSession().setAttribute("toNameFilt", "");
		req.getSession().setAttribute("toAddrFilt", "");
		req.getSession().setAttribute("showDateBeginPrice", form.getShowDateBeginPrice());
		req.getSession().setAttribute("columnsSrv", PosPriceColumns);
		req.getSession().setAttribute("columnCount", PosPriceColumns.size());
		req.getSession().setAttribute("TableContent", getPosPricesTableHTML(posPrice, PosPriceColumns.size()));
		
		
		return mapping.getInputForward(); 
	}
	
	/**
	 * Returns "" for null and otherwise HTML-escapes the text with ResponseUtils.filter, so
	 * characters such as < and & from names, addresses and prices appear as text in the table.
	 */
	private String getStr (String str){
		if (str==null){
			return "";
		}
		return ResponseUtils.filter(str);
	}
	
	private String getPosPricesTableHTML(List<PWSPosPrice> data, int srvCount){
		StringBuilder SB = new StringBuilder();
		
		for(int i = 0; i< data.size(); i++){
			SB.append("<tr>");
			SB.append("  <td>");
			SB.append(data.get(i).getPosNumber());
			SB.append("  </td>");
			SB.append("  <td>");
			SB.append(getStr(data.get(i).getPosName()));
			SB.append("  </td>");
			
			SB.append("  <td>");
			SB.append(getStr(data.get(i).getPosAddress()));
			SB.append("  </td>");
			
				// Every row gets exactly srvCount price cells. With srvCount 4 and a row holding 2
				// prices, the last two cells stay empty and the columns stay aligned.
				for (int j = 0; j < srvCount; j++) {
					SB.append("  <td>");
					if (j < data.get(i).getPosPricesLength())
						SB.append(getStr(data.get(i).getPosPrice(j)));
					SB.append("  </td>");
				}
			SB.append("</tr>");

		}
		return SB.toString();
	}

	
}
