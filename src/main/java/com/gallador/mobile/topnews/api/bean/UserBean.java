/*
 * Holds the account described by a "loginUserInfo" object. parse fills every field in one pass,
 * with "" or 0 for missing keys, and after that the fields are only read through getters.
 */
package com.gallador.mobile.topnews.api.bean;

import com.gallador.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account of a "loginUserInfo" object. TokenType "0" is an anonymous account (also the
 * one a new UserBean stands for), "1" a signed-in one.
 */
public class UserBean implements Serializable {

    private static final long serialVersionUID = -6914466376386931254L;

    private int mId;
    private String mToken;
    /**
     * Starts as "0" so that a bean built without parse reads as anonymous, never as null.
     */
    private String mTokenType = "0";
    private String mNickName;
    private String mMobile;
    private String mSignature;

    public int getId() {
        return mId;
    }

    public String getToken() {
        return mToken;
    }

    public String getTokenType() {
        return mTokenType;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getMobile() {
        return mMobile;
    }

    public String getSignature() {
        return mSignature;
    }

    public static UserBean parse(JSONObject obj) throws JSONException {
        UserBean user = new UserBean();
        user.mId = JSONUtils.getInt(obj, "Id", 0);
        user.mToken = JSONUtils.getString(obj, "Token", "");
        // A missing TokenType also falls back to "0", so an object without it is treated as
        // anonymous even when it carries a Token.
        user.mTokenType = JSONUtils.getString(obj, "TokenType", "0");
        user.mNickName = JSONUtils.getString(obj, "NickName", "");
        user.mMobile = JSONUtils.getString(obj, "Mobile", "");
        user.mSignature = JSONUtils.getString(obj, "Signature", "");
        return user;
    }
}
