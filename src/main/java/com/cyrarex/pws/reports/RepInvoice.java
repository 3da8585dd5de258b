/*
 * Produces an invoice report whose rows are the invoice's item list. The invoice, root path and
 * stamp file name are passed as template parameters. The output file name is the storage path
 * followed by "Счет_" and the invoice number. translateReport adds no labels.
 */
package com.cyrarex.pws.reports;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.Invoice;

import java.util.Collection;

public class RepInvoice extends TranslatedReport
{
  private String fileStorage;
  private String stampFileName;
  private static final String TEMPLATE_NAME = "invoice";
  private Invoice invoice;
  
  public RepInvoice(String rootPath, PWSUser crmUser, Invoice invoice, String fileStorage, String stampFileName){
    super(rootPath, TEMPLATE_NAME, crmUser);
    this.invoice=invoice;
    this.fileStorage=fileStorage;
    this.stampFileName=stampFileName;
  }
  
  protected String getOutputFileName(){
    // The two parts are joined with no separator, so storage "out/" and invoice number 7 give
    // "out/Счет_7".
    return this.fileStorage+getFileNameReport();
  }
  
  protected String getFileNameReport(){
    return "Счет_"+invoice.getNumInvoice();
  }
  
  public Invoice getInvoice(){
    return invoice;
  }
  
  public void setInvoice(Invoice invoice){
    this.invoice=invoice;
  }
  
  protected Collection getCollectionDS(){
    return invoice.getItemList();
  }

	/**
	 * Left empty, so this report adds no translated labels.
	 */
	protected void translateReport() {
	}
  
  protected void initParams(){
  	super.initParams();
    addParameter("INVOICE",invoice);
    addParameter("ROOT_DIR",this.rootPath);
    addParameter("STAMP_FILE",stampFileName);
  }

}
