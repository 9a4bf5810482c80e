/*
 * Int codes for news item types: 10 to 14 for topic, news, content, video and picture, 21 and 22
 * for thread-related kinds, 31 for Baike, and 100 to 102 for ad styles.
 */
package com.gallador.mobile.topnews.config;

public class NewsType {

    public static final int Topic = 10;
    public static final int News = 11;
    public static final int Content = 12;
    public static final int Video = 13;
    public static final int Pic = 14;
    //    21 话题 ： 帖子话题
    public static final int TopicVoice = 21;
    public static final int Thread = 22;

    //广告样式  100
    public static final int AD = 100;
    //广告+新闻 101
    public static final int AD_News = 101;
    //广告+ 下载  102
    public static final int AD_download = 102;
    //百科  31
    public static final int Baike = 31;


}
