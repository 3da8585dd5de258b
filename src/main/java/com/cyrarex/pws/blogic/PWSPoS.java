/*
 * Lists a client's points of sale, either all of them through "poses" or narrowed by a filter
 * string through one of two filter queries. Two builders map the rows. The plain one keeps the
 * name, address and row number without an id. The filtered one also sets the id and passes the
 * name and address through getUTFText.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilder;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.QueryParams;
import com.utils.common5.dbms.RepositoryException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PWSPoS extends BLObject {
	private String rowNum;
	private String posName;
	private String posAddress;
	
	/**
	 * Sets no id; the superclass's no-argument constructor runs implicitly. Used for rows read
	 * without an id column.
	 */
	public PWSPoS(String posName, String posAddress, String rowNum) {
		this.posName = posName;
		this.posAddress = posAddress;
		this.rowNum = rowNum;
	}
	public PWSPoS(String id, String posName, String posAddress, String rowNum) {
		super(id); 
		this.posName = posName;
		this.posAddress = posAddress;
		this.rowNum = rowNum;
	}	
	
	public String getPosName() {
		return posName;
	}

	public String getPosAddress() {
		return posAddress;
	}

	public String getRowNum() {
		return rowNum;
	}	

	public static List<PWSPoS> getPoSes(String clientId) throws RepositoryException {
		return DBMSUtilities.buildList(
				PWSUtilities.getQueryRepository().getQuery("poses"),
				new QueryParams(clientId),
				new PWSPoSBuilder());
	}

	/**
	 * With onlySelf the client id is bound twice before the filter, for "filtr_pos_only_self";
	 * otherwise it is bound once, for "filtr_pos". Keep each parameter list in the order of its
	 * own query's placeholders.
	 */
	public static List<PWSPoS> getFilteredPoses(String clientId, String filter, boolean onlySelf) throws RepositoryException {
		
		Query query = null;
		if (onlySelf) {
			query = PWSUtilities.getQueryRepository().getQuery("filtr_pos_only_self");
			return DBMSUtilities.buildList(
					query,
					new QueryParams(clientId, clientId, filter),
					new PWSFilteredPosBuilder());		
		} else {
			query = PWSUtilities.getQueryRepository().getQuery("filtr_pos");
			return DBMSUtilities.buildList(
					query,
					new QueryParams(clientId, filter),
					new PWSFilteredPosBuilder());		
		}
	}	
	
	private static class PWSPoSBuilder implements ObjectBuilder<PWSPoS> {
		@Override
		public PWSPoS buildObject(ResultSet rs) throws SQLException {
			// Values are copied raw, unlike PWSFilteredPosBuilder, which converts the name and
			// address.
			return new PWSPoS(rs.getString("pos_name"),
					          rs.getString("pos_address"),
					          rs.getString("rn"));
		}
	};

	private static class PWSFilteredPosBuilder implements ObjectBuilder<PWSPoS> {
		@Override
		public PWSPoS buildObject(ResultSet rs) throws SQLException, RepositoryException {
			return new PWSPoS(rs.getString("id"),
					getUTFText(rs.getString("pos_name"), 0),
					getUTFText(rs.getString("pos_address"), 0),
					rs.getString("rn"));
		}
	};	
}
