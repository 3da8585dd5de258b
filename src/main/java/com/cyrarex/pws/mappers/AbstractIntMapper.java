/*
 * Provides a base for mappers of tables keyed by an int id, keeping an identity map so that each
 * id yields one shared object per mapper instance. Subclasses supply the find and insert SQL plus
 * doLoad and doInsert. abstractFind checks the map, runs the find query on the current connection
 * and hands the first row to load, which builds the object through doLoad and caches it. insert
 * runs a callable statement in its own transaction, reads the new key from out parameter 1 and
 * caches the subject under that key.
 */
package com.cyrarex.pws.mappers;

import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.RepositoryException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract mapper for table with int primary key
 *
 */
public abstract class AbstractIntMapper {
	protected static Log log = LogFactory.getLog(AbstractIntMapper.class);
	/**
	 * Identity map from Integer id to loaded object; nothing here removes entries, so a loaded
	 * object stays cached for the mapper's lifetime.
	 */
	protected Map loadedMap = new HashMap();
	
	protected abstract String findStatement();
	protected abstract String insertStatement();
	protected abstract void doInsert(DomainObjectKeyInt subject, CallableStatement stat)
			throws SQLException;
	protected abstract DomainObjectKeyInt doLoad(int id, ResultSet rs)
				throws SQLException,RepositoryException;
	
	/**
	 * Returns null when the query yields no row, and only the first row is used. The find
	 * statement must take the id as parameter 1.
	 */
	protected DomainObjectKeyInt abstractFind(Integer id) throws RepositoryException {
		//check loaded objects. If found - return it
		DomainObjectKeyInt result = (DomainObjectKeyInt)loadedMap.get(id);
		if (result != null) return result;
		
		Connection connection = DBMSUtilities.currentConnection();
		PreparedStatement pst = null;
		ResultSet rs = null;	
		
		try {
			pst = connection.prepareStatement(findStatement());
			pst.setInt(1,id.intValue());
			rs = pst.executeQuery();
			if (rs.next()) result = load(rs);
			return result;
		} catch (SQLException e) {
			throw new RepositoryException(e.getMessage() + " " + e.getSQLState(),e);
		} finally {
			DBMSUtilities.cleanUp(pst, rs);
		}
	}
	
	/**
	 * The find statement here needs the id at position 1 and the client id at position 2. The
	 * cache is checked by id alone, so a cached object is returned whatever clientId is passed.
	 */
	protected DomainObjectKeyInt abstractFind(Integer id, String clientId) throws RepositoryException {
		//check loaded objects. If found - return it
		DomainObjectKeyInt result = (DomainObjectKeyInt)loadedMap.get(id);
		if (result != null) return result;
		
		Connection connection = DBMSUtilities.currentConnection();
		PreparedStatement pst = null;
		ResultSet rs = null;	
		
		try {
			pst = connection.prepareStatement(findStatement());
			pst.setInt(1,id.intValue());
			pst.setString(2, clientId);
			rs = pst.executeQuery();
			if (rs.next()) result = load(rs);
			return result;
		} catch (SQLException e) {
			throw new RepositoryException(e.getMessage() + " " + e.getSQLState(),e);
		} finally {
			DBMSUtilities.cleanUp(pst, rs);
		}
	}

	/**
	 * Load object from ResultSet
	 */
	public DomainObjectKeyInt load(ResultSet rs) throws SQLException,RepositoryException {
		// Column 1 of the row must hold the primary key.
		int id = rs.getInt(1);
		return load(id, rs);
	}

	/**
	 * Load object from ResultSet
	 */
	public DomainObjectKeyInt load(int id, ResultSet rs) 
	throws SQLException,RepositoryException {

		//if object with such id already loaded return it
		DomainObjectKeyInt result = (DomainObjectKeyInt)loadedMap.get(id);
		if (result != null) return result;
			
		//create new object, put it into loadedMap and return it
		result = doLoad(id, rs);
		// The object is cached only after doLoad returns, so a doLoad failure leaves no entry and
		// a later call tries again.
		loadedMap.put(id, result);
		return result;	
	}

	public Integer insert(DomainObjectKeyInt subject) throws RepositoryException {
		Connection connection = DBMSUtilities.currentConnection();
		CallableStatement insStatement = null;

		try {
			// Auto-commit is turned off so the insert can be committed or rolled back as one unit;
			// the finally block turns it back on.
			connection.setAutoCommit(false);
			insStatement = connection.prepareCall(insertStatement());
			// Parameter 1 is the out parameter that carries the generated key, which is read after
			// commit and becomes the subject's id.
			insStatement.registerOutParameter(1, Types.INTEGER);
			doInsert(subject,insStatement);
			insStatement.execute();
			connection.commit();
			subject.setId(insStatement.getInt(1));
			loadedMap.put(subject.getId(), subject);
		} catch (SQLException e) {
            log.error(e.getMessage());
            try {
                // If the rollback itself fails, that failure becomes the cause of the thrown
                // exception, while the message still comes from the original error.
                connection.rollback();
            } catch (SQLException e1) {
                throw new RepositoryException(e.getMessage() + " " + e.getSQLState(),e1);
            }
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(),e);
		} finally {
			DBMSUtilities.cleanUp(insStatement);
			try {
				// An exception thrown here replaces any exception already propagating from the
				// catch block.
				connection.setAutoCommit(true);
			} catch (SQLException e) {
				throw new RepositoryException(e.getMessage(),e);
			} 
		}
		return subject.getId();
	}

 }
