/*
 * Models a service-order request and fetches lists of them from the database. The report search
 * clones the "requestsDR" query and appends state, holder and card conditions, then ORDER BY. It
 * binds change type twice, service id, the date range and the client id. The to-send lists run
 * fixed named queries through a second builder, which fills the shorter constructor. getState and
 * appendStatesFilter share one mapping from request_state_id and send_oc to the four labels.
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

/**
 * Заявка заказ услуги
 */
public class PWSRequestDR extends BLObject {
	private String cardNum;
	private String serviceName;
	private Double price;
	private Double amount;
	private Date date;
	private Date date_begin;
	private Date date_end;
	private Date date_answer;
	private int stateID;
	private String cancel_cause;
	private String dr_group_id;
	private String dr_id_in_group;
	private String changeType;
	private String cardHolderName;
	private int typeOper;
	private int isCurrency;
	private int sendStatus = 0;
	private String serviceID;
	private String createrLoginName;

	public PWSRequestDR(String id, String cardNum, String serviceName,
			Double price, Double amount, Date date, Date date_begin,
			Date date_end, Date date_answer, int stateID, String cancel_cause,
			String dr_group_id, String dr_id_in_group, String changeType,
			int typeOper, String cardHolderName, int isCurrency, int sendStatus, String createrLoginName) {
		super(id);
		this.cardNum = cardNum;
		this.serviceName = serviceName;
		this.price = price;
		this.amount = amount;
		this.date = date;
		this.date_begin = date_begin;
		this.date_end = date_end;
		this.date_answer = date_answer;
		this.stateID = stateID;
		this.cancel_cause = cancel_cause;
		this.dr_group_id = dr_group_id;
		this.dr_id_in_group = dr_id_in_group;
		this.changeType = changeType;
		this.typeOper = typeOper;
		this.cardHolderName = cardHolderName;
		this.isCurrency = isCurrency;
		this.sendStatus = sendStatus;
		this.createrLoginName = createrLoginName;
	}

	/**
	 * Leaves price, the begin, end and answer dates, cancel_cause, the group ids and
	 * createrLoginName null, and stateID 0. It is the only constructor that sets serviceID.
	 */
	public PWSRequestDR(String id, String cardNum, String serviceName,
			Double amount, Date date, String changeType, int typeOper,
			String cardHolderName, int isCurrency, String serviceID, int sendStatus) {
		super(id);
		this.cardNum = cardNum;
		this.serviceName = serviceName;
		this.amount = amount;
		this.date = date;
		this.changeType = changeType;
		this.typeOper = typeOper;
		this.cardHolderName = cardHolderName;
		this.isCurrency = isCurrency;
		this.serviceID = serviceID;
		this.sendStatus = sendStatus;
	}
	
	public String getCreaterLoginName() {
		return createrLoginName;
	}
	
	public void setCreaterLoginName(String createrLoginName) {
		this.createrLoginName = createrLoginName;
	}

	public String getCardNum() {
		return cardNum;
	}

	public String getServiceName() {
		return serviceName;
	}

	public Double getPrice() {
		return price;
	}

	public int getStateID() {
		return stateID;
	}

	public void setStateID(int stateID) {
		this.stateID = stateID;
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
	 * The labels line up with appendStatesFilter's codes. State 0 with send status 0 is created
	 * (code "0"). State 0 after sending, 1 and 2 are sent (code "1"). 3 and 5 are accepted (code
	 * "2"), and 4 and 6 are rejected (code "3"). Any other id reads as created.
	 */
	public String getState() {
		switch (this.getStateID()) {
		case 0:
			if(this.getSendStatus() == 0)
        		return "Создана";
        	else
        		return "Отправлена";
		case 1:
		case 2:
			return "Отправлена";
		case 3:
		case 5:
			return "Принята";
		case 4:
		case 6:
			return "Отклонена";
		default:
			return "Создана";
		}
	}

	public String getCancel_cause() {
		return cancel_cause;
	}

	public String getDr_group_id() {
		return dr_group_id;
	}

	public String getDr_id_in_group() {
		return dr_id_in_group;
	}

	public String getChangeType() {
		return changeType;
	}

	public int getTypeOper() {
		return typeOper;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public int getIsCurrency() {
		return isCurrency;
	}
	
	public int getSendStatus() {
    	return sendStatus;
    }
 
    public void setSendStatus(int sendStatus) {
    	this.sendStatus = sendStatus;
    }
    
    public String getServiceID() {
    	return serviceID;
    }

	private static class PWSRequestDRBuilderWithUser implements
			ObjectBuilderWithUser<PWSRequestDR> {

		@Override
		public PWSRequestDR buildObject(ResultSet rs, PWSUser user)
				throws Exception {
			// getDouble returns 0 for an SQL NULL, so a missing price and a zero price both become
			// null. AMOUNT gets no such step, so a NULL there stays 0.0.
			Double vPrice = rs.getDouble("PRICE");
			if (vPrice == 0)
				vPrice = null;
			return new PWSRequestDR(rs.getString("DR_REQUEST_ID"), rs
					.getString("CARD_NUMBER"), BLObject.getUTFText(rs
					.getString("SERVICE_NAME"), 0), vPrice, rs.getDouble("AMOUNT"),
					rs.getTimestamp("DATE_OF"), 
					DBMSUtilities.checkForNull(rs.getTimestamp("DATE_BEGIN"), rs),
					DBMSUtilities.checkForNull(rs.getTimestamp("DATE_END"), rs),
					DBMSUtilities.checkForNull(rs.getTimestamp("DATE_OF_ANSWER"), rs),
					rs.getInt("REQUEST_STATE_ID"), user.getTransText(rs
							.getString("CANCEL_CAUSE_NAME")), rs
							.getString("DR_GROUP_ID"), rs
							.getString("DR_ID_IN_GROUP"), user.getTransText(rs
									.getString("CHANGE_TYPE")), rs.getInt("CHTYPE"), BLObject
									.getUTFText(rs.getString("CARD_HOLDER_NAME"), 0), rs
									.getInt("IS_CURRENCY"), rs.getInt("send_oc"), rs.getString("creater_login_name"));
		}
	}

	private static class PWSRequestDRtoSendBuilderWithUser implements
			ObjectBuilderWithUser<PWSRequestDR> {

		@Override
		public PWSRequestDR buildObject(ResultSet rs, PWSUser user)
				throws Exception {
			// Send status is fixed at 0 here rather than read from send_oc, and serviceID comes
			// from the service_id_web column.
			return new PWSRequestDR(rs.getString("DR_REQUEST_ID"), rs
					.getString("CARD_NUMBER"), BLObject.getUTFText(rs
					.getString("SERVICE_NAME"), 0),
					rs.getDouble("AMOUNT"),
					rs.getTimestamp("DATE_OF"), user.getTransText(rs
							.getString("CHANGE_TYPE")), rs.getInt("CHTYPE"), BLObject
							.getUTFText(rs.getString("CARD_HOLDER_NAME"), 0), rs
							.getInt("IS_CURRENCY"), rs.getString("service_id_web"), 0);
		}
	}

	/**
	 * cardIds and orderReportDR must be non-null because equals is called on them, while a null
	 * rsStates adds no state condition. RepositoryException is printed and rethrown, and other
	 * exceptions pass through untouched.
	 */
	public static List<PWSRequestDR> getrequestsDR(String cardIds, String[] rsStates,
			String serviceId, Date bDate, Date eDate, PWSUser user,
			String orderReportDR, String changeType) throws Exception {
		try {		

			Query query = PWSUtilities.getQueryRepository().getQuery(
					"requestsDR");

			Query locQuery = query.clone();

			appendStatesFilter(locQuery, user, rsStates);
			appendHolderFilter(locQuery, user);
			// "-1000" stands for no card selection, so no card condition is appended.
			if (cardIds.equals("-1000")) cardIds = "";
			appendCardsFilter(locQuery, cardIds);
			// Must run last, because the conditions above are appended to the end of the text and
			// would be invalid after ORDER BY.
			appendOrderReportDR(locQuery, orderReportDR);

			// Values bind in this order: change type twice, service id, begin date, end date,
			// client id.
			return DBMSUtilities.buildListWithUser(locQuery, new QueryParams(
					changeType, changeType, serviceId, bDate, eDate,
					user.getClientId()), new PWSRequestDRBuilderWithUser(),
					user);
		} catch (RepositoryException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Appends one " and (...)" clause to the end of the text instead of replacing a placeholder.
	 * Cards are grouped into IN lists on rs.card_number of at most 800 literals each, joined by
	 * or. For example, 801 cards give lists of 800 and 1. An empty string or "-1000" adds nothing.
	 */
	private static void appendCardsFilter(Query query, String cards) {
		if (!cards.isEmpty() && !cards.equals("-1000")) {
			
			String[] list = cards.split(",");
			
			final int maxCount = 800;
			// index of the last chunk of at most maxCount cards
			int splitCount = (list.length - 1) / maxCount;
			
			String filter = "";
			
			for (int i = 0; i <= splitCount; ++i) {

				if (!filter.isEmpty()) {
					filter += " or ";
				}
				
				String cardsForFilter = "";
				
				for (int j = i * maxCount; j < (i + 1) * maxCount && j < list.length; ++j) {
					if (!cardsForFilter.isEmpty()) {
						cardsForFilter += ",";
					}
					cardsForFilter += toCardLiteral(list[j]);
				}
				
				filter += " rs.card_number in (" + cardsForFilter + ") ";
			}
			
			query.addText(" and (" + filter + ") ");
		}

	}

	public static List<PWSRequestDR> getRequestsDRtoSend(PWSUser user)
			throws Exception {
		try {
			// The client id fills the first two parameters of "requestsDRtoSend"; the Own variant
			// below adds the cardholder id as a third.
			return DBMSUtilities.buildListWithUser(
					PWSUtilities.getQueryRepository().getQuery(
							"requestsDRtoSend"),
					new QueryParams(user.getClientId(), user.getClientId()), // Определяем
																				// какие
																				// заявки
																				// отдавать
					new PWSRequestDRtoSendBuilderWithUser(), // Реализация
																// которая
																// работает с
																// пользователем
					user); // Ссылка на объект пользователя
		} catch (RepositoryException e) {
			e.printStackTrace();
			throw e;
		}

	}
	
    public static List<PWSRequestDR> getRequestsDRtoSendOwn(PWSUser user) throws Exception
    {
    	try {
	        return DBMSUtilities.buildListWithUser(
	        		PWSUtilities.getQueryRepository().getQuery("requestsDRtoSendOwn"),
	        		new QueryParams(user.getClientId(), user.getClientId(), user.getCardholderId()), // Определяем какие заявки отдавать
	                new PWSRequestDRtoSendBuilderWithUser(), // Реализация которая работает с пользователем
	                user); // Ссылка на объект пользователя
    	} catch (RepositoryException e) {
			e.printStackTrace();
			throw e;
		}
    }

	/**
	 * A null array adds nothing. A non-null array with no recognized code, an empty one included,
	 * adds "rs.request_state_id is null". Matching codes are OR-ed inside one pair of parentheses
	 * so the ORs stay within the preceding AND. {"0","3"} gives "and ( (state 0, send_oc 0) or
	 * (state 4) or (state 6) )". A duplicate code repeats its terms.
	 */
	private static void appendStatesFilter(Query query, PWSUser user,
			String[] rsStateIds) {
		if (rsStateIds != null) {
			// Если пользовательл имеет был задан в фильтре статус заявки
			StringBuilder statusFilter = new StringBuilder();
			for (String stateId : rsStateIds) {

				// Code "0" adds an " or " separator when it follows another match in the
				// array.
				if (stateId.equals("0")) {
					if (statusFilter.length() != 0)
						statusFilter.append(" or ");
					statusFilter
							.append(" (rs.request_state_id = 0 and rs.send_oc = 0) ");
				}

				if (stateId.equals("1")) {
					if (statusFilter.length() != 0)
						statusFilter.append(" or ");
					statusFilter
							.append(" (rs.request_state_id = 0 and rs.send_oc = 1) or (rs.request_state_id = 1)  or (rs.request_state_id = 2) ");
				}

				if (stateId.equals("2")) {
					if (statusFilter.length() != 0)
						statusFilter.append(" or ");
					statusFilter.append(" (rs.request_state_id = 3)  or (rs.request_state_id = 5) ");
				}

				if (stateId.equals("3")) {
					if (statusFilter.length() != 0)
						statusFilter.append(" or ");
					statusFilter.append(" (rs.request_state_id = 4)  or (rs.request_state_id = 6) ");
				}
			}

			if (statusFilter.length() > 0)
				query.addText(" and ( " + statusFilter.toString() + " )");
			else
				query.addText(" and rs.request_state_id is null ");
		}
	}

	/**
	 * Trims the token, strips one enclosing pair of single quotes, doubles the quotes left inside
	 * and re-wraps it, so "'7'" and "7" both become '7'.
	 */
	private static String toCardLiteral(String card) {
		String value = card.trim();
		if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
			value = value.substring(1, value.length() - 1);
		}
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Relies on the query text aliasing the card table as c; the cardholder id is concatenated as
	 * text.
	 */
	private static void appendHolderFilter(Query query, PWSUser user) {
		if (user.accessOwnCardsOnly())
			query.addText(" and c.card_holder_id = " + user.getCardholderId()
					+ " ");
	}

	/**
	 * Code "1" orders by card, service, then date. Code "2" orders by card, calendar day via
	 * trunc, service, then date. Any other value orders by day, card, service, then date. Every
	 * branch ends on rs.date_of so rows within a group come in time order.
	 */
	private static void appendOrderReportDR(Query query, String orderReportDR) {
		
		query.addText(" ORDER BY ");
		if (orderReportDR.equals("1")) {
			query.addText("rs.card_number, " + " ser.service_id, " + " rs.date_of");
		} else {
			if (orderReportDR.equals("2")) {
				query.addText("rs.card_number, " + " trunc(rs.date_of), "
						+ " ser.service_id, rs.date_of");
			} else {
				query.addText("trunc(rs.date_of), " + " rs.card_number, "
						+ " ser.service_id, rs.date_of");
			}
		}

	}
}
