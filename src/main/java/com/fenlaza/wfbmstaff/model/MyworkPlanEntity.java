/*
 * Plain holder for one published work plan. All values are Strings stored as set. createtime,
 * status and userID have setters only, so callers can store those three but not read them back;
 * the other fields have both accessors.
 */
package com.fenlaza.wfbmstaff.model;

/**
 * One published work plan; workcycle holds the Chinese weekday text.
 */
public class MyworkPlanEntity {
    private String id;
    private String createtime;
    private String starttime;
    private String endtime;
    private String price;
    private String status;
    private String userID;
    /**
     * This is day-name text, unlike Jobdemand's workcycle, which keeps digits, so the two cannot
     * be compared directly.
     */
    private String workcycle;
    private String worktype;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getWorkcycle() {
        return workcycle;
    }

    public void setWorkcycle(String workcycle) {
        this.workcycle = workcycle;
    }

    public String getWorktype() {
        return worktype;
    }

    public void setWorktype(String worktype) {
        this.worktype = worktype;
    }
}
