/*
 * Holds one drop-down choice with a single description string, which is null until set.
 */
package com.norvalia.model;

/**
 * One drop-down choice shown by its description.
 */
public class ItemDetail {
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
