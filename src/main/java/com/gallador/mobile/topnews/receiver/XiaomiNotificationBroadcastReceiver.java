/*
 * Handles MiPush notification clicks the way the Umeng receiver does, with the message arriving as
 * a serialized MiPushMessage in the "msg" extra. A click cancels the notification named by the
 * "type" extra and opens UmengPushNotificationActivity with the same four extras. It then records
 * an analytics hit and finally reports the click to MiPushClient.
 */
package com.gallador.mobile.topnews.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallador.mobile.topnews.listener.UmengListener;
import com.gallador.mobile.topnews.ui.activity.UmengPushNotificationActivity;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class XiaomiNotificationBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		int type = intent.getIntExtra("type", -1);
		// 清除通知栏中对应的通知
		if (type != -1) {
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(type);
		}
		if (action.equals("notification_clicked")) {
			MiPushMessage msg = (MiPushMessage) intent.getSerializableExtra("msg");

			Intent intent1 = new Intent(context, UmengPushNotificationActivity.class);
			intent1.putExtra("Title", intent.getStringExtra("Title"));
			intent1.putExtra("Id", intent.getStringExtra("Id"));
			intent1.putExtra("ContentType", intent.getStringExtra("ContentType"));
			intent1.putExtra("url", intent.getStringExtra("url"));
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent1);
			// 标记点击消息的信息
			new UmengListener().pushXiaomiClick(context);
			// Any exception from the click report is swallowed, and by then the activity and the
			// analytics hit above have already gone out.
			try {
				MiPushClient.reportMessageClicked(context, msg);
			} catch (Exception e) {
			}
		} else if (action.equals("notification_cancelled")) { // 如果是消息清除
			MiPushMessage msg = (MiPushMessage) intent.getSerializableExtra("msg");
		}
	}
}
