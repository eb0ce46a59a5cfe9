/*
 * Data holder for one contract's payment summary: contract id and serial number, store name, paid
 * and unpaid totals, and a statistics date. Every field is a String with a plain getter and
 * setter.
 */
package com.fenlaza.wfbmstaff.model;

public class JobPayGZSREntity {
    private String contractId;
    private String storeName;
    private String contractSn;
    /**
     * Money totals stay as text, so no parsing, arithmetic or rounding happens here; that is left
     * to callers.
     */
    private String paidTotalMoney;
    private String unPaidTotalMoney;
    /**
     * Kept as the raw string, with no date parsing or format check.
     */
    private String statisticsDate;

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getContractSn() {
        return contractSn;
    }

    public void setContractSn(String contractSn) {
        this.contractSn = contractSn;
    }

    public String getPaidTotalMoney() {
        return paidTotalMoney;
    }

    public void setPaidTotalMoney(String paidTotalMoney) {
        this.paidTotalMoney = paidTotalMoney;
    }

    public String getUnPaidTotalMoney() {
        return unPaidTotalMoney;
    }

    public void setUnPaidTotalMoney(String unPaidTotalMoney) {
        this.unPaidTotalMoney = unPaidTotalMoney;
    }

    public String getStatisticsDate() {
        return statisticsDate;
    }

    public void setStatisticsDate(String statisticsDate) {
        this.statisticsDate = statisticsDate;
    }
}
