/*
 * Checked exception for a malformed request, holding a message and optionally the underlying
 * cause.
 */
package com.cyrarex.pws;

public class InvalidDRRequestFormatException extends Exception{
    public InvalidDRRequestFormatException(String message) {
        super(message);
    }
    public InvalidDRRequestFormatException(String message,Throwable cause) {
        super(message,cause);
    }
}
