/*
 * Looks up login records that match a search string through the "get_login_data" query. Each row
 * becomes a read-only PWSLogins holding a holder name, a login, an e-mail address and two integer
 * flags.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilder;
import com.utils.common5.dbms.QueryParams;
import com.utils.common5.dbms.RepositoryException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PWSLogins extends BLObject {
	private String holder;
	private String login;
	private String e_mail;
	private int is_active;
	private int is_test;
	
	public PWSLogins(String id, String holder, String login, String EMail, int isActive, int isTest) {
		super(id); 
		this.holder = holder;
		this.login = login;
		this.e_mail = EMail;
		this.is_active = isActive;
		this.is_test = isTest;
	}
	
	public String getHolder() {
		return holder;
	}

	public String getLogin() {
		return login;
	}

	public String getEMail() {
		return e_mail;
	}

	public int getIsActive() {
		return is_active;
	}

	public int getIsTest() {
		return is_test;
	}

	/**
	 * The search string is the only bound parameter. No user is involved, so the plain
	 * ObjectBuilder is used.
	 */
	public  static List<PWSLogins> getLogins(String search_string) throws Exception {
		return DBMSUtilities.buildList(
				PWSUtilities.getQueryRepository().getQuery("get_login_data"),
				new QueryParams(search_string),
				new PWSLoginsBuilder());
	}
	
	private static class PWSLoginsBuilder implements ObjectBuilder<PWSLogins> {
		@Override
		public PWSLogins buildObject(ResultSet rs) throws SQLException, RepositoryException {
			// wbl_id becomes the BLObject id, and the login field is filled from the column
			// wbl_login_md5. Only the owner name goes through getUTFText; the flags come from
			// getInt and read SQL NULL as 0.
			return new PWSLogins(rs.getString("wbl_id"), 
					getUTFText(rs.getString("owner"), 0),
					rs.getString("wbl_login_md5"),
					rs.getString("wbc_email"),
					rs.getInt("WBL_IS_ACTIVE"),
					rs.getInt("test_client"));
		}
	};
}
