/*
 * Extends BlockCardDecorator but replaces its cancel link so that unsent unblock requests are
 * cancelled through DelayedTasks.do with the unblockID parameter.
 */
package com.cyrarex.pws.decorator.task;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSRequestLostCard;
import com.cyrarex.pws.decorator.BlockCardDecorator;

public class UnblockCardTaskDecorator extends BlockCardDecorator {
			
			@Override
			public String getDeleteAction() {
				PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
				PWSRequestLostCard unblockCardTask = (PWSRequestLostCard) this.getCurrentRowObject();
				String id = unblockCardTask.getId();
				if (unblockCardTask.getSendStatus() == 0) {
					return "<a href=\"DelayedTasks.do?unblockID="+id+"\">" + user.getTransText("отменить") + "</a>";
				} else return "";
			}

}
