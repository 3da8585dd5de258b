/*
 * Builds a transaction report for a PWSUser, using either the OC or the LNR family of templates
 * and named queries, chosen by user.isLnr(). Callers fill the filter fields through the setters
 * before the report initialises. initParams then runs the summary query into SUB_DS and adds date
 * and format parameters, and getMainDataSet runs the main query. Every query is cloned from the
 * repository and extended in a fixed order before it is executed with bound parameters:
 * transaction type and access conditions first, then the card filter, and last an ORDER BY or
 * GROUP BY clause.
 */
package com.cyrarex.pws.reports;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.ADate;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.QueryParams;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RepTransactions extends TranslatedReport {
	private static final String TEMPLATE_NAME_OC = "transactionsOC";
	private static final String TEMPLATE_NAME_LNR = "transactionsLNR";

    /**
     * Period bounds as text, parsed with dd.MM.yyyy when user.isHideTime() is true and with
     * dd.MM.yyyy HH:mm:ss otherwise.
     */
    private String beginDate;
    private String endDate;
    private String clientId;
    private String amountFormat;
    private String costFormat;
    private String priceFormat;
    /**
     * Comma-separated card numbers. An empty string or -1000 adds no card filter; otherwise every
     * entry must parse as a number in toNumberLiteral.
     */
    private String cardIds;
    /**
     * Transaction type ids, or group ids when user.isUseTrnTypeGroup() is true. Null adds no type
     * filter, and only the OC queries read this field.
     */
    private String[] trTypeIds;
    private String trTypeIdsReq;
    private String serviceId;
    private String posId;
    private String currencyId;
    /**
     * Sort choice from 1 to 5, mapped to an ORDER BY clause in applyOrderReport. It is read with
     * equals, so it must be set before the main data set is built.
     */
    private String orderReport;
    /**
     * Selects the IBS variant of every query. It is unboxed when read, so it must be set before
     * either data set is built.
     */
    private Boolean showIBS;


    /**
     * Kept apart from the user held by TranslatedReport: setUser replaces only this field, which
     * drives filters and query parameters, while translations keep using the user passed to the
     * constructor.
     */
    private PWSUser user;

    
    
    public String getPriceFormat() {
      return priceFormat;
    }

    public void setPriceFormat(String priceFormat) {
      this.priceFormat = priceFormat;
    }

    public PWSUser getUser() {
        return user;
    }

    public void setUser(PWSUser user) {
        this.user = user;
    }


    public Boolean getShowIBS() {return showIBS;}

    public void setShowIBS(Boolean showIBS) {this.showIBS = showIBS;}

    public String getCardIds() {
        return cardIds;
    }

    public void setCardIds(String cardIds) {
        this.cardIds = cardIds;
    }

    public String[] getTrTypeIds() {
        return trTypeIds;
    }

    public void setTrTypeIds(String[] trTypeIds) {
        this.trTypeIds = trTypeIds;
    }

    public String getTrTypeIdsReq() {
        return trTypeIdsReq;
    }

    public void setTrTypeIdsReq(String trTypeIdsReq) {
        this.trTypeIdsReq = trTypeIdsReq;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        // The value -1000 is stored as null, so the query receives null for the service; setPosId
        // and setCurrencyId apply the same rule.
        if ("-1000".equals(serviceId)) {
            this.serviceId = null;
        } else {
            this.serviceId = serviceId;
        }
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
         if ("-1000".equals(posId)) {
            this.posId = null;
        } else {
            this.posId = posId;
        }   
    }

    public String getCurrencyId() {
      return currencyId;
    }

    public void setCurrencyId(String currencyId) {
      if ("-1000".equals(currencyId)) {
        this.currencyId = null;
      } else {
        this.currencyId = currencyId;
      }
    }

    public String getOrderReport() {
        return orderReport;
    }

    public void setOrderReport(String orderReport) {
        this.orderReport = orderReport;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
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

    public RepTransactions(String rootPath, PWSUser user) {
        // The same isLnr flag later chooses the query family in getMainDataSet and getSubDataSet,
        // so the template and its queries always come from the same family.
        super(rootPath, user.isLnr() ? TEMPLATE_NAME_LNR : TEMPLATE_NAME_OC, user);
    }

    @Override
    protected void translateReport() {
    	// Each label is looked up in the user's language through getTranslation and passed under
    	// its T_ key; renaming a key changes the parameter name the template receives.
    	addParameter("T_FROM", getTranslation("с"));
        addParameter("T_TO", getTranslation("по"));
        addParameter("T_REP_NAME", getTranslation("Транзакции"));
        addParameter("T_CARD", getTranslation("Карта"));
        addParameter("T_HOLDER", getTranslation("Держатель"));
        addParameter("T_POS_FULL", getTranslation("Точка обслуживания"));
        addParameter("T_POS_ADDR", getTranslation("Адрес ТО"));
        addParameter("T_DATE", getTranslation("Дата"));
        addParameter("T_OPERATION", getTranslation("Операция"));
        addParameter("T_SERVICE", getTranslation("Услуга"));
        // Two translations joined by a slash and a line break make one two-line column header.
        addParameter("T_PURCE_ACCOUNT", getTranslation("Кошелек") + "/\n" + getTranslation("Счет"));
        addParameter("T_SCHEME", getTranslation("Схема обсл."));
        addParameter("T_AMOUNT", getTranslation("Кол-во"));
        addParameter("T_POS", getTranslation("ТО"));
        addParameter("T_PRICE", getTranslation("Цена"));
        addParameter("T_SUMPRICE", getTranslation("Стоимость"));
        addParameter("T_CLIENT", getTranslation("Клиент"));
        addParameter("T_DISCOUNT", getTranslation("Скидка"));
        addParameter("T_ODOMETER", getTranslation("Одометр"));
        addParameter("T_COMMENT", getTranslation("Комментарий"));
        addParameter("T_TAG", getTranslation("Метка"));
        addParameter("T_VEHICLE_NAME", getTranslation("Название ТС"));
        addParameter("T_VEHICLE_NUMBER", getTranslation("Номер ТС"));
        addParameter("T_SERVICE_TOTAL", getTranslation("Итог по услугам"));
        addParameter("T_BEFORE_SUMPRICE", getTranslation("Стоимость на ТО"));
        addParameter("T_TOTAL_PER_CARD", getTranslation("Итого по карте"));
        addParameter("T_TOTAL", getTranslation("Итого"));
        addParameter("T_OC", getTranslation("ОЦ"));
        addParameter("T_DISCOUNT_TYPE", getTranslation("Тип скидки"));
        addParameter("T_BONUS", getTranslation("Бонус"));
        addParameter("T_CURRENT_BONUS", getTranslation("Текущий бонус"));
        addParameter("DISCOUNT_TYPE_STR", getTranslation("Текущий бонус"));
    }

    @Override
    protected void initParams() {
        // super.initParams already runs translateReport through TranslatedReport; the summary
        // query then runs at once, so its rows are ready as SUB_DS.
        super.initParams();
        addSubDatasetParameter("SUB_DS", getSubDataSet());
        Date bDate = null;
        Date eDate = null;
        try {
            // Unlike the data set methods, the end date is not extended to the end of the day
            // here. The header therefore shows both dates as entered, reformatted with the same
            // pattern.
            bDate = ADate.parse(beginDate, user.isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss", true);
            eDate = ADate.parse(endDate, user.isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss", true);
        } catch (ParseException e) {
            log.error(e);
        }
        String format;
        if (user.isHideTime()) {
            format = "dd.MM.yyyy";
        } else {
            format = "dd.MM.yyyy HH:mm:ss";
        }
        SimpleDateFormat df = new SimpleDateFormat(format); 
        addParameter("BEGIN_DATE", df.format (bDate));
        addParameter("END_DATE", df.format (eDate));
        addParameter("AMOUNT_FORMAT", amountFormat);
        addParameter("COST_FORMAT", costFormat);
        addParameter("PRICE_FORMAT", priceFormat);
        // The isHideTime flag is passed to the template under the name USE_TIME.
        addParameter("USE_TIME", user.isHideTime());
        addParameter("user", user);
    }

    @Override
    protected ResultSet getMainDataSet() {
		if (!user.isLnr()) {
			return getMainOCTrnDataSet();
		} else {
			return getMainLNRTrnDataSet();
		}
    }

    /**
     * Runs the OC main query: it picks the plain or IBS query name, parses the period, builds the
     * SQL on a clone, and binds the parameters.
     */
    private ResultSet getMainOCTrnDataSet() {
        try{
        	
            String queryName = "transactions_jasper";
            if(getShowIBS()) {
                queryName = "ibsTransactions_jasper";
            }

            Date bDate = null;
            Date eDate = null;

            try {
                bDate = ADate.parse(beginDate, user.isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss", true);
                // With hidden time the end date carries no time, so 23:59:59 is appended and the
                // full-time pattern is used; this takes in the whole last day. The begin date
                // keeps the date-only pattern.
                eDate = ADate.parse(user.isHideTime() ? endDate + " 23:59:59" : endDate, "dd.MM.yyyy HH:mm:ss", true);
            } catch (ParseException e) {
                log.error(e);
            }

            Query query = PWSUtilities.getQueryRepository().getQuery(queryName);
            // Filters are appended to the clone rather than to the Query returned by the
            // repository.
            Query locQuery = query.clone();

            // The type and card conditions begin with " and", so they extend the query's existing
            // conditions, and they must come before applyOrderReport because ORDER BY has to be
            // the last clause.
            applyReportParams(locQuery, user, trTypeIds);
            applyCardsFilter(locQuery, cardIds);
            applyOrderReport(locQuery, orderReport);
        
            
            // The OC parameters pass the language id three times and add currencyId and getEmtId,
            // which the LNR call leaves out.
            QueryParams params = new QueryParams(user.getlang_id(), user.getlang_id(), user.getlang_id(), serviceId, posId, bDate, eDate, currencyId, user.getClientId(), user.getEmtId(), user.isShowHiddenPosTrn());
            ResultSet rs = DBMSUtilities.executeQuery(locQuery, params);

            return rs;
        } catch (Exception e){
            log.error(e);
            return null;
        }
    }

    /**
     * Follows the same steps as the OC version with the LNR query names. Transaction types are
     * never filtered, because null is passed to applyReportParams, and the parameters carry no
     * language, currency or getEmtId values.
     */
    private ResultSet getMainLNRTrnDataSet() {
        try{
            String queryName = "lnrTransactions_jasper";

            if(getShowIBS()) {
                queryName = "lnrTransactions_ibs_jasper";
            }

            Date bDate = null;
            Date eDate = null;

            try {
                bDate = ADate.parse(beginDate, user.isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss", true);
                eDate = ADate.parse(user.isHideTime() ? endDate + " 23:59:59" : endDate, "dd.MM.yyyy HH:mm:ss", true);
            } catch (ParseException e) {
                log.error(e);
            }

            Query query = PWSUtilities.getQueryRepository().getQuery(queryName);
            Query locQuery = query.clone();

            applyReportParams(locQuery, user, null);
            applyCardsFilter(locQuery, cardIds);
            applyOrderReport(locQuery, orderReport);

            QueryParams params = new QueryParams(serviceId, posId, bDate, eDate, user.getClientId(), user.isShowHiddenPosTrn());
            ResultSet rs = DBMSUtilities.executeQuery(locQuery, params);

            return rs;
        } catch (Exception e){
            log.error(e);
            return null;
        }
    }

    /**
     * Appends SQL conditions to the query. When trTypeIds is non-null it adds a transaction type
     * filter, and it then restricts rows to the user's cardholder according to the access type.
     * Each id is normalised by toNumberLiteral before it is concatenated into the SQL.
     */
    private static void applyReportParams(Query query, PWSUser user, String[] trTypeIds) {
        String trTypesStr = "";
        if (trTypeIds != null) {
            for(String str: trTypeIds){
                // Each id gets a trailing comma, so {"3", " 7"} builds "3,7," and the trailing
                // comma is cut below to give "3,7".
                trTypesStr += toNumberLiteral(str) + ",";
            }
            if(trTypesStr.length() > 0){
                trTypesStr = trTypesStr.substring(0, trTypesStr.length() - 1);
            } else {
                // An empty array gives "in (null)", which in SQL matches no row, so choosing no
                // types returns nothing rather than everything.
                trTypesStr = "null";
            }

            if (user.isUseTrnTypeGroup()) {
                // In group mode the ids are group ids, expanded to type numbers through
                // v_pws_trntype. The Oracle outer join with NVL(IsVisible, 1) treats types with no
                // row for the user's getEmtId as visible, and hides only those marked otherwise.
                query.addText(" and t.trntype_number in (select tt.trntype_number from v_pws_trntype tt, v_pws_trntype_emitent tte where  NVL(tte.IsVisible, 1) = 1 and " +
                        "   tte.emitent_id_web(+) = " + user.getEmtId() + " and " +
                        "   tte.trntype_number(+) = tt.trntype_number AND tt.group_id IN (" + trTypesStr +
                        "))");
            } else {
                query.addText(" and t.trntype_number in (" + trTypesStr + ")");
            }
        }

        // CARDS_AND_ACCOUNT keeps the cardholder's card transactions plus those with no card
        // number; CARDS_ONLY keeps only the cardholder's. Any other access type adds no
        // restriction.
        if (user.getAccessType() == PWSUser.AccessType.CARDS_AND_ACCOUNT) {
            query.addText(" and (c.card_holder_id = " +user.getCardholderId() + " or t.card_number IS NULL)" );
        } else if (user.getAccessType() == PWSUser.AccessType.CARDS_ONLY) {
            query.addText(" and c.card_holder_id = " + user.getCardholderId());
        }
    }
    /**
     * Appends an ORDER BY for choices 1 to 5: card then date, date then card, or vehicle number,
     * vehicle name or rfid_num, each followed by card number.
     */
    private static void applyOrderReport(Query query, String orderReport) {
        query.addText("\t\t\tORDER BY ");

        if (orderReport.equals("1")) {
            query.addText("t.card_number,\n" +
                "\t\t\t\t\t t.date_of");
        }
        else if (orderReport.equals("2")) {
            query.addText("t.date_of,\n" +
                "\t\t\t\t\t t.card_number");
        }
        else if (orderReport.equals("3")) {
            query.addText("pmc.vehicle_number,\n" +
                "\t\t\t\t\t t.card_number");
        }
        else if (orderReport.equals("4")) {
            query.addText("pmc.vehicle_name,\n" +
                "\t\t\t\t\t t.card_number");
        }
        else if (orderReport.equals("5")) {
            query.addText("t.rfid_num,\n" +
            	"\t\t\t\t\t t.card_number");
        }
    }

    /**
     * Builds an OR of IN lists with at most 800 card numbers each, so a long selection does not go
     * into one oversized IN list.
     */
    private static void applyCardsFilter(Query query, String cards) {

        if(cards.isEmpty() || cards.equals("-1000")){

            return;
        } else{
            String[] list = cards.split(",");

            // the card list is split into several IN clauses of at most maxCount entries each
            int maxCount = 800;
            // For example, 1700 cards give ceil(1700 / 800.0) = 3 clauses covering entries 0 to
            // 799, 800 to 1599 and 1600 to 1699.
            int splitCount = (int) Math.ceil(list.length / (double) maxCount);

            String filter = "";

            for(int i = 0; i < Math.max(splitCount, 1); i++){
                String cardsForFilter = "";

                if(!filter.isEmpty()){
                    filter += " or ";
                }

                // The bound j < list.length stops the last, shorter chunk at the end of the array.
                for (int j = i * maxCount; j < (i + 1) * maxCount && j < list.length; j++ ){

                    if(!cardsForFilter.isEmpty()){
                        cardsForFilter += ",";

                    }
                    cardsForFilter += toNumberLiteral(list[j]);
                }

                filter += " t.card_number in (" + cardsForFilter + ") ";
            }

            // The whole OR is wrapped in parentheses, so it binds as one condition next to the
            // other appended " and" conditions.
            query.addText(" and (" + filter + ") ");
        }

    }

    /**
     * Trims the value and parses it as a BigDecimal, so only numeric text reaches the SQL; " 12"
     * becomes "12" and "1E+3" becomes "1000". Anything else throws NumberFormatException.
     */
    private static String toNumberLiteral(String value) {
        return new BigDecimal(value.trim()).toPlainString();
    }
    
    /**
     * Uses the same isLnr choice as getMainDataSet, so the summary rows come from the same query
     * family as the main rows.
     */
    private ResultSet getSubDataSet() {
        if (!user.isLnr()) {
            return getSubDataSetOC();
        } else {
            return getSubDataSetLNR();
        }
    }
    
    /**
     * Runs the OC per-service totals query, with the same type, access and card filters as the
     * main query but no ORDER BY from orderReport.
     */
    private ResultSet getSubDataSetOC() {

        try{
            String queryName = "transactionsServiceSum_jasper";
            if(showIBS) {
                queryName = "transactWithIBSServiceSum_jasper";
            }
            Query query = PWSUtilities.getQueryRepository().getQuery(queryName);
            Query locQuery = query.clone();

            applyReportParams(locQuery, user, trTypeIds);
            applyCardsFilter(locQuery, cardIds);

            if(showIBS) {
                // The IBS grouping adds ibs.gdscode and ibs.gdsname, so totals split by goods
                // within each service. It is appended after the filters because GROUP BY must
                // follow the conditions.
                locQuery.addText("GROUP  BY ibs.gdscode, ser.service_name, ser.service_id, ser.is_currency, ibs.gdsname order by ser.SERVICE_ID,ibs.gdsname");
            } else{
                locQuery.addText("GROUP BY SER.SERVICE_ID, SER.SERVICE_NAME, ser.is_currency order by ser.SERVICE_ID");
    
            }
            Date bDate = null;
            Date eDate = null;

            try {
                bDate = ADate.parse(beginDate, user.isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss", true);
                eDate = ADate.parse(user.isHideTime() ? endDate + " 23:59:59" : endDate, "dd.MM.yyyy HH:mm:ss", true);
            } catch (ParseException e) {
                log.error(e);
            }

            // Unlike the main OC query, no language ids are passed; the period is bound to the end
            // of the last day, as in the main query.
            QueryParams params = new QueryParams(serviceId, posId, bDate, eDate, currencyId, user.getClientId(), user.getEmtId(), user.isShowHiddenPosTrn());

            ResultSet rs = DBMSUtilities.executeQuery(locQuery, params);

            return rs;
        } catch (Exception e){
            log.error(e);
            return null;
        }
    }

    /**
     * Runs the LNR totals query with the same steps as the OC version but without a type filter,
     * and binds the shorter LNR parameter list.
     */
    private ResultSet getSubDataSetLNR() {

        try{
            String queryName = "lnrTransactionsServiceSum_jasper";
            if(showIBS) {
                queryName = "lnrTransactWithIBSServiceSum_jasper";
            }
            Query query = PWSUtilities.getQueryRepository().getQuery(queryName);
            Query locQuery = query.clone();

            applyReportParams(locQuery, user, null);
            applyCardsFilter(locQuery, cardIds);

            if(showIBS) {
                locQuery.addText("GROUP  BY ibs.gdscode, ser.service_name, ser.service_id, ser.is_currency, ibs.gdsname order by ser.SERVICE_ID,ibs.gdsname");
            } else{
                locQuery.addText("GROUP BY SER.SERVICE_ID, SER.SERVICE_NAME, ser.is_currency order by ser.SERVICE_ID");
    
            }
            Date bDate = null;
            Date eDate = null;

            try {
            	bDate = ADate.parse(beginDate, user.isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss", true);
                eDate = ADate.parse(user.isHideTime() ? endDate + " 23:59:59" : endDate, "dd.MM.yyyy HH:mm:ss", true);
            } catch (ParseException e) {
                log.error(e);
            }

            QueryParams params = new QueryParams(serviceId, posId, bDate, eDate, user.getClientId(), user.isShowHiddenPosTrn());

            ResultSet rs = DBMSUtilities.executeQuery(locQuery, params);

            return rs;
        } catch (Exception e){
            log.error(e);
            return null;
        }
    }
    
}
