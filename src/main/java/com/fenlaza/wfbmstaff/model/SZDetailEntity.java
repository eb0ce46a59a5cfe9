/*
 * Plain holder for one balance-detail row. All values are Strings stored as set. msgtype has only
 * a setter, and the other five fields have both accessors.
 */
package com.fenlaza.wfbmstaff.model;

/**
 * One row of the balance detail list; a null id marks the header row.
 */
public class SZDetailEntity {
    private String id;
    private String type;
    private String msgtype;
    private String content;
    private String date;
    /**
     * The amount is kept as text, so callers parse it before any arithmetic.
     */
    private String money;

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

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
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

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
