/*
 * Holds one drop-down choice with a single name string, which is null until set.
 */
package com.norvalia.model;

/**
 * One drop-down choice shown by its name.
 */
public class OptionDetail {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
