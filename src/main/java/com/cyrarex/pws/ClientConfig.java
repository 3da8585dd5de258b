/*
 * Holds one client's decimal places for prices, amounts and costs, fixed at construction, and
 * turns each count into a number pattern string with that many zero digits after the point.
 */
package com.cyrarex.pws;

public class ClientConfig {
    private int priceDecimalCount;
    private int amountDecimalCount;
    private int costDecimalCount;

    public ClientConfig(int priceDecimalCount, int amountDecimalCount, int costDecimalCount) {
        this.priceDecimalCount = priceDecimalCount;
        this.amountDecimalCount = amountDecimalCount;
        this.costDecimalCount = costDecimalCount;
    }

    public int getPriceDecimalCount() {
        return priceDecimalCount;
    }

    public int getAmountDecimalCount() {
        return amountDecimalCount;
    }

    public int getCostDecimalCount() {
        return costDecimalCount;
    }

    /**
     * Only 0, 2 and 3 get their own pattern; any other count, such as 1 or 5, falls back to
     * "0.00".
     */
    public String getAmountNumberPattern() {
        if (amountDecimalCount==0){
            return "0";
        }else if(amountDecimalCount==2){
            return "0.00";
        }else if(amountDecimalCount==3){
            return "0.000";
        }
        return "0.00";
    }

    /**
     * Same mapping as for amounts, but it also accepts 4, so a price count of 4 yields "0.0000".
     * Any count outside 0, 2, 3 and 4 gives "0.00".
     */
    public String getPriceNumberPattern() {
        if (priceDecimalCount==0){
            return "0";
        }else if(priceDecimalCount==2){
            return "0.00";
        }else if(priceDecimalCount==3){
            return "0.000";
        }else if(priceDecimalCount==4){
            return "0.0000";
        }

        return "0.00";
    }

    public String getCostNumberPattern() {
        if (costDecimalCount==0){
            return "0";
        }else if(costDecimalCount==2){
            return "0.00";
        }else if(costDecimalCount==3){
            return "0.000";
        }
        return "0.00";
    }

}
