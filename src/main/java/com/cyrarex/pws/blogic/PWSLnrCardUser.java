/*
 * Reads loyalty card rows for a user and wraps each row in a PWSLnrCardUser. getAllLnrCardUser
 * builds the query and its positional parameters, narrows the rows to the user's own cardholder
 * when access is limited, and orders them by card number. It then hands both to getLnrCardUser,
 * which runs them through the nested builder. The builder translates the card state name through
 * the user and passes the holder name through getUTFText; the other columns are copied as read.
 * The summed discount is computed once, in the constructor, from its two parts.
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

public class PWSLnrCardUser extends BLObject  {

	private String cardNumber;
	private String cardStateName;
	private String cardHolderName;
	private int lnrTypesId; 
	private String lnrTypesName;
	private Double currentBonus;
	private Double maxBonus;
	private Double oldBonus;
	private Double discountPercent;
	private Date expiryDate;
    private int cardStateNumber;
	private Double prmesDiscount;
	private Double popravkaBonus;
	private Double popravkaDiscount;
	private String popravkaPeriod;
	/**
	 * Derived field set only by the constructor or setSumDiscount. Changing prmesDiscount or
	 * popravkaDiscount through their setters leaves it as it was.
	 */
	private Double sumDiscount;
	
	public PWSLnrCardUser(String cardNumber, String cardStateName, String cardHolderName, int lnrTypesId, String lnrTypesName, 
			Double currentBonus, Double maxBonus, Double oldBonus, Double discountPercent, Date expiryDate, int cardStateNumber, 
			Double prmesDiscount, Double popravkaBonus, Double popravkaDiscount, String popravkaPeriod) {
		// The card number also serves as the BLObject id.
		super(cardNumber);
		this.cardNumber = cardNumber;
		this.cardStateName = cardStateName;
		this.cardHolderName = cardHolderName;
		this.lnrTypesId = lnrTypesId;
		this.lnrTypesName = lnrTypesName;
		this.currentBonus = currentBonus;
		this.maxBonus = maxBonus;
		this.oldBonus = oldBonus;
		this.discountPercent = discountPercent;
		this.expiryDate = expiryDate;
		this.cardStateNumber = cardStateNumber;
		this.prmesDiscount = prmesDiscount;
		this.popravkaBonus = popravkaBonus;
		this.popravkaDiscount = popravkaDiscount;
		this.popravkaPeriod = popravkaPeriod;
		// Both Doubles are unboxed here, so neither may be null. From the builder they never are,
		// because getDouble returns 0.0 for SQL NULL. For example, 3.0 and 1.5 give 4.5.
		this.sumDiscount = prmesDiscount + popravkaDiscount;
	}
	
	public int getLnrTypesId() {
		return lnrTypesId;
	}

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
	
	public Double getPrmesDiscount() {
		return prmesDiscount;
	}

	public void setPrmesDiscount(Double prmesDiscount) {
		this.prmesDiscount = prmesDiscount;
	}

	public Double getPopravkaBonus() {
		return popravkaBonus;
	}

	public void setPopravkaBonus(Double popravkaBonus) {
		this.popravkaBonus = popravkaBonus;
	}

	public Double getPopravkaDiscount() {
		return popravkaDiscount;
	}

	public void setPopravkaDiscount(Double popravkaDiscount) {
		this.popravkaDiscount = popravkaDiscount;
	}

	public String getPopravkaPeriod() {
		return popravkaPeriod;
	}

	public void setPopravkaPeriod(String popravkaPeriod) {
		this.popravkaPeriod = popravkaPeriod;
	}

	public Double getSumDiscount() {
		return sumDiscount;
	}

	public void setSumDiscount(Double sumDiscount) {
		this.sumDiscount = sumDiscount;
	}

	private static class PWSLnrCardBuilder implements ObjectBuilderWithUser<PWSLnrCardUser> {
		@Override
		public PWSLnrCardUser buildObject(ResultSet rs, PWSUser user) throws Exception {            
          // Arguments must stay in the constructor's parameter order. getTimestamp yields null for
          // a missing expiry date, while getInt and getDouble give 0 for NULL.
          return new PWSLnrCardUser(rs.getString("card_number"),
                                 user.getTransText(rs.getString("cardstate_name")),
                                 BLObject.getUTFText(rs.getString("card_holder_name"), 0),
                                 rs.getInt("lnr_types_id"),
                                 rs.getString("lnr_types_shortname"),
                                 rs.getDouble("current_bonus"),                                 
                                 rs.getDouble("max_bonus"),
                                 rs.getDouble("old_bonus"),
                                 rs.getDouble("discont_percent"),                                 
                                 rs.getTimestamp("expiry_date"),
                                 rs.getInt("cardstate_number"),
                                 rs.getDouble("prmes_discount"),
                                 rs.getDouble("popravka_bonus"),
                                 rs.getDouble("popravka_discount"),
                                 rs.getString("popravka_period")
        );
	    }
    };
    
    /**
     * Callers supply a query that already has its criteria, plus params whose indexes match its
     * placeholders. This method only runs them with a fresh builder.
     */
    public static List<PWSLnrCardUser> getLnrCardUser(PWSUser user, Query filteredQuery, QueryParams params) throws Exception {
        return DBMSUtilities.buildListWithUser(filteredQuery , params, new PWSLnrCardBuilder(), user);      
    }
    
    public static List<PWSLnrCardUser> getAllLnrCardUser(PWSUser user) throws Exception {    	
    	// Parameters 1 and 2 are the language id and the client id, so any filter parameter must
    	// be numbered after them.
    	QueryParams params = new QueryParams(user.getlang_id(), user.getClientId());
        
        // Index of the last parameter added so far, used to number the next placeholder.
        int maxIndex = 2;
        FilterQuery filteredQuery = new FilterQuery("purses_on_cards_lnr");
        
//      filtruem dann' esli dostup tol'ko k svoey karte       	
        if ( user.accessOwnCardsOnly() )
		{
			// Adds one "?" placeholder, which is bound next to the cardholder id as parameter 3
			// (maxIndex 2 + 1).
			filteredQuery.addCriterion("c.card_holder_id", FilterQuery.Operator.EQ, "?");			
			String filterStr = user.getCardholderId();
			QueryParam param = new QueryParam((maxIndex + 1), filterStr);
			// Keeps maxIndex on the last used index, so a further criterion would take index 4.
			maxIndex++;
			params.add(param);
		}

        // The sort by card number is carried in the params rather than in the query name.
        QueryOrder queryOrder = new QueryOrder("c.card_number");        
        params.setOrder(queryOrder);
 
        // getFilterQuery is called only after every criterion has been added.
        return getLnrCardUser(user, filteredQuery.getFilterQuery(), params);
    }
	
}
