/*
 * Panel shown after an entry is saved, offering next steps that depend on the mood's category.
 * onFinishInflate looks up the title, the text and seven buttons, and wires each button to one
 * method of the delegate given to setDelegate. setCategory then picks the text and which buttons
 * show, and setVisible fades the panel in or out.
 */
package com.belsavia.yourlifeyourvoice.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsavia.yourlifeyourvoice.R;
import com.belsavia.yourlifeyourvoice.moods.Mood;
import com.belsavia.yourlifeyourvoice.util.Delegate;

public class EntrySavedView extends LinearLayout {

    /**
     * Holds the listener for the seven buttons; the panel itself acts on no click.
     */
    private final Delegate<EntrySavedViewDelegate> delegate =
            new Delegate<EntrySavedViewDelegate>(EntrySavedViewDelegate.class);

    private TextView title, text;
    private Button reminder, report, talk, tips, info, call, cancel;
    /**
     * Last fade started by setVisible, kept so the next call can cancel it.
     */
    private Animator animator;

    public EntrySavedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs once the layout's children exist; setup needs every view found here.
        title = (TextView) findViewById(R.id.save_title);
        text = (TextView) findViewById(R.id.save_text);

        reminder = (Button) findViewById(R.id.save_reminder);
        report = (Button) findViewById(R.id.save_report);

        talk = (Button) findViewById(R.id.save_talk);
        tips = (Button) findViewById(R.id.save_tips);

        info = (Button) findViewById(R.id.save_info);
        call = (Button) findViewById(R.id.save_call);
        cancel = (Button) findViewById(R.id.save_cancel);

        // Listeners are attached once, here, after every button has been found.
        setup();
    }

    public void setDelegate(EntrySavedViewDelegate entrySavedViewDelegate) {
        delegate.set(entrySavedViewDelegate);
    }

    public void setCategory(Mood.Category category, String categoryTitle, String mood, boolean reminderSet) {
        // The category title is set for every category. Each branch then sets the text and shows
        // or hides all seven buttons, so the result does not depend on what an earlier call left.
        title.setText(categoryTitle);
        switch (category) {
            case POSITIVE:
                setPositiveTitle(reminderSet);
                break;
            case NEUTRAL:
                setNeutralTitle(mood, reminderSet);
                break;
            case NEGATIVE:
                setNegativeTitle(mood);
                break;
        }
    }

    private void setPositiveTitle(boolean reminderSet) {
        // The tips label is left as it was, since positive moods keep tips hidden.
        text.setText("What's next?");
        // The reminder button is hidden when a reminder is already set.
        reminder.setVisibility(reminderSet ? View.GONE : View.VISIBLE);
        report.setVisibility(View.VISIBLE);
        info.setVisibility(View.VISIBLE);

        tips.setVisibility(View.GONE);
        call.setVisibility(View.GONE);
        talk.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
    }

    private void setNeutralTitle(String mood, boolean reminderSet) {
        text.setText("What's next?");
        // The mood must be non-null for neutral and negative moods. For example, "sad" gives "SAD
        // TIPS". Positive moods ignore it.
        tips.setText(mood.toUpperCase() + " TIPS");
        // Neutral moods show tips alongside reminder and report, and hide call, talk, cancel and
        // info.
        reminder.setVisibility(reminderSet ? View.GONE : View.VISIBLE);
        report.setVisibility(View.VISIBLE);
        tips.setVisibility(View.VISIBLE);

        call.setVisibility(View.GONE);
        talk.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        info.setVisibility(View.GONE);
    }

    /**
     * Negative moods never offer reminder, report or info, whatever reminderSet is.
     */
    private void setNegativeTitle(String mood) {
        // Negative moods get the talk prompt in place of the shared next-step text.
        text.setText("We're here if you want to talk about it.");
        tips.setText(mood.toUpperCase() + " TIPS");
        tips.setVisibility(View.VISIBLE);
        call.setVisibility(View.VISIBLE);
        talk.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);

        reminder.setVisibility(View.GONE);
        report.setVisibility(View.GONE);
        info.setVisibility(View.GONE);
    }

    public void setVisible(final boolean visible, boolean animated) {
        // Alpha runs 0 to 1 to show and 1 to 0 to hide.
        float start = visible ? 0.0f : 1.0f;
        float end = visible ? 1.0f : 0.0f;

        // An earlier fade still running would hide or show the panel when it ends.
        if (animator != null) {
            animator.cancel();
        }

        // Made visible before a fade so the animation can be seen; a non-animated call skips this
        // and sets its state only from the end listener.
        if (animated) {
            setVisibility(View.VISIBLE);
        }

        animator = ObjectAnimator.ofFloat(this, "alpha", start, end);
        // 300 ms when animated; with 0 the alpha jumps to its end value and the listener still
        // sets the final visibility.
        animator.setDuration(animated ? 300 : 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding ends at INVISIBLE, not GONE, so the panel keeps its space in the layout.
                setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
        animator.start();
    }

    private void setup() {
        reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delegate is looked up at click time, so one set after inflation is used.
                delegate.get().reminderSelected();
            }
        });

        talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.get().talkSelected();
            }
        });

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.get().reportSelected();
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.get().infoSelected();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.get().cancelSelected();
            }
        });

        tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.get().tipsSelected();
            }
        });

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.get().callSelected();
            }
        });
    }

    /**
     * One method per button, called from that button's click listener in setup.
     */
    public interface EntrySavedViewDelegate {

        void reminderSelected();
        void talkSelected();

        void reportSelected();

        void infoSelected();
        void cancelSelected();

        void tipsSelected();
        void callSelected();
    }
}
