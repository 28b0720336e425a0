/*
 * Checks the safety plan screen. An accordion section opens and closes on its header, and email
 * sends the bundled safety_plan.pdf through the app's provider inside a chooser. The example
 * button opens PdfActivity on that same asset.
 */
package com.belsavia.yourlifeyourvoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;

public class SafetyPlanTest extends AppTestCase {

    @Test
    public void sectionsOpenAndCloseOnTap() {
        startOn(MenuActivity.MenuItem.SAFETY);

        View section = find(R.id.safety_create);
        assertEquals("How do I create one?",
                ((TextView) section.findViewById(R.id.accordion_title)).getText().toString());
        View text = section.findViewById(R.id.accordion_text);
        // Sections start closed; each tap on the header flips the text between GONE and VISIBLE.
        assertEquals(View.GONE, text.getVisibility());
        section.findViewById(R.id.accordion_header).performClick();
        assertEquals(View.VISIBLE, text.getVisibility());
        section.findViewById(R.id.accordion_header).performClick();
        assertEquals(View.GONE, text.getVisibility());
    }

    @Test
    public void emailsThePlanThroughTheProviderAndShowsTheExample() throws IOException {
        startOn(MenuActivity.MenuItem.SAFETY);

        click(R.id.safety_email);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("application/pdf", email.getType());
        Uri pdf = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.belsavia.yourlifeyourvoice.provider", pdf.getAuthority());
        // The file behind the provider URI must match the asset byte for byte.
        assertArrayEquals(read(activity.getAssets().open("pdf/safety_plan.pdf")),
                read(activity.getContentResolver().openInputStream(pdf)));

        click(R.id.safety_example);
        Intent example = shadowOf(activity).getNextStartedActivity();
        // The viewer is told which asset to show through EXTRAS_ASSET, here the same path the
        // email uses.
        assertEquals("pdf/safety_plan.pdf", example.getStringExtra(PdfActivity.EXTRAS_ASSET));
        PdfActivity viewer = Robolectric.buildActivity(PdfActivity.class, example).setup().get();
        settle(viewer);
        assertEquals("PDF", ((TextView) viewer.findViewById(R.id.navbar_title)).getText().toString());
    }

    /**
     * Reads the whole stream and closes it even when reading fails.
     */
    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
