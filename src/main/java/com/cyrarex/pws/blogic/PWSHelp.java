/*
 * Loads help entries, each a name and a description, for a user through the query named "helpes".
 * The nested builder turns each result row into an immutable PWSHelp.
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

public class PWSHelp extends BLObject {
	private String helpName;
	private String helpDesc;
	
	public PWSHelp(String helpName, String helpDesc) {
		this.helpName = helpName;
		this.helpDesc = helpDesc;
	}
	
	public String getHelpName() {
		return helpName;
	}

	public String getHelpDesc() {
		return helpDesc;
	}	
	
	/**
	 * Binds clnType, the user's emt id and the user's language id to the query's placeholders by
	 * position, in that order. The same user is also passed to the builder.
	 */
	public static List<PWSHelp> getHelpes(final PWSUser user, final Integer clnType) throws Exception {
		return DBMSUtilities.buildListWithUser(
				PWSUtilities.getQueryRepository().getQuery("helpes"),
				new QueryParams(clnType, user.getEmtId(), user.getlang_id()),
				new PWSHelpBuilder(),
				user);	
	}	
	
	private static class PWSHelpBuilder implements ObjectBuilderWithUser<PWSHelp> {
		@Override
		public PWSHelp buildObject(ResultSet rs, PWSUser user) throws Exception {
			String helpName = rs.getString("PWS_HELP_NAME");
			String helpNameUTF = "";
			// A null column becomes an empty string and is not passed to getUTFText, so entries
			// built here never hold null.
			if(null != helpName){				
				helpNameUTF = PWSUser.getUTFText(helpName, 0);
			}
			String helpDesc = rs.getString("PWS_HELP_DESC");
			String helpDescUTF = "";			
			if(null != helpDesc){				
				helpDescUTF = PWSUser.getUTFText(helpDesc, 0);
			}
			return new PWSHelp(helpNameUTF,
			                   helpDescUTF);
		}
	};
}
