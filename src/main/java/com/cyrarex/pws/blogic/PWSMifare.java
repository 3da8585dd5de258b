package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilder;
import com.utils.common5.dbms.QueryParams;
import com.utils.common5.dbms.RepositoryException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * RFID (Mifare) tag attached to a card, with its weekday mask (Mon..Sun, '1' = allowed) and work
 * time.
 */
public class PWSMifare extends BLObject {

    /**
     * Seven characters by the mask in the class comment, e.g. 1111100 allows Monday to Friday.
     */
    private String days;
    private String workTime;

    public PWSMifare(String cardSerialNum, String days, String workTime) {
        // The serial number is stored as the BLObject id; getCardSerialNum reads it back.
        super(cardSerialNum);
        this.days = days;
        this.workTime = workTime;
    }

    public String getCardSerialNum() {
        return getId();
    }

    public String getDays() {
        return days;
    }

    public String getWorkTime() {
        return workTime;
    }

    /**
     * Tags of the given card, limited to the user's client; an empty list when it has none.
     */
    public static List<PWSMifare> getMifares(PWSUser user, String cardNumber) throws RepositoryException {
        // Parameter order, card number then client id, must match the placeholders of get_mifares.
        return DBMSUtilities.buildList(PWSUtilities.getQueryRepository().getQuery("get_mifares"),
                new QueryParams(cardNumber, user.getClientId()), new PWSMifareBuilder());
    }

    private static class PWSMifareBuilder implements ObjectBuilder<PWSMifare> {
        @Override
        public PWSMifare buildObject(ResultSet rs) throws SQLException, RepositoryException {
            // The work time column is named worktime, without an underscore.
            return new PWSMifare(rs.getString("card_serial_num"), rs.getString("days"), rs.getString("worktime"));
        }
    }
}
