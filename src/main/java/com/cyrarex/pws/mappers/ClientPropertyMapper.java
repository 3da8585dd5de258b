/*
 * Holds client properties in the string-keyed identity map inherited from the base mapper, and
 * reads values only from that map. findAll fills the map from the v_client_property query for one
 * client. insert writes a property in its own transaction, while updateMap changes only the cache.
 * findById then returns a cached value or null. The map is keyed by property id alone, so entries
 * for different clients with the same property id share one slot.
 */
package com.cyrarex.pws.mappers;

import com.cyrarex.pws.PWSUtilities;
import com.cyrarex.pws.blogic.ClientProperty;
import com.cyrarex.pws.blogic.coupon.RequestForCreation;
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

/**
 * Mapper class for client property objects
 *
 */
public class ClientPropertyMapper extends AbstractMapper {

    private static Log log = LogFactory.getLog(RequestForCreation.class);

    /**
     * No find query is defined, so values are looked up in the cache rather than through
     * abstractFind.
     */
    protected String findStatement() {
        return null;
    }

    /**
     * Returns null both for an id that is not cached and for a cached property whose value is
     * null.
     */
    public String findById(String id) throws RepositoryException {
        // only properties already loaded into the map are returned
        DomainObjectKeyStr result = (DomainObjectKeyStr) loadedMap.get(id);
        if (result != null) return ((ClientProperty)result).getValue();
        return null;
    }

    public DomainObjectKeyStr doLoad(String id, ResultSet rs)
            throws SQLException{

        ClientProperty property = new ClientProperty();
        property.setId(id);
        // The query must expose a column named value; the id comes from column 1 through load.
        property.setValue(rs.getString("value"));
        return property;
    }

    /**
     * Replaces the cache entry without touching the database, so later findById and findAll calls
     * return this value.
     */
    public void updateMap(String clientPropertyId, String clientPropertyValue){
        ClientProperty property = new ClientProperty();
        property.setId(clientPropertyId);
        property.setValue(clientPropertyValue);
        loadedMap.put(clientPropertyId, property);
    }

    /**
     * find all client properties by given client id
     * @param clientId client id
     * @return list of client properties
     * @throws RepositoryException
     */
    public List<ClientProperty> findAll(String clientId) throws RepositoryException{
        Connection connection = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;

        try {
            List<ClientProperty> result = new ArrayList<ClientProperty>();
            pst = connection.prepareStatement(PWSUtilities.getQueryRepository().getQuery("v_client_property").getQueryText());
            pst.setString(1, clientId);
            rs = pst.executeQuery();

            // A row whose id is already cached returns the cached object, so a value set earlier
            // through updateMap or insert is returned instead of the row's value.
            while (rs.next()) {
                result.add((ClientProperty) load(rs));
            }

            return result;
        } catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }


    /**
     * The binding order for the stored procedure differs from the argument order: client id,
     * property id, then value.
     */
    public void insert(String clientPropertyId, String clientId,
                               String clientPropertyValue) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        CallableStatement updStatement = null;

        try {
            // Auto-commit is turned off so the write is committed or rolled back as one unit; the
            // finally block restores it.
            connection.setAutoCommit(false);
            Query proc = PWSUtilities.getQueryRepository().getQuery("insert_client_property");
            updStatement = connection.prepareCall(proc.getQueryText());
            updStatement.setString(1, clientId);
            updStatement.setString(2, clientPropertyId);
            updStatement.setString(3, clientPropertyValue);
            updStatement.execute();
            connection.commit();
            // The cache is updated only after a successful commit, so a failed insert leaves the
            // old cached value in place.
            ClientProperty property = new ClientProperty();
            property.setId(clientPropertyId);
            property.setValue(clientPropertyValue);
            loadedMap.put(clientPropertyId, property);
        } catch (SQLException e) {
            log.error(e.getMessage());
            try {
                connection.rollback();
            } catch (SQLException e1) {
                throw new RepositoryException(e.getMessage() + " " + e.getSQLState(),e1);
            }
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(),e);
        } finally {
            DBMSUtilities.cleanUp(updStatement);
            try {
                // An exception thrown here replaces one already being thrown from the catch block.
                connection.setAutoCommit(true);
            } catch (SQLException e) {
                throw new RepositoryException(e.getMessage(),e);
            }
        }
    }

}
