/*
 * Holds one client request to change the spending limits on a card, and writes it to the database
 * through stored procedures. For a new request, createNewRequest checks that the user owns the
 * card and loads the current limits through find_onl_limit. The caller then sets clientWebId and
 * the new limits and calls save(), which returns the procedure's OUT value. delete() and send()
 * act on an existing request by requestId alone, and the list methods load a client's requests
 * through OnlLimitBuilder. Each database method runs in its own transaction on the connection from
 * DBMSUtilities.currentConnection(). It commits on success, and on any exception it rolls back and
 * logs without rethrowing.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilder;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.QueryParams;
import com.utils.common5.dbms.RepositoryException;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestOnlLimitCard {
	//запрос на изменение лимита на операции по карте через ЛК
    private static Log log = LogFactory.getLog(RequestOnlLimitCard.class);

    /**
     * Set only through setClientWebId; neither constructor nor either builder fills it, yet save()
     * unboxes it, so it must be set before save().
     */
    private Integer clientWebId;
    private Integer requestId;
    /**
     * Limit type id: query parameter for find_onl_limit and parameter 4 of the insert procedure.
     */
    private int typeLimit;
    private BigDecimal dailyLimit;
    private BigDecimal weeklyLimit;
    private BigDecimal monthlyLimit;
    /**
     * RequestOnlLimCardBuilder fills these three from the same columns as the current limits, so
     * they keep the values read at load time while the caller edits dailyLimit and the others;
     * OnlLimitBuilder leaves them null.
     */
    private BigDecimal oldDailyLimit;
    private BigDecimal oldWeeklyLimit;
    private BigDecimal oldMonthlyLimit;
    private Boolean isIndLimit;
    private String cardNum;
    private Integer serviceWebId;
    private String serviceName;
    private String serviceUnit; /* единица измерения */
    private Boolean isCurrency;
    /**
     * 0 until send() commits, then 1; list loads take it from the send_oc column; getState reads
     * it only when stateID is 0.
     */
    private int sendStatus = 0;
    /**
     * Selects the label returned by getState; 0 for a request built by createNewRequest.
     */
    private int stateID;
    private String cancelCauseName;

    /**
     * Used by both builders; every value is stored as given and clientWebId stays null.
     */
    public RequestOnlLimitCard(Integer requestId,
                               int typeLimit,
                               BigDecimal dailyLimit,
                               BigDecimal weeklyLimit,
                               BigDecimal monthlyLimit,
                               BigDecimal oldDailyLimit,
                               BigDecimal oldWeeklyLimit,
                               BigDecimal oldMonthlyLimit,
                               Boolean isIndLimit,
                               String cardNum,
                               Integer serviceWebId,
                               String serviceName,
                               String serviceUnit,
                               Boolean currency,
                               int sendStatus,
                               int stateID,
                               String cancelCauseName) {
        this.requestId = requestId;
        this.typeLimit = typeLimit;
        this.dailyLimit = dailyLimit;
        this.weeklyLimit = weeklyLimit;
        this.monthlyLimit = monthlyLimit;
        this.oldDailyLimit = oldDailyLimit;
        this.oldWeeklyLimit = oldWeeklyLimit;
        this.oldMonthlyLimit = oldMonthlyLimit;
        this.isIndLimit = isIndLimit;
        this.cardNum = cardNum;
        this.serviceWebId = serviceWebId;
        this.serviceName = serviceName;
        this.serviceUnit = serviceUnit;
        this.isCurrency = currency;
        this.sendStatus = sendStatus;
        this.stateID = stateID;
        this.cancelCauseName = cancelCauseName;
    }

    /**
     * Enough for delete(), send(), equals and hashCode, which read only requestId.
     */
    public RequestOnlLimitCard(Integer requestId) {
        this.requestId = requestId;
    }

    /**
     * Identity is requestId alone: two loaded requests with the same request_id are equal even if
     * their limits differ; requestId must be non-null because it is dereferenced here.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RequestOnlLimitCard)) return false;

        final RequestOnlLimitCard requestOnlLimitCard = (RequestOnlLimitCard) o;

        if (!requestId.equals(requestOnlLimitCard.requestId)) return false;

        return true;
    }

    /**
     * Matches equals by hashing requestId only, so requestId must be non-null here too.
     */
    public int hashCode() {
        return (requestId.hashCode());
    }

    /**
     * Создание запроса на изменение лимита
     * @return result
     */
    public int save() {
        CallableStatement stat = null;
        PreparedStatement prepStat = null;
        Connection con = DBMSUtilities.currentConnection();
        try {
            // Auto-commit is switched off so that the procedure call and the commit form one
            // transaction; the finally block switches it back on whether the call succeeded or
            // failed.
            con.setAutoCommit(false);
            String queryName = "ins_onl_card_lim_request";
            // The call text comes from the query repository; parameter 1 is the OUT value and
            // parameters 2 to 10 are bound in the order below.
            Query proc = PWSUtilities.getQueryRepository().getQuery(queryName);
            stat = con.prepareCall(proc.getQueryText());
            log.info(proc.getQueryText());
            stat.registerOutParameter(1, Types.INTEGER); // The first ? is for the OUT parameter

            // The rest are the IN parameters of the procedure
            stat.setInt(2, getClientWebId());
            // getClientWebId() bound just above, plus getServiceWebId() and getIndLimit() below,
            // are unboxed; a null in any of them throws before execute and ends in the catch block
            // with a rollback and a result of 0.
            stat.setString(3, getCardNum());
            stat.setInt(4, getTypeLimit());
            stat.setInt(5, getServiceWebId());
            stat.setBigDecimal(6, getDailyLimit());
            stat.setBigDecimal(7, getWeeklyLimit());
            stat.setBigDecimal(8, getMonthlyLimit());
            stat.setBoolean(9, getIndLimit());
            // Passes the in-memory sendStatus, which is 0 for a request built by createNewRequest.
            stat.setInt(10, getSendStatus());
            stat.execute();
            // The OUT value is read after execute and before commit, and becomes the method's
            // result once the commit succeeds.
            int newTaskID = stat.getInt(1);
            con.commit();
            return newTaskID;
        } catch (Exception e) {
            // Catches every exception, SQL errors and null unboxing alike; it is logged and rolled
            // back but not rethrown, so the caller sees only the return of 0.
            log.error("Error writing to the database: " + e.getMessage());
            try {
                con.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
            }
        } finally {
            try {
                con.setAutoCommit(true);
                if (stat != null) stat.close();
                if (prepStat != null) prepStat.close();
            } catch (SQLException e) {
                log.error(e.getMessage());
            }
        }

        // Reached only through the catch block; 0 is the failure result.
        return 0;
    }

    /**
     * Удаление запроса на изменение лимита
     */
    public void delete() {
        CallableStatement stat = null;
        PreparedStatement prepStat = null;
        Connection con = DBMSUtilities.currentConnection();
        try {
            // Same transaction pattern as save(); only requestId is bound, as parameter 2, so the
            // one-argument constructor is enough.
            con.setAutoCommit(false);
            String queryName = "del_onl_card_lim_request";
            Query proc = PWSUtilities.getQueryRepository().getQuery(queryName);
            stat = con.prepareCall(proc.getQueryText());
            log.info(proc.getQueryText());
            stat.registerOutParameter(1, Types.INTEGER); // The first ? is for the OUT parameter

            // The rest are the IN parameters of the procedure
            stat.setInt(2, getRequestId());
            stat.execute();
            // The OUT value is read and dropped; delete() reports nothing to its caller, and
            // failures appear only in the log.
            stat.getInt(1);
            con.commit();
        } catch (Exception e) {
            log.error("Error writing to the database: " + e.getMessage());
            try {
                con.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
            }
        } finally {
            try {
                con.setAutoCommit(true);
                if (stat != null) stat.close();
                if (prepStat != null) prepStat.close();
            } catch (SQLException e) {
                log.error(e.getMessage());
            }
        }
    }

    /** Отправить запрос на изменение лимита для последующей отправки в оперцентр
     */
    public void send() {
        CallableStatement stat = null;
        PreparedStatement prepStat = null;
        Connection con = DBMSUtilities.currentConnection();
        try {
            // Same transaction pattern as delete(), calling send_onl_card_lim_request with
            // requestId.
            con.setAutoCommit(false);
            String queryName = "send_onl_card_lim_request";
            Query proc = PWSUtilities.getQueryRepository().getQuery(queryName);
            stat = con.prepareCall(proc.getQueryText());
            log.info(proc.getQueryText());
            stat.registerOutParameter(1, Types.INTEGER); // The first ? is for the OUT parameter

            // The rest are the IN parameters of the procedure
            stat.setInt(2, getRequestId());
            stat.execute();
            stat.getInt(1);
            con.commit();
            // Runs only after commit returns, so a failed call leaves sendStatus unchanged; for a
            // request with stateID 0 this turns getState from created ("Создана") to sent
            // ("Отправлена").
            setSendStatus(1);
        } catch (Exception e) {
            log.error("Error writing to the database: " + e.getMessage());
            try {
                con.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
            }
        } finally {
            try {
                con.setAutoCommit(true);
                if (stat != null) stat.close();
                if (prepStat != null) prepStat.close();
            } catch (SQLException e) {
                log.error(e.getMessage());
            }
        }
    }

    public String getCancelCauseName() {
        return cancelCauseName;
    }

    public void setCancelCauseName(String cancelCauseName) {
        this.cancelCauseName = cancelCauseName;
    }
    public Boolean getIndLimit() {
        return isIndLimit;
    }

    public void setIndLimit(Boolean isIndLimit) {
        this.isIndLimit = isIndLimit;
    }

    public Integer getClientWebId() {
        return clientWebId;
    }

    public void setClientWebId(Integer clientWebId) {
        this.clientWebId = clientWebId;
    }

    public BigDecimal getOldDailyLimit() {
        return oldDailyLimit;
    }

    public void setOldDailyLimit(BigDecimal oldDailyLimit) {
        this.oldDailyLimit = oldDailyLimit;
    }

    public BigDecimal getOldWeeklyLimit() {
        return oldWeeklyLimit;
    }

    public void setOldWeeklyLimit(BigDecimal oldWeeklyLimit) {
        this.oldWeeklyLimit = oldWeeklyLimit;
    }

    public BigDecimal getOldMonthlyLimit() {
        return oldMonthlyLimit;
    }

    public void setOldMonthlyLimit(BigDecimal oldMonthlyLimit) {
        this.oldMonthlyLimit = oldMonthlyLimit;
    }

    public Integer getRequestId() {
        return requestId;
    }

    public void setRequestId(Integer requestId) {
        this.requestId = requestId;
    }

    public int getTypeLimit() {
        return typeLimit;
    }

    public void setTypeLimit(int typeLimit) {
        this.typeLimit = typeLimit;
    }

    public BigDecimal getDailyLimit() {
        return dailyLimit;
    }

    public void setDailyLimit(BigDecimal dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public BigDecimal getWeeklyLimit() {
        return weeklyLimit;
    }

    public void setWeeklyLimit(BigDecimal weeklyLimit) {
        this.weeklyLimit = weeklyLimit;
    }

    public BigDecimal getMonthlyLimit() {
        return monthlyLimit;
    }

    public void setMonthlyLimit(BigDecimal monthlyLimit) {
        this.monthlyLimit = monthlyLimit;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public Integer getServiceWebId() {
        return serviceWebId;
    }

    public void setServiceWebId(Integer serviceWebId) {
        this.serviceWebId = serviceWebId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceUnit() {
        return serviceUnit;
    }

    public void setServiceUnit(String serviceUnit) {
        this.serviceUnit = serviceUnit;
    }

    public Boolean getCurrency() {
        return isCurrency;
    }

    public void setCurrency(Boolean currency) {
        isCurrency = currency;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getStateID() {
        return stateID;
    }

    public void setStateID(int stateID) {
        this.stateID = stateID;
    }

    /**
     * Maps stateID, and for stateID 0 also sendStatus, to a display label: 1 and 2 give sent, 3
     * and 5 accepted ("Принята"), 4 and 6 rejected ("Отклонена"); e.g. stateID 5 gives accepted
     * whatever sendStatus is.
     */
    public String getState() {
        switch (getStateID()) {
            case 0: {
                // stateID 0 with sendStatus 0 reads as created; any other sendStatus, such as the
                // 1 set by send(), reads as sent.
                if (getSendStatus() == 0) return "Создана";
                else return "Отправлена";
            }
            case 1: {
                return "Отправлена";
            }

            case 2: {
                return "Отправлена";
            }

            case 3: {
                return "Принята";
            }

            case 4: {
                return "Отклонена";
            }

            case 5: {
                return "Принята";
            }

            case 6: {
                return "Отклонена";
            }

            // Any id outside 0 to 6, e.g. 7 or -1, reads as created.
            default: {
                return "Создана";
            }
        }
    }

    /**
     * Builds a new, unsaved request from the card's current limits. It returns null when the user
     * has no card with this number, and otherwise returns the object built from find_onl_limit;
     * any exception is logged and rethrown unchanged.
     */
    public static RequestOnlLimitCard createNewRequest(PWSUser user, String cardNumber, int typeLimit, int serviceId) throws Exception {
        try {
            OnlCard onlCard = user.findOnlCard(cardNumber);
            if (onlCard == null)
                return null;

            Query query = PWSUtilities.getQueryRepository().getQuery("find_onl_limit");
            Query locQuery = (Query) query.clone();
            // Query parameters are bound in the order cardNumber, typeLimit, serviceId.
            return (RequestOnlLimitCard) DBMSUtilities.buildObject(locQuery, new QueryParams(cardNumber, typeLimit, serviceId), new RequestOnlLimCardBuilder());
        } catch (Exception e) {
            log.error(e);
            throw e;
        }
    }

    /**
     * Fills both the current and the old limits from the same three columns, reads the service id
     * from service_id, and fixes sendStatus and stateID at 0 and the cancel cause at an empty
     * string, so getState of the result reads as created.
     */
    private static class RequestOnlLimCardBuilder implements ObjectBuilder<RequestOnlLimitCard> {
        public RequestOnlLimitCard buildObject(ResultSet rs) throws SQLException, RepositoryException {
            return new RequestOnlLimitCard(rs.getInt("request_id"),
                    rs.getInt("limit_type_id"),
                    rs.getBigDecimal("daily_limit"),
                    rs.getBigDecimal("weekly_limit"),
                    rs.getBigDecimal("monthly_limit"),
                    rs.getBigDecimal("daily_limit"),
                    rs.getBigDecimal("weekly_limit"),
                    rs.getBigDecimal("monthly_limit"),
                    rs.getBoolean("is_ind_limit"),
                    rs.getString("card_num"),
                    rs.getInt("service_id"),
                    PWSUser.getUTFText(rs.getString("service_name"), 0),
                    PWSUser.getUTFText(rs.getString("service_mes"), 0),
                    rs.getBoolean("is_currency"),
                    0,
                    0,
                    ""
            );
        }
    }

    /**
     * Loads the requests for the given client id, passed as a String query parameter; it differs
     * from getOnlLimitCardReq only in the repository query it runs, and it logs and rethrows any
     * exception.
     */
    public static List<RequestOnlLimitCard> getOnlLimitCardReqAll(String clientWebId) throws Exception {
    	//получить список запросов на смену лимитов
        try {
            Query query = PWSUtilities.getQueryRepository().getQuery("get_onl_card_lim_request_all");
            Query locQuery = (Query) query.clone();
            return (List<RequestOnlLimitCard>) DBMSUtilities.buildList(locQuery, new QueryParams(clientWebId), new OnlLimitBuilder());
        } catch (Exception e) {
            log.error(e);
            throw e;
        }
    }

    /**
     * Same as getOnlLimitCardReqAll except that it runs get_onl_card_lim_request; both rows go
     * through OnlLimitBuilder.
     */
    public static List<RequestOnlLimitCard> getOnlLimitCardReq(String clientWebId) throws Exception {
    	//получить список запросов на смену лимитов
        try {
            Query query = PWSUtilities.getQueryRepository().getQuery("get_onl_card_lim_request");
            Query locQuery = (Query) query.clone();
            return (List<RequestOnlLimitCard>) DBMSUtilities.buildList(locQuery, new QueryParams(clientWebId), new OnlLimitBuilder());
        } catch (Exception e) {
            log.error(e);
            throw e;
        }
    }

    /**
     * Maps a stored request row: the old limits are null, the service id comes from
     * service_id_web, sendStatus from send_oc, stateID from request_state_id, and the cancel cause
     * name is taken as read.
     */
    private static class OnlLimitBuilder implements ObjectBuilder<RequestOnlLimitCard> {
        public RequestOnlLimitCard buildObject(ResultSet rs) throws SQLException, RepositoryException {
            return new RequestOnlLimitCard(rs.getInt("request_id"),
                    rs.getInt("limit_type_id"),
                    rs.getBigDecimal("daily_limit"),
                    rs.getBigDecimal("weekly_limit"),
                    rs.getBigDecimal("monthly_limit"),
                    null,
                    null,
                    null,
                    rs.getBoolean("is_ind_limit"),
                    rs.getString("card_num"),
                    rs.getInt("service_id_web"),
                    PWSUser.getUTFText(rs.getString("service_name"), 0),
                    PWSUser.getUTFText(rs.getString("service_mes"), 0),
                    rs.getBoolean("is_currency"),
                    rs.getInt("send_oc"),
                    rs.getInt("request_state_id"),
                    rs.getString("cancel_cause_name")
            );
        }
    }

}
