/*
 * Covers the moods list and its edit screen: entries are put straight into the database, the list
 * is opened from the menu, and rows are tapped to start EditEntryActivity. The open helper builds
 * that activity from the intent the list starts and pauses the list's controller. The back helper
 * resumes it, so the list is checked only after it returns to the foreground.
 */
package com.belsavia.yourlifeyourvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavia.yourlifeyourvoice.model.Entry;
import com.belsavia.yourlifeyourvoice.moods.Mood;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class MoodsTest extends AppTestCase {

    @Test
    public void listsTheNewestTwentyThenTheRestAtTheEnd() {
        saveEntries(Mood.Type.SAD, 25);
        startOn(MenuActivity.MenuItem.MOODS);

        ListView list = content(activity);
        // Only 20 of the 25 entries load at first, newest on top; the notes end in their index, so
        // the top row is SAD 24.
        assertEquals(20, list.getCount());
        assertEquals("SAD 24", ((Entry) list.getItemAtPosition(0)).getNotes());

        // Selecting row 19, the last one loaded, brings in the remaining five, leaving SAD 0 at
        // position 24.
        list.setSelection(19);
        settle();
        assertEquals(25, list.getCount());
        assertEquals("SAD 0", ((Entry) list.getItemAtPosition(24)).getNotes());
    }

    @Test
    public void editsAndDeletesAnEntryAndTheListFollows() throws IOException {
        database().saveEntry(Mood.Type.ANGRY, "old notes", Arrays.asList("Work"));
        database().saveEntry(Mood.Type.HAPPY, "to delete", null);
        // A 64 by 64 JPEG at entry 1's image file makes the edit screen show its photo.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg",
                Entry.imageFileForId(RuntimeEnvironment.getApplication(), 1));
        startOn(MenuActivity.MenuItem.MOODS);
        ListView list = content(activity);

        // The list is newest first, so position 1 is the ANGRY entry with id 1 and position 0 is
        // the HAPPY one with id 2.
        EditEntryActivity edit = open(list, 1);
        assertEquals("angry", ((TextView) edit.findViewById(R.id.entry_text_feeling)).getText().toString());
        assertEquals("work", ((TextView) edit.findViewById(R.id.entry_reasons)).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.entry_photo).getVisibility());
        EditText notes = edit.findViewById(R.id.entry_notes);
        assertEquals("old notes", notes.getText().toString());
        notes.setText("new notes");
        edit.findViewById(R.id.entry_save_button).performClick();
        settle(edit);
        assertTrue(edit.isFinishing());
        back();
        // After resuming, both the list row and the stored entry carry the edited notes.
        assertEquals("new notes", ((Entry) list.getItemAtPosition(1)).getNotes());
        assertEquals("new notes", database().getEntry(1L).getNotes());

        edit = open(list, 0);
        edit.findViewById(R.id.entry_delete_button).performClick();
        // Delete asks for confirmation; the entry goes once the latest dialog's positive button is
        // pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(edit);
        assertTrue(edit.isFinishing());
        back();
        assertEquals(1, list.getCount());
        assertNull(database().getEntry(2L));
    }

    @Test
    public void editScreenBackButtonLeavesIt() {
        saveEntries(Mood.Type.MEH, 1);
        startOn(MenuActivity.MenuItem.MOODS);

        EditEntryActivity edit = open(content(activity), 0);
        View back = edit.findViewById(R.id.navbar_button_left);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(edit.isFinishing());
    }

    /**
     * Taps the row, then pauses the list before building the edit screen, as when another activity
     * covers it; the returned activity is already set up and settled.
     */
    private EditEntryActivity open(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        controller.pause();
        ActivityController<EditEntryActivity> edit = Robolectric.buildActivity(EditEntryActivity.class, intent).setup();
        settle(edit.get());
        return edit.get();
    }

    private void back() {
        controller.resume();
        settle();
    }
}
