/*
 * Opens the app's SQLite file through SQLiteOpenHelper, creates four tables on first open, and
 * builds the ContentValues that Database writes. No table declares a primary key, so rows are
 * addressed by SQLite's implicit rowid, which Database uses as the entry id and stores in
 * reasons.entry_id.
 */
package com.belsavia.yourlifeyourvoice.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belsavia.yourlifeyourvoice.moods.Mood;

import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;

    /**
     * Database also puts these names into its SQL, and getEntry's join spells out entries and
     * reasons, so a rename must change both places.
     */
    protected static final String ENTRY_TABLE = "entries";
    protected static final String REASONS_TABLE = "reasons";
    protected static final String REMINDERS_TABLE = "reminders";
    protected static final String LAUNCH_TABLE = "launched";

    public DatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String createEntryTable = "CREATE TABLE IF NOT EXISTS %s (type TEXT, note TEXT, created_at INTEGER)";
        database.execSQL(String.format(Locale.US, createEntryTable, ENTRY_TABLE));

        String createReasonsTable = "CREATE TABLE IF NOT EXISTS %s (reason TEXT, entry_id INTEGER NOT NULL)";
        database.execSQL(String.format(Locale.US, createReasonsTable, REASONS_TABLE));

        String createReminderTable = "CREATE TABLE IF NOT EXISTS %s (hour INTEGER, minute INTEGER, active INTEGER)";
        database.execSQL(String.format(Locale.US, createReminderTable, REMINDERS_TABLE));

        String createLaunchTable = "CREATE TABLE IF NOT EXISTS %s (first INTEGER)";
        database.execSQL(String.format(Locale.US, createLaunchTable, LAUNCH_TABLE));
    }

    /**
     * Called only when DB_VERSION exceeds the version stored in the file; at version 1 there is no
     * older schema to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public ContentValues entryValues(Mood.Type type, String notes, Long createdAt) {
        ContentValues values = new ContentValues();
        // Stored as text that Database reads back with Mood.Type.valueOf, so it must match a
        // constant name. Null notes are stored as an empty string.
        values.put("type", type.toString());
        values.put("note", notes != null ? notes : "");
        values.put("created_at", createdAt);
        return values;
    }

    /**
     * Holds only the note, so updateEntry leaves type and created_at untouched.
     */
    public ContentValues entryValues(String notes) {
        ContentValues values = new ContentValues();
        values.put("note", notes != null ? notes : "");
        return values;
    }

    public ContentValues reasonValues(String reason, Long entryId) {
        ContentValues values = new ContentValues();
        values.put("reason", reason);
        values.put("entry_id", entryId);
        return values;
    }

    public ContentValues reminderValues(Reminder reminder) {
        ContentValues values = new ContentValues();
        values.put("hour", reminder.getHour());
        values.put("minute", reminder.getMinute());
        values.put("active", reminder.isActive());
        return values;
    }

    public ContentValues launchedValues(int first) {
        ContentValues values = new ContentValues();
        values.put("first", first);
        return values;
    }
}
