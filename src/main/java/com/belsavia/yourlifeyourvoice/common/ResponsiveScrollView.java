package com.belsavia.yourlifeyourvoice.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.belsavia.yourlifeyourvoice.util.Delegate;

/**
 * ScrollView that reports scroll positions, taps and the end of flings to a delegate. Scrolling
 * can be switched off without blocking touches to the children.
 */
public class ResponsiveScrollView extends ScrollView {

    private final Delegate<ScrollDelegate> delegate = new Delegate<>(ScrollDelegate.class);
    /**
     * Set on any scroll change and cleared on ACTION_DOWN. A tap is reported on ACTION_UP only
     * when nothing scrolled in between.
     */
    private boolean scrolled;
    private boolean isFling;
    private boolean scrollEnabled = true;

    public ResponsiveScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ResponsiveScrollView(Context context) {
        this(context, null);
    }

    public ResponsiveScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @SuppressWarnings("unused")
    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        // The flag tells onScrollChanged to watch for the fling coming to rest. Plain drags never
        // set it.
        isFling = true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrolled = true;

        // Notify the delegate of the update
        delegate.get().scrollViewDidScroll(getScrollX(), getScrollY());

        // Scroll view finished scrolling
        if (isFling) {
            int height = getMeasuredHeight();
            // The fling counts as ended when a step moves under 2 px, when the offset reaches the
            // measured height, or when it is back at the top. For example, t 500 after oldt 499
            // ends it.
            if (Math.abs(t - oldt) < 2 || t >= height || t == 0) {
                delegate.get().scrollViewDidEndScrolling();
                isFling = false;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reset tapped status
                scrolled = false;

                // Returning false on ACTION_DOWN when disabled means the rest of that gesture is
                // not delivered here, so no tap is reported either.
                if (scrollEnabled) {
                    return super.onTouchEvent(ev);
                }

                return false;

            // No break is needed; after notifying, this case falls out of the switch into super.
            case MotionEvent.ACTION_UP:
                // Notify delegate of tap
                if (!scrolled) {
                    delegate.get().scrollTapped();
                }
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, this view never intercepts, so children still receive their touches.
        if (!scrollEnabled) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setDelegate(ScrollDelegate delegate) {
        this.delegate.set(delegate);
    }

    /**
     * Delegate that notifies when the ResponsiveScrollView scrolls to a position, or ends scrolling.
     */
    public interface ScrollDelegate {
        /**
         * Notifies each time the scroll view updates its position.
         *
         * @param x The scrolled x position.
         * @param y The scrolled y position.
         */
        void scrollViewDidScroll(int x, int y);

        /**
         * Notifies on a tap gesture.
         */
        void scrollTapped();

        /**
         * Notifies when a scroll has finished.
         * This notification is offered only for fling notifications.
         */
        void scrollViewDidEndScrolling();
    }
}
