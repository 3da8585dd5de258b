/*
 * Stand-in for the Oracle server: the routines of package PWS that store card block/unblock and
 * holder-change requests (ins_lost_card_req, ins_ch_card_holder_req), as Java static methods
 * registered in stubs/routines-cardjobs.sql.
 */
package stubs.oracle.routines;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

public final class Cardjobs {

    private Cardjobs() {
    }

    /**
     * ins_lost_card_req: stores a block (type 0) or unblock (type 1) request of a card; OUT p_result
     * (1 when the card already has a request of that type not yet answered: nothing stored), OUT p_new_id.
     */
    public static ResultSet insLostCardReq(Connection conn, String p_client_id_web, String p_card_number,
            String p_lost_comment, int p_send_oc, int p_lost_card_req_type, String p_wbl_id) throws SQLException {
        // Oracle hands p_result and p_new_id back as OUT parameters; this stub returns them
        // instead as a single row of a result set with columns of those names.
        SimpleResultSet out = Routines.outValues("p_result", Types.INTEGER, "p_new_id", Types.INTEGER);
        if (Routines.columnList(conn)) {
            return out;
        }
        try (PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM pws_lost_card_request"
                + " WHERE wbc_id = ? AND card_number = ? AND lost_card_req_type = ? AND state_id IN (0, 1)")) {
            ps.setString(1, p_client_id_web);
            ps.setString(2, p_card_number);
            ps.setInt(3, p_lost_card_req_type);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                if (rs.getInt(1) > 0) {
                    out.addRow(1, null);
                    return out;
                }
            }
        }
        long id = nextId(conn);
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO pws_lost_card_request (lost_card_req_id,"
                + " wbc_id, wbl_id, card_number, lost_card_req_type, lost_comment, date_create, state_id, send_oc)"
                + " VALUES (?, ?, ?, ?, ?, ?, SYSDATE, 0, ?)")) {
            ps.setLong(1, id);
            ps.setString(2, p_client_id_web);
            ps.setString(3, p_wbl_id);
            ps.setString(4, p_card_number);
            ps.setInt(5, p_lost_card_req_type);
            ps.setString(6, p_lost_comment);
            ps.setInt(7, p_send_oc);
            ps.executeUpdate();
        }
        out.addRow(0, id);
        return out;
    }

    /** ins_ch_card_holder_req: stores a request to change the holder name of a card; OUT p_new_id. */
    public static long insChCardHolderReq(Connection conn, String p_client_id_web, String p_card_number,
            String p_card_holder_name, String p_old_holder_name, int p_send_oc, String p_wbl_id) throws SQLException {
        long id = nextId(conn);
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO pws_ch_holder_request (ch_card_holder_req_id,"
                + " wbc_id, wbl_id, card_number, new_card_holder_name, card_holder_name, date_create, state_id, send_oc)"
                + " VALUES (?, ?, ?, ?, ?, ?, SYSDATE, 0, ?)")) {
            ps.setLong(1, id);
            ps.setString(2, p_client_id_web);
            ps.setString(3, p_wbl_id);
            ps.setString(4, p_card_number);
            ps.setString(5, p_card_holder_name);
            ps.setString(6, p_old_holder_name);
            ps.setInt(7, p_send_oc);
            ps.executeUpdate();
        }
        return id;
    }

    private static long nextId(Connection conn) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT pws_seq.NEXTVAL FROM dual");
                ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getLong(1);
        }
    }
}
