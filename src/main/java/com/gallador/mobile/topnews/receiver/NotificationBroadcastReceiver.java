/*
 * Handles the click and dismiss broadcasts of Umeng push notifications. It first removes the
 * notification whose id came in the "type" extra, then reports the event to the UTrack tracker. A
 * click also records an analytics hit and opens UmengPushNotificationActivity, while a dismissal
 * is only reported. Both reports need the "EXTRA_KEY_MSG" extra to hold the message as JSON text.
 */
package com.gallador.mobile.topnews.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallador.mobile.topnews.listener.UmengListener;
import com.gallador.mobile.topnews.ui.activity.UmengPushNotificationActivity;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		// -1 is the default when no id was sent, and then no notification is cancelled.
		int type = intent.getIntExtra("type", -1);
		// 清除通知栏中对应的通知
		if (type != -1) {
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(type);
		}
		if (action.equals("notification_clicked")) {
			String msg = intent.getStringExtra("EXTRA_KEY_MSG");
			// If the JSON fails to parse, the trace is printed and both the tracker report and the
			// analytics hit are skipped, but the activity below is still started.
			try {
				UMessage um = new UMessage(new JSONObject(msg));
				// 标记点击消息的信息
				UTrack.getInstance(context).trackMsgClick(um);
				new UmengListener().pushUmengClick(context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The Title, Id, ContentType and url extras are passed on. NEW_TASK is needed because a
			// receiver context has no task to start an activity in.
			Intent intent1 = new Intent(context, UmengPushNotificationActivity.class);
			intent1.putExtra("Title", intent.getStringExtra("Title"));
			intent1.putExtra("Id", intent.getStringExtra("Id"));
			intent1.putExtra("ContentType", intent.getStringExtra("ContentType"));
			intent1.putExtra("url", intent.getStringExtra("url"));
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent1);
		} else if (action.equals("notification_cancelled")) { // 如果是消息清除
			String msg = intent.getStringExtra("EXTRA_KEY_MSG");
			try {
				UMessage um = new UMessage(new JSONObject(msg));
				// 标记消息被清除的信息
				UTrack.getInstance(context).trackMsgDismissed(um);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
