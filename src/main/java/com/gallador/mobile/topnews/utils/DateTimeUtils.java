/*
 * Turns a "yyyy-MM-dd HH:mm:ss" time into a relative label, using whole units cut down by integer
 * division, and gives back unparsable input unchanged.
 */
package com.gallador.mobile.topnews.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @desc 时间显示工具类
 */
public class DateTimeUtils {

    /**
     * "yyyy-MM-dd HH:mm:ss"格式的时间距现在多久：刚刚、N分钟前、N小时前、N天前（7天内），更早的显示日期；
     * 无法解析时原样返回
     */
    public static String getDateDiff(String time) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
        } catch (ParseException e) {
            return time;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        long minute = 60 * 1000L;
        long hour = 60 * minute;
        long day = 24 * hour;
        // A time in the future gives a negative diff, which also falls here as "刚刚".
        if (diff < minute) {
            return "刚刚";
        } else if (diff < hour) {
            return diff / minute + "分钟前";
        } else if (diff < day) {
            // Example: 2.5 hours ago gives 9,000,000 / 3,600,000 = 2, so "2小时前".
            return diff / hour + "小时前";
        } else if (diff < 7 * day) {
            return diff / day + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
