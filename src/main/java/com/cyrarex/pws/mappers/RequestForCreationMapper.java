/*
 * Reads and writes coupon creation requests, each carrying its group of coupons. Lookups run a
 * named query from the shared query repository on the current connection. Each result row becomes
 * a request in doLoad, which hands the coupon group columns of that same row to
 * groupCouponsMapper. insert and delete call stored procedures inside an explicit transaction and
 * then update loadedMap: a new request is cached under the id the procedure returns, and a deleted
 * one is removed. Every request built here gets the PWSUser passed to the constructor.
 */
package com.cyrarex.pws.mappers;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.cyrarex.pws.blogic.coupon.GroupCoupons;
import com.cyrarex.pws.blogic.coupon.RequestForCreation;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.RepositoryException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class RequestForCreationMapper extends AbstractIntMapper {

    /**
     * Used by doLoad to build the GroupCoupons part of each request from the same row, keyed by
     * the string column group_coupons_id.
     */
    private GroupCouponsMapper groupCouponsMapper;

    /**
     * Handed to every RequestForCreation this mapper creates and fixed for the mapper's life.
     */
    private PWSUser user;

    public RequestForCreationMapper(GroupCouponsMapper groupCouponsMapper, PWSUser user) {
        this.groupCouponsMapper = groupCouponsMapper;
        this.user = user;
    }

    /**
     * Delegates to the base class lookup by id; the cast holds because doLoad in this class
     * returns a RequestForCreation.
     */
    public RequestForCreation findById(Integer id) throws RepositoryException {
        return (RequestForCreation) abstractFind(id);
    }

    public List<RequestForCreation> findByOrderId(Integer orderId) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
            List<RequestForCreation> result = new ArrayList<RequestForCreation>();
            // The query takes the order id as its only parameter; rows keep the query's order, and
            // an empty result gives an empty list, not null.
            String sql = PWSUtilities.getQueryRepository().getQuery("V_VC_CREATE_REQUEST_DETAIL").getQueryText();
            pst = connection.prepareStatement(sql);
            // Unboxing a null orderId throws NullPointerException here, before the query runs.
            pst.setInt(1, orderId);
			log.info(sql);
            rs = pst.executeQuery();
            while (rs.next()) {
                // Rows go through the base class load rather than straight to doLoad, unlike in
                // findByLogin.
                result.add((RequestForCreation) load(rs));
            }
			return result;
		} catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
			DBMSUtilities.cleanUp(pst, rs);
		}
    }

    public List<RequestForCreation> findByLogin(Integer loginId) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            List<RequestForCreation> result = new ArrayList<RequestForCreation>();
            String sql = PWSUtilities.getQueryRepository().getQuery("V_VC_CREATE_REQUEST_DETAIL_ALL").getQueryText();
            pst = connection.prepareStatement(sql);
            pst.setInt(1, loginId);
            log.info(sql);
            rs = pst.executeQuery();
            while (rs.next()) {
                // Column 1 of the row is taken as the request id and passed straight to doLoad, so
                // each row builds a fresh object even when one with that id is already cached.
                RequestForCreation request = (RequestForCreation) doLoad(rs.getInt(1), rs);
                result.add(request);
                // This stores the single request under its id unless one is cached already, so a
                // later lookup of that id from loadedMap gets the object the current order holds.
                loadedMap.putIfAbsent(rs.getInt(1), request);
            }
            return result;
        } catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    protected String findStatement() {
        Query qr = PWSUtilities.getQueryRepository().getQuery("V_VC_CREATE_REQUEST_DETAIL_BY_ID");
        return qr.getQueryText();
    }

    /**
     * Copies one row into a new request. getInt yields 0 for SQL NULL, so a request with no cancel
     * cause gets cause 0, while getDate leaves a missing answer date as null.
     */
    protected DomainObjectKeyInt doLoad(int id, ResultSet rs) throws SQLException, RepositoryException {
        RequestForCreation requestForCreation = new RequestForCreation(user);
        requestForCreation.setId(id);
        requestForCreation.setClientWebId(rs.getInt("client_web_id"));
        requestForCreation.setLoginId(rs.getInt("login_id"));
        requestForCreation.setStateId(rs.getInt("request_state_id"));
        requestForCreation.setCancelCause(rs.getInt("cancel_cause_id"));
        requestForCreation.setDateCreate(rs.getDate("date_create_request"));
        requestForCreation.setDateAnswer(rs.getDate("date_of_answer"));
        // groupCouponsMapper receives the same ResultSet still positioned on this row, so the
        // cursor must not move before this call.
        requestForCreation.setGroupCoupons((GroupCoupons) groupCouponsMapper.load(rs.getString("group_coupons_id"), rs));
        return requestForCreation;
    }

    protected String insertStatement() {
        return null;
    }

    protected void doInsert(DomainObjectKeyInt subject, CallableStatement insStatement) throws SQLException {

    }

    /**
     * Creates the request through a stored procedure. Parameters 2 to 15 carry the request's
     * fields and its coupon group's fields. Out parameter 1 returns the new id, and out parameter
     * 16 returns the expiration date.
     */
    public Integer insert(RequestForCreation requestForCreation) throws RepositoryException {
        CallableStatement insStatement = null;
        Connection connection = DBMSUtilities.currentConnection();
        try {
            // Auto-commit is turned off so the procedure's work is committed or rolled back as one
            // unit; the finally block turns it back on for later users of the same connection.
            connection.setAutoCommit(false);
            Query proc = PWSUtilities.getQueryRepository().getQuery("ins_coupon_create_request");
            insStatement = connection.prepareCall(proc.getQueryText());
            log.info(proc.getQueryText());
            insStatement.registerOutParameter(1, Types.INTEGER);
            insStatement.registerOutParameter(16, Types.DATE);
            insStatement.setInt(2, requestForCreation.getClientWebId());
            insStatement.setInt(3, requestForCreation.getLoginId());
            insStatement.setInt(4, requestForCreation.getOrderId());
            insStatement.setInt(5, requestForCreation.getGroupCoupons().getProduct().getId());
            insStatement.setInt(6, requestForCreation.getGroupCoupons().getTypeLimitId());
            insStatement.setBigDecimal(7, requestForCreation.getGroupCoupons().getPrice());
            insStatement.setBigDecimal(8, requestForCreation.getGroupCoupons().getNominal());
            insStatement.setInt(9, requestForCreation.getGroupCoupons().getLifeTime());
            insStatement.setInt(10, requestForCreation.getGroupCoupons().getDeclaredAmount());
            insStatement.setBoolean(11, requestForCreation.getGroupCoupons().getSendToPhone());
            insStatement.setBoolean(12, requestForCreation.getGroupCoupons().getSendToEmail());
            insStatement.setString(13, requestForCreation.getGroupCoupons().getNameHolder());
            insStatement.setString(14, requestForCreation.getGroupCoupons().getPhoneHolder());
            insStatement.setString(15, requestForCreation.getGroupCoupons().getEmailHolder());
            insStatement.execute();
            connection.commit();
            // Out values are read only after execute and commit have succeeded, so the object gets
            // an id and an expiration date only once the row exists.
            requestForCreation.setId(insStatement.getInt(1));
            requestForCreation.getGroupCoupons().setDateExpiration(insStatement.getDate(16));
            // Because caching happens after commit, a failed insert never leaves the object in
            // loadedMap.
            loadedMap.put(requestForCreation.getId(), requestForCreation);
            return requestForCreation.getId();
        } catch (SQLException e) {
            log.error(e.getMessage());
            try {
                // Undoes any partial work; if the rollback itself fails, that failure becomes the
                // cause instead of the original error.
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
     * Deletes by id through a stored procedure, using the same transaction pattern as insert; the
     * cache entry is dropped only after the commit succeeds.
     */
    public void delete(RequestForCreation requestForCreation) throws RepositoryException {
        CallableStatement insStatement = null;
        Connection connection = DBMSUtilities.currentConnection();
        try {
            connection.setAutoCommit(false);
            Query proc = PWSUtilities.getQueryRepository().getQuery("del_coupons_request");
            insStatement = connection.prepareCall(proc.getQueryText());
            log.info(proc.getQueryText());
            insStatement.setInt(1, requestForCreation.getId());
            insStatement.execute();
            connection.commit();
            loadedMap.remove(requestForCreation.getId());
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
}
