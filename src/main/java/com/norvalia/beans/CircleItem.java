/*
 * Holds a circle's id and name for the circle list; the id is an Integer, so it can be null.
 */
package com.norvalia.beans;

/**
 * One telecom circle of the circle list.
 */
public class CircleItem {
    private Integer circleId;
    private String circleName;

    public Integer getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }
}
