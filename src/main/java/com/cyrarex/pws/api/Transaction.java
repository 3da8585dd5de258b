/*
 * Holds one card transaction as a JAXB-annotated bean. It records the client, record date,
 * terminal and POS numbers, card data, service and currency names, and the amount, client cost and
 * client price. It matches TransactionApi field for field, except that those three money values
 * are doubles here rather than strings.
 */
package com.cyrarex.pws.api;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * With default JAXB access, the public getter/setter pairs become child elements. The root element
 * name defaults to transaction when an instance is marshalled by itself.
 */
@XmlRootElement
public class Transaction {
    private String clientId;
    private String clientName;
    /**
     * JAXB marshals java.util.Date as an xsd:dateTime value, so the time of day is kept along with
     * the date.
     */
    private Date dateRec;
    private long terminalNum;
    private long posNum;
    private String cardNumber;
    private String cardHolder;
    private int typeNumber;
    private String serviceName;
    private String currencyName;
    /**
     * Money values are binary doubles, so a figure such as 0.1 is held as the nearest double, not
     * as an exact decimal.
     */
    private double amount;
    private double costClient;
    private double priceClient;

    /**
     * The no-argument constructor lets JAXB create an instance before filling it through the
     * setters.
     */
    public Transaction() {
    }

    /**
     * Assigns all thirteen fields in declaration order without checking any value. The Date
     * reference is stored as given, so it stays shared with the caller.
     */
    public Transaction(String clientId, String clientName, Date dateRec, long terminalNum, long posNum, String cardNumber, String cardHolder, int typeNumber, String serviceName, String currencyName, double amount, double costClient, double priceClient) {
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
     * Returns the stored Date object itself, so a change made through it also alters this record.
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

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getCostClient() {
        return costClient;
    }

    public void setCostClient(double costClient) {
        this.costClient = costClient;
    }

    public double getPriceClient() {
        return priceClient;
    }

    public void setPriceClient(double priceClient) {
        this.priceClient = priceClient;
    }
}
