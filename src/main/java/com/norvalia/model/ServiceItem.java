/*
 * Holds one home-screen tile: its title text and an int icon, which is 0 until setIcon is called.
 */
package com.norvalia.model;

/**
 * One tile of the home screen: its label and icon.
 */
public class ServiceItem {
    private String title;
    private int icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
