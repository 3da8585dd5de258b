/*
 * Holds one online limit of a card, with its kind, its maximum sum and operation count, and its
 * current sum and count. It also loads the list of such limits for a card. getOnlLimitCard takes
 * the named query "onl_cards_limit", binds the card code and lets the nested builder turn each
 * result row into an object. A missing maximum makes the matching current value null as well.
 */
package com.cyrarex.pws.blogic.onlineLimitCard;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.cyrarex.pws.blogic.TypeLim;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilderWithUser;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.QueryParams;
import com.utils.common5.dbms.RepositoryException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class OnlLimitCard extends BLObject {
    /**код типа лимита*/
    private TypeLim kindLimit;
    /**макисмальная сумма*/
    private Double sumLimit;
    /**максимальное кол-во операций*/
    private Double countLimit;
    /**текущая сумма*/
    private Double sumLimitCurrent;
    /**текущее кол-во операций*/
    private Double countLimitCurrent;

    public OnlLimitCard(TypeLim kindLimit, Double sumLimit, Double countLimit,
                        Double sumLimitCurrent, Double countLimitCurrent) {
        this.kindLimit = kindLimit;
        this.sumLimit = sumLimit;
        this.countLimit = countLimit;
        this.sumLimitCurrent = sumLimitCurrent;
        this.countLimitCurrent = countLimitCurrent;
    }

    public TypeLim getKindLimit() {
        return kindLimit;
    }

    public void setKindLimit(TypeLim kindLimit) {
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

    public static List<OnlLimitCard> getOnlLimitCard(String cardCode, PWSUser user) throws Exception{
        try{
            // The repository query is cloned so this call works on its own copy rather than the
            // shared object.
            Query query = PWSUtilities.getQueryRepository().getQuery("onl_cards_limit");
            Query locQuery = query.clone();
            QueryParams params = new QueryParams(cardCode);
            List<OnlLimitCard> listOnlLimitCard = DBMSUtilities.buildListWithUser(locQuery, params, new OnlLimitCardBuilder(), user);
            return listOnlLimitCard;
        }catch (Exception e){
            // Only the message is logged; the same exception is rethrown to the caller.
            log.error(e.getMessage());
            throw e;
        }
    }

    private static class OnlLimitCardBuilder implements ObjectBuilderWithUser<OnlLimitCard>{
        @Override
        public OnlLimitCard buildObject(ResultSet rs, PWSUser user) throws SQLException, RepositoryException {
            // ResultSet.getDouble returns 0 for SQL NULL, so the current values read here are
            // never null at this point.
            Double sumCur = rs.getDouble("sum_cur");
            Double countCur = rs.getDouble("count_cur");
            Double sumLim = rs.getDouble("sum_lim");
            // wasNull tests the last column read, sum_lim, so a missing sum limit also clears the
            // current sum: sum_lim NULL with sum_cur 150 gives null for both.
            if(rs.wasNull()){
                sumLim=null;
                sumCur=null;
            }
            Double countLim = rs.getDouble("count_lim");
            // Counts follow the same rule. count_lim NULL sets both count values to null. A
            // present count_lim keeps count_cur even when that column was NULL, as 0.0.
            if(rs.wasNull()) {
                countLim=null;
                countCur=null;
            }
            return new OnlLimitCard(TypeLim.getById(rs.getString("kind_lim")), sumLim, countLim, sumCur, countCur);
        }
    }
}
