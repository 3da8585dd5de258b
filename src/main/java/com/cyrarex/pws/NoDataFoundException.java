/*
 * Checked exception with no message or cause; only a no-argument constructor exists.
 */
package com.cyrarex.pws;

public class NoDataFoundException extends Exception{

    public NoDataFoundException(){
        super();
    }
}
