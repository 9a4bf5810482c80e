/*
 * Int codes for how an item is shown: platform view or WebView.
 */
package com.gallador.mobile.topnews.config;

public class NewsViewType
{
	// 独立平台
	public static final int Platform = 1;
	// webview自适应
	public static final int WebView = 2;
}
