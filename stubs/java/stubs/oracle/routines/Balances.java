/*
 * Stand-in for the Oracle server: the routine of package PWS that numbers invoices
 * (get_invoice_num) as a Java static method, registered in stubs/routines-balances.sql.
 *
 * Invoice numbers are drawn from the sequence pws_invoice_seq.
 */
package stubs.oracle.routines;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class Balances {

    private Balances() {
    }

    /** get_invoice_num: the next invoice number. */
    public static int getInvoiceNum(Connection conn) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT pws_invoice_seq.NEXTVAL FROM DUAL");
                ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
