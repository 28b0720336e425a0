package com.belsavia.yourlifeyourvoice.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.belsavia.yourlifeyourvoice.model.EntryModel;
import com.belsavia.yourlifeyourvoice.model.IOperation;
import com.belsavia.yourlifeyourvoice.util.Delegate;

import java.io.File;
import java.io.IOException;

/**
 * Adds a photo to an entry: taken with the camera app into a temp file of the model, or chosen
 * from the device's pictures. The delegate is told once the photo is loaded.
 */
public class PictureController {

    public interface PictureDelegate {
        void refresh();
    }

    private static final String AUTHORITY = "com.belsavia.yourlifeyourvoice.provider";
    private static final int TAKE_PHOTO = 1001;
    private static final int CHOOSE_PHOTO = 1002;

    private final Delegate<PictureDelegate> delegate = new Delegate<PictureDelegate>(PictureDelegate.class);
    private final NavigationFragment fragment;
    private final EntryModel model;
    /**
     * The file handed to the camera app; it holds the photo when the app returns RESULT_OK.
     */
    private File photoFile;

    public PictureController(NavigationFragment fragment, EntryModel model) {
        this.fragment = fragment;
        this.model = model;
    }

    public void setDelegate(PictureDelegate aDelegate) {
        delegate.set(aDelegate);
    }

    public void showDialog() {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle("Add a photo")
                .setItems(new String[] { "Take a photo", "Choose a photo" }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePhoto();
                        } else {
                            choosePhoto();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void takePhoto() {
        try {
            photoFile = model.createTempImageFile(fragment.getActivity());
        } catch (IOException e) {
            Toast.makeText(fragment.getActivity(), "Unable to create image file. Please check available space.", Toast.LENGTH_LONG).show();
            return;
        }

        Uri uri = FileProvider.getUriForFile(fragment.getActivity(), AUTHORITY, photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, TAKE_PHOTO);
    }

    private void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, CHOOSE_PHOTO);
    }

    /**
     * Loads the photo at previewSize; results other than RESULT_OK change nothing.
     */
    public void OnActivityResult(int requestCode, int resultCode, Intent data, int previewSize) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        IOperation loaded = new IOperation() {
            @Override
            public void perform() {
                delegate.get().refresh();
            }
        };
        if (requestCode == TAKE_PHOTO && photoFile != null) {
            model.loadImage(fragment.getActivity(), photoFile, previewSize, loaded);
            photoFile = null;
        } else if (requestCode == CHOOSE_PHOTO && data != null && data.getData() != null) {
            // Drops the photo held before, as loading a taken file does, so that saving an edited
            // entry writes the chosen one.
            model.deleteImage();
            model.loadImage(fragment.getActivity(), data.getData(), previewSize, loaded);
        }
    }
}
