/*
 * Builds one invoice for a company: the constructor loads the own company's details and resolves
 * the recipient, payer and consignee, each falling back to the own company when its linked id is
 * 0. loadInvoicingParams then reads the number prefix, default service name and VAT rate for an
 * emitent, and generateInvoiceNum and recalculate depend on these. Invoice numbers come from a
 * database call run in its own committed transaction. recalculate splits a gross amount set
 * through setTotalToPay into net and VAT, and writes the net amount into the first item, so an
 * item must be added first.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.RepositoryException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Invoice extends BLObject {
	
	String numInvoice;
	Date dateInvoice;
	String prefixInvoiceNum;
	String serviceForSimpleInvoice;
	CompanyDetails companyRecipient;
	CompanyDetails companyPayer;
	CompanyDetails companyConsignee;
	CompanyDetails companyOwn;
	BigDecimal vatPercentage;
	List<InvoiceItem> itemList;
	
	/**
	 * Derived by recalculate from totalToPay: total is the net amount and totalVAT the tax part,
	 * so total plus totalVAT equals totalToPay.
	 */
	BigDecimal total;
	BigDecimal totalVAT;
	BigDecimal totalToPay;
	
	
	public Invoice (String pCompanyOwnID) {
		try {
			companyOwn = CompanyDetails.getCompanyDetails(pCompanyOwnID);
			Integer emitentFirmId = companyOwn.getEmitentFirmId();
			// A linked firm id of 0 means there is no separate firm, so the own company fills that
			// role; the same rule applies to payer and consignee below.
			if(emitentFirmId!=0) {
				companyRecipient = CompanyDetails.getCompanyDetails(String.valueOf(emitentFirmId));
			} else {
				companyRecipient = companyOwn;
			}
			Integer payerId = companyOwn.getPayerFirmId();
			if(payerId!=0) {
				companyPayer = CompanyDetails.getCompanyDetails(String.valueOf(payerId));
			} else {
				companyPayer = companyOwn;
			}
			Integer consigneeId = companyOwn.getConsigneeFirmId();
			if(consigneeId!=0) {
				companyConsignee = CompanyDetails.getCompanyDetails(String.valueOf(consigneeId));
			} else {
				companyConsignee = companyOwn;
			}
			
			dateInvoice = new Date();   
		} catch (Exception e) {
			log.error(e.getMessage());			
			// Any failure while loading is logged and rethrown unchecked, so no Invoice is created
			// with partly loaded companies.
			throw new IllegalStateException("Company details could not be loaded for " + pCompanyOwnID, e);
		}
		itemList = new ArrayList<InvoiceItem>();
	}
	
	public Invoice () {
		
	}
	
	public void loadInvoicingParams(String emitentId) throws SQLException, RepositoryException {		  
		  
		  PreparedStatement prepStat = null; 
		  ResultSet rs = null;
		  Connection con = DBMSUtilities.currentConnection();
		  try {		
			  Query qrConfigs = PWSUtilities.getQueryRepository().getQuery("get_invoicing_params");     
			  prepStat = con.prepareStatement(qrConfigs.getQueryText());
			  prepStat.setString(1, emitentId);			    		    
			  rs=prepStat.executeQuery();    
			  rs.next();
			  serviceForSimpleInvoice = getUTFText(rs.getString("billing_service_name"),0);
			  if (serviceForSimpleInvoice == null) {
				  serviceForSimpleInvoice = "";
			  }
			  prefixInvoiceNum = rs.getString("billing_prefix");
			  if (prefixInvoiceNum == null) {
				  prefixInvoiceNum = "";
			  }
			  vatPercentage = rs.getBigDecimal("billing_vat");
			  // The stored rate is a whole percentage and is turned into a fraction here, e.g. 18
			  // becomes 0.18; dividing by 100 always terminates, so no scale or rounding mode is
			  // needed.
			  vatPercentage = vatPercentage.divide(new BigDecimal("100"));
			} finally {
				if (prepStat!=null) {
					prepStat.close(); 
				  }
				if (rs!=null) {
					rs.close(); 
				  }
			}		  		  
		  
	  }
	
	public void generateInvoiceNum() {
		// Generates only once, and a number already set is kept. The prefix must have been loaded
		// by loadInvoicingParams, e.g. prefix "A-" and sequence 42 give "A-42".
		if (numInvoice == null||numInvoice.isEmpty()) {			
			numInvoice = prefixInvoiceNum + String.valueOf(loadInvoiceNum());
		}
	}
	
	public void recalculate() {
		// Removes VAT from the gross amount: with totalToPay 1000 and rate 0.18 the divisor is
		// 1.18, total is 847.46 (rounded to 2 places) and totalVAT is 152.54.
		BigDecimal percentageDiv = vatPercentage.add(new BigDecimal("1"));
		total = totalToPay.divide(percentageDiv,2, RoundingMode.HALF_DOWN);
		totalVAT = totalToPay.subtract(total);
		
		// The net total becomes both price and cost of the first item, so at least one item must
		// have been added.
		InvoiceItem item = itemList.get(0);
		item.setPrice(total);
		item.setCost(total);
	}
	
	public Integer save()
	{
		return null;
	}
	
	public void addItem(String serviceName, String unit, BigDecimal vaTPercentage, BigDecimal count) {
		InvoiceItem item = new InvoiceItem(serviceName, unit, vaTPercentage, count);
		itemList.add(item);
	}
	
	public String getContractWithDate() {
		
		String contract = "";		
		String contractDate = "";	
		// Returns "№" plus the contract number, followed by " от " and the contract date as
		// dd.MM.yyyy when that date is set; with no contract number the result is empty even if a
		// date exists.
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");

		if (companyOwn.getContractNum() != null) {
			contract = "№" + companyOwn.getContractNum();
			if (getCompanyOwn().getContractDate() != null) {
				contractDate = " от " + format.format(getCompanyOwn().getContractDate());
			}
		}
		
		return contract + contractDate;
	}
	
	public BigDecimal getVatPercentage() {
		return vatPercentage;
	}
	
	public void setVatPercentage(BigDecimal vatPercentage) {
		this.vatPercentage = vatPercentage;
	}
	
	public String getNumInvoice() {
		// Assigns a number on first read, which goes to the database through loadInvoiceNum.
		if (numInvoice == null||numInvoice.isEmpty()) {
			generateInvoiceNum();			
		}
		return numInvoice;
	}
	
	public int loadInvoiceNum() {
		  
		  CallableStatement stat = null; 
		  PreparedStatement prepStat = null; 
		  
		  Connection con = DBMSUtilities.currentConnection();
		  try {
			  // Auto-commit is switched off so the call and its commit form one transaction; the
			  // finally block switches it back on for the shared connection.
			  con.setAutoCommit(false);				 
			  String queryName = "get_invoice_num";
			  Query proc = PWSUtilities.getQueryRepository().getQuery(queryName);
			  stat = con.prepareCall(proc.getQueryText());			 
			  log.info(proc.getQueryText());
			  // The statement's single out parameter, at index 1, carries the new number.
			  stat.registerOutParameter(1, Types.INTEGER);  			  
			  stat.execute();
			  
			  int newTaskID =  stat.getInt(1);				
			  con.commit();
			  return newTaskID; 
		  }catch (Exception e) {
			    log.error("Error writing to the database: "+e.getMessage());
			    try {
					con.rollback();
				} catch (SQLException e1) {
					log.error(e1.getMessage());
				}
				// On any failure the transaction is rolled back and 0 is returned, so
				// generateInvoiceNum would build the prefix followed by 0.
				return 0;
			}
			finally {
				try {
					con.setAutoCommit(true);
					if (stat!=null) {
						stat.close();
					}
					if (prepStat!=null) {
						prepStat.close();
					}
				} catch (SQLException e) {
					log.error(e.getMessage());					
				}			    
			}
	  }
	
	public void replaceCompanyPayer(String companyPayerId) {
		// The current payer is kept so that a failed lookup leaves the invoice unchanged;
		// replaceCompanyConsignee works the same way.
		CompanyDetails cp = companyPayer;
		try {
			companyPayer = CompanyDetails.getCompanyDetails(companyPayerId);
		} catch (Exception e) {
			log.error(e.getMessage());
			companyPayer = cp;
		}
	}
	
	public void replaceCompanyConsignee(String companyConsigneeId) {
		CompanyDetails cc = companyConsignee;
		try {
			companyConsignee = CompanyDetails.getCompanyDetails(companyConsigneeId);
		} catch (Exception e) {
			log.error(e.getMessage());
			companyConsignee = cc;
		}
	}
	
	public String getServiceForSimpleInvoice() {
		return serviceForSimpleInvoice;
	}
	public void setServiceForSimpleInvoice(String serviceForSimpleInvoice) {
		this.serviceForSimpleInvoice = serviceForSimpleInvoice;
	}
	public Date getDateInvoice() {
		return dateInvoice;
	}
	public void setDateInvoice(Date dateInvoice) {
		this.dateInvoice = dateInvoice;
	}
	public InvoiceItem getFirstItem() {
		return itemList.get(0);
	}
	public CompanyDetails getCompanyRecipient() {
		return companyRecipient;
	}
	public CompanyDetails getCompanyPayer() {
		return companyPayer;
	}
	public CompanyDetails getCompanyConsignee() {
		return companyConsignee;
	}
	public CompanyDetails getCompanyOwn() {
		return companyOwn;
	}
	public List<InvoiceItem> getItemList() {
		return itemList;
	}
	
	public BigDecimal getTotal() {
		return total;
	}
	
	public void setTotal(BigDecimal total) {
		this.total = total;
	}
	
	public BigDecimal getTotalVAT() {
		return totalVAT;
	}
	
	public void setTotalVAT(BigDecimal totalVAT) {
		this.totalVAT = totalVAT;
	}
	
	public BigDecimal getTotalToPay() {
		return totalToPay;
	}
	
	public void setTotalToPay(BigDecimal totalToPay) {
		this.totalToPay = totalToPay;
	}
	
	public static void main(String[] args) {
		Invoice inv = new Invoice();
		inv.setTotalToPay(new BigDecimal("1000"));
		inv.setVatPercentage(new BigDecimal("0.18"));
		inv.recalculate();
		System.out.println(inv.getTotal());
		System.out.println(inv.getTotalVAT());		
	}
}
