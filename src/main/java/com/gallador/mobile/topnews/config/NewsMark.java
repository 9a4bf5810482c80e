/*
 * Int codes labelling the kind of a news item: 0 to 8 for content kinds from general to video, and
 * 100 to 102 for advertisement styles, either plain or combined with a thread or other content.
 */
package com.gallador.mobile.topnews.config;

public class NewsMark {

    //普通咨询   0
    public static final int General = 0;
    //推荐咨询   1
    public static final int Recommend = 1;
    //热点咨询   2
    public static final int Hot = 2;
    //精选   3
    public static final int Choice = 3;
    //头条   4
    public static final int Top = 4;
    //话题   5
    public static final int Topic = 5;
    //百科   6
    public static final int Baike = 6;
    //全部图片   7
    public static final int Pic = 7;
    //热点视频  /视频栏目 8
    public static final int Video = 8;
    //广告样式    100
    public static final int Adv = 100;
    //广告+线程   101
    public static final int AdvThread = 101;
    //广告+其他  102
    public static final int AdvOther = 102;
}
