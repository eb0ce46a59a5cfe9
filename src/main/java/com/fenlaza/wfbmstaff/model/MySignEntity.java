/*
 * Plain holder for one contract entry: seven String fields with a getter and setter each, and no
 * parsing, validation or defaults, so unset fields stay null.
 */
package com.fenlaza.wfbmstaff.model;

/**
 * One contract in "my contracts".
 */
public class MySignEntity {
    private String id;
    /**
     * The contract number is kept as text and is separate from id; nothing here links the two.
     */
    private String sign_number;
    private String storeName;
    private String storeLogo;
    /**
     * The price is kept as a String, so callers format or parse it themselves.
     */
    private String price;
    private String startTime;
    private String endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSign_number() {
        return sign_number;
    }

    public void setSign_number(String sign_number) {
        this.sign_number = sign_number;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public void setStoreLogo(String storeLogo) {
        this.storeLogo = storeLogo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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
}
