/*
 * Plain holder for one shop job demand. Every value is kept as a String exactly as set, with a
 * getter and setter per field and no validation or conversion, so callers parse the times, price,
 * cycle and head count themselves.
 */
package com.fenlaza.wfbmstaff.model;

/**
 * One job demand of a shop; times are "HH:mm:ss", workcycle the raw weekday digits.
 */
public class Jobdemand {
    private String worktype;
    private String workstarttime;
    private String workendtime;
    private String price;
    /**
     * The weekday digits are stored exactly as received and are not turned into day names here.
     */
    private String workcycle;
    private String worktimetype;
    /**
     * The needed head count is kept as text, so callers must parse it and cope with non-numeric
     * values.
     */
    private String neednum;

    public String getWorktype() {
        return worktype;
    }

    public void setWorktype(String worktype) {
        this.worktype = worktype;
    }

    public String getWorkstarttime() {
        return workstarttime;
    }

    public void setWorkstarttime(String workstarttime) {
        this.workstarttime = workstarttime;
    }

    public String getWorkendtime() {
        return workendtime;
    }

    public void setWorkendtime(String workendtime) {
        this.workendtime = workendtime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getWorkcycle() {
        return workcycle;
    }

    public void setWorkcycle(String workcycle) {
        this.workcycle = workcycle;
    }

    public String getWorktimetype() {
        return worktimetype;
    }

    public void setWorktimetype(String worktimetype) {
        this.worktimetype = worktimetype;
    }

    public String getNeednum() {
        return neednum;
    }

    public void setNeednum(String neednum) {
        this.neednum = neednum;
    }
}
