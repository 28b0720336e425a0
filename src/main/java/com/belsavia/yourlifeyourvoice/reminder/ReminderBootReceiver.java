package com.belsavia.yourlifeyourvoice.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belsavia.yourlifeyourvoice.model.Database;
import com.belsavia.yourlifeyourvoice.model.Reminder;

/**
 * Alarms do not survive a reboot, so the stored reminder's alarm is set again. ReminderFragment
 * enables this receiver only while the reminder is on.
 */
public class ReminderBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Reminder reminder = Database.instance(context).getReminder();
			ReminderAlarm.setReminder(context, reminder.isActive(), reminder.getTime());
		}
	}
}
