/*
 * Plain holder for one message row: seven String fields with a getter and setter each, and no
 * logic or checks.
 */
package com.fenlaza.wfbmstaff.model;

/**
 * One message of the message lists.
 */
public class MessageEntity {
    private String id;
    private String type;
    /**
     * In the member centre's unread count, only a message status of exactly "0" counts as unread.
     */
    private String status;
    private String content;
    private String date;
    private String params;
    private String par_type;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * The getter and setter keep the underscore field name, as getPar_type and setPar_type.
     */
    public String getPar_type() {
        return par_type;
    }

    public void setPar_type(String par_type) {
        this.par_type = par_type;
    }
}
