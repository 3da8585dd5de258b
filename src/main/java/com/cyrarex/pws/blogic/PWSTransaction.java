/*
 * Loads card transactions and their totals for a web user, building each report query from a named
 * query in the repository. Every public method takes the named query, clones it and appends SQL
 * text in a fixed order: transaction-type and access filters, then the card filter, then ORDER BY
 * or GROUP BY. It then runs the query through DBMSUtilities with positional parameters and a row
 * builder. Detail reports become PWSTransaction objects; sums and card totals become maps keyed by
 * field name. The appended filters start with " and", so each named query must end in an open
 * WHERE clause.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilder;
import com.utils.common5.dbms.ObjectBuilderWithUser;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.QueryParams;
import com.utils.common5.dbms.RepositoryException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Read-only report row for one transaction, with the id passed to BLObject and the remaining
 * columns copied as given; only posAddress has a setter.
 */
public class PWSTransaction extends BLObject {
    private static Log log = LogFactory.getLog(PWSTransaction.class);
    private String posName;
    private int terminalNum;
    private String cardNum;
    private String cardHolder;
    private Date date;
    private String serviceName;
    private String currencyName;
    private double amount;
    private double costOnPos;
    private double costClient;
    private double priceOnPos;
    private double priceClient;
    private double deltaPrice;
    private double deltaCost;
    private String schema;
    private String type;
    private int trnTypeId;
    private String lnrDiscount;
    /**
     * The Double fields are filled from ResultSet.getDouble, so an SQL NULL arrives here as 0.0
     * rather than null.
     */
    private Double trnBonus;
    private Double currentBonus;
    private Double trnRBonus;
    private Double trnCashPay;
    private Double overPetrolTank;
    private Double odometr;
    /**
     * Display text for the odometer: either the number or a translated "no data" label chosen by
     * the builder.
     */
    private String odometerString;
    private String comment;
    /**
     * Integer flag copied from the is_currency column; the same column also appears in the grouped
     * total queries.
     */
    private int isCurrency;
    private String rfidNum;
    private String vehicleNumber;
    private String vehicleName;
    private String petroltank;
    private String posAddress;


    /**
     * Stores every argument unchanged; argument order matches the column order used by
     * PWSTransactionBuilderWithUser, so both must change together.
     */
    public PWSTransaction(String id,
                          String posName,
                          int terminalNum,
                          String cardNum,
                          String cardHolder,
                          Date date,
                          String serviceName,
                          String currencyName,
                          double amount,
                          double costOnPos,
                          double costClient,
                          double priceOnPos,
                          double priceClient,
                          double deltaPrice,
                          double deltaCost,
                          String schema,
                          String type,
                          int trnTypeId,
                          String lnrDiscount,
                          Double trnBonus,
                          Double currentBonus,
                          Double trnRBonus,
                          Double trnCashPay,
                          Double overPetrolTank,
                          Double odometr,
                          String odometerString,
                          String comment,
                          int isCurrency,
                          String rfidNum,
                          String vehicleNumber,
                          String vehicleName,
                          String petroltank,
                          String posAddress) {
        super(id);
        this.posName = posName;
        this.terminalNum = terminalNum;
        this.cardNum = cardNum;
        this.cardHolder = cardHolder;
        this.date = date;
        this.serviceName = serviceName;
        this.currencyName = currencyName;
        this.amount = amount;
        this.costOnPos = costOnPos;
        this.costClient = costClient;
        this.priceOnPos = priceOnPos;
        this.priceClient = priceClient;
        this.deltaPrice = deltaPrice;
        this.deltaCost = deltaCost;
        this.schema = schema;
        this.type = type;
        this.trnTypeId = trnTypeId;
        this.lnrDiscount = lnrDiscount;
        this.trnBonus = trnBonus;
        this.currentBonus = currentBonus;
        this.trnRBonus = trnRBonus;
        this.trnCashPay = trnCashPay;
        this.overPetrolTank = overPetrolTank;
        this.odometr = odometr;
        this.odometerString = odometerString;
        this.comment = comment;
        this.isCurrency = isCurrency;
        this.rfidNum = rfidNum;
        this.vehicleNumber = vehicleNumber;
        this.vehicleName = vehicleName;
        this.petroltank = petroltank;
        this.posAddress = posAddress;
    }

    public String getPosName() {
        return posName;
    }

    public int getTerminalNum() {
        return terminalNum;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public Date getDate() {
        return date;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public double getAmount() {
        return amount;
    }

    public double getCostOnPos() {
        return costOnPos;
    }

    public double getCostClient() {
        return costClient;
    }

    public double getPriceOnPos() {
        return priceOnPos;
    }

    public double getPriceClient() {
        return priceClient;
    }

    public double getDeltaPrice() {
        return deltaPrice;
    }

    public double getDeltaCost() {
        return deltaCost;
    }

    public String getSchema() {
        return schema;
    }

    public String getType() {
        return type;
    }

    public String getLnrDiscount() {
        return lnrDiscount;
    }

    public Double getTrnBonus() {
        return trnBonus;
    }

    public Double getCurrentBonus() {
        return currentBonus;
    }

    public Double getTrnRBonus() {
        return trnRBonus;
    }

    public Double getTrnCashPay() {
        return trnCashPay;
    }

    public Double getOverPetrolTank() {
        return overPetrolTank;
    }

    public Double getOdometr() {
        return odometr;
    }

    public String getOdometerString() {
        return odometerString;
    }

    public String getComment() {
        return comment;
    }

    public int getIsCurrency() {
        return isCurrency;
    }

    public String getRfidNum() {
        return rfidNum;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getPetroltank() {
        return petroltank;
    }

    public String getPosAddress() {
        return posAddress;
    }

    public void setPosAddress(String posAddress) {
        this.posAddress = posAddress;
    }

    public int getTrnTypeId() {
        return trnTypeId;
    }

    /**
     * Returns detailed transactions for the user's client and emitent between bDate and eDate.
     * showIBS swaps in a different named query, and orderReport picks the sort key. cardIds is a
     * comma-separated list, or empty or "-1000" for no card filter.
     */
    public static List<PWSTransaction> getTransactions(
            String cardIds,
            String[] trTypeIds,
            String trTypeIdsReq,
            String serviceId,
            String posId,
            Date bDate,
            Date eDate,
            String currencyId,
            PWSUser user,
            String orderReport, Boolean showIBS)
            throws Exception {
        try {
            String queryName = "transactions";
            if (showIBS) {
                queryName = "ibsTransactions";
            }
            Query query = PWSUtilities.getQueryRepository().getQuery(queryName);
            // The SQL text is appended to a clone, not to the query taken from the repository.
            Query locQuery = query.clone();
            // Order matters: the " and" filters must follow the base WHERE text, and
            // applyOrderReport must come last because it adds the ORDER BY clause.
            applyReportParams(locQuery, user, trTypeIds, trTypeIdsReq);
            applyCardsFilter(locQuery, cardIds);
            applyOrderReport(locQuery, orderReport);
            // Parameters are passed positionally in this fixed order, with the language id twice,
            // so a change here must match the named query's placeholders.
            return DBMSUtilities.buildListWithUser(
                    locQuery,
                    new QueryParams(
                            user.getlang_id(),
                            user.getlang_id(),
                            serviceId,
                            posId,
                            bDate,
                            eDate,
                            currencyId,
                            user.getClientId(),
                            user.getEmtId(),
                            user.isShowHiddenPosTrn()),
                    new PWSTransactionBuilderWithUser(),
                    user);
        } catch (RepositoryException e) {
            // Only RepositoryException is printed before being rethrown; other exceptions, such as
            // a failing clone, propagate without the trace.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Transaction list for the lnr queries. There is no transaction-type or currency filter, and
     * the parameter list is shorter: no language or emitent id.
     */
    public static List<PWSTransaction> getLnrTransactions(
            String cardIds,
            String serviceId,
            String posId,
            Date bDate,
            Date eDate,
            PWSUser user,
            String orderReport, Boolean showIBS)
            throws Exception {
        try {
            String queryName = "lnrTransactions";
            if (showIBS) {
                queryName = "lnrTransactions_ibs";
            }
            Query query = PWSUtilities.getQueryRepository().getQuery(queryName);
            Query locQuery = query.clone();
            // Passing "NONE" skips the transaction-type clause, so only the access-type filter is
            // added.
            applyReportParams(locQuery, user, null, "NONE");
            applyCardsFilter(locQuery, cardIds);
            applyOrderReport(locQuery, orderReport);
            return DBMSUtilities.buildListWithUser(
                    locQuery,
                    new QueryParams(
                            serviceId,
                            posId,
                            bDate,
                            eDate,
                            user.getClientId(),
                            user.isShowHiddenPosTrn()),
                    new PWSTransactionBuilderWithUser(),
                    user);
        } catch (RepositoryException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns per-service totals as maps built by PWSTransactionServiceSumBuilder, grouped by
     * service, or by service and goods code when showIBS is set.
     */
    public static List<Map> getTransactionsServiceSum(String cardIds,
                                                      String[] trTypeIds,
                                                      String trTypeIdsReq,
                                                      String serviceId,
                                                      String posId,
                                                      Date bDate,
                                                      Date eDate,
                                                      String currencyId,
                                                      PWSUser user,
                                                      Boolean showIBS) throws RepositoryException, CloneNotSupportedException {
        try {
            String queryName = "transactionsServiceSum";
            if (showIBS) {
                queryName = "transactWithIBSServiceSum";
            }
            Query query = PWSUtilities.getQueryRepository().getQuery(queryName);
            Query locQuery = query.clone();
            applyReportParams(locQuery, user, trTypeIds, trTypeIdsReq);
            applyCardsFilter(locQuery, cardIds);
            // The GROUP BY is appended after the filters and must list every non-aggregated column
            // the named query selects. The IBS variant also groups and orders by the goods name.
            if (showIBS) {
                locQuery.addText("GROUP  BY ibs.gdscode, ser.service_name, ser.service_id, ser.is_currency, ibs.gdsname order by ser.SERVICE_ID,ibs.gdsname");
            } else {
                locQuery.addText("GROUP BY SER.SERVICE_ID, SER.SERVICE_NAME, ser.is_currency order by ser.SERVICE_ID");
            }
            // Uses the plain builder without the user, unlike the detail lists, so no names are
            // translated here.
            return DBMSUtilities.buildList(
                    locQuery,
                    new QueryParams(
                            serviceId,
                            posId,
                            bDate,
                            eDate,
                            currencyId,
                            user.getClientId(),
                            user.getEmtId(),
                            user.isShowHiddenPosTrn())
                    , new PWSTransactionServiceSumBuilder()
            );
        } catch (RepositoryException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The lnr counterpart of getTransactionsServiceSum, with no transaction-type filter and
     * without the currency and emitent parameters.
     */
    public static List<Map> getLnrTransactionsServiceSum(String cardIds,
                                                         String serviceId,
                                                         String posId,
                                                         Date bDate,
                                                         Date eDate,
                                                         PWSUser user, Boolean showIBS) throws RepositoryException, CloneNotSupportedException {

        try {

            String queryName = "lnrTransactionsServiceSum";
            if (showIBS) {
                queryName = "lnrTransactWithIBSServiceSum";
            }
            Query query = PWSUtilities.getQueryRepository().getQuery(queryName);
            Query locQuery = query.clone();
            applyReportParams(locQuery, user, null, "NONE");
            applyCardsFilter(locQuery, cardIds);
            if (showIBS) {
                locQuery.addText("GROUP  BY ibs.gdscode, ser.service_name, ser.service_id, ser.is_currency, ibs.gdsname order by ser.SERVICE_ID,ibs.gdsname");
            } else {
                locQuery.addText("GROUP BY SER.SERVICE_ID, SER.SERVICE_NAME, ser.is_currency order by ser.SERVICE_ID");
            }
            return DBMSUtilities.buildList(
                    locQuery,
                    new QueryParams(
                            serviceId,
                            posId,
                            bDate,
                            eDate,
                            user.getClientId(),
                            user.isShowHiddenPosTrn())
                    , new PWSTransactionServiceSumBuilder()
            );
        } catch (RepositoryException e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Per-card, per-service totals, ordered by card number and then service, built into maps by
     * PWSTransactionCardTotalBuilder. The language id is the first parameter here.
     */
    public static List<Map> getOCTransactionsCardTotal(String[] trTypeIds,
                                                       String trTypeIdsReq,
                                                       String serviceId,
                                                       String posId,
                                                       Date bDate,
                                                       Date eDate,
                                                       String currencyId,
                                                       PWSUser user, String cardIds) throws RepositoryException, CloneNotSupportedException {
        try {
            Query query = PWSUtilities.getQueryRepository().getQuery("ocTransactionsCardTotal");
            Query locQuery = query.clone();
            applyReportParams(locQuery, user, trTypeIds, trTypeIdsReq);
            applyCardsFilter(locQuery, cardIds);
            // Also groups on c.is_vc_card, which the lnr card-total query below does not.
            locQuery.addText("\t GROUP BY c.is_vc_card,T.CARD_NUMBER, SER.SERVICE_ID,SER.SERVICE_NAME, SER.IS_CURRENCY  ORDER BY T.CARD_NUMBER, SER.SERVICE_ID");
            return DBMSUtilities.buildList(
                    locQuery,
                    new QueryParams(
                            user.getlang_id(),
                            serviceId,
                            posId,
                            bDate,
                            eDate,
                            currencyId,
                            user.getClientId(),
                            user.getEmtId(),
                            user.isShowHiddenPosTrn())
                    , new PWSTransactionCardTotalBuilder()

            );
        } catch (RepositoryException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Card totals for the lnr queries, with no transaction-type filter and the shorter six-value
     * parameter list.
     */
    public static List<Map> getLnrTransactionsCardTotal(String serviceId,
                                                        String posId,
                                                        Date bDate,
                                                        Date eDate,
                                                        PWSUser user, String cardIds) throws RepositoryException, CloneNotSupportedException {
        try {
            Query query = PWSUtilities.getQueryRepository().getQuery("lnrTransactionsCardTotal");
            Query locQuery = query.clone();
            applyReportParams(locQuery, user, null, "NONE");
            applyCardsFilter(locQuery, cardIds);
            locQuery.addText("\t GROUP BY T.CARD_NUMBER, SER.SERVICE_ID,SER.SERVICE_NAME, SER.IS_CURRENCY  ORDER BY T.CARD_NUMBER, SER.SERVICE_ID");
            return DBMSUtilities.buildList(
                    locQuery,
                    new QueryParams(
                            serviceId,
                            posId,
                            bDate,
                            eDate,
                            user.getClientId(),
                            user.isShowHiddenPosTrn())
                    , new PWSTransactionCardTotalBuilder()

            );
        } catch (RepositoryException e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Adds a card_number filter unless cards is empty or equals "-1000". Each entry is checked by
     * numericLiteral before being inlined into the SQL.
     */
    private static void applyCardsFilter(Query query, String cards) {
        if (!((cards.isEmpty()) || (cards.equals("-1000")))) {
            String[] list = cards.split(",");
            // cards are split into chunks of maxCount, each in its own IN list, joined with OR
            int maxCount = 800;
            // Number of chunks, rounded up. For example, 1700 cards give ceil(1700/800) = 3 chunks
            // covering indexes 0–799, 800–1599 and 1600–1699.
            int splitCount = (int) Math.ceil((double) list.length / maxCount);
            String filter = "";
            for (int i = 0; i < splitCount; i++) {
                String cardsForFilter = "";
                if (!filter.isEmpty()) {
                    filter += " or ";
                }
                // The inner loop stops at the chunk end or at the list end, whichever comes first,
                // so the last chunk may be short.
                for (int j = i * maxCount; j < (i + 1) * maxCount && j < list.length; j++) {
                    if (!cardsForFilter.isEmpty()) {
                        cardsForFilter += ",";
                    }
                    cardsForFilter += numericLiteral(list[j]);
                }
                filter += " t.card_number in (" + cardsForFilter + ") ";
            }
            // The OR-ed IN lists are wrapped in parentheses so they bind as a single condition
            // among the AND-ed filters.
            query.addText(" and (" + filter + ") ");
        }
    }

    /**
     * Returns the trimmed value if it is an optional minus sign followed by digits, for example "
     * 42 " becomes "42". Anything else, such as "4a" or an empty string, throws
     * IllegalArgumentException, which aborts the whole report call.
     */
    private static String numericLiteral(String value) {
        String v = value.trim();
        if (!v.matches("-?\\d+")) {
            throw new IllegalArgumentException("Invalid numeric value: " + value);
        }
        return v;
    }

    /**
     * Appends the transaction-type filter and the cardholder restriction. trTypeIdsReq equal to
     * "NONE" skips the type filter. A null trTypeIdsReq yields IN (null), which matches no rows.
     * Otherwise trTypeIds is turned into a comma list.
     */
    private static void applyReportParams(
            Query query,
            PWSUser user,
            String[] trTypeIds,
            String trTypeIdsReq) {
        String trTypesStr = "";

        if (trTypeIdsReq != "NONE") {
            if (trTypeIdsReq == null) {
                trTypesStr = "null";
            } else {
                if (trTypeIds != null) {
                    // Null entries become the literal null and the others are checked as numbers.
                    // For example, {"1", null, "3"} gives "1,null,3," before the trailing comma is
                    // cut.
                    for (String trTypeId : trTypeIds)
                        trTypesStr += (trTypeId == null ? "null" : numericLiteral(trTypeId)) + ",";
                    // An empty array leaves the string empty, so "null" is used instead to keep
                    // the IN list valid.
                    if (trTypesStr.length() > 0) {
                        trTypesStr = trTypesStr.substring(0, trTypesStr.length() - 1);
                    } else {
                        trTypesStr = "null";
                    }
                }
            }

            // With type groups, the ids are matched against tt.group_id through a subquery. The
            // Oracle (+) outer join and NVL(..., 1) keep types that have no emitent row, counting
            // them as visible.
            if (user.isUseTrnTypeGroup())
                query.addText(" and t.trntype_number in " +
                        "(select tt.trntype_number from v_pws_trntype tt, v_pws_trntype_emitent tte where " +
                        " NVL(tte.IsVisible, 1) = 1 and " +
                        "   tte.emitent_id_web(+) = " + user.getEmtId() + " and " +
                        "   tte.trntype_number(+) = tt.trntype_number AND tt.group_id IN (" + trTypesStr + "))");
            else
                query.addText(" and t.trntype_number in (" + trTypesStr + ")");
        }


        // CARDS_AND_ACCOUNT also lets through rows with no card number, while CARDS_ONLY requires
        // the user's cardholder. Any other access type adds no restriction.
        if (user.getAccessType() == PWSUser.AccessType.CARDS_AND_ACCOUNT) {
            query.addText(" and (c.card_holder_id = " + user.getCardholderId() + " or t.card_number IS NULL)");
        } else if (user.getAccessType() == PWSUser.AccessType.CARDS_ONLY) {
            query.addText(" and c.card_holder_id = " + user.getCardholderId());
        }
    }

    /**
     * Appends ORDER BY with a key chosen by code: "1" card then date, "2" date then card, "3"
     * vehicle number, "4" vehicle name, "5" rfid, each of the last three followed by card.
     * orderReport must be non-null.
     */
    private static void applyOrderReport(
            Query query,
            String orderReport) {
        query.addText("\t\t\tORDER BY ");
        if (orderReport.equals("1")) {
            query.addText("t.card_number,\n" +
                    "\t\t\t\t\t t.date_of");
        } else if (orderReport.equals("2")) {
            query.addText("t.date_of,\n" +
                    "\t\t\t\t\t t.card_number");
        } else if (orderReport.equals("3")) {
            query.addText("pmc.vehicle_number,\n" +
                    "\t\t\t\t\t t.card_number");
        } else if (orderReport.equals("4")) {
            query.addText("pmc.vehicle_name,\n" +
                    "\t\t\t\t\t t.card_number");
        } else if (orderReport.equals("5")) {
            query.addText("t.rfid_num,\n" +
                    "\t\t\t\t\t t.card_number");
        }
    }

    /**
     * Maps one detail row to a PWSTransaction, using the user to translate labels and transaction
     * type names.
     */
    private static class PWSTransactionBuilderWithUser implements ObjectBuilderWithUser<PWSTransaction> {
        public PWSTransaction buildObject(ResultSet rs, PWSUser user) throws Exception {
            String vPosName = BLObject.getUTFText(rs.getString("pos_name"), 0);
            // Terminal number 0 replaces the POS name with one translated label. Otherwise
            // pos_num_web of -1 replaces it with another, and any other value keeps the stored
            // name.
            if (rs.getInt("terminal_num") == 0) {
                vPosName = user.getTransText("ОЦ");
            } else if (rs.getInt("pos_num_web") == -1) {
                vPosName = user.getTransText("ТО не определена");
            }
            // getDouble returns 0 for SQL NULL, so both a missing and a zero odometer keep the
            // translated "no data" text; any other value is shown as its decimal string.
            String vOdometrStr = user.getTransText("Нет данных");
            Double vOdometrDb = rs.getDouble("odometr");
            if (vOdometrDb != null && vOdometrDb != 0) {
                vOdometrStr = String.valueOf(vOdometrDb);
            }
            user.isShowOdometr();
            user.isLnr();
            return new PWSTransaction(
                    rs.getString("trn_guid"),
                    vPosName,
                    rs.getInt("terminal_num"),
                    rs.getString("card_number"),
                    rs.getString("card_holder"),
                    rs.getTimestamp("date_of"),
                    BLObject.getUTFText(rs.getString("service_name"), 0),
                    BLObject.getUTFText(rs.getString("currency_name"), 0),
                    rs.getDouble("amount"),
                    rs.getDouble("cost_on_pos"),
                    rs.getDouble("cost_client"),
                    rs.getDouble("price_on_pos"),
                    rs.getDouble("price_client"),
                    rs.getDouble("delta_price"),
                    rs.getDouble("delta_cost"),
                    rs.getString("schema_name"),
                    user.getTransText(rs.getString("trntype_name")),
                    rs.getInt("trntype_number"),
                    rs.getString("lnr_discount") + user.getTransText(rs.getString("DISCOUNT_TYPE_STR")),
                    rs.getDouble("trn_bonus"),
                    rs.getDouble("current_bonus"),
                    rs.getDouble("trn_rbonus"),
                    rs.getDouble("trn_cashpay"),
                    rs.getDouble("over_petroltank"),
                    rs.getDouble("odometr"),
                    vOdometrStr,
                    BLObject.getUTFText(rs.getString("trn_comm"), 0),
                    rs.getInt("is_currency"),
                    rs.getString("rfid_num"),
                    BLObject.getUTFText(rs.getString("vehicle_number"), 0),
                    BLObject.getUTFText(rs.getString("vehicle_name"), 0),
                    rs.getString("petroltank"),
                    BLObject.getUTFText(rs.getString("pos_address"), 0)
            );
        }
    }

    /**
     * Builds a map with the keys serviceName, amount, costOnPos, costClient, deltaCost and
     * isCurrency from a grouped service-sum row.
     */
    private static class PWSTransactionServiceSumBuilder implements ObjectBuilder<Map> {
        public Map buildObject(ResultSet rs)
                throws SQLException, RepositoryException {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("serviceName", BLObject.getUTFText(rs.getString("service_name"), 0));
            map.put("amount", rs.getDouble("amount"));
            map.put("costOnPos", rs.getDouble("cost_on_pos"));
            map.put("costClient", rs.getDouble("cost_client"));
            map.put("deltaCost", rs.getDouble("delta_cost"));
            map.put("isCurrency", rs.getInt("is_currency"));
            return map;
        }
    }

    /**
     * Builds a map with only the four numeric totals, and no service name or currency flag.
     */
    private static class PWSTransactionServiceTotalBuilder implements ObjectBuilder<Map> {
        public Map buildObject(ResultSet rs)
                throws SQLException {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("amount", rs.getDouble("amount"));
            map.put("costOnPos", rs.getDouble("cost_on_pos"));
            map.put("costClient", rs.getDouble("cost_client"));
            map.put("deltaCost", rs.getDouble("delta_cost"));
            return map;
        }
    }

    /**
     * Like the service-sum builder, but adds the card number under "cardNum". JDBC column lookup
     * ignores case, so the upper-case labels match the query's columns.
     */
    private static class PWSTransactionCardTotalBuilder implements ObjectBuilder<Map> {
        public Map buildObject(ResultSet rs)
                throws SQLException, RepositoryException {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cardNum", rs.getString("CARD_NUMBER"));
            map.put("serviceName", BLObject.getUTFText(rs.getString("SERVICE_NAME"), 0));
            map.put("amount", rs.getDouble("AMOUNT"));
            map.put("costOnPos", rs.getDouble("COST_ON_POS"));
            map.put("costClient", rs.getDouble("COST_CLIENT"));
            map.put("deltaCost", rs.getDouble("DELTA_COST"));
            map.put("isCurrency", rs.getInt("IS_CURRENCY"));
            return map;
        }

    }
}
