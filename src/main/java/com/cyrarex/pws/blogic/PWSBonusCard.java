/*
 * Reads bonus-card rows for one card from the repository query named "bonuscards" and turns each
 * row into an immutable PWSBonusCard. getbcards binds the user's language id and the card id, and
 * the private builder maps each row, translating the type short name for the user and keeping
 * nullable numbers as Double.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilderWithUser;
import com.utils.common5.dbms.QueryParams;
import com.utils.common5.dbms.RepositoryException;

import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

public class PWSBonusCard extends BLObject{
    private String lnrName;
    private Double currentBonus;
    private Double maxBonus;
    private Double oldBonus;
    private Double discountPercent;
    private Date expiryDate;

    public PWSBonusCard(String lnrName, Double currentBonus, Double maxBonus, Double oldBonus, Double discountPercent, Date expiryDate) {
        this.lnrName = lnrName;
        this.currentBonus = currentBonus;
        this.maxBonus = maxBonus;
        this.oldBonus = oldBonus;
        this.discountPercent = discountPercent;
        this.expiryDate = expiryDate;
    }

    public String getLnrName() {
        return lnrName;
    }

    public Double getCurrentBonus() {
        return currentBonus;
    }

    public Double getMaxBonus() {
        return maxBonus;
    }

    public Double getOldBonus() {
        return oldBonus;
    }

    public Double getDiscountPercent() {
        return discountPercent;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }


    /**
     * Binds the language id first and the card id second, so the "bonuscards" query must expect
     * them in that order. A RepositoryException is printed and rethrown unchanged; any other
     * exception passes straight to the caller.
     */
    public static List<PWSBonusCard> getbcards(PWSUser user, String cardId) throws Exception {
        try {
            return DBMSUtilities.buildListWithUser(PWSUtilities.getQueryRepository().getQuery("bonuscards"), new QueryParams(user.getlang_id(), cardId), new PWSBonusCardBuilder(), user);
        }
        catch (RepositoryException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static class PWSBonusCardBuilder implements ObjectBuilderWithUser<PWSBonusCard> {
        public PWSBonusCard buildObject(ResultSet row, PWSUser user) throws java.lang.Exception {
            // The short name goes through user.getTransText, so lnrName holds translated text
            // rather than the raw column; each numeric column goes through
            // DBMSUtilities.checkForNull with the row, while getTimestamp gives null for a NULL
            // expiry_date.
            return new PWSBonusCard(user.getTransText(row.getString("lnr_types_shortname")), DBMSUtilities.checkForNull( row.getDouble("current_bonus"),row)
                    , DBMSUtilities.checkForNull( row.getDouble("max_bonus"),row)
                    , DBMSUtilities.checkForNull( row.getDouble("old_bonus"),row)
                    , DBMSUtilities.checkForNull( row.getDouble("discont_percent"),row)
                    , row.getTimestamp("expiry_date")
            );
        }
    }
}
