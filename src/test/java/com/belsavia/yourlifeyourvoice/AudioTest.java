/*
 * Tests the audio screen opened from the entry form. record() starts the app, opens a form, picks
 * the audio action, builds AudioActivity from the intent the form started, and records a clip
 * whose bytes and duration the test supplies. The tests then check playback, the speaker toggle,
 * the clip showing on the form, its copy into the saved entry, and deleting it.
 */
package com.belsavia.yourlifeyourvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belsavia.yourlifeyourvoice.model.Entry;
import com.belsavia.yourlifeyourvoice.moods.Mood;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioTest extends AppTestCase {

    /**
     * Built by hand from the started intent, because Robolectric records startActivity calls
     * without launching the activity.
     */
    private AudioActivity audio;

    @Test
    public void recordsPlaysAndKeepsTheClipOnTheSavedEntry() throws IOException {
        record();
        ImageButton playback = audio.findViewById(R.id.audio_playback);
        // The first click starts playback and shows the stop icon. The second click stops it and
        // shows the play icon again.
        playback.performClick();
        assertEquals(R.drawable.icon_button_stop, shadowOf(playback.getDrawable()).getCreatedFromResId());
        playback.performClick();
        assertEquals(R.drawable.icon_button_play, shadowOf(playback.getDrawable()).getCreatedFromResId());

        View speaker = audio.findViewById(R.id.audio_speaker);
        boolean speakerOn = speaker.isSelected();
        speaker.performClick();
        assertEquals(!speakerOn, speaker.isSelected());

        audio.findViewById(R.id.navbar_button_left).performClick();
        assertTrue(audio.isFinishing());
        // The audio screen is finishing, so pausing and resuming the menu activity lets the form
        // show the clip.
        controller.pause().resume();
        settle();
        assertEquals(View.VISIBLE, find(R.id.entry_audio).getVisibility());
        // 01:05 comes from the 65000 ms duration that record() registers for the clip.
        assertEquals("01:05", ((TextView) find(R.id.entry_recording_time)).getText().toString());

        saveForm("");
        // The first saved entry gets id 1, and its audio file must hold the clip's bytes.
        assertTrue(Entry.audioFileForId(activity, 1).length() > 0);
    }

    @Test
    public void deleteAsksAndRemovesTheClip() throws IOException {
        File clip = record();
        audio.findViewById(R.id.audio_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This settles the audio activity, because the dialog and the button changes belong to it.
        settle(audio);

        assertFalse(clip.exists());
        assertEquals(View.VISIBLE, audio.findViewById(R.id.audio_record).getVisibility());
        assertEquals(View.INVISIBLE, audio.findViewById(R.id.audio_playback).getVisibility());
    }

    /**
     * Opens the audio screen from the form and holds record while the microphone fills the clip.
     */
    private File record() throws IOException {
        startApp();
        openForm(Mood.Type.PEACEFUL);
        chooseAction(2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        audio = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
        assertEquals("Add Audio", ((TextView) audio.findViewById(R.id.navbar_title)).getText().toString());
        View record = audio.findViewById(R.id.audio_record);
        assertEquals(View.VISIBLE, record.getVisibility());

        // Recording starts on press-down, not on click.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(record.isSelected());
        assertTrue(((TextView) audio.findViewById(R.id.audio_title)).getText().toString().startsWith("Recording..."));
        // The recorder's output is taken as the first file named AUDIO_ in the tmp folder of the
        // external files directory.
        File clip = new File(audio.getExternalFilesDir(null), "tmp").listFiles((dir, name) -> name.startsWith("AUDIO_"))[0];
        // The test writes the bytes itself so the clip is not empty, which the saved-entry check
        // relies on.
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        // The media player shadow needs registered info for this path: a duration of 65000 ms and
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        // Releasing ends the recording and switches the screen to preview.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        assertEquals(View.VISIBLE, audio.findViewById(R.id.audio_playback).getVisibility());
        assertEquals("Preview", ((TextView) audio.findViewById(R.id.audio_title)).getText().toString());
        return clip;
    }
}
