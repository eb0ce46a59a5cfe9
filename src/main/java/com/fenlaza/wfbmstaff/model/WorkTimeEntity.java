/*
 * Holds one start and end time of a shop's work as text; nothing checks that the end comes after
 * the start.
 */
package com.fenlaza.wfbmstaff.model;

/**
 * One working time span of a shop.
 */
public class WorkTimeEntity {
    private String startTime;
    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
