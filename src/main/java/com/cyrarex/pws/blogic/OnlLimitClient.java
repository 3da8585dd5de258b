/*
 * Loads a client's limits, each row giving a kind and an optional sum and count ceiling with the
 * amounts used against them. getOnlLimitClient binds the user's online client id to the
 * onl_limits_client query and hands each row to OnlLimitClientBuilderWithUser, which turns SQL
 * NULL limits into null fields.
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

public class OnlLimitClient  extends BLObject {


    private String kindLimit;

    /**
     * Null means no such limit for this kind; the builder nulls the matching current value
     * together with its limit.
     */
    private Double sumLimit;
    private Double countLimit;

    private Double sumLimitCurrent;
    private Double countLimitCurrent;

    public OnlLimitClient(String kindLimit, Double sumLimit, Double countLimit, Double sumLimitCurrent, Double countLimitCurrent) {
        this.kindLimit = kindLimit;
        this.sumLimit = sumLimit;
        this.countLimit = countLimit;
        this.sumLimitCurrent = sumLimitCurrent;
        this.countLimitCurrent = countLimitCurrent;
    }

    public String getKindLimit() {
        return kindLimit;
    }

    public void setKindLimit(String kindLimit) {
        this.kindLimit = kindLimit;
    }

    public Double getSumLimit() {
        return sumLimit;
    }

    public void setSumLimit(Double sumLimit) {
        this.sumLimit = sumLimit;
    }

    public Double getCountLimit() {
        return countLimit;
    }

    public void setCountLimit(Double countLimit) {
        this.countLimit = countLimit;
    }

    public Double getSumLimitCurrent() {
        return sumLimitCurrent;
    }

    public void setSumLimitCurrent(Double sumLimitCurrent) {
        this.sumLimitCurrent = sumLimitCurrent;
    }

    public Double getCountLimitCurrent() {
        return countLimitCurrent;
    }

    public void setCountLimitCurrent(Double countLimitCurrent) {
        this.countLimitCurrent = countLimitCurrent;
    }

    /**
     * Clones the repository query before use; errors are logged and rethrown unchanged.
     */
    public static List<OnlLimitClient> getOnlLimitClient(PWSUser user) throws Exception{
        try {
            Query query = PWSUtilities.getQueryRepository().getQuery("onl_limits_client");
            Query locQuery = query.clone();

            String onlClientId = user.getOnlClientId();
            return DBMSUtilities.buildListWithUser(locQuery, new QueryParams(onlClientId), new OnlLimitClientBuilderWithUser(), user);
        }catch (Exception e){
            log.error(e);
            throw e;
        }
    }

    private static class OnlLimitClientBuilderWithUser implements ObjectBuilderWithUser<OnlLimitClient>{
        @Override
        public OnlLimitClient buildObject(ResultSet rs, PWSUser user) throws Exception {

            // Both current values are read first, so each wasNull check below refers only to the
            // limit column read just before it; moving another read in between would change what
            // that check tests.
            Double sumCur=rs.getDouble("sum_cur");
            Double countCur=rs.getDouble("count_cur");
            Double sumLim=rs.getDouble("sum_lim");

            // A NULL sum_lim clears both sum fields even when sum_cur holds a number: sum_lim NULL
            // with sum_cur 5 gives null and null.
            if(rs.wasNull()){
                sumLim=null;
                sumCur=null;
            }
            // Same pairing for counts; when count_lim is present, a NULL count_cur still arrives
            // as 0.
            Double countLim=rs.getDouble("count_lim");
            if(rs.wasNull()){
                countLim=null;
                countCur=null;
            }
            return new OnlLimitClient(getUTFText(rs.getString("kind_lim"), 0),sumLim, countLim, sumCur, countCur);
        }
    }
}
