/*
 * Maps group coupon rows to GroupCoupons objects and sends block and resend requests for a group
 * to stored procedures. Reads go through the base mapper's abstractFind, which uses the query text
 * from findStatement and builds each object in doLoad. doLoad calls the injected ProductMapper to
 * attach the product and to pick the unit the nominal is expressed in. The block and resends
 * methods each run one callable statement on the current connection inside a manual transaction,
 * commit on success, roll back on SQLException, and switch auto-commit back on in a finally block.
 */
package com.cyrarex.pws.mappers;

import com.cyrarex.pws.NoDataFoundException;
import com.cyrarex.pws.PWSUtilities;
import com.cyrarex.pws.blogic.coupon.GroupCoupons;
import com.cyrarex.pws.blogic.coupon.Product;
import com.cyrarex.pws.blogic.coupon.RequestForCreation;
import com.cyrarex.pws.blogic.coupon.SecurityCode;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.RepositoryException;

import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GroupCouponsMapper extends AbstractMapper {
    /**
     * Used by doLoad to attach each group's product and, for limit type 1, to read the unit of
     * product 1, so it must be non-null before any load.
     */
    private ProductMapper productMapper;
    private static Log log = LogFactory.getLog(RequestForCreation.class);

    // ---------------------------------------------------------------------
    public GroupCouponsMapper(ProductMapper productMapper) {
        this.productMapper = productMapper;
    }

    // ---------------------------------------------------------------------
    @Override
    protected String findStatement() {
        return PWSUtilities.getQueryRepository().getQuery("v_group_coupon").getQueryText();
    }

    // ---------------------------------------------------------------------
    public GroupCoupons findById(String groupId) throws com.utils.common5.dbms.RepositoryException {
        // The base mapper runs the findStatement query for this id and builds the object through
        // doLoad, which only ever returns GroupCoupons, so the cast holds.
        return (GroupCoupons) abstractFind(groupId);
    }

    // ---------------------------------------------------------------------
    @Override
    public DomainObjectKeyStr doLoad(String id, java.sql.ResultSet rs) throws java.sql.SQLException {
        GroupCoupons groupCoupons = new GroupCoupons();
        groupCoupons.setId(rs.getString("group_coupons_id"));
        Product product = null;
        String unitNominal = null;
        try {
            // doLoad may only throw SQLException, so a RepositoryException from the product lookup
            // is wrapped and aborts the whole load.
            product = productMapper.findById(rs.getInt("service_id_web"));
        } catch (RepositoryException e) {
            throw new SQLException(e);
        }
        groupCoupons.setProduct(product);
        // The unit defaults to the group's own product; the branch below can replace it.
        unitNominal = product.getUnit();
        // limit type 1: the nominal is expressed in the unit of product 1
        if (rs.getInt("type_vc_limit_id") == 1) {

            try {
                // For example, a group of product 7 with limit type 1 gets the unit of product 1,
                // not the unit of product 7.
                unitNominal = productMapper.findById(1).getUnit();
            } catch (RepositoryException e) {
                log.error(e.getMessage());
                // A failed lookup of product 1 is only logged, and the unit becomes a placeholder,
                // so the group still loads instead of failing as it would on the main product
                // lookup above.
                unitNominal = "?????";
            }
        }
        groupCoupons.setUnitNominal(unitNominal);
        groupCoupons.setProductName(rs.getString("service_name"));
        groupCoupons.setTypeLimitId(rs.getInt("type_vc_limit_id"));
        groupCoupons.setNominal(rs.getBigDecimal("nominal"));
        groupCoupons.setPrice(rs.getBigDecimal("price"));
        groupCoupons.setDateExpiration(rs.getDate("date_expiration"));
        groupCoupons.setDeclaredAmount(rs.getInt("declared_amount"));
        groupCoupons.setNameHolder(rs.getString("name_holder"));
        groupCoupons.setPhoneHolder(rs.getString("phone_number"));
        groupCoupons.setEmailHolder(rs.getString("email"));
        groupCoupons.setSendToPhone(rs.getBoolean("send_to_phone"));
        groupCoupons.setSendToEmail(rs.getBoolean("send_to_email"));
        return groupCoupons;
    }


    // ---------------------------------------------------------------------
    public void block(String clientWebId, String loginId, GroupCoupons groupCoupons) throws RepositoryException, NoDataFoundException {
        // This is the shared current connection, so turning off auto-commit affects every
        // statement on it until the finally block turns auto-commit back on.
        java.sql.Connection connection = DBMSUtilities.currentConnection();
        java.sql.CallableStatement updStatement = null;
        Query proc;
        try {
            connection.setAutoCommit(false);
            proc = PWSUtilities.getQueryRepository().getQuery("ins_group_coupon_block_request");
            updStatement = connection.prepareCall(proc.getQueryText());
            // Slot 1 is the procedure's integer out parameter, so the inputs start at 2: client,
            // login and group id.
            updStatement.registerOutParameter(1, java.sql.Types.INTEGER);
            updStatement.setString(2, clientWebId);
            updStatement.setString(3, loginId);
            updStatement.setString(4, groupCoupons.getId());
            updStatement.execute();
            connection.commit();
        } catch (java.sql.SQLException e) {
            log.error(e.getMessage());
            try {
                // Rollback comes before the error code check, so the connection is left clean
                // whichever exception follows; if the rollback itself fails, that failure is
                // thrown with the original message and the 1403 check is skipped.
                connection.rollback();
            } catch (java.sql.SQLException e1) {

                throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e1);
            }
            // 1403: no data found
            if (e.getErrorCode() == 1403) {
                throw new NoDataFoundException();
            }
            // Any other database error is rethrown with its SQL state appended to the message.
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            // Runs on success and failure alike, closing the statement and restoring auto-commit;
            // a failure while restoring is thrown as a RepositoryException.
            DBMSUtilities.cleanUp(updStatement);
            try {
                connection.setAutoCommit(true);
            } catch (java.sql.SQLException e1) {
                throw new RepositoryException(e1.getMessage(), e1);
            }
        }
    }

    // ---------------------------------------------------------------------
    public void resends(String clientWebId, String loginId, GroupCoupons groupCoupons, SecurityCode securityCode) throws RepositoryException {
        java.sql.Connection connection = DBMSUtilities.currentConnection();
        java.sql.CallableStatement updStatement = null;
        Query proc;
        try {
            connection.setAutoCommit(false);
            proc = PWSUtilities.getQueryRepository().getQuery("ins_group_resends_request");
            updStatement = connection.prepareCall(proc.getQueryText());
            updStatement.registerOutParameter(1, java.sql.Types.INTEGER);
            updStatement.setString(2, clientWebId);
            updStatement.setString(3, loginId);
            updStatement.setString(4, groupCoupons.getId());
            // The security code's number and text fill slots 5 and 6, after the same client, login
            // and group id that block binds.
            updStatement.setInt(5, securityCode.getNumberCode());
            updStatement.setString(6, securityCode.getCode());
            updStatement.execute();
            connection.commit();
        } catch (java.sql.SQLException e) {
            log.error(e.getMessage());
            try {
                connection.rollback();
            } catch (java.sql.SQLException e1) {
                throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e1);
            }
            // Unlike block, no error code is mapped here, so a no-data error reaches the caller as
            // a plain RepositoryException.
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(updStatement);
            try {
                connection.setAutoCommit(true);
            } catch (java.sql.SQLException e1) {
                throw new RepositoryException(e1.getMessage(), e1);
            }
        }
    }
}
