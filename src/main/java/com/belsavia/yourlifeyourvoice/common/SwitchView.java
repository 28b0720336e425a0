/*
 * A toggle that draws a filled knob over a background button. The knob slides from the left end
 * (off) to the right end (on) while its colour blends between two colour resources. percent and
 * color hold the drawn state: setValue sets them at once or animates them, and draw reads them
 * after the children are drawn. Tapping the background flips the value and then notifies the
 * delegate. The label text changes immediately on both paths.
 */
package com.belsavia.yourlifeyourvoice.common;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsavia.yourlifeyourvoice.R;
import com.belsavia.yourlifeyourvoice.util.Delegate;

@SuppressWarnings("unused")
public class SwitchView extends LinearLayout {
    private final Delegate<SwitchViewDelegate> delegate = new Delegate<>(SwitchViewDelegate.class);
    private final Paint paint;
    private final int onColor;
    private final int offColor;
    private final int strokeWidth;
    private boolean value;
    /**
     * Knob position, from 0 at the left end to 1 at the right. It is kept as a field so an
     * animation can start from wherever the knob currently is.
     */
    private float percent;
    private int color;
    private TextView label;
    private Button background;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        onColor = context.getResources().getColor(R.color.text_orange);
        offColor = context.getResources().getColor(R.color.bg_light_gray);
        color = offColor;
        strokeWidth = UI.dpToPixels(context, 1.5f);

        // Clears ViewGroup's skip-draw default; without this the draw override that paints the
        // knob would not run.
        setWillNotDraw(false);
    }

    public void setDelegate(SwitchViewDelegate delegate) {
        this.delegate.set(delegate);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        label = findViewById(R.id.switch_label);
        background = findViewById(R.id.switch_bg);

        background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setValue(!value, true);

                // notify the delegate
                delegate.get().valueChanged(value);
            }
        });

        // Once the label exists, brings the knob, colour and label in line with the current value
        // without animation. Calling setValue before this point would find label still null.
        setValue(value, false);
    }

    public void setValue(boolean value, boolean animated) {
        this.value = value;
        label.setText(value ? "ON" : "OFF");

        if (animated) {
            animateValue();
        } else {
            color = value ? onColor : offColor;
            percent = value ? 1 : 0;

            postInvalidate();
        }
    }

    private void animateValue() {
        final Integer startColor = color;
        final Integer endColor = value ? onColor : offColor;
        // Starting from the current percent and color means a tap during a running animation
        // reverses from the knob's present spot rather than from an end.
        float startValue = percent;
        float endValue = value ? 1 : 0;
        final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

        // animate the percent filled indicator
        ValueAnimator position = ValueAnimator.ofFloat(startValue, endValue);
        position.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                percent = (Float) valueAnimator.getAnimatedValue();
                // The colour follows the animated fraction, not percent. A reversal that starts at
                // percent 0.7 therefore still blends from the current colour to the target over
                // the whole duration.
                color = (Integer) colorEvaluator.evaluate(valueAnimator.getAnimatedFraction(), startColor, endColor);
                invalidate();
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.setDuration(150);
        set.playTogether(position);
        set.start();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // background is null until inflation finishes, so no knob is drawn before that.
        if (background != null) {
            paint.setColor(color);

            // Example: a 200 by 60 background at left 10, top 0 gives radius 30, leftX 40 and
            // rightX 180, so percent 0.5 puts the centre at 110. The radius is reduced by
            // strokeWidth to inset the knob.
            int radius = background.getHeight() / 2;
            int y = background.getTop() + radius;
            int leftX = background.getLeft() + radius;
            int rightX = background.getRight() - radius;

            // Draw the circle
            canvas.drawCircle((int) ((percent * (rightX - leftX)) + leftX), y, radius - strokeWidth, paint);
        }
    }

    /**
     * Delegate notified when the switch value changes.
     */
    public interface SwitchViewDelegate {
        void valueChanged(boolean value);
    }
}
