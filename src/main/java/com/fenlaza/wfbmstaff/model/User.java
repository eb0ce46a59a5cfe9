/*
 * Holds an account's id, name, token, optional password and two profile-completion flags, and is
 * Serializable so the whole object can go through Java serialization. The static parse builds one
 * from a login-style JSON object and returns null when any required key is missing or has the
 * wrong type.
 */
package com.fenlaza.wfbmstaff.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {


    private String mId;
    private String mAccount;
    private String mToken;
    /**
     * Neither the constructor nor parse sets this, so it stays null until setPassword is called.
     */
    private String mPassword;


    private boolean mIsCompletePersonal;
    private boolean mIsCompleteResume;

    public User(String id, String account, String token) {
        mId = id;
        mAccount = account;
        mToken = token;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getId() {
        return mId;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getToken() {
        return mToken;
    }

    public void setIsCompletePersonal(boolean isCompletePersonal) {
        mIsCompletePersonal = isCompletePersonal;
    }

    public void setIsCompleteResume(boolean isCompleteResume) {
        mIsCompleteResume = isCompleteResume;
    }

    public boolean isCompletePersonal() {
        return mIsCompletePersonal;
    }

    public boolean isCompleteResume() {
        return mIsCompleteResume;
    }

    /**
     * For {"user_id":"7","user_name":"a","token":"t","isCompletePersonal":1,"isCompleteResume":0}
     * this gives personal true and resume false. Any missing key throws JSONException and the
     * method returns null, so callers must check for null.
     */
    public static User parse(JSONObject response) {

        try {
            User user = new User(response.getString("user_id"),
                    response.getString("user_name"), response.getString("token"));

            // Only the value 1 counts as complete; 0, 2 or -1 all give false.
            user.setIsCompletePersonal(response.getInt("isCompletePersonal") == 1);

            user.setIsCompleteResume(response.getInt("isCompleteResume") == 1);

            return user;
        } catch (JSONException ex) {
            return null;
        }
    }
}
