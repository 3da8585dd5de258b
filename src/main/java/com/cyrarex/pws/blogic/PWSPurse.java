/*
 * Loads the purses of one card for a user through the "purses" query: each row gives a service's
 * balance, quota figures and integer flags. Service and schema names go through getUTFText, and
 * the numeric columns are copied with SQL NULL read as 0. A RepositoryException is logged and then
 * rethrown.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilderWithUser;
import com.utils.common5.dbms.QueryParams;
import com.utils.common5.dbms.RepositoryException;

import java.sql.ResultSet;
import java.util.List;

public class PWSPurse extends BLObject {
	private String serviceName;
	private String schema;
	private double balance;
	private double balanceQuota;
	private double quota;
	private int quotaType;
	private int quotaKind;
	private int isCurrency;

	/**
	 * serviceIDWeb becomes the BLObject id.
	 */
	public PWSPurse(String serviceIDWeb, String serviceName, String schema, double balance, double balanceQuota, double quota, int quotaType, int quotaKind, int isCurrency) {
		super(serviceIDWeb);
		this.serviceName = serviceName;
		this.schema = schema;
		this.balance = balance;
		this.balanceQuota = balanceQuota;
		this.quota = quota;
		this.quotaType = quotaType;
		this.quotaKind = quotaKind;
		this.isCurrency = isCurrency;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getSchema() {
		return schema;
	}

	public double getBalance() {
		return balance;
	}

	public double getBalanceQuota() {
		return balanceQuota;
	}

	public double getQuota() {
		return quota;
	}

	public int getQuotaType() {
		return quotaType;
	}

	public int getQuotaKind() {
		return quotaKind;
	}
	
	/**
	 * Returns the raw integer from the is_currency column, not a boolean.
	 */
	public int isCurrency() {
		return isCurrency;
	}	
	
	public static List<PWSPurse> getPurses(PWSUser user, String cardId) throws Exception {
		try {
		// Binds the user's language id and then the card id, in that order. The user is also
		// passed to the builder.
		return DBMSUtilities.buildListWithUser(
				PWSUtilities.getQueryRepository().getQuery("purses"),
				new QueryParams(user.getlang_id(), cardId),
				new PWSPurseBuilder(),
				user);	
		} catch (RepositoryException e) {
			// Only RepositoryException is logged here; any other exception from the query or the
			// builder passes through without logging. Rethrowing leaves error handling to the
			// caller.
			log.error(e.getMessage());
			log.error(e.getStackTrace());
			throw e;
		}
	}
	
	private static class PWSPurseBuilder implements ObjectBuilderWithUser<PWSPurse> {
		@Override
		public PWSPurse buildObject(ResultSet rs, PWSUser user) throws Exception {
			return new PWSPurse(rs.getString("service_id_web"),
					getUTFText(rs.getString("service_name"), 0),
					getUTFText(rs.getString("schema_name"), 0),
					rs.getDouble("balance"),
					rs.getDouble("balance_quota"),
					rs.getDouble("quota"),
					rs.getInt("quota_type"),
					rs.getInt("quota_kind"),
				    rs.getInt("is_currency")
					);
		}
	};
	
}
