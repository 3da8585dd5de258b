/*
 * Emitent holds an emitent number and a filial number read from the database. getEmitent runs the
 * repository query get_emitent with a web id as its parameter, and the nested builder maps the
 * row. On RepositoryException it logs the message and returns null.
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

public class Emitent extends BLObject {

    String emitentNumber;
    String filialNumber;

    public Emitent(String id, String emitentNumber, String filialNumber) {
        super(id);
        this.emitentNumber = emitentNumber;
        this.filialNumber = filialNumber;
    }

    public String getEmitentNumber() {
        return emitentNumber;
    }

    public void setEmitentNumber(String emitentNumber) {
        this.emitentNumber = emitentNumber;
    }

    public String getFilialNumber() {
        return filialNumber;
    }

    public void setFilialNumber(String filialNumber) {
        this.filialNumber = filialNumber;
    }

    public static Emitent getEmitent(Integer emtentWebId) {
        Emitent updatedEmitent;
        try {
            updatedEmitent = DBMSUtilities.buildObject(PWSUtilities.getQueryRepository().getQuery("get_emitent"), new QueryParams(emtentWebId), new EmitentBuilder());
        } catch (RepositoryException e) {
            log.error(e.getMessage());
            return null;
        }
        return updatedEmitent;
    }

    private static class EmitentBuilder implements ObjectBuilder<Emitent> {
        @Override
        public Emitent buildObject(ResultSet rs) throws SQLException, RepositoryException {
            // The web id column becomes the BLObject id. The two number columns are kept as
            // strings here; FilePathConfig parses them with Integer.parseInt when it formats
            // storage folders, so they must hold decimal integers there.
            return new Emitent(rs.getString("emitent_id_web"),
                    rs.getString("emitent_num_owner"), rs.getString("filial_num_owner"));
        }
    }

}
