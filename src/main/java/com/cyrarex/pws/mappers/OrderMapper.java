/*
 * Loads and submits coupon orders, mapping rows to Order objects through the inherited load and
 * this class's doLoad. findCurrent fetches the current order for a login, then fills its request
 * list through the RequestForCreationMapper passed to the constructor. That mapper must therefore
 * be set before findCurrent or loadRequests runs. send calls send_coupons_order in one transaction
 * and reports failure with an unchecked RuntimeException, unlike the RepositoryException thrown by
 * findCurrent.
 */
package com.cyrarex.pws.mappers;

import com.cyrarex.pws.PWSUtilities;
import com.cyrarex.pws.blogic.coupon.Order;
import com.cyrarex.pws.blogic.coupon.SecurityCode;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.RepositoryException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderMapper extends AbstractIntMapper {

    private static Log log = LogFactory.getLog(OrderMapper.class);

    private RequestForCreationMapper requestForCreationMapper;

    public OrderMapper(RequestForCreationMapper requestForCreationMapper) {
        this.requestForCreationMapper = requestForCreationMapper;
    }

    protected String findStatement() {
        // Returns null; orders are read through findCurrent, which uses its own query.
        return null;
    }

    protected String insertStatement() {
        return PWSUtilities.getQueryRepository().getQuery("ins_vc_order").getQueryText();
    }

    /**
     * Binds only parameter 2, the order's login id; no other parameter of ins_vc_order is set
     * here.
     */
    protected void doInsert(DomainObjectKeyInt subject, CallableStatement insStatement) throws SQLException {
        Order order = (Order) subject;
        insStatement.setInt(2, order.getLoginId());
    }

    /**
     * Builds an Order keyed by the given id, with the client web id, login id and is_ordered flag
     * from the row. The request list is left for loadRequests.
     */
    protected DomainObjectKeyInt doLoad(int id, ResultSet rs) throws SQLException {
        Order order = new Order();
        order.setId(id);
        order.setClientWebId(rs.getInt("wbl_web_client_id"));
        order.setLoginId(rs.getInt("wbl_id"));
        order.setOrdered(rs.getBoolean("is_ordered"));
        return order;
    }

    /**
     * Returns null when no current order exists. Otherwise only the first row is used, and its
     * requests are loaded before it is returned.
     */
    public Order findCurrent(String loginId) throws RepositoryException {
        DomainObjectKeyInt result = null;

        Connection connection = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            String sql = PWSUtilities.getQueryRepository().getQuery("V_CURRENT_VC_ORDER").getQueryText();
            pst = connection.prepareStatement(sql);
            pst.setString(1, loginId);

            rs = pst.executeQuery();
            if (!rs.next()) { return null; }
            result = load(rs);
            loadRequests((Order) result);
            return (Order) result;
        }
        catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        }
        finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    public void loadRequests(Order order) throws RepositoryException {
        // Replaces the order's request list with what the request mapper finds for the order's id.
        order.setRequestForCreationList(requestForCreationMapper.findByOrderId((order.getId())));
    }

    /**
     * Submits the order with the security code in one transaction. Every error is logged,
     * rolled back and rethrown as an unchecked exception.
     */
    public void send(Order order, SecurityCode securityCode) {

        String errMsg = null;
        CallableStatement stat = null;
        PreparedStatement prepStat = null;
        Connection con = DBMSUtilities.currentConnection();
        try {
            con.setAutoCommit(false);
            String queryName = "send_coupons_order";
            Query proc = PWSUtilities.getQueryRepository().getQuery(queryName);
            stat = con.prepareCall(proc.getQueryText());
            log.info(proc.getQueryText());

            stat.setInt(1, order.getLoginId());
            stat.setInt(2, order.getId());
            // The security code's number and its text are both passed, after the login id and
            // order id.
            stat.setInt(3, securityCode.getNumberCode());
            stat.setString(4, securityCode.getCode());
            stat.execute();
            con.commit();

        }
        catch (Exception e) {
            // Any exception is rolled back and rethrown, including a NullPointerException from a
            // null order or code. A failed rollback is only logged, so the original error still
            // reaches the caller.
            errMsg = "Error writing to the database: " + e.getMessage();
            log.error(errMsg);
            try {
                con.rollback();
            }
            catch (SQLException e1) {
                log.error(e1.getMessage());
            }
            throw new RuntimeException(errMsg, e);
        }
        finally {
            try {
                // Auto-commit is restored before the statement is closed; errors here are logged,
                // not thrown.
                con.setAutoCommit(true);
                if (stat != null) stat.close();
                if (prepStat != null) prepStat.close();
            }
            catch (SQLException e) {
                log.error(e.getMessage());
            }
        }
    }

}
