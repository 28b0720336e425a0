/*
 * Draws one report row: a mood face, its label, a "(count) percent" text and a coloured bar whose
 * width grows with the percent. onFinishInflate finds the child views and adds a MoodView to the
 * face frame. setType and setPercent fill in the row, and setPercent asks for a new layout.
 * onLayout then places the bar by hand, and the first layout after setAnimateNext(true) grows the
 * bar's right edge from its zero-percent width with an overshoot after the set delay.
 */
package com.belsavia.yourlifeyourvoice.fragments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsavia.yourlifeyourvoice.R;
import com.belsavia.yourlifeyourvoice.moods.Mood;
import com.belsavia.yourlifeyourvoice.moods.MoodView;

public class ReportsCell extends RelativeLayout {

    private final Context context;
    private FrameLayout moodFrame;
    private MoodView moodView;
    private View textBox;
    private TextView mood;
    private TextView percent;
    private View bar;
    private ValueAnimator animator;
    /**
     * The fraction from 0 to 1 set by setPercent; getBarRect scales it by the text box width.
     */
    private float barPercent;
    /**
     * Starts true, so a newly built row animates on its first layout.
     */
    private boolean animateNext;
    /**
     * A delay in milliseconds before the grow animation starts; setDelay keeps it at zero or more.
     */
    private long startDelay;

    public ReportsCell(Context context) {
        this(context, null);
    }

    public ReportsCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        animateNext = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        moodFrame = (FrameLayout)findViewById(R.id.mood_frame);
        moodView = MoodView.inflate(context);
        moodView.setFaceSize((int) getResources().getDimension(R.dimen.mood_frame_min_height));
        moodFrame.addView(moodView);
        textBox = findViewById(R.id.reports_text_box);
        mood = (TextView)findViewById(R.id.reports_mood);
        percent = (TextView)findViewById(R.id.reports_percent);
        bar = findViewById(R.id.reports_bar);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Only one layout after setAnimateNext(true) starts the grow animation, and lays the bar out
        // at its start width. Any later layout ends a running animation so the bar settles at its
        // final width.
        float percent = animateNext ? 0f : barPercent;
        if (animateNext) {
            animateNext = false;

            animateBarWidth();
        } else if (animator != null) {
            animator.end();
            animator = null;
        }

        Rect rect = getBarRect(percent);
        bar.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * The bar starts at the horizontal centre of the face frame and reaches the text box's left
     * edge at zero percent, then adds percent times the text box width. With the frame at 0 and
     * 100 wide, the text box at 200 and 400 wide, and a percent of 0.25, the bar runs from 50 to
     * 50 + 150 + 100 = 300.
     */
    public Rect getBarRect (float percent) {
        int left = moodFrame.getLeft() + moodFrame.getWidth() / 2;
        int maxWidth = textBox.getLeft() - left;
        int width = (int)(percent * textBox.getWidth());
        return new Rect(left, moodFrame.getTop(), left + maxWidth + width, moodFrame.getBottom());
    }

    public void setType(Mood.Type type) {
        moodView.setType(type);
        mood.setText(Mood.moodString(type));
        bar.setBackgroundColor(Mood.moodColor(context, type));
    }

    public void setPercent(float percent, int count) {
        // The percent is cut off rather than rounded, so 0.256 with count 5 shows "(5) 25%".
        this.percent.setText("(" + count + ") " + (int)(percent * 100f) + "%");
        barPercent = percent;
        requestLayout();
    }

    private void animateBarWidth() {
        final Rect startRect = getBarRect(0);
        final Rect endRect = getBarRect(barPercent);

        // Only the right edge is animated; left, top and bottom come from the end rectangle.
        animator = ValueAnimator.ofInt(startRect.right, endRect.right);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int right = (int)animation.getAnimatedValue();
                bar.layout(endRect.left, endRect.top, right, endRect.bottom);
            }
        });
        // The bar grows a little past its final width and then settles back.
        animator.setInterpolator(new OvershootInterpolator());
        animator.setStartDelay(startDelay);
        animator.setDuration(300);
        animator.start();
    }

    public void setAnimateNext(boolean animate) {
        animateNext = animate;
    }

    public void setDelay(long delay) {
        // The adapter passes its planned delay minus the time already passed, which can go below
        // zero.
        startDelay = delay < 0 ? 0 : delay;
    }

}
