/*
 * Generic callback that receives either an OkHttp request failure or a typed response, each tagged
 * with an int id.
 */
package com.fenlaza.wfbmstaff.net;

import com.squareup.okhttp.Request;

public interface ResultCallback<T>
{
    void onError(Request request, Exception e, int id);

    void onResponse(T response,int id);


}
