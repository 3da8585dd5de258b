/*
 * Replaces the cancel link of CreateOILDecorator so that unsent PWSRequestOIL rows are cancelled
 * through DelayedTasks.do with the oilID parameter, and sent rows stay blank.
 */
package com.cyrarex.pws.decorator.task;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSRequestOIL;
import com.cyrarex.pws.decorator.CreateOILDecorator;

public class CreateOILTaskDecorator extends CreateOILDecorator {
		
		@Override
		public String getDeleteAction() {
			PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
			PWSRequestOIL oil = (PWSRequestOIL) this.getCurrentRowObject();
			String idOIL = oil.getId();
			if (oil.getSendStatus() == 0) {
				return "<a href=\"DelayedTasks.do?oilID="+idOIL+"\">" + user.getTransText("отменить") + "</a>";
			} else return "";
		}
}
