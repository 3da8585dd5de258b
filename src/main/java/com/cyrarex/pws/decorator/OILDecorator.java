/*
 * Formats the columns of a display-tag table of PWSRequestOIL rows: the translated state, the
 * amount and several dates. The amount and the request and answer dates depend on the session's
 * PWSUser (attribute "userPrinipal"), namely its number patterns and whether it hides times. The
 * two date formatters are fields, built once per decorator and reused for every row it renders.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSRequestOIL;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.displaytag.decorator.TableDecorator;

public class OILDecorator extends TableDecorator {

    /**
     * Day.month.year with 24-hour time, used when the user does not hide times; SHORT_FORMAT drops
     * the time.
     */
    private static final String  FULL_FORMAT    = "dd.MM.yyyy HH:mm:ss";
    private static final String  SHORT_FORMAT   = "dd.MM.yyyy";

    private SimpleDateFormat longDateFormat = new SimpleDateFormat( FULL_FORMAT );
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat( SHORT_FORMAT );

             public String getState() {
            PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
                  PWSRequestOIL dr = (PWSRequestOIL)getCurrentRowObject();
                  return user.getTransText(dr.getState());
              }

              public String getAmount() {
                  PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
                  DecimalFormat amountFormat = null;
            // An isCurrency value of exactly 1 selects the user's cost pattern, and any other
            // value selects the amount pattern.
            if(((PWSRequestOIL)getCurrentRowObject()).getIsCurrency() == 1){
					amountFormat = new DecimalFormat(user.getCostNumberPattern());
			} else{
                amountFormat = new DecimalFormat(user.getAmountNumberPattern());
			}

		    return amountFormat.format(((PWSRequestOIL)getCurrentRowObject()).getAmount());
      }

                    public String getDate() {
                  PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
            String result = "";
             // A user who hides times sees only the date part of the request date.
             if(user.isHideTime()) {
                 result = shortDateFormat.format(((PWSRequestOIL)getCurrentRowObject()).getDate());
		   } else{
                 result = longDateFormat.format(((PWSRequestOIL)getCurrentRowObject()).getDate()); 
		   }
            return result;
        }

                     public String getDate_begin() {
            Date tmpDate = ((PWSRequestOIL)getCurrentRowObject()).getDate_begin();
            // Begin and end dates are optional: null gives an empty cell, and a present date is
            // shown without its time regardless of the user's setting.
            if(tmpDate != null)
                return shortDateFormat.format(tmpDate);
            return "";
        }

                      public String getDate_end() {
            Date tmpDate = ((PWSRequestOIL)getCurrentRowObject()).getDate_end();
            if(tmpDate != null)
                return shortDateFormat.format(tmpDate);
            return "";
        }

              public String getDate_answer() {
            Date tmpDate = ((PWSRequestOIL)getCurrentRowObject()).getDate_answer();
            // The null check comes first and gives an empty cell; otherwise the answer date
            // follows the same hide-time choice as the request date.
            if(tmpDate == null)
                return "";
            PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
            String result = "";
            if(user.isHideTime()) {
                result = shortDateFormat.format(((PWSRequestOIL)getCurrentRowObject()).getDate_answer());
		   } else{
                result = longDateFormat.format(((PWSRequestOIL)getCurrentRowObject()).getDate_answer());
		   }
            return result;
        }
   }
