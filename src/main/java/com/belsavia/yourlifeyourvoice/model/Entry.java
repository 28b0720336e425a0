/*
 * Holds one mood entry: its rowid, mood type, notes, reasons and creation time. Notes and reasons
 * can be replaced before Database.updateEntry writes them back. Entry does not override equals, so
 * lists compare entries by identity.
 */
package com.belsavia.yourlifeyourvoice.model;

import android.content.Context;

import com.belsavia.yourlifeyourvoice.moods.Mood;

import java.io.File;
import java.util.Date;
import java.util.List;

public class Entry {
    private final long id;
    private final Mood.Type type;
    private String notes;
    private final Date createdAt;
    private List<String> reasons;

    public Entry(long id, Mood.Type type, String notes, List<String> reasons, Date createdAt) {
        this.id = id;
        this.type = type;
        this.notes = notes;
        this.reasons = reasons;
        this.createdAt = createdAt;
    }

    public Long getId() {
        return id;
    }

    public String getNotes() {
        return notes;
    }

    public List<String> getReasons() {
        return reasons;
    }

    public Mood.Type getType() {
        return type;
    }

    public Date createdAt() {
        return this.createdAt;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setReasons(List<String> reasons) {
        this.reasons = reasons;
    }

    /**
     * Builds the image path for an id under the app's external files directory and creates the
     * images folder if needed. The id is zero-padded to ten digits, so id 42 gives 0000000042.jpg;
     * audioFileForId does the same under audio with .3gp.
     */
    public static File imageFileForId(Context context, long id) {
        File externalDir = context.getExternalFilesDir(null);
        File imagesDir = new File(externalDir, "images");
        imagesDir.mkdirs();
        return new File(imagesDir, String.format("%010d.jpg", id));
    }

    public static File audioFileForId(Context context, long id) {
        File externalDir = context.getExternalFilesDir(null);
        File audioDir = new File(externalDir, "audio");
        audioDir.mkdirs();
        return new File(audioDir, String.format("%010d.3gp", id));
    }
}
