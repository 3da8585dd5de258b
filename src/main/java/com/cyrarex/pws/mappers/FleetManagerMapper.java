/*
 * Maps a web client's fleet manager records between the database and FleetManager objects, using
 * named repository queries. Manager names go through the user's setUTFText on insert and update
 * and through getUTFText on load, while client id and phone pass through as given. doInsert binds
 * parameters 2 to 4 of the insert call and leaves parameter 1 to the caller. Loading, updating and
 * deleting keep the inherited loadedMap, keyed by integer id, in step with the database, and
 * updates run in a manual transaction.
 */
package com.cyrarex.pws.mappers;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.cyrarex.pws.blogic.notice.FleetManager;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.RepositoryException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FleetManagerMapper extends AbstractIntMapper {
    private static Log log = LogFactory.getLog(NoticeHolderMapper.class);
    /**
     * Converts manager names in both directions.
     */
    private PWSUser user;

    public FleetManagerMapper(PWSUser user) {
        this.user = user;
    }

    @Override
    protected String findStatement() {
        return PWSUtilities.getQueryRepository().getQuery("v_fleet_managers_by_web_client").getQueryText();
    }

    @Override
    protected String insertStatement() {
        return PWSUtilities.getQueryRepository().getQuery("ins_fleet_manager").getQueryText();
    }

    @Override
    protected void doInsert(DomainObjectKeyInt subject, CallableStatement insStatement) throws SQLException {
        FleetManager fleetManager = (FleetManager) subject;
        insStatement.setString(2, fleetManager.getClientId());
        insStatement.setString(3, user.setUTFText(fleetManager.getNameManager()));
        insStatement.setString(4, fleetManager.getPhoneNumber());
    }

    /**
     * Sets the id from the argument rather than from a column, and converts the stored name with
     * getUTFText, passing 0 as its second argument.
     */
    @Override
    protected FleetManager doLoad(int id, ResultSet rs) throws SQLException, RepositoryException {
        FleetManager fleetManager = new FleetManager();
        fleetManager.setId(id);
        fleetManager.setClientId(rs.getString("wbc_id"));
        fleetManager.setNameManager(user.getUTFText(rs.getString("name_manager"), 0));
        fleetManager.setPhoneNumber(rs.getString("phone"));
        return fleetManager;
    }

    /**
     * Uses the same query text as findStatement, bound with the integer client id, and builds rows
     * through the inherited load(rs). It returns an empty list when nothing matches. A null
     * clientId throws NullPointerException, which is not wrapped, before the query runs.
     */
    public List<FleetManager> findByClient(Integer clientId) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            List<FleetManager> result = new ArrayList<FleetManager>();
            String sql = PWSUtilities.getQueryRepository().getQuery("v_fleet_managers_by_web_client").getQueryText();
            pst = connection.prepareStatement(sql);
            pst.setInt(1, clientId.intValue());
            rs = pst.executeQuery();
            while (rs.next()) {
                result.add((FleetManager) load(rs));
            }
            return result;
        } catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    /**
     * Passes both the id and the client id to the inherited abstractFind.
     */
    public FleetManager findById(Integer id, String clientId) throws RepositoryException {
        return (FleetManager) abstractFind(id, clientId);
    }

    /**
     * Deletes by id, then removes the entry from loadedMap. If the statement throws, the map is
     * left as it was.
     */
    public void deleteFleetManager(FleetManager fleetManager) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            String sql = PWSUtilities.getQueryRepository().getQuery("del_fleet_manager").getQueryText();
            pst = connection.prepareStatement(sql);
            pst.setInt(1, fleetManager.getId().intValue());
            log.info(sql);
            rs = pst.executeQuery();
            loadedMap.remove(fleetManager.getId());
        } catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    /**
     * Writes name and phone by id; the client id is not written. loadedMap is updated with this
     * object only after the commit succeeds, so a failed update leaves the cache as it was.
     */
    public void update(FleetManager fleetManager) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        CallableStatement updStatement = null;
        try {
            connection.setAutoCommit(false);
            Query proc = PWSUtilities.getQueryRepository().getQuery("upd_fleet_manager");
            updStatement = connection.prepareCall(proc.getQueryText());
            updStatement.setInt(1, fleetManager.getId().intValue());
            // As in doInsert, the name is converted with setUTFText.
            updStatement.setString(2, user.setUTFText(fleetManager.getNameManager()));
            updStatement.setString(3, fleetManager.getPhoneNumber());
            updStatement.execute();
            connection.commit();
            loadedMap.put(fleetManager.getId(), fleetManager);
        } catch (SQLException e) {
            log.error(e.getMessage());
            try {
                connection.rollback();
            } catch (SQLException e1) {
                throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e1);
            }
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(updStatement);
            try {
                // Switches auto-commit back on even after a failure; an exception thrown here
                // replaces one already on its way out.
                connection.setAutoCommit(true);
            } catch (SQLException e) {
                throw new RepositoryException(e.getMessage(), e);
            }
        }
    }
}
