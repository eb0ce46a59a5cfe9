/*
 * Callback that hands the Dialog that raised an event to the listener.
 */
package com.fenlaza.wfbmstaff.interf;

import android.app.Dialog;

public interface DialogClickCallBack {
    void dialogEvent(Dialog dialog);
}
