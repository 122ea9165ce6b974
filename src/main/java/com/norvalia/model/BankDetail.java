/*
 * Plain holder for one bank account a top-up can be paid into: its id, bank name and account
 * number, all strings and null until their setters run.
 */
package com.norvalia.model;

/**
 * A bank account the top-up can be paid into.
 */
public class BankDetail {
    private String bankId;
    private String bankName;
    private String accountNo;

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }
}
