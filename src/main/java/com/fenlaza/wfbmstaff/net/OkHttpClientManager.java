/*
 * Builds a form-encoded or multipart POST body from the caller's parameters and runs it on one
 * shared OkHttp client off the main thread. It then posts the reply text or the IOException
 * through a main-thread Handler to the ResultCallback, together with the caller's id. Both body
 * builders pass their parameters through withToken first, so each request gets the same filtering
 * and token handling.
 */
package com.fenlaza.wfbmstaff.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenlaza.wfbmstaff.util.MainConfig;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asynchronous form and multipart POSTs. Null values are left out, the logged-in user's token is
 * added when the caller sent none, and the reply body (a String) or the failure reaches the
 * callback on the main thread together with the caller's id.
 */
public class OkHttpClientManager {

    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so every callback runs on the UI thread and screens can update
     * views in it directly.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static class Param {
        public String key;
        public String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Varargs form: the pairs go into an insertion-ordered map, so a repeated key keeps its last
     * value; for example ("a","1") then ("a","2") sends a=2 once.
     */
    public static void postAsyn(String url, ResultCallback callback, int id, Param... params) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Param p : params) {
            map.put(p.key, p.value);
        }
        postAsyn(url, callback, id, map);
    }

    public static void postAsyn(String url, ResultCallback callback, int id,
            Map<String, String> params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Map.Entry<String, String> e : withToken(params).entrySet()) {
            builder.add(e.getKey(), e.getValue());
        }
        enqueue(url, builder.build(), callback, id);
    }

    /**
     * Multipart upload: the file goes in the part named fileKey, params as text parts.
     */
    public static void postAsyn(String url, ResultCallback callback, File file, String fileKey,
            int id, Map<String, String> params) throws IOException {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Map.Entry<String, String> e : withToken(params).entrySet()) {
            builder.addFormDataPart(e.getKey(), e.getValue());
        }
        // The file part is added after the text parts, sent as a generic binary stream and named
        // by the file's own name.
        builder.addFormDataPart(fileKey, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        enqueue(url, builder.build(), callback, id);
    }

    /**
     * Returns a new map and leaves the caller's untouched: entries with a null key or value are
     * dropped, and the stored login token is added only when no token key is left. Example:
     * {id:"5", worktype:null} with a stored token "t" gives {id:"5", token:"t"}.
     */
    private static Map<String, String> withToken(Map<String, String> params) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                map.put(e.getKey(), e.getValue());
            }
        }
        // A caller's own token wins; an empty or null stored token adds nothing, so the request
        // goes out without one.
        if (!map.containsKey("token") && !TextUtils.isEmpty(MainConfig.USER_TOCKEN)) {
            map.put("token", MainConfig.USER_TOCKEN);
        }
        return map;
    }

    private static void enqueue(String url, RequestBody body, final ResultCallback callback,
            final int id) {
        Request request = new Request.Builder().url(url).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(request, e, id);
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                final String body;
                try {
                    // Reads the whole body as text on the background thread; OkHttp calls
                    // onResponse for any HTTP reply, so error statuses still reach the caller as
                    // body text.
                    body = response.body().string();
                } catch (IOException e) {
                    // A failed read takes the same path as a network failure, so the caller gets
                    // onError instead of onResponse.
                    onFailure(response.request(), e);
                    return;
                }
                handler.post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        callback.onResponse(body, id);
                    }
                });
            }
        });
    }
}
