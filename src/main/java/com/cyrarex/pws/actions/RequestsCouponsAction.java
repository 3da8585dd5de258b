/*
 * Prepares the coupon request page. It stores the page size and finds the requests for creation
 * through a CouponService kept in the session. It also puts a map of translated interface phrases
 * in the request. The service is created from the user only on the first visit in a session and
 * reused afterwards. The request list is stored in the session under requestForCreationList.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.coupon.CouponService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RequestsCouponsAction extends TemplateAction
{

	@Override
	protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		String numRows = req.getParameter("numRows");
		// Without a numRows parameter the page shows 50 rows.
		if (numRows == null)
		{
			numRows = "50";
		}
		req.setAttribute("numRows", numRows);

		PWSUser user = getUser(req);
		CouponService couponService = (CouponService) req.getSession().getAttribute("couponService");
		// Creating the service only when it is missing keeps one CouponService per session, built
		// with the user present at that first load.
		if (couponService == null)
		{
			couponService = new CouponService(user);
			req.getSession().setAttribute("couponService", couponService);
		}
		req.getSession().setAttribute("requestForCreationList", couponService.findRequestForCreation());
		
		setTranslatedPhrases(req, user);

		return mapping.getInputForward();
	}

	/**
	 * Collects the page's fixed texts, each passed through getTransText for the user, under keys
	 * starting with "t$" so the page can look them up by name.
	 */
	private void setTranslatedPhrases(HttpServletRequest req, PWSUser user)
	{
		Map<String, String> phraseMap = new HashMap<String, String>();
		phraseMap.put("t$ErrorBlock", user.getTransText("Ошибка при блокировке"));
		phraseMap.put("t$Blocked", user.getTransText("Заблокирован"));
		phraseMap.put("t$CouponInProcess", user.getTransText("Талон в процессе отправки"));
		phraseMap.put("t$RequestAlreadySent", user.getTransText("Заявка на блокировку этой группы уже отправлена"));
		phraseMap.put("t$ErrorSend", user.getTransText("Ошибка при отправке"));
		phraseMap.put("t$SuccessSend", user.getTransText("Успешно отправлено"));
		phraseMap.put("t$Block", user.getTransText("Заблокировать"));
		phraseMap.put("t$Resend", user.getTransText("Отправить повторно"));
		phraseMap.put("t$BlockAllRequest", user.getTransText("Заблокировать всю заявку"));
		phraseMap.put("t$ResendAllRequest", user.getTransText("Отправить повторно всю заявку"));
		phraseMap.put("t$AddCopyInOrder", user.getTransText("Добавить копию в заказ"));
		phraseMap.put("t$BlockCoupon", user.getTransText("Заблокировать талон"));
		phraseMap.put("t$BlockGroupQuestion", user.getTransText("Заблокировать выбранную группу?"));
		phraseMap.put("t$BlockCoupon", user.getTransText("Заблокировать талон"));
		phraseMap.put("t$CodeNotFound", user.getTransText("Нет одноразовых кодов"));
		phraseMap.put("t$UnknownError", user.getTransText("Неизвестная ошибка"));
		phraseMap.put("t$Confirm", user.getTransText("Подтвердить"));
		phraseMap.put("t$Cancel", user.getTransText("Отменить"));
		phraseMap.put("t$OK", user.getTransText("OK"));
		phraseMap.put("t$ConfirmOrder", user.getTransText("Подтверждение заказа"));
		phraseMap.put("t$EnterCode", user.getTransText("Введите код №"));

		// The map is a request attribute, so it is rebuilt on every page load.
		req.setAttribute("phraseMap", phraseMap);
	}

}
