/*
 * Stand-in for the Oracle server, which cannot be had here: a JDBC driver for URLs
 * jdbc:standin:mem:<name> that opens H2 embedded and in memory in Oracle mode, builds the
 * database the first time it is opened (schema PWS: Oracle functions H2 lacks, the schema,
 * the stored routines, the demo data) and hands out connections that behave as the
 * portal's Java expects Oracle's to (see StandInConnection).
 */
package stubs.oracle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

import org.h2.tools.RunScript;

public class StandInDriver implements Driver {

    private static final String PREFIX = "jdbc:standin:";

    /*
     * Oracle behaviour asked of H2: its Oracle mode, the database kept while the JVM runs,
     * NULLs sorted as the largest values, and words Oracle allows as column names.
     */
    private static final String H2_SETTINGS = ";MODE=Oracle;DB_CLOSE_DELAY=-1;DEFAULT_NULL_ORDERING=HIGH"
            + ";NON_KEYWORDS=VALUE,KEY,YEAR,MONTH,DAY,HOUR,MINUTE,SECOND,TOP,LIMIT";

    private static final String SCHEMA = "PWS";

    static {
        try {
            DriverManager.registerDriver(new StandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Connection h2 = new org.h2.Driver().connect("jdbc:h2:" + url.substring(PREFIX.length()) + H2_SETTINGS,
                new Properties());
        try {
            build(h2);
        } catch (SQLException | RuntimeException e) {
            h2.close();
            throw e;
        }
        return StandInConnection.wrap(h2);
    }

    /** Builds the database once: a database that already has schema PWS is left as it is. */
    private static synchronized void build(Connection h2) throws SQLException {
        try (ResultSet rs = h2.getMetaData().getSchemas(null, SCHEMA)) {
            if (rs.next()) {
                return;
            }
        }
        String schema = h2.getSchema();
        try (Statement st = h2.createStatement()) {
            st.execute("CREATE SCHEMA " + SCHEMA);
            st.execute("SET SCHEMA " + SCHEMA);
            try {
                runScript(h2, "stubs/oracle-functions.sql", true);
                runScript(h2, "db/schema.sql", true);
                runScript(h2, "stubs/routines.sql", true);
                runScript(h2, "stubs/demo-data.sql", false);
            } catch (SQLException | RuntimeException e) {
                st.execute("DROP SCHEMA " + SCHEMA + " CASCADE");
                throw e;
            } finally {
                h2.setSchema(schema);
            }
        }
    }

    private static void runScript(Connection h2, String path, boolean required) throws SQLException {
        InputStream in = StandInDriver.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            if (required) {
                throw new SQLException("Oracle stand-in: " + path + " is not on the classpath");
            }
            return;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            RunScript.execute(h2, reader);
        } catch (IOException e) {
            throw new SQLException("Oracle stand-in: cannot read " + path, e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
