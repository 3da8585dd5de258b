/*
 * Models a request to change a card's holder name and loads lists of such requests from the
 * database. Each static fetch takes a named query from the repository, binds values taken from the
 * user, and turns every row into an instance through the private row builder. The date-range
 * search works on a clone of its query. It replaces the ##CARD_FILTER placeholder with chunked IN
 * lists, appends an EXISTS check for users limited to their own cards, and appends ORDER BY last.
 * getState turns the state id and send status into a display label.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilderWithUser;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.QueryParams;

import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

public class PWSRequestChHolder extends BLObject
{
    private String cardNum;
    private String newCardHolderName;
    private String cardHolderName;
    private Date date;
    private int sendStatus = 0;
    private int stateID;

    public PWSRequestChHolder(String id, String cardNum,
            String newCardHolderName, String cardHolderName, Date date,
            int stateID, int sendStatus)
    {
        super(id);
        this.cardNum = cardNum;
        this.newCardHolderName = newCardHolderName;
        this.cardHolderName = cardHolderName;
        this.date = date;
        this.stateID = stateID;
       this.sendStatus = sendStatus;
    }

    /**
     * State 0 reads as created ("Создана") while send status is 0 and as sent once it is non-zero.
     * State 1 is sent, 2 is accepted, and every other id, negative ones included, is rejected
     * ("Отклонена").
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
                return "Отправлена";
            case 2:
                return "Принята";
            default:
                return "Отклонена";
        }
    }

    public int getStateID()
    {
        return stateID;
    }

    public void setStateID(int stateID)
    {
        this.stateID = stateID;
    }

    public String getCardNum()
    {
        return cardNum;
    }

    public String getNewCardHolderName()
    {
        return newCardHolderName;
    }

    public String getCardHolderName()
    {
        return cardHolderName;
    }

    public Date getDate()
    {
        return date;
    }
    
    public int getSendStatus() {
    	return sendStatus;
    }
    
    public void setSendStatus(int sendStatus) {
    	this.sendStatus = sendStatus;
    }

    private static class PWSRequestChHolderBuilderWithUser implements ObjectBuilderWithUser<PWSRequestChHolder>
    {
		    	
        /**
         * Column state_id feeds stateID and send_oc feeds sendStatus, and getState reads both. The
         * two name columns pass through getUTFText.
         */
        @Override
        public PWSRequestChHolder buildObject(ResultSet rs, PWSUser user)
                throws Exception
        {
            return new PWSRequestChHolder(rs.getString("CH_CARD_HOLDER_REQ_ID"),
                    rs.getString("CARD_NUMBER"),
                    BLObject.getUTFText(rs.getString("NEW_CARD_HOLDER_NAME"), 0),
                    BLObject.getUTFText(rs.getString("CARD_HOLDER_NAME"), 0),
                    rs.getTimestamp("DATE_CREATE"),
                    rs.getInt("state_id"),
                    rs.getInt("send_oc"));
        }
    }

    public static List<PWSRequestChHolder> getRequestsChHolder(PWSUser user) throws Exception
    {
        return DBMSUtilities.buildListWithUser(
        		PWSUtilities.getQueryRepository().getQuery("requestsChHoldertoSend"),
        		new QueryParams(user.getClientId()),
                new PWSRequestChHolderBuilderWithUser(), // Реализация которая работает с пользователем
                user); // Ссылка на объект пользователя
    }
    
    /**
     * Same as getRequestsChHolder, but with the "...Own" query, and the user's cardholder id is
     * bound after the client id.
     */
    public static List<PWSRequestChHolder> getRequestsChHolderOwn(PWSUser user) throws Exception
    {
        return DBMSUtilities.buildListWithUser(
        		PWSUtilities.getQueryRepository().getQuery("requestsChHoldertoSendOwn"),
        		new QueryParams(user.getClientId(), user.getCardholderId()),
                new PWSRequestChHolderBuilderWithUser(), // Реализация которая работает с пользователем
                user); // Ссылка на объект пользователя
    }
    
    
    public static List<PWSRequestChHolder> getChangeHolderRequests(String cardIds, Date bDate, Date eDate, PWSUser user) throws Exception {

		Query query = PWSUtilities.getQueryRepository().getQuery("changeHolderRequests");
		
		// The filters below edit this clone, so the Query returned by the repository keeps its
		// text and placeholder.
		Query locQuery = query.clone();
		
		applyCardsFilter(locQuery, cardIds);
		
		appendHolderFilter(locQuery, user);
		
		// Must come after the holder filter, because conditions appended after ORDER BY would not
		// form a valid statement.
		appendOrder(locQuery);
		
		
		return DBMSUtilities.buildListWithUser(
				locQuery,
				new QueryParams(
						user.getClientId(),
						bDate,
						eDate),
				new PWSRequestChHolderBuilderWithUser(),
				user);
	}
    
    
    /**
     * The whole query text is upper-cased before the replace, so the placeholder matches in any
     * case, and an empty list simply removes it. Otherwise the comma-separated cards become IN
     * lists of at most 800 literals each, OR-ed inside one AND (...) clause. cards must be
     * non-null.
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
			
			// The card literals are inserted after upper-casing, so they keep their original case.
			query.setText(query.getText().toUpperCase().replace("##CARD_FILTER", " AND (" + filter + ") "));
		}
		
	}
    
    
    /**
     * Trims the token, strips one enclosing pair of single quotes, doubles any quotes left inside,
     * then re-wraps it. " '12345' " becomes '12345' and O'B becomes 'O''B'.
     */
    private static String toCardLiteral(String card) {
		String value = card.trim();
		if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
			value = value.substring(1, value.length() - 1);
		}
		return "'" + value.replace("'", "''") + "'";
	}
    
    
    private static void appendHolderFilter(Query query, PWSUser user) {
		
		// The subquery matches t.card_number against v_pws_card rows carrying the user's
		// cardholder id, which is concatenated into the text. The trailing ")" closes the EXISTS.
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
