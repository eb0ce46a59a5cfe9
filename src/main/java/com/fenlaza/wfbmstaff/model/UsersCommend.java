/*
 * Data holder for one evaluation entry: a type, text content, the fields workattitude,
 * technicalskill and followtreaty, a creation time, and a store name and logo. Every field is a
 * String with a plain getter and setter.
 */
package com.fenlaza.wfbmstaff.model;

public class UsersCommend {
    private String pjtype ;
    private String content ;
    private String workattitude ;
    private String technicalskill ;
    private String followtreaty ;
    /**
     * Stored as the raw string, with no date parsing or format check.
     */
    private String createtime ;
    private String storename ;
    /**
     * Stored exactly as given; no base image URL is added here.
     */
    private String storelogo ;

    public String getPjtype() {
        return pjtype;
    }

    public void setPjtype(String pjtype) {
        this.pjtype = pjtype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWorkattitude() {
        return workattitude;
    }

    public void setWorkattitude(String workattitude) {
        this.workattitude = workattitude;
    }

    public String getTechnicalskill() {
        return technicalskill;
    }

    public void setTechnicalskill(String technicalskill) {
        this.technicalskill = technicalskill;
    }

    public String getFollowtreaty() {
        return followtreaty;
    }

    public void setFollowtreaty(String followtreaty) {
        this.followtreaty = followtreaty;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getStorename() {
        return storename;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    public String getStorelogo() {
        return storelogo;
    }

    public void setStorelogo(String storelogo) {
        this.storelogo = storelogo;
    }
}
