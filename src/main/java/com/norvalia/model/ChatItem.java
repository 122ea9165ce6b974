/*
 * Holds the text of one chat message and its mobile number; both fields can only be written here.
 */
package com.norvalia.model;

/**
 * One chat message and the mobile number it belongs to.
 */
public class ChatItem {
    private String mobile;
    private String text;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setText(String text) {
        this.text = text;
    }
}
