/*
 * Works like the int-keyed mapper but for String keys. abstractFind checks the cache, queries with
 * the id as parameter 1 and loads the first row through load, which caches the object built by the
 * subclass's doLoad. Each step of a find is written to the info log.
 */
package com.cyrarex.pws.mappers;

import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.RepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract mapper for table with string primary key
 *
 */
public abstract class AbstractMapper {
	protected static Log log = LogFactory.getLog(AbstractMapper.class);
	protected Map<String, DomainObjectKeyStr> loadedMap = new HashMap<String, DomainObjectKeyStr>();
	
	protected abstract String findStatement();
	protected abstract DomainObjectKeyStr doLoad(String id, ResultSet rs)
				throws SQLException,RepositoryException;
	
	/**
	 * Returns null when no row matches. SQL errors are logged and rethrown as RepositoryException,
	 * with the SQL state appended to the message.
	 */
	protected DomainObjectKeyStr abstractFind(String id) throws RepositoryException {
        log.info("abstractFind 0");

		//check loaded objects. If found - return it
		DomainObjectKeyStr result = (DomainObjectKeyStr) loadedMap.get(id);
		if (result != null) return result;
		
		Connection connection = DBMSUtilities.currentConnection();
		PreparedStatement pst = null;
		ResultSet rs = null;	
		
		try {
            log.info("abstractFind 1");

			pst = connection.prepareStatement(findStatement());
			pst.setString(1,id);

			log.info("abstractFind 1" + findStatement());
			rs = pst.executeQuery();
            log.info("abstractFind 2");
			if (rs.next()) result = load(rs);
            log.info("abstractFind 3");
			return result;
		} catch (SQLException e) {
            log.error("abstractFind " + e.getMessage());
			throw new RepositoryException(e.getMessage() + " " + e.getSQLState(),e);
		} finally {
			DBMSUtilities.cleanUp(pst, rs);
		}
	}

	/**
	 * Load object from ResultSet
	 */
	public DomainObjectKeyStr load(ResultSet rs) throws SQLException,RepositoryException {
		// Column 1 of each row must hold the string key.
		String id = rs.getString(1);
		return load(id, rs);
	}

	/**
	 * Load object from ResultSet
	 */
	public DomainObjectKeyStr load(String id, ResultSet rs) 
	throws SQLException,RepositoryException {

		//if object with such id already loaded return it
		DomainObjectKeyStr result = (DomainObjectKeyStr)loadedMap.get(id);
		// An object that is already cached wins over the row's contents, so loading the same id
		// again does not refresh it.
		if (result != null) return result;
			
		//create new object, put it into loadedMap and return it
		result = doLoad(id, rs);
		loadedMap.put(id, result);
		return result;	
	}
}
