/*
 * Replaces the cancel link of CreateDRDecorator for unsent PWSRequestDR rows, passing both the
 * request id and its operation type to DelayedTasks.do.
 */
package com.cyrarex.pws.decorator.task;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSRequestDR;
import com.cyrarex.pws.decorator.CreateDRDecorator;

public class CreateDRTaskDecorator extends CreateDRDecorator {
		
		@Override
		public String getDeleteAction() {
			PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
			PWSRequestDR task = (PWSRequestDR) this.getCurrentRowObject();
			String idDR = task.getId();
			Integer typeOper = task.getTypeOper();
			if (task.getSendStatus() == 0) {
				// typeOper.toString() is called on the boxed value, so the link requires the row
				// to carry an operation type.
				return "<a href=\"DelayedTasks.do?drID="+idDR+"&typeOper="+typeOper.toString()+"\">" + user.getTransText("отменить") + "</a>";
			} else return "";
		}
}
