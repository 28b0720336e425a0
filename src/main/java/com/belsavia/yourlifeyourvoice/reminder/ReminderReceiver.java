/*
 * Turns each reminder broadcast into a self-dismissing, high-priority notification asking for a
 * mood entry; tapping it opens MenuActivity through a task stack.
 */
package com.belsavia.yourlifeyourvoice.reminder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.belsavia.yourlifeyourvoice.MenuActivity;
import com.belsavia.yourlifeyourvoice.R;

public class ReminderReceiver extends BroadcastReceiver {
	/**
	 * A fixed id makes each new reminder replace one still showing rather than adding another.
	 */
	private static final int NOTIFICATION_ID = 101123124;

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager)context.getApplicationContext()
			.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent menu = new Intent(context, MenuActivity.class);

		final Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// The vibration pattern is off 200 ms, on 500 ms, twice; on Android 8 and later the
		// channel named here must already exist for anything to appear.
		NotificationCompat.Builder nb = new NotificationCompat.Builder(context, MenuActivity.NOTIFICATION_CHANNEL_ID)
			.setContentTitle("How are you feeling?")
			.setContentText("Complete a new mood entry.")
			.setSmallIcon(R.drawable.ic_launcher)
			.setAutoCancel(true)
			.setVibrate(new long[]{200, 500, 200, 500})
			.setDefaults(NotificationCompat.DEFAULT_ALL)
			.setPriority(NotificationCompat.PRIORITY_HIGH)
			.setSound(ringtone);

		TaskStackBuilder builder = TaskStackBuilder.create(context);
		builder.addNextIntent(menu);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across reminders.
		nb.setContentIntent(builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

		manager.notify(NOTIFICATION_ID, nb.build());
	}
}
