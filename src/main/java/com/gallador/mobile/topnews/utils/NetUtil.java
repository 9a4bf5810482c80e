/*
 * Static helpers that read the active network from the system ConnectivityManager and report
 * whether one exists, whether it is Wi-Fi, or a 0/1/2 code. A last helper classifies raw type and
 * subtype numbers passed in by the caller. No state is kept between calls, so each call asks the
 * system afresh.
 */
package com.gallador.mobile.topnews.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * @desc 检测网络类
 * 
 **/
public class NetUtil {

    /**
     * @desc 检测WIFI
     * @param context
     * @return
     */
    public static boolean isWIFIConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // This literal stays in place only if the call below throws, for example when
        // getActiveNetworkInfo returned null because no network is active.
        String typeNameText = "null";
        // A null activeNetworkInfo makes getTypeName throw, and the empty catch absorbs it so the
        // method can still return false.
        try {
            typeNameText = activeNetworkInfo.getTypeName().toLowerCase();
        } catch (Exception e) {
        }

        // Compares references, not text, so this is false only when typeNameText still holds the
        // initial literal, meaning the try block threw; then false is returned without touching
        // activeNetworkInfo.
        if (typeNameText != "null") {
            return activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        } else {
            return false;
        }

    }

    /**
     * @desc 检测网络是否联接
     * @param context
     * @return
     */
    public static boolean isNetworkConnect(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network yields null; both that case and an unavailable network fall through to
        // false.
        if (info != null) {

            // 判断当前网络是否已经连接
            if (info.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @desc 检测网络是否联接
     * @param context
     * @return 0 无网络，1 WIFI，2 其他网络
     */
    public static int isNetworkConnectInfo(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Codes: a null or unavailable network gives 0, Wi-Fi gives 1, and any other available
        // type, such as mobile, gives 2.
        if (info == null) {
            return 0;
        } else {
            if (!info.isAvailable()) {
                return 0;
            } else {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 1;
                } else {
                    return 2;
                }

            }
        }
    }

    @SuppressLint("ParserError")
	public static boolean GetConnectionNetWorkIsMobile(int sysNetworkType, int sysNetworkSubType) {
		boolean isMobile = false;

		// The result rests on the network type alone: TYPE_WIFI and any other non-mobile type give
		// false, and TYPE_MOBILE gives true.
		if (sysNetworkType != ConnectivityManager.TYPE_WIFI) {
			if (sysNetworkType == ConnectivityManager.TYPE_MOBILE) {
				// No case ends with break, so each one falls through to default and every subtype,
				// listed or not, leaves isMobile true; for example TYPE_MOBILE with subtype HSPA
				// and TYPE_MOBILE with an unknown subtype both return true.
				switch (sysNetworkSubType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
					isMobile = true;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					isMobile = true;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					isMobile = true;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					isMobile = true;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					isMobile = true;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					isMobile = true;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					isMobile = true;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					isMobile = true;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					isMobile = true;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					isMobile = true;
				default:
					isMobile = true;
				}
			}
		}
		return isMobile;
	}
}
