/*
 * Describes one input of a utility bill form: its id, name and type, a length limit, and three
 * flags (the verify flag, the amount flag and a mandatory switch). Every value is stored as set,
 * and nothing here checks it.
 */
package com.norvalia.model;

/**
 * One input field of a utility bill form (UBGFL).
 */
public class FieldModel {
    private String fieldId;
    private String fieldName;
    private String fieldType;
    private int maxLength;
    private int pfFlag;
    private int amountFlag;
    private boolean mandatory;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * ISPF: 1 when the field must be filled to verify the bill.
     */
    public int getVerifyFlag() {
        return pfFlag;
    }

    /**
     * Sets the value getVerifyFlag returns; the two names refer to one field.
     */
    public void setPfFlag(int pfFlag) {
        this.pfFlag = pfFlag;
    }

    public int getAmountFlag() {
        return amountFlag;
    }

    public void setAmountFlag(int amountFlag) {
        this.amountFlag = amountFlag;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }
}
