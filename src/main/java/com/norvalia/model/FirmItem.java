/*
 * Holds one firm as offered in the firm search boxes: name, mobile number, member code, balance
 * and remark, all strings.
 */
package com.norvalia.model;

/**
 * A member's firm as offered in the firm search boxes.
 */
public class FirmItem {
    private String firmName;
    private String mobileNumber;
    private String memberCode;
    private String balance;
    private String remark;

    public String getFirmName() {
        return firmName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    /**
     * Returns the number stored by setMobileNumber; the getter and the setter use different names
     * for one field.
     */
    public String getMobile() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getRemark() {
        return remark;
    }
}
