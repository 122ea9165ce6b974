/*
 * Plain holder for one complaint as text: id, type, description, date, the reply given and the
 * status. Each is kept as a String exactly as set, with no parsing or checks.
 */
package com.norvalia.beans;

/**
 * One registered complaint with its reply and status.
 */
public class ComplaintItem {
    /**
     * Every field is null until its setter runs; nothing here fills in defaults.
     */
    private String id;
    private String type;
    private String description;
    private String date;
    private String reply;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
