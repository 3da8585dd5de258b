/*
 * Builds the action cells of a display-tag table of MobileUser rows, translating labels through
 * the session's PWSUser (attribute "userPrinipal"). Whether the row has a user name decides which
 * action each cell offers.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.mobile.MobileUser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.displaytag.decorator.TableDecorator;

public class MobileUserDecorator extends TableDecorator{

    private static Log log = LogFactory.getLog(MobileUserDecorator.class);
    private StringBuffer buffer;

    protected StringBuffer getStringBuffer(){
        return this.buffer;
    }

public MobileUserDecorator(){
   }

 public String getAccessAction() {
      PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
      MobileUser task = (MobileUser)getCurrentRowObject();
    
    // A row without a user name gets a div of class enableMobileUser, and a row with one gets
    // disableMobileUser. Both carry the card number, not the user name, in their userName
    // attribute.
    if(task.getUserName()==null)
       return "<div class=\"enableMobileUser\" userName="+task.getCardNumber()+">" +user.getTransText("Разрешить")+"</div>";
        else
            return "<div class=\"disableMobileUser\" userName="+task.getCardNumber()+">" +user.getTransText("Запретить")+"</div>";
        }

     public String getPasswordAction() {
      PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
      MobileUser task = (MobileUser)getCurrentRowObject();

       String userName=task.getUserName();
       // The change-password div is offered only when a user name exists, and it carries that
       // name.
       if(userName!=null)
          return  "<div class=\"setNewPassword\" userName="+userName+">"+user.getTransText("Сменить пароль")+"</div>";
       else
          return "</td></tr>";
    }
}
