/*
 * Builds a price table for points of sale: each row of the "pos_prices" query becomes a
 * PWSPosPrice holding a number, a name, an address and a list of price strings. The list comes
 * from splitting the row's semicolon-separated prices column. Callers therefore read the cells by
 * position through getPosPrice and getPosPricesLength.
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
import java.util.ArrayList;
import java.util.List;

public class PWSPosPrice extends BLObject {
	private int posNumber;
	private String posName;
	private String posAddress;
	/**
	 * getPosPrices returns this list itself, so a caller's changes to it show up in this object.
	 */
	private ArrayList<String> posPrices;
	
	public PWSPosPrice(int posNumber, String posName, String posAddress, ArrayList<String> posPrices) {
		this.posNumber = posNumber;
		this.posName = posName;
		this.posAddress = posAddress;
		this.posPrices = posPrices;
	}
	public PWSPosPrice(String id, int posNumber, String posName, String posAddress, ArrayList<String> posPrices) {
		super(id); 
		this.posNumber = posNumber;
		this.posName = posName;
		this.posAddress = posAddress;
		this.posPrices = posPrices;
	}	
	
	public int getPosNumber() {		
		return posNumber;
	}
	
	public String getPosName() {
		return posName;
	}
	
	public String getPosAddress() {
		return posAddress;
	}
	
	public ArrayList<String> getPosPrices() {		
		return posPrices;
	}
	public int getPosPricesLength() {
		return posPrices.size();
	}

	/**
	 * The argument is a position in the split list, not a database id. A position outside 0 to
	 * size-1 throws IndexOutOfBoundsException.
	 */
	public String getPosPrice(int id) {		
		return posPrices.get(id);
	}	
	
	public static List<PWSPosPrice> getAllPosPrices(
			String posNumberFilt,
			String posNameFilt,
			String posAddressFilt,
	        int srvCount,
	        PWSUser user,
	        boolean showDeteBeginPrice) throws RepositoryException {		
		
		// Binds the three filters, the user's client id and the showDeteBeginPrice flag, in that
		// order.
		return DBMSUtilities.buildList(
				PWSUtilities.getQueryRepository().getQuery("pos_prices"),
				new QueryParams(
						posNumberFilt,	
						posNameFilt,
						posAddressFilt,
						user.getClientId(),
						showDeteBeginPrice
						),
				new PWSPosPricesBuilder());
	}
	
	private static class PWSPosPricesBuilder implements ObjectBuilder<PWSPosPrice> {
		private ArrayList<String> buildServicesArray(String prices_str) throws SQLException {
			ArrayList<String> result = new ArrayList<String>();
			// String.split drops trailing empty strings but keeps inner ones, so "10;;12;" gives
			// ["10", "", "12"]. An empty string gives one empty element. prices_str must not be
			// null.
			String[] prices =  prices_str.split(";");
			for (int i = 0; i < prices.length; i++) {  
				result.add(prices[i]);
			}			
			return result;
		}
		@Override
		public PWSPosPrice buildObject(ResultSet rs) throws SQLException, RepositoryException {			
			return new PWSPosPrice(rs.getInt("pos_number"),
					          getUTFText(rs.getString("pos_name"), 0),
					          getUTFText(rs.getString("pos_address"), 0),
					          buildServicesArray(rs.getString("prices")));
		}
	};
}
