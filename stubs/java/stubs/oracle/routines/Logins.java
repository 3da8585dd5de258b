/*
 * Stand-in for the Oracle server: the login check of package PWS (check_login) as a Java static
 * method, registered in stubs/routines.sql.
 *
 * A login is temporarily blocked for LOGIN_BLOCK_MINUTES once LOGIN_MAX_FAILED passwords in a row
 * were wrong (pws_config; no LOGIN_MAX_FAILED row = never). Passwords are compared by their hash,
 * as change_password stores them.
 */
package stubs.oracle.routines;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

public final class Logins {

    private Logins() {
    }

    /** check_login: OUT p_wbl_id (NULL for an unknown login), OUT p_result (1 accepted, 0 refused). */
    public static ResultSet checkLogin(Connection conn, String p_login, String p_password) throws SQLException {
        // Oracle returns p_wbl_id and p_result as OUT parameters; this stub returns them as one
        // row of a result set whose columns carry those names.
        SimpleResultSet out = Routines.outValues("p_wbl_id", Types.INTEGER, "p_result", Types.INTEGER);
        if (Routines.columnList(conn)) {
            return out;
        }
        try (PreparedStatement ps = conn.prepareStatement("SELECT wbl_id, wbl_block_to,"
                + " CASE WHEN wbl_password = LOWER(RAWTOHEX(STANDARD_HASH(?, 'SHA256'))) THEN 1 ELSE 0 END,"
                + " CASE WHEN wbl_block_to IS NULL OR wbl_block_to <= SYSDATE THEN 0 ELSE 1 END"
                + " FROM pws_login WHERE wbl_login = ?")) {
            ps.setString(1, p_password);
            ps.setString(2, p_login);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    out.addRow(null, 0);
                    return out;
                }
                long id = rs.getLong(1);
                boolean blockedNow = rs.getInt(4) == 1;
                boolean accepted = rs.getInt(3) == 1;
                if (blockedNow) {
                    out.addRow(id, 0);
                    return out;
                }
                if (accepted) {
                    update(conn, "UPDATE pws_login SET wbl_failed_logins = 0, wbl_block_to = NULL WHERE wbl_id = ?", id);
                } else {
                    // a block that has run out starts the count again
                    update(conn, "UPDATE pws_login SET wbl_failed_logins = CASE WHEN wbl_block_to IS NULL"
                            + " THEN wbl_failed_logins + 1 ELSE 1 END, wbl_block_to = NULL WHERE wbl_id = ?", id);
                    block(conn, id);
                }
                out.addRow(id, accepted ? 1 : 0);
                return out;
            }
        }
    }

    private static void block(Connection conn, long id) throws SQLException {
        String maxFailed;
        try {
            maxFailed = Routines.config(conn, "LOGIN_MAX_FAILED");
        } catch (SQLException e) {
            if (e.getErrorCode() == 1403) {
                return;
            }
            throw e;
        }
        long minutes = Long.parseLong(Routines.config(conn, "LOGIN_BLOCK_MINUTES").trim());
        try (PreparedStatement ps = conn.prepareStatement(
                "UPDATE pws_login SET wbl_block_to = ? WHERE wbl_id = ? AND wbl_failed_logins >= ?")) {
            ps.setTimestamp(1, new Timestamp(System.currentTimeMillis() + minutes * 60_000));
            ps.setLong(2, id);
            ps.setInt(3, Integer.parseInt(maxFailed.trim()));
            ps.executeUpdate();
        }
    }

    private static void update(Connection conn, String sql, long id) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setLong(1, id);
            ps.executeUpdate();
        }
    }
}
