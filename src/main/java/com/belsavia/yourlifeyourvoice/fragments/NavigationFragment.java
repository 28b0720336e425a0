package com.belsavia.yourlifeyourvoice.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belsavia.yourlifeyourvoice.MenuActivity;
import com.belsavia.yourlifeyourvoice.R;
import com.belsavia.yourlifeyourvoice.util.Delegate;

/**
 * Base of every screen: a navigation bar (title, back and help buttons on the left, the menu
 * button on the right) over the screen's content, with an overlay above everything and an
 * underlay that starts at the bar's bottom. Works under MenuActivity and under other activities,
 * where there is no drawer.
 */
public abstract class NavigationFragment extends Fragment {

    /**
     * Told when the soft keyboard shows or hides.
     */
    public interface KeyboardDelegate {
        void keyboardChanged(boolean shown);
    }

    private static final String TALK_PHONE = "tel:5555555555";
    private static final String TALK_SITE = "http://www.talkitover.example";

    /**
     * Set once the fragment's view has been laid out.
     */
    protected boolean isLayedOut;

    private final Delegate<KeyboardDelegate> keyboardDelegate = new Delegate<>(KeyboardDelegate.class);
    private boolean keyboardShown;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private TextView title;
    private ImageButton leftButton;
    private ImageButton leftButton2;
    private ImageButton menuButton;
    private FrameLayout overlay;
    private FrameLayout underlay;

    /**
     * The screen's content. Called once the bar, overlay and underlay exist, so it may set them up.
     */
    public abstract View getContentView(LayoutInflater inflater);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_navigation, container, false);
        title = (TextView) view.findViewById(R.id.navbar_title);
        leftButton = (ImageButton) view.findViewById(R.id.navbar_button_left);
        leftButton2 = (ImageButton) view.findViewById(R.id.navbar_button_left2);
        menuButton = (ImageButton) view.findViewById(R.id.navbar_button_right);
        overlay = (FrameLayout) view.findViewById(R.id.nav_overlay);
        underlay = (FrameLayout) view.findViewById(R.id.nav_underlay);

        ((FrameLayout) view.findViewById(R.id.nav_content)).addView(getContentView(inflater));

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isLayedOut) {
                    setLayedOut(true);
                }

                // The keyboard counts as shown when it covers more than a quarter of the window.
                Rect visible = new Rect();
                view.getWindowVisibleDisplayFrame(visible);
                int height = view.getRootView().getHeight();
                boolean shown = height - visible.bottom > height / 4;
                if (shown != keyboardShown) {
                    keyboardShown = shown;
                    keyboardDelegate.get().keyboardChanged(shown);
                }
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Under MenuActivity, the first layout fades the container back in.
     */
    protected void setLayedOut(boolean layedOut) {
        isLayedOut = layedOut;
        if (layedOut && getActivity() instanceof MenuActivity) {
            ((MenuActivity) getActivity()).fragmentLoaded();
        }
    }

    /**
     * Back is allowed unless a screen overrides this.
     */
    public boolean shouldGoBack() {
        return true;
    }

    // Navigation bar

    public void setNavTitle(String text) {
        title.setText(text);
    }

    public void setNavTitleVisible(boolean visible, boolean animated) {
        fade(title, visible, animated);
    }

    public void setupMenuButton() {
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MenuActivity) {
                    ((MenuActivity) getActivity()).showDrawer();
                }
            }
        });
    }

    public void setupBackButton() {
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    public void setupHelpButton(View.OnClickListener listener) {
        leftButton2.setVisibility(View.VISIBLE);
        leftButton2.setOnClickListener(listener);
    }

    public void setLeftButtonVisible(boolean visible, boolean animated) {
        fade(leftButton, visible, animated);
    }

    public void setLeftButton2Visible(boolean visible, boolean animated) {
        fade(leftButton2, visible, animated);
    }

    /**
     * Enables or disables the bar's buttons and, under MenuActivity, the drawer.
     */
    public void setNavbarActive(boolean active) {
        leftButton.setEnabled(active);
        leftButton2.setEnabled(active);
        menuButton.setEnabled(active);
        if (getActivity() instanceof MenuActivity) {
            ((MenuActivity) getActivity()).setDrawerActive(active);
        }
    }

    /**
     * Made visible first so the fade is seen; when it ends, visibility matches the final alpha.
     */
    private void fade(final View view, final boolean visible, boolean animated) {
        if (animated) {
            view.setVisibility(View.VISIBLE);
        }

        Animator animator = ObjectAnimator.ofFloat(view, "alpha", visible ? 0 : 1, visible ? 1 : 0);
        animator.setDuration(animated ? 300 : 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
        animator.start();
    }

    // Overlay and underlay

    public FrameLayout getOverlay() {
        return overlay;
    }

    public FrameLayout getUnderlay() {
        return underlay;
    }

    public void setOverlayView(View view) {
        overlay.removeAllViews();
        overlay.addView(view);
    }

    public void setUnderlayView(View view) {
        underlay.removeAllViews();
        underlay.addView(view);
    }

    public void setKeyboardDelegate(KeyboardDelegate delegate) {
        keyboardDelegate.set(delegate);
    }

    // Navigation and contact

    public void showItem(MenuActivity.MenuItem item, Bundle bundle) {
        if (getActivity() instanceof MenuActivity) {
            ((MenuActivity) getActivity()).showItem(item, bundle);
        }
    }

    protected void callSelected() {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(TALK_PHONE)));
    }

    public void siteSelected() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TALK_SITE)));
    }

    // Analytics: no service is attached, so the calls are logged.

    public void setScreenName(String name) {
        Log.i("Analytics", "screen: " + name);
    }

    public void trackEvent(String category, String action, String label) {
        Log.i("Analytics", "event: " + category + ", " + action + ", " + label);
    }
}
