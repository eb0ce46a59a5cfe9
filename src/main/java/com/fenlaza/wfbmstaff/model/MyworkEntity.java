/*
 * Plain holder for one signed job. It keeps two separate pairs of times, the work start and end
 * and the contract start and end, which nothing here keeps in step. All values are Strings stored
 * as set, with no validation.
 */
package com.fenlaza.wfbmstaff.model;

/**
 * One signed job in "my work".
 */
public class MyworkEntity {
    private String id;
    private String price;
    /**
     * storeId has only a setter, so callers can store it but cannot read it back through this
     * class.
     */
    private String storeId;
    private String storeLogo;
    private String storeName;
    private String startTime;
    private String endTime;
    private String workType;
    /**
     * The field and its accessors keep the spelling workCatogray; any code that maps fields by
     * name must use that exact spelling.
     */
    private String workCatogray;
    /**
     * The contract dates are independent of startTime and endTime, and no ordering between them is
     * checked.
     */
    private String contractstartdatetime;
    private String contractenddatetime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public void setStoreLogo(String storeLogo) {
        this.storeLogo = storeLogo;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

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

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public String getWorkCatogray() {
        return workCatogray;
    }

    public void setWorkCatogray(String workCatogray) {
        this.workCatogray = workCatogray;
    }

    public String getContractstartdatetime() {
        return contractstartdatetime;
    }

    public void setContractstartdatetime(String contractstartdatetime) {
        this.contractstartdatetime = contractstartdatetime;
    }

    public String getContractenddatetime() {
        return contractenddatetime;
    }

    public void setContractenddatetime(String contractenddatetime) {
        this.contractenddatetime = contractenddatetime;
    }
}
