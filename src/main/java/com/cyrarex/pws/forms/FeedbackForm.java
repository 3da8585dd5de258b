/*
 * Dynamic Struts form for a feedback message. validate checks four properties (name, mail address,
 * message type and content) and adds one translated error per failed check. An empty ActionErrors
 * means the form is valid.
 */
package com.cyrarex.pws.forms;

import com.cyrarex.pws.PWSUser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.DynaActionForm;

public class FeedbackForm extends DynaActionForm {
	 public boolean validateEmail(String email) {
		 Pattern p = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_\\.\\-]+@([a-zA-Z0-9-]{2,}\\.)+([a-zA-Z]{2,4}|[a-zA-Z]{2}\\.[a-zA-Z]{2})$");
	        Matcher m = p.matcher(email);
	        return m.matches();
	    }
	
	 public ActionErrors validate(ActionMapping mapping,HttpServletRequest request) {
		 ActionErrors errors = new ActionErrors();
		 // The principal must be a PWSUser, since every message is translated through it.
		 PWSUser user = (PWSUser) request.getUserPrincipal();
		 
		 
		 // Empty strings are treated as unfilled fields; the checks do not trim whitespace.
		 if (this.getString("clientName").equals("")) {
			 errors.add("clientName", new ActionMessage("errorFormsArg0", user.getTransText("Введите ваше имя", 1)));
	     }
		 String addresses = this.getString("clientMail");
		 if (addresses.equals("")) {
			 errors.add("clientMail",new ActionMessage("errorFormsArg0",
					 						user.getTransText("Введите адрес вашей электронной почты для ответа", 1)));
	     } else {
	    	 if (!validateEmail(addresses)) {
	    		 errors.add("clientMail",new ActionMessage("errorFormsArg0",
	    				 								user.getTransText("Неправильный адрес электронной почты", 1)));
	    	 }
	     }
		 
		 
		 if (this.getString("typeFeedbackMsgID").equals("")) {
			 errors.add("typeFeedbackMsgID", new ActionMessage("errorFormsArg0",
					 user.getTransText("Не выбран тип обращения", 1)));
		 }
			 
		 if (this.getString("mailContent").equals("")) {
			 errors.add("mailContent", new ActionMessage("errorFormsArg0", user.getTransText("Введите текст обращения", 1)));
			}
		 // This check runs independently of the empty check, so one property can collect both
		 // errors.
		 if (this.getString("mailContent").contains("<")||this.getString("mailContent").contains(">") ){
			 errors.add("mailContent", new ActionMessage("errorFormsArg0", user.getTransText("Текст обращения не может содержать символы '<' и '>'", 1)));
		 }	 
		 return errors;
	 }
}
