/*
 * Int codes for an item's source: 1 thread, 2 news, 3 video.
 */
package com.gallador.mobile.topnews.config;

public class NewsSourceType {
    //    来源	//1：帖    2：新闻    3：视频
    public static final int Thread = 1;
    public static final int News = 2;
    public static final int Video = 3;
}
