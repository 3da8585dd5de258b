/*
 * Replaces the cancel link of CreateOnlLimCardDecorator for RequestOnlLimitCard rows, using the
 * numeric request id rather than a string id.
 */
package com.cyrarex.pws.decorator.task;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.RequestOnlLimitCard;
import com.cyrarex.pws.decorator.CreateOnlLimCardDecorator;

public class CreateOnlLimCardTaskDecorator extends CreateOnlLimCardDecorator {
		
		@Override
		public String getDeleteAction() {
			PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
			RequestOnlLimitCard requestOnlLimitCardLim = (RequestOnlLimitCard) this.getCurrentRowObject();
			Integer id = requestOnlLimitCardLim.getRequestId();
			if (requestOnlLimitCardLim.getSendStatus() == 0) {
				// The link sends oper=delete with the request id, and only rows whose send status
				// is 0 get it.
				return "<a href=\"DelayedTasks.do?oper=delete&id="+id.toString()+"\">" + user.getTransText("отменить") + "</a>";
			} else return "";
		}
}
