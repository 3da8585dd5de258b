/*
 * Stand-in for the Oracle server: BLOB locators. In Oracle a BLOB selected with
 * SELECT ... FOR UPDATE is a locator; bytes written through blob.setBinaryStream(pos) land in
 * the row. H2's BLOB values are read-only, so the rows of such a SELECT (which OracleSql gives
 * the H2 row id) hand out blobs whose setBinaryStream stream, when closed, writes the new
 * content into that column of that row, in the connection's transaction. Oracle's position 0
 * is taken as the start, like 1.
 */
package stubs.oracle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Arrays;

final class LocatorBlob implements InvocationHandler {

    private final Blob blob;
    private final Connection connection;
    private final String table;
    private final String column;
    private final long rowId;

    private LocatorBlob(Blob blob, Connection connection, String table, String column, long rowId) {
        this.blob = blob;
        this.connection = connection;
        this.table = table;
        this.column = column;
        this.rowId = rowId;
    }

    /** The rows of a SELECT ... FOR UPDATE: getBlob answers a writable locator. */
    static ResultSet rows(ResultSet rs) {
        return (ResultSet) Proxy.newProxyInstance(LocatorBlob.class.getClassLoader(), new Class<?>[] {ResultSet.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getBlob")) {
                        int col = args[0] instanceof String ? rs.findColumn((String) args[0]) : (Integer) args[0];
                        Blob b = rs.getBlob(col);
                        if (b == null) {
                            return null;
                        }
                        ResultSetMetaData md = rs.getMetaData();
                        return Proxy.newProxyInstance(LocatorBlob.class.getClassLoader(), new Class<?>[] {Blob.class},
                                new LocatorBlob(b, rs.getStatement().getConnection(),
                                        quote(md.getSchemaName(col)) + "." + quote(md.getTableName(col)),
                                        quote(md.getColumnName(col)), rs.getLong(OracleSql.ROW_ID)));
                    }
                    try {
                        return method.invoke(rs, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("setBinaryStream")) {
            long pos = (Long) args[0];
            // Nothing reaches the row until close(), and flush() does nothing here, whereas the
            // stream of an Oracle locator writes through to the LOB.
            return new ByteArrayOutputStream() {
                @Override
                public void close() throws IOException {
                    try {
                        store(pos, toByteArray());
                    } catch (SQLException e) {
                        throw new IOException(e);
                    }
                }
            };
        }
        try {
            return method.invoke(blob, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private void store(long pos, byte[] bytes) throws SQLException {
        byte[] old = blob.getBytes(1, (int) blob.length());
        int start = (int) Math.max(pos - 1, 0);
        byte[] content = Arrays.copyOf(old, Math.max(old.length, start + bytes.length));
        System.arraycopy(bytes, 0, content, start, bytes.length);
        try (PreparedStatement ps = connection.prepareStatement(
                "UPDATE " + table + " SET " + column + " = ? WHERE _ROWID_ = ?")) {
            ps.setBytes(1, content);
            ps.setLong(2, rowId);
            ps.executeUpdate();
        }
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }
}
