/*
 * Single-field holder whose description is the text shown for the choice; it is null until set.
 */
package com.norvalia.beans;

/**
 * One drop-down choice shown by its description.
 */
public class DescriptionItem {
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
