/*
 * Holds one member's outstanding figures as strings: refill, received, debit, outstanding, other
 * sale and three balances, plus member id, code, firm and mobile. Several setters write the same
 * field under different names, so whichever parser fills the object, the getters return the last
 * value written.
 */
package com.norvalia.model;

/**
 * One member's outstanding figures (GetMemberOutstanding), also cached in the sale report table.
 * BAL is the balance of the wallet asked for (getBalance), BALANCE the main balance
 * (getMainBalance).
 */
public class SaleReportItem {
    private String memberId;
    private String memberCode;
    private String firmName;
    private String refill;
    private String received;
    private String debit;
    /**
     * The outstanding amount is stored as given; it is not computed here from refill, received and
     * debit.
     */
    private String outstanding;
    private String otherSale;
    /**
     * The wallet balance behind getBalance; only setBal writes it.
     */
    private String bal;
    /**
     * The main balance is a separate field from bal, so the two wallets' figures never overwrite
     * each other.
     */
    private String mainBalance;
    private String dmrBalance;
    private String mobileNo;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public String getFirmName() {
        return firmName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public String getRefill() {
        return refill;
    }

    public void setRefill(String refill) {
        this.refill = refill;
    }

    public String getReceived() {
        return received;
    }

    public void setReceived(String received) {
        this.received = received;
    }

    public String getDebit() {
        return debit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public String getOutstanding() {
        return outstanding;
    }

    public void setOutstanding(String outstanding) {
        this.outstanding = outstanding;
    }

    public String getOtherSale() {
        return otherSale;
    }

    public void setOtherSale(String otherSale) {
        this.otherSale = otherSale;
    }

    public String getBalance() {
        return bal;
    }

    /**
     * Sets what getBalance returns; the setter and getter names differ.
     */
    public void setBal(String bal) {
        this.bal = bal;
    }

    public String getMainBalance() {
        return mainBalance;
    }

    public void setMainBalance(String mainBalance) {
        this.mainBalance = mainBalance;
    }

    public String getDmrBalance() {
        return dmrBalance;
    }

    public void setDmrBalance(String dmrBalance) {
        this.dmrBalance = dmrBalance;
    }

    /**
     * Same field as setDmrBalance, so the later call wins: setDmrBalance("10") followed by
     * setDmrBal("20") leaves getDmrBalance() at "20".
     */
    public void setDmrBal(String dmrBalance) {
        this.dmrBalance = dmrBalance;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNumber(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    /**
     * Same field as setMobileNumber; getMobileNo returns whichever of the two ran last.
     */
    public void setMobile(String mobileNo) {
        this.mobileNo = mobileNo;
    }
}
