/*
 * Holds one transaction row in the shape returned to API clients. It has the same fields as
 * Transaction, but the amount, client cost and client price are kept as strings. ApiService
 * returns lists of these from getTransactionsByApi. TransactionApiList wraps such a list for XML
 * output, where each instance becomes a transaction element.
 */
package com.cyrarex.pws.api;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TransactionApi {
    private String clientId;
    private String clientName;
    private Date dateRec;
    private long terminalNum;
    private long posNum;
    private String cardNumber;
    private String cardHolder;
    private int typeNumber;
    private String serviceName;
    private String currencyName;
    /**
     * The money values are text, so the XML carries them exactly as set. Their digits after the
     * point are decided by whoever builds the string, not by JAXB's number formatting.
     */
    private String amount;
    private String costClient;
    private String priceClient;

    /**
     * The no-argument constructor lets JAXB instantiate the bean before it uses the setters.
     */
    public TransactionApi() {
    }

    /**
     * Parameters follow the field order, and the three money arguments are the last three strings.
     * Swapping any of them still compiles, so callers must keep the order.
     */
    public TransactionApi(String clientId, String clientName, Date dateRec, long terminalNum, long posNum,
                          String cardNumber, String cardHolder, int typeNumber, String serviceName,
                          String currencyName, String amount, String costClient, String priceClient) {
        this.clientId = clientId;
        this.clientName = clientName;
        this.dateRec = dateRec;
        this.terminalNum = terminalNum;
        this.posNum = posNum;
        this.cardNumber = cardNumber;
        this.cardHolder = cardHolder;
        this.typeNumber = typeNumber;
        this.serviceName = serviceName;
        this.currencyName = currencyName;
        this.amount = amount;
        this.costClient = costClient;
        this.priceClient = priceClient;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /**
     * Returns the stored Date reference, not a copy, so changes made through it reach this record.
     */
    public Date getDateRec() {
        return dateRec;
    }

    public void setDateRec(Date dateRec) {
        this.dateRec = dateRec;
    }

    public long getTerminalNum() {
        return terminalNum;
    }

    public void setTerminalNum(long terminalNum) {
        this.terminalNum = terminalNum;
    }

    public long getPosNum() {
        return posNum;
    }

    public void setPosNum(long posNum) {
        this.posNum = posNum;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public int getTypeNumber() {
        return typeNumber;
    }

    public void setTypeNumber(int typeNumber) {
        this.typeNumber = typeNumber;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCostClient() {
        return costClient;
    }

    public void setCostClient(String costClient) {
        this.costClient = costClient;
    }

    public String getPriceClient() {
        return priceClient;
    }

    public void setPriceClient(String priceClient) {
        this.priceClient = priceClient;
    }
}
