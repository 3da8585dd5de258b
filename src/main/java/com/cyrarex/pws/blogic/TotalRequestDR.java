/*
 * Holds per-service request totals for a report and builds the list of them from the
 * totalRequestsDR query. getTotalRequestsDR clones the repository query, fills its card
 * placeholder, then appends the state filter, the optional cardholder filter and finally the GROUP
 * BY and ORDER BY text, so the filters come before the grouping. Each result row becomes one
 * object through the nested builder, with totalSendAmount starting at 0; callers can then adjust
 * both totals with the plus and minus methods. Getters round or format totals with the user's cost
 * settings when isCurrency is 1 and with the amount settings otherwise.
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TotalRequestDR extends BLObject {

	private static Log log = LogFactory.getLog(PWSRequestDR.class);
	private PWSUser user;
	private String serviceID;
	private String serviceName;
	private double totalForService;
	private double totalSendAmount;
	private String changeType;
	private int isCurrency;

	public String getServiceName() {
		return serviceName;
	}

	/**
	 * Rounds half up to the user's decimal count, for example 1.125 with 2 cost decimals returns
	 * 1.13; the stored total itself stays unrounded.
	 */
	public double getTotalForService() {
		if ( isCurrency == 1 ){ 
			return new BigDecimal(totalForService).setScale(user.getCostDecimalCount(), RoundingMode.HALF_UP).doubleValue();
		}
		else {
			return new BigDecimal(totalForService).setScale(user.getAmountDecimalCount(), RoundingMode.HALF_UP).doubleValue();
		}
	}

	public String getChangeType() {
		return changeType;
	}

	public void setChangeType(String changeType) {
		this.changeType = changeType;
	}

	public int getIsCurrency() {
		return isCurrency;
	}

	/**
	 * Formats the unrounded total with the user's number pattern, choosing the cost pattern when
	 * isCurrency is 1.
	 */
	public String getAmountStr() {
		if ( isCurrency == 1 ){ 
			return String.format( user.getCostNumberPattern(), totalForService);
		}
		else {
			return String.format( user.getAmountNumberPattern(), totalForService);
		}
	}

	public String getServiceID() {
		return serviceID;
	}

	public double getTotalSendAmount() {
		if ( isCurrency == 1 ){ 
			return new BigDecimal(totalSendAmount).setScale(user.getCostDecimalCount(), RoundingMode.HALF_UP).doubleValue();
		}
		else {
			return new BigDecimal(totalSendAmount).setScale(user.getAmountDecimalCount(), RoundingMode.HALF_UP).doubleValue();
		}
	}

	public void plusTotalSendAmount(double plusAmount) {
		totalSendAmount = totalSendAmount + plusAmount;
	}

	public void plusTotalNotSendAmount(double plusAmount) {
		totalForService = totalForService + plusAmount;
	}

	public void minusTotalNotSendAmount(double plusAmount) {
		totalForService = totalForService - plusAmount;
	}

	public void setTotalSendAmount(double totalSendAmount) {
		this.totalSendAmount = totalSendAmount;
	}

	public TotalRequestDR(String serviceName, double totalForService, double totalSendAmount, String changeType, int isCurrency, PWSUser user, String serviceID) throws Exception {
		this.serviceName = serviceName;
		this.totalForService = totalForService;
		setChangeType(changeType);
		this.isCurrency = isCurrency;
		this.user = user;
		this.serviceID = serviceID;

		this.totalSendAmount = totalSendAmount;
	}

	public static List<TotalRequestDR> getTotalRequestsDR(String cardIds, String[] rsStateIds, String serviceId, 
			Date bDate, Date eDate, PWSUser user, String orderReportDR, String changeType) throws Exception { 
		
		try {
			Query query = PWSUtilities.getQueryRepository().getQuery("totalRequestsDR");
			// All text changes below are applied to locQuery, the clone, rather than to the object
			// returned by the repository.
			Query locQuery = query.clone();
			if (cardIds.equals("-1000")) cardIds = ""; //when cardIds = "-1000" query do not use any card
			appendCardsFilter(locQuery, cardIds);
			appendStatesFilter(locQuery, user, rsStateIds);
			appendHolderFilter(locQuery, user);
			appendGroupByAndOrder(locQuery, user);
			// The five values changeType, serviceId, bDate, eDate and the client id are passed
			// twice in the same order; keep both halves matching if the query's parameters change.
			return DBMSUtilities.buildListWithUser(locQuery, 
					new QueryParams(
							changeType, serviceId, bDate, eDate, user.getClientId(), changeType, serviceId, bDate, eDate, user.getClientId()
							), new TotalRequestDRBuilderWithUser(),
					user);
		} catch (RepositoryException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Each code adds its own state clauses joined by or: 0 gives state 0 with send_oc 0, 1 gives
	 * state 0 with send_oc 1 or states 1 and 2, 2 gives states 3 and 5, 3 gives states 4 and 6.
	 * For example {"2","3"} appends " and ( (rs.request_state_id = 3) or ... (rs.request_state_id
	 * = 6) )". A null array adds nothing, while an array with no known code adds a filter that
	 * keeps only rows with a null state.
	 */
	private static void appendStatesFilter(Query query, PWSUser user, String[] rsStateIds) {
		if (rsStateIds != null){
			StringBuilder statusFilter = new StringBuilder();
			for (String str: rsStateIds) {
				if (str.equals("0")){
					statusFilter.append(" (rs.request_state_id = 0 and rs.send_oc = 0) ");
				}
				if (str.equals("1")) {
					if (statusFilter.length() != 0) {statusFilter.append(" or ");}
					statusFilter.append(" (rs.request_state_id = 0 and rs.send_oc = 1) or (rs.request_state_id = 1)  or (rs.request_state_id = 2) ");
				}
				if (str.equals("2")) {
					if (statusFilter.length() != 0) {statusFilter.append(" or ");}
					statusFilter.append(" (rs.request_state_id = 3)  or (rs.request_state_id = 5) ");
				}
				if (str.equals("3")) {
					if (statusFilter.length() != 0) {statusFilter.append(" or ");}
					statusFilter.append(" (rs.request_state_id = 4)  or (rs.request_state_id = 6) ");
				}
			}
			if (statusFilter.length() > 0) {query.addText(" and ( " + statusFilter.toString() + " )");}
			else {query.addText(" and rs.request_state_id is null ");}
		}
	}

	private static void appendHolderFilter(Query query, PWSUser user) {
		// Only when the user may see just their own cards, keeps rows whose card number belongs to
		// the user's cardholder id in v_pws_card.
		if (user.accessOwnCardsOnly()) {
			String holderFilter =
					"AND    EXISTS (SELECT 1\n" + 
					"        FROM   v_pws_card x\n" + 
					"        WHERE  x.card_number = rs.card_number\n" + 
					"        AND    x.card_holder_id = ";
			query.addText(holderFilter + user.getCardholderId() + ") ");
		}
	}

	private static void appendGroupByAndOrder(Query query, PWSUser user) {
		String groupByAndOrder = 
				" GROUP  BY srv.service_name,  srv.service_id_web,\n" + 
				"  rs.change_type, srv.is_currency ORDER  BY srv.service_id_web ";
		query.addText(groupByAndOrder);
	}

	/**
	 * An empty list removes the ##CARD_FILTER placeholder; otherwise the numbers are split into
	 * in-lists of at most 800 joined by or, so 1700 cards give ceil(1700 / 800) = 3 lists of 800,
	 * 800 and 100.
	 */
	private static void appendCardsFilter(Query query, String cards) {
		if (cards.isEmpty()) {
			query.setText(query.getText().replace("##CARD_FILTER",""));
			return;
		}
		String[] list = cards.split(",");
		int splitCount;
		int maxCount = 800;
		splitCount = (int)(Math.ceil((double) list.length / maxCount));

		// split the card list into "in (...)" chunks of at most maxCount numbers
		String filter = "";
		for (int i = 0; i < splitCount; i++) {
			
			if ( !filter.isEmpty() ) filter += " or "; 
			String cardsForFilter = "";
			for (int j = i * maxCount; j < (i+1) * maxCount && j < list.length; j++) {
				String card = list[j].trim();
				// Every trimmed entry must be digits only; one bad entry rejects the whole call
				// with IllegalArgumentException before the query text is changed.
				if ( !ValidationUtils.validateUnsignedInteger(card) ) {
					throw new IllegalArgumentException("Invalid card number in list: " + card);
				}
				if ( !cardsForFilter.isEmpty() ) cardsForFilter +=  ","; 
				cardsForFilter += card; 
			}
			filter += " r.card_number in (" + cardsForFilter + ") ";
		}

		query.setText(query.getText().replace("##CARD_FILTER", "and (" + filter + ") "));
	}

	private static class TotalRequestDRBuilderWithUser implements ObjectBuilderWithUser<TotalRequestDR> {

		@Override
		public TotalRequestDR buildObject(ResultSet rs, PWSUser user) throws Exception {
			return new TotalRequestDR(
					getUTFText(rs.getString("SERVICE_NAME"),0),
					rs.getDouble("TOTAL_SRV"),
					0,
					user.getTransText(rs.getString("CHANGE_TYPE")),
					rs.getInt("is_currency"),
					user,
					rs.getString("service_id_web")
					);
		}
	}


}
