/*
 * Reads and changes the notice phone data kept for cards, mapping rows to NoticeHolder objects.
 * Query text is fetched by name from the PWSUtilities query repository. Each method runs on
 * DBMSUtilities.currentConnection() and releases its statement and result set through
 * DBMSUtilities.cleanUp. Rows become objects through the inherited load, for which this class
 * supplies doLoad. deleteHolderPhone and update store the changed holder in the inherited
 * loadedMap under its id, and findByCardNumber checks that map before it queries.
 */
package com.cyrarex.pws.mappers;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.cyrarex.pws.blogic.notice.NoticeHolder;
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

public class NoticeHolderMapper extends AbstractMapper {

    private static Log log = LogFactory.getLog(NoticeHolderMapper.class);

    private PWSUser user;

    public NoticeHolderMapper(PWSUser user) {
        this.user = user;
    }

    protected String findStatement() {
        // Uses the same named query as findByClient, so rows from either path carry the columns
        // doLoad reads.
        return PWSUtilities.getQueryRepository().getQuery("v_holders_for_notice_by_client").getQueryText();
    }

    /**
     * Builds a NoticeHolder keyed by the given id from card_number, card_holder_name, phone and
     * client_id_web. The holder name is passed through PWSUser.getUTFText before it is stored.
     */
    public DomainObjectKeyStr doLoad(String id, ResultSet rs)
            throws SQLException, RepositoryException {
        NoticeHolder cardForNotice = new NoticeHolder();
        cardForNotice.setId(id);
        cardForNotice.setCardNumber(rs.getString("card_number"));
        cardForNotice.setNameHolder(PWSUser.getUTFText(rs.getString("card_holder_name"), 0));
        cardForNotice.setPhoneNumber(rs.getString("phone"));
        cardForNotice.setClientId(rs.getString("client_id_web"));
        return cardForNotice;
    }

    /**
     * Returns every holder for the client in query order, or an empty list when none match. A null
     * clientId fails during auto-unboxing at setInt with a NullPointerException, which is not
     * wrapped as RepositoryException.
     */
    public List<NoticeHolder> findByClient(Integer clientId) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            List<NoticeHolder> result = new ArrayList<NoticeHolder>();
            String sql = PWSUtilities.getQueryRepository().getQuery("v_holders_for_notice_by_client").getQueryText();
            pst = connection.prepareStatement(sql);
            pst.setInt(1, clientId);
            rs = pst.executeQuery();
            while (rs.next()) {
                // The first result column is taken as the key and handed to load together with the
                // row.
                DomainObjectKeyStr cardForNotice = load(rs.getString(1), rs);
                result.add((NoticeHolder) cardForNotice);
            }
            return result;
        }
        catch (SQLException e) {
            // SQL failures are rethrown as RepositoryException, with the driver message and SQL
            // state joined by a space.
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        }
        finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    /**
     * Runs del_holder_phone for the holder's card number. It then clears the phone on the passed
     * object and stores the object in loadedMap under its id, so later reads of the map see the
     * cleared phone.
     */
    public void deleteHolderPhone(NoticeHolder noticeHolder) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            String sql = PWSUtilities.getQueryRepository().getQuery("del_holder_phone").getQueryText();
            pst = connection.prepareStatement(sql);
            pst.setString(1, noticeHolder.getCardNumber());
            log.info(sql);

            rs = pst.executeQuery();
            noticeHolder.setPhoneNumber(null);
            loadedMap.put(noticeHolder.getId(), noticeHolder);
        }
        catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        }
        finally {
            DBMSUtilities.cleanUp(pst, rs);
        }

    }

    /**
     * Returns the loadedMap entry stored under the card number when one exists, with no database
     * call. Otherwise it binds the card number and client id and returns the first matching row,
     * or null when nothing matches.
     */
    public NoticeHolder findByCardNumber(String cardNumber, String clientId) throws RepositoryException {
        NoticeHolder result = (NoticeHolder) loadedMap.get(cardNumber);
        if (result != null) {
            return result;
        }
        Connection connection = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            String sql = PWSUtilities.getQueryRepository().getQuery("v_holders_for_notice_by_card").getQueryText();
            pst = connection.prepareStatement(sql);
            pst.setString(1, cardNumber);
            pst.setString(2, clientId);
            rs = pst.executeQuery();
            if (rs.next()) {
                result = (NoticeHolder) load(rs);
            }
            return result;
        }
        catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        }
        finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    /**
     * Unlike findByCardNumber, this never returns null. With no rows it returns a fresh empty
     * NoticeHolder. With several rows each one replaces the previous, so for rows A then B it
     * returns B. The client id is bound first, then the card number.
     */
    public NoticeHolder findHolderByCard(Integer clientId, String cardNumber) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            NoticeHolder result = new NoticeHolder();
            String sql = PWSUtilities.getQueryRepository().getQuery("V_PHONE_HOLDER_BY_CARD").getQueryText();
            pst = connection.prepareStatement(sql);
            pst.setInt(1, clientId);
            pst.setString(2, cardNumber);
            log.info(sql);

            rs = pst.executeQuery();
            while (rs.next()) {
                result = (NoticeHolder) load(rs);
            }
            return result;
        }
        catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        }
        finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    /**
     * Saves the holder's phone for its card number in an explicit transaction: commit on success,
     * rollback on SQLException. Auto-commit is restored in finally so the connection is not left
     * in manual mode.
     */
    public void update(NoticeHolder holderDetails) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        CallableStatement updStatement = null;
        try {
            connection.setAutoCommit(false);
            Query proc = PWSUtilities.getQueryRepository().getQuery("upd_phone_holder");
            log.info(proc);
            updStatement = connection.prepareCall(proc.getQueryText());
            updStatement.setString(1, holderDetails.getPhoneNumber());
            updStatement.setString(2, holderDetails.getCardNumber());
            updStatement.execute();
            connection.commit();
            // The holder is cached only after commit, so loadedMap never holds a value that the
            // database rolled back.
            loadedMap.put(holderDetails.getId(), holderDetails);
        }
        catch (SQLException e) {
            log.error("upd_phone_holder ", e);
            try {
                connection.rollback();
            }
            catch (SQLException e1) {
                // If the rollback itself fails, the thrown exception keeps the original error's
                // message but carries the rollback failure as its cause.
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
