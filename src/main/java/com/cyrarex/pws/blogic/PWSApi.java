/*
 * Plain holder for a wbcId, a contract number and date, a creation date and an idKey, with a
 * getter and setter for each; it loads nothing itself.
 */
package com.cyrarex.pws.blogic;

import com.utils.common5.dbms.BLObject;

import java.util.Date;

public class PWSApi extends BLObject{

    private String wbcId;
    private String contractNum;
    /**
     * The Date objects are stored and returned as the same references passed in, so changing one
     * outside also changes what this object reports.
     */
    private Date contractDate;
    private Date creationDate;
    private String idKey;

    /**
     * Takes all five values positionally; none is checked or derived.
     */
    public PWSApi(String wbcId, String contractNum, Date contractDate,Date creationDate,String idKey) {
        this.wbcId=wbcId;
        this.contractNum=contractNum;
        this.contractDate=contractDate;
        this.creationDate=creationDate;
        this.idKey=idKey;
    }

    public String getWbcId() { return wbcId; }

    public void setWbcId(String wbcId) { this.wbcId=wbcId;  }

    public String getContractNum() { return contractNum; }

    public void setContractNum(String contractNum) { this.contractNum=contractNum;  }

    public Date getContractDate() {
        return contractDate;
    }

    public void setContractDate(Date contractDate) {
        this.contractDate = contractDate;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getIdKey() {
        return idKey;
    }

    public void setIdKey(String idKey) {
        this.idKey = idKey;
    }
}
