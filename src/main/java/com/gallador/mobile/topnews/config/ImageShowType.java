/*
 * Int codes for image display size; note that Middle is 2 and Big is 1.
 */
package com.gallador.mobile.topnews.config;

public class ImageShowType {
    //小图显示
    public static final int Small = 0;
    //中图显示
    public static final int Middle = 2;
    //大图显示
    public static final int Big = 1;
}
