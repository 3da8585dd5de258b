/*
 * Decorates a displaytag table of PWSRequestLostCard rows. Rows with send status 0 get "notSend"
 * as both row class and row id so the page can mark them. Status text and cancel links are
 * translated through the session user under attribute userPrinipal, and only status-0 rows get a
 * cancel link.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSRequestLostCard;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.displaytag.decorator.TableDecorator;

public class UnblockCardDecorator extends TableDecorator {

	private static Log log = LogFactory.getLog(UnblockCardDecorator.class);

	@Override
	public String addRowClass() {
		// Status 0 adds the notSend class; returning null adds no class for every other status.
		if (((PWSRequestLostCard) this.getCurrentRowObject()).getSendStatus() == 0 ) 
			return "notSend";
		return null;
	}
	@Override
	public String addRowId() {		
		// Status-0 rows all share the id notSend, and the rest keep the id that the superclass
		// assigns.
		if (((PWSRequestLostCard) this.getCurrentRowObject()).getSendStatus() == 0 ) 
			return "notSend";
		return super.addRowId();
	}

	public String getSendStatus() {
		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		String strNotSend = "Not sent";
		String strSend = "Sent";
		// The English defaults above are overwritten with translated labels before they are used.
		strNotSend = user.getTransText("Создана");
		strSend = user.getTransText("Отправлена");

		PWSRequestLostCard unblockCardTask = (PWSRequestLostCard) this.getCurrentRowObject();
		int status = unblockCardTask.getSendStatus();
		// Any non-zero status, not only 1, is shown as sent.
		if (status == 0) return strNotSend;
		else return strSend;	       
	}
	public String getDeleteAction() {
		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		PWSRequestLostCard unblockCardTask = (PWSRequestLostCard) this.getCurrentRowObject();
		String id = unblockCardTask.getId();
		// A cancel link is offered only while the request is unsent, passing its id to
		// unblockCard.do as delID.
		if (unblockCardTask.getSendStatus() == 0) {
			return "<a href=\"unblockCard.do?delID="+id+"\">" + user.getTransText("отменить") + "</a>";
		} else return "";
	}
}
