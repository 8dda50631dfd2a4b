package es.calribex.wappstash;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stores each posted notification of com.whatsapp as a message. The system reports whether it
 * has the listener connected, which MainActivity and FirstTimeActivity read.
 */
public class NotificationListener extends NotificationListenerService {

	public static boolean isNotificationAccessEnabled = false;

	private static final String SERVICE = "com.whatsapp";
	private static final String SERVICE_UPDATE_BROADCAST = "wappstash_update_screen";
	private static final String CHANNEL_ID = "unread";
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onListenerConnected() {
		isNotificationAccessEnabled = true;
	}

	@Override
	public void onListenerDisconnected() {
		isNotificationAccessEnabled = false;
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		storeNotification(this, sbn.getPackageName(), sbn.getNotification());
	}

	/**
	 * Shared with AccesibilityNotificationService. A title "Contact @ Group" is Contact's message
	 * in Group; any other title is a single chat. After storing, an open MainActivity refreshes
	 * and, while no activity of the app is in the foreground, the app's notification shows the
	 * unread count if the NOTIFICATION preference is on.
	 */
	static void storeNotification(Context context, CharSequence packageName, Notification notification) {
		if (!SERVICE.equals(String.valueOf(packageName))) {
			return;
		}
		String title = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
		CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);

		Message msg = new Message();
		msg.setService(SERVICE);
		int at = title.indexOf(" @ ");
		if (at >= 0) {
			msg.setIsGroup(1);
			msg.setContact(title.substring(0, at));
			msg.setGroup(title.substring(at + 3));
		} else {
			msg.setIsGroup(0);
			msg.setContact(title);
		}
		msg.setText(text == null ? null : text.toString());
		msg.setDate(new SimpleDateFormat(CommonUtils.DB_DATE_FORMAT, Locale.US).format(new Date(notification.when)));
		msg.setIsRead(0);

		MySQLiteHelper db = MySQLiteHelper.getInstance(context);
		db.addMsg(msg);
		context.sendBroadcast(new Intent(SERVICE_UPDATE_BROADCAST));

		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("NOTIFICATION", true)
				&& !MyLifeCycleHandler.isApplicationInForeground()) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
			PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			builder.setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(context.getString(R.string.notification_unread, db.getServiceUnreadCount(SERVICE)))
					.setContentIntent(open)
					.setAutoCancel(true);
			manager.notify(NOTIFICATION_ID, builder.build());
		}
	}
}
