/*
 * Builds mood statistics for reports. calculate loads every entry on the Queue's worker thread and
 * counts each mood in two maps: one for the first RECENT_SIZE entries in the order the database
 * returns them, one for all entries. Each map becomes a list of ReportItems sorted by count. The
 * getters return those same lists, which are cleared and refilled on each run, so callers should
 * read them in the callback.
 */
package com.belsavia.yourlifeyourvoice.model;

import com.belsavia.yourlifeyourvoice.moods.Mood;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportsModel
{
    public static final int RECENT_SIZE = 20;

    private final Database database;
    private final Queue queue;
    private final List<ReportItem> recentEntries;
    private final List<ReportItem> allEntries;

    private int totalCount;

    public ReportsModel(final Database database, final Queue queue)
    {
        this.database = database;
        this.queue = queue;
        recentEntries = new ArrayList<ReportItem>();
        allEntries = new ArrayList<ReportItem>();
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    /**
     * With 7 entries this is 7; with 50 it is capped at 20, matching how many entries the recent
     * map counted.
     */
    public int getRecentCount()
    {
        return Math.min(totalCount, RECENT_SIZE);
    }

    public List<ReportItem> getRecentEntries()
    {
        return recentEntries;
    }

    public List<ReportItem> getAllEntries()
    {
        return allEntries;
    }

    public void calculate(final IOperation callback)
    {
        queue.perform(new IOperation()
        {
            @Override
            public void perform()
            {
                final List<Entry> entries = database.getAllEntries();
                final Map<Mood.Type, Integer> recent = new HashMap<Mood.Type, Integer>();
                final Map<Mood.Type, Integer> all = new HashMap<Mood.Type, Integer>();
                int i = 0;

                for (final Entry entry : entries)
                {
                    // The post-increment counts entries 0 to 19 as recent.
                    if (i++ < RECENT_SIZE)
                        increment(recent, entry.getType());

                    increment(all, entry.getType());
                }

                totalCount = entries.size();
                calculate(getRecentEntries(), recent, getRecentCount());
                calculate(getAllEntries(), all, totalCount);
            }
        }, callback);
    }

    private void increment(final Map<Mood.Type, Integer> data, final Mood.Type mood)
    {
        final Integer count = data.get(mood);

        if (count == null)
            data.put(mood, 1);
        else
            data.put(mood, count + 1);
    }

    /**
     * The percent is a fraction from 0 to 1, not 0 to 100. For example, 3 of 20 gives 0.15. With
     * no entries the map is empty, so no division by a zero total is done.
     */
    private void calculate(final List<ReportItem> entries, final Map<Mood.Type, Integer> data, final int total)
    {
        entries.clear();

        for (final Mood.Type key : data.keySet())
        {
            final int count = data.get(key);
            final float percent = (float) count / total;

            entries.add(new ReportItem(key, count, percent));
        }

        Collections.sort(entries);
    }
}
