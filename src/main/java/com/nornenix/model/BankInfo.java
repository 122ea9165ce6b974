/*
 * Holds one bank's IIN and name from a bank list reply; toString returns only the name, so list
 * adapters and filters over these objects show and match by name, and an unnamed bank prints as
 * null.
 */
package com.nornenix.model;

/**
 * One bank of the Aadhaar Pay bank list (Method 1 reply: IIN, BankName).
 */
public class BankInfo {
    private long bankIin;
    private String bankName;

    public long getBankIin() {
        return bankIin;
    }

    public void setBankIin(long bankIin) {
        this.bankIin = bankIin;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * The bank list shows and filters by name.
     */
    @Override
    public String toString() {
        return bankName;
    }
}
