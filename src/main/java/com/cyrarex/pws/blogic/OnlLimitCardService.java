/*
 * Holds one card's spending limits for one service, per day, week and month, with the amount
 * already used in each period, and finds which period leaves the least to spend.
 * getOnlLimitCardService loads the rows for a card number through a repository query and
 * OnlLimitBuilder, whose constructor call runs setMinLimitType once per row. getRest and
 * getLastDay then read the chosen minTypeLim, so they are only as current as the last call to
 * setMinLimitType; the setters do not call it.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilder;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.QueryParams;
import com.utils.common5.dbms.RepositoryException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

public class OnlLimitCardService extends BLObject{

    /**
     * Configured ceilings per period; the builder stores 0 when a column is SQL NULL, since
     * ResultSet.getDouble returns 0 for NULL.
     */
    private double dailyLimit;
    private double weeklyLimit;
    private double monthlyLimit;

    /**
     * Amounts already used in each period, subtracted from the matching limit in setMinLimitType
     * and getRest.
     */
    private double dailyCurrent;
    private double weeklyCurrent;
    private double monthlyCurrent;

    private int serviceWebId;
    /**
     * Boxed, but the builder fills it from getBoolean, so loaded rows hold true or false and only
     * setIndLimit can make it null.
     */
    private Boolean isIndLimit;

    private String serviceNameWithMes;

    private boolean isCurrency;

    /** тип лимита с наименьшим доступным остатком */
    private TypeLim minTypeLim;

    private double rest;
    private LocalDate lastDay;

    /**
     * Returned by getRest when minTypeLim is UNLIM or matches none of its cases.
     */
    public static final double UNLIM_VALUE = 999999d;

    public OnlLimitCardService(double dailyLimit, double weeklyLimit, double monthlyLimit, double dailyCurrent, double weeklyCurrent, double monthlyCurrent, int serviceWebId, String serviceNameWithMes, boolean isCurrency,Boolean isIndLimit){
        this.dailyLimit = dailyLimit;
        this.weeklyLimit = weeklyLimit;
        this.monthlyLimit = monthlyLimit;

        this.dailyCurrent = dailyCurrent;
        this.weeklyCurrent = weeklyCurrent;
        this.monthlyCurrent = monthlyCurrent;

        this.serviceWebId = serviceWebId;

        this.serviceNameWithMes = serviceNameWithMes;

        this.isCurrency = isCurrency;
        this.isIndLimit = isIndLimit;
        // Runs last so it sees every limit and used amount already assigned; called earlier it
        // would compare zeros and keep D.
        setMinLimitType();
    }

    public Boolean getIndLimit() {
        return isIndLimit;
    }

    public void setIndLimit(Boolean indLimit) {
        isIndLimit = indLimit;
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

    public TypeLim getMinTypeLim() {
        return minTypeLim;
    }

    /**
     * Binds the card number to both placeholders of the onl_card_limits_srv query and builds one
     * object per row. It works on a clone of the repository query, not on the instance the
     * repository returns. Any failure is logged and rethrown unchanged.
     */
    public static List<OnlLimitCardService> getOnlLimitCardService(String cardNumber) throws Exception{
        try {
            Query query = PWSUtilities.getQueryRepository().getQuery("onl_card_limits_srv");
            Query locQuery = query.clone();
            return DBMSUtilities.buildList(locQuery, new QueryParams(cardNumber, cardNumber), new OnlLimitBuilder());
        }catch (Exception e){
            log.error(e);
            throw e;
        }
    }

    /**
     * Picks the period with the smallest remainder, and ties keep the earlier period. Each
     * candidate is the limit minus its used amount. Example: daily 100 used 90, weekly 500 used
     * 450, monthly 1000 used 980 gives candidates 10, 50, 20, so D is chosen. UNLIM is never
     * assigned here.
     */
    public void setMinLimitType(){
        this.minTypeLim=TypeLim.D;
        double minLimValue=this.dailyLimit-this.dailyCurrent;
        double balance=this.weeklyLimit-this.weeklyCurrent;
        // Strict comparison, so a weekly remainder equal to the daily one keeps D selected.
        if(balance<minLimValue){
            this.minTypeLim=TypeLim.W;
            minLimValue=balance;
        }
         balance=this.monthlyLimit-this.monthlyCurrent;
        if(balance<minLimValue){
            this.minTypeLim=TypeLim.M;
            minLimValue=balance;
        }
    }

    /**
     * Remainder of the period chosen by setMinLimitType, computed the same way as in that choice,
     * so with daily 100 used 90 and weekly 500 used 450 this returns 10 from D.
     */
    public double getRest() {
        // Recomputes the remainder from the fields rather than storing it, so a setter call after
        // setMinLimitType changes the amount but not which period is used.
        switch(this.minTypeLim){
            case UNLIM: return UNLIM_VALUE;
            case D: return this.dailyLimit-this.dailyCurrent;
            case W: return this.weeklyLimit-this.weeklyCurrent;
            case M: return this.monthlyLimit-this.monthlyCurrent;
        }
        // Reached only for a TypeLim constant without a case above.
        return UNLIM_VALUE;
    }

    /**
     * Returns the end of the period held in minTypeLim, from today's date in the default time
     * zone: D gives today, W gives the Sunday of the current Monday-to-Sunday week (a Wednesday
     * gives the coming Sunday, a Sunday gives itself), and M gives the last day of the current
     * month, such as day 30 in a 30-day month. UNLIM yields null.
     */
    public LocalDate getLastDay(){
        switch(this.minTypeLim){
            case UNLIM: return null;
            case D: {LocalDate date=new LocalDate();
                return date;}
            case W: {LocalDate date=new LocalDate();
                return date.withDayOfWeek(7);}
            case M: {LocalDate date=new LocalDate();
                return date.dayOfMonth().withMaximumValue();
                }
        }
        return null;
    }

    /**
     * Maps one result row to the constructor in its parameter order; the service name goes through
     * getUTFText with 0, and each numeric column read as NULL arrives as 0, so a missing limit
     * with nothing used gives a remainder of 0 and can win the minimum.
     */
    private static class OnlLimitBuilder implements ObjectBuilder<OnlLimitCardService>{
        @Override
        public OnlLimitCardService buildObject(ResultSet rs) throws SQLException, RepositoryException {
            return new OnlLimitCardService(
                    rs.getDouble("daily_limit"),
                    rs.getDouble("weekly_limit"),
                    rs.getDouble("monthly_limit"),

                    rs.getDouble("daily_current"),
                    rs.getDouble("weekly_current"),
                    rs.getDouble("monthly_current"),

                    rs.getInt("service_id_web"),

                    getUTFText(rs.getString("service_name_mes"), 0),
                    rs.getBoolean("is_currency"),
                    rs.getBoolean("is_ind_limit")
            );
        }
    }
}
