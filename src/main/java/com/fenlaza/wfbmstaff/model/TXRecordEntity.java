/*
 * Carries one withdrawal's amount and date exactly as the text it was given, through plain getters
 * and setters with no parsing or checks.
 */
package com.fenlaza.wfbmstaff.model;

/**
 * One withdrawal record.
 */
public class TXRecordEntity {
    private String price;
    private String date;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
