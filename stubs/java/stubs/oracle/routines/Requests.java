/*
 * Stand-in for the Oracle server: the request routines of package PWS as Java static methods,
 * registered in stubs/routines-requests.sql: storing top-up (create_dr) and debit (create_dd)
 * requests and purse-limit requests (create_oil), handing a client's queued requests of one kind
 * to the operating centre (send_delayed_tasks, send_delayed_tasks_own), and storing, deleting and
 * sending online-limit requests.
 *
 * A request is stored in state 0 (created) with send_oc 0 (queued) or 1 (handed over); the
 * operating centre answers later (states 1-6), which the stand-in does not do.
 */
package stubs.oracle.routines;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.h2.tools.SimpleResultSet;

public final class Requests {

    private Requests() {
    }

    /** create_dr: a top-up request; OUT p_new_id. */
    public static long createDr(Connection conn, String p_wbc_id, String p_card_number, String p_service_id_web,
            double p_amount, int p_send_oc, String p_wbl_id) throws SQLException {
        return insertDr(conn, 1, p_wbc_id, p_card_number, p_service_id_web, p_amount, p_send_oc, p_wbl_id);
    }

    /** create_dd: a debit request; OUT p_new_id. */
    public static long createDd(Connection conn, String p_wbc_id, String p_card_number, String p_service_id_web,
            double p_amount, int p_send_oc, String p_wbl_id) throws SQLException {
        return insertDr(conn, 2, p_wbc_id, p_card_number, p_service_id_web, p_amount, p_send_oc, p_wbl_id);
    }

    private static long insertDr(Connection conn, int chtype, String wbcId, String cardNumber, String serviceIdWeb,
            double amount, int sendOc, String wblId) throws SQLException {
        long id = nextId(conn);
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO pws_dr_request (dr_request_id, chtype,"
                + " wbc_id, wbl_id, card_number, service_id_web, amount, date_of, request_state_id, send_oc)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, SYSDATE, 0, ?)")) {
            ps.setLong(1, id);
            ps.setInt(2, chtype);
            ps.setString(3, wbcId);
            ps.setString(4, wblId);
            ps.setString(5, cardNumber);
            ps.setString(6, serviceIdWeb);
            ps.setBigDecimal(7, BigDecimal.valueOf(amount));
            ps.setInt(8, sendOc);
            ps.executeUpdate();
        }
        return id;
    }

    /**
     * create_oil: a new limit of a card purse from a date (YYYYMMDDHH24MISS). Returns 1 and stores
     * nothing while an earlier request on the purse is not yet answered (states 0-2), else 0;
     * OUT p_new_id.
     */
    public static ResultSet createOil(Connection conn, String p_wbc_id, String p_card_number, String p_service_id_web,
            double p_amount, String p_oil_date, int p_send_oc, String p_wbl_id) throws SQLException {
        SimpleResultSet out = Routines.outValues("result", Types.INTEGER, "p_new_id", Types.INTEGER);
        if (Routines.columnList(conn)) {
            return out;
        }
        try (PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM pws_oil_request WHERE wbc_id = ?"
                + " AND card_number = ? AND service_id_web = ? AND request_state_id IN (0, 1, 2)")) {
            ps.setString(1, p_wbc_id);
            ps.setString(2, p_card_number);
            ps.setString(3, p_service_id_web);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                if (rs.getInt(1) > 0) {
                    out.addRow(1, null);
                    return out;
                }
            }
        }
        Timestamp dateBegin;
        try {
            dateBegin = new Timestamp(new SimpleDateFormat("yyyyMMddHHmmss").parse(p_oil_date).getTime());
        } catch (ParseException e) {
            throw new SQLException("ORA-01861: literal does not match format string", "22007", 1861);
        }
        long id = nextId(conn);
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO pws_oil_request (oil_request_id, wbc_id,"
                + " wbl_id, card_number, service_id_web, amount, date_of, date_begin, request_state_id, send_oc)"
                + " VALUES (?, ?, ?, ?, ?, ?, SYSDATE, ?, 0, ?)")) {
            ps.setLong(1, id);
            ps.setString(2, p_wbc_id);
            ps.setString(3, p_wbl_id);
            ps.setString(4, p_card_number);
            ps.setString(5, p_service_id_web);
            ps.setBigDecimal(6, BigDecimal.valueOf(p_amount));
            ps.setTimestamp(7, dateBegin);
            ps.setInt(8, p_send_oc);
            ps.executeUpdate();
        }
        out.addRow(0, id);
        return out;
    }

    /**
     * send_delayed_tasks: hands the client's queued requests of one kind to the operating centre
     * (0 top-up/debit, 1 purse limit, 2 holder change, 3 block (p_lost_type 0) / unblock (1)).
     */
    public static void sendDelayedTasks(Connection conn, String p_wbc_id, int p_type_task, Integer p_lost_type)
            throws SQLException {
        send(conn, p_wbc_id, null, p_type_task, p_lost_type);
    }

    /** send_delayed_tasks_own: the same for the cards of one holder. */
    public static void sendDelayedTasksOwn(Connection conn, String p_wbc_id, int p_card_holder_id, int p_type_task,
            Integer p_lost_type) throws SQLException {
        send(conn, p_wbc_id, p_card_holder_id, p_type_task, p_lost_type);
    }

    private static void send(Connection conn, String wbcId, Integer cardHolderId, int typeTask, Integer lostType)
            throws SQLException {
        String sql;
        switch (typeTask) {
            case 0:
                sql = "UPDATE pws_dr_request t SET send_oc = 1 WHERE request_state_id = 0";
                break;
            case 1:
                sql = "UPDATE pws_oil_request t SET send_oc = 1 WHERE request_state_id = 0";
                break;
            case 2:
                sql = "UPDATE pws_ch_holder_request t SET send_oc = 1 WHERE state_id = 0";
                break;
            case 3:
                sql = "UPDATE pws_lost_card_request t SET send_oc = 1 WHERE state_id = 0 AND lost_card_req_type = "
                        + (lostType == null ? 0 : lostType);
                break;
            default:
                return;
        }
        sql += " AND send_oc = 0 AND wbc_id = ?";
        if (cardHolderId != null) {
            sql += " AND t.card_number IN (SELECT c.card_number FROM pws_card c WHERE c.card_holder_id = ?)";
        }
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, wbcId);
            if (cardHolderId != null) {
                ps.setInt(2, cardHolderId);
            }
            ps.executeUpdate();
        }
    }

    /** ins_onl_card_lim_request: stores a request to change the online limits of a card; returns its id. */
    public static long insOnlCardLimRequest(Connection conn, int p_wbc_id, String p_card_num, int p_limit_type_id,
            int p_service_id_web, BigDecimal p_daily, BigDecimal p_weekly, BigDecimal p_monthly,
            boolean p_is_ind_limit, int p_send_oc) throws SQLException {
        long id = nextId(conn);
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO pws_onl_limit_request (request_id, wbc_id,"
                + " card_num, limit_type_id, service_id_web, daily_limit, weekly_limit, monthly_limit, is_ind_limit,"
                + " send_oc, request_state_id, date_create) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, SYSDATE)")) {
            ps.setLong(1, id);
            ps.setInt(2, p_wbc_id);
            ps.setString(3, p_card_num);
            ps.setInt(4, p_limit_type_id);
            ps.setInt(5, p_service_id_web);
            ps.setBigDecimal(6, p_daily);
            ps.setBigDecimal(7, p_weekly);
            ps.setBigDecimal(8, p_monthly);
            ps.setInt(9, p_is_ind_limit ? 1 : 0);
            ps.setInt(10, p_send_oc);
            ps.executeUpdate();
        }
        return id;
    }

    /** del_onl_card_lim_request: deletes a request not yet handed over; returns the rows deleted. */
    public static int delOnlCardLimRequest(Connection conn, int p_request_id) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "DELETE FROM pws_onl_limit_request WHERE request_id = ? AND send_oc = 0")) {
            ps.setInt(1, p_request_id);
            return ps.executeUpdate();
        }
    }

    /** send_onl_card_lim_request: hands a request to the operating centre; returns the rows changed. */
    public static int sendOnlCardLimRequest(Connection conn, int p_request_id) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "UPDATE pws_onl_limit_request SET send_oc = 1 WHERE request_id = ? AND send_oc = 0")) {
            ps.setInt(1, p_request_id);
            return ps.executeUpdate();
        }
    }

    private static long nextId(Connection conn) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT pws_seq.NEXTVAL FROM dual");
                ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getLong(1);
        }
    }
}
