/*
 * Supplies a service-name column that shows a fixed label on the last row only and is blank
 * elsewhere.
 */
package com.cyrarex.pws.decorator;

import org.displaytag.decorator.TotalTableDecorator;

public class SimpleGrandTotal extends TotalTableDecorator {
	  public String getServiceName()
	  {
	    if (this.isLastRow()) 
	    	return "Итого";
	    return "";
	  }  
}
