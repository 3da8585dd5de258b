/*
 * Stand-in for the Oracle server: helpers for the stored routines of package PWS, which are
 * Java static methods registered with CREATE ALIAS in stubs/routines.sql (the calling
 * convention is described in stubs.oracle.StandInStatement).
 */
package stubs.oracle.routines;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.tools.SimpleResultSet;

public final class Routines {

    private Routines() {
    }

    /**
     * H2 also calls a routine that returns a ResultSet while preparing the call, only to learn
     * its columns; such a routine returns its empty result at once when this is true.
     */
    public static boolean columnList(Connection conn) throws SQLException {
        return conn.getMetaData().getURL().startsWith("jdbc:columnlist:");
    }

    /**
     * The result of a routine with several OUT values: one column per value in formal order,
     * given as name, java.sql.Types code, name, code, ...; the routine adds the one row.
     */
    public static SimpleResultSet outValues(Object... namesAndTypes) {
        SimpleResultSet out = new SimpleResultSet();
        for (int i = 0; i < namesAndTypes.length; i += 2) {
            out.addColumn((String) namesAndTypes[i], (Integer) namesAndTypes[i + 1], 0, 0);
        }
        return out;
    }

    /** The value of a pws_config parameter; ORA-01403 when it is missing. */
    public static String config(Connection conn, String name) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT param_val FROM pws_config WHERE param_name = ?")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("ORA-01403: no data found (pws_config " + name + ")", "02000", 1403);
                }
                return rs.getString(1);
            }
        }
    }

    /** Oracle's NO_DATA_FOUND, which callers recognise by error code 1403. */
    public static SQLException noDataFound() {
        return new SQLException("ORA-01403: no data found", "02000", 1403);
    }
}
