/*
 * Animates one randomly chosen mood view at a time on a repeating Timer. start cancels any
 * previous timer, then posts a tick to the activity's UI thread after 500 ms and every delay ms
 * after that. Each tick picks an index within the delegate's visible range, or the whole list when
 * the range is null, and calls animateMood on that view. destroy stops the timer and drops the
 * activity and the list.
 */
package com.belsavia.yourlifeyourvoice.moods;

import android.app.Activity;

import com.belsavia.yourlifeyourvoice.common.Range;
import com.belsavia.yourlifeyourvoice.util.Delegate;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MoodsAnimator {

    public interface MoodAnimatorDelegate {

        Range animatorVisibleRange();
    }

    private Activity activity;
    private List<IMoodView> views;
    private Timer timer;
    private final Delegate<MoodAnimatorDelegate> delegate;
    private final long delay;

    public MoodsAnimator(Activity activity, List<IMoodView> views, long delay) {
        this.activity = activity;
        this.views = views;
        this.delay = delay;

        delegate = new Delegate<>(MoodAnimatorDelegate.class);
    }

    public void setDelegate(MoodAnimatorDelegate delegate) {
        this.delegate.set(delegate);
    }

    public void start() {
        stop();

        // Held here, since destroy clears the field while a tick may be running.
        final Activity activity = this.activity;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // views is null once destroy has run, so a tick already posted does
                        // nothing.
                        if (views != null && !views.isEmpty()) {

                            Range range = delegate.get().animatorVisibleRange();
                            int selectedIndex;
                            if (range != null) {
                                // Math.random is below 1 and the cast truncates, so location 4
                                // with length 3 gives 4, 5 or 6.
                                selectedIndex = (int) (range.getLocation() + Math.random() * range.getLength());
                            } else {
                                selectedIndex = (int) (Math.random() * views.size());
                            }
                            // Clamps an index from a range that reaches past the end of the list.
                            selectedIndex = Math.max(0, Math.min(views.size() - 1, selectedIndex));
                            views.get(selectedIndex).animateMood();
                        }
                    }
                });
            }
        }, 500, delay);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void destroy() {
        stop();

        this.activity = null;
        this.views = null;
    }
}
