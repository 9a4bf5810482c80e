/*
 * Null-safe JSON getters: each returns the default for a null object, a missing key, or (for the
 * String and int getters) a JSON null.
 */
package com.gallador.mobile.topnews.utils;

import org.json.JSONObject;

/**
 * @desc JSON取值工具类：键不存在、为null或类型不符时返回默认值
 */
public class JSONUtils {

    public static String getString(JSONObject obj, String key, String defaultValue) {
        if (obj == null || obj.isNull(key)) {
            return defaultValue;
        }
        // Non-string values come back in text form, for example 5 becomes "5".
        return obj.optString(key, defaultValue);
    }

    public static int getInt(JSONObject obj, String key, int defaultValue) {
        if (obj == null || obj.isNull(key)) {
            return defaultValue;
        }
        // optInt also converts numeric strings, so "12" gives 12; anything else gives the default.
        return obj.optInt(key, defaultValue);
    }

    public static JSONObject getJSONObject(JSONObject obj, String key, JSONObject defaultValue) {
        if (obj == null) {
            return defaultValue;
        }
        // A key holding something other than an object also gives the default.
        JSONObject value = obj.optJSONObject(key);
        return value == null ? defaultValue : value;
    }
}
