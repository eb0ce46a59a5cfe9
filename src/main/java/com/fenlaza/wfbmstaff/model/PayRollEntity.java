/*
 * Plain holder for one payroll row: fourteen String fields with no computation. totalmoney and
 * workmoney are stored separately, and nothing here derives one from the other or checks that they
 * agree. storeid has a setter but no getter. Every other field has a getter and a setter, and
 * unset fields stay null.
 */
package com.fenlaza.wfbmstaff.model;

/**
 * One payroll (bill) row.
 */
public class PayRollEntity {
    private String orderid;
    private String ordersn;
    private String orderType;
    private String status;
    private String billtime;
    private String storeid;
    private String storelogo;
    private String storename;
    /**
     * Money amounts are kept as text, so callers parse them before doing any arithmetic and handle
     * null or non-numeric values.
     */
    private String totalmoney;
    private String workmoney;
    /**
     * The cycle start, predicted bill date and contract dates are independent strings, and no
     * ordering or format is enforced among them.
     */
    private String cyclestarttime;
    private String predictbilldate;
    private String contractstartdatetime;
    private String contractenddatetime;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrdersn() {
        return ordersn;
    }

    public void setOrdersn(String ordersn) {
        this.ordersn = ordersn;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBilltime() {
        return billtime;
    }

    public void setBilltime(String billtime) {
        this.billtime = billtime;
    }

    /**
     * storeid can only be set; this class offers no way to read it back.
     */
    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    public String getStorelogo() {
        return storelogo;
    }

    public void setStorelogo(String storelogo) {
        this.storelogo = storelogo;
    }

    public String getStorename() {
        return storename;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    public String getTotalmoney() {
        return totalmoney;
    }

    public void setTotalmoney(String totalmoney) {
        this.totalmoney = totalmoney;
    }

    public String getWorkmoney() {
        return workmoney;
    }

    public void setWorkmoney(String workmoney) {
        this.workmoney = workmoney;
    }

    public String getCyclestarttime() {
        return cyclestarttime;
    }

    public void setCyclestarttime(String cyclestarttime) {
        this.cyclestarttime = cyclestarttime;
    }

    public String getPredictbilldate() {
        return predictbilldate;
    }

    public void setPredictbilldate(String predictbilldate) {
        this.predictbilldate = predictbilldate;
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
