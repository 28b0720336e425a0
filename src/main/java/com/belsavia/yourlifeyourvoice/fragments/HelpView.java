/*
 * Shows a help button sized like the mood faces and a tutorial text that fades in or out, and
 * tells the delegate through helpSelected when the button is tapped. Instances are meant to come
 * from inflate, which builds the view from a layout. onFinishInflate then looks up the button and
 * text, so setFaceSize and setTextVisible depend on it having run. The IMoodView hooks do nothing,
 * and getType returns null.
 */
package com.belsavia.yourlifeyourvoice.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belsavia.yourlifeyourvoice.R;
import com.belsavia.yourlifeyourvoice.moods.IMoodView;
import com.belsavia.yourlifeyourvoice.moods.Mood;
import com.belsavia.yourlifeyourvoice.util.Delegate;

/**
 * A help view that animates.
 */
public class HelpView extends IMoodView {
    /**
     * Listen to events on the help view
     */
    public static interface HelpViewDelegate {
        public void helpSelected();
    }

    /**
     * Our delegate
     */
    private final Delegate<HelpViewDelegate> delegate = new Delegate<HelpViewDelegate>(HelpViewDelegate.class);

    /**
     * The button to start tutorial.
     */
    private TextView button;

    /**
     * The text for the tutorial.
     */
    private TextView text;

    /**
     * Current face size
     */
    private int faceSize = -1;

    /**
     * The maximum size of the smiley.
     */
    private final int maxFaceSize;

    /**
     * The layout is inflated with no parent and its root is cast, so the root of help_view must be
     * a HelpView or the cast fails.
     */
    public static HelpView inflate(Context appContext) {
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (HelpView) inflater.inflate(R.layout.help_view, null);
    }

    public HelpView(Context context) {
        this(context, null);
    }

    public HelpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The face size limit is the intrinsic width of the ANGRY start image, read once at
        // construction.
        maxFaceSize = Mood.startImage(context, Mood.Type.ANGRY).getIntrinsicWidth();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        button = (TextView) findViewById(R.id.help_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delegate.get().helpSelected();
            }
        });
        text = (TextView) findViewById(R.id.help_text);
    }

    /**
     * Set our delegate
     */
    public void setDelegate(HelpViewDelegate aDelegate) {
        this.delegate.set(aDelegate);
    }

    public void setFaceSize(int size) {
        // Sizes are capped at maxFaceSize: with a 200-pixel image, 300 becomes 200 while 150 stays
        // 150. The existing layout params are changed in place, so requestLayout is what makes the
        // new size take effect.
        faceSize = Math.min(size, maxFaceSize);
        button.getLayoutParams().width = faceSize;
        button.getLayoutParams().height = faceSize;
        // Force a re-layout
        requestLayout();
    }

    public void setTextVisible(final boolean visible, boolean animated) {
        // Set start/end alpha values
        float startAlpha = visible ? 0 : 1;
        final float endAlpha = visible ? 1 : 0;
        // The text is made visible before animating so a fade-out on an invisible view would still
        // show and a fade-in starts drawing at once.
        if (animated) {
            text.setVisibility(View.VISIBLE);
        }

        // Animate the text view
        ObjectAnimator textAnimation = ObjectAnimator.ofFloat(text, "alpha", new float[] { startAlpha, endAlpha });
        // A zero duration still fires the end listener, so the non-animated path jumps straight to
        // the final visibility.
        textAnimation.setDuration(animated ? 300 : 0);
        textAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                text.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
        textAnimation.start();
    }

    // -- IMoodView methods --------------------------------------------------
    @Override
    public void destroy() {
    }

    @Override
    public void animateMood() {
    }

    @Override
    public Mood.Type getType() {
        // No mood type is reported, so callers of getType receive null for this view.
        return null;
    }
}
