/*
 * Stand-in for the Oracle server: the virtual-coupon routines of package PWS (orders, creation
 * requests, block and resend requests, holders, one-time security codes, limit and account
 * checks) as Java static methods, registered in stubs/routines-coupons.sql.
 *
 * One-time codes (pws_vc_security_code.state): 0 free, 1 reserved for the client, 2 used. A code
 * is accepted only when reserved and equal to the table's code for that number; a wrong code
 * raises an application error and changes nothing.
 */
package stubs.oracle.routines;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;

import org.h2.tools.SimpleResultSet;

public final class Coupons {

    private static final String[] LIMIT_KINDS = {"Суточный", "Недельный", "Месячный"};

    private Coupons() {
    }

    /** get_client_price: the client's price of a service; 0 when none is set. */
    public static BigDecimal getClientPrice(Connection conn, String p_wbc_id, Long p_service_id_web) throws SQLException {
        BigDecimal price = (BigDecimal) value(conn, "SELECT price FROM pws_client_price WHERE wbc_id = ? AND service_id_web = ?",
                p_wbc_id, p_service_id_web);
        return price == null ? BigDecimal.ZERO : price;
    }

    /** ins_vc_order: a new not yet ordered order of the login's client; returns its id. */
    public static Long insVcOrder(Connection conn, Long p_wbl_id) throws SQLException {
        long id = nextId(conn);
        update(conn, "INSERT INTO pws_vc_order (vc_order_id, wbc_id, wbl_id, is_ordered, date_create)"
                + " SELECT ?, wbc_id, wbl_id, 0, SYSDATE FROM pws_login WHERE wbl_id = ?", id, p_wbl_id);
        return id;
    }

    /** send_coupons_order: checks the one-time code, marks the order ordered and its requests in work. */
    public static void sendCouponsOrder(Connection conn, Long p_wbl_id, Long p_order_id, Long p_code_num, String p_code)
            throws SQLException {
        Object client = value(conn, "SELECT wbc_id FROM pws_vc_order WHERE vc_order_id = ? AND wbl_id = ? AND is_ordered = 0",
                p_order_id, p_wbl_id);
        if (client == null) {
            throw Routines.noDataFound();
        }
        useCode(conn, client, p_code_num, p_code);
        update(conn, "UPDATE pws_vc_order SET is_ordered = 1, date_order = SYSDATE, code_number = ? WHERE vc_order_id = ?",
                p_code_num, p_order_id);
        update(conn, "UPDATE pws_vc_create_request SET request_state_id = 1 WHERE vc_order_id = ?", p_order_id);
    }

    /**
     * ins_coupon_create_request: a new coupon group and its creation request in the order; returns
     * the request id and the group's expiration date (today + life time).
     */
    public static ResultSet insCouponCreateRequest(Connection conn, Long p_wbc_id, Long p_wbl_id, Long p_order_id,
            Long p_service_id_web, Long p_type_vc_limit_id, BigDecimal p_price, BigDecimal p_nominal, Long p_life_time,
            Long p_declared_amount, Boolean p_send_to_phone, Boolean p_send_to_email, String p_name_holder,
            String p_phone, String p_email) throws SQLException {
        // Oracle returns result and p_date_expiration as OUT parameters; this stub gives them back
        // as one row of a result set with columns of those names.
        SimpleResultSet out = Routines.outValues("result", Types.INTEGER, "p_date_expiration", Types.DATE);
        if (Routines.columnList(conn)) {
            return out;
        }
        String groupId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        update(conn, "INSERT INTO pws_vc_group (group_coupons_id, wbc_id, wbl_id, service_id_web, type_vc_limit_id, nominal,"
                + " price, life_time, date_expiration, declared_amount, name_holder, phone_number, email, send_to_phone,"
                + " send_to_email) VALUES (?, ?, ?, ?, ?, ?, ?, ?, TRUNC(SYSDATE) + CAST(? AS INT), ?, ?, ?, ?, ?, ?)",
                groupId, p_wbc_id, p_wbl_id, p_service_id_web, p_type_vc_limit_id, p_nominal, p_price, p_life_time,
                p_life_time, p_declared_amount, p_name_holder, p_phone, p_email, flag(p_send_to_phone),
                flag(p_send_to_email));
        long id = nextId(conn);
        update(conn, "INSERT INTO pws_vc_create_request (vc_request_id, vc_order_id, wbc_id, wbl_id, group_coupons_id,"
                + " request_state_id, date_create_request) VALUES (?, ?, ?, ?, ?, 0, SYSDATE)",
                id, p_order_id, p_wbc_id, p_wbl_id, groupId);
        out.addRow(id, value(conn, "SELECT date_expiration FROM pws_vc_group WHERE group_coupons_id = ?", groupId));
        return out;
    }

    /** del_coupons_request: deletes a request of a not yet ordered order, with its group. */
    public static void delCouponsRequest(Connection conn, Long p_request_id) throws SQLException {
        Object group = value(conn, "SELECT r.group_coupons_id FROM pws_vc_create_request r"
                + " JOIN pws_vc_order o ON o.vc_order_id = r.vc_order_id WHERE r.vc_request_id = ? AND o.is_ordered = 0",
                p_request_id);
        if (group == null) {
            throw Routines.noDataFound();
        }
        update(conn, "DELETE FROM pws_vc_create_request WHERE vc_request_id = ?", p_request_id);
        update(conn, "DELETE FROM pws_vc_group WHERE group_coupons_id = ?", group);
    }

    /** ins_coupon_block_request: queues the block of a coupon of the client and marks it blocked. */
    public static Long insCouponBlockRequest(Connection conn, String p_wbc_id, String p_wbl_id, String p_vc_guid)
            throws SQLException {
        clientCoupon(conn, p_wbc_id, p_vc_guid);
        update(conn, "UPDATE pws_virtual_coupon SET vc_state_id = 1 WHERE vc_guid = ?", p_vc_guid);
        return actionRequest(conn, "BLOCK", p_wbc_id, p_wbl_id, p_vc_guid, null, null);
    }

    /** ins_coupon_resends_request: checks the one-time code and queues sending a coupon again. */
    public static Long insCouponResendsRequest(Connection conn, String p_wbc_id, String p_wbl_id, String p_vc_guid,
            Long p_code_num, String p_code) throws SQLException {
        clientCoupon(conn, p_wbc_id, p_vc_guid);
        useCode(conn, p_wbc_id, p_code_num, p_code);
        return actionRequest(conn, "RESEND", p_wbc_id, p_wbl_id, p_vc_guid, null, p_code_num);
    }

    /**
     * ins_group_coupon_block_request: blocks the coupons of a group that are still in work;
     * NO_DATA_FOUND when there is none left to block.
     */
    public static Long insGroupCouponBlockRequest(Connection conn, String p_wbc_id, String p_wbl_id, String p_group_id)
            throws SQLException {
        int blocked = update(conn, "UPDATE pws_virtual_coupon v SET vc_state_id = 1 WHERE v.group_coupons_id = ?"
                + " AND v.vc_state_id = 0 AND EXISTS (SELECT 1 FROM pws_vc_group g WHERE g.group_coupons_id = v.group_coupons_id"
                + " AND g.wbc_id = ? AND g.date_expiration >= TRUNC(SYSDATE))", p_group_id, p_wbc_id);
        if (blocked == 0) {
            throw Routines.noDataFound();
        }
        return actionRequest(conn, "GROUP_BLOCK", p_wbc_id, p_wbl_id, null, p_group_id, null);
    }

    /** ins_group_resends_request: checks the one-time code and queues sending a group's coupons again. */
    public static Long insGroupResendsRequest(Connection conn, String p_wbc_id, String p_wbl_id, String p_group_id,
            Long p_code_num, String p_code) throws SQLException {
        if (value(conn, "SELECT 1 FROM pws_vc_group WHERE group_coupons_id = ? AND wbc_id = ?", p_group_id, p_wbc_id) == null) {
            throw Routines.noDataFound();
        }
        useCode(conn, p_wbc_id, p_code_num, p_code);
        return actionRequest(conn, "GROUP_RESEND", p_wbc_id, p_wbl_id, null, p_group_id, p_code_num);
    }

    /** check_sum_limit: 0, or 1/2/3 when the sum would pass the online client's daily/weekly/monthly sum limit. */
    public static Integer checkSumLimit(Connection conn, String p_onl_client_id, BigDecimal p_sum) throws SQLException {
        return overLimit(conn, "sum_lim", "sum_cur", p_onl_client_id, p_sum);
    }

    /** check_count_limit: as check_sum_limit, for the count limits. */
    public static Integer checkCountLimit(Connection conn, String p_onl_client_id, Long p_count) throws SQLException {
        return overLimit(conn, "count_lim", "count_cur", p_onl_client_id, BigDecimal.valueOf(p_count));
    }

    /** check_acc_for_vc: 1 when the client's currency account holds less than the sum, else 0. */
    public static Integer checkAccForVc(Connection conn, Long p_wbc_id, BigDecimal p_sum) throws SQLException {
        BigDecimal balance = (BigDecimal) value(conn, "SELECT SUM(a.balance) FROM pws_account a"
                + " JOIN pws_service s ON s.service_id_web = a.service_id_web WHERE a.wbc_id = ? AND s.is_currency = 1", p_wbc_id);
        return balance == null || balance.compareTo(p_sum) < 0 ? 1 : 0;
    }

    /** ins_vc_holder: a new coupon recipient of the login; returns its id. */
    public static Long insVcHolder(Connection conn, Long p_wbl_id, String p_name, String p_phone, String p_email)
            throws SQLException {
        long id = nextId(conn);
        update(conn, "INSERT INTO pws_vc_holder (vc_holder_id, wbl_id, name_holder, phone_number, email) VALUES (?, ?, ?, ?, ?)",
                id, p_wbl_id, p_name, p_phone, p_email);
        return id;
    }

    /** reserve_security_number: reserves the client's lowest free one-time code; its number, or -1 when none is left. */
    public static Long reserveSecurityNumber(Connection conn, Long p_wbc_id) throws SQLException {
        Object number = value(conn, "SELECT MIN(code_number) FROM pws_vc_security_code WHERE wbc_id = ? AND state = 0", p_wbc_id);
        if (number == null) {
            return -1L;
        }
        update(conn, "UPDATE pws_vc_security_code SET state = 1 WHERE wbc_id = ? AND code_number = ?", p_wbc_id, number);
        return ((Number) number).longValue();
    }

    /** check_free_code: 1 when the client has a free one-time code, else 0. */
    public static Integer checkFreeCode(Connection conn, Long p_wbc_id) throws SQLException {
        return value(conn, "SELECT 1 FROM pws_vc_security_code WHERE wbc_id = ? AND state = 0 FETCH FIRST 1 ROWS ONLY",
                p_wbc_id) == null ? 0 : 1;
    }

    private static Integer overLimit(Connection conn, String limit, String current, String onlClientId, BigDecimal amount)
            throws SQLException {
        for (int i = 0; i < LIMIT_KINDS.length; i++) {
            Object over = value(conn, "SELECT 1 FROM pws_onl_client_limit WHERE onl_client_id = ? AND kind_lim = ?"
                    + " AND " + limit + " IS NOT NULL AND " + current + " + ? > " + limit, onlClientId, LIMIT_KINDS[i], amount);
            if (over != null) {
                return i + 1;
            }
        }
        return 0;
    }

    /** Marks a reserved one-time code used; ORA-20001 when the code is not the reserved one. */
    private static void useCode(Connection conn, Object clientId, Long codeNum, String code) throws SQLException {
        int used = update(conn, "UPDATE pws_vc_security_code SET state = 2 WHERE wbc_id = ? AND code_number = ?"
                + " AND state = 1 AND code = ?", clientId, codeNum, code);
        if (used == 0) {
            throw new SQLException("ORA-20001: wrong one-time code", "72000", 20001);
        }
    }

    private static void clientCoupon(Connection conn, String clientId, String guid) throws SQLException {
        if (value(conn, "SELECT 1 FROM pws_virtual_coupon v JOIN pws_vc_group g ON g.group_coupons_id = v.group_coupons_id"
                + " WHERE v.vc_guid = ? AND g.wbc_id = ?", guid, clientId) == null) {
            throw Routines.noDataFound();
        }
    }

    private static Long actionRequest(Connection conn, String type, String clientId, String loginId, String guid,
            String groupId, Long codeNum) throws SQLException {
        long id = nextId(conn);
        update(conn, "INSERT INTO pws_vc_action_request (request_id, request_type, wbc_id, wbl_id, vc_guid, group_coupons_id,"
                + " code_number, date_create) VALUES (?, ?, ?, ?, ?, ?, ?, SYSDATE)",
                id, type, clientId, loginId, guid, groupId, codeNum);
        return id;
    }

    private static int flag(Boolean value) {
        return Boolean.TRUE.equals(value) ? 1 : 0;
    }

    private static long nextId(Connection conn) throws SQLException {
        return ((Number) value(conn, "SELECT pws_seq.NEXTVAL FROM dual")).longValue();
    }

    private static Object value(Connection conn, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    private static int update(Connection conn, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            bind(ps, params);
            return ps.executeUpdate();
        }
    }

    private static void bind(PreparedStatement ps, Object... params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }
}
