/*
 * Client is a database-backed record of a petrol client. getPetrolClient looks up the repository
 * query get_client_petrol, runs it with the client web id as its only parameter, and lets the
 * nested builder turn the result row into a Client. A RepositoryException is logged and becomes a
 * null result, so callers such as FilePathConfig get null rather than an exception.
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

public class Client extends BLObject {

    String clientId;
    String clientType;
    /**
     * Filled by the builder through rs.getBoolean, so a SQL NULL in that column arrives here as
     * false, not null.
     */
    Boolean clientIsLnr;
    /**
     * Comes from the wbc_petrol_type_ext column, while clientType comes from wbc_petrol_type;
     * FilePathConfig uses this value in folder names.
     */
    String clientTypeOriginal;

    public Boolean getClientIsLnr() {
        return clientIsLnr;
    }

    public void setClientIsLnr(Boolean clientIsLnr) {
        this.clientIsLnr = clientIsLnr;
    }

    public String getClientTypeOriginal() {
        return clientTypeOriginal;
    }

    public void setClientTypeOriginal(String clientTypeOriginal) {
        this.clientTypeOriginal = clientTypeOriginal;
    }

    /**
     * The first argument becomes the BLObject id; the builder passes the client_web_id column
     * there.
     */
    public Client(String id, String clientId, String clientType, Boolean clientIsLnr, String clientTypeOriginal) {
        super(id);
        this.clientId = clientId;
        this.clientType = clientType;
        this.clientIsLnr = clientIsLnr;
        this.clientTypeOriginal = clientTypeOriginal;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public static Client getPetrolClient(Integer clientWebId) {
        Client updatedClient;
        try {
            updatedClient = DBMSUtilities.buildObject(PWSUtilities.getQueryRepository().getQuery("get_client_petrol"), new QueryParams(clientWebId), new PetrolClientBuilder());
        } catch (RepositoryException e) {
            log.error(e.getMessage());
            return null;
        }
        return updatedClient;
    }

    /**
     * Maps one result row to a Client, passing the columns in constructor order.
     */
    private static class PetrolClientBuilder implements ObjectBuilder<Client> {
        @Override
        public Client buildObject(ResultSet rs) throws SQLException, RepositoryException {
            return new Client(rs.getString("client_web_id"), rs.getString("wbc_petrol_id"),
                    rs.getString("wbc_petrol_type"), rs.getBoolean("clientislnr"), rs.getString("wbc_petrol_type_ext"));
        }
    }
}
