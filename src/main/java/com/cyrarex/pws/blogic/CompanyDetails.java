/*
 * Loads a company's invoice requisites from a single database row and exposes them read-only.
 * getCompanyDetails takes the "get_company_details" query from the shared query repository, binds
 * the firm id as its only parameter and passes the row to the nested builder. Because the
 * constructor is private, the builder is the only code that creates objects and fills their
 * fields. Free-text columns pass through getUTFText with 0 before they are stored, while codes,
 * numbers and phones are stored as read.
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
import java.util.Date;

/**
 * Requisites of a company for invoices, keyed by firm id. A client's own company has the
 * client web id as its firm id.
 */
public class CompanyDetails extends BLObject {

    private String name;
    private String address;
    private String inn;
    private String kpp;
    private String account;
    private String bankName;
    private String bik;
    private String corrAccount;
    private String phone;
    private String fax;
    private String director;
    private String accountantGeneral;
    private String contractNum;
    private Date contractDate;
    /**
     * Party firm ids on the invoice. After building they are never null, because the int from
     * getInt is autoboxed into these Integer fields.
     */
    private Integer emitentFirmId;
    private Integer payerFirmId;
    private Integer consigneeFirmId;

    /**
     * Private, so instances come only from CompanyDetailsBuilder, and the id handed to BLObject is
     * always the row's firm_id.
     */
    private CompanyDetails(String id) {
        super(id);
    }

    /**
     * Loads the company by firm id through the "get_company_details" query; returns null when no
     * row matches.
     */
    public static CompanyDetails getCompanyDetails(String companyId) throws RepositoryException {
        // companyId is the single bind value, so the query must take exactly one parameter for the
        // firm id.
        return DBMSUtilities.buildObject(PWSUtilities.getQueryRepository().getQuery("get_company_details"),
                new QueryParams(companyId), new CompanyDetailsBuilder());
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getInn() {
        return inn;
    }

    public String getKpp() {
        return kpp;
    }

    public String getAccount() {
        return account;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBik() {
        return bik;
    }

    public String getCorrAccount() {
        return corrAccount;
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public String getDirector() {
        return director;
    }

    public String getAccountantGeneral() {
        return accountantGeneral;
    }

    public String getContractNum() {
        return contractNum;
    }

    public Date getContractDate() {
        return contractDate;
    }

    public Integer getEmitentFirmId() {
        return emitentFirmId;
    }

    public Integer getPayerFirmId() {
        return payerFirmId;
    }

    public Integer getConsigneeFirmId() {
        return consigneeFirmId;
    }

    private static class CompanyDetailsBuilder implements ObjectBuilder<CompanyDetails> {
        @Override
        public CompanyDetails buildObject(ResultSet rs) throws SQLException, RepositoryException {
            // The firm_id column becomes the BLObject id, so getId on the result returns the firm
            // id that was looked up.
            CompanyDetails company = new CompanyDetails(rs.getString("firm_id"));
            // Name, address, bank name, director and accountant general all go through getUTFText;
            // the remaining text columns do not.
            company.name = getUTFText(rs.getString("name"), 0);
            company.address = getUTFText(rs.getString("address"), 0);
            company.inn = rs.getString("inn");
            company.kpp = rs.getString("kpp");
            company.account = rs.getString("account");
            company.bankName = getUTFText(rs.getString("bank_name"), 0);
            company.bik = rs.getString("bik");
            company.corrAccount = rs.getString("corr_account");
            company.phone = rs.getString("phone");
            company.fax = rs.getString("fax");
            company.director = getUTFText(rs.getString("director"), 0);
            company.accountantGeneral = getUTFText(rs.getString("accountant_general"), 0);
            company.contractNum = rs.getString("contract_num");
            // getDate returns null for SQL NULL, so contractDate, unlike the party ids, can be
            // null.
            company.contractDate = rs.getDate("contract_date");
            // getInt gives 0 for NULL, and 0 means the own company takes that role.
            company.emitentFirmId = rs.getInt("emitent_firm_id");
            // Payer and consignee follow the same 0-for-NULL rule as the emitent above.
            company.payerFirmId = rs.getInt("payer_firm_id");
            company.consigneeFirmId = rs.getInt("consignee_firm_id");
            return company;
        }
    }
}
