/*
 * Caches entries in memory, loading them page by page from Database through queue.perform and
 * appending each page to the list. hasMore tells the caller whether another page may exist. The
 * page counter advances once per load.
 */
package com.belsavia.yourlifeyourvoice.model;

import java.util.ArrayList;
import java.util.List;

public class EntriesModel {
    private final Database database;
    private final Queue queue;
    private final ArrayList<Entry> entries;
    private int page;
    private boolean hasMore;

    public EntriesModel(Database database, Queue queue) {
        this.database = database;
        this.queue = queue;
        entries = new ArrayList<Entry>();
        page = 0;
    }

    public void getNextPage(IOperation completion) {
        // Cleared before queuing, so hasMore reads false while a load is pending. A full page of
        // 20 sets it to true and a shorter page leaves it false.
        hasMore = false;
        queue.perform(new IOperation() {
            @Override
            public void perform() {
                List<Entry> newEntries = database.getEntryPage(page++);
                entries.addAll(newEntries);
                hasMore = newEntries.size() == Database.PAGE_SIZE;
            }
        }, completion);
    }

    public boolean hasMore() {
        return this.hasMore;
    }

    public List<Entry> getEntries() {
        return this.entries;
    }

    public void updateEntry(Entry entry) {
        Entry dbEntry = database.getEntry(entry.getId());
        if (dbEntry == null) {
            entries.remove(entry);
        } else {
            // indexOf uses Entry's identity equals, so the caller must pass the same instance held
            // in the list.
            int index = entries.indexOf(entry);
            entries.set(index, dbEntry);
        }
    }
}
