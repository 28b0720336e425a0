package com.belsavia.yourlifeyourvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavia.yourlifeyourvoice.common.RowLayout;
import com.belsavia.yourlifeyourvoice.moods.Mood;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppTest extends AppTestCase {

    @Test
    public void startsOnTheMoodGridWithTheDrawerAndTheDisclaimerOnce() {
        startApp();

        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        assertEquals(8 + drawer.getHeaderViewsCount(), drawer.getAdapter().getCount());
        assertEquals("My Moods", drawer.getAdapter().getItem(2));
        assertEquals(33, ((RowLayout) find(R.id.entry_row_layout)).getMoods().size());
        assertEquals("I'm feeling...", ((TextView) find(R.id.navbar_title)).getText().toString());
        assertEquals(View.VISIBLE, find(R.id.container).getVisibility());

        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("DISCLAIMER", shadowOf(disclaimer).getTitle().toString());
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ShadowAlertDialog.reset();
        controller.pause().resume();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
