/*
 * Renders the state column of a lost-card request report by passing the row's state string through
 * the session user's translation.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSRequestLostCard;

import org.displaytag.decorator.TableDecorator;

public class BlockCardReportDecorator extends TableDecorator {

   public String getState(){

       String state;

       PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
       PWSRequestLostCard task = (PWSRequestLostCard) getCurrentRowObject();
       state = task.getState();

       //translate
       return user.getTransText(state);
   }

}
