/*
 * Holds a plan's amount and description as plain Strings; the amount stays text, so no numeric
 * parsing or rounding happens here.
 */
package com.norvalia.beans;

/**
 * One R-offer or plan: its amount and description.
 */
public class PlanItem {
    private String amount;
    private String description;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
