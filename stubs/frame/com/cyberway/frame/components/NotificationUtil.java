// Replaces NotificationUtil of the missing com.cyberway.frame library: status-bar notifications.
package com.cyberway.frame.components;

import java.util.HashMap;
import java.util.Map;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class NotificationUtil
{
	private static final Map<Notification, Integer> ids = new HashMap<Notification, Integer>();
	private static int nextId = 1;

	/** Shows a notification with the given layout as its content; change it through changeNotification. */
	public static Notification showNotification(Context context, int icon, String ticker, int layoutRes, Class<?> target)
	{
		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(icon);
		builder.setTicker(ticker);
		builder.setWhen(System.currentTimeMillis());
		builder.setContent(new RemoteViews(context.getPackageName(), layoutRes));
		builder.setContentIntent(pendingIntent(context, target));
		Notification notification = builder.build();
		notify(context, notification);
		return notification;
	}

	public static void showNotification(Context context, int icon, String ticker, String title, String text, Class<?> target)
	{
		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(icon);
		builder.setTicker(ticker);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setAutoCancel(true);
		builder.setContentIntent(pendingIntent(context, target));
		notify(context, builder.build());
	}

	public static void changeNotification(Context context, Notification notification)
	{
		notify(context, notification);
	}

	public static void cancelNotification(Context context, Notification notification)
	{
		Integer id = null;
		synchronized (ids)
		{
			id = ids.remove(notification);
		}
		if (id != null)
		{
			manager(context).cancel(id.intValue());
		}
	}

	private static void notify(Context context, Notification notification)
	{
		Integer id = null;
		synchronized (ids)
		{
			id = ids.get(notification);
			if (id == null)
			{
				id = Integer.valueOf(nextId++);
				ids.put(notification, id);
			}
		}
		manager(context).notify(id.intValue(), notification);
	}

	private static PendingIntent pendingIntent(Context context, Class<?> target)
	{
		Intent intent = new Intent(context, target);
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static NotificationManager manager(Context context)
	{
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
