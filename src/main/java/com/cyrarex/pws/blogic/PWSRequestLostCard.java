/*
 * Models a lost-card request and loads lists of them from the database. The to-send fetches run
 * fixed named queries with the client id, the cardholder id in the Own variant, and the request
 * type. The date-range search clones "lostCardsRequests", replaces the ##CARD_FILTER placeholder
 * with chunked IN lists, appends an EXISTS check for own-cards users, and appends ORDER BY last.
 * Every fetch builds its rows through the one private builder, and getState derives a display
 * label from state id and send status.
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
 * @Title Заявка блокировка утерянной карты
 */
public class PWSRequestLostCard extends BLObject {
	public static final int BLOCK_LOST_CARD_REQ_TYPE = 0;
	public static final int UNBLOCK_LOST_CARD_REQ_TYPE = 1;
	private String cardNum;
	private Date date;
	private int sendStatus = 0;
	private String comment;
	public String getComment() {
		return comment;
	}

	private int stateID;

	public PWSRequestLostCard(String id, String cardNum, Date date,
			String comment, int stateID, int sendStatus) {
		super(id);
		this.cardNum = cardNum;
		this.date = date;
		this.comment = comment;
		this.stateID = stateID;
		this.sendStatus = sendStatus;
	}

	public int getStateID() {
		return stateID;
	}

	public void setStateID(int stateID) {
		this.stateID = stateID;
	}

	/**
	 * Same mapping as the holder-change request: state 0 is created until send status becomes
	 * non-zero, then sent. State 1 is sent, 2 is accepted, and every other id is rejected.
	 */
	public String getState()
	{
		switch (this.getStateID())
		{
			case 0:
			{
				if(this.getSendStatus() == 0)
            		return "Создана";
            	else
            		return "Отправлена";
			}
			case 1:
			{
				return "Отправлена";
			}
			case 2:
			{
				return "Принята";
			}
			default:
			{
				return "Отклонена";
			}
		}
	}
	
	public String getCardNum() {
		return cardNum;
	}

	public Date getDate() {
		return date;
	}
	
	public int getSendStatus() {
    	return sendStatus;
    }
 
    public void setSendStatus(int sendStatus) {
    	this.sendStatus = sendStatus;
    }

	private static class PWSRequestLostCardBuilderWithUser implements
			ObjectBuilderWithUser<PWSRequestLostCard> {
		
		@Override
		public PWSRequestLostCard buildObject(ResultSet rs, PWSUser user)
				throws Exception {
			// send_oc fills sendStatus, and LOST_COMMENT passes through getUTFText before becoming
			// the comment.
			return new PWSRequestLostCard(rs.getString("LOST_CARD_REQ_ID"), rs
					.getString("CARD_NUMBER"), rs.getTimestamp("DATE_CREATE"),
					BLObject.getUTFText(rs.getString("LOST_COMMENT"), 0), rs
							.getInt("state_id"), rs.getInt("send_oc"));
		}
	}

	/**
	 * lostCardReqType binds after the client id, and the Own variant inserts the cardholder id
	 * between them. A RepositoryException is printed and rethrown.
	 */
	public static List<PWSRequestLostCard> getRequestsLostCard(PWSUser user, Integer lostCardReqType)
			throws Exception {
		try {
			return DBMSUtilities.buildListWithUser(PWSUtilities
					.getQueryRepository().getQuery("requestsLostCardtoSend"),
					new QueryParams(user.getClientId(), lostCardReqType),
					new PWSRequestLostCardBuilderWithUser(), user);
		} catch (RepositoryException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public static List<PWSRequestLostCard> getRequestsLostCardOwn(PWSUser user, Integer lostCardReqType)
			throws Exception {
		try {
			return DBMSUtilities.buildListWithUser(PWSUtilities
					.getQueryRepository().getQuery(
							"requestsLostCardtoSendOwn"),
					new QueryParams(user.getClientId(), user.getCardholderId(), lostCardReqType),
					new PWSRequestLostCardBuilderWithUser(), user);
		} catch (RepositoryException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
    /**
     * Only the CloneNotSupportedException from clone is caught here; repository and database
     * errors propagate without being printed. The edits go to the clone, so the Query returned by
     * the repository keeps its placeholder.
     */
    public static List<PWSRequestLostCard> getRequestsBlockCard(String cardIds, Date bDate, Date eDate, PWSUser user) throws Exception {

		try {
			Query query = PWSUtilities.getQueryRepository().getQuery("lostCardsRequests");
			
			Query locQuery = query.clone();
			
			applyCardsFilter(locQuery, cardIds);
			
			appendHolderFilter(locQuery, user);
			
			// Appended last so that ORDER BY follows the EXISTS condition.
			appendOrder(locQuery);
			
			
			return DBMSUtilities.buildListWithUser(
					locQuery,
					new QueryParams(
							user.getClientId(),
							bDate,
							eDate),
					new PWSRequestLostCardBuilderWithUser(),
					user);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			throw e;
		}
	}
    
    /**
     * An empty string just removes the placeholder. Otherwise the cards go into IN lists of up to
     * 800 each, OR-ed inside AND (...): 1601 cards give lists of 800, 800 and 1. The template is
     * upper-cased before the replace, and the literals inserted afterwards keep their case.
     */
    private static void applyCardsFilter(Query query, String cards) {

		if (cards.isEmpty()) {
			query.setText(query.getText().toUpperCase().replace("##CARD_FILTER", ""));
		} else {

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
				
				filter += " t.card_number IN (" + cardsForFilter + ") ";
			}
			
			query.setText(query.getText().toUpperCase().replace("##CARD_FILTER", " AND (" + filter + ") "));
		}
		
	}
    
    
    /**
     * A token that is already quoted, such as 'A1', is unwrapped before quotes are doubled, so it
     * does not end up quoted twice. An embedded quote becomes two.
     */
    public static String toCardLiteral(String card) {
		String value = card.trim();
		if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
			value = value.substring(1, value.length() - 1);
		}
		return "'" + value.replace("'", "''") + "'";
	}
    
    
    private static void appendHolderFilter(Query query, PWSUser user) {
		
		// Keeps only rows whose card has a v_pws_card entry with the user's cardholder id,
		// concatenated as text. The closing ") " ends the subquery.
		if (user.accessOwnCardsOnly()) {
			String holderFilter = 
					" AND    EXISTS (SELECT 1\n" + 
					"        FROM   v_pws_card x\n" + 
					"        WHERE  x.card_number = t.card_number\n" + 
					"        AND    x.card_holder_id = "; 
		    query.addText(holderFilter + user.getCardholderId() + ") ");
		}
		
	}
    
    
    private static void appendOrder(Query query) {
		String order = 
				" ORDER  BY t.date_create DESC ";
		query.addText(order);
	}
}
