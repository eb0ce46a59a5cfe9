/*
 * Mutable holder for one shop row in the job lists, filled field by field through setters: the
 * shop's id, logo, name and address, its worktype and price, its rating and coordinates, its work
 * time spans, and the agree, haveget, dispositionid and workstaus texts. Most values are kept as
 * the text they were given; only stars, the two coordinates and the checked flag are typed.
 */
package com.fenlaza.wfbmstaff.model;

import java.util.ArrayList;

/**
 * One shop in the job lists (home, applied/invited, matching).
 */
public class WorkEntity {
    private String price;
    /**
     * Rating as a whole number; it is 0 until set.
     */
    private int stars;
    private String storeid;
    private String storelogo;
    private String storename;
    private String worktype;
    /**
     * Kept as doubles, so an unset value reads as 0.0 rather than null, unlike the text fields.
     */
    private double laty;
    private double lngx;
    /**
     * Text as given; it is not worked out here from the two coordinates.
     */
    private String distance;
    private String address;
    /**
     * The getter returns and the setter stores this same ArrayList, so a caller's later changes to
     * it show here; it is null until set.
     */
    private ArrayList<WorkTimeEntity> time_list;
    private String dispositionid;
    /**
     * Text values with no checks, so any string or null is stored as passed.
     */
    private String agree;
    private String haveget;
    private String userid;
    private String workstaus;
    /**
     * Screen state only, false until set; nothing here ties it to the other fields.
     */
    private boolean checked;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public String getStoreid() {
        return storeid;
    }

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

    public String getWorktype() {
        return worktype;
    }

    public void setWorktype(String worktype) {
        this.worktype = worktype;
    }

    public double getLaty() {
        return laty;
    }

    public void setLaty(double laty) {
        this.laty = laty;
    }

    public double getLngx() {
        return lngx;
    }

    public void setLngx(double lngx) {
        this.lngx = lngx;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public ArrayList<WorkTimeEntity> getTime_list() {
        return time_list;
    }

    public void setTime_list(ArrayList<WorkTimeEntity> time_list) {
        this.time_list = time_list;
    }

    public String getDispositionid() {
        return dispositionid;
    }

    public void setDispositionid(String dispositionid) {
        this.dispositionid = dispositionid;
    }

    public String getAgree() {
        return agree;
    }

    public void setAgree(String agree) {
        this.agree = agree;
    }

    public String getHaveget() {
        return haveget;
    }

    public void setHaveget(String haveget) {
        this.haveget = haveget;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getWorkstaus() {
        return workstaus;
    }

    public void setWorkstaus(String workstaus) {
        this.workstaus = workstaus;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
