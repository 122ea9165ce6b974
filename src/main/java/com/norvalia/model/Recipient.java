/*
 * Holds either a number pattern (id and name) or a recipient group (id and name); the two pairs
 * are separate fields, and one object may fill either pair.
 */
package com.norvalia.model;

/**
 * A number pattern or a recipient group of the user.
 */
public class Recipient {
    private String patternId;
    private String patternName;
    private String groupId;
    private String groupName;

    public void setPatternId(String patternId) {
        this.patternId = patternId;
    }

    public void setPatternName(String patternName) {
        this.patternName = patternName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
