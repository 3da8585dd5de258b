/*
 * Reads a client's notice subscriptions as Notice objects and writes subscription changes back
 * through stored calls. Query text comes by name from the PWSUtilities repository and runs on
 * DBMSUtilities.currentConnection(). The read path hands each row to the inherited load, for which
 * this class supplies doLoad. doLoad depends on the PWSUser given at construction to translate
 * descriptions. Each write method turns off auto-commit, commits or rolls back as one unit, and
 * turns auto-commit back on in finally, surfacing SQL failures as RepositoryException.
 */
package com.cyrarex.pws.mappers;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.cyrarex.pws.blogic.notice.Notice;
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

public class NoticeMapper extends AbstractMapper {

    private PWSUser user;

    public NoticeMapper(PWSUser user) {
        this.user = user;
    }

    protected String findStatement() {
        // Returns null; the read shown here goes through findByTypeId, which uses its own query.
        return null;
    }

    /**
     * The id argument is not read: both the object id and the type id come from id_type_notice, so
     * each notice is keyed by its type. Flags are true only for the value 1, e.g. is_subscribed 1
     * gives true, while 0 or 2 give false.
     */
    protected DomainObjectKeyStr doLoad(String id, ResultSet rs) throws SQLException {
        Notice notice = new Notice();
        notice.setId(rs.getString("id_type_notice"));
        notice.setSubscribed(rs.getInt("is_subscribed") == 1);
        notice.setTypeNoticeId(rs.getInt("id_type_notice"));
        // Descriptions are translated through the user passed to the constructor, so that user
        // must be set before any row is loaded.
        notice.setDescription(user.getTransText(rs.getString("notice_description")));
        notice.setIsEnabled(rs.getInt("is_enabled") == 1);
        return notice;
    }

    /**
     * Binds clientWebId to parameters 1, 2 and 4, emitentId to 3 and typeRecieverId to 5. For
     * example, "15", "3" and 2 bind as 15, 15, 3, 15, 2. Both ids must be numeric strings: for
     * "abc" or null, Integer.valueOf throws, and the second catch logs that and wraps it as
     * RepositoryException.
     */
    public List<Notice> findByTypeId(String clientWebId, String emitentId, int typeRecieverId) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            List<Notice> result = new ArrayList<Notice>();
            Query proc = PWSUtilities.getQueryRepository().getQuery("V_CLIENT_NOTICE");
            pst = connection.prepareStatement(proc.getQueryText());
            pst.setInt(1, Integer.valueOf(clientWebId));
            pst.setInt(2, Integer.valueOf(clientWebId));
            pst.setInt(3, Integer.valueOf(emitentId));
            pst.setInt(4, Integer.valueOf(clientWebId));
            pst.setInt(5, typeRecieverId);
            log.info(proc.getQueryText());
            rs = pst.executeQuery();
            while (rs.next()) {
                result.add((Notice) load(rs));
            }
            return result;
        }
        catch (SQLException e) {
            log.error("NoticeMapper ", e);
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        }
        catch (Exception e) {
            log.error("NoticeMapper ", e);
            throw new RepositoryException(e.getMessage() + " " + e.getMessage(), e);
        }
        finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    /**
     * Writes the subscribed flag, as 1 or 0, of every notice for the client in a single
     * transaction. A failing call rolls back all earlier ones in the list. An empty list commits
     * without any call.
     */
    public void update(String clientWebId, List<Notice> noticeList) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        CallableStatement updStatement = null;
        try {
            connection.setAutoCommit(false);
            Query proc = PWSUtilities.getQueryRepository().getQuery("upd_client_notice");
            for (Notice notice : noticeList) {
                // A call is prepared for each notice from the same query text, taking the client
                // id, the flag and the notice type id in that order.
                updStatement = connection.prepareCall(proc.getQueryText());
                updStatement.setString(1, clientWebId);
                updStatement.setInt(2, notice.isSubscribed() ? 1 : 0);
                updStatement.setInt(3, notice.getTypeNoticeId());
                updStatement.execute();
            }
            connection.commit();
        }
        catch (SQLException e) {
            log.error("updClientNotice ", e);
            try {
                connection.rollback();
            }
            catch (SQLException e1) {
                throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e1);
            }
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        }
        finally {
            DBMSUtilities.cleanUp(updStatement);
            try {
                // Auto-commit is restored even after a failure. If restoring it also fails, that
                // RepositoryException is the one the caller receives.
                connection.setAutoCommit(true);
            }
            catch (SQLException e) {
                throw new RepositoryException(e.getMessage(), e);
            }
        }
    }

    /**
     * Runs insert_client_notices with only the client web id as its parameter, in its own
     * transaction.
     */
    public void insertNotices(String clientWebId) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        CallableStatement updStatement = null;
        try {
            connection.setAutoCommit(false);
            Query proc = PWSUtilities.getQueryRepository().getQuery("insert_client_notices");
            updStatement = connection.prepareCall(proc.getQueryText());
            updStatement.setString(1, clientWebId);
            updStatement.execute();
            connection.commit();
        }
        catch (SQLException e) {
            log.error(e.getMessage());
            try {
                connection.rollback();
            }
            catch (SQLException e1) {
                throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e1);
            }
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        }
        finally {
            DBMSUtilities.cleanUp(updStatement);
            try {
                connection.setAutoCommit(true);
            }
            catch (SQLException e) {
                throw new RepositoryException(e.getMessage(), e);
            }
        }
    }

    /**
     * Passes the client id, property id and property value as strings, in that order, to
     * subscribe_for_notice and commits. On failure it rolls back and throws RepositoryException.
     */
    public void subscribeForNotice(String clientId, String clientPropertyId, String clientPropertyValue)
            throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        CallableStatement updStatement = null;
        boolean result = false;
        try {
            connection.setAutoCommit(false);
            Query proc = PWSUtilities.getQueryRepository().getQuery("subscribe_for_notice");
            updStatement = connection.prepareCall(proc.getQueryText());
            log.info(proc.getQueryText());
            updStatement.setString(1, clientId);
            updStatement.setString(2, clientPropertyId);
            updStatement.setString(3, clientPropertyValue);
            updStatement.execute();
            connection.commit();
        }
        catch (SQLException e) {
            log.error(e.getMessage());
            try {
                connection.rollback();
            }
            catch (SQLException e1) {
                throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e1);
            }
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        }
        finally {
            DBMSUtilities.cleanUp(updStatement);
            try {
                connection.setAutoCommit(true);
            }
            catch (SQLException e) {
                throw new RepositoryException(e.getMessage(), e);
            }
        }
    }

}
