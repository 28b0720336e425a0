/*
 * Plays a mood face's frame animation by drawing slices of a sprite atlas. setType cancels any
 * animation, frees the bitmaps and loads the mood's intro and loop frame ranges. Each animateMood
 * call loads the atlas through Queue if needed and cuts it into per-frame bitmaps, then runs a
 * ValueAnimator over the next range while onDraw paints the current frame. Bitmaps are freed
 * whenever an animation ends or is cancelled, so the atlas is read again for the next call.
 */
package com.belsavia.yourlifeyourvoice.moods;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.belsavia.yourlifeyourvoice.model.IOperation;
import com.belsavia.yourlifeyourvoice.model.Queue;
import com.belsavia.yourlifeyourvoice.util.Delegate;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoodSprite extends View {

    public interface MoodSpriteDelegate {

        void startReached();

        void endReached();
    }

    private final Context context;
    private final Delegate<MoodSpriteDelegate> delegate;
    /**
     * Per-frame bitmaps are keyed by Frame equality, which ignores names, so subimages that share
     * a rectangle and rotation share one bitmap.
     */
    private final Map<Frame, Bitmap> bitmaps;
    private ValueAnimator animator;
    private NSDictionary animations;
    private Mood.Type type;
    /**
     * Index into the intro list followed by the loop list; setType resets it to 0.
     */
    private int currentAnimation;
    private Frame currentFrame;
    /**
     * True while a frame animation is in progress.
     */
    private boolean animating;
    /**
     * True if sprite image and animation details are loaded and initialized.
     * False otherwise.
     */
    private boolean loaded;
    private List<Frame> frames;
    /**
     * Set while the atlas load is queued, so repeated animateMood calls do not start a second
     * load.
     */
    private boolean loading;

    public MoodSprite(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        bitmaps = new HashMap<>();
        delegate = new Delegate<>(MoodSpriteDelegate.class);
    }

    public void setDelegate(MoodSpriteDelegate delegate) {
        this.delegate.set(delegate);
    }

    /**
     * setType must be called before animateMood, since loading and range lookup both use type and
     * animations. destroy runs before the new list is read, so no animator or bitmap from the
     * previous type is left running.
     */
    public void setType(Mood.Type type) {
        this.type = type;

        // cancel all animation
        this.destroy();
        currentAnimation = 0;
        animations = Mood.animationList(context, type);
    }

    public void animateMood() {
        // Load image if needed.
        loadImage(new IOperation() {
            @Override
            public void perform() {
                // Skips the request while a range is still playing, and also when loading failed.
                if (!animating && loaded) {

                    Point range = nextAnimation();
                    animateFrames(range.x, range.y);
                    // The delegate is called as the range starts, not when it finishes. With 20
                    // frames, a range ending at 19 reports endReached and one ending at 0 reports
                    // startReached.
                    if (range.y == frames.size() - 1) {
                        // Animated to end of all animations
                        delegate.get().endReached();
                    } else if (range.y == 0) {
                        // Returned to start image
                        delegate.get().startReached();
                    }
                }
            }
        });
    }

    public void destroy() {
        this.stopAnimation();
        clearBitmaps();
    }

    public void stopAnimation() {
        if (this.animator != null) {
            this.animator.cancel();
        }
    }

    /**
     * The loaded check means a second call only invalidates. Android ends a cancelled animator
     * with both onAnimationCancel and onAnimationEnd, so this can run twice in a row.
     */
    private void clearBitmaps() {
        if (loaded) {
            loaded = false;
            for (Bitmap bitmap : bitmaps.values()) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            bitmaps.clear();
        }

        invalidate();
    }

    private void animateFrames(final int start, final int end) {
        // A range may run backwards, since ofInt counts down when start exceeds end. For {0,12} at
        // 24 fps the duration is 12*1000/24 = 500 ms. An empty range such as {5,5} starts nothing
        // and leaves animating false.
        int frameCount = Math.abs(start - end);
        if (frameCount > 0) {
            animating = true;

            final int fps = (Integer) animations.get("fps").toJavaObject();
            final long duration = frameCount * 1000 / fps;

            animator = ValueAnimator.ofInt(start, end);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    currentFrame = frameAtIndex(value);
                    invalidate();
                }
            });
            animator.setDuration(duration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    animating = false;
                    // Freeing the bitmaps here sets loaded to false, so the next animateMood
                    // reloads the atlas.
                    clearBitmaps();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);

                    animating = false;
                    clearBitmaps();
                }
            });
            animator.start();
        }
    }

    /**
     * Returns the current range, then advances. With 2 intros and 3 loops the indexes go
     * 0,1,2,3,4,2,3,4 and so on, so the intros play once per setType and the loops repeat.
     */
    private Point nextAnimation() {
        NSArray intros = (NSArray) animations.get("intro");
        NSArray loops = (NSArray) animations.get("loop");

        // This is the one we will currently show
        Point range = pointForIndex(currentAnimation);

        // Increment for the next one up
        currentAnimation++;
        if (currentAnimation >= intros.count() + loops.count()) {
            // Cycle back and only do middle loops
            currentAnimation = intros.count();
        }

        return range;
    }

    private void loadImage(final IOperation completion) {
        // A call made while a load is pending runs nothing. When the atlas is already loaded, the
        // completion runs at once.
        if (!loaded && !loading) {
            loading = true;

            Queue queue = Queue.instance(context);
            IOperation operation = new IOperation() {
                @Override
                public void perform() {
                    Bitmap bitmap = null;
                    try {
                        bitmap = Mood.spriteImage(context, type);
                        frames = processRects(Mood.plist(context, type), bitmap);
                        bitmap.recycle();
                        loaded = true;
                    } catch (OutOfMemoryError e) {
                        Log.e("Error", "Error loading sprite sheet.", e);
                        clearBitmaps();
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                }
            };
            queue.perform(operation, new IOperation() {
                @Override
                public void perform() {
                    // The completion runs whether or not loading succeeded; the loaded check in
                    // the caller decides what happens.
                    loading = false;
                    completion.perform();
                }
            });
        } else if (loaded && !loading) {
            completion.perform();
        }
    }

    private List<Frame> processRects(NSDictionary plist, Bitmap bitmap) {
        List<Frame> frames = new ArrayList<>();
        NSArray images = (NSArray) plist.get("images");
        NSDictionary dict = (NSDictionary) images.objectAtIndex(0);

        NSArray rects = (NSArray) dict.get("subimages");
        for (int i = 0; i < rects.count(); i++) {
            NSDictionary obj = (NSDictionary) rects.objectAtIndex(i);
            Frame frame = new Frame(obj.get("textureRect").toString());
            frame.name = obj.get("name").toString();
            frame.rotated = (boolean) obj.get("textureRotated").toJavaObject();
            frames.add(frame);

            if (!bitmaps.containsKey(frame)) {
                Matrix matrix = null;
                // Rotated subimages are turned -90 degrees about the centre of their rectangle as
                // they are cut out.
                if (frame.rotated) {
                    matrix = new Matrix();
                    matrix.setRotate(-90.0f, (frame.width / 2), (frame.height / 2));
                }
                bitmaps.put(frame, Bitmap.createBitmap(bitmap, frame.x, frame.y, frame.width, frame.height, matrix, false));
            }
        }

        // Names are compared as plain strings, so they must sort in playback order.
        Collections.sort(frames, new Comparator<Frame>() {
            @Override
            public int compare(Frame lhs, Frame rhs) {
                return lhs.name.compareTo(rhs.name);
            }
        });
        return frames;
    }

    /**
     * Clamps the index into the list: with 20 frames, 25 gives frame 19 and -3 gives frame 0. An
     * empty or unloaded list yields a blank Frame, which has no bitmap and so draws nothing.
     */
    private Frame frameAtIndex(int index) {
        if (frames == null || frames.size() == 0) {
            return new Frame();
        }

        index = Math.max(Math.min(index, frames.size() - 1), 0);
        return frames.get(index);
    }

    /**
     * With 2 intros, index 1 reads intro[1] and index 3 reads loop[1]. An index past both lists
     * gives the range (0,0).
     */
    private Point pointForIndex(int index) {
        NSArray intros = (NSArray) animations.get("intro");
        NSArray loops = (NSArray) animations.get("loop");

        int diff = index - intros.count();
        Point result;
        if (diff < 0) {
            // Take it from intros
            result = pointFromString(intros.objectAtIndex(index).toString());
        } else if (diff < loops.count()) {
            result = pointFromString(loops.objectAtIndex(diff).toString());
        } else {
            result = new Point();
        }

        return result;
    }

    private Point pointFromString(String str) {
        String trimmed = str.replace("{", "").replace("}", "");
        String[] parts = trimmed.split(",");
        Point point = new Point();
        if (parts.length >= 2) {
            point.x = Integer.parseInt(parts[0]);
            point.y = Integer.parseInt(parts[1]);
        }
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The frame is stretched to fill the whole view, since the source rectangle is null.
        if (loaded && currentFrame != null) {
            Rect r = new Rect(0, 0, getWidth(), getHeight());

            Bitmap image = bitmaps.get(currentFrame);
            if (image != null) {
                canvas.drawBitmap(image, null, r, null);
            }
        }
    }
}
