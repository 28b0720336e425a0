/*
 * Checks the rows of the reports screen: a mood, its count with a percentage, and a bar sized to
 * the mood's share, sorted from the highest count. The recent and view all buttons switch between
 * the newest 20 entries and every entry. Entries saved while the screen is paused appear once it
 * resumes.
 */
package com.belsavia.yourlifeyourvoice;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavia.yourlifeyourvoice.moods.Mood;

import org.junit.Test;

public class ReportsTest extends AppTestCase {

    @Test
    public void listsEachMoodsCountAndShareMostFrequentFirst() {
        saveEntries(Mood.Type.SAD, 2);
        saveEntries(Mood.Type.ANGRY, 1);
        saveEntries(Mood.Type.HAPPY, 3);
        startOn(MenuActivity.MenuItem.REPORTS);

        ListView list = find(R.id.reports_listview);
        assertEquals(3, list.getChildCount());
        // Six entries: 3/6 shows 50%, 2/6 shows 33% and 1/6 shows 16%, so the percentage is cut
        // down, not rounded.
        assertRow(list.getChildAt(0), "happy", "(3) 50%", 0.5f);
        assertRow(list.getChildAt(1), "sad", "(2) 33%", 1 / 3f);
        assertRow(list.getChildAt(2), "angry", "(1) 16%", 1 / 6f);
        // With only six entries the recent/all bar is hidden.
        assertEquals(View.GONE, find(R.id.reports_bottom_bar).getVisibility());
    }

    @Test
    public void switchesBetweenTheRecentTwentyAndAllEntries() {
        saveEntries(Mood.Type.SAD, 5);
        saveEntries(Mood.Type.HAPPY, 20);
        startOn(MenuActivity.MenuItem.REPORTS);

        Button recent = find(R.id.reports_recent);
        Button all = find(R.id.reports_all);
        assertEquals(View.VISIBLE, find(R.id.reports_bottom_bar).getVisibility());
        // Each button shows its entry count; the newest 20 are all HAPPY, saved after the SAD
        // ones.
        assertEquals("recent (20)", recent.getText().toString());
        assertEquals("view all (25)", all.getText().toString());
        ListView list = find(R.id.reports_listview);
        assertRow(list.getChildAt(0), "happy", "(20) 100%", 1f);

        click(R.id.reports_all);
        assertEquals(2, list.getChildCount());
        // Over all 25 entries, 20/25 is 80% and 5/25 is 20%.
        assertRow(list.getChildAt(0), "happy", "(20) 80%", 0.8f);
        assertRow(list.getChildAt(1), "sad", "(5) 20%", 0.2f);

        click(R.id.reports_recent);
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void showsEntriesAddedWhileTheAppWasAway() {
        saveEntries(Mood.Type.HAPPY, 1);
        startOn(MenuActivity.MenuItem.REPORTS);

        controller.pause();
        saveEntries(Mood.Type.SAD, 3);
        controller.resume();
        settle();
        ListView list = find(R.id.reports_listview);
        assertEquals(2, list.getChildCount());
        // The three entries saved while paused now count: 3 of 4 is 75%.
        assertRow(list.getChildAt(0), "sad", "(3) 75%", 0.75f);
        assertRow(list.getChildAt(1), "happy", "(1) 25%", 0.25f);
    }

    /** The bar reaches across the text box by the mood's share. */
    private static void assertRow(View row, String mood, String percent, float share) {
        assertEquals(mood, ((TextView) row.findViewById(R.id.reports_mood)).getText().toString());
        assertEquals(percent, ((TextView) row.findViewById(R.id.reports_percent)).getText().toString());
        View textBox = row.findViewById(R.id.reports_text_box);
        View bar = row.findViewById(R.id.reports_bar);
        // The bar's right edge, measured from the text box's left, must equal the share times the
        // box width truncated to an int; a share of 0.5 in a 400-pixel box gives 200.
        assertEquals((int) (share * textBox.getWidth()), bar.getRight() - textBox.getLeft());
    }
}
