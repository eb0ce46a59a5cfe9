/*
 * Holds a trading area's id and name with a selected flag that the picking screen flips, so the
 * choice lives on the same object the lists show; the flag starts false until set.
 */
package com.fenlaza.wfbmstaff.model;

/**
 * One business district (商圈) the user can pick.
 */
public class TradingAreaEntity {
    private String id;
    private String name;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
