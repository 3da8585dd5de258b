/*
 * Holds one request row read from the database and builds lists of them for a user. getrequestsOIL
 * clones a named query from the repository, then appends the state, own-card, card-number and
 * ordering clauses as SQL text in that fixed order. DBMSUtilities runs the result with the
 * service, date-range and client parameters, and the first nested builder turns each row into an
 * object. The two to-send lookups run other named queries unchanged and use the second builder,
 * which fills quota instead of the end, answer, cause and state fields. getState derives a display
 * label from stateID and sendStatus together.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilderWithUser;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.QueryParams;
import com.utils.common5.dbms.RepositoryException;

import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

public class PWSRequestOIL extends BLObject {

    private String cardNum;
    private String serviceName;
    private Double amount;
    private Date date;
    private Date date_begin;
    private Date date_end;
    private Date date_answer;
    private String cancel_cause;
    private String quotaKind;
    private String cardHolderName;

    /**
     * Set only by the second constructor; the first leaves it null.
     */
    private Double quota;
    private int isCurrency;
    /**
     * Both constructors overwrite this default; getState reads it only when stateID is 0.
     */
    private int sendStatus = 0;
    /**
     * Stays 0 when the second constructor is used, so getState then depends on sendStatus alone.
     */
    private int stateID;

    /**
     * Full form used by the report builder; quota stays null.
     */
    public PWSRequestOIL(
            final String id,
            final String cardNum,
            final String serviceName,
            final Double amount,
            final Date date,
            final Date date_begin,
            final Date date_end,
            final Date date_answer,
            final int stateID,
            final String cancel_cause,
            final String quotaKind,
            final String cardHolderName,
            final int isCurrency,
            final int sendStatus

    ) {
        super(id);
        this.cardNum = cardNum;
        this.serviceName = serviceName;
        this.amount = amount;
        this.date = date;
        this.date_begin = date_begin;
        this.date_end = date_end;
        this.date_answer = date_answer;
        this.cancel_cause = cancel_cause;
        this.quotaKind = quotaKind;
        this.cardHolderName = cardHolderName;
        this.isCurrency = isCurrency;
        this.sendStatus = sendStatus;
        this.stateID = stateID;
    }

    /**
     * Shorter form used by the to-send builder; date_end, date_answer, cancel_cause and quotaKind
     * stay null and stateID stays 0.
     */
    public PWSRequestOIL(
            final String id,
            final String cardNum,
            final String serviceName,
            final Double amount,
            final Date date,
            final Double quota,
            final String cardHolderName,
            final Date dateBegin,
            final int isCurrency,
            final int sendStatus
    ) {
        super(id);
        this.cardNum = cardNum;
        this.serviceName = serviceName;
        this.amount = amount;
        this.date = date;
        this.quota = quota;
        this.cardHolderName = cardHolderName;
        this.date_begin = dateBegin;
        this.isCurrency = isCurrency;
        this.sendStatus = sendStatus;
    }

    public int getStateID() {
        return stateID;
    }

    public void setStateID(int stateID) {
        this.stateID = stateID;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getServiceName() {
        return serviceName;
    }

    public Double getAmount() {
        return amount;
    }

    public Date getDate() {
        return date;
    }


    public Date getDate_begin() {
        return date_begin;
    }

    public Date getDate_end() {
        return date_end;
    }

    public Date getDate_answer() {
        return date_answer;
    }

    /**
     * Maps state ids onto four labels: 1 and 2 give sent, 3 and 5 accepted, and 4 and 6 rejected.
     * State 0 is created while sendStatus is 0 and sent otherwise. Any other id falls out of the
     * switch and also gives created. The same grouping of ids appears in the four choices of
     * appendStatesFilter.
     */
    public String getState() {
        switch (getStateID()) {
            case 0:
                if (getSendStatus() == 0) {
                    return "Создана";
                } else {
                    return "Отправлена";
                }
            case 1:
                return "Отправлена";
            case 2:
                return "Отправлена";
            case 3:
                return "Принята";
            case 4:
                return "Отклонена";
            case 5:
                return "Принята";
            case 6:
                return "Отклонена";
        }
        return "Создана";
    }

    public String getCancel_cause() {
        return cancel_cause;
    }

    public String getQuotaKind() {
        return quotaKind;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public Double getQuota() {
        return quota;
    }

    public int getIsCurrency() {
        return isCurrency;
    }

    /**
     * The state, holder and card clauses add "and" conditions, so they must be appended before
     * appendOrderReportOIL adds ORDER BY. serviceId, bDate, eDate and the client id go in as
     * QueryParams. A RepositoryException is printed and rethrown; other exceptions pass through
     * untouched.
     */
    public static List<PWSRequestOIL> getrequestsOIL(
            final String cardIds,
            final String[] rsStates,
            final String serviceId,
            final Date bDate,
            final Date eDate,
            final PWSUser user,
            final String orderReportOIL
    ) throws Exception {
        try {
            final Query query = PWSUtilities.getQueryRepository().getQuery("requestsOIL");
            // Clauses are appended to this clone, not to the query object the repository returned.
            final Query locQuery = query.clone();
            appendStatesFilter(locQuery, user, rsStates);
            appendHolderFilter(locQuery, user);
            appendCardsFilter(locQuery, cardIds);
            appendOrderReportOIL(locQuery, orderReportOIL);
            return DBMSUtilities.buildListWithUser(locQuery,
                    new QueryParams(serviceId, bDate, eDate, user.getClientId()), new PWSRequestOILBuilderWithUser(), user);
        } catch (final RepositoryException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Empty text or "-1000" adds no card clause, but cards must not be null. Otherwise the
     * comma-separated numbers are cut into chunks of at most 800, and each chunk becomes its own
     * IN list joined by "or". Example: 1,700 cards give splitCount (1700-1)/800 = 2, so three
     * lists of 800, 800 and 100.
     */
    private static void appendCardsFilter(final Query query, final String cards) {
        if (cards.isEmpty() || cards.equals("-1000")) return;
        final String[] list = cards.split(",");
        final int maxCount = 800;
        // index of the last chunk of at most maxCount cards
        int splitCount = (list.length - 1) / maxCount;
        String filter = "";
        for (int i = 0; i <= splitCount; i++) {
            if (!filter.isEmpty()) filter += " or ";
            String cardsForFilter = "";
            // The j < list.length bound cuts the last chunk short.
            for (int j = i * maxCount; j < (i + 1) * maxCount && j < list.length; j++) {
                if (!cardsForFilter.isEmpty()) cardsForFilter += ",";
                // A bad entry throws IllegalArgumentException and aborts the whole lookup before
                // the query runs.
                cardsForFilter += checkCardNumber(list[j]);
            }
            filter += " rs.card_number in (" + cardsForFilter + ") ";
        }
        // The outer parentheses keep the or-joined lists inside a single "and" condition.
        query.addText(" and (" + filter + ") ");

    }

    /**
     * After trimming, accepts only an optional minus sign followed by digits. For example, " 1234
     * " becomes "1234", while "12a" or the empty entry from "1,,2" throws.
     */
    private static String checkCardNumber(final String value) {
        final String number = value.trim();
        if (!number.matches("-?\\d+")) {
            throw new IllegalArgumentException("Invalid card number");
        }
        return number;
    }

    /**
     * Runs the stored query unchanged with the client id as its only parameter; the builder gives
     * every row sendStatus 0.
     */
    public static List<PWSRequestOIL> getRequestsOILtoSend(final PWSUser user) throws Exception {
        try {
            return DBMSUtilities.buildListWithUser(
                    PWSUtilities.getQueryRepository().getQuery("requestsOILtoSend"),
                    new QueryParams(user.getClientId()),
                    new PWSRequestOILtoSendBuilderWithUser(), user);
        } catch (final RepositoryException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same as getRequestsOILtoSend, but also passes the user's cardholder id as a second
     * parameter.
     */
    public static List<PWSRequestOIL> getRequestsOILtoSendOwn(final PWSUser user) throws Exception {
        try {
            return DBMSUtilities.buildListWithUser(
                    PWSUtilities.getQueryRepository().getQuery("requestsOILtoSendOwn"),
                    new QueryParams(user.getClientId(), user.getCardholderId()),
                    new PWSRequestOILtoSendBuilderWithUser(), user);
        } catch (final RepositoryException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    private static class PWSRequestOILBuilderWithUser implements ObjectBuilderWithUser<PWSRequestOIL> {

        @Override
        public PWSRequestOIL buildObject(final ResultSet rs, final PWSUser user) throws Exception {
            // Column send_oc feeds sendStatus, which getState reads when REQUEST_STATE_ID is 0.
            // getDouble returns 0.0 for a SQL NULL, so amount is never null here.
            return new PWSRequestOIL(
                    rs.getString("OIL_REQUEST_ID"),
                    rs.getString("CARD_NUMBER"),
                    getUTFText(rs.getString("SERVICE_NAME"), 0),
                    rs.getDouble("AMOUNT"),
                    rs.getTimestamp("DATE_OF"),
                    DBMSUtilities.checkForNull(rs.getTimestamp("DATE_BEGIN"), rs),
                    DBMSUtilities.checkForNull(rs.getTimestamp("DATE_END"), rs),
                    DBMSUtilities.checkForNull(rs.getTimestamp("DATE_OF_ANSWER"), rs),
                    rs.getInt("REQUEST_STATE_ID"),
                    user.getTransText(rs.getString("CANCEL_CAUSE_NAME")),
                    getUTFText(rs.getString("QUOTA_KIND"), 0),
                    getUTFText(rs.getString("CARD_HOLDER_NAME"), 0),
                    rs.getInt("IS_CURRENCY"),
                    rs.getInt("send_oc")

            );
        }
    }

    private static class PWSRequestOILtoSendBuilderWithUser implements ObjectBuilderWithUser<PWSRequestOIL> {

        @Override
        public PWSRequestOIL buildObject(final ResultSet rs, final PWSUser user) throws Exception {
            // Passes 0 as sendStatus whatever the row holds; a NULL QUOTA becomes 0.0 through
            // getDouble.
            return new PWSRequestOIL(
                    rs.getString("OIL_REQUEST_ID"),
                    rs.getString("CARD_NUMBER"),
                    getUTFText(rs.getString("SERVICE_NAME"), 0),
                    rs.getDouble("AMOUNT"),
                    rs.getTimestamp("DATE_OF"),
                    rs.getDouble("QUOTA"),
                    getUTFText(rs.getString("CARD_HOLDER_NAME"), 0),
                    rs.getDate("date_begin"),
                    rs.getInt("IS_CURRENCY"),
                    0
            );
        }
    }

    /**
     * A null array adds nothing, so rows of every state are returned. Each recognised choice
     * appends its group of conditions joined by "or". Choice 0 is state 0 with send_oc 0; 1 is
     * state 0 with send_oc 1, or states 1 and 2; 2 is states 3 and 5; 3 is states 4 and 6. Other
     * values are ignored. Example: {"2","3"} yields and ( (3) or (5) or (4) or (6) ). An empty
     * array, or one with no recognised value, adds the "request_state_id is null" condition
     * instead.
     */
    private static void appendStatesFilter(final Query query, final PWSUser user, String[] rsStateIds) {
        if (rsStateIds == null)
            return;
        StringBuilder statusFilter = new StringBuilder();

        for (String stateId : rsStateIds
                ) {
            if (stateId.equals("0")) {
                if (statusFilter.length() != 0) {
                    statusFilter.append(" or ");
                }
                statusFilter.append(" (rs.request_state_id = 0 and rs.send_oc = 0) ");
            }
            if (stateId.equals("1")) {
                if (statusFilter.length() != 0) {
                    statusFilter.append(" or ");
                }
                statusFilter.append(" (rs.request_state_id = 0 and rs.send_oc = 1) or (rs.request_state_id = 1)  or (rs.request_state_id = 2) ");
            }
            if (stateId.equals("2")) {
                if (statusFilter.length() != 0) {
                    statusFilter.append(" or ");
                }
                statusFilter.append(" (rs.request_state_id = 3)  or (rs.request_state_id = 5) ");
            }
            if (stateId.equals("3")) {
                if (statusFilter.length() != 0) {
                    statusFilter.append(" or ");
                }
                statusFilter.append(" (rs.request_state_id = 4)  or (rs.request_state_id = 6) ");
            }
        }
        if (statusFilter.length() > 0) {
            // The outer parentheses keep the or-joined groups inside a single "and" condition.
            query.addText(" and ( " + statusFilter.toString() + " )");
        } else {
            query.addText(" and rs.request_state_id is null ");
        }
    }

    /**
     * добавление фильтра по своим картам в запросы клиента
     */
    private static void appendHolderFilter(final Query query, final PWSUser user) {
        if (user.accessOwnCardsOnly())  //добавляем ограничение на выборку только своих карт
            query.addText(" and c.card_holder_id = " + user.getCardholderId() + " ");
    }

    /**
     * Must run last, since it appends ORDER BY after every filter. Choice "1" sorts by card,
     * service, then time. Choice "2" sorts by card, truncated date, service, then time. Any other
     * value puts the truncated date first. A null value throws NullPointerException.
     */
    private static void appendOrderReportOIL(final Query query, final String orderReportOIL) {
        query.addText(" ORDER BY ");
        if (orderReportOIL.equals("1"))
            query.addText("rs.card_number,  ser.service_id,  rs.date_of");
        else if (orderReportOIL.equals("2"))
            query.addText("rs.card_number,  trunc(rs.date_of),  ser.service_id, rs.date_of");
        else query.addText("trunc(rs.date_of),  rs.card_number,  ser.service_id, rs.date_of");
    }

}
