/*
 * Holds a client's per-service spending limits per day, week and month along with the amount used
 * in each, as plain values with getters and setters. getOnlLimitService binds the user's online
 * client id to both placeholders of the onl_limits_service query and lets OnlLimitBuilderWithUser
 * turn each row into one object. Unlike OnlLimitCardService, it computes no remainder or limiting
 * period; callers read the raw limits and used amounts.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilderWithUser;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.QueryParams;

import java.sql.ResultSet;
import java.util.List;

public class OnlLimitService extends BLObject{

    /**
     * Limits per period; 0 when the column is SQL NULL, because getDouble returns 0 then.
     */
    private double dailyLimit;
    private double weeklyLimit;
    private double monthlyLimit;

    /**
     * Used amounts for the same periods, kept apart from the limits; nothing in this class
     * subtracts one from the other.
     */
    private double dailyCurrent;
    private double weeklyCurrent;
    private double monthlyCurrent;

    private int serviceWebId;

    /**
     * Service name as returned by getUTFText in the builder.
     */
    private String serviceNameWithMes;

    private boolean isCurrency;

    public OnlLimitService(double dailyLimit, double weeklyLimit, double monthlyLimit, double dailyCurrent, double weeklyCurrent, double monthlyCurrent, int serviceWebId, String serviceNameWithMes, boolean isCurrency){
        this.dailyLimit = dailyLimit;
        this.weeklyLimit = weeklyLimit;
        this.monthlyLimit = monthlyLimit;

        this.dailyCurrent = dailyCurrent;
        this.weeklyCurrent = weeklyCurrent;
        this.monthlyCurrent = monthlyCurrent;

        this.serviceWebId = serviceWebId;

        this.serviceNameWithMes = serviceNameWithMes;

        this.isCurrency = isCurrency;
    }

    public boolean isCurrency() {
        return isCurrency;
    }

    public void setCurrency(boolean currency) {
        isCurrency = currency;
    }

    public String getServiceNameWithMes() {
        return serviceNameWithMes;
    }

    public void setServiceNameWithMes(String serviceNameWithMes) {
        this.serviceNameWithMes = serviceNameWithMes;
    }

    public double getDailyCurrent() {
        return dailyCurrent;
    }

    public void setDailyCurrent(double dailyCurrent) {
        this.dailyCurrent = dailyCurrent;
    }

    public double getWeeklyCurrent() {
        return weeklyCurrent;
    }

    public void setWeeklyCurrent(double weeklyCurrent) {
        this.weeklyCurrent = weeklyCurrent;
    }

    public double getMonthlyCurrent() {
        return monthlyCurrent;
    }

    public void setMonthlyCurrent(double monthlyCurrent) {
        this.monthlyCurrent = monthlyCurrent;
    }

    public double getDailyLimit() {
        return dailyLimit;
    }

    public void setDailyLimit(double dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public double getWeeklyLimit() {
        return weeklyLimit;
    }

    public void setWeeklyLimit(double weeklyLimit) {
        this.weeklyLimit = weeklyLimit;
    }

    public double getMonthlyLimit() {
        return monthlyLimit;
    }

    public void setMonthlyLimit(double monthlyLimit) {
        this.monthlyLimit = monthlyLimit;
    }

    public int getServiceWebId() {
        return serviceWebId;
    }

    public void setServiceWebId(int serviceWebId) {
        this.serviceWebId = serviceWebId;
    }

    /**
     * Reads getOnlClientId twice, once per placeholder, and runs a clone of the repository query;
     * failures are logged and rethrown as they are.
     */
    public static List<OnlLimitService> getOnlLimitService(PWSUser user) throws Exception{
        try {
            Query query = PWSUtilities.getQueryRepository().getQuery("onl_limits_service");
            Query locQuery = query.clone();
            return DBMSUtilities.buildListWithUser(locQuery, new QueryParams(user.getOnlClientId(), user.getOnlClientId()), new OnlLimitBuilderWithUser(), user);
        }catch (Exception e){
            log.error(e);
            throw e;
        }
    }

    /**
     * The user argument is not read; each column maps to the constructor parameter in the same
     * order, and a NULL is_currency becomes false.
     */
    private static class OnlLimitBuilderWithUser implements ObjectBuilderWithUser<OnlLimitService>{
        @Override
        public OnlLimitService buildObject(ResultSet rs, PWSUser user) throws Exception {
            return new OnlLimitService(
                    rs.getDouble("daily_limit"),
                    rs.getDouble("weekly_limit"),
                    rs.getDouble("monthly_limit"),

                    rs.getDouble("daily_current"),
                    rs.getDouble("weekly_current"),
                    rs.getDouble("monthly_current"),

                    rs.getInt("service_id_web"),

                    getUTFText(rs.getString("service_name_mes"), 0),
                    rs.getBoolean("is_currency")
                    );
        }
    }
}
