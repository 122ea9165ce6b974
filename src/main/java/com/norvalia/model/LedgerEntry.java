/*
 * Holds one row of a ledger report: transaction number and date, particulars, credit, debit and
 * balance. All are strings kept as set, so a row's figures are never checked against each other; a
 * credit of "100" and a debit of "" stay text until a caller parses them.
 */
package com.norvalia.model;

/**
 * One row of a ledger report.
 */
public class LedgerEntry {
    private String trnNo;
    private String trnDate;
    private String particulars;
    private String credit;
    private String debit;
    private String balance;

    public String getTrnNo() {
        return trnNo;
    }

    public void setTrnNo(String trnNo) {
        this.trnNo = trnNo;
    }

    public String getTrnDate() {
        return trnDate;
    }

    public void setTrnDate(String trnDate) {
        this.trnDate = trnDate;
    }

    public String getParticulars() {
        return particulars;
    }

    public void setParticulars(String particulars) {
        this.particulars = particulars;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getDebit() {
        return debit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
