package com.gallador.mobile.topnews.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Map;
import java.util.UUID;

/**
 * Receives Xiaomi push messages. A pass-through message names an article in its extras (NewsId,
 * NewsTitle, ContentType and, for an ad, url, as the Umeng messages do); it is shown as a
 * notification whose tap or dismissal goes to XiaomiNotificationBroadcastReceiver.
 */
public class XiaomiPushMessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		// The notification is built on the main thread by the application's handler.
		XiaomiPushHandler handler = NewsApplication.getHandler();
		handler.sendMessage(handler.obtainMessage(XiaomiPushHandler.SHOW_NOTIFICATION, message));
	}

	public static class XiaomiPushHandler extends Handler {
		public static final int SHOW_NOTIFICATION = 1;

		private final Context mContext;

		public XiaomiPushHandler(Context context) {
			super(Looper.getMainLooper());
			mContext = context;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_NOTIFICATION) {
				showNotification((MiPushMessage) msg.obj);
			}
		}

		private void showNotification(MiPushMessage message) {
			Map<String, String> value = message.getExtra();
			// Seconds since the epoch: the notification id and the "type" extra that the
			// receiver cancels it by.
			int type = (int) (System.currentTimeMillis() / 1000);

			Intent intent_click = new Intent(mContext, XiaomiNotificationBroadcastReceiver.class);
			intent_click.setAction("notification_clicked");
			intent_click.putExtra("type", type);
			intent_click.putExtra("Title", value.get("NewsTitle"));
			intent_click.putExtra("Id", value.get("NewsId"));
			intent_click.putExtra("ContentType", value.get("ContentType"));
			intent_click.putExtra("url", value.get("url"));
			intent_click.putExtra("msg", message);
			PendingIntent pendingIntentClick = PendingIntent.getBroadcast(mContext,
					UUID.randomUUID().hashCode(), intent_click, PendingIntent.FLAG_UPDATE_CURRENT);

			Intent intent_cancel = new Intent(mContext, XiaomiNotificationBroadcastReceiver.class);
			intent_cancel.setAction("notification_cancelled");
			intent_cancel.putExtra("type", type);
			intent_cancel.putExtra("msg", message);
			PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(mContext,
					UUID.randomUUID().hashCode(), intent_cancel, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
			builder.setContentTitle(value.get("NewsTitle") + "");
			builder.setContentText(message.getContent());
			builder.setSmallIcon(R.drawable.notice_icon);
			builder.setContentIntent(pendingIntentClick);
			builder.setDeleteIntent(pendingIntentCancel);
			builder.setAutoCancel(true);
			NotificationManager manager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(type, builder.build());
		}
	}
}
