/*
 * Classifies each connectivity-change broadcast as no network (0), Wi-Fi (1) or another connected
 * network (2), and forwards some of these results to handlers held in a static list shared by
 * every receiver instance. Handlers are added and removed through the static methods and stay
 * referenced until removed. A no-network result is never forwarded, and mobile and Wi-Fi results
 * are throttled by separate counters.
 */
package com.gallador.mobile.topnews.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * 网络设置监听类
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
	public interface netEventHandler {
		void onNetChange(int netMobile);
	}

	private static ArrayList<netEventHandler> mListeners = new ArrayList<netEventHandler>();
	/**
	 * Counts mobile results since the process started; with the % 3 == 1 test, handlers hear only
	 * the 1st, 4th, 7th and so on.
	 */
	private static int mobileChangeCount = 0;
	/**
	 * Counts Wi-Fi results; with the % 2 == 1 test, handlers hear only the 1st, 3rd, 5th and so
	 * on.
	 */
	private static int wifiChangeCount = 0;
	private static String NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	public static void addNetEventHandler(netEventHandler hander) {
		mListeners.add(hander);
	}

	public static void removeNetEventHandler(netEventHandler hander) {
		if (mListeners.size() > 0) {
			mListeners.remove(hander);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 如果相等的话就说明网络状态发生了变化
		if (intent.getAction().equals(NET_CHANGE_ACTION)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			int networkstatus = 0;
			if (activeNetInfo == null) {
				networkstatus = 0;
			} else {
				boolean isAvailable = activeNetInfo.isAvailable();
				if (!isAvailable) {
					networkstatus = 0;
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					networkstatus = 1;
				} else {
					networkstatus = 2;
				}
			}
			if (networkstatus == 2) {
				mobileChangeCount++;
				if (mobileChangeCount % 3 == 1) {
					if (mListeners.size() > 0) {
						for (netEventHandler handler : mListeners) {
							handler.onNetChange(networkstatus);
						}
					}
				}
			} else if (networkstatus == 1) {
				wifiChangeCount++;
				if (wifiChangeCount % 2 == 1) {
					if (mListeners.size() > 0) {
						for (netEventHandler handler : mListeners) {
							handler.onNetChange(networkstatus);
						}
					}
				}
			}
		}
	}
}
