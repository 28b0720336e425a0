package com.belsavia.yourlifeyourvoice.model;

import java.util.Calendar;
import java.util.Date;

/**
 * The daily reminder: its time of day and whether it is on.
 */
public class Reminder
{
    private int hour;
    private int minute;
    private boolean active;

    public Reminder(final int hour, final int minute, final boolean active)
    {
        this.hour = hour;
        this.minute = minute;
        this.active = active;
    }

    public int getHour()
    {
        return hour;
    }

    public int getMinute()
    {
        return minute;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setHour(final int hour)
    {
        this.hour = hour;
    }

    public void setMinute(final int minute)
    {
        this.minute = minute;
    }

    public void setActive(final boolean active)
    {
        this.active = active;
    }

    /**
     * The next time at the reminder's hour and minute: today, or tomorrow once that time has
     * passed, so that a daily alarm starting then does not go off at once.
     */
    public Date getTime()
    {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() < System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }
}
