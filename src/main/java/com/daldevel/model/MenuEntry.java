/*
 * Title and icon-name pair for a report menu row; the constructor's int argument is not stored.
 */
package com.daldevel.model;

public class MenuEntry {
    public String title;

    private String icon;

    public MenuEntry(int type, String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
