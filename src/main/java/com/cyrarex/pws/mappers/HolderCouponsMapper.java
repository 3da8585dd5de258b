/*
 * Loads, searches, inserts and updates coupon holders, each a name, phone and email tied to a
 * login id. Single holders are found by the base AbstractIntMapper through findStatement and built
 * in doLoad. The list searches run their own prepared queries and pass each row to the inherited
 * load method. Inserts go through the base mapper with insertStatement and doInsert. update runs
 * its own callable statement in a manual transaction and, once committed, stores the holder in
 * loadedMap. Every query text is fetched by name from the shared query repository.
 */
package com.cyrarex.pws.mappers;

import com.cyrarex.pws.PWSUtilities;
import com.cyrarex.pws.blogic.coupon.HolderCoupons;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.RepositoryException;

import java.util.ArrayList;
import java.util.List;

public class HolderCouponsMapper extends AbstractIntMapper {

    // ---------------------------------------------------------------------
    public HolderCoupons findById(Integer holderId) throws com.utils.common5.dbms.RepositoryException {
        // The base mapper runs the findStatement query with this id and builds the holder via
        // doLoad.
        return (HolderCoupons) abstractFind(holderId);
    }

    // ---------------------------------------------------------------------
    public List<HolderCoupons> findByLogin(String loginId) throws com.utils.common5.dbms.RepositoryException {
        java.sql.Connection connection = DBMSUtilities.currentConnection();
        java.sql.PreparedStatement pst = null;
        java.sql.ResultSet rs = null;
        try {
            // An empty list, not null, is returned when the login has no holders.
            List<HolderCoupons> result = new ArrayList<HolderCoupons>();
            pst = connection.prepareStatement(PWSUtilities.getQueryRepository().getQuery("v_vc_holder_by_login").getQueryText());
            pst.setString(1, loginId);
            rs = pst.executeQuery();
            while (rs.next()) {
                result.add((HolderCoupons) load(rs));
            }
            return result;
        } catch (java.sql.SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            // Closes the statement and result set whether the query succeeded or threw.
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    // ---------------------------------------------------------------------
    public List<HolderCoupons> findByName(String loginId, String substrName) throws com.utils.common5.dbms.RepositoryException {
        java.sql.Connection connection = DBMSUtilities.currentConnection();
        java.sql.PreparedStatement pst = null;
        java.sql.ResultSet rs = null;
        try {
            List<HolderCoupons> result = new ArrayList<HolderCoupons>();
            String sql = PWSUtilities.getQueryRepository().getQuery("v_vc_holder_by_name").getQueryText();
            pst = connection.prepareStatement(sql);
            pst.setString(1, loginId);
            // The name fragment is bound exactly as given; any matching or wildcard rule is part
            // of the query text.
            pst.setString(2, substrName);
            // Logs the query text and the search fragment at info level on every call.
            log.info(sql);
            log.info("substrName = " + substrName);

            rs = pst.executeQuery();
            while (rs.next()) {
                result.add((HolderCoupons) load(rs));
            }
            return result;

        } catch (java.sql.SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    // ---------------------------------------------------------------------
    public int findIdHolderByName(String loginId,
                                  String nameHolder,
                                  String phoneHolder,
                                  String emailHolder
    ) throws com.utils.common5.dbms.RepositoryException {
        java.sql.Connection connection = DBMSUtilities.currentConnection();
        java.sql.PreparedStatement pst = null;
        java.sql.ResultSet rs = null;
        try {
            String sql = PWSUtilities.getQueryRepository().getQuery("get_id_holder").getQueryText();
            pst = connection.prepareStatement(sql);
            pst.setString(1, loginId);
            pst.setString(2, nameHolder);
            pst.setString(3, phoneHolder);
            pst.setString(4, emailHolder);
            rs = pst.executeQuery();
            if (!rs.next()) {
                // 0 stands for no holder matching this login, name, phone and email together.
                return 0;
            }
            // If several holders match, only the first row's id is returned.
            return rs.getInt("vc_holder_id");
        } catch (java.sql.SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    // ------------------------------------------------------------------
    @Override
    protected String findStatement() {
        return PWSUtilities.getQueryRepository().getQuery("v_vc_holder").getQueryText();
    }
    // ------------------------------------------------------------------

    @Override
    protected String insertStatement() {
        return PWSUtilities.getQueryRepository().getQuery("ins_vc_holder").getQueryText();
    }

    // ---------------------------------------------------------------------
    @Override
    protected void doInsert(DomainObjectKeyInt subject, java.sql.CallableStatement insStatement) throws java.sql.SQLException {
        HolderCoupons holderCoupons = (HolderCoupons) subject;
        // Binds slots 2 to 5 only; slot 1 is not set here.
        insStatement.setInt(2, holderCoupons.getLoginId());
        insStatement.setString(3, holderCoupons.getName());
        insStatement.setString(4, holderCoupons.getPhone());
        insStatement.setString(5, holderCoupons.getEmail());
    }

    // ---------------------------------------------------------------------
    @Override
    protected DomainObjectKeyInt doLoad(int id, java.sql.ResultSet rs) throws java.sql.SQLException {
        HolderCoupons holderCoupons = new HolderCoupons();
        // The id comes from the caller rather than from the row.
        holderCoupons.setId(id);
        holderCoupons.setName(rs.getString("name_holder"));
        String phone = rs.getString("phone_number");
        // Null phone and email become empty strings, so holders built here never carry null in
        // those two fields; the name is kept as read and may be null.
        holderCoupons.setPhone(phone == null? "" : phone);
        String email = rs.getString("email");
        holderCoupons.setEmail(email == null? "" : email);
        holderCoupons.setLoginId(rs.getInt("WBL_ID"));
        return holderCoupons;
    }

    // ---------------------------------------------------------------------
    public void update(HolderCoupons holderCoupons) throws com.utils.common5.dbms.RepositoryException {
        java.sql.Connection connection = DBMSUtilities.currentConnection();
        java.sql.CallableStatement updStatement = null;
        Query proc;
        try {
            // Auto-commit is off so that the procedure call and its commit or rollback form one
            // unit on the shared connection.
            connection.setAutoCommit(false);
            proc = PWSUtilities.getQueryRepository().getQuery("upd_vc_holder");
            updStatement = connection.prepareCall(proc.getQueryText());
            // The bind order is id, login id, name, phone, then email.
            updStatement.setInt(1, holderCoupons.getId());
            updStatement.setInt(2, holderCoupons.getLoginId());
            updStatement.setString(3, holderCoupons.getName());
            updStatement.setString(4, holderCoupons.getPhone());
            updStatement.setString(5, holderCoupons.getEmail());
            updStatement.execute();
            connection.commit();
            // The holder is put in loadedMap under its id only after the commit, so a failed
            // update leaves the map as it was.
            loadedMap.put(holderCoupons.getId(), holderCoupons);
        } catch (java.sql.SQLException e) {
            log.error(e.getMessage());
            try {
                connection.rollback();
            } catch (java.sql.SQLException e1) {
                // A failed rollback is thrown with the original error's message and takes the
                // place of that error.
                throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e1);
            }
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(updStatement);
            try {
                // Auto-commit is restored even after an error; if restoring fails, a
                // RepositoryException is thrown from the finally block.
                connection.setAutoCommit(true);
            } catch (java.sql.SQLException e1) {
                throw new RepositoryException(e1.getMessage(), e1);
            }
        }
    }

}
