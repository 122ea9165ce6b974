/*
 * Pairs one bank's IIN with its name; toString gives just the name, so a list or filter built on
 * these items displays and matches names, and null appears when no name was set.
 */
package com.nornenix.model;

/**
 * One bank of the AEPS bank list (Method 1 reply: IIN, BankName).
 */
public class BankItem {
    private long iin;
    private String bankName;

    public long getIin() {
        return iin;
    }

    public void setIin(long iin) {
        this.iin = iin;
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
