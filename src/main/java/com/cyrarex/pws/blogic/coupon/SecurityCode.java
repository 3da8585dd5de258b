package com.cyrarex.pws.blogic.coupon;

/**
 * One-time security code: the number reserved for the client and the code the user typed for it.
 */
public class SecurityCode {

    /**
     * Fixed at construction with no setter; code stays null until setCode.
     */
    private int numberCode;
    private String code;

    public SecurityCode(int numberCode) {
        this.numberCode = numberCode;
    }

    public int getNumberCode() {
        return numberCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
