/*
 * Holds one drop-down choice with a name and a description; the list that shows it decides which
 * string is displayed.
 */
package com.norvalia.model;

/**
 * One drop-down choice, shown by its name or its description.
 */
public class OptionItem {
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
