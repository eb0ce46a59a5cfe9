/*
 * Holds one day of a payroll's work record: type and status, the date and the work times, the
 * total money, timeIncreaseOrDecrease, the belate, beleaveearly and havemar values, other and
 * remarks. Every field is a String stored as given, with no parsing and no checks between the
 * start, end and total values.
 */
package com.fenlaza.wfbmstaff.model;

/**
 * One day of a payroll's work record.
 */
public class WorkRecordEntity {
    private String type;
    private String status;
    /**
     * Dates and times stay text, so comparing or sorting them needs the caller to parse them
     * first.
     */
    private String workDate;
    private String workTime;
    private String workStartTime;
    private String workEndTime;
    /**
     * Money is text as well; any arithmetic needs the caller to parse it, and null or "" is kept
     * as given.
     */
    private String totalMoney;
    /**
     * Any sign or unit is whatever the text holds; nothing here reads it.
     */
    private String timeIncreaseOrDecrease;
    private String belate;
    private String beleaveearly;
    private String havemar;
    private String other;
    /**
     * Each field is null until its setter runs.
     */
    private String remarks;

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

    public String getWorkDate() {
        return workDate;
    }

    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getWorkStartTime() {
        return workStartTime;
    }

    public void setWorkStartTime(String workStartTime) {
        this.workStartTime = workStartTime;
    }

    public String getWorkEndTime() {
        return workEndTime;
    }

    public void setWorkEndTime(String workEndTime) {
        this.workEndTime = workEndTime;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getTimeIncreaseOrDecrease() {
        return timeIncreaseOrDecrease;
    }

    public void setTimeIncreaseOrDecrease(String timeIncreaseOrDecrease) {
        this.timeIncreaseOrDecrease = timeIncreaseOrDecrease;
    }

    public String getBelate() {
        return belate;
    }

    public void setBelate(String belate) {
        this.belate = belate;
    }

    public String getBeleaveearly() {
        return beleaveearly;
    }

    public void setBeleaveearly(String beleaveearly) {
        this.beleaveearly = beleaveearly;
    }

    public String getHavemar() {
        return havemar;
    }

    public void setHavemar(String havemar) {
        this.havemar = havemar;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
