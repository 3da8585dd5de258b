/*
 * Validates a request to set a limit on a card's service, running only when "submit" is exactly
 * "1" and "sendAll" is absent. The checks run in a fixed order. The card must be filled and among
 * the user's work cards, and a service must be chosen. The value must be present, numeric, within
 * the user's decimal places and not negative. It must then pass the per-card-and-service maximum,
 * the fixed ceiling and a purse-on-card check. Each failure adds one message and throws to stop
 * further checks. Repository errors and unparsable numbers are turned into messages, and other
 * exceptions are only printed.
 */
package com.cyrarex.pws.forms;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSCard;
import com.utils.common5.dbms.RepositoryException;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.DynaActionForm;

public class createOILForm extends DynaActionForm {
	private static final long serialVersionUID = -9137930771116435306L;
	private static Log log = LogFactory.getLog(createOILForm.class);

	/**
	 * Ceilings on the limit value: MAX_OIL_SRV applies when isCurr is not 1, and MAX_OIL_CURRENCY
	 * when isCurr is 1.
	 */
	private final int MAX_OIL_SRV = 20000000;
	private final int MAX_OIL_CURRENCY = 2000000;

	@Override
	public ActionErrors validate(ActionMapping mapping,
			HttpServletRequest request) {		
		PWSUser user = (PWSUser) request.getUserPrincipal();
		ActionErrors errors = new ActionErrors();
		String sendAll = request.getParameter("sendAll");
		boolean isSubmit = false;
		// isSubmit stays false unless the parameter equals "1", so any other value skips
		// validation.
		if(request.getParameter("submit") != null)
			isSubmit = request.getParameter("submit").equals("1");
		if(sendAll != null) return null; // отработка для отработки setPopup
		if(!isSubmit) return null; // проверка на ввод информации при запуске страницы
		
		// проверка введённого пользователем значения на различные условия
		try 
		{
			if (getString("cardId").isEmpty()) 
			{
				errors.add("cardId",new ActionMessage("errorFormsArg0", user.getTransText("Обязательное поле")));
				throw new Exception();
			}
			// The card must be one of the user's work cards, not just any well-formed number.
			if (!PWSCard.checkCard(getString("cardId"), user.getWorkCards()))
			{
				String msg = "Неверный номер карты";
				errors.add("result",new ActionMessage("errorFormsArg0",user.getTransText(msg)));
				throw new Exception();
			}
			// "-1000" in serviceId is treated as no service chosen.
			if (getString("serviceId").equals("-1000")) 
			{
				errors.add("serviceId",new ActionMessage("errorFormsArg0",user.getTransText("Обязательное поле")));
				throw new Exception();
			}
			String valueOILStr = getString("valueOIL");
			// A comma decimal separator is accepted by turning it into a dot, so "12,5" becomes
			// "12.5".
			valueOILStr = valueOILStr.replace(",", ".");
			if (valueOILStr.equals(""))
			{
				errors.add("valueOIL",new ActionMessage("errorFormsArg0",user.getTransText("Обязательное поле")));
				throw new Exception();
			}
			// A non-numeric value such as "abc" throws NumberFormatException here, and the catch
			// below turns it into an invalid-limit message.
			BigDecimal value = new BigDecimal(valueOILStr);
			BigDecimal valueFmt = null;

			if (getString("isCurr").equals("1"))
				valueFmt = new BigDecimal(valueOILStr).setScale(
						user.getCostDecimalCount(), RoundingMode.DOWN);
			else
				valueFmt = new BigDecimal(valueOILStr).setScale(
						user.getAmountDecimalCount(), RoundingMode.DOWN);

			// Truncating to the allowed scale and comparing detects extra digits. With 2 decimals,
			// 10.555 truncates to 10.55, differs and is rejected, while 10.5 becomes 10.50,
			// compares equal and is accepted.
			if (valueFmt != null && value.compareTo(valueFmt) != 0) 
			{
				errors.add("valueOIL",
						new ActionMessage("errorFormsArg0", user
								.getTransText("Неверное значение лимита:")
								+ " " + getString("valueOIL")));
				throw new Exception();
			}
			// Negative values are rejected, and zero passes.
			if (value.doubleValue() < 0) 
			{
				errors.add("valueOIL",
						new ActionMessage("errorFormsArg0", user
								.getTransText("Неверное значение лимита:")
								+ " " + getString("valueOIL")));
				throw new Exception();
			}
						
			BigDecimal maxOil = user.getMaxLimit(getString("cardId"),
					getString("serviceId"));
			log.info("maxOil = " + maxOil + "CardID=" + getString("cardId")
					+ " ServiceID=" + getString("serviceId"));

			// A zero maximum leaves the decision to checkLimitOnPrs. Otherwise the value may not
			// exceed maxOil, so with a maximum of 500, 500 passes and 500.01 fails.
			if (maxOil.equals(new BigDecimal(0))) 
			{
				if (!user.checkLimitOnPrs(getString("cardId"),
						getString("serviceId"), value.doubleValue())) 
				{
					errors.add(
							"valueOIL",new ActionMessage("errorFormsArg0",
									user
										.getTransText("Новое значение лимита не может быть больше установленного")));
					throw new Exception();
				}
			} 
			else if (maxOil.compareTo(value) == -1) 
			{
				errors.add("valueOIL",new ActionMessage("errorFormsArg0",
										user.getTransText("Новое значение лимита не может превышать")+ " "+ maxOil));
				throw new Exception();
			}
			// isCurr must parse as an integer, and anything else lands in the
			// NumberFormatException handler.
			if (Integer.parseInt(getString("isCurr")) == 1) // Значения лимита в денежном эквиваленте
			{ 
				if (value.doubleValue() > MAX_OIL_CURRENCY)
				{
					errors.add("valueOIL",new ActionMessage("errorFormsArg1",
											user.getTransText("Значение лимита для валюты не может превышать"), MAX_OIL_CURRENCY));
					throw new Exception();
				}
			} 
			else // Значения лимита в единицах услугах
			{
				if (value.doubleValue() > MAX_OIL_SRV)
				{
					errors.add("valueOIL", new ActionMessage("errorFormsArg1",
											user.getTransText("Значение лимита для услуг не может превышать"), MAX_OIL_SRV));
					throw new Exception();
				}
			}
			// Runs last, so the purse check is only reached by values that passed every limit
			// rule, and it reports under serviceId.
			if (!user.checkPurseOnCard(getString("cardId"), getString("serviceId")))
			{
				errors.add("serviceId", new ActionMessage("errorFormsArg0",
								user.getTransText("Заданный кошелек на карте отсутствует")));
				throw new Exception();
			}
			
		} 
		catch (RepositoryException e) 
		{
			// A repository failure in the lookups above is shown as a generic request-not-created
			// message under "result".
			log.error(e.getMessage());
			log.trace(e);
			String errMsg = "Ошибка при создании заявки. Заявка не создана.";
			errMsg = user.getTransText(errMsg);
			errors.add("result", new ActionMessage("errorFormsArg0", errMsg));
		} 
		catch (NumberFormatException e)
		{
			String errMsg = user.getTransText("Неверное значение лимита:")+ " " + getString("valueOIL");
			errors.add("valueOIL", new ActionMessage("errorFormsArg0", errMsg));
		}
		catch (Exception e) {
			// Also catches the control-flow exceptions thrown after each message, so collected
			// errors are still returned.
			e.printStackTrace();
		}
		return errors;
	}
}
