/*
 * Prepares and drives the coupon-creation page in a single Struts action. It checks the user and
 * caches a CouponService, the unconfirmed request list and the product list in the session, then
 * runs eligibility checks. If any check fails it sends the user to FORBIDDEN_COUPONS with
 * translated messages; otherwise it fills the form flags, dropdown label lists and expiry
 * warnings. A "copy" parameter prefills the form from an existing coupon group. An "oper"
 * parameter then adds a request to the order ("create"), sends the order with a security code
 * ("send") or deletes one request ("del").
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.ValidationUtils;
import com.cyrarex.pws.blogic.coupon.CouponService;
import com.cyrarex.pws.blogic.coupon.GroupCoupons;
import com.cyrarex.pws.blogic.coupon.Product;
import com.cyrarex.pws.blogic.coupon.RequestForCreation;
import com.cyrarex.pws.blogic.coupon.SecurityCode;
import com.cyrarex.pws.forms.CreateCouponsForm;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.dbms.RepositoryException;
import com.utils.common5.struts.BaseAction;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.LabelValueBean;

/**
 * Page state lives in the session attributes couponService, unconfirmedRequest, productList,
 * productLabelList and typeLimitList, and securityCode is read from there, so all of them outlive
 * a single request.
 */
public class CreateCouponsAction extends BaseAction {

    /**
     * Forward name used when any eligibility check fails; the action mapping must define a forward
     * with this name.
     */
    public static final String FORBIDDEN_COUPONS = "FORBIDDEN_COUPONS";

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // A missing user raises InsuffientRightsException before any other work, since the phrase
        // translation and every check need the user.
        final PWSUser user = getUser(request);
        if (user == null) {
            throw new InsuffientRightsException();
        }
        // Phrases go into the request before checkAuthentication, so they are present even when a
        // later step throws.
        setTranslatedPhrases(request, user);
        try {
            checkAuthentication(request);
            final CreateCouponsForm formAction = (CreateCouponsForm) form;

            // The service is created once per session and reused, so anything it keeps between
            // calls carries over from one request to the next.
            CouponService couponService = (CouponService) request.getSession().getAttribute("couponService");
            if (couponService == null) {
                couponService = new CouponService(user);
                request.getSession().setAttribute("couponService", couponService);
            }

            // This list is loaded once and reloaded only by "send"; the counts set after "create"
            // and "del" are read from this same cached object.
            List<RequestForCreation> unconfirmedRequest = (List<RequestForCreation>) request.getSession().getAttribute("unconfirmedRequest");
            if (unconfirmedRequest == null) {
                unconfirmedRequest = couponService.findUnconfirmedRequest();
                request.getSession().setAttribute("unconfirmedRequest", unconfirmedRequest);
            }
            // Sets the unconfirmed-request count from the session's cached list, before any
            // eligibility check runs.
            formAction.setRequestCount(unconfirmedRequest.size());

            // Products are fetched once per session; nothing in this action refreshes the cached
            // list afterwards.
            List<Product> productList = null;
            if (request.getSession().getAttribute("productList") == null) {
                productList = couponService.findProductByClientId();
                request.getSession().setAttribute("productList", productList);
            } else {
                productList = (List<Product>) request.getSession().getAttribute("productList");
            }

            // Every check adds to this list instead of returning at once, so the user sees all
            // blocking reasons together.
            List<String> msgError = new ArrayList<>();
            // проверяем есть ли разрешение на создание талонов
            // A missing property counts as "0".
            if ((user.findClientProperty("VC_CAN_CREATE_FP") == null || user.findClientProperty("VC_CAN_CREATE_FP").equals("0"))
                    && (user.findClientProperty("VC_CAN_CREATE_PSOP") == null || user.findClientProperty("VC_CAN_CREATE_PSOP").equals("0"))) {
                msgError.add(user.getTransText("Нет разрешенных типов талонов"));
            }

            // у вас нет разрешеных продуктов для созания купонов
            if (productList.size() == 1 || productList.size() == 0 || !hasNonCurrencyProduct(productList)) {
                msgError.add(user.getTransText("Нет разрешенных продуктов для создания талонов"));
            }

            // первым в списке продуктов должен быть валютный счет
            if (!productList.isEmpty() && !productList.get(0).isCurrency()) {
                msgError.add(user.getTransText("Нет валютного счета"));
            }
            
            // Any value other than "0", including a missing property, blocks creation.
            if (!"0".equals(user.findClientProperty("VC_PIN_STATE"))) {
                msgError.add(user.getTransText("PIN3 заблокирован"));
            }

            // для одноразовых кодов
            if (user.findClientProperty("VC_CODE_TABLE_NUM") == null) {
                msgError.add(user.getTransText("Нет таблицы одноразовых кодов. Закажите новую таблицу кодов."));
            } else {
                if (!ValidationUtils.validateExpirationDate(user.findClientProperty("VC_CODE_EXP_DATE"))) {
                    msgError.add(user.getTransText("Срок действия таблицы одноразовых кодов истек. Закажите новую таблицу кодов."));
                }
                // Asks the service, by client id, whether any unused one-time code remains.
                if (!couponService.checkFreeSecurityCodeNumber(user.getClientId())) {
                    msgError.add(user.getTransText("Одноразовые коды закончились. Закажите новую таблицу кодов."));
                }
            }

            // для pin3
            if (!ValidationUtils.validateExpirationDate(user.findClientProperty("VC_PIN_EXP_DATE"))) {
                msgError.add(user.getTransText("Срок действия PIN3 истек."));
            }
            
            // Returning here skips the rest of the method, so no "copy" or "oper" is processed for
            // a user who fails a check.
            if (!msgError.isEmpty()) {
                request.setAttribute("err_msg", msgError);
                return mapping.findForward(FORBIDDEN_COUPONS);
            }

            List<String> warningList = new ArrayList<>();
            // Warnings do not block creation. Example: 3 days left adds a warning ending in " 3";
            // 7 days left adds none.
            if (user.getDaysLeftForPin3() < 7) {
                warningList.add(user.getTransText("Внимание! Количество суток до истечения срока действия PIN3:")
                        + " " + user.getDaysLeftForPin3());
            }
            if (user.getDaysLeftForSecurityCode() < 7) {
                warningList.add(user.getTransText("Внимание! Количество суток до истечения срока действия одноразовых кодов:")
                        + " " + user.getDaysLeftForSecurityCode());
            }
            request.setAttribute("warning_list", warningList);

            // Each option is enabled only for the exact value "1"; a value such as "2" passes the
            // permission check above yet enables neither option.
            formAction.setFixPriceEnable("1".equals(user.findClientProperty("VC_CAN_CREATE_FP")));
            formAction.setTermPriceEnable("1".equals(user.findClientProperty("VC_CAN_CREATE_PSOP")));

            List<LabelValueBean> productLabelList = new ArrayList<>();
            Product firstProduct = null;
            Product currency = null;
            log.info("productList count = "+ productList.size());
            // Non-currency products become dropdown entries valued by id, and firstProduct is the
            // first of them. Currency ends as the last currency product seen. Example:
            // [RUB(currency), A, B] gives labels A and B, firstProduct A and currency RUB.
            for (Product product : productList) {
                log.info(product.getName() + " " + product.getUnit());
                if (!product.isCurrency()) {
                    productLabelList.add(new LabelValueBean(product.getName(), String.valueOf(product.getId())));
                    if (firstProduct == null) {
                        firstProduct = product;
                    }
                } else {
                    currency = product;
                }
            }
            request.getSession().setAttribute("productLabelList", productLabelList);
            
            // Without the PSOP permission the form is forced to a fixed price counted in product
            // units.
            if (user.findClientProperty("VC_CAN_CREATE_PSOP") == null || user.findClientProperty("VC_CAN_CREATE_PSOP").equals("0")) {
                formAction.setFixPrice(true);
                formAction.setTypeLimitId("unitType");
            }
            
            // The keys "unitType" and "currencyType" are the values "create" turns into type ids.
            // Their labels are the unit of the first non-currency product and the unit of the
            // currency product.
            List<LabelValueBean> typeLimitLabelList = new ArrayList<>();
            // firstProduct and currency are non-null here only because the checks above returned
            // FORBIDDEN_COUPONS for an empty or one-element list, for a list whose first
            // product is not currency and for a list with no product that is not currency.
            typeLimitLabelList.add(new LabelValueBean(firstProduct.getUnit(), "unitType"));
            typeLimitLabelList.add(new LabelValueBean(currency.getUnit(), "currencyType"));
            request.getSession().setAttribute("typeLimitList", typeLimitLabelList);

            // For a copy, type id 3 maps to fixed price in units, 2 to units without a fixed price
            // and 1 to currency. Any other id leaves the type fields as set above.
            if (request.getParameter("copy") != null) {
                String groupId = request.getParameter("copy");
                GroupCoupons groupCoupons = couponService.findGroupCouponsById(groupId);
                // An unknown group id leaves the form untouched.
                if (groupCoupons != null) {
                    formAction.setProductId(String.valueOf(groupCoupons.getProduct().getId()));
                    DecimalFormat decimalFormat = new DecimalFormat(user.getPriceNumberPattern());
                    log.info("formAction.getTypeLimitId = "+formAction.getTypeLimitId());
                    log.info("groupCoupons.getTypeLimitId()= "+ groupCoupons.getTypeLimitId());
                    log.info("groupCoupons= "+ groupCoupons.getId());

                    if (groupCoupons.getTypeLimitId() == 3) {
                        formAction.setFixPrice(true);
                        formAction.setTypeLimitId("unitType");
                        // For fixed price the current client price is fetched again, not copied
                        // from the group.
                        BigDecimal clientPrice = couponService.getClientPrice(groupCoupons.getProduct());
                        formAction.setPrice(decimalFormat.format(clientPrice));
                    } else if (groupCoupons.getTypeLimitId() == 2) {
                        formAction.setFixPrice(false);
                        formAction.setTypeLimitId("unitType");
                        formAction.setPrice(null);
                    } else if (groupCoupons.getTypeLimitId() == 1) {
                        formAction.setFixPrice(false);
                        formAction.setTypeLimitId("currencyType");
                        formAction.setPrice(null);
                    }
                    // setScale(0) with no rounding mode throws ArithmeticException when digits
                    // would be lost: 12.00 gives "12", but 12.50 throws.
                    formAction.setNominal(groupCoupons.getNominal().setScale(0).toString());
                    formAction.setLifeTime(String.valueOf(groupCoupons.getLifeTime()));
                    formAction.setDeclaredAmount(String.valueOf(groupCoupons.getDeclaredAmount()));

                    formAction.setNameHolder(groupCoupons.getNameHolder());
                    // The holder id is looked up by the copied name, phone and email together.
                    formAction.setHolderId(couponService.findIdHolderCoupons(groupCoupons.getNameHolder(),
                            groupCoupons.getPhoneHolder(), groupCoupons.getEmailHolder()));

                    // A null phone or email clears its send checkbox; otherwise the box is ticked
                    // and the value copied.
                    if (groupCoupons.getPhoneHolder() != null) {
                        formAction.setSendToPhone(true);
                        formAction.setPhoneHolder(groupCoupons.getPhoneHolder());
                    } else {
                        formAction.setSendToPhone(false);
                    }
                    if (groupCoupons.getEmailHolder() != null) {
                        formAction.setSendToEmail(true);
                        formAction.setEmailHolder(groupCoupons.getEmailHolder());
                    } else {
                        formAction.setSendToEmail(false);
                    }
                }
            }
            // "oper" is handled after "copy", so one request can both prefill the form and perform
            // an operation.
            if (request.getParameter("oper") != null) {
                if (request.getParameter("oper").equals("create")) {
                    log.info("createOper");
                    GroupCoupons groupCoupons = new GroupCoupons();
                    int typeLimitId;
                    // Integer.valueOf throws NumberFormatException for a non-numeric product id;
                    // the catch below logs it and rethrows.
                    Product product = couponService.findProductById(Integer.valueOf(formAction.getProductId()));

                    groupCoupons.setProduct(product);
                    // This is the reverse of the copy mapping: fixPrice gives 3, otherwise
                    // "unitType" gives 2 and any other value gives 1. A null type id with fixPrice
                    // off throws NullPointerException.
                    if (formAction.getFixPrice()) {
                        typeLimitId = 3;
                    } else {
                        log.info("formAction.getTypeLimitId() = " + formAction.getTypeLimitId());
                        if (formAction.getTypeLimitId().equals("unitType")) {
                            typeLimitId = 2;
                        } else {
                            typeLimitId = 1;
                        }
                    }
                    groupCoupons.setTypeLimitId(typeLimitId);
                    String unitNominal = product.getUnit();
                    // For currency-type limits the unit comes from the product with id 1; a
                    // RepositoryException falls back to a fixed label instead of failing the
                    // request.
                    if (typeLimitId == 1) {
                        try {
                            unitNominal = couponService.findProductById(1).getUnit();
                        } catch (RepositoryException e) {
                            log.error(e.getMessage());
                            unitNominal = "Рубли";
                        }
                    }
                    groupCoupons.setUnitNominal(unitNominal);

                    // десятичная запятая заменяется точкой для BigDecimal
                    String nominal = formAction.getNominal().replace(",", ".");
                    groupCoupons.setNominal(new BigDecimal(nominal).setScale(0));
                    if (formAction.getFixPrice()) {
                        // The price is fetched by product id from the service, not taken from the
                        // form.
                        BigDecimal price = couponService.getClientPrice(Integer.valueOf(formAction.getProductId()).intValue());
                        groupCoupons.setPrice(price);
                    } else {
                        groupCoupons.setPrice(null);
                    }
                    // Non-numeric lifetime or amount text throws NumberFormatException here.
                    groupCoupons.setLifeTime(Integer.parseInt(formAction.getLifeTime()));
                    groupCoupons.setDeclaredAmount(Integer.valueOf(formAction.getDeclaredAmount()));
                    groupCoupons.setNameHolder(formAction.getNameHolder());
                    // Phone and email are stored only when their box is ticked, but both flags are
                    // stored in every case.
                    if (formAction.getSendToPhone()) {
                        groupCoupons.setPhoneHolder(formAction.getPhoneHolder());
                    }
                    if (formAction.getSendToEmail()) {
                        groupCoupons.setEmailHolder(formAction.getEmailHolder());
                    }
                    groupCoupons.setSendToPhone(formAction.getSendToPhone());
                    groupCoupons.setSendToEmail(formAction.getSendToEmail());

                    // After the request is added, reset clears the form. The message is built with
                    // resource=false, so the translated text is shown literally rather than used
                    // as a resource key.
                    couponService.addRequestToOrder(groupCoupons);
                    formAction.setRequestCount(unconfirmedRequest.size());
                    formAction.reset(mapping, request);
                    ActionErrors errors = new ActionErrors();
                    errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(getUser(request).
                            getTransText("Заявка на создание талона добавлена в заказ."), false));
                    saveMessages(request, errors);
                } else if (request.getParameter("oper").equals("send")) {
                    log.info("loadPage send all");
                    // The security code must already be in the session; if it is absent, setCode
                    // throws NullPointerException.
                    SecurityCode securityCode = (SecurityCode) request.getSession().getAttribute("securityCode");
                    securityCode.setCode(formAction.getSecurityCode());
                    couponService.sendOrder(securityCode);
                    // After sending, a new order is started and the unconfirmed list is reloaded
                    // into the session. requestForCreationList is then cleared so the next view
                    // rebuilds it.
                    couponService.newOrder();
                    unconfirmedRequest = couponService.findUnconfirmedRequest();
                    formAction.setRequestCount(unconfirmedRequest.size());
                    request.getSession().setAttribute("unconfirmedRequest", unconfirmedRequest);
                    request.getSession().setAttribute("requestForCreationList",null);
                } else if (request.getParameter("oper").equals("del")) {
                    log.info("loadPage del");
                    // Without an id nothing is deleted and the count is not updated; an id
                    // matching no request is ignored.
                    if (request.getParameter("id") != null) {
                        String id = request.getParameter("id");
                        log.info("loadPage del" + id);
                        RequestForCreation requestForCreation =
                                couponService.findRequestForCreationById(Integer.valueOf(id));
                        if (requestForCreation != null) {
                            log.info("loadPage del" + requestForCreation);
                            couponService.deleteRequestForCreate(requestForCreation);
                        }
                        formAction.setRequestCount(unconfirmedRequest.size());
                    }
                }
            }
            // Every path that passes the eligibility checks returns to the input page.
            return mapping.getInputForward();
        } catch (Exception e) {
            log.error("action error " + e.getMessage());
            throw e;
        }
    }

    /**
     * Stops at the first non-currency product; an empty list returns false.
     */
    private static boolean hasNonCurrencyProduct(List<Product> productList) {
        for (Product product : productList) {
            if (!product.isCurrency()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the page's translated phrases under "t$" keys; the "{0}" placeholder in t$ExpireTill
     * is left unfilled here.
     */
    private void setTranslatedPhrases(HttpServletRequest req, PWSUser user) {
        final Map<String, String> phraseMap = new HashMap<>();
        phraseMap.put("t$EditHolder", user.getTransText("Редактирование получателя"));
        phraseMap.put("t$AddHolder", user.getTransText("Добавление получателя"));
        phraseMap.put("t$UnknownError", user.getTransText("Неизвестная ошибка"));
        phraseMap.put("t$Confirm", user.getTransText("Подтвердить"));
        phraseMap.put("t$Cancel", user.getTransText("Отменить"));
        phraseMap.put("t$OK", user.getTransText("OK"));
        phraseMap.put("t$ExpireTill", user.getTransText("до {0} включительно"));
        phraseMap.put("t$ReceiverName", user.getTransText("Имя получателя:"));
        phraseMap.put("t$Phone", user.getTransText("Телефон:"));
        phraseMap.put("t$Email", user.getTransText("E-mail:"));
        phraseMap.put("t$AddReceiverError", user.getTransText("Ошибка при добавлении получателя:"));
        phraseMap.put("t$ConfirmOrder", user.getTransText("Подтверждение заказа"));
        phraseMap.put("t$EnterCode", user.getTransText("Введите код №"));

        req.setAttribute("phraseMap", phraseMap);
    }
}
