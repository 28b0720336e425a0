package com.belsavia.yourlifeyourvoice.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsavia.yourlifeyourvoice.R;
import com.belsavia.yourlifeyourvoice.common.ResponsiveScrollView;
import com.belsavia.yourlifeyourvoice.moods.Mood;
import com.belsavia.yourlifeyourvoice.util.Delegate;

import java.util.List;

/**
 * Helper view for a journal entry.
 */
public class EntryView {
    /**
     * The callbacks for the controls on the entry screen. Each one is sent through the delegate
     * from a click or text change.
     */
    public interface EntryViewDelegate {
        // Actions
        void becauseSelected();
        void photoSelected();
        void audioSelected();
        void playbackPressed();
        void toggleSpeakerMode();

        void saveSelected();
        void deleteSelected();
        void notesChanged(String newNotes);
    }

    /**
     * Our delegate
     */
    private final Delegate<EntryViewDelegate> delegate = new Delegate<EntryViewDelegate>(EntryViewDelegate.class);

    // --- Members ---
    private final ResponsiveScrollView scrollView;

    private final LinearLayout layout;

    private final View because;

    private final TextView reasons;

    private final ImageView photo;

    private final View audio;

    private final ImageButton playback;

    private final ImageButton speaker;

    private final TextView duration;

    private final Button editAudio;

    private final EditText notes;

    private final Button save;

    private final Button delete;

    private final EntrySavedView saveView;

    /**
     * The view passed in must be the ResponsiveScrollView root, because it is cast directly.
     * Starting with setSaveVisible(false, false) shows the entry layout, and the save view becomes
     * GONE when the zero-length animation ends.
     */
    public EntryView(View view) {
        scrollView = (ResponsiveScrollView) view;
        layout = (LinearLayout) view.findViewById(R.id.entry_new_layout);
        because = view.findViewById(R.id.entry_because);
        reasons = (TextView) view.findViewById(R.id.entry_reasons);
        photo = (ImageView) view.findViewById(R.id.entry_photo);
        audio = view.findViewById(R.id.entry_audio);
        playback = (ImageButton) view.findViewById(R.id.entry_playback);
        speaker = (ImageButton) view.findViewById(R.id.entry_speaker);
        duration = (TextView) view.findViewById(R.id.entry_recording_time);
        editAudio = (Button) view.findViewById(R.id.entry_edit_audio);
        notes = (EditText) view.findViewById(R.id.entry_notes);
        save = (Button) view.findViewById(R.id.entry_save_button);
        delete = (Button) view.findViewById(R.id.entry_delete_button);
        saveView = (EntrySavedView) view.findViewById(R.id.entry_save_layout);

        // Setup the view
        setSaveVisible(false, false);

        setup();
    }

    public void setDelegate(EntryViewDelegate aDelegate) {
        this.delegate.set(aDelegate);
    }

    public void setScrollDelegate(ResponsiveScrollView.ScrollDelegate aDelegate) {
        this.scrollView.setDelegate(aDelegate);
    }

    public void setSaveDelegate(EntrySavedView.EntrySavedViewDelegate aDelegate) {
        this.saveView.setDelegate(aDelegate);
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
        // The scroll view must be visible during a fade-in. The final visibility is set when the
        // animation ends.
        if (animated) {
            scrollView.setVisibility(View.VISIBLE);
        }

        // Animate the views
        ObjectAnimator animator = ObjectAnimator.ofFloat(scrollView, "alpha", new float[] { startAlpha, endAlpha });
        animator.setDuration(animated ? 300 : 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scrollView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
        animator.start();
    }

    /**
     * Reset the top margin for the text pills being at the top.
     *
     * @param margin amount to move the views down.
     */
    public void setTopMargin(int margin) {
        // Each call adds to the current padding, so calls accumulate. Two calls with 30 move the
        // views down by 60.
        layout.setPadding(layout.getPaddingLeft(),
                      layout.getPaddingTop() + margin,
                      layout.getPaddingRight(),
                      layout.getPaddingBottom());

        saveView.setPadding(saveView.getPaddingLeft(),
                      saveView.getPaddingTop() + margin,
                      saveView.getPaddingRight(),
                      saveView.getPaddingBottom());
    }

    /**
     * Set the minimum size of the view to scroll a bit.
     *
     * @param resources     our resources.
     * @param displayHeight height of the display (so the view is always as tall as the display).
     */
    public void setMinScrollableHeight(Resources resources, int displayHeight) {
        int topPadding = resources.getDimensionPixelSize(R.dimen.new_entry_top_padding);

        // For example, a display of 1920, a scroll view height of 1800 and a top padding of 100
        // give a minimum of 3620. getHeight is 0 before the scroll view is laid out.
        layout.setMinimumHeight(displayHeight + scrollView.getHeight() - topPadding);
        saveView.setMinimumHeight(displayHeight + scrollView.getHeight() - topPadding);
    };

    /**
     * Set the reasons for this entry.
     *
     * @param someReasons the reasons or null to hide.
     */
    public void setReasons(List<String> someReasons) {
        // Null and an empty list both hide the row. For example, ["Work", "Family"] shows as
        // "work,  family".
        if (someReasons != null && someReasons.size() > 0) {
            because.setVisibility(View.VISIBLE);
            reasons.setText(TextUtils.join(",  ", someReasons).toLowerCase());
        } else {
            because.setVisibility(View.GONE);
        }
    }

    /**
     * Set the photo in the view.
     *
     * @param bitmap the photo or null to hide.
     */
    public void setPhoto(final Bitmap bitmap) {
        if (bitmap != null) {
            photo.setImageBitmap(bitmap);
            photo.setVisibility(View.VISIBLE);
        } else {
            photo.setVisibility(View.GONE);
        }
    }

    /**
     * Set the audio duration in the view.
     *
     * @param someDuration the duration in ms or null to hide.
     */
    public void setAudioDuration(final Integer someDuration) {
        // The milliseconds are truncated to whole seconds. 3725500 shows "1:02:05", and 65000
        // shows "01:05". Values from 1 to 999 show "00:00". Null, 0 and negative values hide the
        // audio row.
        if (someDuration != null && someDuration > 0) {
            int durationInSeconds = someDuration / 1000;
            audio.setVisibility(View.VISIBLE);
            int secs = durationInSeconds % 60;
            // The minutes wrap at 60 only because the hours are shown separately.
            int mins = (durationInSeconds / 60) % 60;
            int hours = durationInSeconds / 3600;
            if (hours > 0) {
                duration.setText(String.format("%d:%02d:%02d", hours, mins, secs));
            } else {
                duration.setText(String.format("%02d:%02d", mins, secs));
            }
        } else {
            audio.setVisibility(View.GONE);
        }
    }

    /**
     * Set the audio playing in the view.
     *
     * @param resources      Our resources, used to set playback's image.
     * @param audioIsPlaying whether the audio is playing.
     */
    public void setAudioPlaying(Resources resources, final boolean audioIsPlaying) {
        playback.setImageDrawable(resources.getDrawable(audioIsPlaying ? R.drawable.icon_button_stop : R.drawable.icon_button_play));
    }

    /**
     * Set the speaker mode in the view.
     *
     * @param speakerModeIsOn whether the speaker mode is on.
     */
    public void setSpeakerMode(final boolean speakerModeIsOn) {
        speaker.setSelected(speakerModeIsOn);
    }

    /**
     * Set the notes in the view.
     *
     * @param someNotes the notes or null to reset.
     */
    public void setNotes(String someNotes) {
        // Both branches call setText, which fires the notes TextWatcher. As a result, notesChanged
        // is also sent for values set here.
        if (someNotes == null) {
            notes.setText("");
        } else {
            notes.setText(someNotes);
        }
    }

    /**
     * Set the category shown in the save view.
     */
    public void setCategory(Mood.Category category, String categoryTitle, String mood, boolean reminderSet) {
        saveView.setCategory(category, categoryTitle, mood, reminderSet);
    }

    /**
     * Set the visibility of the save views.
     *
     * @param visible whether to show the save views.
     * @param animated whether to show the views animated.
     */
    public void setSaveVisible(final boolean visible, boolean animated) {
        // This cross-fades the two views: the entry layout fades out while the save view fades in,
        // or the reverse.
        float entryStartAlpha = visible ? 1 : 0;
        float entryEndAlpha = visible ? 0 : 1;
        float saveStartAlpha = visible ? 0 : 1;
        float saveEndAlpha = visible ? 1 : 0;

        // Both views stay visible while they fade. At the end the hidden one becomes GONE, so it
        // takes no space.
        if (animated) {
            layout.setVisibility(View.VISIBLE);
            saveView.setVisibility(View.VISIBLE);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // Animate the entry views
        Animator entryAnimator = ObjectAnimator.ofFloat(layout, "alpha", entryStartAlpha, entryEndAlpha);

        // Animate the save views
        Animator saveAnimator = ObjectAnimator.ofFloat(saveView, "alpha", saveStartAlpha, saveEndAlpha);
        animatorSet.playTogether(entryAnimator, saveAnimator);

        animatorSet.setDuration(animated ? 300 : 0);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layout.setVisibility(visible ? View.GONE : View.VISIBLE);
                saveView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
        animatorSet.start();
    }

    /**
     * Reset the view.
     */
    public void reset() {
        // Only the scroll position is reset. Field contents are left unchanged.
        scrollView.scrollTo(0, 0);
    }


    /**
     * Hide the keyboard.
     */
    public void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(notes.getWindowToken(), 0);
        // Clearing focus stops the notes field from taking the keyboard back.
        notes.clearFocus();
    }

    /**
     * Scroll the view to the correct location.
     *
     * @param yOffset top offset.
     * @return The amount of above the top that was scrolled.
     */
    public int scrollTo(int yOffset) {
        // The view only scrolls down toward yOffset. For example, with scrollY 100 and yOffset 250
        // it scrolls and returns -150. When already at or past the offset it returns 0 and does
        // not move.
        int diff = scrollView.getScrollY() - yOffset;
        if (diff < 0) {
            scrollView.smoothScrollTo(0, yOffset);
            return diff;
        } else {
            return 0;
        }
    }

    /**
     * Enable/disable scrolling.
     */
    public void setScrollEnabled(boolean isEnabled) {
        scrollView.setScrollEnabled(isEnabled);
    }

    /**
     * Enable/disable the buttons.
     */
    public void setButtonsActive(boolean active) {
        // The notes field is not included, so it stays editable.
        save.setClickable(active);
        delete.setClickable(active);

        playback.setClickable(active);
        speaker.setClickable(active);

        photo.setClickable(active);
        because.setClickable(active);
        editAudio.setClickable(active);
    }

    private void setup() {
        reasons.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        editAudio.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Save
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delegate.get().saveSelected();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delegate.get().deleteSelected();
            }
        });
        notes.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This is called on every edit, including programmatic setText.
                delegate.get().notesChanged(s.toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Audio
        playback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delegate.get().playbackPressed();
            }
        });
        speaker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delegate.get().toggleSpeakerMode();
            }
        });

        // Links
        photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delegate.get().photoSelected();
            }
        });
        because.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delegate.get().becauseSelected();
            }
        });
        editAudio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delegate.get().audioSelected();
            }
        });
    }
}
