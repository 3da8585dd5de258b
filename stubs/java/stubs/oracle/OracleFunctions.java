/*
 * Stand-in for the Oracle server: Oracle built-in functions that H2's Oracle mode lacks,
 * registered in schema PWS by stubs/oracle-functions.sql before the schema is created.
 */
package stubs.oracle;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

public final class OracleFunctions {

    private OracleFunctions() {
    }

    /** TO_NUMBER(char): NULL for NULL or '', ORA-01722 for text that is not a number. */
    public static BigDecimal toNumber(String value) throws SQLException {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            throw new SQLException("ORA-01722: invalid number", "22018", 1722);
        }
    }

    /** EMPTY_BLOB(): a BLOB of no bytes. */
    public static byte[] emptyBlob() {
        return new byte[0];
    }

    /** STANDARD_HASH(expr, method): the digest of the UTF-8 bytes; method MD5, SHA1, SHA256, SHA384 or SHA512. */
    public static byte[] standardHash(String value, String method) throws SQLException {
        if (value == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance(method.toUpperCase().replaceFirst("^SHA(?=\\d)", "SHA-"))
                    .digest(value.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new SQLException("ORA-01760: illegal argument for function", "22023", 1760);
        }
    }
}
