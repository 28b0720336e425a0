/*
 * Holds the draft of one mood entry (mood type, notes, reasons, a picture and a voice recording)
 * and moves it between the screens, the database and disk. There are two shared instances, one for
 * new entries and one for edits, chosen by the model type. loadEntry fills the draft from a stored
 * entry; the media methods record, play and decode files into fields. Then save or update runs on
 * the Queue's worker thread, writes the record and copies the media to the entry's own file paths.
 * The draft is only cleared when reset or discardEntry is called.
 */
package com.belsavia.yourlifeyourvoice.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.belsavia.yourlifeyourvoice.moods.Mood;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EntryModel
{
    /**
     * Key for passing NEW_ENTRY or EDIT_ENTRY between components, so each can fetch the matching
     * shared instance.
     */
    public static final String EXTRA_MODEL_TYPE = EntryModel.class.getName() + ".MODEL_TYPE";
    public static final int NEW_ENTRY = 1;
    public static final int EDIT_ENTRY = 2;

    private static EntryModel newEntry;
    private static EntryModel editEntry;

    /**
     * Any modelType other than EDIT_ENTRY gets the new-entry instance. Each instance is created
     * once, on first request, with the shared Database and Queue. Later calls return the same
     * object whatever context is passed.
     */
    public static EntryModel instance(final Context context, final int modelType)
    {
        if (modelType == EDIT_ENTRY)
        {
            // create a new instance if one doesn't exist yet
            if (editEntry == null)
                editEntry = new EntryModel(Database.instance(context), Queue.instance(context), modelType);

            return editEntry;
        }
        else
        {
            // create a new instance if one doesn't exist yet
            if (newEntry == null)
                newEntry = new EntryModel(Database.instance(context), Queue.instance(context), modelType);

            return newEntry;
        }
    }

    private final Database database;
    private final Queue queue;
    private final int modelType;

    private Entry entry;
    private Mood.Type type;
    private String notes;
    private final List<String> reasons;
    /**
     * Path of the picture or recording currently attached to the draft: either a temp file or the
     * stored file of a loaded entry.
     */
    private File imageFile;
    private File audioFile;

    private Bitmap image;
    /**
     * Fetched lazily by preparePlayback and dropped by deleteAudio, so the speaker methods do
     * nothing until playback has been prepared.
     */
    private AudioManager manager;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private final SimpleDateFormat timestampFormat;

    public EntryModel(final Database database, final Queue queue, final int modelType)
    {
        this.database = database;
        this.queue = queue;
        this.modelType = modelType;
        timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        reasons = new ArrayList<String>();
    }

    public int getModelType()
    {
        return modelType;
    }

    /**
     * Creates an empty, uniquely named file under the app's external files "tmp" folder. The name
     * is a JPEG_ prefix and a timestamp; createTempFile appends random characters, so two calls in
     * the same second still differ.
     */
    public File createTempImageFile(final Context context) throws IOException
    {
        final File dir = context.getExternalFilesDir(null);
        final File tmp = new File(dir, "tmp");
        tmp.mkdirs();

        final String stamp = timestampFormat.format(new Date());
        final String fileName = "JPEG_" + stamp;
        return File.createTempFile(fileName, ".jpg", tmp);
    }

    public File createTempAudioFile(final Context context) throws IOException
    {
        final File dir = context.getExternalFilesDir(null);
        final File tmp = new File(dir, "tmp");
        tmp.mkdirs();

        final String stamp = timestampFormat.format(new Date());
        final String fileName = "AUDIO_" + stamp;
        return File.createTempFile(fileName, ".3gp", tmp);
    }

    /**
     * Deletes whatever file imageFile points at, even a loaded entry's stored picture, and drops
     * the decoded bitmap.
     */
    public void deleteImage()
    {
        if (imageFile != null)
            imageFile.delete();

        imageFile = null;
        image = null;
    }

    /**
     * Besides deleting the file, stops and releases any player or recorder so neither keeps using
     * a removed file.
     */
    public void deleteAudio()
    {
        if (audioFile != null)
            audioFile.delete();

        stopPlayback();
        stopRecording();
        manager = null;
        audioFile = null;
    }

    /**
     * Notes become an empty string rather than null. Attached files are deleted from disk through
     * deleteImage and deleteAudio.
     */
    public void discardEntry()
    {
        entry = null;
        type = null;
        notes = "";
        reasons.clear();
        deleteImage();
        deleteAudio();
    }

    public void reset()
    {
        // The file references are cleared first so that discardEntry's delete calls find nothing
        // to delete. The files stay on disk and only the draft is emptied.
        imageFile = null;
        audioFile = null;
        discardEntry();
    }

    public void setType(final Mood.Type type)
    {
        this.type = type;
    }

    public void setNotes(final String notes)
    {
        this.notes = notes;
    }

    /**
     * Keeps the list free of duplicates: adding the same reason twice stores it once.
     */
    public void addReason(final String reason)
    {
        if (!reasons.contains(reason))
            reasons.add(reason);
    }

    public void removeReason(final String reason)
    {
        reasons.remove(reason);
    }

    public void clearReasons()
    {
        reasons.clear();
    }

    public String getNotes()
    {
        return notes;
    }

    public Mood.Type getType()
    {
        return type;
    }

    /**
     * Returns the model's own list, not a copy, so changes made by the caller change the draft.
     */
    public List<String> getReasons()
    {
        return reasons;
    }

    public Bitmap getImage()
    {
        return image;
    }

    /**
     * Calls reset first so reasons from an earlier draft do not pile up on the loaded ones. Only
     * files that exist on disk are attached. The bitmap is not decoded here; loadEntryImage does
     * that later.
     */
    public void loadEntry(final Context context, final long id)
    {
        reset();
        entry = database.getEntry(id);
        reasons.addAll(entry.getReasons());
        type = entry.getType();
        notes = entry.getNotes();

        // load image and audio if they exist
        final File imgFile = Entry.imageFileForId(context, id);
        final File audFile = Entry.audioFileForId(context, id);

        if (imgFile.exists())
            imageFile = imgFile;

        if (audFile.exists())
            audioFile = audFile;
    }

    /**
     * Type, notes and reasons are read when the task runs on the worker thread, not when save is
     * called. The new id from the database decides where the media is copied.
     */
    public void save(final Context context, final IOperation callback)
    {
        queue.perform(new IOperation()
        {
            @Override
            public void perform()
            {
                // store entry into database and image to disk if it exists
                final long entryId = database.saveEntry(type, notes, reasons);
                saveMedia(context, entryId);
            }
        }, callback);
    }

    /**
     * Does nothing when no entry was loaded, and then the callback is never run.
     */
    public void update(final Context context, final IOperation callback)
    {
        if (entry != null)
        {
            queue.perform(new IOperation()
            {
                @Override
                public void perform()
                {
                    // update and store entry into database and image to disk if it exists
                    entry.setNotes(notes);
                    entry.setReasons(reasons);
                    database.updateEntry(entry);
                    saveMedia(context, entry.getId());
                }
            }, callback);
        }
    }

    /**
     * The loaded entry's files are referenced by imageFile and audioFile, so the delete calls
     * remove them from disk before the record is deleted.
     */
    public void delete(final IOperation callback)
    {
        queue.perform(new IOperation()
        {
            @Override
            public void perform()
            {
                if (entry != null)
                {
                    deleteAudio();
                    deleteImage();
                    database.deleteEntry(entry.getId());
                }
            }
        }, callback);
    }

    /**
     * Copies the draft's media to the entry's own paths, and writes only to a path that does not
     * exist yet. Replacing a loaded entry's picture through loadImage(File) first deletes the
     * stored file, so the check passes and the new bitmap is written.
     */
    private void saveMedia(final Context context, final long entryId)
    {
        final File image = Entry.imageFileForId(context, entryId);
        final File audio = Entry.audioFileForId(context, entryId);

        // save the image if it does not already exist
        if (!image.exists() && this.image != null)
        {
            FileOutputStream out = null;

            try
            {
                out = new FileOutputStream(image);
                // Quality 100 is JPEG's highest quality, so the picture is re-encoded with as
                // little loss as the format allows.
                this.image.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            catch (Exception e)
            {
                Log.e("SAVE ERROR", "Error saving image.", e);
                Toast.makeText(context, "An error occurred when saving. Please check available memory.", Toast.LENGTH_SHORT).show();
            }
            finally
            {
                try { if (out != null) out.close(); } catch (Throwable ignore) {}
            }

            // Runs whether or not the write succeeded. It deletes the source file and frees the
            // bitmap.
            deleteImage();
        }

        // save the audio if it does not already exist
        if (!audio.exists() && hasAudio())
        {
            // Both streams are closed whether or not the copy succeeds.
            try (final FileInputStream inStream = new FileInputStream(audioFile);
                 final FileOutputStream outStream = new FileOutputStream(audio))
            {
                final FileChannel inputChannel = inStream.getChannel();
                final FileChannel outputChannel = outStream.getChannel();
                // Copies the whole recording, from byte 0 to its size, straight from one channel
                // to the other.
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            }
            catch (Exception e)
            {
                Log.e("SAVE ERROR", "Error saving audio.", e);
                Toast.makeText(context, "An error occurred when saving. Please check available memory.", Toast.LENGTH_SHORT).show();
            }

            // Deletes the temp recording and releases any player or recorder still holding it.
            deleteAudio();
        }

        // reset the file references to null
        imageFile = null;
        audioFile = null;
    }

    /**
     * Decodes at full size (previewSize -1) and only when a file is attached and no bitmap is
     * decoded yet, so repeated calls do no work.
     */
    public void loadEntryImage(final Context context, final IOperation callback)
    {
        if (imageFile != null && image == null)
            loadImage(context, Uri.fromFile(imageFile), -1, callback);
    }

    /**
     * Clears the previous picture first. A null file leaves the draft with no image, and the
     * callback is then not run.
     */
    public void loadImage(final Context context, final File image, final int previewSize, final IOperation callback)
    {
        deleteImage();

        if (image != null)
        {
            imageFile = image;
            loadImage(context, Uri.fromFile(imageFile), previewSize, callback);
        }
    }

    /**
     * Decodes in two passes. The first reads only the size, the second decodes with inSampleSize =
     * width / previewSize. For example, a 4000-pixel-wide picture with previewSize 500 gives a
     * sample of 8. The stream is opened twice because the first decode consumes it. BitmapFactory
     * treats a sample below 1 as 1. An IOException is only logged: the image stays as it was, and
     * the callback still runs.
     */
    public void loadImage(final Context context, final Uri link, final int previewSize, final IOperation callback)
    {
        queue.perform(new IOperation()
        {
            @Override
            public void perform()
            {
                try
                {
                    final BitmapFactory.Options bitOpts = new BitmapFactory.Options();
                    bitOpts.inJustDecodeBounds = true;
                    try (InputStream in = context.getContentResolver().openInputStream(link)) {
                        BitmapFactory.decodeStream(in, null, bitOpts);
                    }
                    final int sample = (previewSize > 0) ? (bitOpts.outWidth / previewSize) : 1;

                    bitOpts.inJustDecodeBounds = false;
                    bitOpts.inSampleSize = sample;
                    bitOpts.inPurgeable = true;
                    try (InputStream in = context.getContentResolver().openInputStream(link)) {
                        image = BitmapFactory.decodeStream(in, null, bitOpts);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }, callback);
    }

    /**
     * A file that exists but holds zero bytes, such as a temp file with no recording, counts as no
     * audio.
     */
    public boolean hasAudio()
    {
        return (audioFile != null && (audioFile.length() > 0));
    }

    public boolean isSpeakerOn()
    {
        if (manager != null)
            return manager.isSpeakerphoneOn();
        else
            return false;
    }

    public void toggleSpeakerMode()
    {
        if (manager != null)
            manager.setSpeakerphoneOn(!manager.isSpeakerphoneOn());
    }

    /**
     * audioFile is set before configuration, so it points at the file even if prepare fails.
     * MediaRecorder needs this order: source, then output format, then output file and encoder,
     * then prepare.
     */
    public void prepareRecording(final Context context, final File file)
    {
        if (file != null)
        {
            stopRecording();
            recorder = new MediaRecorder();
            audioFile = file;

            try
            {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setOutputFile(file.getAbsolutePath());
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.prepare();
            }
            catch (Exception e)
            {
                Toast.makeText(context, "Error occurred: Unable to access microphone.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns false when no recorder exists or when start throws because the recorder is not in a
     * startable state.
     */
    public boolean startRecording()
    {
        if (recorder != null)
        {
            try
            {
                recorder.start();
                return true;
            }
            catch (IllegalStateException e)
            {
                return false;
            }
        }

        return false;
    }

    /**
     * stop throws when recording never started. The error is swallowed so release still runs and
     * the recorder is cleared.
     */
    public void stopRecording()
    {
        if (recorder != null)
        {
            try
            {
                recorder.stop();
            }
            catch (IllegalStateException e) {}

            recorder.release();
            recorder = null;
        }
    }

    /**
     * Returns the clip length in milliseconds, or 0 on any failure, including when no audioFile is
     * set. The voice-call stream is set before prepare, as MediaPlayer requires. Playback then
     * goes through that stream, and toggleSpeakerMode chooses between earpiece and loudspeaker.
     */
    public int preparePlayback(final Context context)
    {
        stopPlayback();
        player = new MediaPlayer();

        if (manager == null)
            manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        try
        {
            player.setDataSource(audioFile.getAbsolutePath());
            player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            player.prepare();
            return player.getDuration();
        }
        catch (Exception e)
        {
            Toast.makeText(context, "Error occurred during playback.", Toast.LENGTH_SHORT).show();
        }

        return 0;
    }

    /**
     * Needs preparePlayback to have created the player. The completion runs each time the clip
     * finishes playing.
     */
    public boolean startPlayback(final IOperation completion)
    {
        if (player != null)
        {
            try
            {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(final MediaPlayer mp)
                    {
                        completion.perform();
                    }
                });
                player.start();
                return true;
            }
            catch (IllegalStateException e)
            {
                return false;
            }
        }

        return false;
    }

    /**
     * Same pattern as stopRecording: a stop on a player that is not playing may throw, and the
     * error is ignored so the player is always released.
     */
    public void stopPlayback()
    {
        if (player != null)
        {
            try
            {
                player.stop();
            }
            catch (IllegalStateException e) {}

            player.release();
            player = null;
        }
    }
}
