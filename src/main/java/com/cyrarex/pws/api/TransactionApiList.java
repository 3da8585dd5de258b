/*
 * Wraps a list of TransactionApi for JAXB, producing a transactions root element with one
 * transaction element per item.
 */
package com.cyrarex.pws.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "transactions")
@XmlAccessorType(XmlAccessType.FIELD)
public class TransactionApiList {
	/**
	 * FIELD access makes JAXB read this field directly, so the getter and setter are not mapped a
	 * second time.
	 */
	@XmlElement(name = "transaction")
	List<TransactionApi> transactions = new ArrayList<TransactionApi>();

	public List<TransactionApi> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<TransactionApi> transactions) {
		this.transactions = transactions;
	}
}
