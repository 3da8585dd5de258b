/*
 * Stand-in for the Oracle server: the routines of package PWS for mobile-app users and the public
 * API (add_mobile_user, get_api_key, generate_api_key, reuse_api_key, delete_api_key,
 * check_allow_use_api, check_api_token, get_api_decimal_count_config, get_trans_by_api) as Java
 * static methods, registered in stubs/routines-mobile.sql.
 *
 * API keys are kept as the lower-case hex MD5 of the key (pws_api_key.key_hash); the portal hands
 * the plain key in and looks keys up by that hash. A client has one active key at a time; closed
 * keys keep who closed them and from where.
 */
package stubs.oracle.routines;

import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

public final class Mobile {

    private static final String KEY_HASH = "LOWER(RAWTOHEX(STANDARD_HASH(?, 'MD5')))";

    private Mobile() {
    }

    /** add_mobile_user: a mobile login for a card of the client (the password column is NOT NULL). */
    public static void addMobileUser(Connection conn, String p_wbc_id, String p_username, String p_password,
            String p_card_number) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO pws_mobile_user (username, card_number, wbc_id, password)"
                + " SELECT ?, c.card_number, c.wbc_id, ? FROM pws_card c WHERE c.card_number = ? AND c.wbc_id = ?")) {
            ps.setString(1, p_username);
            ps.setString(2, p_password);
            ps.setString(3, p_card_number);
            ps.setString(4, p_wbc_id);
            if (ps.executeUpdate() == 0) {
                throw Routines.noDataFound();
            }
        }
    }

    /** get_api_key: cursor of the client's active key (client id, contract number and date, key date, key id). */
    public static ResultSet getApiKey(Connection conn, String p_wbc_id) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT c.wbc_id, c.contract_num, c.contract_date, k.date_create, k.id_key"
                + " FROM pws_client c JOIN pws_api_key k ON k.wbc_id = c.wbc_id AND k.is_active = 1 WHERE c.wbc_id = ?");
        ps.setString(1, p_wbc_id);
        return ps.executeQuery();
    }

    /** generate_api_key: closes the client's active keys and stores the new one. */
    public static void generateApiKey(Connection conn, String p_wbc_id, String p_wbl_id, String p_key, String p_ip)
            throws SQLException {
        close(conn, p_wbc_id, null, p_wbl_id, p_ip);
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO pws_api_key (id_key, wbc_id, key_hash, wbl_id, ip_address,"
                + " date_create, is_active) VALUES (pws_seq.NEXTVAL, ?, " + KEY_HASH + ", ?, ?, SYSDATE, 1)")) {
            ps.setString(1, p_wbc_id);
            ps.setString(2, p_key);
            ps.setString(3, p_wbl_id);
            ps.setString(4, p_ip);
            ps.executeUpdate();
        }
    }

    /** reuse_api_key: the client's active key p_id_key takes the new key in place of the old one. */
    public static void reuseApiKey(Connection conn, String p_wbc_id, String p_wbl_id, String p_id_key, String p_key,
            String p_ip) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("UPDATE pws_api_key SET key_hash = " + KEY_HASH + ", wbl_id = ?,"
                + " ip_address = ?, date_create = SYSDATE WHERE id_key = ? AND wbc_id = ? AND is_active = 1")) {
            ps.setString(1, p_key);
            ps.setString(2, p_wbl_id);
            ps.setString(3, p_ip);
            ps.setString(4, p_id_key);
            ps.setString(5, p_wbc_id);
            if (ps.executeUpdate() == 0) {
                throw Routines.noDataFound();
            }
        }
    }

    /** delete_api_key: closes the client's key p_id_key. */
    public static void deleteApiKey(Connection conn, String p_wbc_id, String p_wbl_id, String p_id_key, String p_ip)
            throws SQLException {
        if (close(conn, p_wbc_id, p_id_key, p_wbl_id, p_ip) == 0) {
            throw Routines.noDataFound();
        }
    }

    /** check_allow_use_api: 1 when the client of the key may use the API. */
    public static Integer checkAllowUseApi(Connection conn, String p_hash) throws SQLException {
        return exists(conn, "SELECT 1 FROM pws_api_key k JOIN pws_client c ON c.wbc_id = k.wbc_id"
                + " WHERE k.key_hash = ? AND c.allow_use_api = 1", p_hash);
    }

    /** check_api_token: 1 when the key is active. */
    public static Integer checkApiToken(Connection conn, String p_hash, String p_ip) throws SQLException {
        return exists(conn, "SELECT 1 FROM pws_api_key k WHERE k.key_hash = ? AND k.is_active = 1", p_hash);
    }

    /** get_api_decimal_count_config: decimals of prices, amounts and costs of the key's client. */
    public static ResultSet getApiDecimalCountConfig(Connection conn, String p_hash) throws SQLException {
        // Oracle returns the three decimals as OUT parameters; this stub gives them back as one
        // row of a result set named after those parameters.
        SimpleResultSet out = Routines.outValues("p_price_dec", Types.INTEGER, "p_amount_dec", Types.INTEGER,
                "p_cost_dec", Types.INTEGER);
        if (Routines.columnList(conn)) {
            return out;
        }
        try (PreparedStatement ps = conn.prepareStatement("SELECT c.api_price_dec, c.api_amount_dec, c.api_cost_dec"
                + " FROM pws_api_key k JOIN pws_client c ON c.wbc_id = k.wbc_id WHERE k.key_hash = ? AND k.is_active = 1")) {
            ps.setString(1, p_hash);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw Routines.noDataFound();
                }
                out.addRow(rs.getInt(1), rs.getInt(2), rs.getInt(3));
                return out;
            }
        }
    }

    /**
     * get_trans_by_api: cursor of the key's client's transactions from p_date_from to the end of
     * p_date_to, amounts, costs and prices with the client's decimals; transactions of hidden
     * points of sale only for clients that see them, no transactions of types the emitent hides.
     */
    public static ResultSet getTransByApi(Connection conn, Integer p_mode, String p_hash, Timestamp p_date_from,
            Timestamp p_date_to) throws SQLException {
        SimpleResultSet out = new SimpleResultSet();
        try (PreparedStatement ps = conn.prepareStatement("SELECT c.wbc_id, c.wbc_name, t.date_of, t.terminal_num,"
                + " NVL(pos.pos_number, 0) pos_number, t.card_number, ch.card_holder_name, t.trntype_number,"
                + " ser.service_name, cur.service_name currency_name, t.amount, t.cost_client, t.price_client,"
                + " c.api_amount_dec, c.api_cost_dec, c.api_price_dec"
                + " FROM pws_api_key k"
                + " JOIN pws_client c ON c.wbc_id = k.wbc_id"
                + " JOIN pws_transaction t ON t.wbc_id = c.wbc_id"
                + " JOIN pws_service ser ON ser.service_id_web = t.service_id_web"
                + " LEFT JOIN pws_service cur ON cur.service_id_web = t.currency_service_id"
                + " LEFT JOIN pws_pos pos ON pos.pos_num_web = t.pos_num_web"
                + " LEFT JOIN pws_card crd ON crd.card_number = t.card_number"
                + " LEFT JOIN pws_card_holder ch ON ch.card_holder_id = crd.card_holder_id"
                + " WHERE k.key_hash = ? AND k.is_active = 1"
                + " AND t.date_of >= ? AND t.date_of < ?"
                + " AND (c.show_hidden_pos_trn = 1 OR NVL(pos.is_hidden, 0) = 0)"
                + " AND NOT EXISTS (SELECT 1 FROM pws_trntype_emitent te WHERE te.emitent_id_web = t.emitent_id_web"
                + " AND te.trntype_number = t.trntype_number AND te.isvisible = 0)"
                + " ORDER BY t.date_of, t.trn_guid")) {
            ps.setString(1, p_hash);
            ps.setTimestamp(2, p_date_from);
            // NULL when H2 only asks for the columns (Routines.columnList)
            ps.setTimestamp(3, p_date_to == null ? null : Timestamp.valueOf(p_date_to.toLocalDateTime().plusDays(1)));
            try (ResultSet rs = ps.executeQuery()) {
                for (int i = 1; i <= 13; i++) {
                    out.addColumn(rs.getMetaData().getColumnLabel(i), rs.getMetaData().getColumnType(i), 0, 0);
                }
                while (rs.next()) {
                    Object[] row = new Object[13];
                    for (int i = 1; i <= 10; i++) {
                        row[i - 1] = rs.getObject(i);
                    }
                    for (int i = 11; i <= 13; i++) {
                        row[i - 1] = rs.getBigDecimal(i).setScale(rs.getInt(i + 3), RoundingMode.HALF_UP);
                    }
                    out.addRow(row);
                }
            }
        }
        return out;
    }

    /** Closes the client's active key p_id_key, or all its active keys when p_id_key is null. */
    private static int close(Connection conn, String wbcId, String idKey, String wblId, String ip) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("UPDATE pws_api_key SET is_active = 0, date_close = SYSDATE,"
                + " wbl_id_close = ?, ip_close = ? WHERE wbc_id = ? AND is_active = 1 AND (CAST(? AS VARCHAR2(20)) IS NULL OR id_key = ?)")) {
            ps.setString(1, wblId);
            ps.setString(2, ip);
            ps.setString(3, wbcId);
            ps.setString(4, idKey);
            ps.setString(5, idKey);
            return ps.executeUpdate();
        }
    }

    private static Integer exists(Connection conn, String sql, String value) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? 1 : 0;
            }
        }
    }
}
