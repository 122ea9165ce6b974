/*
 * Holds one transaction with its receipt: id, date, customer mobile, number and name, bill number,
 * amount, service name, status and receipt name. All are strings stored as set, with one getter
 * and one setter per field under matching names.
 */
package com.norvalia.model;

/**
 * One transaction with its receipt.
 */
public class TransactionReport {
    private String trnId;
    private String trnDate;
    /**
     * The customer mobile and customer number are separate fields and may differ.
     */
    private String customerMobile;
    private String customerNo;
    private String customerName;
    private String billNo;
    /**
     * The amount is text, for example "120.50"; parse it before summing, since strings
     * concatenate.
     */
    private String amount;
    private String serviceName;
    /**
     * The status is kept as the text that was set; no code is mapped to it here.
     */
    private String status;
    /**
     * The receipt name is kept as given; nothing here turns it into a path.
     */
    private String receiptName;

    public String getTrnId() {
        return trnId;
    }

    public void setTrnId(String trnId) {
        this.trnId = trnId;
    }

    public String getTrnDate() {
        return trnDate;
    }

    public void setTrnDate(String trnDate) {
        this.trnDate = trnDate;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReceiptName() {
        return receiptName;
    }

    public void setReceiptName(String receiptName) {
        this.receiptName = receiptName;
    }
}
