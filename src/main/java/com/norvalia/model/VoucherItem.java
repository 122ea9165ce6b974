/*
 * Plain holder of one voucher's fields, each kept exactly as the text it is set with; nothing is
 * parsed, checked or converted, so amount and voucherDate carry whatever format the caller
 * supplies.
 */
package com.norvalia.model;

/**
 * One payment voucher of the voucher report.
 */
public class VoucherItem {
    private String voucherNo;
    private String memberCode;
    private String firmName;
    /**
     * Kept as text; no date type or format is enforced here.
     */
    private String voucherDate;
    private String refNo;
    /**
     * Held as text rather than a number, so the caller must parse it before any sum or comparison;
     * a null stays null.
     */
    private String amount;
    private String remarks;

    public String getVoucherNo() {
        return voucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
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

    public String getVoucherDate() {
        return voucherDate;
    }

    public void setVoucherDate(String voucherDate) {
        this.voucherDate = voucherDate;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
