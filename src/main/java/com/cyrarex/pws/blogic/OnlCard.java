/*
 * Represents a card row from the onl_cards query together with the user who loaded it, and reads
 * the card's limits on demand. getMinCountLimitType and getMinSumLimitType load the per-period
 * limits into onlLimitCardList once and pick the period (day, week or month) with the least
 * remaining amount. getCountValue, getSumValue and getLastDay then give that period's remainder
 * and end date. Purse lists are fetched again from the database on each call. UNLIM_VALUE stands
 * for no limit, both as a result and as the start of each minimum search.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.cyrarex.pws.blogic.onlineLimitCard.OnlLimitCard;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilderWithUser;
import com.utils.common5.dbms.QueryParams;
import com.utils.common5.dbms.RepositoryException;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

public class OnlCard extends BLObject {
	
	final public static double UNLIM_VALUE = 999999d; 
	
	private String cardNum;
	private String workTime;
	private String days;
	private String plateNum;
	private int cardType;
	/**
	 * Cached by getOnlLimitCardList. getCountValue and getSumValue read it without loading it, so
	 * one of the getMin...LimitType methods or getOnlLimitCardList must run first.
	 */
	private List<OnlLimitCard> onlLimitCardList;
	private List<OnlLimitCardService> onlLimitCardServiceList;
	
	private Double odometer;
	
	private PWSUser user;
	
	public OnlCard(String cardNum, String workTime, String days, String plateNum, int cardType, double odometer,
			PWSUser user) {
		super();
		this.cardNum = cardNum;
		this.workTime = workTime;
		this.days = days;
		this.plateNum = plateNum;
		this.cardType = cardType;
		this.odometer = odometer;
		this.user = user;
	}
	
    public OnlLimitCardService findOnlPurseById(Integer id) {
    	
    	// Queries the purses again on each call and returns the first one whose service web id
    	// matches, or null when none does.
    	List<OnlLimitCardService> pursesLimitList = getOnlLimitCardServiceList();
    	
    	for(OnlLimitCardService purse:pursesLimitList){
    		if(purse.getServiceWebId() == id){
    			return purse;
    		}
    	}
    	
    	return null;
    }
		
	public List<OnlLimitCard> getOnlLimitCardList(PWSUser user) {
				
		try {
			// Stores the loaded list in the field as well as returning it; on failure the error is
			// logged, null is returned and the field keeps its old value.
			onlLimitCardList = OnlLimitCard.getOnlLimitCard(this.cardNum,user);
			return onlLimitCardList;
		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}
				
	}
	
	public List<OnlLimitCardService> getOnlLimitCardServiceList() {
		
		try {
			return  OnlLimitCardService.getOnlLimitCardService(this.cardNum);
		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}
				
	}
	
	public String getPursesTotalList() {
		
		List<OnlLimitCardService> pursesLimitList = getOnlLimitCardServiceList();
		List<OnlLimitCardService> pursesTotalList = new ArrayList<>();
		for( OnlLimitCardService purse : pursesLimitList ){
			// Keeps only purses without an individual limit and joins their names with ", ", e.g.
			// two purses give "A, B"; the result is an empty string when none qualify.
			if( !purse.getIndLimit() ) {
				pursesTotalList.add(purse);
			}
		}
		String pursesStr = "";
		
		if( pursesTotalList.size() > 0 ) 
		{
			pursesStr = pursesStr + pursesTotalList.get(0).getServiceNameWithMes();
			for( int i=1 ; i< pursesTotalList.size(); i++ ) {
				pursesStr = pursesStr + ", ";
				pursesStr = pursesStr + pursesTotalList.get(i).getServiceNameWithMes();
			}
		}
		
		return pursesStr;
	}
	
	public TypeLim getMinCountLimitType(PWSUser user) {
						
		if (onlLimitCardList==null){
			onlLimitCardList = getOnlLimitCardList(user);			
		}
		
		TypeLim minType = TypeLim.UNLIM;
		double minLimValue = UNLIM_VALUE;				
		
		for (OnlLimitCard onlLimit : onlLimitCardList) {
			// Limits with no count set are skipped. The remainder is limit minus used, e.g. a day
			// limit of 5 with 3 used leaves 2, which beats a month remainder of 9. The comparison
			// is strict, so on a tie the limit met first keeps the type, and any remainder of
			// UNLIM_VALUE or more leaves UNLIM.
			if ((onlLimit.getCountLimit()!=null)&&(onlLimit.getKindLimit() == TypeLim.D) ) {
				double countService = onlLimit.getCountLimit()-onlLimit.getCountLimitCurrent();
				if (countService < minLimValue) {
					minType = TypeLim.D;
					minLimValue = countService;
				}					
			}			
			if ((onlLimit.getCountLimit()!=null)&&(onlLimit.getKindLimit() == TypeLim.W) ) {
				double countService = onlLimit.getCountLimit()-onlLimit.getCountLimitCurrent();
				if (countService < minLimValue) {
					minType = TypeLim.W;
					minLimValue = countService;
				}					
			}
			if ((onlLimit.getCountLimit()!=null)&&(onlLimit.getKindLimit() == TypeLim.M) ) {
				double countService = onlLimit.getCountLimit()-onlLimit.getCountLimitCurrent();
				if (countService < minLimValue) {
					minType = TypeLim.M;
					minLimValue = countService;
				}					
			}			
		}
		
		return minType;				
	}
	
	
	public TypeLim getMinSumLimitType(PWSUser user) {
		
		if (onlLimitCardList==null){
			onlLimitCardList = getOnlLimitCardList(user);			
		}
		
		TypeLim minType = TypeLim.UNLIM;
		double minLimValue = UNLIM_VALUE;				
		
		for (OnlLimitCard onlLimit : onlLimitCardList) {
			if ((onlLimit.getSumLimit()!=null)&&(onlLimit.getKindLimit() == TypeLim.D) ) {
				// Same selection as getMinCountLimitType, applied to the sum limit minus the
				// amount already used.
				double sumService = onlLimit.getSumLimit()-onlLimit.getSumLimitCurrent();
				if (sumService < minLimValue) {
					minType = TypeLim.D;
					minLimValue = sumService;
				}					
			}			
			if ((onlLimit.getSumLimit()!=null)&&(onlLimit.getKindLimit() == TypeLim.W) ) {
				double sumService = onlLimit.getSumLimit()-onlLimit.getSumLimitCurrent();
				if (sumService < minLimValue) {
					minType = TypeLim.W;
					minLimValue = sumService;
				}					
			}
			if ((onlLimit.getSumLimit()!=null)&&(onlLimit.getKindLimit() == TypeLim.M) ) {
				double sumService = onlLimit.getSumLimit()-onlLimit.getSumLimitCurrent();
				if (sumService < minLimValue) {
					minType = TypeLim.M;
					minLimValue = sumService;
				}					
			}			
		}
		
		return minType;
		
	}
	
	public double getCountValue(TypeLim typeLim) {
		// Returns the remainder of the first limit whose kind matches. UNLIM returns UNLIM_VALUE
		// at once, and an empty list or no matching kind also yields UNLIM_VALUE.
		for (OnlLimitCard onlLimit : onlLimitCardList) {
			switch (typeLim) {
			case D:	{
				if (onlLimit.getKindLimit() == TypeLim.D) {
					return onlLimit.getCountLimit()-onlLimit.getCountLimitCurrent();
				}
				break;
			}
			case W:	{
				if (onlLimit.getKindLimit() == TypeLim.W) {
					return onlLimit.getCountLimit()-onlLimit.getCountLimitCurrent();
				}
				break;
			}
			case M:	{
				if (onlLimit.getKindLimit() == TypeLim.M) {
					return onlLimit.getCountLimit()-onlLimit.getCountLimitCurrent();
				}
				break;
			}
			case UNLIM: {
				return UNLIM_VALUE;
			}			
			}
		}
		return UNLIM_VALUE;
	}
	
public double getSumValue(TypeLim typeLim) {
		// Mirrors getCountValue for sum limits.
		for (OnlLimitCard onlLimit : onlLimitCardList) {
			switch (typeLim) {
			case D:	{
				if (onlLimit.getKindLimit() == TypeLim.D) {
					return onlLimit.getSumLimit()-onlLimit.getSumLimitCurrent();
				}
				break;
			}
			case W:	{
				if (onlLimit.getKindLimit() == TypeLim.W) {
					return onlLimit.getSumLimit()-onlLimit.getSumLimitCurrent();
				}
				break;
			}
			case M:	{
				if (onlLimit.getKindLimit() == TypeLim.M) {
					return onlLimit.getSumLimit()-onlLimit.getSumLimitCurrent();
				}
				break;
			}
			case UNLIM: {
				return UNLIM_VALUE;
			}			
			}
		}
		return UNLIM_VALUE;
	}
	
	public LocalDate getLastDay(TypeLim typeLim) {
		
		
		switch (typeLim) {
		case D:	{
			LocalDate date = new LocalDate();					
			return date;
		}
		case W:	{
			LocalDate date = new LocalDate();
			// Joda-Time weeks start on Monday, so this is the Sunday that ends the current week; D
			// returns today and M the month's last day.
			return date.withDayOfWeek(DateTimeConstants.SUNDAY);
		}
		case M:	{
			LocalDate date = new LocalDate();
			return date.dayOfMonth().withMaximumValue();
		}
		case UNLIM: {
			// An unlimited type has no period end, so null is returned.
			return null;
		}			
		}
			
		return null;
	}
	
	public String getPlateNum() {
		return plateNum;
	}

	public int getCardType() {
		return cardType;
	}

	public String getDays() {
		return days;
	}
	
	public String getCardNum() {
		return cardNum;
	}
	
	public String getWorkTime() {
		return workTime;
	}
	
	public Double getOdometer(){
		return odometer;
	}
	
	public static List<OnlCard> getOnlCards(PWSUser user) throws Exception {
		try {		

			String cardhldrId = null;
			
			// Only users restricted to their own cards pass a cardholder id; for other users null
			// is bound, and the query decides what that lists.
			if( user.accessOwnCardsOnly() ) cardhldrId = user.getCardholderId();

			return DBMSUtilities.buildListWithUser(PWSUtilities
					.getQueryRepository().getQuery("onl_cards"), new QueryParams(
					user.getOnlClientId(), cardhldrId), new OnlCardBuilder(), user);
		} catch (RepositoryException e) {
			e.printStackTrace();
			// The repository error is printed and rethrown unchanged to the caller.
			throw e;
		}

	}

	public String getOnlType(){
		// Codes 5, 7, 8 and any other unlisted value give "not defined"; the label for code 9 goes
		// through the user's getTransText.
		switch(cardType){
          case 1: return "100% Offline (A)"; 
          case 2: return "Offline + 0% online (B)";
          case 3: return "Offline + 100% online (C)";
          case 4: return "100% online (D)";
          case 6: return "100%(online + offline) (F)";
          case 9: return user.getTransText("Сетевая карта (K)");
          default: return "not defined";
		}
	}
	
	private static class OnlCardBuilder implements
	ObjectBuilderWithUser<OnlCard> {
		@Override
		public OnlCard buildObject(ResultSet rs, PWSUser pUser) throws Exception {
						
			// getDouble turns a SQL NULL odometer into 0.0, as JDBC specifies for primitive
			// getters.
			return new OnlCard(rs.getString("card_num"),rs.getString("worktime"),rs.getString("days_schedule"),
					rs.getString("plate_num"), rs.getInt("card_type"), rs.getDouble("odometer"), pUser);
		}
	}
	
	public static Boolean checkCard(String CardNum, List<OnlCard> cardList) {
		
		// Linear scan that compares card numbers with equals and returns true on the first match.
		for (OnlCard card : cardList) {
			if (card.getCardNum().equals(CardNum)) {
				return true;
			}
		}
		
		return false;
	}
	
}
