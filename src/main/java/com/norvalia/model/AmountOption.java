/*
 * Plain holder for one amount choice on a bill: a display label and its value, both kept as
 * strings and set one at a time through the setters.
 */
package com.norvalia.model;

/**
 * One amount option offered for a bill: its label and value.
 */
public class AmountOption {
    private String amountName;
    private String amountValue;

    public String getAmountName() {
        return amountName;
    }

    public void setAmountName(String amountName) {
        this.amountName = amountName;
    }

    public String getAmountValue() {
        return amountValue;
    }

    public void setAmountValue(String amountValue) {
        this.amountValue = amountValue;
    }
}
