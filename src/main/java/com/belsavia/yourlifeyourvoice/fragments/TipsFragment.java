/*
 * Shows random life tips from a bundled plist, one at a time, and changes the tip on a button tap
 * or a shake. setupTips splits the plist into the selected mood's tips (currentTips) and all
 * others (otherTips). nextTip draws without repeats, using up currentTips before otherTips and
 * reloading when both are empty. The animating flag keeps transitions from overlapping. The shake
 * listener is registered in onResume and removed in onPause.
 */
package com.belsavia.yourlifeyourvoice.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belsavia.yourlifeyourvoice.R;
import com.belsavia.yourlifeyourvoice.model.IOperation;
import com.belsavia.yourlifeyourvoice.moods.Mood;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

public class TipsFragment extends NavigationFragment implements SensorEventListener {
    /**
     * Bundle key whose value is a Mood.Type constant name; setArguments reads it to choose which
     * mood's tips come first.
     */
    public static final String MOOD_TIPS = TipsFragment.class.getName() + ".MOOD_TIPS";
    /**
     * Linear-acceleration reading, in m/s², that a single axis must exceed to count as a shake.
     */
    private static final float SHAKE_THRESHOLD = 5f;

    private View rootView;
    private TextView title;
    private TextView text;
    /**
     * Set when a tip change starts and cleared by the fade-in completion; while it is set nextTip
     * does nothing, so the many sensor events from one shake don't stack transitions.
     */
    private boolean animating;

    private String moodKey;
    /**
     * Both map heading to an array of tip strings not yet shown, and tips are removed from them as
     * they are displayed.
     */
    private NSDictionary currentTips;
    private NSDictionary otherTips;

    private SensorManager manager;
    private Sensor accelerometer;

    @Override
    public View getContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.fragment_tips, null);
        rootView = contentView.findViewById(R.id.tips_root);
        title = (TextView) rootView.findViewById(R.id.tips_title);
        text = (TextView) rootView.findViewById(R.id.tips_text);
        manager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // TYPE_LINEAR_ACCELERATION excludes gravity, so a device at rest reads near zero on every
        // axis.
        accelerometer = manager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        contentView.findViewById(R.id.tips_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextTip(true);
            }
        });
        setNavTitle("Life Tips");
        setScreenName("Life Tips");
        setupMenuButton();
        setupTips();
        // The first tip appears without a fade-out and without a trackEvent call.
        nextTip(false);
        return contentView;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        try {
            // valueOf throws on a missing or unknown name, and the catch leaves moodKey null, so
            // setupTips puts every section into otherTips and tips from all moods are mixed.
            moodKey = Mood.moodString(Mood.Type.valueOf(bundle.getString(MOOD_TIPS)));
        } catch (Exception ex) {
            moodKey = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        super.onPause();
        manager.unregisterListener(this);
    }

    private void nextTip(boolean animated) {
        if (!animating) {
            animating = true;

            if (animated) {
                trackEvent("life_tips", "next tip", null);
            }

            // Once both pools are empty, the plist is parsed again, which restores every tip.
            if (currentTips.size() == 0 && otherTips.size() == 0) {
                setupTips();
            }
            if (currentTips.size() == 0) {
                currentTips = otherTips;
                otherTips = new NSDictionary();
            }

            String heading = random(currentTips.allKeys()).toString();
            NSArray nsTips = (NSArray) currentTips.get(heading);
            NSObject nsTip = (NSObject) random(nsTips.getArray());
            // Removing the chosen tip stops it from repeating before the next reload. An emptied
            // heading is dropped so random never picks a heading with no tips left.
            nsTips.remove(nsTips.indexOfObject(nsTip));

            if (nsTips.count() == 0) {
                currentTips.remove(heading);
            }

            setTip(heading, nsTip.toString(), animated);
        }
    }

    /**
     * Animated: fade the root to 0 over 300 ms, swap the text, then fade back in. Not animated:
     * swap at once, but still fade in over 300 ms. In both cases animating is cleared only when
     * the fade-in completes.
     */
    private void setTip(final String heading, final String body, boolean animated) {
        IOperation setTip = new IOperation() {
            @Override
            public void perform() {
                setTip(heading, body);
                showText(true, true, new IOperation() {
                    @Override
                    public void perform() {
                        animating = false;
                    }
                });
            }
        };
        if (animated) {
            showText(false, true, setTip);
        } else {
            setTip.perform();
        }
    }

    private void showText(boolean visible, boolean animated, final IOperation completion) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(rootView, "alpha", visible ? 1f : 0f);
        animation.setDuration(animated ? 300 : 0);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.perform();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                completion.perform();
            }
        });
        animation.start();
    }

    private void setTip(String heading, String body) {
        title.setText(heading.toLowerCase());
        text.setText(body);

        // Shorter tips get larger type: under 40 characters 32dip, 40 to 99 characters 28dip, 100
        // or more 24dip; a 75-character tip gets 28.
        if (body.length() < 40) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        } else {
            if (body.length() < 100) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
            } else {
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            }
        }
    }

    private Object random(Object[] array) {
        // Math.random is in [0, 1), so truncating random × length gives 0 to length − 1; with 4
        // items, 0.93 × 4 = 3.72, which gives index 3.
        double index = Math.random() * array.length;
        return array[(int) index];
    }

    /**
     * Each top-level plist key names a mood and maps to a dictionary of heading to tip array.
     * putAll merges those dictionaries, so a heading shared by two unselected moods keeps only the
     * array merged last. A parse failure shows a toast and leaves both pools empty.
     */
    private void setupTips() {
        AssetManager assets = getActivity().getResources().getAssets();
        currentTips = new NSDictionary();
        otherTips = new NSDictionary();
        try {
            NSDictionary tips = (NSDictionary) PropertyListParser.parse(assets.open("plists/tips.plist"));
            for (String key : tips.allKeys()) {
                if (moodKey != null && moodKey.equals(key)) {
                    currentTips.putAll((NSDictionary) tips.get(key));
                } else {
                    otherTips.putAll((NSDictionary) tips.get(key));
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "An error occurred.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float[] values = sensorEvent.values;
        // A shake counts when any one axis reads above the threshold; only positive readings are
        // compared.
        for (float value : values) {
            if (value > SHAKE_THRESHOLD) {
                nextTip(true);
                break;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
