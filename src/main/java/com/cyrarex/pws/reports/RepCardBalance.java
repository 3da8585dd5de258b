/*
 * Builds the card balance report: the main dataset and the "SUB_DS" sub-dataset come from two
 * stored queries that get the same card-number filter and the same five bound values.
 * translateReport supplies the translated column labels, and initParams adds the sub-dataset, the
 * formatted period and the number formats. Set every field before the report runs. cardsId must be
 * non-null because both dataset methods call isEmpty on it. beginDate and endDate are formatted,
 * so they must also be non-null.
 */
package com.cyrarex.pws.reports;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.cyrarex.pws.blogic.PWSRequestLostCard;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.QueryParams;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

public class RepCardBalance extends TranslatedReport
{
	private static final String TEMPLATE_NAME = "cardBalance";
	private Date beginDate;
	private Date endDate;
	private String clientId;
	private Integer isFullAccess;
	private String cardholderId;
	private String cardsId;
	// формат вывода значений количеств, сумм и расценок
	private String amountFormat;
	/**
	 * Passed unchanged to the template as COST_FORMAT, as amountFormat is passed as AMOUNT_FORMAT.
	 */
	private String costFormat;


	public RepCardBalance(String rootPath, PWSUser crmUser) {
		super(rootPath, RepCardBalance.TEMPLATE_NAME, crmUser);
	}

	public String getAmountFormat() {
		return amountFormat;
	}

	public void setAmountFormat(String amountFormat) {
		this.amountFormat = amountFormat;
	}

	public String getCostFormat() {
		return costFormat;
	}

	public void setCostFormat(String costFormat) {
		this.costFormat = costFormat;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public String getCardholderId() {
		return cardholderId;
	}

	public String getCardsId() {
		return cardsId;
	}

	public String getClientId() {
		return clientId;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Integer getIsFullAccess() {
		return isFullAccess;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public void setCardholderId(String cardholderId) {
		this.cardholderId = cardholderId;
	}

	public void setCardsId(String cardsId) {
		this.cardsId = cardsId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setIsFullAccess(Integer isFullAccess) {
		this.isFullAccess = isFullAccess;
	}

	protected ResultSet getMainDataSet() {
		Query query = PWSUtilities.getQueryRepository().getQuery("cardBalanceSimple_jasper");
		try {
			Query locQuery = query.clone(); 
			//локальная копия, которую можно редактировать
			if(getCardsId().isEmpty()) {
				locQuery.setText(locQuery.getText().replace("##CARD_FILTER", ""));
			}else {
				locQuery.setText(locQuery.getText().replace("##CARD_FILTER", 
						" and crd.card_number in  (" + quoteCardList(getCardsId()) + ") "));
			}
			log.info(locQuery.getQueryText());
			// The values are given by position in this order, which getSubDataSet repeats so both
			// queries bind them the same way.
			QueryParams params = new QueryParams(beginDate, endDate, 
					clientId, isFullAccess, cardholderId);
			ResultSet rs = DBMSUtilities.executeQuery(locQuery, params);
			return rs;  
		}catch (Exception e) {
			log.error(e);
			return null; 
		}
	}
	
	protected ResultSet getSubDataSet() {
		Query query = PWSUtilities.getQueryRepository().getQuery("cardBalanceServiceSum_jasper");
		try
		{
			Query locQuery = query.clone(); //локальная копия, которую можно редактировать
			if(getCardsId().isEmpty()) {
				locQuery.setText(locQuery.getText().replace("##CARD_FILTER", ""));
			}else {
				locQuery.setText(locQuery.getText().replace("##CARD_FILTER", " and crd.card_number in (" +  quoteCardList(getCardsId()) + ") "));
			}
			log.info(locQuery.getQueryText());
			QueryParams params = new QueryParams(this.beginDate, this.endDate, this.clientId, this.isFullAccess, this.cardholderId);
			ResultSet rs = DBMSUtilities.executeQuery(locQuery, params);
			return rs;	
		}
		catch (Exception e)
		{
			log.error(e);
			return null;
		}

	}

	/**
	 * Splits only on commas and does no trimming, so "A, B" passes " B" with its leading space to
	 * toCardLiteral. It is called only with a non-empty string.
	 */
	private static String quoteCardList(String cards) {
		return Arrays.stream(cards.split(",")).map(PWSRequestLostCard::toCardLiteral).collect(Collectors.joining(","));
	}

	protected void translateReport() {
		addParameter("T_FROM", this.getTranslation("с"));
		addParameter("T_TO", this.getTranslation("по"));
		addParameter("T_REP_NAME", this.getTranslation("Остатки на картах"));
		addParameter("T_CARD_AND_HOLDER", this.getTranslation("Карта") + " (" + this.getTranslation("Держатель") + ")");
		addParameter("T_PURSE", this.getTranslation("Кошелек"));
		addParameter("T_IN_BALANCE", this.getTranslation("Входящий остаток"));
		addParameter("T_IMPLEMENTED", this.getTranslation("Реализовано"));
		addParameter("T_OUT_BALANCE", this.getTranslation("Исходящий остаток"));
		addParameter("T_SUB_TITLE", this.getTranslation("Итог по кошелькам"));
		addParameter("T_NOT_RELIZED_RECHARGE", this.getTranslation("Нереализованные ОП"));
		addParameter("T_NOT_RELIZED_DEBIT", this.getTranslation("Нереализованные ОС"));
		addParameter("T_RECHARGE", this.getTranslation("Пополнено"));
		addParameter("T_DEBIT", this.getTranslation("Списано"));
	}
	
	protected void initParams() {
		super.initParams();
		// The sub-dataset query runs here with the current field values, so the setters must be
		// called before initParams.
		addSubDatasetParameter("SUB_DS", getSubDataSet());
		// The pattern is day.month.year with 24-hour hours, minutes and seconds.
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		addParameter("BEGIN_DATE", format.format(beginDate));
		addParameter("END_DATE", format.format(endDate));
		addParameter("AMOUNT_FORMAT", amountFormat);
		addParameter("COST_FORMAT", costFormat);
	}


}
