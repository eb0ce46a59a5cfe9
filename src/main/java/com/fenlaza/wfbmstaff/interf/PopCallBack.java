/*
 * Callback that reports which index the user picked from a popup.
 */
package com.fenlaza.wfbmstaff.interf;

public interface PopCallBack {
    void selectIndex(int index);
}
