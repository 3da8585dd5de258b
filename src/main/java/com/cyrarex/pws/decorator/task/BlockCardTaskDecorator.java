/*
 * Replaces the cancel link of BlockCardDecorator so that unsent block requests are cancelled
 * through DelayedTasks.do with the blockID parameter, and sent ones show nothing.
 */
package com.cyrarex.pws.decorator.task;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSRequestLostCard;
import com.cyrarex.pws.decorator.BlockCardDecorator;

public class BlockCardTaskDecorator extends BlockCardDecorator {

	@Override
	public String getDeleteAction() {
		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		PWSRequestLostCard blockCardTask = (PWSRequestLostCard) this.getCurrentRowObject();
		String id = blockCardTask.getId();
		if (blockCardTask.getSendStatus() == 0) {
			return "<a href=\"DelayedTasks.do?blockID="+id+"\">" + user.getTransText("отменить") + "</a>";
		} else return "";
	}

}
