package com.cyrarex.pws.decorator;

import org.displaytag.decorator.TotalTableDecorator;

/**
 * A custom {@link org.displaytag.decorator.TotalTableDecorator} which omits the grand total row.
 */
public class NoGrandTotalDecorator extends TotalTableDecorator
{
    /**
     *
     * @see org.displaytag.decorator.TotalTableDecorator#createTotalRow(boolean)
     */
    @Override
    protected String createTotalRow( boolean grandTotal )
    {
        // The parent still builds subtotal rows. The grand total row becomes an empty string, so
        // nothing is written for it.
        if ( !grandTotal )
        {
            return super.createTotalRow( grandTotal );
        }

        return "";
           
    }
}
