/*
 * Declares the operations a mood view must offer on top of RelativeLayout, so that code holding a
 * list of these views, such as the timer that picks one to animate, can drive them without knowing
 * the concrete class.
 */
package com.belsavia.yourlifeyourvoice.moods;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class IMoodView extends RelativeLayout {

    public IMoodView(Context context) {
        super(context);
    }

    public IMoodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMoodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void destroy();

    public abstract void animateMood();

    public abstract void setTextVisible(boolean value, boolean animate);

    public abstract void setFaceSize(int size);

    public abstract Mood.Type getType();
}
