/*
 * Holds the transaction report's parameters and results: filters by card, transaction type,
 * service, currency and point of sale, a date period, display flags, export choices, a page size,
 * and the fetched transactions with their count. The first reset that finds a logged-in user fills
 * the defaults: every transaction type offered to that user ticked, the current month as the
 * period, several display flags set, and the ordering taken from the user. The result lists and
 * counters are only stored here; whatever builds the report sets them and the view reads them
 * back.
 */
package com.cyrarex.pws.forms;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSDictionary;
import com.cyrarex.pws.blogic.PWSDictionaryEntry;
import com.cyrarex.pws.blogic.PWSTransaction;
import com.utils.common5.ADate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

public class ReportTransactionsForm extends ActionForm {
	private Log log = LogFactory.getLog(this.getClass());

	/**
	 * Copies each entry's id, in list order, into a fresh array and replaces the whole transaction
	 * type selection with it, so every type offered ends up checked; an empty list yields an empty
	 * selection.
	 */
	private void selectAllTransactionTypes(List<PWSDictionaryEntry> trTypes) {
		String[] selectedIds = new String[trTypes.size()];
	    for (int i=0; i < trTypes.size(); i++) {
	    	selectedIds[i] = trTypes.get(i).getId();
	    }
	    this.setTransactionTypeIds(selectedIds);
	}
	//-----------------------------------------------------------------------------
	public void reset(ActionMapping mapping, HttpServletRequest request) {
	
		// Defaults are applied only while bdate is still empty, so a form already carrying a
		// period keeps every value the user chose.
		if (getBdate().equals("")) {
			
			// текущий пользователь
			PWSUser currUser = (PWSUser)request.getUserPrincipal();
			if (currUser!=null) {
				//set the transaction types checkboxes appropriately
				List<PWSDictionaryEntry> trTypes = null;
				// A failure to load the types is logged and swallowed, leaving trTypes null, so
				// the selection is left untouched while the dates and flags below are still set.
				try {
					trTypes = PWSDictionary.getTransactionTypes(currUser);
		        } catch (Exception exp) {
		              log.error(exp.getMessage());
		              log.trace(exp);
				}
				if (trTypes != null) {
					selectAllTransactionTypes(trTypes);
				}
		      
			     //get the current date and store it in the form
			     Calendar curGDate = Calendar.getInstance();
			     curGDate.set(Calendar.SECOND,0);
			     curGDate.set(Calendar.MINUTE,0);
			     curGDate.set(Calendar.HOUR_OF_DAY,0);
			     curGDate.set(Calendar.DAY_OF_MONTH,1);
			     setBdate(ADate.getStringValue(curGDate.getTime()));
			     Calendar curGDate2 = Calendar.getInstance();
			     curGDate2.set(Calendar.SECOND,59);
			     curGDate2.set(Calendar.MINUTE,59);
			     curGDate2.set(Calendar.HOUR_OF_DAY,23);
			     curGDate2.set(Calendar.DAY_OF_MONTH,curGDate2.getActualMaximum(Calendar.DAY_OF_MONTH));
			     setEdate(ADate.getStringValue(curGDate2.getTime()));
			     // Turns on totals, card totals, card holder, transactions and IBS transactions,
			     // and turns off tank highlighting, RFID info and the extended report.
			     setShowSum(true);
			     setShowCardTotal(true);
			     setShowCardHolder(true);
			     setBonusPay("3");
			     // The sort order is read from the current user object rather than fixed here.
			     setOrderReport(currUser.getReportOrderBy());
			     setShowTransactions(true);
			     setShowIBSTransactions(true);
			     setColorOverPetrolTank(false);
			     setShowRfidInfo(false);
			     setAllCards(true);
			     setExtendedReport(false);
			}
	}
	// The parent reset runs after the defaults, on every call, whether or not they were applied.
	super.reset(mapping,request);
}

//------------------------------------------------------------------------
private String cardId = "";
public String getCardId() {
	return(this.cardId);
}

public void setCardId(String aCardId) {
  this.cardId = aCardId;
}
//------------------------------------------------------------------------
private String[] transactionTypeIds;
public String[] getTransactionTypeIds() {
        return(this.transactionTypeIds);
    }

public void setTransactionTypeIds(String[] aTransactionTypeIds) {
        this.transactionTypeIds = aTransactionTypeIds;
    }
//------------------------------------------------------------------------
private String serviceId;
public String getServiceId() {
          return(this.serviceId);
      }

    public void setServiceId(String aServiceId) {
          this.serviceId = aServiceId;
      }    
//------------------------------------------------------------------------
    private String currencyId;
    public String getCurrencyId() {
	      return(this.currencyId);
	  }

	public void setCurrencyId(String currencyId) {
	      this.currencyId = currencyId;
	  }    
//------------------------------------------------------------------------
	private String posId;
	public String getPosId() {
	   return(this.posId);
	  }
	
	public void setPosId(String aPosId) {
	   this.posId = aPosId;
	  }
	//------------------------------------------------------------------------
	private String posName;
	public String getPosName() {
	   return(this.posName);
	  }
	
	public void setPosName(String aPosName) {
	   this.posName = aPosName;
	  }
	//------------------------------------------------------------------------  
	private String bdate = "";
    public String getBdate() {
            return(this.bdate);
        }
    public void setBdate(String aBdate) {
            this.bdate = aBdate;
        }
    //------------------------------------------------------------------------
	private String edate = "";
		
	public String getEdate() {
            return(this.edate);
        }
	public void setEdate(String aEdate) {
            this.edate = aEdate; 
        }         
	//------------------------------------------------------------------------
    private Boolean showSum;
    public Boolean getShowSum() {
	            return(this.showSum);
	        }
    public void setShowSum(Boolean showSum) {
            	this.showSum = showSum;
            } 
    //------------------------------------------------------------------------
    private Boolean showCardTotal;
    public Boolean getShowCardTotal() {
	            return(this.showCardTotal);
	        }
    public void setShowCardTotal(Boolean showCardTotal) {
            	this.showCardTotal = showCardTotal;
            } 
    //------------------------------------------------------------------------
    private Boolean showCardHolder; // показывать держателя карты
    public Boolean getShowCardHolder() {
	            return(this.showCardHolder);
	        }
    public void setShowCardHolder(Boolean showCardHolder) {
            	this.showCardHolder = showCardHolder;
            } 
//------------------------------------------------------------------------
    private String bonusPay;
    public String getBonusPay() {
	            return(this.bonusPay);
	        }
    public void setBonusPay(String bonusPay) {
	            	this.bonusPay = bonusPay;
	        }    	
    //------------------------------------------------------------------------
    private String orderReport;
    public String getOrderReport() {
	            return(this.orderReport);
	        }
    public void setOrderReport(String orderReport) {
            	this.orderReport = orderReport;
            } 
    //----------------------------------------------------------------------
    // индекс итогового поля (по умолчанию = стоимость заправки с учетом скидки): 0 - не считать
    private String cardTotalIndex;
    public String getCardTotalIndex() {
	            return(this.cardTotalIndex);
	        }
    public void setCardTotalIndex(String cardTotalIndex) {
            	this.cardTotalIndex = cardTotalIndex;
            }
    //----------------------------------------------------------------------
    // Выражение для итогового поля (по умолчанию = стоимость заправки с учетом скидки)
    private String cardTotalSum;
    public String getCardTotalSum() {
	            return(this.cardTotalSum);
	        }
    public void setCardTotalSum(String cardTotalSum) {
            	this.cardTotalSum = cardTotalSum;
            }             
//-----------------------------------------------------------------------------
    private Boolean showTransactions;
    public Boolean getShowTransactions() {
	            return(this.showTransactions);
	        }
    public void setShowTransactions(Boolean showTransactions) {
            	this.showTransactions = showTransactions;
            }             
//-------------------------------------------------------------------------
//Отображать ли транзакции по ИБС
    private Boolean showIBSTransactions;
    public Boolean getShowIBSTransactions() {
	            return(this.showIBSTransactions);
	        }
    public void setShowIBSTransactions(Boolean showIBSTransactions) {
            	this.showIBSTransactions = showIBSTransactions;
            } 
//------------------------------------------------------------------------
    // нужно ли подсвечивать операции, когда в резервуарах не хватило топлива
    private Boolean colorOverPetrolTank;
    public Boolean getColorOverPetrolTank() {
	            return(this.colorOverPetrolTank);
	        }
    public void setColorOverPetrolTank(Boolean colorOverPetrolTank) {
            	this.colorOverPetrolTank = colorOverPetrolTank;
            }
//------------------------------------------------------------------------
    // отображать ли в строке заправки информацию о метке
    private Boolean showRfidInfo;
    public Boolean getShowRfidInfo() {
	            return(this.showRfidInfo);
	        }
    public void setShowRfidInfo(Boolean showRfidInfo) {
            	this.showRfidInfo = showRfidInfo;
            }  
//------------------------------------------------------------------------
    private String cardsForFilter = "";
    public String getCardsForFilter() {
       return(this.cardsForFilter);
    }
		  
   public void setCardsForFilter(String cardsForFilter) {
        this.cardsForFilter = cardsForFilter; 
   }       
//------------------------------------------------------------------------    
  private Boolean allCards;
  public Boolean getAllCards() {
	  return(this.allCards);
  }
  public void setAllCards(Boolean allCards) {
	  	this.allCards = allCards; 
  } 
//------------------------------------------------------------------------
  private String cardFilterCaption;
  public String getCardFilterCaption() {
	   return(this.cardFilterCaption);
	  }
  public void setCardFilterCaption(String cardFilterCaption) {
	    this.cardFilterCaption = cardFilterCaption; 
	 }  
//------------------------------------------------------------------------
  private String ExportOptionID;
  public String getExportOptionID() {
	   return(this.ExportOptionID);
	  }
  public void setExportOptionID(String aExportOptionID) {
	    this.ExportOptionID = aExportOptionID; 
	 }  
//------------------------------------------------------------------------
  private ArrayList<LabelValueBean> ExportOptions;
  public ArrayList<LabelValueBean> getExportOptions() {
	  return(this.ExportOptions);
  } 
   public void setExportOptions(ArrayList<LabelValueBean> aExportOptions) {
		this.ExportOptions = aExportOptions; 
  }  
//------------------------------------------------------------------------
  private String numRows="20";
  public String getNumRows() {
	   return(this.numRows);
	  }
  public void setNumRows(String numRows) {
	  this.numRows = numRows;
  }  
//------------------------------------------------------------------------
private List<PWSTransaction> transactionsForPage;

public List<PWSTransaction> getTransactionsForPage() {
	return transactionsForPage;
}

public void setTransactionsForPage(List<PWSTransaction> value) {
	this.transactionsForPage = value;
}

//-----------------------------------------------------------------
private List<PWSTransaction> transactions;

public List<PWSTransaction> getTransactions() {
	return transactions;
}

public void setTransactions(List<PWSTransaction> value) {
	this.transactions = value;
}
//-----------------------------------------------------------------
private int transactionsCount;
public int getTransactionsCount() {
	return transactionsCount;
}

public void setTransactionsCount(int transactionsCount) {
	this.transactionsCount = transactionsCount;
}
//----------------------------------------------------------------	
// флаг того, надо отображать отчет или нет( когда, например, превышен лимит по кол-ву строк)
private int showReport=0;
public int getShowReport() {
	return showReport;
}
public void setShowReport(int showReport) {
	this.showReport = showReport;
}


/**
 * Not null before the first reset, unlike the other Boolean flags, and the default block sets it
 * to false again.
 */
private Boolean extendedReport=false;

public Boolean getExtendedReport() {
	return extendedReport;
}
public void setExtendedReport(Boolean extendedReport) {
	this.extendedReport = extendedReport;
}
}
