/*
 * Callback for a clicked view, a view with an attached object, or a list position.
 */
package com.fenlaza.wfbmstaff.interf;

import android.view.View;

public interface ClickCallBack {
    void setClickView(View view);

    void setClickView(View view, Object obj);

    void setClickView(int position);
}
