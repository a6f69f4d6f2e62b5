/*
 * Response bean that adds an integer validity period to BaseResponse; the period stays 0 until
 * setValidityPeriod is called.
 */
package com.allelin.domesticservice4.serverbean;

public class RegisterVerifyingCode extends BaseResponse {
    private int validityPeriod;

    public RegisterVerifyingCode() {
    }

    public RegisterVerifyingCode(String reason) {
        super(reason);
    }

    public int getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(int validityPeriod) {
        this.validityPeriod = validityPeriod;
    }
}
