/*
 * Holds one row of a mood report: a mood, how many entries had it, and the share of the total as a
 * fraction. Items sort by count, highest first.
 */
package com.belsavia.yourlifeyourvoice.model;

import com.belsavia.yourlifeyourvoice.moods.Mood;

public class ReportItem implements Comparable<ReportItem>
{
    private final Mood.Type mood;
    private final int count;
    private final float percent;

    public ReportItem(final Mood.Type mood, int count, float percent)
    {
        this.mood = mood;
        this.count = count;
        this.percent = percent;
    }

    public Mood.Type getType()
    {
        return mood;
    }

    public int getCount()
    {
        return count;
    }

    public float getPercent()
    {
        return percent;
    }

    @Override
    public int compareTo(final ReportItem another)
    {
        // Subtracts in reverse order to sort descending. Comparing an item with count 5 to one
        // with count 3 gives 3 - 5 = -2, so the 5 comes first.
        return another.count - count;
    }
}
