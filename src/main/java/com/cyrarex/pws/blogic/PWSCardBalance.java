/*
 * Builds balance rows for a period, either one row per card and service or one row per service
 * summed over the selected cards. Both public methods clone a repository query and splice a
 * card-number filter into its text with applyCardsFilter. They then bind the period, client id, an
 * access flag and the cardholder id, and map rows with their own builder. The sum builder leaves
 * the card fields blank and the grouping and count at zero. Repository failures are logged and
 * rethrown.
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PWSCardBalance extends BLObject {
    private static Log log = LogFactory.getLog(PWSCardBalance.class);
    private String cardNum;
    private String cardHolder;
    private String serviceName;
    private Double crdGrouping;
    private Double serviceCount;
    private Double inBalance;
    private Double outBalance;
    private Double served;
    private Double notRelizedRecharge;
    private Double notRelizedDebit;
    private Double recharge;
    private Double debit;

    /**
     * Kept as the int column value rather than a boolean; isCurrency() returns it unchanged.
     */
    private int isCurrency;

    /**
     * isCurrency sits between served and notRelizedRecharge in this signature, so both builders
     * must pass their arguments in exactly this order.
     */
    public PWSCardBalance (String cardNum, String cardHolder, String serviceName,
                           Double crdGrouping, Double serviceCount, Double inBalance, Double outBalance, Double served, int isCurrency, Double notRelizedRecharge,
                            Double notRelizedDebit, Double recharge, Double debit) {
        this.cardNum = cardNum;
        this.cardHolder = cardHolder;
        this.serviceName = serviceName;
        this.crdGrouping = crdGrouping;
        this.serviceCount = serviceCount;
        this.inBalance = inBalance;
        this.outBalance = outBalance;
        this.served = served;
        this.isCurrency = isCurrency;
        this.notRelizedRecharge = notRelizedRecharge;
        this.notRelizedDebit = notRelizedDebit;
        this.debit = debit;
        this.recharge = recharge;
    }

    public Double getRecharge() {
        return recharge;
    }

    public void setRecharge(Double recharge) {
        this.recharge = recharge;
    }

    public Double getDebit() {
        return debit;
    }

    public void setDebit(Double debit) {
        this.debit = debit;
    }

    public Double getNotRelizedDebit() {
        return notRelizedDebit;
    }

    public void setNotRelizedDebit(Double notRelizedDebit) {
        this.notRelizedDebit = notRelizedDebit;
    }

    public Double getNotRelizedRecharge() {
        return notRelizedRecharge;
    }

    public void setNotRelizedRecharge(Double notRelizedRecharge) {
        this.notRelizedRecharge = notRelizedRecharge;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public String getServiceName() {
        return serviceName;
    }

    public Double getCrdGrouping() {
        return crdGrouping;
    }

    public Double getServiceCount() {
        return serviceCount;
    }

    public Double getInBalance() {
        return inBalance;
    }

    public Double getOutBalance() {
        return outBalance;
    }

    public Double getServed() {
        return served;
    }

    public int isCurrency() {
        return isCurrency;
    }

    public static List<PWSCardBalance> getPWSCardBalance (String cardIds, Date bDate, Date eDate, PWSUser user) throws Exception {
        try {
            Query query = PWSUtilities.getQueryRepository().getQuery("cardBalanceSimple");
            // Edits a clone, not the repository's query, so the ##CARD_FILTER placeholder survives
            // for later calls; without the clone, the first call's filter would stay in every
            // later one.
            Query locQuery = query.clone();

            applyCardsFilter(locQuery, cardIds);

            // 0 when the user may see only their own cards, otherwise 1. It is bound fourth, after
            // the period and client id and before the cardholder id.
            Integer aFullAccess = user.accessOwnCardsOnly() ? 0 : 1;

            QueryParams params = new QueryParams(bDate, eDate, user.getClientId(), aFullAccess, user.getCardholderId());

            return DBMSUtilities.buildListWithUser(locQuery, params, new PWSCardBalanceBuilderWithUser(), user);
        }
        catch (RepositoryException e) {
            log.error(e);
            throw e;
        }
    }

    // Splits the card list into "in (...)" groups of at most maxCount entries joined by "or"
    private static void applyCardsFilter(Query query, String cards) {
        // An empty string removes the placeholder, so no card restriction is added; cards must not
        // be null, or isEmpty throws.
        if (cards.isEmpty()) {
            // The whole query text is upper-cased before the replace, so the placeholder matches
            // in any letter case. The filter inserted afterwards keeps its own case, so card
            // numbers are compared as given.
            query.setText(query.getText().toUpperCase().replace("##CARD_FILTER", ""));
        }
        else {
            String[] list = cards.split(",");
            int maxCount = 800;
            // Number of extra groups. For 1700 cards, (1700 - 1) / 800 = 2, so the loop builds
            // three groups of 800, 800 and 100; exactly 800 cards give 0 and a single group.
            int splitCount = (list.length - 1) / maxCount;

            String filter = "";
            for (int i = 0; i <= splitCount; i++) {
                if (!filter.isEmpty()) {
                    filter += " or ";
                }
                String cardsForFilter = "";
                for (int j = i * maxCount; j < (i + 1) * maxCount; j++) {
                    // The last group is usually short, so indexes past the end of the array are
                    // skipped.
                    if (j < list.length) {
                        if (!cardsForFilter.isEmpty()) {
                            cardsForFilter += ",";
                        }
                        cardsForFilter += toSqlLiteral(list[j]);
                    }
                }
                filter += " crd.card_number in (" + cardsForFilter + ") ";
            }
            // Parentheses keep the or-joined groups together under the leading and, for example
            // and ( crd.card_number in ('A','B') or crd.card_number in ('C') ).
            query.setText(query.getText().toUpperCase().replace("##CARD_FILTER", " and (" + filter + ") "));
        }
    }

    /**
     * Trims the value, drops one pair of surrounding single quotes if present and doubles any
     * quote left inside. So A1 and 'A1' both become 'A1', and O'K becomes 'O''K'.
     */
    private static String toSqlLiteral(String value) {
        String v = value.trim();
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
            v = v.substring(1, v.length() - 1);
        }
        return "'" + v.replace("'", "''") + "'";
    }

    private static class PWSCardBalanceBuilderWithUser implements ObjectBuilderWithUser<PWSCardBalance> {

        public PWSCardBalance buildObject(ResultSet row, PWSUser user) throws java.lang.Exception {
            // Plain getDouble and getInt turn SQL NULL into 0.0 or 0, as JDBC defines, so none of
            // the numeric fields built here are null; the served amount comes from the SERVED_C
            // column.
            return new PWSCardBalance(   row.getString("card_number")
                    , getUTFText(row.getString("card_holder_name"), 0)
                    , getUTFText(row.getString("service_name"), 0)
                    , row.getDouble("crd_grouping")
                    , row.getDouble("service_count")
                    , row.getDouble("in_balance")
                    , row.getDouble("out_balance")
                    , row.getDouble("SERVED_C")
                    , row.getInt("is_currency")
                    , row.getDouble("not_relized_recharge")
                    , row.getDouble("not_relized_debit")
                    , row.getDouble("recharge")
                    , row.getDouble("debit")
            );
        }
    }

    /**
     * Same steps as getPWSCardBalance, but with the cardBalanceServiceSum query and a builder for
     * summed rows; computing the access flag before the filter does not change the result.
     */
    public static List<PWSCardBalance> getPWSCardBalanceServiceSum (String cardIds, Date bDate, Date eDate, PWSUser user) throws Exception {
        try {
            Query query = PWSUtilities.getQueryRepository().getQuery("cardBalanceServiceSum");
            Query locQuery = query.clone();

            Integer aFullAccess = user.accessOwnCardsOnly() ? 0 : 1;

            applyCardsFilter(locQuery, cardIds);

            return DBMSUtilities.buildListWithUser(locQuery
                    , new QueryParams(bDate, eDate, user.getClientId(), aFullAccess, user.getCardholderId())
                    , new PWSCardBalanceServiceSumBuilder(), user);
        }
        catch (RepositoryException e) {
            log.error(e);
            throw e;
        }
    }

    private static class PWSCardBalanceServiceSumBuilder implements ObjectBuilderWithUser<PWSCardBalance> {

        public PWSCardBalance buildObject(ResultSet row, PWSUser user) throws java.lang.Exception {
            // Summed rows carry no card, so the card number and holder are empty strings and the
            // grouping and service count are 0.0.
            return new PWSCardBalance("", "", getUTFText(row.getString("service_name"), 0)
                    , 0.00, 0.00
                    , row.getDouble("in_balance")
                    , row.getDouble("out_balance")
                    , row.getDouble("SERVED_C")
                    , row.getInt("is_currency")
                    , row.getDouble("not_relized_recharge")
                    , row.getDouble("not_relized_debit")
                    , row.getDouble("recharge")
                    , row.getDouble("debit")
            );
        }
    }

}
