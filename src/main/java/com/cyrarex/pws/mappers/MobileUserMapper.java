/*
 * Reads and changes mobile-app users tied to cards: lookups by client, card or user name, plus
 * password change, add and delete. doLoad turns each row into a MobileUser whose id and card
 * number are both the card number, and it passes the holder name through the PWSUser given at
 * construction. The lookup methods call the inherited load with the second result column as the
 * id. The methods that change data each run one statement on the current connection and then put
 * the passed MobileUser into loadedMap under its id. No method here sets auto-commit, commits or
 * rolls back.
 */
package com.cyrarex.pws.mappers;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.cyrarex.pws.blogic.mobile.MobileUser;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.RepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MobileUserMapper extends AbstractMapper {
    private static Log log = LogFactory.getLog(CouponMapper.class);
    /**
     * doLoad calls this for every row to convert the holder name, so it must be non-null before
     * any load.
     */
    private PWSUser user;


    public MobileUserMapper(PWSUser user) {
        this.user=user;
    }


    // ---------------------------------------------------------------------
    @Override
    protected String findStatement() {
        // findByClient runs this same query text directly, binding a client id as its only
        // parameter.
        return PWSUtilities.getQueryRepository().getQuery("V_MOBILE_USER_CARDS_BY_CLIENT").getQueryText();
    }

    // ---------------------------------------------------------------------
    @Override
    public DomainObjectKeyStr doLoad(String id, java.sql.ResultSet rs) throws java.sql.SQLException, com.utils.common5.dbms.RepositoryException {
        MobileUser mobileUser = new MobileUser();
        mobileUser.setId(rs.getString("card_number"));
        mobileUser.setUserName(rs.getString("username"));
        mobileUser.setCardNumber(rs.getString("card_number"));
        // Only the holder name goes through this conversion; the user name, card and client id are
        // stored as read.
        mobileUser.setNameHolder(user.getUTFText(rs.getString("card_holder_name"),0));
        mobileUser.setClientId(rs.getString("client_id_web"));
        return mobileUser;

    }

    // ---------------------------------------------------------------------
    public List<MobileUser> findByClient(String clientId) throws RepositoryException {
        java.sql.Connection connection = DBMSUtilities.currentConnection();
        java.sql.PreparedStatement pst = null;
        java.sql.ResultSet rs = null;
        try {
            List<MobileUser> result = new ArrayList<MobileUser>();
            String sql = PWSUtilities.getQueryRepository().getQuery("V_MOBILE_USER_CARDS_BY_CLIENT").getQueryText();
            pst = connection.prepareStatement(sql);
            pst.setString(1, clientId);
            log.info(sql);
            rs = pst.executeQuery();
            while (rs.next()) {
                // The second result column is passed as the id to load, while doLoad itself sets
                // the id from card_number.
                DomainObjectKeyStr mobileUser = load(rs.getString(2), rs);
                result.add((MobileUser) mobileUser);
            }
            // Returns an empty list when the client has no mobile users.
            return result;

        } catch (java.sql.SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    // ---------------------------------------------------------------------
    public MobileUser findByCard(String cardNumber) throws RepositoryException {
        java.sql.Connection connection = DBMSUtilities.currentConnection();
        java.sql.PreparedStatement pst = null;
        java.sql.ResultSet rs = null;
        // Starts as a new, unfilled MobileUser, so a card with no matching row yields that object
        // rather than null.
        MobileUser result = new MobileUser();
        try {

            String sql = PWSUtilities.getQueryRepository().getQuery("V_MOBILE_USER_CARDS_BY_ID").getQueryText();
            pst = connection.prepareStatement(sql);
            pst.setString(1, cardNumber);
            log.info(sql);
            rs = pst.executeQuery();
            // If several rows match, each is loaded in turn and the last one is returned.
            while (rs.next()) {
                DomainObjectKeyStr mobileUser = load(rs.getString(2), rs);
                result = (MobileUser) mobileUser;
            }
            return result;

        } catch (java.sql.SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    // ---------------------------------------------------------------------
    public MobileUser findByUserName(String userName) throws RepositoryException {
        java.sql.Connection connection = DBMSUtilities.currentConnection();
        java.sql.PreparedStatement pst = null;
        java.sql.ResultSet rs = null;
        // As in findByCard, no match returns a new unfilled MobileUser, and several matches return
        // the last one.
        MobileUser result = new MobileUser();
        try {

            String sql = PWSUtilities.getQueryRepository().getQuery("V_MOBILE_USER_CARDS_BY_LOGIN").getQueryText();
            pst = connection.prepareStatement(sql);
            pst.setString(1, userName);
            log.info(sql);
            rs = pst.executeQuery();
            while (rs.next()) {
                DomainObjectKeyStr mobileUser = load(rs.getString(2), rs);
                result = (MobileUser) mobileUser;
            }
            return result;

        } catch (java.sql.SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    // ---------------------------------------------------------------------
    public void changePassword(MobileUser mobileUser,String password) throws RepositoryException {
        java.sql.Connection connection = DBMSUtilities.currentConnection();
        java.sql.PreparedStatement pst = null;
        java.sql.ResultSet rs = null;
        try {
            String sql = PWSUtilities.getQueryRepository().getQuery("set_password").getQueryText();
            pst = connection.prepareStatement(sql);
            pst.setString(1, mobileUser.getUserName());
            // The user name is slot 1 and the new password slot 2; the password is bound as given.
            pst.setString(2, password);
            log.info(sql);
            // The result set is kept only so that cleanUp can close it; nothing is read from it.
            rs = pst.executeQuery();
            // Reached only if the statement succeeded; the object is not changed, only placed in
            // loadedMap under its id.
            loadedMap.put(mobileUser.getId(), mobileUser);

        } catch (java.sql.SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    // ---------------------------------------------------------------------
    public void addMobileUser(MobileUser mobileUser, String password, String clientId) throws RepositoryException {
        java.sql.Connection connection = DBMSUtilities.currentConnection();
        java.sql.PreparedStatement pst = null;
        java.sql.ResultSet rs = null;
        try {
            String sql = PWSUtilities.getQueryRepository().getQuery("add_mobile_user").getQueryText();
            pst = connection.prepareStatement(sql);
            // The bind order is client id, user name, password, then card number.
            pst.setString(1, clientId);
            pst.setString(2, mobileUser.getUserName());
            pst.setString(3, password);
            pst.setString(4, mobileUser.getCardNumber());
            log.info(sql);
            rs = pst.executeQuery();
            // The object is stored under getId(), so its id needs to be set before adding, for
            // example to the card number as doLoad does.
            loadedMap.put(mobileUser.getId(), mobileUser);

        } catch (java.sql.SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    // ---------------------------------------------------------------------
    public void delMobileUser(MobileUser mobileUser) throws RepositoryException {
        java.sql.Connection connection = DBMSUtilities.currentConnection();
        java.sql.PreparedStatement pst = null;
        java.sql.ResultSet rs = null;
        try {

            String sql = PWSUtilities.getQueryRepository().getQuery("del_mobile_user").getQueryText();
            pst = connection.prepareStatement(sql);
            pst.setString(1, mobileUser.getUserName());
            log.info(sql);
            rs = pst.executeQuery();
            // After a successful delete, the user name is cleared on the passed object, so the
            // entry kept in loadedMap for that id holds no user name.
            mobileUser.setUserName(null);
            loadedMap.put(mobileUser.getId(), mobileUser);

        } catch (java.sql.SQLException e) {
            // Errors are rethrown with the SQL state; no rollback is issued because this method
            // starts no transaction.
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }



}
