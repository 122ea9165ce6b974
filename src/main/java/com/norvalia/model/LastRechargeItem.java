/*
 * Holds one of the user's recent recharges as plain strings: transaction number and date, service,
 * customer number, amount, status and operator id. Values are kept exactly as set, so whoever sums
 * or sorts by amount or date must parse them first.
 */
package com.norvalia.model;

/**
 * One of the user's last recharges.
 */
public class LastRechargeItem {
    private String transactionNo;
    private String transactionDate;
    private String serviceName;
    private String serviceId;
    private String serviceType;
    private String customerNo;
    /**
     * The amount is text, for example "199"; compare amounts only after parsing them, since as
     * strings "50" sorts after "199".
     */
    private String amount;
    private String status;
    /**
     * A separate field from status: setStatusText never changes what getStatus returns.
     */
    private String statusText;
    /**
     * The operator id is distinct from serviceId; each has its own setter.
     */
    private String operatorId;

    public String getTransactionNo() {
        return transactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }
}
