package com.belsavia.yourlifeyourvoice.fragments;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.belsavia.yourlifeyourvoice.R;
import com.belsavia.yourlifeyourvoice.model.EntryModel;
import com.belsavia.yourlifeyourvoice.model.IOperation;
import com.belsavia.yourlifeyourvoice.moods.MoodView;

/**
 * Custom fragment to edit the following:
 * - Entry mood
 * - Entry reasons and description notes.
 * - Speaker audio
 * - Photos
 */
public class EditEntryFragment extends NavigationFragment
        implements MoodView.MoodViewDelegate, EntryController.EntryControllerDelegate{

    private EntryModel model;
    private MoodView largeMood;
    private EntryController newEntry;
    private boolean staticLayedOut;

    @Override
    public View getContentView(LayoutInflater inflater){

        View v = inflater.inflate(R.layout.entry_new, null);

        // Prepare the entry view model and the largeMood view delegate
        model = EntryModel.instance(getActivity().getApplicationContext(), EntryModel.EDIT_ENTRY);
        largeMood = MoodView.inflate(getActivity());
        largeMood.setVisibility(View.VISIBLE);
        largeMood.setDelegate(this);

        // Create the necessary dependencies for the entry manager
        EntryStaticView staticView = (EntryStaticView) inflater.inflate(R.layout.entry_static, null);
        addLayoutListener(staticView);

        // The constructor registers the views with this fragment and fills them from the model, so
        // model and largeMood must exist first.
        newEntry = new EntryController(this, model, staticView, new EntryView(v), largeMood);
        newEntry.setDelegate(this);
        // Applies the model's current type to the static view, mood view and model together.
        newEntry.setType(model.getType());

        // Start the process of 'turning on the UI.'
        newEntry.setVisible(true, false);

        // Attempt to load the image. When the image has been loaded,
        // the UI should be notified of the change
        model.loadEntryImage(getActivity(), new IOperation(){
            public void perform(){
                newEntry.refresh();
            }
        });

        // Apply titles and behaviour
        setupBackButton();
        setScreenName("Mood Details");

        return v;
    }
    private void addLayoutListener(View v){
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            public void onGlobalLayout(){

                // The listener stays registered and fires on every layout pass; setMargins ignores
                // calls after the first.
                staticLayedOut = true;

                // If both views have laid out, then set the margins
                if (isLayedOut)
                    newEntry.setMargins();
            }
        });
    }

    // Set the margins once both this fragment and the
    // static view have been laid out.
    @Override
    protected void setLayedOut(boolean layedOut){
        // Margins are set only when this fragment first becomes laid out and the static view
        // already has; if the static view lays out last, its layout listener sets them instead.
        // isLayedOut is read here before super updates it.
        if (!isLayedOut && layedOut && staticLayedOut)
            newEntry.setMargins();
        super.setLayedOut(layedOut);
    }
    @Override
    public void onResume(){
        super.onResume();
        newEntry.refresh();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        largeMood.destroy();
    }

    @Override
    public boolean shouldGoBack(){

        boolean go = newEntry.shouldGoBack();
        Log.e("WHAT?", go + "!");

        return go;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        newEntry.onActivityResult(requestCode, resultCode, data);
    }
    public void saveEntry(){

        IOperation operation = new IOperation(){
            public void perform(){

                // Reset the model and kill the activity
                model.reset();
                getActivity().finish();
            }
        };

        model.update(getActivity(), operation);
    }
    /**
     * Cancel from the saved view has no effect on this screen.
     */
    public void clearEntry() {}
    public void deleteEntry(){

        IOperation operation = new IOperation(){
            public void perform(){
                model.reset();
                getActivity().finish();
            }
        };

        model.delete(operation);
    }

    @Override
    public void moodSelected(MoodView view){
        view.animateMood();
    }
}
