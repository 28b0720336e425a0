/*
 * Wraps the app's SQLite store through DatabaseHelper. Mood entries are stored with their reasons
 * in a separate table keyed by the entry rowid. The store also keeps at most one reminder row and
 * one launch-state row. Entry lists are read newest-first in pages of PAGE_SIZE without reasons,
 * while getEntry joins in the reasons for a single entry. Writes that replace a singleton row
 * delete the old row before inserting the new one.
 */
package com.belsavia.yourlifeyourvoice.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belsavia.yourlifeyourvoice.moods.Mood;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Database {
    /**
     * Rows per page for getEntryPage, and the entry count at which showRating starts returning
     * true.
     */
    public static final int PAGE_SIZE = 20;
    private static final String NAME = "ylyv_db";
    /**
     * Values written to the launched table's single row: 1 once a launch is recorded, 2 once
     * rating is recorded.
     */
    private static final int FIRST_LAUNCH = 1;
    private static final int RATED = 2;

    private static Database instance;
    private final DatabaseHelper helper;

    /**
     * Creates one shared instance on the first call; later calls return it and ignore the context
     * they pass.
     */
    public static Database instance(Context context) {
        if (instance == null) {
            instance = new Database(context, NAME);
        }
        return instance;
    }

    public Database(Context context, String dbName) {
        helper = new DatabaseHelper(context, dbName);
    }

    /**
     * The rowid returned by insert becomes entry_id for each reason row, and created_at is the
     * current time in epoch milliseconds.
     */
    public long saveEntry(Mood.Type type, String notes, List<String> reasons) {
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = db.insert(DatabaseHelper.ENTRY_TABLE, null,
                helper.entryValues(type, notes, System.currentTimeMillis()));
        insertReasons(id, reasons);
        return id;
    }

    public Entry getEntry(Long id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The ON and WHERE clauses name the tables literally, so this query relies on ENTRY_TABLE
        // and REASONS_TABLE being entries and reasons.
        String query = String.format(
                "SELECT entries.type, entries.note, entries.created_at, reasons.reason " +
                        "FROM %1$s LEFT OUTER JOIN %2$s ON entries.rowid = reasons.entry_id " +
                        "WHERE entries.rowid = ?",
                DatabaseHelper.ENTRY_TABLE, DatabaseHelper.REASONS_TABLE);
        // The left join returns one row per reason, or one row with a null reason when there are
        // none. Each row repeats the entry columns, so the loop rewrites the same values and keeps
        // only non-null reasons. Two reasons give two rows and a two-item list; an unknown id
        // gives no rows, type stays null, and null is returned.
        Cursor entry = db.rawQuery(query, new String[]{ id.toString() });
        Mood.Type type = null;
        String notes = null;
        Long createdAt = null;
        String reason;
        List<String> reasons = new ArrayList<String>();
        if (entry != null) {
            while (entry.moveToNext()) {
                int idx = 0;
                type = Mood.Type.valueOf(entry.getString(idx++));
                notes = entry.getString(idx++);
                createdAt = entry.getLong(idx++);
                reason = entry.getString(idx++);
                if (reason != null) {
                    reasons.add(reason);
                }
            }
            entry.close();
        }
        return type != null ? new Entry(id, type, notes, reasons, new Date(createdAt)) : null;
    }

    public List<Entry> getEntryPage(int page) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String query = String.format(
                "SELECT rowid, type, note, created_at FROM %s ORDER BY rowid DESC LIMIT ? OFFSET ?",
                DatabaseHelper.ENTRY_TABLE);
        // OFFSET is page × PAGE_SIZE: page 0 returns the 20 newest rows, and page 2 skips the
        // first 40. Entries read here carry empty reason lists.
        Cursor entries = db.rawQuery(query, new String[]{ String.valueOf(PAGE_SIZE),
                String.valueOf(page * PAGE_SIZE) });
        return parseEntries(entries);
    }

    public List<Entry> getAllEntries() {
        SQLiteDatabase db = helper.getWritableDatabase();
        String query = String.format(
                "SELECT rowid, type, note, created_at FROM %s ORDER BY rowid DESC",
                DatabaseHelper.ENTRY_TABLE);
        return parseEntries(db.rawQuery(query, new String[]{}));
    }

    public boolean showRating() {
        boolean showRating = false;
        if (!isRated()) {
            SQLiteDatabase db = helper.getReadableDatabase();
            SQLiteStatement query = db.compileStatement(String.format("SELECT COUNT(*) FROM %s",
                    DatabaseHelper.ENTRY_TABLE));
            // True only when not yet rated and at least 20 entries exist.
            showRating = query.simpleQueryForLong() >= PAGE_SIZE;
            query.close();
        }
        return showRating;
    }

    public void deleteEntry(long id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes the entry row and then its reason rows, so no reason keeps pointing at a deleted
        // rowid.
        db.delete(DatabaseHelper.ENTRY_TABLE, "rowid = ?", new String[]{ id + "" });
        deleteReasons(id);
    }

    public void updateEntry(Entry entry) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only the note column is rewritten; type and created_at keep their stored values. Reasons
        // are replaced as a whole: the old rows are deleted and the entry's current list is
        // inserted.
        db.update(DatabaseHelper.ENTRY_TABLE, helper.entryValues(entry.getNotes()), "rowid = ?",
                new String[]{entry.getId() + ""});
        deleteReasons(entry.getId());
        insertReasons(entry.getId(), entry.getReasons());
    }

    public void saveReminder(Reminder reminder) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Clearing the table first keeps at most one reminder row, which getReminder reads with
        // moveToFirst.
        deleteReminder();
        db.insert(DatabaseHelper.REMINDERS_TABLE, null, helper.reminderValues(reminder));
    }

    public Reminder getReminder() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Returned when no reminder has been saved: 17:00, inactive.
        Reminder reminder = new Reminder(17, 0, false);
        Cursor cursor = db.rawQuery("SELECT hour, minute, active FROM " +
                DatabaseHelper.REMINDERS_TABLE, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int hour = cursor.getInt(0);
                int minute = cursor.getInt(1);
                boolean active = cursor.getInt(2) != 0;
                reminder = new Reminder(hour, minute, active);
            }
            cursor.close();
        }
        return reminder;
    }

    public void deleteReminder() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(DatabaseHelper.REMINDERS_TABLE, null, null);
    }

    public void setLaunched() {
        SQLiteDatabase db = helper.getWritableDatabase();
        deleteLaunched();
        db.insert(DatabaseHelper.LAUNCH_TABLE, null, helper.launchedValues(FIRST_LAUNCH));
    }

    public boolean isFirstLaunch() {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT first FROM " + DatabaseHelper.LAUNCH_TABLE, null);
        boolean isFirst = true;
        if (cursor != null) {
            int launched = 0;
            if (cursor.moveToFirst()) {
                launched = cursor.getInt(0);
            }
            cursor.close();
            // With no row, launched stays 0 and this is the first launch; a stored 1 or 2 means a
            // launch was already recorded.
            isFirst = launched < FIRST_LAUNCH;
        }
        return isFirst;
    }

    public void setRated() {
        SQLiteDatabase db = helper.getWritableDatabase();
        deleteLaunched();
        db.insert(DatabaseHelper.LAUNCH_TABLE, null, helper.launchedValues(RATED));
    }

    public boolean isRated() {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT first FROM " + DatabaseHelper.LAUNCH_TABLE, null);
        boolean rated = true;
        if (cursor != null) {
            int launched = 0;
            if (cursor.moveToFirst()) {
                launched = cursor.getInt(0);
            }
            cursor.close();
            // Only the value 2 written by setRated counts; the 1 written by setLaunched reads as
            // not rated.
            rated = launched >= RATED;
        }
        return rated;
    }

    private void deleteLaunched() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(DatabaseHelper.LAUNCH_TABLE, null, null);
    }

    /**
     * Column indexes follow the rowid, type, note, created_at order of both list queries, and the
     * cursor is closed after reading.
     */
    private List<Entry> parseEntries(Cursor entries) {
        List<Entry> entryList = new ArrayList<Entry>();
        if (entries != null) {
            while (entries.moveToNext()) {
                Mood.Type type = Mood.Type.valueOf(entries.getString(1));
                Date createdAt = new Date(entries.getLong(3));
                entryList.add(new Entry(entries.getLong(0), type, entries.getString(2),
                        new ArrayList<String>(), createdAt));
            }
            entries.close();
        }
        return entryList;
    }

    /**
     * A null or empty list inserts nothing.
     */
    private void insertReasons(long rowId, List<String> reasons) {
        if (reasons != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            for (String reason : reasons) {
                db.insert(DatabaseHelper.REASONS_TABLE, null,
                        helper.reasonValues(reason, rowId));
            }
        }
    }

    private void deleteReasons(long entryId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(DatabaseHelper.REASONS_TABLE, "entry_id = ?", new String[]{entryId + ""});
    }
}
