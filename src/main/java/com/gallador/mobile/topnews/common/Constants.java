/*
 * Shared key strings for locally stored day/night mode and font size settings.
 */
package com.gallador.mobile.topnews.common;

public class Constants {
	//本地存储日夜间模式变量 key
	public static final String DayNightModelKey = "DayNightModelKey";
	//本地存储字号变量 key
	public static final String FontModelKey = "FontModelKey";
}
