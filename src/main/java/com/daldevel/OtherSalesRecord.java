/*
 * Holds one sale between two members as plain strings, set field by field and read by
 * OtherSaleAdapter for display. No setter checks or converts its value, so each field stays null
 * until set and the amount keeps whatever text the caller stored.
 */
package com.daldevel;

/**
 * One other sale (or purchase) between two members.
 */
public class OtherSalesRecord {
    private String orderDate;
    private String fromMemberId;
    private String fromFirmName;
    private String toMemberId;
    private String toFirmName;
    private String description;
    /**
     * Kept as text rather than a number; OtherSaleAdapter prints it directly after "Rs : ", so
     * "250.00" is shown as "Rs : 250.00".
     */
    private String amount;

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getFromMemberId() {
        return fromMemberId;
    }

    public void setFromMemberId(String fromMemberId) {
        this.fromMemberId = fromMemberId;
    }

    public String getFromFirmName() {
        return fromFirmName;
    }

    public void setFromFirmName(String fromFirmName) {
        this.fromFirmName = fromFirmName;
    }

    public String getToMemberId() {
        return toMemberId;
    }

    public void setToMemberId(String toMemberId) {
        this.toMemberId = toMemberId;
    }

    public String getToFirmName() {
        return toFirmName;
    }

    public void setToFirmName(String toFirmName) {
        this.toFirmName = toFirmName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
