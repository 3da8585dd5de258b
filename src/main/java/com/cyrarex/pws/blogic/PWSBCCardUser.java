/*
 * Describes one card together with one of its lnr types, carrying card state, holder, service,
 * balance and bonus figures. getAllBCCardUser builds a filtered purses_on_cards_bc query with
 * language and client id, narrows it to the user's own cardholder when the user may see only own
 * cards, orders it, and passes it to getBCCardUser, which maps each row through PWSBCCardBuilder.
 * Objects come only from that builder, since the constructor is private.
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
import java.util.Date;
import java.util.List;

public class PWSBCCardUser extends BLObject {
	private String cardNumber;
	private String cardStateName;
	private int cardStateNumber;
	private String cardHolderName;
	private String serviceName;
	private String serviceUnit;
	private double balance;
	private double balanceQuota;
	private int lnrTypesId;
	private String lnrTypesName;
	/**
	 * Boxed, but filled with getDouble, so a NULL bonus or discount column arrives as 0, not null.
	 */
	private Double currentBonus;
    private Double maxBonus;
    private Double oldBonus;
    private Double discountPercent;
    /**
     * From getTimestamp, so it is null when expiry_date is NULL.
     */
    private Date expiryDate;

    /**
     * The key handed to BLObject joins card number and lnr type id with '@', so card A1 with type
     * 3 gives A1@3, keeping one card's rows for different types apart.
     */
    private PWSBCCardUser(String cardNumber, String cardStateName, int cardStateNumber, String cardHolderName, String serviceName, String serviceUnit, double balance,  double balanceQuota, int lnrTypesId, String lnrTypesName, Double currentBonus, Double maxBonus, Double oldBonus, Double discountPercent, Date expiryDate) {
		super (cardNumber+"@"+lnrTypesId);
		this.cardNumber = cardNumber;
		this.cardStateName = cardStateName;
		this.cardStateNumber = cardStateNumber;
		this.cardHolderName = cardHolderName;
		this.serviceName = serviceName;
		this.serviceUnit = serviceUnit;
		this.balance = balance;
		this.balanceQuota = balanceQuota;
		this.lnrTypesId = lnrTypesId;
		this.lnrTypesName = lnrTypesName;
		this.currentBonus = currentBonus;
        this.maxBonus = maxBonus;
        this.oldBonus = oldBonus;
        this.discountPercent = discountPercent;
        this.expiryDate = expiryDate;
    }

    public int getLnrTypesId() {
        return lnrTypesId;
    }

    /**
     * Changes only the field; the key built from it at construction stays as it was.
     */
    public void setLnrTypesId(int lnrTypesId) {
        this.lnrTypesId = lnrTypesId;
    }

    public String getLnrTypesName() {
        return lnrTypesName;
    }

    public void setLnrTypesName(String lnrTypesName) {
        this.lnrTypesName = lnrTypesName;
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

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public Double getCurrentBonus() {
        return currentBonus;
    }

    public void setCurrentBonus(Double currentBonus) {
        this.currentBonus = currentBonus;
    }

    public Double getMaxBonus() {
        return maxBonus;
    }

    public void setMaxBonus(Double maxBonus) {
        this.maxBonus = maxBonus;
    }

    public Double getOldBonus() {
        return oldBonus;
    }

    public void setOldBonus(Double oldBonus) {
        this.oldBonus = oldBonus;
    }

    public Double getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(Double discountPercent) {
        this.discountPercent = discountPercent;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public int getCardStateNumber() {
		return cardStateNumber;
	}

	public void setCardStateNumber(int cardStateNumber) {
		this.cardStateNumber = cardStateNumber;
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

	/**
	 * The state name is translated through the user's getTransText and the holder name goes
	 * through getUTFText, while service name, unit and type short name are kept as read; the
	 * percent comes from the column spelled discont_percent.
	 */
	private static class PWSBCCardBuilder implements ObjectBuilderWithUser<PWSBCCardUser> {
		@Override
		public PWSBCCardUser buildObject(ResultSet rs, PWSUser user) throws Exception {
			return new PWSBCCardUser(		rs.getString("card_number"),
	                                        user.getTransText(rs.getString("cardstate_name")),
	                                        rs.getInt("cardstate_number"),
	                                        getUTFText(rs.getString("card_holder_name"),0),
                                            rs.getString("service_name"),
                                            rs.getString("service_unit"),
                                            rs.getDouble("balance"),
                                            rs.getDouble("balance_quota"),
                                            rs.getInt("lnr_types_id"),
                                            rs.getString("lnr_types_shortname"),
                                            rs.getDouble("current_bonus"),
                                            rs.getDouble("max_bonus"),
                                            rs.getDouble("old_bonus"),
                                            rs.getDouble("discont_percent"),
                                            rs.getTimestamp("expiry_date"));
		}
	}

    /**
     * Runs any prepared query and parameters with the card builder; the caller must bind one
     * parameter per placeholder.
     */
    public static List<PWSBCCardUser> getBCCardUser(PWSUser user, Query filteredQuery, QueryParams params) throws Exception {
		return DBMSUtilities.buildListWithUser( filteredQuery,
		                                        params,
		                                        new PWSBCCardBuilder(),
		                                        user);
	}


	public static List<PWSBCCardUser> getAllBCCardUser(PWSUser user) throws Exception{
		QueryParams params = new QueryParams(user.getlang_id(), user.getClientId());
		// Parameters 1 and 2 are the language id and client id; maxIndex records the last index
		// used so an added filter takes the next one.
		int maxIndex = 2;
		FilterQuery filteredQuery = new FilterQuery("purses_on_cards_bc");
		if (user.accessOwnCardsOnly()) {
			// The placeholder added here is bound at index 3 just below; any further criterion
			// must be added after it and bound at maxIndex+1 once maxIndex has been raised.
			filteredQuery.addCriterion("c.card_holder_id", FilterQuery.Operator.EQ, "?");
			String filterStr = user.getCardholderId();
			QueryParam param = new  QueryParam(maxIndex+1, filterStr);
			maxIndex++;
			params.add(param);
		}

		// Sorting by card number and then type id keeps all rows of one card together, in type
		// order.
		QueryOrder queryOrder = new com.utils.common5.dbms.QueryOrder("c.card_number, b.lnr_types_id");
        params.setOrder(queryOrder);
        // The filter query is turned into a Query only here, after every criterion has been added.
        return getBCCardUser(user,  filteredQuery.getFilterQuery(),params);
    }

}
