/*
 * Reads and changes API keys and the transactions made through the API, using named queries from
 * the application's query repository on the current connection. The get and check methods call
 * stored procedures and read their results from out parameters, or from a cursor returned in an
 * out parameter. On any exception they log it and return null or false instead of throwing; only a
 * failure to close the statement becomes a RepositoryException. The create, delete and reuse
 * methods bind string parameters to prepared statements and rethrow SQL errors as
 * RepositoryException. No method here commits explicitly, so their changes follow the connection's
 * commit mode.
 */
package com.cyrarex.pws.mappers;

import com.cyrarex.pws.ClientConfig;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.cyrarex.pws.api.TransactionApi;
import com.cyrarex.pws.blogic.PWSApi;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.RepositoryException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Mapper for API keys and transactions made through the API
 *
 */
public class ApiMapper {

    private static Log log = LogFactory.getLog(ApiMapper.class);

    private PWSUser user;

    public ApiMapper(){}

    public ApiMapper(PWSUser user){
        this.user = user;
    }

    /**
     * Builds the key record from columns 1 to 5 of the first cursor row: wbcId, contract number,
     * contract date, creation date and key id. If any read fails, the error is logged and null is
     * returned.
     */
    public PWSApi getApiKey(String clientId) throws RepositoryException {

        CallableStatement stat = null;
        Connection con = DBMSUtilities.currentConnection();

        try {

            Query sql = null;
            sql = PWSUtilities.getQueryRepository().getQuery("api_key");
            stat = con.prepareCall(sql.getQueryText());
            // -10: Oracle cursor type
            stat.registerOutParameter(2, -10);
            // Parameter 1 is the client id; parameter 2 is the cursor registered above.
            stat.setString(1,clientId);
            stat.execute();
            ResultSet rs = (ResultSet) stat.getObject(2);

            // If the cursor is null or has no row, the reads below throw, and the catch block then
            // leads to a null result.
            if (rs != null) rs.next();

            String wbcId = rs.getString(1);
            String contractNum = rs.getString(2);
            Date contractDate = rs.getTimestamp(3);
            Date creationDate = rs.getTimestamp(4);
            String idKey = rs.getString(5);

            PWSApi api = new PWSApi(wbcId,contractNum,contractDate,creationDate,idKey);

            return api;
        }catch(Exception e){
            log.error("Error get api: " + e.getMessage());
            log.debug("Error get api: " + e.getMessage());
        }
        finally {
            // Only the statement is closed here, and an error while closing it is the only
            // exception this method rethrows.
            try {
                if (stat != null){
                    stat.close();
                }
            } catch (java.sql.SQLException e) {
                throw new RepositoryException(e.getMessage(),e);
            }
        }
        return null;

    }

    /**
     * Passes client id, login id, key id and IP address, in that order, to the delete_api_key
     * query. The returned result set is not read and is closed by cleanUp.
     */
    public void deleteApiKey(String clientId, String loginId,
                             String idKey, String ipAddress) throws RepositoryException {

        PreparedStatement pst = null;
        Connection con = DBMSUtilities.currentConnection();
        ResultSet rs = null;
        try {

            String sql = PWSUtilities.getQueryRepository().getQuery("delete_api_key").getQueryText();
            pst = con.prepareStatement(sql);
            pst.setString(1,clientId);
            pst.setString(2, loginId);
            pst.setString(3, idKey);
            pst.setString(4, ipAddress);
            log.info(sql);
            rs = pst.executeQuery();
        }
        catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }

    }

    /**
     * Stores a new key for the client and login together with the caller's IP. The binding order
     * is client id, login id, key, IP.
     */
    public void createApiKey(String clientId, String loginId, String key,
                             String ipAddress) throws RepositoryException {

        PreparedStatement pst = null;
        Connection con = DBMSUtilities.currentConnection();
        ResultSet rs = null;
        try {

            String sql = PWSUtilities.getQueryRepository().getQuery("generate_api_key").getQueryText();
            pst = con.prepareStatement(sql);
            pst.setString(1,clientId);
            pst.setString(2, loginId);
            pst.setString(3, key);
            pst.setString(4, ipAddress);
            log.info(sql);
            rs = pst.executeQuery();
        }
        catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }

    }


    /**
     * Like createApiKey, but it also passes the existing key id at position 3, which moves the key
     * and the IP to positions 4 and 5.
     */
    public void reuseApiKey(String clientId, String loginId, String idKey, String key,
                             String ipAddress) throws RepositoryException {

        PreparedStatement pst = null;
        Connection con = DBMSUtilities.currentConnection();
        ResultSet rs = null;
        try {

            String sql = PWSUtilities.getQueryRepository().getQuery("reuse_api_key").getQueryText();
            pst = con.prepareStatement(sql);
            pst.setString(1,clientId);
            pst.setString(2, loginId);
            pst.setString(3, idKey);
            pst.setString(4, key);
            pst.setString(5, ipAddress);
            log.info(sql);
            rs = pst.executeQuery();
        }
        catch (SQLException e) {
            throw new RepositoryException(e.getMessage() + " " + e.getSQLState(), e);
        } finally {
            DBMSUtilities.cleanUp(pst, rs);
        }

    }

    /**
     * Turns every cursor row for the hash and date range into a TransactionApi. An empty cursor
     * gives an empty list, while any exception inside the try gives null.
     */
    public List<TransactionApi> getTransactionsByApi(String hash, Date dateFrom,
                                                     Date dateTo, ClientConfig clientConfig) throws RepositoryException {
        List<TransactionApi> transactionApiList = new ArrayList<TransactionApi>();
        CallableStatement stat = null;
        Connection con = DBMSUtilities.currentConnection();

        // The three formats are built outside the try, so an invalid or null pattern from
        // clientConfig propagates as an unchecked exception instead of yielding null.
        DecimalFormat priceFormat =     new DecimalFormat(clientConfig.getPriceNumberPattern());
        DecimalFormat amountFormat =    new DecimalFormat(clientConfig.getAmountNumberPattern());
        DecimalFormat costFormat =      new DecimalFormat(clientConfig.getCostNumberPattern());

        try {

            Query sql = null;
            sql = PWSUtilities.getQueryRepository().getQuery("get_trans_by_api");
            stat = con.prepareCall(sql.getQueryText());
            // -10: Oracle cursor type
            stat.registerOutParameter(5, -10);
            // Parameter 1 is always bound to 0. The dates become Timestamps at positions 3 and 4,
            // and a null date throws here, which leads to a null result.
            stat.setInt(1,0);
            stat.setString(2,hash);
            stat.setTimestamp(3, new Timestamp(dateFrom.getTime()));
            stat.setTimestamp(4, new Timestamp(dateTo.getTime()));

            stat.execute();

            ResultSet rs = (ResultSet) stat.getObject(5);

            while (rs.next()){

                // Each nullable string column is read twice, once to test for null and once for
                // the value, and a null becomes an empty string. The numeric columns 4, 5 and 8
                // yield 0 for SQL NULL.
                String clientId = rs.getString(1) == null ? "" : rs.getString(1);
                String clientName = rs.getString(2) == null ? "" : rs.getString(2);
                Date dateRec = rs.getTimestamp(3);
                long terminalNum = rs.getLong(4);
                long posNum =  rs.getLong(5);
                String cardNumber = rs.getString(6) == null ? "" : rs.getString(6);
                String cardHolder = rs.getString(7) == null ? "" : rs.getString(7);
                int typeNumber = rs.getInt(8);
                String serviceName = rs.getString(9) == null ? "" : rs.getString(9);
                String currencyName = rs.getString(10) == null ? "" : rs.getString(10);
                // Values are formatted with the client's number patterns; a NULL column becomes "".
                String amount = rs.getBigDecimal(11) == null ? "" : amountFormat.format(rs.getBigDecimal(11));
                String costClient = rs.getBigDecimal(12) == null ? "" : costFormat.format(rs.getBigDecimal(12));
                String priceClient = rs.getBigDecimal(13) == null ? "" : priceFormat.format(rs.getBigDecimal(13));

                transactionApiList.add(new TransactionApi(clientId,clientName,dateRec,terminalNum,posNum,
                        cardNumber,cardHolder,typeNumber,serviceName,currencyName,amount,costClient,priceClient));
            }

            return transactionApiList;

        }catch(Exception e){
            log.error("Error get api: " + e.getMessage());
            log.debug("Error get api: " + e.getMessage());
        }
        finally {
            try {
                if (stat != null){
                    stat.close();
                }
            } catch (java.sql.SQLException e) {
                throw new RepositoryException(e.getMessage(),e);
            }
        }
        return null;

    }

    /**
     * Asks the check_allow_use_api procedure whether the hash may use the API. Out parameter 2
     * equal to 1 means true. Any other value means false, including SQL NULL, which getInt reads
     * as 0. Errors also yield false.
     */
    public boolean checkAllowUseApi(String hash) throws RepositoryException{
        CallableStatement stat = null;
        Connection con = DBMSUtilities.currentConnection();
        boolean result = false;

        try {

            Query sql = PWSUtilities.getQueryRepository().getQuery("check_allow_use_api");
            stat = con.prepareCall(sql.getQueryText());
            stat.registerOutParameter(2, java.sql.Types.INTEGER);
            stat.setString(1,hash);
            stat.executeQuery();

            log.info(sql);

           result = stat.getInt(2) == 1 ? true : false;

            return result;

        }catch(Exception e){
            log.error("Error checkAllowUseApi: " + e.getMessage());
            log.debug("Error checkAllowUseApi: " + e.getMessage());
        }
        finally {
            try {
                if (stat != null){
                    stat.close();
                }
            } catch (java.sql.SQLException e) {
                throw new RepositoryException(e.getMessage(),e);
            }
        }
        return false;

    }

    /**
     * Follows the same scheme as checkAllowUseApi, but the procedure also receives the caller's IP
     * at position 2 and answers in out parameter 3.
     */
    public boolean checkApiToken(String hash, String ip) throws RepositoryException {
        CallableStatement stat = null;
        Connection con = DBMSUtilities.currentConnection();
        boolean result = false;

        try {

            Query sql = PWSUtilities.getQueryRepository().getQuery("check_api_token");
            stat = con.prepareCall(sql.getQueryText());
            stat.registerOutParameter(3, java.sql.Types.INTEGER);
            stat.setString(1,hash);
            stat.setString(2,ip);
            stat.executeQuery();

            log.info(sql);

            result = stat.getInt(3) == 1 ? true : false;

            return result;

        }catch(Exception e){
            log.error("Error checkApiToken: " + e.getMessage());
            log.debug("Error checkApiToken: " + e.getMessage());
        }
        finally {
            try {
                if (stat != null){
                    stat.close();
                }
            } catch (java.sql.SQLException e) {
                throw new RepositoryException(e.getMessage(),e);
            }
        }
        return false;
    }

    /**
     * Reads the decimal counts for price, amount and cost from out parameters 2, 3 and 4 and wraps
     * them in a ClientConfig. On error it logs and returns null.
     */
    public ClientConfig getApiDecimalCountConfig(String hash) throws RepositoryException {
        CallableStatement stat = null;
        Connection con = DBMSUtilities.currentConnection();
        try {

            Query sql = null;
            sql = PWSUtilities.getQueryRepository().getQuery("get_api_decimal_count_config");
            stat = con.prepareCall(sql.getQueryText());
            stat.registerOutParameter(2, java.sql.Types.INTEGER);
            stat.registerOutParameter(3, java.sql.Types.INTEGER);
            stat.registerOutParameter(4, java.sql.Types.INTEGER);
            stat.setString(1,hash);
            stat.execute();

            log.info(sql);

            // The ClientConfig constructor takes the counts in the order price, amount, cost,
            // which matches out parameters 2, 3 and 4.
            int priceDecimalCount = stat.getInt(2);
            int amountDecimalCount = stat.getInt(3);
            int costDecimalCount = stat.getInt(4);

            ClientConfig config = new ClientConfig(priceDecimalCount,amountDecimalCount,costDecimalCount);

            return config;
        }catch(Exception e){
            log.error("Error get api: " + e.getMessage());
            log.debug("Error get api: " + e.getMessage());
        }
        finally {
            try {
                if (stat != null){
                    stat.close();
                }
            } catch (java.sql.SQLException e) {
                throw new RepositoryException(e.getMessage(),e);
            }
        }
        return null;
    }
}
