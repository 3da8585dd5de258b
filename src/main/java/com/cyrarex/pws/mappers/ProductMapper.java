/*
 * Lists a client's products and asks the database for that client's price on one product. Rows
 * become Product objects through the inherited load and abstractFind, for which this class
 * supplies findStatement and doLoad. Inserting is not supported here: insertStatement returns null
 * and doInsert does nothing. getClientPrice calls a stored routine through an out parameter and
 * turns every failure into a null result instead of an exception.
 */
package com.cyrarex.pws.mappers;

import com.cyrarex.pws.PWSUtilities;
import com.cyrarex.pws.blogic.coupon.Product;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.RepositoryException;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class ProductMapper extends AbstractIntMapper {

    public Product findById(Integer productId) throws RepositoryException {
        // Delegates lookup by id to the inherited abstractFind and casts the result to Product.
        return (Product) abstractFind(productId);
    }

    /**
     * Returns the client's products from onl_accounts_for_coupons in query order, or an empty list
     * when none match.
     */
    public List<Product> findByClientId(String clientWebId) throws RepositoryException {
        Connection connection = DBMSUtilities.currentConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            List<Product> result = new ArrayList<Product>();
            pst = connection.prepareStatement(PWSUtilities.getQueryRepository().getQuery(
                    "onl_accounts_for_coupons").getQueryText());
            pst.setString(1, clientWebId);
            rs = pst.executeQuery();
            while (rs.next()) {
                result.add((Product) load(rs));
            }
            return result;
        }
        catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        }
        finally {
            DBMSUtilities.cleanUp(pst, rs);
        }

    }

    protected String findStatement() {
        return PWSUtilities.getQueryRepository().getQuery("V_PWS_SERVICE").getQueryText();
    }

    protected String insertStatement() {
        return null;
    }

    protected void doInsert(DomainObjectKeyInt subject, CallableStatement insStatement)
            throws SQLException {}

    /**
     * Builds a Product keyed by the given id from service_name, service_mes and the is_currency
     * flag.
     */
    protected DomainObjectKeyInt doLoad(int id, ResultSet rs) throws SQLException {
        Product product = new Product();
        product.setId(id);
        product.setName(rs.getString("service_name"));
        product.setUnit(rs.getString("service_mes"));
        product.setCurrency(rs.getBoolean("is_currency"));
        return product;
    }

    /**
     * Returns the price the database computes for this client and product, or null on any failure.
     * Callers therefore cannot tell an error apart from a null price.
     */
    public BigDecimal getClientPrice(Product product, String clientWebId) throws RepositoryException {
        CallableStatement stat = null;
        PreparedStatement prepStat = null;
        Connection con = DBMSUtilities.currentConnection();
        try {
            con.setAutoCommit(false);
            String queryName = "get_client_price";
            Query proc = PWSUtilities.getQueryRepository().getQuery(queryName);
            stat = con.prepareCall(proc.getQueryText());
            log.info(proc.getQueryText());
            // Parameter 1 is the DECIMAL result and must be registered before execute. Parameters
            // 2 and 3 are the client web id and product id, e.g. "42" and 7.
            stat.registerOutParameter(1, Types.DECIMAL);
            stat.setString(2, clientWebId);
            stat.setInt(3, product.getId());
            stat.execute();
            // The out value is read before commit, while the statement is still open.
            BigDecimal clientPrice = stat.getBigDecimal(1);
            con.commit();
            return clientPrice;
        }
        catch (Exception e) {
            log.error("Error writing to the database: " + e.getMessage());
            try {
                con.rollback();
                // Every exception is logged and yields null, whether or not the rollback succeeds.
                return null;
            }
            catch (SQLException e1) {
                log.error(e1.getMessage());
                return null;
            }
        }
        finally {
            try {
                con.setAutoCommit(true);
                if (stat != null) stat.close();
                if (prepStat != null) prepStat.close();
            }
            catch (SQLException e) {
                log.error(e.getMessage());
            }
        }

    }

}
