/*
 * Wraps a Reminder holding an hour, a minute and an active flag, with plain getters and setters.
 * Until getReminder has loaded the stored reminder, the model shows a default of 12:00, inactive.
 * getReminder loads through the Queue and replaces the whole object, so changes made before it
 * finishes are lost. saveReminder writes on the calling thread.
 */
package com.belsavia.yourlifeyourvoice.model;

import java.util.Date;

public class ReminderModel
{
    private final Database database;
    private final Queue queue;
    private Reminder reminder;

    public ReminderModel(final Database database, final Queue queue)
    {
        this.database = database;
        this.queue = queue;
        reminder = new Reminder(12, 0, false);
    }

    public boolean isActive()
    {
        return reminder.isActive();
    }

    public int getHour()
    {
        return reminder.getHour();
    }

    public int getMinute()
    {
        return reminder.getMinute();
    }

    public Date getTime()
    {
        return reminder.getTime();
    }

    public void setActive(final boolean active)
    {
        reminder.setActive(active);
    }

    public void setTime(final int hour, final int minute)
    {
        reminder.setHour(hour);
        reminder.setMinute(minute);
    }

    /**
     * Runs the database read on the worker thread. The callback runs on the UI thread after the
     * field has been replaced.
     */
    public void getReminder(final IOperation callback)
    {
        queue.perform(new IOperation()
        {
            @Override
            public void perform()
            {
                reminder = database.getReminder();
            }
        }, callback);
    }

    public void saveReminder()
    {
        database.saveReminder(reminder);
    }
}
