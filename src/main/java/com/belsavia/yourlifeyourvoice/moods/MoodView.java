/*
 * Combines a static face image, a MoodSprite laid over the same bounds and a text label into one
 * selectable mood. setType must run after inflation and before any size or animation call, because
 * it sets the start face, the sprite's mood and the label. While the sprite plays, its start and
 * end callbacks swap the static image to the matching face. A tap on the image reports this view
 * to the delegate.
 */
package com.belsavia.yourlifeyourvoice.moods;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsavia.yourlifeyourvoice.R;
import com.belsavia.yourlifeyourvoice.util.Delegate;

@SuppressWarnings("WeakerAccess unused")
public class MoodView extends IMoodView implements MoodSprite.MoodSpriteDelegate {

    public interface MoodViewDelegate {

        void moodSelected(MoodView moodView);
    }

    private final Context context;
    private final Delegate<MoodViewDelegate> delegate;
    private ImageView image;
    private MoodSprite sprite;
    private TextView text;
    private Mood.Type type;
    private int faceSize;

    /**
     * Passing no parent returns the inflated root, which the layout must declare as a MoodView.
     */
    public static MoodView inflate(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (MoodView) inflater.inflate(R.layout.mood_view, null);
    }

    public MoodView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        delegate = new Delegate<>(MoodViewDelegate.class);
        faceSize = -1;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        image = (ImageView) findViewById(R.id.mood_image);
        sprite = (MoodSprite) findViewById(R.id.mood_sprite);
        sprite.setDelegate(this);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.get().moodSelected(MoodView.this);
            }
        });
        text = (TextView) findViewById(R.id.mood_text);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Places the sprite exactly over the image on each layout pass, so the animation covers
        // the face.
        sprite.layout(image.getLeft(), image.getTop(), image.getRight(), image.getBottom());
    }

    public void setDelegate(MoodViewDelegate delegate) {
        this.delegate.set(delegate);
    }

    @Override
    public void animateMood() {
        sprite.animateMood();
    }

    public void stopAnimation() {
        sprite.stopAnimation();
    }

    @Override
    public void destroy() {
        sprite.destroy();
    }

    @Override
    public void setFaceSize(int value) {
        // Caps the size at the drawable's intrinsic width, so setType must have set an image
        // first.
        this.faceSize = Math.min(value, getMaxFaceSize());
        image.setMaxWidth(faceSize);
        image.setMaxHeight(faceSize);
        // The maximum size alone does not measure the image again.
        image.requestLayout();
    }

    public int getMaxFaceSize() {
        return image.getDrawable().getIntrinsicWidth();
    }

    public void setType(Mood.Type type) {
        this.type = type;
        this.image.setImageDrawable(Mood.startImage(context, type));
        this.sprite.setType(type);
        this.text.setText(Mood.moodString(type));
    }

    @Override
    public Mood.Type getType() {
        return type;
    }

    /**
     * A faceSize of -1 means none was set, so the drawable's intrinsic width is used instead.
     */
    public int getFaceSize() {
        return faceSize == -1 ? getMaxFaceSize() : faceSize;
    }

    /**
     * Builds the rect in the parent's coordinates: with this view's left at 100, the image's left
     * at 10 and faceSize 80, left is 110 and right is 190.
     */
    public Rect getFaceRect() {
        Rect rect = new Rect();

        rect.left = getLeft() + image.getLeft();
        rect.top = getTop() + image.getTop();
        rect.right = rect.left + faceSize;
        rect.bottom = rect.top + faceSize;

        return rect;
    }

    public void useText(boolean value) {
        // INVISIBLE keeps the label's space so setTextVisible can fade it in, while GONE removes
        // it from layout.
        text.setVisibility(value ? View.INVISIBLE : View.GONE);
    }

    @Override
    public void setTextVisible(final boolean visible, boolean animated) {
        float start = visible ? 0 : 1;
        float end = visible ? 1 : 0;

        // Making the label visible first lets a fade-in be seen. The end listener then sets the
        // final visibility, even in the zero-length non-animated case.
        if (animated) {
            text.setVisibility(VISIBLE);
        }

        Animator animator = ObjectAnimator.ofFloat(text, "alpha", start, end);
        animator.setDuration(animated ? 300 : 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                text.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
        animator.start();
    }

    @Override
    public void startReached() {
        image.setImageDrawable(Mood.startImage(getContext(), type));
    }

    @Override
    public void endReached() {
        image.setImageDrawable(Mood.endImage(getContext(), type));
    }
}
