/*
 * Holds one drop-down choice with two strings, a label and a description; the list that displays
 * it decides which one is shown.
 */
package com.norvalia.model;

/**
 * One choice of a drop-down list, shown by its label or description.
 */
public class DropdownItem {
    private String label;
    private String description;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
