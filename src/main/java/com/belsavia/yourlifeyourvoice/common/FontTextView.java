/*
 * Applies the same font rule as the button, reading from the FontTextView styleable: attribute 0
 * or 1 picks an asset typeface, and anything else keeps the default. Subclasses such as CircleView
 * inherit this by calling through to the three-argument constructor.
 */
package com.belsavia.yourlifeyourvoice.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belsavia.yourlifeyourvoice.R;

@SuppressWarnings("unused")
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseFont(context, attrs);
    }

    @SuppressWarnings("unused")
    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseFont(context, attrs);
    }

    private void parseFont(Context context, AttributeSet attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FontTextView, 0, 0);

        try {
            // The fallback -1 applies when the attribute is not set and leaves the typeface
            // unchanged.
            int font = array.getInteger(0, -1);

            if (font == 0) {
                setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/arial_rounded_bold.ttf"));
            } else if (font == 1) {
                setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/walter_turncoat.ttf"));
            }
        } finally {
            // Released in finally so an asset failure still returns the typed array.
            array.recycle();
        }
    }
}
