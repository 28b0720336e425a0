/*
 * Lays out mood views in a two-column grid. setMoods replaces the children with the given list.
 * onMeasure sizes every mood to half the width minus padding and adds one row height per pair.
 * onLayout then places each mood by its index using the first mood's measured size. rowAtOffset
 * maps a vertical position back to a row using the same row pitch of height plus spacingY.
 */
package com.belsavia.yourlifeyourvoice.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belsavia.yourlifeyourvoice.moods.IMoodView;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that distributes moods in 2 columns.
 */
public class RowLayout extends ViewGroup {

    /**
     * setMoods keeps the caller's list itself rather than a copy. Because measure and layout
     * iterate this list, it must match the added children.
     */
    private List<IMoodView> moods;
    private int spacingX;
    private int spacingY;
    private int paddingX;

    public RowLayout(Context context) {
        super(context);
        init();
    }

    public RowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // These fixed dp values are converted to pixels once, at construction, using the density
        // at that time.
        spacingX = UI.dpToPixels(getContext(), 40);
        spacingY = UI.dpToPixels(getContext(), 20);
        paddingX = UI.dpToPixels(getContext(), 15);
        moods = new ArrayList<IMoodView>();
    }

    public void setMoods(List<IMoodView> moods) {
        this.moods = moods;

        // Add every mood view
        removeAllViews();
        for (IMoodView mood : moods) {
            addView(mood);
        }
    }

    public void destroy() {
        if (moods != null) {
            for (IMoodView mood : moods) {
                mood.destroy();
            }
        }
    }

    public int rowAtOffset(int y) {
        if (moods.size() > 0) {
            int height = moods.get(0).getMeasuredHeight();
            // Example: top padding 10, mood height 100 and spacingY 20 give a pitch of 120, so y =
            // 250 yields 240 / 120 = 2, the third row. A y inside the top padding rounds toward
            // zero and gives row 0.
            return (y - getPaddingTop()) / (height + spacingY);
        }

        return 0;
    }

    public List<IMoodView> getMoods() {
        return moods;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int containerWidth = MeasureSpec.getSize(widthMeasureSpec);
        int containerHeight = 0;

        // The size (in pixels) of each face image
        int faceSize = (containerWidth - spacingX * 3) / 2;

        // Width of the compound child view
        int viewWidth = (containerWidth / 2) - paddingX;
        // The width is forced exactly. The height spec is UNSPECIFIED, so each mood chooses its
        // own height and the size given is only a hint.
        int measuredViewWidth = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
        int measuredViewHeight = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.UNSPECIFIED);

        containerHeight += getPaddingTop() + getPaddingBottom();

        // Example with 5 moods: i = 0, 2 and 4 each add a row, giving three rows. spacingY is also
        // added after the last row.
        for (int i = 0; i < moods.size(); i++) {
            IMoodView mood = moods.get(i);
            // Example: with a container width of 1000 px and spacingX of 80 px, faceSize = (1000 -
            // 240) / 2 = 380. With paddingX of 30 px, each view is 500 - 30 = 470 wide.
            mood.setFaceSize(faceSize);
            mood.measure(measuredViewWidth, measuredViewHeight);

            // Only the first mood of each row adds a row height
            containerHeight += ((i + 1) % 2) * (mood.getMeasuredHeight() + spacingY);
        }

        setMeasuredDimension(containerWidth, containerHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed on every layout, so moods set again are placed too, and every child
        // gets the first mood's size.
        if (moods.size() > 0) {
            // Every child gets the first mood's measured size, so moods of differing heights
            // overlap or leave gaps.
            int height = moods.get(0).getMeasuredHeight();
            int width = moods.get(0).getMeasuredWidth();

            for (int i = 0; i < moods.size(); i++) {
                View child = moods.get(i);

                // Even indices go in the left column at paddingX and odd indices one width further
                // right. Index 3, for example, lands in column 1 of row 1.
                int left = paddingX + (i % 2) * width;
                int top = getPaddingTop() + ((height + spacingY) * (i / 2));

                child.layout(left, top, left + width, top + height);
            }
        }
    }
}
