/*
 * Holds one card-and-service row, with balance, quota and bonus figures, read from the
 * purses_on_cards query. getAllCardUser builds the filtered query and its positional parameters,
 * and getCardUser runs them through DBMSUtilities. The private builder turns each ResultSet row
 * into an instance, translating text for the given user. Each instance's BLObject identity joins
 * the card number and the service id with "@", so one card yields one object per service row.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUser;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilderWithUser;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.QueryOrder;
import com.utils.common5.dbms.QueryParam;
import com.utils.common5.dbms.QueryParams;

import java.sql.ResultSet;
import java.util.List;

public class PWSCardUser extends BLObject {

  private String cardNumber;
  private String cardStateName;
  private boolean bonusExists;
  private double bonusSize;
  private double bonusQuota;
  private String cardHolderName;
  /**
   * Boxed, but the builder fills it with ResultSet.getDouble, which gives 0.0 for SQL NULL, so
   * rows read through the builder never leave it null.
   */
  private Double maxConsumption;
  private String petrolTank;
  private boolean mifareExists;
  /**
   * The builder checks this for the value 3, together with blockedByUser, to choose which state
   * label to store in cardStateName.
   */
  private int cardStateNumber;
  private String serviceIDWeb;
  private String serviceName;
  private String serviceUnit;
  private String schemaName;
  private double balance;
  private double balanceQuota;
  private double quota;
  private int quotaType;
  private int quotaKind;
  private int isCurrency;
  private boolean blockedByUser;

  public PWSCardUser(String cardNumber,
                     String cardStateName,
                     boolean bonusExists,
                     double bonusSize,
                     double bonusQuota,
                     String cardHolderName,
                     Double maxConsumption,
                     String petrolTank,
                     boolean mifareExists,
                     int cardStateNumber,
                     String serviceIDWeb,
                     String serviceName,
                     String serviceUnit,
                     String schemaName,
                     double balance,
                     double balanceQuota,
                     double quota,
                     int quotaType,
                     int quotaKind,
                     int isCurrency,
                     boolean blockedByUser
          ) {
    // The identity is card number plus "@" plus service id, for example "1234" and "7" give
    // "1234@7". Two rows for the same card therefore get distinct ids only when their serviceIDWeb
    // values differ.
    super(cardNumber+"@"+serviceIDWeb);
    this.cardNumber = cardNumber;
    this.cardStateName = cardStateName;
    this.bonusExists = bonusExists;
    this.bonusSize = bonusSize;
    this.bonusQuota = bonusQuota;
    this.cardHolderName = cardHolderName;
    this.maxConsumption = maxConsumption;
    this.petrolTank = petrolTank;
    this.mifareExists = mifareExists;
    this.cardStateNumber = cardStateNumber;
    this.serviceIDWeb = serviceIDWeb;
    this.serviceName = serviceName;
    this.serviceUnit = serviceUnit;
    this.schemaName = schemaName;
    this.balance = balance;
    this.balanceQuota = balanceQuota;
    this.quota = quota;
    this.quotaType = quotaType;
    this.quotaKind = quotaKind;
    this.isCurrency = isCurrency;
    this.blockedByUser = blockedByUser;
  }

  public String getCardNumber() {
    return cardNumber;
  }

  public void setCardNumber(String cardNumber) {
    this.cardNumber = cardNumber;
  }

  public String getCardStateName() {
    return cardStateName;
  }

  public void setCardStateName(String cardStateName) {
    this.cardStateName = cardStateName;
  }

  public boolean isBonusExists() {
    return bonusExists;
  }

  public void setBonusExists(boolean bonusExists) {
    this.bonusExists = bonusExists;
  }

  public double getBonusSize() {
    return bonusSize;
  }

  public void setBonusSize(double bonusSize) {
    this.bonusSize = bonusSize;
  }

  public double getBonusQuota() {
    return bonusQuota;
  }

  public void setBonusQuota(double bonusQuota) {
    this.bonusQuota = bonusQuota;
  }

  public String getCardHolderName() {
    return cardHolderName;
  }

  public void setCardHolderName(String cardHolderName) {
    this.cardHolderName = cardHolderName;
  }

  public Double getMaxConsumption() {
    return maxConsumption;
  }

  public void setMaxConsumption(Double maxConsumption) {
    this.maxConsumption = maxConsumption;
  }

  public String getPetrolTank() {
    return petrolTank;
  }

  public void setPetrolTank(String petrolTank) {
    this.petrolTank = petrolTank;
  }

  public boolean getMifareExists() {
    return mifareExists;
  }

  public void setMifareExists(boolean mifareExists) {
    this.mifareExists = mifareExists;
  }

  public int getCardStateNumber() {
    return cardStateNumber;
  }

  public void setCardStateNumber(int cardStateNumber) {
    this.cardStateNumber = cardStateNumber;
  }

  public String getServiceIDWeb() {
    return serviceIDWeb;
  }

  public void setServiceIDWeb(String serviceIDWeb) {
    this.serviceIDWeb = serviceIDWeb;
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

  public String getSchemaName() {
    return schemaName;
  }

  public void setSchemaName(String schemaName) {
    this.schemaName = schemaName;
  }

  public double getBalance() {
    return balance;
  }

  public void setBalance(double balance) {
    this.balance = balance;
  }

  public double getBalanceQuota() {
    return balanceQuota;
  }

  public void setBalanceQuota(double balanceQuota) {
    this.balanceQuota = balanceQuota;
  }

  public double getQuota() {
    return quota;
  }

  public void setQuota(double quota) {
    this.quota = quota;
  }

  public int getQuotaType() {
    return quotaType;
  }

  public void setQuotaType(int quotaType) {
    this.quotaType = quotaType;
  }

  public int getQuotaKind() {
    return quotaKind;
  }

  public void setQuotaKind(int quotaKind) {
    this.quotaKind = quotaKind;
  }

  public int getIsCurrency() {
    return isCurrency;
  }

  public void setIsCurrency(int isCurrency) {
    this.isCurrency = isCurrency;
  }

  public boolean isBlockedByUser() {
    return blockedByUser;
  }

  public void setBlockedByUser(boolean blockedByUser) {
    this.blockedByUser = blockedByUser;
  }

  /**
   * Maps one row of the purses_on_cards result to a PWSCardUser, using the user for translation.
   * The column names must match the query's select list, or getXxx throws SQLException.
   */
  private static class PWSCardUserBuilder implements ObjectBuilderWithUser<PWSCardUser> {

    /**
     * When cardstate_number is 3 and blocked_by_user is true, the state name is the user's
     * translation of the fixed blocked-by-user text. Otherwise it is the translation of the
     * cardstate_name column. Holder name, service name and service unit go through getUTFText
     * rather than translation. Numeric and boolean columns read as 0 or false when NULL.
     */
    public PWSCardUser buildObject(ResultSet rs, PWSUser user) throws Exception {
      return new PWSCardUser(rs.getString("card_number"),
          (rs.getInt("cardstate_number")==3 && rs.getBoolean("blocked_by_user")?
              user.getTransText("Заблокирована пользователем"):
              user.getTransText(rs.getString("cardstate_name"))),
          rs.getBoolean("bonus_exists"),
          rs.getDouble("bonus_size"),
          rs.getDouble("bonus_quota"),
          BLObject.getUTFText(rs.getString("card_holder_name"), 0),
          rs.getDouble("max_consumption"),
          rs.getString("petroltank"),
          rs.getBoolean("mifare_exists"),
          rs.getInt("cardstate_number"),
          rs.getString("service_id_web"),
          BLObject.getUTFText(rs.getString("service_name"), 0),
          BLObject.getUTFText(rs.getString("service_unit"), 0),
          rs.getString("schema_name"),
          rs.getDouble("balance"),
          rs.getDouble("balance_quota"),
          rs.getDouble("quota"),
          rs.getInt("quota_type"),
          rs.getInt("quota_kind"),
          rs.getInt("is_currency"),
          rs.getBoolean("blocked_by_user")
      );
    }

  }

  /**
   * The query and params come from the caller, and each placeholder index in params must match the
   * query. Any sort order must already be set on params.
   */
  public static List<PWSCardUser> getCardUser(PWSUser user, Query filteredQuery, QueryParams params) throws Exception {
    return DBMSUtilities.buildListWithUser(filteredQuery,
        params,
        new PWSCardUser.PWSCardUserBuilder(),
        user);
  }

  /**
   * Lists every purse on the client's cards in the user's language, limited to the user's own
   * cardholder when accessOwnCardsOnly is set.
   */
  public static List<PWSCardUser> getAllCardUser(PWSUser user) throws Exception {
    // провека доступа к счетам
    QueryParams params = new QueryParams(user.getlang_id(), user.getClientId());
    // Counts the positional parameters already bound. It starts at 2 to match the two values given
    // to the QueryParams constructor, so the next one added is index 3.
    int maxIndex = 2;

    FilterQuery filteredQuery = new FilterQuery("purses_on_cards");
    // For own-cards-only users, a c.card_holder_id = ? criterion is added, and its value, the
    // user's cardholder id, is bound at index maxIndex + 1, which is 3.
    if (user.accessOwnCardsOnly()) {
      filteredQuery.addCriterion("c.card_holder_id", FilterQuery.Operator.EQ, "?");
      String filterStr = user.getCardholderId();
      com.utils.common5.dbms.QueryParam param = new com.utils.common5.dbms.QueryParam(maxIndex+1, filterStr);
      // Kept in step with the parameter just added, so any later criterion would bind at 4 rather
      // than reuse 3.
      maxIndex++;
      params.add(param);
    }
    // Sorting by card number and then service id keeps each card's purses together in a stable
    // order.
    QueryOrder queryOrder = new QueryOrder("c.card_number, p.service_id_web");
    params.setOrder(queryOrder);

    return getCardUser(user, filteredQuery.getFilterQuery(), params);
  }

}
