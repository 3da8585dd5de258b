/*
 * Wraps two stored procedures about security code numbers for a client web id: one reserves a
 * number and commits, and the other asks whether free numbers remain. The base class hooks for
 * finding, loading and inserting return null or do nothing, so this mapper builds no domain
 * objects.
 */
package com.cyrarex.pws.mappers;

import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.RepositoryException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecurityCodeMapper extends AbstractIntMapper {

    private static Log log = LogFactory.getLog(SecurityCodeMapper.class);

    public static final int NO_FREE_CODES = -1;

    protected String insertStatement() {
        return null;
    }

    protected void doInsert(DomainObjectKeyInt subject, CallableStatement insStatement) {
    }

    protected String findStatement() {
        return null;
    }

    protected DomainObjectKeyInt doLoad(int id, ResultSet rs) throws SQLException {
        return null;
    }

    
    /**
     * Reserves under an explicit transaction: auto-commit off, commit after execute, rollback on
     * SQLException, and auto-commit restored in finally. The integer from out parameter 1 is
     * returned unchanged after the commit.
     */
    public int reserveSecurityCodeNumber(int clientWebId) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        CallableStatement insStatement = null;
        try {
            connection.setAutoCommit(false);
            Query proc = PWSUtilities.getQueryRepository().getQuery("reserve_security_number");
            insStatement = connection.prepareCall(proc.getQueryText());
            insStatement.registerOutParameter(1, Types.INTEGER);
            insStatement.setInt(2, clientWebId);
            insStatement.execute();
            connection.commit();
            return insStatement.getInt(1);
        } catch (SQLException e) {
            log.error(e.getMessage());
            try {
                connection.rollback();
            } catch (SQLException e1) {
                throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e1);
            }
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(insStatement);
            try {
                connection.setAutoCommit(true);
            } catch (SQLException e) {
                throw new RepositoryException(e.getMessage(), e);
            }
        }
    }

    /**
     * Leaves auto-commit untouched, so the call runs in whatever mode the connection is currently
     * in.
     */
    public boolean checkFreeSecurityCodeNumber(int clientWebId) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        CallableStatement insStatement = null;
        try {
            Query proc = PWSUtilities.getQueryRepository().getQuery("check_free_code");
            insStatement = connection.prepareCall(proc.getQueryText());
            insStatement.registerOutParameter(1, Types.INTEGER);
            insStatement.setInt(2, clientWebId);
            insStatement.execute();
            // The out parameter is registered as INTEGER but read as boolean; JDBC converts 0 to
            // false and 1 to true, and an SQL NULL reads as false.
            return insStatement.getBoolean(1);
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(insStatement);
        }
    }
}
