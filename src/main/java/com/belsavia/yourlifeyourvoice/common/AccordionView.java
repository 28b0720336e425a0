/*
 * A collapsible section: tapping the header flips a boolean that shows or hides the body text and
 * turns the arrow between 0 and 180 degrees. Only user taps are animated. The child views are
 * looked up in onFinishInflate, so setText and setValue need inflation to have run first. The tap
 * handler calls setValue before notifying the delegate, so the delegate always receives the new
 * value.
 */
package com.belsavia.yourlifeyourvoice.common;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsavia.yourlifeyourvoice.R;
import com.belsavia.yourlifeyourvoice.util.Delegate;

@SuppressWarnings("unused")
public class AccordionView extends LinearLayout {

    /**
     * The delegate is read through get() on each tap rather than being held directly.
     */
    private final Delegate<AccordionViewDelegate> delegate = new Delegate<>(AccordionViewDelegate.class);
    private boolean value;
    private TextView title;
    private ImageView arrow;
    private TextView text;

    public AccordionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public void setDelegate(AccordionViewDelegate delegate) {
        this.delegate.set(delegate);
    }

    public void setText(String title, String text) {
        this.title.setText(title);
        this.text.setText(text);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        View header = findViewById(R.id.accordion_header);
        title = (TextView) findViewById(R.id.accordion_title);
        arrow = (ImageView) findViewById(R.id.accordion_arrow);
        text = (TextView) findViewById(R.id.accordion_text);

        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setValue(!value, true);
                delegate.get().valueChanged(value);
            }
        });

        // Starts collapsed without animation, so the body is hidden and the arrow sits at 0 before
        // the first draw.
        setValue(false, false);
    }

    public void setValue(boolean value, boolean animated) {
        this.value = value;
        // Visibility switches at once on both paths; only the arrow's rotation is animated.
        text.setVisibility(value ? VISIBLE : GONE);

        if (animated) {
            animateValue();
        } else {
            arrow.setRotation(value ? 180 : 0);
            postInvalidate();
        }
    }

    private void animateValue() {
        // With a single value, the animator starts from the arrow's current rotation. A tap during
        // a running turn therefore continues from where the arrow is rather than jumping to an
        // end.
        ObjectAnimator arrowAnimator = ObjectAnimator.ofFloat(arrow, "rotation", value ? 180 : 0);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(150);
        set.playTogether(arrowAnimator);
        set.start();
    }

    public interface AccordionViewDelegate {

        void valueChanged(boolean value);
    }
}
