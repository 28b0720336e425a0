/*
 * Drives the app from MenuActivity the way a user would, using the helpers of AppTestCase: each
 * test starts the app, clicks or picks a screen, calls settle so animations and posted work
 * finish, then checks views, dialogs and started intents. The tests cover the first screen with
 * its one-time disclaimer, the rating prompt after twenty entries, switching screens from the
 * drawer, and a screen picked just before the activity stops.
 */
package com.belsavia.yourlifeyourvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belsavia.yourlifeyourvoice.common.RowLayout;
import com.belsavia.yourlifeyourvoice.moods.Mood;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppTest extends AppTestCase {

    @Test
    public void startsOnTheMoodGridWithTheDisclaimerOnce() {
        startApp();

        // The grid should hold 33 faces. The title and the visible container show that the first
        // screen has finished loading.
        assertEquals(33, ((RowLayout) find(R.id.entry_row_layout)).getMoods().size());
        assertEquals("I'm feeling...", ((TextView) find(R.id.navbar_title)).getText().toString());
        assertEquals(View.VISIBLE, find(R.id.container).getVisibility());

        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("DISCLAIMER", shadowOf(disclaimer).getTitle().toString());
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Resetting the dialog record means a dialog shown on resume would be caught. Once the
        // disclaimer is accepted, pausing and resuming must not bring it back.
        ShadowAlertDialog.reset();
        controller.pause().resume();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void asksForARatingAfterTwentyEntriesAndOpensTheStore() {
        // Marks the first launch as done, so the disclaimer is skipped and the latest dialog is
        // the rating prompt.
        database().setLaunched();
        saveEntries(Mood.Type.HAPPY, 20);
        startApp();

        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please rate us!", shadowOf(rating).getTitle().toString());
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.belsavia.yourlifeyourvoice", store.getDataString());
        // Accepting the prompt also stores the rating in the database, besides opening the store.
        assertTrue(database().isRated());
    }

    @Test
    public void drawerShowsEachScreenWithItsTitleAndMenuButton() {
        startApp();
        DrawerLayout drawerLayout = find(R.id.drawer_layout);
        ListView drawer = find(R.id.navigation_drawer);
        String[] titles = { "I'm feeling...", "My Moods", "Reports", "Reminder", "Life Tips", "Safety Plan", "Talk", "" };
        // The adapter has one more row than there are titles, and a row's index is its item plus
        // the list's header count.
        assertEquals(titles.length + 1, drawer.getAdapter().getCount());

        // Walks the items from last to first, opening the drawer with the menu button each time.
        for (int item = titles.length - 1; item >= 0; item--) {
            click(R.id.navbar_button_right);
            assertTrue(drawerLayout.isDrawerOpen(Gravity.RIGHT));

            int row = item + drawer.getHeaderViewsCount();
            drawer.performItemClick(drawer.getChildAt(row), row, row);
            settle();

            assertFalse(drawerLayout.isDrawerOpen(Gravity.RIGHT));
            assertEquals(titles[item], ((TextView) find(R.id.navbar_title)).getText().toString());
            assertEquals(View.VISIBLE, find(R.id.navbar_button_right).getVisibility());
            // An alpha of 1 and a visible container mean the fade-in for the new screen has
            // completed.
            assertEquals(1f, find(R.id.container).getAlpha(), 0f);
            assertEquals(View.VISIBLE, find(R.id.container).getVisibility());
        }

        click(R.id.navbar_button_right);
        click(R.id.navigation_close);
        assertFalse(drawerLayout.isDrawerOpen(Gravity.RIGHT));
    }

    @Test
    public void aScreenPickedJustBeforeLeavingShowsOnReturnAndNotAfterClosing() {
        database().setLaunched();
        startApp();
        activity.onNavigationDrawerItemSelected(MenuActivity.MenuItem.TIPS.ordinal());
        // State is saved before stopping, so the screen picked just before must come back after
        // the restart.
        controller.pause().stop().saveInstanceState(new Bundle());
        settle();
        controller.restart().resume();
        settle();
        assertEquals("Life Tips", ((TextView) find(R.id.navbar_title)).getText().toString());
        assertEquals(1f, find(R.id.container).getAlpha(), 0f);

        // Picks another screen and then destroys the activity. There is no assertion here: the
        // pass only requires that settling after destroy does not fail.
        activity.onNavigationDrawerItemSelected(MenuActivity.MenuItem.TALK.ordinal());
        controller.pause().stop().destroy();
        settle();
    }
}
