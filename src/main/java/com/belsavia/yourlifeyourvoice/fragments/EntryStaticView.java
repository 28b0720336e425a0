package com.belsavia.yourlifeyourvoice.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsavia.yourlifeyourvoice.R;
import com.belsavia.yourlifeyourvoice.moods.Mood;
import com.belsavia.yourlifeyourvoice.util.Delegate;

/**
 * Header view for an entry: a mood text box, an add button and an action bar list that slides up
 * from the bottom. The children are looked up by id in onFinishInflate, so this view must be
 * inflated from a layout that contains them.
 */
public class EntryStaticView extends RelativeLayout {
    /**
     * Listen to events on the entry view
     */
    public static interface EntryStaticDelegate {
        /**
         * Fired when the add button is tapped. It carries the state before any change, and the
         * receiver decides whether to toggle.
         */
        public void actionBarSelected(boolean showing);
        /**
         * Fired once the show or hide animation ends, with the new state. This happens even when
         * the change was not animated.
         */
        public void actionBarChanged(boolean showing);
        public void becauseSelected();
        public void photoSelected();
        public void audioSelected();
    }

    /**
     * Our delegate
     */
    private final Delegate<EntryStaticDelegate> delegate = new Delegate<EntryStaticDelegate>(EntryStaticDelegate.class);

    /**
     * Default top padding.
     */
    private int topPadding = -1;

    /**
     * The add button
     */
    private ImageButton addButton;

    /**
     * The select feeling text box.
     */
    private View textBox;

    /**
     * The action bar.
     */
    private ListView actionBar;

    /**
     * The text view holding the feeling in the select feeling text box.
     */
    private TextView moodText;

    /**
     * Whether we are showing or hiding the action bar.
     */
    private boolean showActionBar;

    /**
     * Only the constructor with two arguments should be used.
     */
    public EntryStaticView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    /**
     * Setup our views.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addButton = (ImageButton) findViewById(R.id.entry_add_button);
        textBox = findViewById(R.id.entry_text_box);
        moodText = (TextView) findViewById(R.id.entry_text_feeling);
        actionBar = (ListView) findViewById(R.id.entry_action_bar);

        // Listen for item selections
        actionBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int itemIndex, long itemId) {
                actionItemSelected(itemIndex);
            }
        });
        actionBar.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.menu_cell, R.id.menu_cell_text, getResources().getStringArray(R.array.action_options)));

        // Listen for add button clicks
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delegate.get().actionBarSelected(showActionBar);
            }
        });
    }

    /**
     * The margin is set before super.onLayout so this pass already places the button with it. The
     * measured height is valid here because measuring comes before layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Place the button half on the text box
        LayoutParams params = (LayoutParams) addButton.getLayoutParams();
        // The negative margin pulls the button up by half its height, so it straddles the text box
        // edge. For example, a 64px button gets a top margin of -32.
        params.topMargin = -addButton.getMeasuredHeight() / 2;
        addButton.setLayoutParams(params);

        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Set our delegate
     */
    public void setDelegate(EntryStaticDelegate aDelegate) {
        this.delegate.set(aDelegate);
    }

    /**
     * Enable/disable the buttons.
     */
    public void setButtonsActive(boolean active) {
        addButton.setClickable(active);
    }

    /**
     * @return true if the action bar is shown.
     */
    public boolean isActionBarShown() {
        return this.showActionBar;
    }

    /**
     * Show/hide the action bar.
     *
     * @param show       true to show.
     * @param animate    true to animate.
     */
    public void showActionBar(boolean show, boolean animate) {
        showActionBar(show, animate, 0, null);
    }

    /**
     * Show/hide the action bar.
     *
     * @param show       true to show.
     * @param animate    true to animate.
     * @param bottomPadding Extra offset below the text box where the action bar rests.
     */
    public void showActionBar(boolean show, boolean animate, int bottomPadding) {
        showActionBar(show, animate, bottomPadding, null);
    }

    /**
     * Show/hide the action bar.
     *
     * @param show       true to show.
     * @param animate    true to animate.
     * @param bottomPadding Extra offset below the text box where the action bar rests.
     * @param listener   Listener for the end of the animation.
     */
    private void showActionBar(final boolean show, boolean animate, int bottomPadding, Animator.AnimatorListener listener) {
        // The flag takes the target state at once, so isActionBarShown reports the new state
        // during the animation.
        showActionBar = show;

        if (animate) {
            // The list ignores taps while it slides. The end listener re-enables it. A
            // non-animated call leaves the enabled state as it is.
            actionBar.setEnabled(false);
        }

        // Showing slides from this view's bottom up to just under the text box; hiding reverses
        // it. For example, with bottom 1000, text box bottom 200 and padding 20, showing animates
        // y from 1000 to 220.
        final float start = show ? getBottom() : textBox.getBottom() + bottomPadding;
        final float end = show ? textBox.getBottom() + bottomPadding : getBottom();
        if (animate) {
            // The list must be visible before it moves, or the slide would not be seen.
            actionBar.setVisibility(View.VISIBLE);
        }
        ObjectAnimator transition = ObjectAnimator.ofFloat(actionBar, "y", new float[] { start, end });
        // With one value, the button rotates from its current angle to 45 or 0 degrees.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(addButton, "rotation", new float[] { show ? 45 : 0 });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(transition, rotation);
        // A zero duration still goes through the animator, so the end listener runs on both paths.
        animatorSet.setDuration(animate ? 300 : 0);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // INVISIBLE rather than GONE keeps the list in the layout, so its y stays valid for
            // the next slide.
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Update visibility
                actionBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

                // Fire the listener
                delegate.get().actionBarChanged(show);

                actionBar.setEnabled(true);
            };
        });
        if (listener != null) {
            // The caller's listener is added after this view's own listener.
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }

    /**
     * Reset the top margin for the text pills being at the top.
     *
     * @param margin amount to move the views down.
     */
    public void setTopMargin(int margin) {
        // -1 means not yet captured. The original padding is stored once, so repeated calls
        // replace the margin instead of adding to it. With an original padding of 10, two calls
        // with 30 both give 40.
        if (topPadding < 0) {
            topPadding = textBox.getPaddingTop();
        }

        textBox.setPadding(textBox.getPaddingLeft(),
                           topPadding + margin,
                           textBox.getPaddingRight(),
                           textBox.getPaddingBottom());
    }

    /**
     * Set the type to show.
     *
     * @param type the type.
     */
    public void setType(Mood.Type type) {
        moodText.setText(Mood.moodString(type));
        ColorDrawable colorDrawable = new ColorDrawable(Mood.moodColor(getContext(), type));
        // This alpha is out of 255, so the box is slightly translucent.
        colorDrawable.setAlpha(235);
        textBox.setBackgroundDrawable(colorDrawable);
    }

    /**
     * Set the visibility of the views.
     *
     * @param visible whether to show the views.
     * @param animated whether to show the views animated.
     */
    public void setVisible(final boolean visible, boolean animated) {
        float startAlpha = visible ? 0 : 1;
        final float endAlpha = visible ? 1 : 0;
        // The view must be visible for a fade-in to show. The end listener sets the final
        // visibility, including on the non-animated path.
        if (animated) {
            setVisibility(View.VISIBLE);
        }

        // Animate the views
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", new float[] { startAlpha, endAlpha });
        animator.setDuration(animated ? 300 : 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
        animator.start();
    }

    /**
     * Set the visibility of the add button.
     *
     * @param visible whether to show the button.
     * @param animated whether to show the button animated.
     */
    public void setAddButtonVisible(final boolean visible, boolean animated) {
        float startAlpha = visible ? 0 : 1;
        final float endAlpha = visible ? 1 : 0;
        if (animated) {
            addButton.setVisibility(View.VISIBLE);
        }

        // Animate the views
        ObjectAnimator animator = ObjectAnimator.ofFloat(addButton, "alpha", new float[] { startAlpha, endAlpha });
        animator.setDuration(animated ? 300 : 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                addButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
        animator.start();
    }

    /**
     * @return the height of the text.
     */
    public int getTextHeight() {
        // This returns 0 before the first measure pass.
        return textBox.getMeasuredHeight();
    }

    // Actions

    private void actionItemSelected(final int position) {
        // The bar hides first, and the chosen action runs only after the slide ends. Positions
        // follow the order of action_options. Any other index does nothing.
        showActionBar(false, true, 0, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                switch (position) {
                    case 0:
                        delegate.get().becauseSelected();
                        break;
                    case 1:
                        delegate.get().photoSelected();
                        break;
                    case 2:
                        delegate.get().audioSelected();
                        break;
                }
            }
        });
    }
}
