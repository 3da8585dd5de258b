/*
 * Struts form bean that holds the fields of a coupon-issuing request and validates them only when
 * the request parameter "oper" equals "create". validate first stores translated page phrases in
 * the request. It then checks nominal, lifetime, coupon count, holder name and delivery channels
 * against per-client limits read from user properties, falling back to built-in defaults. Finally
 * it asks the session's CouponService about count limits, sum limits and account funds. Errors are
 * keyed by property name, and later steps look up earlier keys to skip checks that depend on a
 * value that already failed.
 */
package com.cyrarex.pws.forms;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.ValidationUtils;
import com.cyrarex.pws.blogic.coupon.CouponService;
import com.utils.common5.dbms.RepositoryException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class CreateCouponsForm extends ActionForm {
	
	/**
	 * One logger shared by all instances; validate logs the raw parameter map and its intermediate
	 * values through it.
	 */
	private static Log log = LogFactory.getLog(CreateCouponsForm.class);
	
	private String productId;
	/**
	 * The Boolean flags are unboxed directly in validate, so a null value throws
	 * NullPointerException there; the outer catch turns that into a "validate error" entry.
	 */
	private Boolean fixPrice;
	/**
	 * "unitType" or null means nominal counts units, which are priced with the client price; any
	 * other value means nominal is already a money amount.
	 */
	private String typeLimitId;
	private String nominal;
	private String price;
	private String declaredAmount;
	private String lifeTime;
	private String nameHolder;
	private String phoneHolder;
	private String emailHolder;
	private Boolean sendToPhone;
	private Boolean sendToEmail;	
	private String securityCode;
	/**
	 * Neither enable flag is touched by reset, so they keep whatever value they last had.
	 */
	private Boolean fixPriceEnable;
	private Boolean termPriceEnable;
	private int requestCount;
	private int holderId;
			
	/**
	 * Returning null means no errors to Struts, which happens when there is no authenticated
	 * PWSUser or the operation is not "create".
	 */
	public ActionErrors validate(ActionMapping actionMapping, HttpServletRequest req) {
				
		PWSUser user = (PWSUser) req.getUserPrincipal();
		
		if (user == null) {
			return null;
		}
		
		// ----- load phrases to req ----- //
		setTranslatedPhrases(req, user);
		
		log.info(req.getParameterMap());
		
		if (req.getParameter("oper") == null){
			return null;
		} else if (!req.getParameter("oper").equals("create")){
			return null;
		} else {
									
			ActionErrors errors = new ActionErrors();
			
			try {
			
				CouponService couponService = (CouponService) req.getSession().getAttribute("couponService");
				
				// Choosing fixed price always implies the unit-based limit type.
				if (getFixPrice()) {
					setTypeLimitId("unitType");
				}
				
				// When only the fixed-price mode is enabled, fixed price is forced on whatever the
				// request sent; the "unitType" limit is forced along with it, as above.
				if (!getTermPriceEnable() && getFixPriceEnable()) {
					setFixPrice(true);
					setTypeLimitId("unitType");
				}
				
				// productId is parsed with Integer.valueOf; non-numeric input throws
				// NumberFormatException, which the outer catch reports.
				BigDecimal price = couponService.getClientPrice(Integer.valueOf(getProductId()));
				
				// Rounds to the user's currency decimals with HALF_DOWN. With 2 decimals, 12.345
				// becomes 12.34 and 12.346 becomes 12.35.
				price = price.setScale(user.getCurrencyDecimalCount(), RoundingMode.HALF_DOWN);
				log.info("price = " + price);
				
				// compareTo ignores scale, so a price of 0.00 still counts as zero here, where
				// equals would not.
				if (getFixPrice() && price.compareTo(new BigDecimal(0)) == 0){
					errors.add(
							"price",
							new ActionMessage("errorFormsArg0"
							,user.getTransText("Не задана цена. Обратитесь к администратору.")));
				}
			
				if (!ValidationUtils.validateUnsignedInteger(getNominal())){
					errors.add(
							"nominal",
							new ActionMessage("errorFormsArg0"
							,user.getTransText("Введите номинал талона (целое число)")));
				}
				
				// errors.get(...).hasNext() is true only if an earlier check already added an
				// error for "nominal"; the range check runs only on a well-formed value.
				if (!errors.get("nominal").hasNext()){
					log.info("CreateCouponsForm validate21");
					// The initial "1000" is always replaced by the property lookup, so the
					// effective default when the property is missing is the "100" below.
					String maxValue = "1000";
					log.info("getTypeLimitId() = " + getTypeLimitId());
					// Unit limits use VC_MAX_ONE_CPN_VAL and money limits use VC_MAX_ONE_CPN_SUM.
					// For example, a nominal of 150 with no property set fails against the maximum
					// of 100.
					if (getTypeLimitId() == null || getTypeLimitId().equals("unitType")){
						maxValue = user.findClientProperty("VC_MAX_ONE_CPN_VAL");
					} else {						
						maxValue = user.findClientProperty("VC_MAX_ONE_CPN_SUM");
					}
							
					if (maxValue == null){
						maxValue = "100";
					}
					// A RepositoryException from the lookups above is not caught locally, unlike
					// the lifetime lookup, so it aborts the rest of validation through the outer
					// catch.
					if (!ValidationUtils.validateIntegerMinMax(getNominal(), (long)1, Long.valueOf(maxValue))){			
						errors.add(
								"nominal",
								new ActionMessage("errorFormsArg0"
								,user.getTransText("Максимальный размер лимита") + ": " + maxValue));				
					} 
				}
				
				if (!ValidationUtils.validateUnsignedInteger(getLifeTime())){
					errors.add(
							"lifeTime",
							new ActionMessage("errorFormsArg0"
							,user.getTransText("Введите срок использования талона в днях")));
				}
				
				if (!errors.get("lifeTime").hasNext()){
					String maxValue = "45";
					// If the lookup throws, maxValue keeps "45", and the same default covers a
					// missing property.
					try {
						maxValue = user.findClientProperty("VC_MAX_VALIDITY_DAYS");
					} catch (RepositoryException re){
						log.error("validate error: " + re.getMessage());
					}
					
					if (maxValue == null){
						maxValue = "45";
					}
					if (!ValidationUtils.validateIntegerMinMax(getLifeTime(), 1, Integer.valueOf(maxValue))){			
						errors.add(
								"lifeTime",
								new ActionMessage("errorFormsArg0"
								,user.getTransText("Максимальный срок использования") + ": " + maxValue));				
					} 
				}
				
				log.info("CreateCouponsForm validate4");
				
				// If the SMS lookup succeeds and the email lookup then throws, the email limit
				// stays at its default "100".
				String maxValueEmail = "100";
				String maxValueSms = "10";
				
				try {
					
					maxValueSms = user.findClientProperty("VC_MAX_SMS_SEND_CNT");
					if (maxValueSms == null){
						maxValueSms = "10";
					}
					
					maxValueEmail = user.findClientProperty("VC_MAX_EMAIL_SEND_CNT");
					if (maxValueEmail == null){
						maxValueEmail = "100";
					}
				} catch (RepositoryException re){
					log.error("validate error: " + re.getMessage());
				}				
				
				// Only the format is checked here; the per-channel maximums for declaredAmount are
				// applied below.
				if (!ValidationUtils.validateUnsignedInteger(getDeclaredAmount())){
					errors.add(
							"declaredAmount",
							new ActionMessage("errorFormsArg0"
							,user.getTransText("Введите количество талонов (целое число)")));
				}
				
				if (getNameHolder() == null || getNameHolder().isEmpty()) {
					errors.add(
							"nameHolder",
							new ActionMessage("errorFormsArg0"
							,user.getTransText("Введите имя получателя")));
				}
				
				log.info("CreateCouponsForm validate5");
				
				// Guarded by the previous check, so length() never runs on a null or empty name.
				if (!errors.get("nameHolder").hasNext()) {
					if (getNameHolder().length() > 100) {
						errors.add(
								"nameHolder",
								new ActionMessage("errorFormsArg0"
										, user.getTransText("Максимальная длина имени получателя 100 символов")));
					}
				}
			
				
				log.info("val getSendToEmail() = " + getSendToEmail());
				log.info("val getSendToPhone() = " + getSendToPhone());
				
				if (getSendToEmail()){
					
					if (!ValidationUtils.validateEmail(getEmailHolder())){
						errors.add(
								"emailHolder",
								new ActionMessage("errorFormsArg0"
								,user.getTransText("Введите адрес электронной почты")));
					}
					
					if (!errors.get("emailHolder").hasNext()){
						// The email channel caps the coupon count. With maxValueEmail "100", a
						// declaredAmount of "150" is rejected.
						if (!ValidationUtils.validateIntegerMinMax(getDeclaredAmount(), 1, Integer.valueOf(maxValueEmail))){
							errors.add(
									"emailHolder",
									new ActionMessage("errorFormsArg0"
									,user.getTransText("Максимальное количество талонов при отправке на почту") + ": " + maxValueEmail));
						}
					}
				}
				
				if (getSendToPhone()){
				
					if (!ValidationUtils.validatePhone(getPhoneHolder())){
						errors.add(
								"phoneHolder",
								new ActionMessage("errorFormsArg0"
								,user.getTransText("Введите номер мобильного телефона (например: +73332224444, +380333444777)")));
					}
					
					if (!errors.get("phoneHolder").hasNext()){
						// SMS delivery has its own, separately configured cap on the same coupon
						// count.
						if (!ValidationUtils.validateIntegerMinMax(getDeclaredAmount(), 1, Integer.valueOf(maxValueSms))){
							errors.add(
									"phoneHolder",
									new ActionMessage("errorFormsArg0"
									,user.getTransText("Максимальное количество талонов при отправке на телефон") + ": " + maxValueSms));
						}
					}
				}
				// The message is added under both channel keys so the page can show it next to
				// each delivery field.
				if (!getSendToEmail() && !getSendToPhone()){
					errors.add("emailHolder",
							new ActionMessage("errorFormsArg0"
							,user.getTransText("Выберите способ доставки")));
					errors.add("phoneHolder",
							new ActionMessage("errorFormsArg0"
							,user.getTransText("Выберите способ доставки")));
				}
				
				// Re-validates format directly rather than consulting errors, so the limit checks
				// run whenever both numbers parse, even if other fields failed.
				if (ValidationUtils.validateUnsignedInteger(getNominal()) && 
						ValidationUtils.validateUnsignedInteger(getDeclaredAmount())){
					
					// Created lazily and stored in the session so later requests reuse the same
					// service.
					if (couponService == null){
						couponService = new CouponService(user);
						req.getSession().setAttribute("couponService", couponService);
					}
					
					// 0 means within limits; 1, 2 and 3 are the daily, weekly and monthly count
					// limits. Any other positive value adds no message.
					int limitCntOver = couponService.checkCountLimits(Long.valueOf(getDeclaredAmount()));
					if (limitCntOver > 0){						
						switch (limitCntOver){
							case 1:
								errors.add("result",
										new ActionMessage("errorFormsArg0"
										,user.getTransText("Превышен суточный лимит на количество выпущенных талонов")));
								break;
							case 2:
								errors.add("result",
										new ActionMessage("errorFormsArg0"
										,user.getTransText("Превышен недельный лимит на количество выпущенных талонов")));
								break;
							case 3:
								errors.add("result",
										new ActionMessage("errorFormsArg0"
										,user.getTransText("Превышен месячный лимит на количество выпущенных талонов")));
								break;
						}
					}
					// The sum check runs only when no count-limit error was recorded under
					// "result".
					if (!errors.get("result").hasNext()){													
						long nominal = Long.valueOf(getNominal());
						long declaredAmount = Long.valueOf(getDeclaredAmount());								
						// For example, a nominal of 5 and an amount of 10 give 50. With unitType
						// and a price of 12.50 the sum is 625.00; otherwise the sum is 50.
						long totalNominal = nominal * declaredAmount;
								
						BigDecimal currentSum;
						if (getTypeLimitId() == null || getTypeLimitId().equals("unitType")) {
							currentSum = price.multiply(new BigDecimal(totalNominal));
						} else {
							currentSum = new BigDecimal(totalNominal);
						}
						
						// Uses the same 0 to 3 codes as the count check, applied to the money sum.
						int limitSumOver = couponService.checkSumLimits(currentSum);
						switch (limitSumOver){
							case 1:
								errors.add("result",
										new ActionMessage("errorFormsArg0"
										,user.getTransText("Превышен суточный лимит на сумму выпущенных талонов")));
								break;
							case 2:
								errors.add("result",
										new ActionMessage("errorFormsArg0"
										,user.getTransText("Превышен недельный лимит на сумму выпущенных талонов")));
								break;
							case 3:
								errors.add("result",
										new ActionMessage("errorFormsArg0"
										,user.getTransText("Превышен месячный лимит на сумму выпущенных талонов")));
								break;
						}
						if (!errors.get("result").hasNext()){
							// A true result means currentSum exceeds the available funds; this is
							// checked only when no limit was exceeded.
							if (couponService.checkOverAccSizeForVC(currentSum)){
								errors.add("result",
										new ActionMessage("errorFormsArg0"
										,user.getTransText("Недостаточно средств на счете")));
							}
						}
					}
				}
				
			} catch (Exception e){
				log.error("validate error: " + e.getMessage());
				
				errors.add("validate error",
						new ActionMessage(e.getMessage()));
			}
			
			return errors;
		}
	}
	
	public int getHolderId() {
		return holderId;
	}

	public void setHolderId(int holderId) {
		this.holderId = holderId;
	}
	
	public int getRequestCount() {
		return requestCount;
	}

	public void setRequestCount(int requestCount) {
		this.requestCount = requestCount;
	}

	public Boolean getFixPriceEnable() {
		return fixPriceEnable;
	}

	public void setFixPriceEnable(Boolean fixPriceEnable) {
		this.fixPriceEnable = fixPriceEnable;
	}

	public Boolean getTermPriceEnable() {
		return termPriceEnable;
	}

	public void setTermPriceEnable(Boolean termPriceEnable) {
		this.termPriceEnable = termPriceEnable;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}
	
	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public Boolean getFixPrice() {
		return fixPrice;
	}

	public void setFixPrice(Boolean fixPrice) {
		this.fixPrice = fixPrice;
	}

	public String getTypeLimitId() {
		return typeLimitId;
	}

	public void setTypeLimitId(String typeLimitId) {
		this.typeLimitId = typeLimitId;
	}

	public String getNominal() {
		return nominal;
	}

	public void setNominal(String nominal) {
		this.nominal = nominal;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDeclaredAmount() {
		return declaredAmount;
	}

	public void setDeclaredAmount(String declaredAmount) {
		this.declaredAmount = declaredAmount;
	}

	public String getLifeTime() {
		return lifeTime;
	}

	public void setLifeTime(String lifeTime) {
		this.lifeTime = lifeTime;
	}

	public String getNameHolder() {
		return nameHolder;
	}

	public void setNameHolder(String nameHolder) {
		this.nameHolder = nameHolder;
	}

	public String getPhoneHolder() {
		return phoneHolder;
	}

	public void setPhoneHolder(String phoneHolder) {
		this.phoneHolder = phoneHolder;
	}

	public String getEmailHolder() {
		return emailHolder;
	}

	public void setEmailHolder(String emailHolder) {
		this.emailHolder = emailHolder;
	}
	
	public Boolean getSendToPhone() {
		return sendToPhone;
	}

	public void setSendToPhone(Boolean sendToPhone) {
		this.sendToPhone = sendToPhone;
	}

	public Boolean getSendToEmail() {
		return sendToEmail;
	}

	public void setSendToEmail(Boolean sendToEmail) {
		this.sendToEmail = sendToEmail;
	}
	
	/**
	 * Struts calls reset before populating the form, and unchecked checkboxes are not submitted.
	 * Resetting the flags to false lets an unchecked box read as false rather than keep an earlier
	 * true.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {		
		super.reset(mapping, request);
		setNominal("");
		setFixPrice(false);
		setSendToEmail(false);
		setSendToPhone(false);
		setDeclaredAmount("");
		setLifeTime("");
		setNameHolder("");
		setPhoneHolder("");
		setEmailHolder("");
		setPrice("");
	}
	
	/**
	 * Stores the map under the request attribute "phraseMap" for the page. Each value is
	 * translated through the user; entries with {0} keep the placeholder unfilled here.
	 */
	private void setTranslatedPhrases(HttpServletRequest req, PWSUser user){
		Map<String,String> phraseMap = new HashMap<String,String>();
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
		phraseMap.put("t$EnterCode", user.getTransText("Введите код № {0}"));		
		
		req.setAttribute("phraseMap", phraseMap);
	}
}
