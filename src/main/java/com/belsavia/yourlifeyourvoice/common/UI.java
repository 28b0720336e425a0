/*
 * Converts dp to pixels using the display density and rounds to the nearest integer; for example,
 * 1.5 dp at density 2.0 gives 3.
 */
package com.belsavia.yourlifeyourvoice.common;

import android.content.Context;

public class UI {

    /**
     * Converts density-independent pixels to actual pixels.
     */
    public static int dpToPixels(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }
}
