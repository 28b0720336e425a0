/*
 * Schedules a daily wake-up broadcast to ReminderReceiver starting at the given time, or removes
 * it.
 */
package com.belsavia.yourlifeyourvoice.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class ReminderAlarm {
	public static void setReminder(Context context, boolean enabled, Date time) {
		PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(context, ReminderReceiver.class), 0);

		AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first lets a new time replace the old alarm; with enabled false no alarm
		// remains.
		manager.cancel(intent);
		if (enabled)
			manager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTime(), AlarmManager.INTERVAL_DAY, intent);
	}
}
