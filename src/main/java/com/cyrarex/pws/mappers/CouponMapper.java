/*
 * Maps coupon rows from named repository queries into Coupon objects, and sends coupon requests
 * and limit checks to stored calls. Every method works on the connection from
 * DBMSUtilities.currentConnection. Read methods build each Coupon from the current row with
 * doLoad, which also fills its GroupCoupons through the shared GroupCouponsMapper from that same
 * row. findByGroupCoupons and findByState record each coupon in the inherited loadedMap under the
 * row's first column. The block and resends requests run in a manual transaction and then switch
 * auto-commit back on, while the three limit checks read an integer output parameter and log
 * failures rather than throw them.
 */
package com.cyrarex.pws.mappers;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.cyrarex.pws.blogic.FilterQuery;
import com.cyrarex.pws.blogic.coupon.Coupon;
import com.cyrarex.pws.blogic.coupon.GroupCoupons;
import com.cyrarex.pws.blogic.coupon.SecurityCode;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.RepositoryException;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CouponMapper extends AbstractMapper {
    private static Log log = LogFactory.getLog(CouponMapper.class);

    /**
     * Gets the current ResultSet and group_coupons_id from doLoad, so the coupon queries that
     * reach doLoad return the group columns it reads as well.
     */
    GroupCouponsMapper groupCouponsMapper;
    /**
     * Handed to every Coupon that doLoad and doEasyLoad create.
     */
    private PWSUser user;


    public CouponMapper(GroupCouponsMapper groupCouponsMapper, PWSUser user) {
        this.groupCouponsMapper = groupCouponsMapper;
        this.user = user;
    }

    /**
     * Reads the key from vc_guid, not from the id argument, which is not used here. The cursor is
     * not moved, so callers must already have positioned it with next(). The group object is
     * loaded last, from the same row, after the coupon's own columns are set.
     */
    @Override
    public DomainObjectKeyStr doLoad(String id, ResultSet rs) throws SQLException, RepositoryException {
        Coupon coupon = new Coupon(user);
        coupon.setId(rs.getString("vc_guid"));
        coupon.setGroupCouponsId(rs.getString("group_coupons_id"));
        coupon.setStateId(rs.getInt("vc_state_id"));
        coupon.setPublicNumber(rs.getString("vc_number"));
        coupon.setDateCreate(rs.getDate("date_create"));
        coupon.setDateService(rs.getDate("date_service"));
        coupon.setCardNumber(rs.getString("card_number"));
        coupon.setSumService(rs.getBigDecimal("sum_service"));
        coupon.setPrice(rs.getBigDecimal("price"));
        coupon.setDateOrder(rs.getTimestamp("date_order"));
        log.info("DomainObjectKeyStr doLoad ");
        coupon.setGroupCoupons((GroupCoupons) groupCouponsMapper.load(rs.getString("group_coupons_id"), rs));
        log.info("DomainObjectKeyStr doLoad ok");
        return coupon;
    }

    /**
     * Reads the same columns as doLoad except date_order, and does not attach GroupCoupons, so its
     * query needs only the nine columns read here.
     */
    public Coupon doEasyLoad(ResultSet rs) throws SQLException {
        Coupon coupon = new Coupon(user);
        coupon.setId(rs.getString("vc_guid"));
        coupon.setGroupCouponsId(rs.getString("group_coupons_id"));
        coupon.setStateId(rs.getInt("vc_state_id"));
        coupon.setPublicNumber(rs.getString("vc_number"));
        coupon.setDateCreate(rs.getDate("date_create"));
        coupon.setDateService(rs.getDate("date_service"));
        coupon.setCardNumber(rs.getString("card_number"));
        coupon.setSumService(rs.getBigDecimal("sum_service"));
        coupon.setPrice(rs.getBigDecimal("price"));
        return coupon;
    }

    @Override
    protected String findStatement() {
        return PWSUtilities.getQueryRepository().getQuery("V_VIRTUAL_COUPON_ONE").getQueryText();
    }

    /**
     * Casts whatever the inherited abstractFind returns for this id.
     */
    public Coupon findById(String couponId) throws RepositoryException {
        log.info("Coupon findById");
        return (Coupon) abstractFind(couponId);
    }

    /**
     * Returns the login's coupons in query order, or an empty list when no row matches. Each row
     * goes through the inherited load(rs), and finally releases the statement and result set
     * whether or not the query fails.
     */
    public List<Coupon> findAll(String loginId) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            List<Coupon> result = new ArrayList<Coupon>();
            pst = connection.prepareStatement(PWSUtilities.getQueryRepository().getQuery("V_VIRTUAL_COUPON_ALL").getQueryText());
            pst.setString(1, loginId);
            rs = pst.executeQuery();
            while (rs.next()) {
                result.add((Coupon) load(rs));
            }
            return result;
        } catch (SQLException e) {
            // The SQL state is appended to the message so it survives the wrapping.
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }


    /**
     * Binds the group id first and the login second. Each row is built with doLoad and put into
     * loadedMap under its first column, which replaces any earlier entry for that key.
     */
    public List<Coupon> findByGroupCoupons(String groupCouponsId, String loginId) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            List<Coupon> result = new ArrayList<Coupon>();
            pst = connection.prepareStatement(PWSUtilities.getQueryRepository().getQuery("V_VIRTUAL_COUPON_BY_GROUP").getQueryText());
            pst.setString(1, groupCouponsId);
            pst.setString(2, loginId);
            rs = pst.executeQuery();
            while (rs.next()) {
                DomainObjectKeyStr coupon = doLoad(rs.getString(1), rs);
                result.add((Coupon) coupon);
                loadedMap.put(rs.getString(1), coupon);
            }
            return result;
        } catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }


    /**
     * Turns filter names into a comma-separated list of state ids by cutting the brackets off
     * ArrayList.toString. The checks run in a fixed order, so {InWork, Expired} gives [0, 0, 6]
     * and then "0, 0, 6". Duplicates are kept, unknown names add nothing, and an empty set gives
     * "[]" and then "".
     */
    private String getStatesStr(Set filterStates) {
        log.info("filterStates = " + filterStates);
        ArrayList stateList = new ArrayList();
        if (filterStates.contains("InWork")) {
            stateList.add(0);
        }
        if (filterStates.contains("Locked")) {
            stateList.add(1);
            stateList.add(2);
            stateList.add(5);
        }
        if (filterStates.contains("Used")) {
            stateList.add(3);
        }

        if (filterStates.contains("Expired")) {
            stateList.add(0);
            stateList.add(6);
        }

        String stateStr = stateList.toString();
        log.info("stateStr = " + stateStr);
        stateStr = stateStr.substring(1, stateStr.length() - 1);
        log.info("stateList = " + stateStr);
        return stateStr;
    }

    /**
     * Adds to the base query one OR-joined condition for each recognised state name, then orders
     * by state id. Each " or " is placed only when an earlier condition was added. Example:
     * {Locked, Used} gives and ( t.vc_state_id in (1,2,5) or t.vc_state_id in (3) ). Only the
     * login is bound; the criteria are fixed literal text.
     */
    public List<Coupon> findByState(Set filterStates, String loginId) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            List<Coupon> result = new ArrayList<Coupon>();
            FilterQuery filterQuery = new FilterQuery("V_VIRTUAL_COUPON_BY_STATE");
            getStatesStr(filterStates);
            StringBuilder criterion = new StringBuilder();
            criterion.append(" and (");
            if (filterStates.contains("InWork")) {
                criterion.append(" (t.date_expiration >= trunc(SYSDATE) and t.vc_state_id = 0) ");
            }
            // State 0 counts as InWork or Expired depending only on whether the expiration date is
            // on or after, or before, today's truncated date.
            if (filterStates.contains("Expired")) {
                if (filterStates.contains("InWork"))
                    criterion.append(" or ");
                criterion.append(" (t.date_expiration < trunc(SYSDATE) and t.vc_state_id in (0, 6) ) ");
            }
            if (filterStates.contains("Locked")) {
                if (filterStates.contains("InWork") || filterStates.contains("Expired"))
                    criterion.append(" or ");
                criterion.append(" t.vc_state_id in (1,2,5)  ");
            }
            if (filterStates.contains("Used")) {
                if (filterStates.contains("InWork") || filterStates.contains("Expired") || filterStates.contains("Locked"))
                    criterion.append(" or ");
                criterion.append(" t.vc_state_id in (3)  ");
            }
            criterion.append(" )");
            String sql = filterQuery.getFilterQuery().getQueryText();
            sql += criterion;
            sql += "  order by t.vc_state_id";
            log.info("findByStateSql = " + sql);

            pst = connection.prepareStatement(sql);
            // The base query's only parameter is the login; the appended criteria contain no
            // placeholders.
            pst.setString(1, loginId);
            rs = pst.executeQuery();
            while (rs.next()) {
                // Rows are cached exactly as in findByGroupCoupons.
                DomainObjectKeyStr coupon = doLoad(rs.getString(1), rs);
                result.add((Coupon) coupon);
                loadedMap.put(rs.getString(1), coupon);
            }
            return result;
        } catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } catch (CloneNotSupportedException e) {
            throw new RepositoryException(e.getMessage(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }
    }

    /**
     * Runs the block request call in a manual transaction: it commits on success, and on
     * SQLException it rolls back and rethrows as RepositoryException. Parameter 1 is registered as
     * an integer output; parameters 2 to 4 carry the web client, login and coupon id.
     */
    public void block(String clientWebId, String loginId, Coupon coupon) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        CallableStatement updStatement = null;

        try {
            connection.setAutoCommit(false);
            Query proc = PWSUtilities.getQueryRepository().getQuery("ins_coupon_block_request");
            updStatement = connection.prepareCall(proc.getQueryText());
            updStatement.registerOutParameter(1, Types.INTEGER);
            updStatement.setString(2, clientWebId);
            updStatement.setString(3, loginId);
            updStatement.setString(4, coupon.getId());
            updStatement.execute();

            connection.commit();
        } catch (SQLException e) {
            log.error(e.getMessage());
            // If the rollback also fails, the exception from the rollback becomes the cause, but
            // the message is still taken from the original error.
            try {
                connection.rollback();
            } catch (SQLException e1) {
                throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e1);
            }
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(updStatement);
            try {
                // Runs in finally so auto-commit is switched back on after failure as well. By
                // Java rules, an exception thrown here replaces any exception already on its way
                // out.
                connection.setAutoCommit(true);
            } catch (SQLException e) {
                throw new RepositoryException(e.getMessage(), e);
            }
        }
    }

    /**
     * Same transaction pattern as block. The security code's number is bound as parameter 5 and
     * its code text as parameter 6.
     */
    public void resends(String clientWebId, String loginId, Coupon coupon, SecurityCode securityCode) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        CallableStatement updStatement = null;

        try {
            connection.setAutoCommit(false);
            Query proc = PWSUtilities.getQueryRepository().getQuery("ins_coupon_resends_request");
            updStatement = connection.prepareCall(proc.getQueryText());
            updStatement.registerOutParameter(1, Types.INTEGER);
            updStatement.setString(2, clientWebId);
            updStatement.setString(3, loginId);
            updStatement.setString(4, coupon.getId());
            updStatement.setInt(5, securityCode.getNumberCode());
            updStatement.setString(6, securityCode.getCode());
            updStatement.execute();

            connection.commit();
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
                connection.setAutoCommit(true);
            } catch (SQLException e) {
                throw new RepositoryException(e.getMessage(), e);
            }
        }
    }

    /**
     * Calls check_sum_limit with the client id and sum and returns the integer output in parameter
     * 3. Any exception, including one raised while fetching the query, is logged, and the method
     * then returns 0 instead of throwing.
     */
    public int checkSumLimits(String onlClientId, BigDecimal currentSum) throws RepositoryException {
        CallableStatement stat = null;
        PreparedStatement prepStat = null;
        String queryName;
        Connection con = DBMSUtilities.currentConnection();

        try {
            queryName = "check_sum_limit";
            Query proc = PWSUtilities.getQueryRepository().getQuery(queryName);
            stat = con.prepareCall(proc.getQueryText());
            log.info(proc.getQueryText());
            stat.registerOutParameter(3, Types.INTEGER);
            stat.setString(1, onlClientId);
            stat.setBigDecimal(2, currentSum);
            stat.execute();

            return stat.getInt(3);
        } catch (Exception e) {
            log.error("Error reading from database: " + e.getMessage());
        } finally {
            try {

                // Only statements are closed here; the connection from currentConnection stays
                // open.
                if (stat != null)
                    stat.close();
                if (prepStat != null)
                    prepStat.close();
            } catch (SQLException e) {
                log.error(e.getMessage());
            }
        }
        return 0;
    }

    /**
     * Same flow as checkSumLimits through check_count_limit, with the count bound as a long; it
     * also returns 0 on any exception.
     */
    public int checkCountLimits(String onlClientId, long currentCnt) throws RepositoryException {
        CallableStatement stat = null;
        PreparedStatement prepStat = null;
        String queryName;
        Connection con = DBMSUtilities.currentConnection();

        try {
            queryName = "check_count_limit";
            Query proc = PWSUtilities.getQueryRepository().getQuery(queryName);
            stat = con.prepareCall(proc.getQueryText());
            log.info(proc.getQueryText());
            stat.registerOutParameter(3, Types.INTEGER);
            stat.setString(1, onlClientId);
            stat.setLong(2, currentCnt);
            stat.execute();

            return stat.getInt(3);
        } catch (Exception e) {
            log.error("Error reading from database: " + e.getMessage());
        } finally {
            try {

                if (stat != null)
                    stat.close();
                if (prepStat != null)
                    prepStat.close();
            } catch (SQLException e) {
                log.error(e.getMessage());
            }
        }
        return 0;
    }

    /**
     * Calls check_acc_for_vc with the web client id as an int, plus the sum. The integer output is
     * read with getBoolean, which under JDBC reads 0 as false and 1 as true. Any exception is
     * logged and gives false.
     */
    public boolean checkOverAccSizeForVC(int clientWebId, BigDecimal currentSum) throws RepositoryException {
        CallableStatement stat = null;
        PreparedStatement prepStat = null;
        String queryName;
        Connection con = DBMSUtilities.currentConnection();
        try {
            queryName = "check_acc_for_vc";
            Query proc = PWSUtilities.getQueryRepository().getQuery(queryName);
            stat = con.prepareCall(proc.getQueryText());
            log.info(proc.getQueryText());
            stat.registerOutParameter(3, Types.INTEGER);
            stat.setInt(1, clientWebId);
            stat.setBigDecimal(2, currentSum);

            stat.execute();
            return stat.getBoolean(3);
        } catch (Exception e) {
            log.error("Error reading from database: " + e.getMessage());
        } finally {
            try {

                if (stat != null)
                    stat.close();
                if (prepStat != null)
                    prepStat.close();
            } catch (SQLException e) {
                log.error(e.getMessage());
            }
        }
        return false;
    }


}
