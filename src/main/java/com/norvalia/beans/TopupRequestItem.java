/*
 * Plain holder for one pending top-up request: order details, the requesting member's firm and
 * code, payment and bank details, discount figures and the wallet. Every value, amounts and
 * percentages included, is a String with no parsing or validation, and every field is null until
 * its setter is called.
 */
package com.norvalia.beans;

/**
 * One pending top-up request that the parent can accept or reject.
 */
public class TopupRequestItem {
    private String orderId;
    private String orderDate;
    /**
     * orderAmount and topupAmount are separate fields, and nothing in this class relates them to
     * each other or to the discount figures.
     */
    private String orderAmount;
    private String topupAmount;
    private String firmName;
    private String memberCode;
    private String bankName;
    private String paymentMode;
    /**
     * The discount percent and discount amount are stored independently; neither is computed from
     * the other here.
     */
    private String discountPercent;
    private String discountAmount;
    /**
     * walletType and walletName are also independent: setting one does not fill the other.
     */
    private String walletType;
    private String walletName;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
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

    public String getTopupAmount() {
        return topupAmount;
    }

    public void setTopupAmount(String topupAmount) {
        this.topupAmount = topupAmount;
    }

    public String getFirmName() {
        return firmName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(String discountPercent) {
        this.discountPercent = discountPercent;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getWalletType() {
        return walletType;
    }

    public void setWalletType(String walletType) {
        this.walletType = walletType;
    }

    public String getWalletName() {
        return walletName;
    }

    public void setWalletName(String walletName) {
        this.walletName = walletName;
    }
}
