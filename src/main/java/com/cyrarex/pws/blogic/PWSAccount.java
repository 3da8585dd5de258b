/*
 * Reads a client's accounts into read-only value objects: getAccounts runs the accounts query with
 * the client id as its single parameter, and PWSAccountBuilder maps each row to one PWSAccount.
 * Fields are set once in the constructor and exposed only through getters.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilder;
import com.utils.common5.dbms.QueryParams;
import com.utils.common5.dbms.RepositoryException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PWSAccount extends BLObject{
    private String serviceName;
    private double balance;
    private String serviceId;
    /**
     * Inform and alarm thresholds for the dl and ml prefixes, stored as read; nothing here
     * compares the balance with them.
     */
    private double dl_inform_barrier;
    private double dl_alarm_barrier;
    private double ml_inform_barrier;
    private double ml_alarm_barrier;
    private double time_credit;
    /**
     * Kept as the raw int from is_currency rather than a boolean.
     */
    private int isCurrency;

    public PWSAccount (String serviceName, double balance,String serviceId, double dl_inform_barrier, double dl_alarm_barrier, double ml_inform_barrier, double ml_alarm_barrier, double time_credit, int isCurrency){
        this.serviceName = serviceName;
        this.balance = balance;
        this.serviceId = serviceId;
        this.dl_inform_barrier = dl_inform_barrier;
        this.dl_alarm_barrier = dl_alarm_barrier;
        this.ml_inform_barrier = ml_inform_barrier;
        this.ml_alarm_barrier = ml_alarm_barrier;
        this.time_credit = time_credit;
        this.isCurrency = isCurrency;
    }
    public String getServiceName(){
        return serviceName;
    }
    public double getBalance(){
        return balance;
    }
    public String getServiceId(){
        return serviceId;
    }
    public double getdl_inform_barrier(){
        return dl_inform_barrier;
    }
    public double getdl_alarm_barrier(){
        return dl_alarm_barrier;
    }
    public double getml_inform_barrier(){
        return ml_inform_barrier;
    }
    public double getml_alarm_barrier(){
        return ml_alarm_barrier;
    }
    public double gettime_credit(){
        return time_credit;
    }
    public int getIsCurrency(){return isCurrency;}

    /**
     * Passes the repository query directly without cloning it, and lets RepositoryException
     * propagate without logging.
     */
    public static List<PWSAccount> getAccounts(String clientId) throws RepositoryException {
        return DBMSUtilities.buildList(PWSUtilities.getQueryRepository().getQuery("accounts"), new QueryParams(clientId), new PWSAccountBuilder());
    }
    private static class PWSAccountBuilder implements ObjectBuilder<PWSAccount> {
        @Override
        public PWSAccount buildObject(ResultSet rs) throws SQLException, RepositoryException {
            // The name goes through getUTFText with 0 and the id is read as a string; numeric
            // columns that are NULL become 0.
            return new PWSAccount(getUTFText(rs.getString("name"),0),rs.getDouble("balance"),rs.getString("id"), rs.getDouble("dl_inform_barrier"), rs.getDouble("dl_alarm_barrier"), rs.getDouble("ml_inform_barrier"), rs.getDouble("ml_alarm_barrier"), rs.getDouble("time_credit"), rs.getInt("is_currency"));
        }
    }
}
