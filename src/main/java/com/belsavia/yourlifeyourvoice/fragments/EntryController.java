package com.belsavia.yourlifeyourvoice.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.belsavia.yourlifeyourvoice.AudioActivity;
import com.belsavia.yourlifeyourvoice.MenuActivity;
import com.belsavia.yourlifeyourvoice.ReasonsActivity;
import com.belsavia.yourlifeyourvoice.common.ResponsiveScrollView;
import com.belsavia.yourlifeyourvoice.model.Database;
import com.belsavia.yourlifeyourvoice.model.EntryModel;
import com.belsavia.yourlifeyourvoice.model.IOperation;
import com.belsavia.yourlifeyourvoice.moods.Mood;
import com.belsavia.yourlifeyourvoice.moods.MoodView;
import com.belsavia.yourlifeyourvoice.util.Delegate;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.util.Locale;

/**
 * Class manages the state of a mood entry, and it's responsible for
 * defining how users interact with the view.
 */
public class EntryController implements ResponsiveScrollView.ScrollDelegate, EntryView.EntryViewDelegate,
        EntryStaticView.EntryStaticDelegate, NavigationFragment.KeyboardDelegate, PictureController.PictureDelegate,
        EntrySavedView.EntrySavedViewDelegate{

    // -- Static properties ---------------------------------
    public interface EntryControllerDelegate{
        void saveEntry();
        void deleteEntry();
        void clearEntry();
    }

    // -- Variables -----------------------------------------
    private NSDictionary titles;
    private boolean isPlaying;
    private int minFaceSize;
    /**
     * Stays -1 until setMargins has run; setMargins checks for a negative value so it runs only
     * once.
     */
    private int maxStaticPadding = -1;

    // -- Properties ----------------------------------------
    private final NavigationFragment nav;
    private final EntryModel model;
    private final Delegate<EntryControllerDelegate> delegate;

    // -- Views ---------------------------------------------
    private final PictureController pictureController;
    private final EntryStaticView staticView;
    private final EntryView entryView;
    private final MoodView moodView;

    private final FrameLayout overlay;
    private final FrameLayout underlay;

    public EntryController(NavigationFragment fragment, EntryModel entryModel, EntryStaticView statics,
                           EntryView editableView, MoodView largeMood){

        // Assign the properties
        nav = fragment;
        model = entryModel;
        staticView = statics;
        entryView = editableView;
        moodView = largeMood;

        // Extract the overlay and underlay
        overlay = fragment.getOverlay();
        underlay = fragment.getUnderlay();

        // Create the empty delegate and the controller dependencies
        delegate = new Delegate<EntryControllerDelegate>(EntryControllerDelegate.class);
        pictureController = new PictureController(fragment, entryModel);

        fragment.setUnderlayView(statics);
        fragment.setOverlayView(largeMood);

        // Set the delegate for the various views
        editableView.setScrollDelegate(this);
        editableView.setSaveDelegate(this);
        editableView.setDelegate(this);
        statics.setDelegate(this);
        fragment.setKeyboardDelegate(this);
        pictureController.setDelegate(this);

        // Start the visual setup of the controller
        this.refresh();
    }

    // -- Setters -------------------------------------------
    public void setDelegate(EntryControllerDelegate value){
        delegate.set(value);
    }
    public void setMargins(){

        // The padding is only negative until the margins
        // have been set
        if (maxStaticPadding < 0){

            // Calculate the minimum face size from the overlay and underlay
            minFaceSize = underlay.getTop() - 2 * overlay.getTop();

            // Calculate the underlay padding for the aerial view
            maxStaticPadding =  overlay.getBottom() - underlay.getTop();

            // Calculate the overlay padding for the entry view and place it below the static text
            int diff = overlay.getBottom() + staticView.getTextHeight();

            // Finally push the two views away from each other
            staticView.setTopMargin(maxStaticPadding);
            entryView.setTopMargin(diff);

            // Ensure the scrollable view actually lets you scroll the full length
            entryView.setMinScrollableHeight(nav.getResources(), maxStaticPadding);
        }
    }

    // -- Getters -------------------------------------------
    public boolean isVisible(){
        return staticView.getVisibility() == View.VISIBLE;
    }

    // -- Visual Methods -----------------------------------
    public void setVisible(boolean visible, boolean animated){

        // Hide the action bar
        staticView.showActionBar(false, false);

        // Turn on/off the views
        entryView.setVisible(visible, animated);
        staticView.setVisible(visible, animated);
    }
    public void setType(Mood.Type type){

        // Apply the type changes
        staticView.setType(type);
        moodView.setType(type);
        model.setType(type);
    }

    // -- Public Controller Methods -------------------------
    public boolean shouldGoBack(){

        // Hide the action bar instead of going back if it's shown
        if (staticView.isActionBarShown()){
            staticView.showActionBar(false, true);
            return false;
        }

        return true;
    }
    public void reset(){

        // Hide stuff and reset the model
        staticView.showActionBar(false, false);
        staticView.setAddButtonVisible(true, false);
        entryView.setSaveVisible(false, false);

        // Reset the entry view and the model
        entryView.reset();
        model.discardEntry();

        // Repopulate the views
        this.refresh();
    }
    public void refresh(){

        // Set the photo and reasons
        entryView.setPhoto(model.getImage());
        entryView.setReasons(model.getReasons());
        entryView.setNotes(model.getNotes());

        // Prepare playback to determine the length
        if (model.hasAudio()){
            entryView.setAudioDuration(model.preparePlayback(nav.getActivity()));
            this.refreshSpeakerMode();
        }else{
            entryView.setAudioDuration(null);
        }
    }
    public void refreshSpeakerMode(){
        entryView.setSpeakerMode(model.isSpeakerOn());
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        pictureController.OnActivityResult(requestCode, resultCode, data, staticView.getWidth());
    }

    public void showSavedView(){

        // Determine whether to show the reminders setup button
        boolean reminderSet = Database.instance(nav.getActivity())
                .getReminder()
                .isActive();

        // Extract category and the mood to determine the message
        Mood.Category category = Mood.moodCategory(model.getType());
        // A different phrase may be chosen each time the saved view is shown.
        String title = this.getCategoryTitle(category);
        String mood = Mood.moodString(model.getType());
        entryView.setCategory(category, title, mood, reminderSet);

        // Show the saved view and scroll to it
        entryView.setSaveVisible(true, true);
        // Scrolling by maxStaticPadding drives the static view's padding to 0 and the face to its
        // minimum size.
        this.entryView.scrollTo(this.maxStaticPadding);
        this.staticView.setAddButtonVisible(false, true);
    }

    // -- Playback ------------------------------------
    private void setAudioPlaying(boolean playing){

        // playbackPressed reads this flag to choose between starting and stopping.
        isPlaying = playing;
        this.entryView.setAudioPlaying(nav.getResources(), playing);
    }
    private void startPlayback(){

        // Show the player as playing
        this.setAudioPlaying(true);

        // When playback ends, stopPlayback runs and resets the button.
        boolean startedPlayback = model.startPlayback(new IOperation(){
            public void perform(){
                stopPlayback();
            }
        });

        // If we couldn't start playing the audio, then tell the
        // user
        if (!startedPlayback){
            Toast.makeText(nav.getActivity(), "Error occurred during playback.",
                    Toast.LENGTH_SHORT).show();
            resetAudio();
        }
    }
    private void stopPlayback(){

        // Stop playback and reset the menu
        model.stopPlayback();
        this.resetAudio();
    }
    private void resetAudio(){

        // Reset the playback and audio values
        this.setAudioPlaying(false);
        // The model is prepared again after every stop or failed start, as refresh does before the
        // first play.
        model.preparePlayback(nav.getActivity());
    }

    // -- Helper Methods ------------------------------------
    private String getCategoryTitle(Mood.Category category){

        // Set the category title
        if (titles == null){

            AssetManager assets = nav.getResources().getAssets();
            try (InputStream in = assets.open("plists/responses.plist")){
                titles = (NSDictionary) PropertyListParser.parse(in);
            } catch (Exception e){
                // Use default title if exception occurs
                return "Got it.";
            }
        }

        // Plist keys are the lowercase form of the category's toString.
        NSArray phrases = (NSArray) this.titles.objectForKey(category.toString().toLowerCase(Locale.US));
        if (phrases.count() > 0){

            // Math.random() is in [0, 1), so with 3 phrases the index is 0, 1 or 2.
            double randomIndex = Math.random() * phrases.count();
            return phrases.objectAtIndex((int) randomIndex).toString();
        }

        return "Got it";
    }

    /* ============================================================
        Listeners
    ============================================================ */

    // -- Scroll Delegate ---------------------------------------
    public void scrollViewDidScroll(int x, int y){

        // When the edit text scrolls, push away the static view
        // and resize the mood face accordingly.
        int padding = Math.max(maxStaticPadding - y, 0);
        float percentage = (float) padding / (float) maxStaticPadding;
        int faceSize = (int)(minFaceSize + percentage * (moodView.getMaxFaceSize() - minFaceSize));

        staticView.setTopMargin(padding);
        moodView.setFaceSize(faceSize);
    }
    public void scrollViewDidEndScrolling(){}
    public void scrollTapped(){
        entryView.hideKeyboard(nav.getActivity());
    }

    // -- EntryStaticDelegate -------------------------------
    public void actionBarSelected(boolean shown){

        // Move various views so that it looks like the actionbar
        // has been selected. Cancel any clicks to the edit textview too.
        int padding = entryView.scrollTo(maxStaticPadding);
        staticView.showActionBar(!shown, true, padding);
        // While the action bar is shown, the navbar, entry buttons and scrolling are all disabled.
        this.actionBarChanged(!shown);
    }
    // Use this method to let the NavigationFragment
    // know whether users can interact with the button.
    public void actionBarChanged(boolean disabled){

        nav.setNavbarActive(!disabled);
        this.entryView.setButtonsActive(!disabled);
        this.entryView.setScrollEnabled(!disabled);
    }

    // -- EntryViewDelegate ---------------------------------
    public void becauseSelected(){

        Intent i = new Intent(nav.getActivity(), ReasonsActivity.class);
        i.putExtra(EntryModel.EXTRA_MODEL_TYPE, model.getModelType());

        nav.startActivity(i);
    }
    public void photoSelected(){
        pictureController.showDialog();
    }
    public void audioSelected(){

        Intent i = new Intent(nav.getActivity(), AudioActivity.class);
        i.putExtra(EntryModel.EXTRA_MODEL_TYPE, model.getModelType());

        nav.startActivity(i);
    }
    public void playbackPressed(){

        if (isPlaying)
            this.stopPlayback();
        else
            this.startPlayback();
    }
    public void toggleSpeakerMode(){

        model.toggleSpeakerMode();
        this.refreshSpeakerMode();
    }
    public void notesChanged(String notes){
        model.setNotes(notes);
    }
    public void saveSelected(){
        delegate.get().saveEntry();
    }
    public void deleteSelected(){

        // Display the dialog
        new AlertDialog.Builder(nav.getActivity())
                .setTitle("Delete this entry?")
                .setMessage("Are you sure you want to delete this entry?")
                .setPositiveButton("Yes,  delete", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        // The entry is deleted only on confirmation; Cancel has no listener and
                        // just closes the dialog.
                        delegate.get().deleteEntry();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    // -- KeyboardDelegate --
    public void keyboardChanged(boolean shown){

        // Set the buttons to inactive when the
        // keyboard is visible
        nav.setNavbarActive(!shown);
        this.entryView.setButtonsActive(!shown);
        this.staticView.setButtonsActive(!shown);
        // The large mood face also stops taking clicks while the keyboard is shown.
        this.moodView.setClickable(!shown);
    }

    // -- SavedView selectors --
    public void reminderSelected(){
        this.showMenuItem(MenuActivity.MenuItem.REMINDER, null);
    }
    public void talkSelected(){
        this.showMenuItem(MenuActivity.MenuItem.TALK, null);
    }
    public void reportSelected(){
        this.showMenuItem(MenuActivity.MenuItem.REPORTS, null);
    }
    public void infoSelected(){
        this.showMenuItem(MenuActivity.MenuItem.INFO, null);
    }
    public void cancelSelected(){
        delegate.get().clearEntry();
    }
    public void tipsSelected(){

        Bundle b = new Bundle();
        b.putString(TipsFragment.MOOD_TIPS, model.getType().toString());

        this.showMenuItem(MenuActivity.MenuItem.TIPS, b);
    }
    private void showMenuItem(MenuActivity.MenuItem item, Bundle b){

        // The entry is discarded before leaving for any menu item.
        model.discardEntry();
        nav.showItem(item, b);
    }
    public void callSelected(){
        nav.callSelected();
    }
}
