/*
 * Rebuilds the signed-in user from the account JSON cached in the app's preferences. It returns an
 * empty UserBean when nothing is cached or the text cannot be parsed, so callers never get null.
 */
package com.gallador.mobile.topnews.utils;

import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.api.bean.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 用户信息工具类
 */
public class UserStatusUtil {

    /*返回用户信息对象*/
    public static UserBean getUser() {
        UserBean mUser = null;
        // 获取用户缓存信息
        String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
        // An empty cache skips parsing.
        if (StringUtils.isNotEmpty(userStr)) {
            try {
                JSONObject response = new JSONObject(userStr);
                mUser = UserBean.parse(response);
            } catch (JSONException e1) {
                mUser = null;
                e1.printStackTrace();
            }
        }
        // A null result from UserBean.parse also ends up here.
        if (mUser == null) {
            mUser = new UserBean();
        }
        return mUser;
    }
}
