/*
 * Null-safe emptiness checks; a string of only spaces counts as not empty.
 */
package com.gallador.mobile.topnews.utils;

/**
 * @desc 字符串工具类
 */
public class StringUtils {

    /**
     * null或""
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
