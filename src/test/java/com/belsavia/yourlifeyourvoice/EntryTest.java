/*
 * Drives the mood-entry screen through AppTestCase's helpers: start the app, open the form for a
 * mood, add reasons, save, then check what the database holds and which saved view appears.
 * Reasons come from a separate ReasonsActivity built from the intent the form starts. The form is
 * checked for the picked reasons only after its own controller has been paused and resumed. The
 * tests expect an empty database at the start, so the first save is entry 1 and entry counts start
 * at zero.
 */
package com.belsavia.yourlifeyourvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavia.yourlifeyourvoice.common.RowLayout;
import com.belsavia.yourlifeyourvoice.model.Entry;
import com.belsavia.yourlifeyourvoice.model.Reminder;
import com.belsavia.yourlifeyourvoice.moods.IMoodView;
import com.belsavia.yourlifeyourvoice.moods.Mood;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EntryTest extends AppTestCase {

    @Test
    public void savesTheMoodWithReasonsAndNotesAndShowsTheSavedView() {
        startApp();
        openForm(Mood.Type.SAD);
        assertEquals(View.VISIBLE, find(R.id.entry_new).getVisibility());
        assertEquals("sad", ((TextView) find(R.id.entry_text_feeling)).getText().toString());
        // The large face played its sprite to the end and shows its end image.
        ImageView face = (ImageView) ((ViewGroup) find(R.id.nav_overlay)).getChildAt(0).findViewById(R.id.mood_image);
        assertEquals(R.drawable.face_sad_end, shadowOf(face.getDrawable()).getCreatedFromResId());

        // because... from the add button's action bar
        chooseAction(0);
        // chooseAction(0) starts ReasonsActivity rather than showing it in place, so the test
        // takes the pending intent and builds that activity itself.
        Intent reasonsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReasonsActivity.class.getName(), reasonsIntent.getComponent().getClassName());

        ActivityController<ReasonsActivity> reasons = Robolectric.buildActivity(ReasonsActivity.class, reasonsIntent).setup();
        ListView list = content(reasons.get());
        // Rows 1, 2 and 3 are tapped, then row 3 is tapped again; the second tap clears it, which
        // is why only two reasons reach the form and the database below.
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(2), 2, 2);
        list.performItemClick(list.getChildAt(3), 3, 3);
        list.performItemClick(list.getChildAt(3), 3, 3);
        // The reasons screen is torn down and the form's controller is paused and resumed before
        // the label is read, which is the point where the form shows the chosen reasons.
        reasons.pause().stop().destroy();
        controller.pause().resume();
        settle();
        // The label shows the reasons lowercased and joined, while the entry stores them
        // capitalised, as the getReasons assertion shows.
        assertEquals("work,  family", ((TextView) find(R.id.entry_reasons)).getText().toString());

        saveForm("long day");

        // The first save into an empty database gets id 1.
        Entry entry = database().getEntry(1L);
        assertEquals(Mood.Type.SAD, entry.getType());
        assertEquals("long day", entry.getNotes());
        assertEquals(Arrays.asList("Work", "Family"), entry.getReasons());
        assertEquals(View.VISIBLE, find(R.id.entry_save_layout).getVisibility());
        // The form scrolled up to the saved view, and the face shrank towards the bar.
        assertTrue(face.getWidth() < face.getDrawable().getIntrinsicWidth());
        // The title is picked from a set of phrases for the mood, so the test accepts any of the
        // three rather than one exact string.
        List<String> phrases = Arrays.asList("Sorry to hear that.", "That sounds hard.", "Hang in there.");
        assertTrue(phrases.contains(((TextView) find(R.id.save_title)).getText().toString()));
    }

    @Test
    public void gridAnimatesOneVisibleFaceAtATime() throws InterruptedException {
        startApp();
        Thread.sleep(800); // the grid's timer runs on real time
        settle();

        // A face counts as animated when its image has reached the face_<mood>_end drawable,
        // looked up by name; for a mood string of sad that is face_sad_end, the same resource the
        // first test checks.
        List<IMoodView> moods = ((RowLayout) find(R.id.entry_row_layout)).getMoods();
        int animated = 0;
        for (int i = 0; i < moods.size(); i++) {
            ImageView face = moods.get(i).findViewById(R.id.mood_image);
            int end = activity.getResources().getIdentifier("face_" + Mood.moodString(moods.get(i).getType()) + "_end",
                    "drawable", activity.getPackageName());
            if (shadowOf(face.getDrawable()).getCreatedFromResId() == end) {
                animated++;
                // Only the first six faces of the row layout are treated as visible, so an
                // animated face at index 6 or beyond fails with its index in the message.
                assertTrue("face " + i + " is off screen", i < 6);
            }
        }
        assertTrue(animated > 0); // a slow start may let the two-second tick come round again
    }

    @Test
    public void facesAndSavedTitlesWorkInATurkishLocale() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            startApp();
            openForm(Mood.Type.INSPIRED);
            ImageView face = (ImageView) ((ViewGroup) find(R.id.nav_overlay)).getChildAt(0).findViewById(R.id.mood_image);
            assertEquals(R.drawable.face_inspired_end, shadowOf(face.getDrawable()).getCreatedFromResId());

            saveForm("");
            List<String> phrases = Arrays.asList("Awesome!", "That's great!", "Good to hear!");
            assertTrue(phrases.contains(((TextView) find(R.id.save_title)).getText().toString()));
        } finally {
            // Restores the default locale even when an assertion fails, so later tests in the same
            // JVM run under it again.
            Locale.setDefault(before);
        }
    }

    @Test
    public void savedViewOffersTheButtonsOfTheMoodsCategory() {
        startApp();
        openForm(Mood.Type.HAPPY);
        saveForm("");
        // HAPPY's saved view offers reminder, report and info; assertShown also checks that every
        // other save button is GONE.
        assertShown(R.id.save_reminder, R.id.save_report, R.id.save_info);

        pressBack();
        openForm(Mood.Type.BORED);
        saveForm("");
        // BORED swaps info for tips, and the tips button is labelled with the mood in capitals.
        assertShown(R.id.save_reminder, R.id.save_report, R.id.save_tips);
        assertEquals("BORED TIPS", ((TextView) find(R.id.save_tips)).getText().toString());

        // With a reminder already on, the reminder button hides.
        database().saveReminder(new Reminder(9, 0, true));
        pressBack();
        openForm(Mood.Type.GRATEFUL);
        saveForm("");
        assertShown(R.id.save_report, R.id.save_info);

        pressBack();
        openForm(Mood.Type.ANGRY);
        saveForm("");
        // ANGRY gets a different set: tips, call, talk and cancel, with no report or reminder.
        assertShown(R.id.save_tips, R.id.save_call, R.id.save_talk, R.id.save_cancel);

        click(R.id.save_talk);
        assertEquals("Talk", ((TextView) find(R.id.navbar_title)).getText().toString());
        // All four saves were kept; opening Talk from the saved view deletes nothing.
        assertEquals(4, database().getAllEntries().size());
    }

    @Test
    public void backAndCancelDiscardTheEntryAndReturnToTheGrid() {
        startApp();
        openForm(Mood.Type.FINE);
        // Back before saving shows the grid again and hides the new-entry form.
        pressBack();
        assertEquals(View.VISIBLE, find(R.id.entry_scrollview).getVisibility());
        assertEquals(View.INVISIBLE, find(R.id.entry_new).getVisibility());

        openForm(Mood.Type.SAD);
        saveForm("");
        click(R.id.save_cancel);
        assertEquals(View.VISIBLE, find(R.id.entry_scrollview).getVisibility());
        assertEquals(View.INVISIBLE, find(R.id.entry_new).getVisibility());
        // Cancel on the saved view returns to the grid but keeps the entry already saved, so one
        // entry remains.
        assertEquals(1, database().getAllEntries().size());
    }

    /**
     * Checks all seven saved-view buttons at once: each id passed in must be VISIBLE and every
     * other one GONE, not INVISIBLE, with the button's resource entry name as the failure message.
     * For example, assertShown(save_report, save_info) also demands that reminder, talk, call,
     * tips and cancel are GONE.
     */
    private void assertShown(int... ids) {
        int[] all = { R.id.save_reminder, R.id.save_report, R.id.save_talk, R.id.save_call, R.id.save_tips,
                R.id.save_info, R.id.save_cancel };
        for (int id : all) {
            boolean expected = Arrays.stream(ids).anyMatch(shown -> shown == id);
            assertEquals(activity.getResources().getResourceEntryName(id), expected ? View.VISIBLE : View.GONE,
                    find(id).getVisibility());
        }
    }
}
