/*
 * Holds one card's state, bonus and discount figures from repository queries, and gives lazy
 * access to the card's purses, bonus cards and mifares. The static finders each run a named query,
 * or one the caller supplies, through DBMSUtilities.buildListWithUser with the shared
 * PWSCardBuilder, which turns every row into a PWSCard that keeps the requesting user. That stored
 * user is passed to PWSPurse, PWSBonusCard and PWSMifare when a getter first needs its list, and
 * the loaded list is then cached on the instance. LnrType maps the numeric lnr_types_id column to
 * an enum constant.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilderWithUser;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.QueryOrder;
import com.utils.common5.dbms.QueryParams;

import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

public class PWSCard extends BLObject
{
	public PWSCard(PWSUser user, String id, String state, boolean bonusExists, double bonusSize, double bonusQuota, String cardholderName, LnrType lnrType, String lnrName, Double currentBonus, Double maxBonus, Double oldBonus, Double discountPercent, Date expiryDate, Double maxConsumption, String petrolTank, Double mifareExists, Double stateNumber, Double prMesDiscount, Double popravkaBonus, Double popravkaDiscount, String popravkaPeriod)
	{
		// The card number is handed to BLObject as the id; the lazy loaders and checkCard use
		// getId() as the card number.
		super(id);
		pws_user = user;
		this.state = state;
		this.bonusExists = bonusExists;
		this.bonusSize = bonusSize;
		this.bonusQuota = bonusQuota;
		this.cardholderName = cardholderName;
		this.lnrType = lnrType;
		this.lnrName = lnrName;
		this.currentBonus = currentBonus;
		this.maxBonus = maxBonus;
		this.oldBonus = oldBonus;
		this.discountPercent = discountPercent;
		this.expiryDate = expiryDate;
		this.maxConsumption = maxConsumption;
		this.petrolTank = petrolTank;
		this.mifareExists = mifareExists;
		this.stateNumber = stateNumber;
		this.prMesDiscount = prMesDiscount;
		this.popravkaBonus = popravkaBonus;
		this.popravkaDiscount = popravkaDiscount;
		this.popravkaPeriod = popravkaPeriod;
		// A null prMesDiscount or popravkaDiscount counts as zero; if both are null, sumDiscount is null.
		// For example, 3.0 + 2.5 gives a sumDiscount of 5.5.
		this.sumDiscount = (prMesDiscount == null && popravkaDiscount == null) ? null
				: (prMesDiscount == null ? 0.0 : prMesDiscount) + (popravkaDiscount == null ? 0.0 : popravkaDiscount);
	}


	public String getState() { return state; }
	public boolean isBonusExists() { return bonusExists; }
	public double getBonusSize() { return bonusSize; }
	public double getBonusQuota() { return bonusQuota; }
	public String getCardholderName() { return cardholderName; }
	public LnrType getLnrType() { return lnrType; }
	public String getLnrName() { return lnrName; }
	public Double getCurrentBonus() { return currentBonus; }
	public Double getMaxBonus() { return maxBonus; }
	public Double getOldBonus() { return oldBonus; }
	public Double getDiscountPercent() { return discountPercent; }
	public Date getExpiryDate() { return expiryDate; }
	public Double getMaxConsumption() { return maxConsumption; }
	public String getPetrolTank() { return petrolTank; }
	public Double getMifareExists() { return mifareExists; }
	public Double getStateNumber() { return stateNumber; }
	public Double getPrMesDiscount() { return prMesDiscount; }
	public Double getPopravkaBonus() { return popravkaBonus; }
	public Double getPopravkaDiscount() { return popravkaDiscount; }
	public String getPopravkaPeriod() { return popravkaPeriod; }
	public Double getSumDiscount() { return sumDiscount; }

	/**
	 * Loads the purses on the first call with the stored user and this card's id and keeps them.
	 * Null means not yet loaded, so any non-null result, even an empty list, is reused by later
	 * calls without a new query.
	 */
	public List<PWSPurse> getPurses() throws Exception
	{
		if (purses == null)
		{
			purses = PWSPurse.getPurses (pws_user, getId());
		}
		return purses;
	}
	/**
	 * Searches the cached list from getPurses, so the first call may trigger the load.
	 */
	public PWSPurse getPurse (String serviceId) throws Exception
	{
		log.info("serviceId = " + serviceId);
		return PWSPurse.findById(getPurses(), serviceId);
	}

	/**
	 * Same lazy pattern as getPurses, fetching this card's PWSBonusCard rows once per instance.
	 */
	public List<PWSBonusCard> getbcards() throws Exception
	{
		if (bcards == null)
		{
			bcards = PWSBonusCard.getbcards (pws_user, getId());
		}
		return bcards;
	}


	public List<PWSMifare> getMifares() throws Exception {
		if (mifares == null) {
			mifares = PWSMifare.getMifares(pws_user, getId());
		}
		return mifares;
	}

	/**
	 * Binds the language id, client id, cardholder id and withVCCard as 1 or 0, in that order, and
	 * sorts by c.card_number. For example, withVCCard=false binds 0 as the fourth parameter.
	 */
	public static List<PWSCard> getCards(PWSUser user, String cardholderId, boolean withVCCard) throws Exception
	{
		QueryParams params = new QueryParams(user.getlang_id(), user.getClientId(), cardholderId
				,( withVCCard ? 1:0)
		);

		QueryOrder queryOrder = new QueryOrder("c.card_number");
		params.setOrder(queryOrder);

		return DBMSUtilities.buildListWithUser(PWSUtilities.getQueryRepository().getQuery("cards"), params, new PWSCardBuilder(), user);
	}
	
	/**
	 * Binds only the client id and cardholder id; the next two finders use the same pair with
	 * their own query names.
	 */
	public static List<PWSCard> getWorkCards(PWSUser user, String cardholderId) throws Exception
	{
		return DBMSUtilities.buildListWithUser(PWSUtilities.getQueryRepository().getQuery("workcards"), new QueryParams(user.getClientId(), cardholderId), new PWSCardBuilder(), user);
	}

	public static List<PWSCard> getBlockedByUserCards(PWSUser user, String cardholderId) throws Exception
	{
		return DBMSUtilities.buildListWithUser(PWSUtilities.getQueryRepository().getQuery("blockedByUserCards"), new QueryParams(user.getClientId(), cardholderId), new PWSCardBuilder(), user);
	}
	
	public static List<PWSCard> getWorkCardsWithElectrPurse(PWSUser user, String cardholderId) throws Exception
	{
		return DBMSUtilities.buildListWithUser(PWSUtilities.getQueryRepository().getQuery("workcardsWithElectrPurse"), new QueryParams(user.getClientId(), cardholderId), new PWSCardBuilder(), user);
	}
	
	/**
	 * Runs a query the caller has already built or filtered, with the caller's params, through the
	 * same row builder.
	 */
	public static List<PWSCard> getCardsList(PWSUser user, Query filteredQuery, QueryParams params) throws Exception
	{
		return DBMSUtilities.buildListWithUser(filteredQuery, params, new PWSCardBuilder(), user);
	}
	
	private static class PWSCardBuilder implements ObjectBuilderWithUser<PWSCard> 
	{
		public PWSCard buildObject (ResultSet row, PWSUser user) throws Exception
		{
			// Columns read with plain getDouble, getBoolean or getInt give 0.0, false or 0 for SQL
			// NULL, as JDBC defines, so mifare_exists and cardstate_number never arrive as null.
			// The columns wrapped in checkForNull go to that helper with the row. Unlike
			// PWSBonusCard, lnr_types_shortname is stored untranslated.
			return new PWSCard (
				user
				, row.getString ("card_number")
				, getUTFText (user.getTransText(row.getString("cardstate_name")), 0)
				, row.getBoolean ("bonus_exists")
				, row.getDouble ("bonus_size")
				, row.getDouble ("bonus_quota")
				, getUTFText (row.getString ("card_holder_name"), 0)
				, LnrType.getById (row.getInt ("lnr_types_id"))
				, row.getString ("lnr_types_shortname")
				, DBMSUtilities.checkForNull( row.getDouble("current_bonus"),row)
				, DBMSUtilities.checkForNull( row.getDouble("max_bonus"),row)
				, DBMSUtilities.checkForNull( row.getDouble("old_bonus"),row)
				, DBMSUtilities.checkForNull( row.getDouble("discont_percent"),row)
				, row.getTimestamp("expiry_date")
				, DBMSUtilities.checkForNull(row.getDouble("max_consumption"),row)
				, row.getString("petroltank")
				, row.getDouble("mifare_exists")
				, row.getDouble("cardstate_number")
				, DBMSUtilities.checkForNull(row.getDouble("prmes_discount"),row)
				, DBMSUtilities.checkForNull(row.getDouble("popravka_bonus"),row)
				, DBMSUtilities.checkForNull(row.getDouble("popravka_discount"),row)
                , DBMSUtilities.checkForNull(row.getString("popravka_period"),row)
			);
		}
	}

	private String state;
	private boolean bonusExists;
	private double bonusSize;
	private double bonusQuota;
	private String cardholderName;
	private Double maxConsumption;
	private String petrolTank;
	private Double mifareExists;
	private Double stateNumber;
	private LnrType lnrType;
	private String lnrName;
	private Double currentBonus;
	private Double maxBonus;
	private Double oldBonus;
	private Double discountPercent;
	private Date expiryDate;
	private Double prMesDiscount;
	private Double popravkaBonus;
	private Double popravkaDiscount;
	private String popravkaPeriod;
	private Double sumDiscount;

	/**
	 * User that built this card, reused by the lazy loaders below.
	 */
	private PWSUser pws_user;
	/**
	 * Caches filled on first access by the matching getters; null means not loaded yet.
	 */
	private List<PWSPurse> purses;
	private List<PWSBonusCard> bcards;
	private List<PWSMifare> mifares;

	/**
	 * Gives each lnr_types_id value from 1 to 7 a constant; getById does the reverse lookup that
	 * the row builder uses.
	 */
	public enum LnrType{
		 POST(1)
		,NAKOP(2)
		,PRMES(3)
		,OOSS(4)
		,SMEN(5)
		,TEKPOK(6)
		,NKPOU(7)
		;

		private int id;
		LnrType(int id){ this.id = id; }
		public int getId() { return id; }
		/**
		 * Scans the constants in declaration order. An id outside 1 to 7, such as the 0 that
		 * getInt returns for a NULL column, gives null, so getLnrType can return null.
		 */
		static LnrType getById (int id) {
			for (LnrType type : values()) {
				if (type.id == id) {
					return type;
				}
			}
			return null;
		}
	}
	/**
	 * Linear search by card number over the given list. An empty list gives false, and equals on
	 * each card's id makes the match exact and case-sensitive.
	 */
	public static Boolean checkCard(String CardNum, List<PWSCard> cardList) {
		for (PWSCard card: cardList) {
			if (card.getId().equals(CardNum)) {
				return true;
			}
		}
		return false;
	}
}
