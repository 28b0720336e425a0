/*
 * Shows a scrollable grid of mood faces and, when one is tapped, turns it into a large face above
 * the entry form for a new mood entry. getContentView builds the grid, the large face and an
 * EntryController, and onResume and onPause start and stop the grid's MoodsAnimator. Picking a
 * grid face runs animateMood. Going back, deleting or clearing runs discardEntry, the reverse
 * chain. Both chains end in animationEnd, which clears the shared animating flag that blocks new
 * taps and back presses while a transition runs; saving goes through the model, then asks the
 * controller for its saved view.
 */
package com.belsavia.yourlifeyourvoice.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import com.belsavia.yourlifeyourvoice.R;
import com.belsavia.yourlifeyourvoice.common.Range;
import com.belsavia.yourlifeyourvoice.common.RowLayout;
import com.belsavia.yourlifeyourvoice.model.Database;
import com.belsavia.yourlifeyourvoice.model.EntryModel;
import com.belsavia.yourlifeyourvoice.model.IOperation;
import com.belsavia.yourlifeyourvoice.moods.IMoodView;
import com.belsavia.yourlifeyourvoice.moods.Mood;
import com.belsavia.yourlifeyourvoice.moods.MoodView;
import com.belsavia.yourlifeyourvoice.moods.MoodsAnimator;

import java.util.ArrayList;
import java.util.List;

public class EntryFragment extends NavigationFragment
        implements MoodView.MoodViewDelegate,
        EntryController.EntryControllerDelegate,
        HelpView.HelpViewDelegate, MoodsAnimator.MoodAnimatorDelegate {

    /**
     * Model obtained for a new entry; its entry is discarded whenever a grid face is picked, and
     * it is saved through saveEntry.
     */
    private EntryModel model;
    private EntryController newEntry;
    /**
     * True from the start of a grid-to-large or large-to-grid transition until its final animation
     * ends or is cancelled; moodSelected and shouldGoBack ignore input while it is set.
     */
    private boolean animating;
    private ScrollView scrollView;
    private MoodView largeMood;
    private RowLayout rowLayout;
    private MoodsAnimator animator;
    /**
     * Set when the view is built and cleared at the end of the first onResume, so the grid
     * animator starts on that resume even if the controller reports the form as visible.
     */
    private boolean firstLaunch;

    // Fragment Lifecycle

    @Override
    public View getContentView(LayoutInflater inflater) {
        setNavTitle("I'm feeling...");
        setScreenName("I'm feeling...");
        setupMenuButton();
        setupBackButton();
        setupHelpButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpSelected();
            }
        });

        setLeftButtonVisible(false, false);
        setLeftButton2Visible(true, false);

        View view = inflater.inflate(R.layout.fragment_entry, null);
        model = EntryModel.instance(getActivity().getApplicationContext(), EntryModel.NEW_ENTRY);
        rowLayout = (RowLayout) view.findViewById(R.id.entry_row_layout);
        scrollView = (ScrollView) view.findViewById(R.id.entry_scrollview);

        // large mood
        largeMood = MoodView.inflate(getActivity());
        // The large face starts hidden and is shown only during and after the grid-to-large
        // transition.
        largeMood.setVisibility(View.INVISIBLE);
        largeMood.setDelegate(this);

        // new entry
        newEntry = new EntryController(this, model,
                (EntryStaticView) inflater.inflate(R.layout.entry_static, null),
                new EntryView(view.findViewById(R.id.entry_new)), largeMood);
        // The controller shares the model and the large face, and reports save, delete and clear
        // back through the EntryControllerDelegate methods below.
        newEntry.setDelegate(this);

        // mood grid
        List<IMoodView> views = new ArrayList<>();
        // One MoodView per type, in the order moods() returns, with its label shown; the row
        // layout and the MoodsAnimator are given the same list.
        Mood.Type[] types = moods();
        for (Mood.Type type : types) {
            MoodView moodView = MoodView.inflate(getActivity());
            moodView.setType(type);
            moodView.setTextVisible(true, false);
            moodView.setDelegate(this);
            views.add(moodView);
        }
        rowLayout.setMoods(views);
        animator = new MoodsAnimator(getActivity(), views, 2000);
        animator.setDelegate(this);

        // The form starts hidden without animation and appears only when a grid-to-large
        // transition ends.
        newEntry.setVisible(false, false);
        firstLaunch = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before refresh, and at most one of the disclaimer and rating dialogs opens per
        // resume.
        checkLaunches();
        newEntry.refresh();
        // The grid animator runs only while the grid is in view; on the very first resume it
        // starts whatever the controller reports.
        if (!newEntry.isVisible() || firstLaunch) {
            animator.start();
        }
        firstLaunch = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the start in onResume, so the grid does not animate while the fragment is
        // paused.
        animator.stop();
    }

    @Override
    public boolean shouldGoBack() {
        // Returns true only when the controller allows it and the form is hidden. With the form
        // shown, a back press starts the reverse transition and returns false, and a second press
        // during that transition is swallowed.
        if (newEntry.shouldGoBack()) {
            if (newEntry.isVisible()) {
                if (!animating) {
                    setAnimating(true);
                    discardEntry();
                }
                return false;
            }
            return true;
        }
        return false;
    }

    // MoodViewDelegate

    @Override
    public void moodSelected(MoodView moodView) {
        // Tapping the large face only replays its animation; a grid face starts the transition
        // unless one is already running.
        if (moodView == largeMood) {
            largeMood.animateMood();
        } else if (!animating) {
            setAnimating(true);
            animateMood(moodView);
        }
    }

    // HelpViewDelegate

    @Override
    public void helpSelected() {
        // The nav bar's help button goes to the same handler as the controller's talk action.
        newEntry.talkSelected();
    }

    // ActivityResult for new entry

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result this fragment receives is passed on to the controller as well.
        newEntry.onActivityResult(requestCode, resultCode, data);
    }

    // Destroy

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the grid, the large face and the grid animator built in getContentView.
        rowLayout.destroy();
        largeMood.destroy();
        animator.destroy();
    }

    // EntryControllerDelegate

    @Override
    public void saveEntry() {
        // The saved view is shown and the event tracked from the model's callback, not as soon as
        // this call returns.
        model.save(getActivity(), new IOperation() {
            @Override
            public void perform() {
                newEntry.showSavedView();
                trackEvent("new_mood_entry", "entry saved", null);
            }
        });
    }

    @Override
    public void deleteEntry() {
        // Delete and clear take the same path as a back press with the form shown: lock input,
        // then run the reverse transition.
        setAnimating(true);
        discardEntry();
    }

    @Override
    public void clearEntry() {
        setAnimating(true);
        discardEntry();
    }

    @Override
    protected void callSelected() {
        // Records the call before the base class handles it.
        trackEvent("contact_ylyv", "call", "new entry");
        super.callSelected();
    }

    // Launches to check on

    private void checkLaunches() {
        final Database database = Database.instance(getActivity());
        // The launch flag is set before the disclaimer opens, so it shows once however it is
        // dismissed; the rating flag is likewise set before its prompt, whichever button is
        // pressed.
        if (database.isFirstLaunch()) {
            database.setLaunched();
            new AlertDialog.Builder(getActivity())
                    .setPositiveButton("I Understand", null)
                    .setTitle("DISCLAIMER")
                    .setMessage("You might be entering some personal information in this app. " +
                            "For your own privacy you might want to consider updating the security " +
                            "settings on your device.")
                    .show();
        } else if (database.showRating()) {
            database.setRated();
            new AlertDialog.Builder(getActivity())
                    .setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button opens the store page; the negative one just
                            // closes the dialog.
                            appStoreSelected();
                        }
                    })
                    .setNegativeButton("No,  Thanks", null)
                    .setTitle("Please rate us!")
                    .setMessage("We hope you enjoy using this app. We would love to " +
                            "get your feedback on the app store!")
                    .show();
        }
    }

    private void appStoreSelected() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The store page is addressed by this app's own package name.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    // Animations

    private void animateMood(MoodView moodView) {
        // The model's entry is discarded and the grid animator stopped before the controller gets
        // the picked type.
        model.discardEntry();
        animator.stop();

        newEntry.setType(moodView.getType());
        newEntry.setMargins();

        // Start values are measured now, while the grid is still laid out and scrolled as the user
        // sees it, and are played only after the other faces have faded.
        final List<Animator> animations = largeViewAnimations(getOverlay(), moodView, true);
        // Hides the picked face's label so only its face stays in place for the large face to grow
        // from.
        moodView.setTextVisible(false, true);

        List<Animator> fade = new ArrayList<>();
        // Every other grid face fades out over 300 ms; the picked face stays fully opaque.
        for (IMoodView view : rowLayout.getMoods()) {
            if (view == moodView) {
                continue;
            }
            fade.add(ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f));
        }

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(fade);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Second stage: swap the nav buttons, hide the title, show the large face over the
                // now hidden grid and grow it from the picked face to its own place;
                // animationEnd(true) then shows the form.
                setLeftButtonVisible(true, true);
                setLeftButton2Visible(false, true);
                setNavTitleVisible(false, true);

                AnimatorSet set = new AnimatorSet();
                largeMood.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
                set.playTogether(animations);
                set.setDuration(300);
                set.addListener(animationEnd(true));
                set.start();
            }
        });
        set.start();
    }

    private void discardEntry() {
        final List<Animator> fade = new ArrayList<>();
        // Found by matching the large face's type; every other grid face is collected for fading
        // back in.
        MoodView moodView = null;

        for (IMoodView view : rowLayout.getMoods()) {
            if (view.getType() != largeMood.getType()) {
                fade.add(ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f));
            } else {
                moodView = (MoodView) view;
            }
        }

        // The large face shrinks back onto the grid face of its type, while the form and nav
        // changes start at once rather than after it.
        List<Animator> animations = largeViewAnimations(getOverlay(), moodView, false);
        largeMood.stopAnimation();
        newEntry.setVisible(false, true);
        setLeftButtonVisible(false, true);
        setLeftButton2Visible(true, true);
        setNavTitleVisible(true, true);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animations);
        set.setDuration(300);
        final MoodView finalMoodView = moodView;
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the large face has shrunk into place the grid takes over: the label
                // returns, the scroll view shows, the large face hides and the controller resets,
                // then the other faces fade in before animationEnd(false) restarts the grid
                // animator.
                finalMoodView.setTextVisible(true, true);
                scrollView.setVisibility(View.VISIBLE);
                largeMood.setVisibility(View.INVISIBLE);
                newEntry.reset();

                AnimatorSet set = new AnimatorSet();
                set.setDuration(300);
                set.playTogether(fade);
                set.addListener(animationEnd(false));
                set.start();
            }
        });
        set.start();
    }

    private List<Animator> largeViewAnimations(View overlay, MoodView moodView, boolean appear) {
        // The top is shifted up by the scroll offset, so a face scrolled up by scrollY pixels is
        // placed that much higher on screen.
        Rect moodRect = moodView.getFaceRect();
        moodRect.top -= scrollView.getScrollY();

        Rect overlayRect = new Rect(overlay.getLeft(), overlay.getTop(), overlay.getRight(), overlay.getBottom());

        // Scale is the grid face size over the large face size, used on both axes. With the
        // default centre pivot a scaled view keeps its centre, so shifting x and y by half the
        // size difference lays the shrunk face over the grid face; a 60 px grid face and a 200 px
        // large face give scaleX 0.3 and diff -70.
        float scaleX = (float) moodView.getFaceSize() / (float) largeMood.getFaceSize();
        float diff = (moodView.getFaceSize() - largeMood.getFaceSize()) / 2;
        List<Animator> animators = new ArrayList<>();
        // appear grows from the grid face to the overlay's own bounds; otherwise the same four
        // values run in reverse.
        if (appear) {
            animators.add(ObjectAnimator.ofFloat(overlay, "x", (float) moodRect.left + diff, (float) overlayRect.left));
            animators.add(ObjectAnimator.ofFloat(overlay, "y", (float) moodRect.top + diff, (float) overlayRect.top));
            animators.add(ObjectAnimator.ofFloat(overlay, "scaleX", scaleX, 1.0f));
            animators.add(ObjectAnimator.ofFloat(overlay, "scaleY", scaleX, 1.0f));
        } else {
            animators.add(ObjectAnimator.ofFloat(overlay, "x", (float) overlayRect.left, (float) moodRect.left + diff));
            animators.add(ObjectAnimator.ofFloat(overlay, "y", (float) overlayRect.top, (float) moodRect.top + diff));
            animators.add(ObjectAnimator.ofFloat(overlay, "scaleX", 1.0f, scaleX));
            animators.add(ObjectAnimator.ofFloat(overlay, "scaleY", 1.0f, scaleX));
        }
        return animators;
    }

    private void setAnimating(boolean animating) {
        this.animating = animating;
        // The scroll view is disabled for the length of a transition and enabled again when the
        // flag clears.
        scrollView.setEnabled(!animating);
    }

    /**
     * Shared last step for both directions.
     */
    private Animator.AnimatorListener animationEnd(final boolean appear) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setAnimating(false);
                if (appear) {
                    newEntry.setVisible(true, true);
                    largeMood.animateMood();
                } else {
                    animator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled transition still clears the flag, so taps and back presses are not
                // blocked afterwards; it neither shows the form nor restarts the grid animator.
                setAnimating(false);
            }
        };
    }

    // MoodAnimatorDelegate

    @Override
    public Range animatorVisibleRange() {
        // Maps the scroll view's visible vertical window to rows, then to indices by multiplying
        // by 2. For example, rows 3 to 5 in view give Range(6, 6): 3 times 2, then three rows
        // times 2.
        int startRow = rowLayout.rowAtOffset(scrollView.getScrollY());
        int endRow = rowLayout.rowAtOffset(scrollView.getScrollY() + scrollView.getMeasuredHeight());
        return new Range(startRow * 2, (endRow - startRow + 1) * 2);
    }

    // Moods

    public Mood.Type[] moods() {
        // A new array on each call, so changing the result leaves the grid alone; this is the
        // order, 33 types in all, in which views are handed to the row layout.
        return new Mood.Type[] {
                Mood.Type.HAPPY,
                Mood.Type.EXCITED,
                Mood.Type.RELIEVED,
                Mood.Type.FOCUSED,
                Mood.Type.GRATEFUL,
                Mood.Type.INSPIRED,
                Mood.Type.CONFIDENT,
                Mood.Type.PROUD,
                Mood.Type.BRAVE,
                Mood.Type.PEACEFUL,
                Mood.Type.SURPRISED,
                Mood.Type.FINE,
                Mood.Type.BORED,
                Mood.Type.CAUTIOUS,
                Mood.Type.MEH,
                Mood.Type.DEPRESSED,
                Mood.Type.SAD,
                Mood.Type.LONELY,
                Mood.Type.SCARED,
                Mood.Type.OVERWHELMED,
                Mood.Type.EXHAUSTED,
                Mood.Type.DISGUSTED,
                Mood.Type.EMBARRASSED,
                Mood.Type.GUILTY,
                Mood.Type.UNCOMFORTABLE,
                Mood.Type.INVISIBLE,
                Mood.Type.NUMB,
                Mood.Type.ANGRY,
                Mood.Type.FRUSTRATED,
                Mood.Type.STRESSED,
                Mood.Type.CONFUSED,
                Mood.Type.ANXIOUS,
                Mood.Type.ANNOYED,
        };
    }
}
