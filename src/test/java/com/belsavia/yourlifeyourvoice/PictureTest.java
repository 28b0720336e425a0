/*
 * Checks the photo step of the entry form for PROUD: choose opens the form's second action,
 * asserts the dialog's two items and returns the intent started for a result. On the camera path
 * the test writes a JPEG into the provider URI it was handed, then reports success. The gallery
 * path is answered first with a cancel, then with a file URI.
 */
package com.belsavia.yourlifeyourvoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.belsavia.yourlifeyourvoice.model.Entry;
import com.belsavia.yourlifeyourvoice.moods.Mood;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class PictureTest extends AppTestCase {

    @Test
    public void photoFromTheCameraShowsOnTheFormAndIsSavedWithTheEntry() throws IOException {
        Intent camera = choose(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI belongs to the app's own provider, so the camera app writes into the
        // app's storage through it.
        assertEquals("com.belsavia.yourlifeyourvoice.provider", output.getAuthority());

        // The camera app writes its JPEG through the provider.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The camera result carries no data; the picture is already at the output URI.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        settle();
        assertEquals(View.VISIBLE, find(R.id.entry_photo).getVisibility());

        saveForm("");
        // After saving, the photo is found at the image file for entry 1, the first entry saved.
        assertTrue(Entry.imageFileForId(activity, 1).exists());
    }

    @Test
    public void pickedPhotoShowsOnTheFormAndACancelledOneChangesNothing() throws IOException {
        Intent gallery = choose(1);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A cancelled pick leaves the photo view GONE.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(View.GONE, find(R.id.entry_photo).getVisibility());

        File picked = new File(activity.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picked);
        // A successful pick returns the image's URI as the data of the result intent.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        settle();
        assertEquals(View.VISIBLE, find(R.id.entry_photo).getVisibility());
    }

    /** Opens the photo dialog from the form's action bar and picks one of its two choices. */
    private Intent choose(int choice) {
        startApp();
        openForm(Mood.Type.PROUD);
        chooseAction(1);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] { "Take a photo", "Choose a photo" }, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(choice);
        settle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }
}
