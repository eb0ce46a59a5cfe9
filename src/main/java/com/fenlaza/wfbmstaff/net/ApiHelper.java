/*
 * Collects the server URL constants, keeps the session token and user id in static fields, and
 * reads the status block of server JSON replies. setTokenAndUserId has to run before
 * getParamMapWithToken, or the map carries null values; clear returns both fields to null.
 * parseResponseStatus and parseResponse turn status.succeed into a success flag paired with an
 * error message.
 */
package com.fenlaza.wfbmstaff.net;

import android.content.Context;
import android.text.TextUtils;

import com.fenlaza.wfbmstaff.util.TwoTuple;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiHelper {

    public static final String BASE_URL = "http://203.0.113.10:8091/App/";
    public static final String BASE_IMG_URL = "http://203.0.113.10:8091/Uploads/";
    public static final String URL_WECHAT_PAY_UNIFIEDORDER = "https://api.mch.weixin.qq.com/pay/unifiedorder";
    public static final String URL_USER_PROTOCOL = BASE_URL+"Static/agreement";
    public static final String URL_ABOUT_US = BASE_URL+"Static/about";
    public static final String URL_CONTACT_US = BASE_URL+"Static/contact";
    public static final String URL_BUSINESS_COOPERATION = BASE_URL+"Static/cooperate";
    public static final String URL_PRIVACY_PROTECTION = BASE_URL+"Static/privacy";
    public static final String URL_EXCEPTION_CLAUSE = BASE_URL+"Static/clause";
    public static final String URL_SIGNATURE_CONTRACT = BASE_URL+"Static/signing";


    /**
     * These are static, so one token and user id are shared by the whole process; they are null
     * before login and after clear.
     */
    private static String mToken;
    private static String mUserId;

    public static void setTokenAndUserId(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public static void clear() {
        mToken = null;
        mUserId = null;
    }

    public static Map<String, String> getParamMapWithToken() {

        return getParamMapWithToken(false);
    }

    /**
     * With isExcludeUserId true only the "token" key is added. HashMap allows null values, so
     * before login the map holds "token" mapped to null.
     */
    public static Map<String, String> getParamMapWithToken(boolean isExcludeUserId) {

        Map<String, String> pm = new HashMap<>();

        if (!isExcludeUserId) {
            pm.put("user_id", mUserId);
        }

        pm.put("token", mToken);
        return pm;
    }

    /**
     * Plain concatenation: "User/login" becomes BASE_URL followed by "User/login", and a leading
     * slash would give a double slash.
     */
    public static String getAbsoluteUrl(String url) {
        return BASE_URL + url;
    }

    /**
     * Returns relativeUrl unchanged, without adding BASE_IMG_URL; null or empty input gives "".
     */
    public static String getImageUrl(String relativeUrl){
        return 	TextUtils.isEmpty(relativeUrl) ? "" : relativeUrl;
    }

    /**
     * {"status":{"succeed":1}} gives (true, null) and {"status":{"succeed":0,"error_desc":"x"}}
     * gives (false, "x"). A missing status or succeed key gives (false, the exception message).
     */
    public static TwoTuple<Boolean, String> parseResponseStatus(
            JSONObject response) {

        try {
            JSONObject status = response.getJSONObject("status");
            int succeed = status.getInt("succeed");
            if (succeed == 1) {
                return TwoTuple.tuple(true, null);
            }

            // Using get().toString() accepts a description that is not a string, such as a number.
            String errorDesc = status.get("error_desc").toString();
            return TwoTuple.tuple(false, errorDesc);

        } catch (JSONException e) {
            return TwoTuple.tuple(false, e.getMessage());
        }
    }

    /**
     * Same results as parseResponseStatus, except a failed reply without error_code returns the
     * exception message instead of error_desc.
     */
    public static TwoTuple<Boolean, String> parseResponse(JSONObject response,
                                                          Context context) {
        JSONObject status;

        try {

            status = response.getJSONObject("status");

            int succeed = status.getInt("succeed");

            if (succeed == 1) {
                return TwoTuple.tuple(true, null);
            }

            // error_code must be present, otherwise the JSONException path is taken
            String errorCode = status.getString("error_code");

            String errorDesc = status.get("error_desc").toString();

            return TwoTuple.tuple(false, errorDesc);

        } catch (JSONException e) {
            return TwoTuple.tuple(false, e.getMessage());
        }
    }
}
