/*
 * Counts cards per state for a client and cardholder, mapping each row to a translated state name
 * and a quantity.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilderWithUser;
import com.utils.common5.dbms.QueryParams;

import java.sql.ResultSet;
import java.util.List;

public class PWSCardStat extends BLObject
{
	public PWSCardStat(String state, int qnt)
	{
		this.state = state;
		this.qnt = qnt;
	}

	public String getState()
	{
		return state;
	}
	public int getQnt()
	{
		return qnt;
	}
	public static List<PWSCardStat> getCardstats (PWSUser user, String cardholderId) throws Exception
	{
		// The client id and cardholder id are bound three times in alternating order, so the
		// "cardstats" query must take six parameters in that pattern.
		return DBMSUtilities.buildListWithUser(PWSUtilities.getQueryRepository().getQuery("cardstats"), new QueryParams(user.getClientId(), cardholderId, user.getClientId(), cardholderId, user.getClientId(), cardholderId), new PWSCardStatBuilder(), user);
	}

	private static class PWSCardStatBuilder implements ObjectBuilderWithUser<PWSCardStat>
	{
		public PWSCardStat buildObject (ResultSet row, PWSUser user) throws Exception
		{
			return new PWSCardStat (
				user.getTransText(row.getString("crd_state"))
				, row.getInt("crd_qnt")
			);
		}
	}

	private String state;
	private int qnt;

}
