/*
 * Mutable record of one transaction's fields, filled through setters and read back through
 * getters.
 */
package com.daldevel.model;

public class TransactionInfo {
    /**
     * Boxed, while getTimestamp returns a primitive long, so reading it before setTimestamp throws
     * a NullPointerException during unboxing.
     */
    Long timestamp;
    String reference;
    String mobile;
    String status;
    String operator;
    String amount;
    String date;
    String branchName;
    String ifsc;
    String ua;
    String autoNo;

    public String getOperator() {
        return operator;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getReference() {
        return reference;
    }

    public String getMobile() {
        return mobile;
    }

    public String getStatus() {
        return status;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Takes a value and stores nothing; setIgnored2 and setIgnored3 below behave the same way.
     */
    public void setIgnored1(String ignored){

    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIgnored2(String ignored) {
    }

    public void setIgnored3(String ignored) {

    }

    /**
     * Branch name and IFSC are the bank fields that have both a setter and a getter.
     */
    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getIfsc() {
        return ifsc;
    }

    /**
     * ua and autoNo can be set but have no getter in this class, so they cannot be read back
     * through it.
     */
    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setAutoNo(String autoNo) {
        this.autoNo = autoNo;
    }
}
