/*
 * Exercises the reminder screen and the two receivers against the stored Reminder, the
 * AlarmManager shadow and the enabled state of ReminderBootReceiver. Switching on stores the
 * reminder, schedules a daily RTC_WAKEUP alarm whose PendingIntent targets ReminderReceiver, and
 * enables the boot receiver. Switching off clears the alarm and disables the boot receiver again.
 * assertAlarmAt is the shared check that an alarm is set for a given hour and minute within the
 * next day.
 */
package com.belsavia.yourlifeyourvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belsavia.yourlifeyourvoice.model.Reminder;
import com.belsavia.yourlifeyourvoice.reminder.ReminderBootReceiver;
import com.belsavia.yourlifeyourvoice.reminder.ReminderReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

public class ReminderTest extends AppTestCase {

    @Test
    public void switchAndPickerStoreTheReminderAndSetItsAlarm() throws InterruptedException {
        startOn(MenuActivity.MenuItem.REMINDER);
        assertEquals("OFF", text(R.id.switch_label));
        assertEquals("You will not receive a\nreminder.", text(R.id.reminder_text));

        click(R.id.switch_bg);
        assertEquals("ON", text(R.id.switch_label));
        assertTrue(database().getReminder().isActive());
        // With nothing stored beforehand, switching on uses 17:00.
        assertAlarmAt(17, 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());

        click(R.id.reminder_time);
        TimePicker picker = find(R.id.reminder_picker);
        picker.setHour(20);
        picker.setMinute(30);
        Thread.sleep(800); // the screen saves once the picker has rested for half a second
        settle();
        assertEquals("8:30 PM", text(R.id.reminder_time));
        Reminder stored = database().getReminder();
        assertEquals(20, stored.getHour());
        assertEquals(30, stored.getMinute());
        assertAlarmAt(20, 30);

        click(R.id.switch_bg);
        assertFalse(database().getReminder().isActive());
        // Switching off leaves no alarm scheduled and the boot receiver disabled.
        assertNull(alarms().getNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
    }

    @Test
    public void aTimePickedJustBeforeLeavingIsSaved() {
        database().saveReminder(new Reminder(17, 0, true));
        startOn(MenuActivity.MenuItem.REMINDER);
        click(R.id.reminder_time);
        TimePicker picker = find(R.id.reminder_picker);
        picker.setHour(6);
        picker.setMinute(45);

        // There is no wait after the picker change, so the pause itself must save the time before
        // the half-second delay runs out.
        controller.pause();
        Reminder stored = database().getReminder();
        assertEquals(6, stored.getHour());
        assertEquals(45, stored.getMinute());
        assertAlarmAt(6, 45);
        controller.resume();
        settle();
        // After resuming, the label shows the time saved on pause.
        assertEquals("6:45 AM", text(R.id.reminder_time));
    }

    @Test
    public void receiversPostTheNotificationAndSetTheAlarmAgainAfterBoot() {
        Application app = RuntimeEnvironment.getApplication();
        // A boot with no reminder stored schedules nothing.
        new ReminderBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarms().getNextScheduledAlarm());

        database().saveReminder(new Reminder(7, 15, true));
        // Once an active reminder is stored, the boot receiver sets its alarm again.
        new ReminderBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertAlarmAt(7, 15);

        startApp(); // creates the notification channel
        new ReminderReceiver().onReceive(app, new Intent());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The first posted notification is the reminder's, sent on the channel named by
        // MenuActivity.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("How are you feeling?", shadowOf(notification).getContentTitle().toString());
        assertEquals(MenuActivity.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        assertTrue(manager.getNotificationChannel(MenuActivity.NOTIFICATION_CHANNEL_ID) != null);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    /**
     * Reads the next scheduled alarm, which must wake the device, repeat once a day and fire more
     * than zero and at most one day from now. For example, at 18:00 a 17:00 reminder must trigger
     * the next day, 23 hours ahead, rather than in the past.
     */
    private static void assertAlarmAt(int hour, int minute) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The next time at that hour and minute, so it never goes off at once.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
        // The PendingIntent must deliver to ReminderReceiver.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderReceiver.class.getName(), fired.getComponent().getClassName());
    }

    /**
     * Returns the package manager's enabled state for the boot receiver, which the switch moves
     * between ENABLED and DISABLED.
     */
    private int bootReceiverState() {
        return activity.getPackageManager().getComponentEnabledSetting(new ComponentName(activity, ReminderBootReceiver.class));
    }
}
