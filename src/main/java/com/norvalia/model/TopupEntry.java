/*
 * Holds one top-up order as plain strings plus an int receipt flag, used both for orders given to
 * members and for orders received. The order fields (date, amount) and the top-up fields (date,
 * amount, by whom, wallet) are separate, so an order for 1000 topped up with 800 keeps both
 * numbers. Values are kept as set; nothing converts or checks them.
 */
package com.norvalia.model;

/**
 * One top-up order: given to a member (GetTopupList) or received (GetTopupReceiveList).
 */
public class TopupEntry {
    private String requestId;
    private String firmName;
    private String memberCode;
    private String orderDate;
    /**
     * The amount asked for in the order; getTopupAmount and getAmount return the amount actually
     * topped up instead.
     */
    private String orderAmount;
    private String paymentMethod;
    private String topupDate;
    private String topupAmount;
    private String topupBy;
    private String walletName;
    private String remarks;
    private String status;
    /**
     * 0 by default, so an entry whose setter never ran offers no receipt.
     */
    private int receiptFlag;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getFirmName() {
        return firmName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getTopupDate() {
        return topupDate;
    }

    public void setTopupDate(String topupDate) {
        this.topupDate = topupDate;
    }

    public String getTopupAmount() {
        return topupAmount;
    }

    /**
     * The amount topped up, as confirmed before a reverse.
     */
    public String getAmount() {
        // Same field as getTopupAmount, not orderAmount.
        return topupAmount;
    }

    public void setTopupAmount(String topupAmount) {
        this.topupAmount = topupAmount;
    }

    public String getTopupBy() {
        return topupBy;
    }

    public void setTopupBy(String topupBy) {
        this.topupBy = topupBy;
    }

    public String getWalletName() {
        return walletName;
    }

    public void setWalletName(String walletName) {
        this.walletName = walletName;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Not 0 when a receipt can be downloaded.
     */
    public int getReceiptFlag() {
        return receiptFlag;
    }

    public void setReceiptFlag(int receiptFlag) {
        this.receiptFlag = receiptFlag;
    }
}
