/*
 * A text view that paints a filled black circle behind its text and then lets the parent's onDraw
 * draw the text on top. The circle's size comes from the canvas width.
 */
package com.belsavia.yourlifeyourvoice.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class CircleView extends FontTextView {

    private final Paint paint;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The division is integer before it is widened, so a width of 101 gives 50, not 50.5. That
        // value serves as both the centre coordinates and the radius, so the circle fills the
        // top-left square whose side is the width.
        float center = canvas.getWidth() / 2;
        canvas.drawCircle(center, center, center, paint);

        super.onDraw(canvas);
    }
}
