/*
 * Stand-in for the Oracle server: the routines of package PWS for SMS notices (ins_fleet_manager,
 * insert_client_notices, subscribe_for_notice, insert_client_property) as Java static methods,
 * registered in stubs/routines-notices.sql.
 */
package stubs.oracle.routines;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class Notices {

    private Notices() {
    }

    /** ins_fleet_manager: a new fleet manager of the client; returns its id. */
    public static Integer insFleetManager(Connection conn, String p_wbc_id, String p_name, String p_phone)
            throws SQLException {
        int id;
        try (PreparedStatement ps = conn.prepareStatement("SELECT pws_seq.NEXTVAL FROM dual");
                ResultSet rs = ps.executeQuery()) {
            rs.next();
            id = rs.getInt(1);
        }
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO pws_fleet_manager (fleet_manager_id, wbc_id, name_manager, phone) VALUES (?, ?, ?, ?)")) {
            ps.setInt(1, id);
            ps.setString(2, p_wbc_id);
            ps.setString(3, p_name);
            ps.setString(4, p_phone);
            ps.executeUpdate();
        }
        return id;
    }

    /** insert_client_notices: a row (not subscribed) for every notice type the client has none of. */
    public static void insertClientNotices(Connection conn, String p_wbc_id) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO pws_client_notice (wbc_id, id_type_notice, is_subscribed)"
                + " SELECT c.wbc_id, nt.id_type_notice, 0 FROM pws_client c CROSS JOIN pws_notice_type nt WHERE c.wbc_id = ?"
                + " AND NOT EXISTS (SELECT 1 FROM pws_client_notice cn WHERE cn.wbc_id = c.wbc_id"
                + " AND cn.id_type_notice = nt.id_type_notice)")) {
            ps.setString(1, p_wbc_id);
            ps.executeUpdate();
        }
    }

    /** subscribe_for_notice: sets the client property (CONFIRM_SEND_NOTICE = 1). */
    public static void subscribeForNotice(Connection conn, String p_wbc_id, String p_property_id, String p_value)
            throws SQLException {
        insertClientProperty(conn, p_wbc_id, p_property_id, p_value);
    }

    /** insert_client_property: sets a client property, new or not. */
    public static void insertClientProperty(Connection conn, String p_wbc_id, String p_property_id, String p_value)
            throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("MERGE INTO pws_client_property p"
                + " USING (SELECT CAST(? AS NUMBER(12)) wbc_id, CAST(? AS VARCHAR2(64)) property_id,"
                + " CAST(? AS VARCHAR2(400)) prop_value FROM dual) s"
                + " ON (p.wbc_id = s.wbc_id AND p.property_id = s.property_id)"
                + " WHEN MATCHED THEN UPDATE SET p.prop_value = s.prop_value"
                + " WHEN NOT MATCHED THEN INSERT (wbc_id, property_id, prop_value) VALUES (s.wbc_id, s.property_id, s.prop_value)")) {
            ps.setString(1, p_wbc_id);
            ps.setString(2, p_property_id);
            ps.setString(3, p_value);
            ps.executeUpdate();
        }
    }
}
