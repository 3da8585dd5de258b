/*
 * Fetches the service names used as price column headings through the query "pos_prices_columns".
 * Each row becomes one PWSPosPriceColumns whose name has passed through getUTFText.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilder;
import com.utils.common5.dbms.QueryParams;
import com.utils.common5.dbms.RepositoryException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PWSPosPriceColumns extends BLObject {
	private String columnName;
	
	public PWSPosPriceColumns(String columnName) {
		this.columnName = columnName;
	}
	public PWSPosPriceColumns(String id, String columnName) {
		super(id);
		this.columnName = columnName;
	}	
	
	public String getColumnName() {		
		return columnName;
	}
	
	/**
	 * The arguments arrive as name, address and number, but are bound as number, name and address,
	 * followed by the client id. The bound order is what the query receives, so keep it when
	 * changing the signature.
	 */
	public static List<PWSPosPriceColumns> getPosPriceColumnNames(String posNameFilt, String posAddrFilt, String posNumFilt, PWSUser user) throws RepositoryException {		
		return DBMSUtilities.buildList(
				PWSUtilities.getQueryRepository().getQuery("pos_prices_columns"),
				new QueryParams(posNumFilt, posNameFilt, posAddrFilt, user.getClientId()),
				new PWSPosPriceColumnNamesBuilder());
	}	
		
	private static class PWSPosPriceColumnNamesBuilder implements ObjectBuilder<PWSPosPriceColumns> {
		@Override
		public PWSPosPriceColumns buildObject(ResultSet rs) throws SQLException, RepositoryException {			
			// Uses the constructor without an id, so the superclass's no-argument constructor
			// runs.
			return new PWSPosPriceColumns(getUTFText(rs.getString("SERVICE_NAME"), 0));
		}
	};

}
