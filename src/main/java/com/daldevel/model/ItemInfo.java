/*
 * Plain holder for six string properties of an item, each with a getter and a setter; no value is
 * checked.
 */
package com.daldevel.model;

public class ItemInfo {
    private String label;
    private String value;
    private String title;
    private String code;
    private String type;
    private String icon;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTitle(String title) {
        this.title = title;

    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Joins title and code with " - ": title "Prepaid" and code "P1" give "Prepaid - P1", and a
     * field that is unset prints as "null".
     */
    @Override
    public String toString() {
        return title + " - " + code;
    }
}
