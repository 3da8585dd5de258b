/*
 * Replaces the cancel link of ChangeHolderDecorator so that unsent holder-change requests (send
 * status 0) are cancelled through DelayedTasks.do with the holderID parameter, and other rows stay
 * blank.
 */
package com.cyrarex.pws.decorator.task;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSRequestChHolder;
import com.cyrarex.pws.decorator.ChangeHolderDecorator;

public class ChangeHolderTaskDecorator extends ChangeHolderDecorator {
		
	@Override
	public String getDeleteAction() {
		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		PWSRequestChHolder changeHolderTask = (PWSRequestChHolder) this.getCurrentRowObject();
		String id = changeHolderTask.getId();
		if (changeHolderTask.getSendStatus() == 0) {
			return "<a href=\"DelayedTasks.do?holderID="+id+"\">" + user.getTransText("отменить") + "</a>";
		} else return "";
	}
}
