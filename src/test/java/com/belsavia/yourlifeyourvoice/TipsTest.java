/*
 * Checks the Life Tips screen. tipCount reads the tips plist to learn how many tips exist, and the
 * test taps through them to see each one once before any repeats. It then sends a shake through a
 * registered linear-acceleration sensor.
 */
package com.belsavia.yourlifeyourvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.belsavia.yourlifeyourvoice.moods.Mood;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TipsTest extends AppTestCase {

    @Test
    public void showsEveryTipOnceBeforeCyclingAndAShakeShowsTheNext() throws Exception {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The sensor is added before the screen starts, so it exists when the screen looks it up.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
        startOn(MenuActivity.MenuItem.TIPS);
        assertFalse(text(R.id.tips_title).isEmpty());

        int count = tipCount();
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < count; i++) {
            shown.add(text(R.id.tips_text));
            click(R.id.tips_button);
        }
        // If count taps give count different texts, no tip repeated in the first round.
        assertEquals(count, shown.size());
        // Another full round runs past the end of the first cycle before the shake is sent.
        for (int i = 0; i < count; i++) {
            click(R.id.tips_button);
        }

        String before = text(R.id.tips_text);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        // An event of 6 along the x axis is sent to every listener, and the shown tip must change
        // afterwards.
        SensorEvent shake = SensorEventBuilder.newBuilder(sensor, new float[] { 6f, 0f, 0f }).build();
        shadowOf(sensors).sendSensorEventToListeners(shake);
        settle();
        assertNotEquals(before, text(R.id.tips_text));
    }

    @Test
    public void savedViewsTipsButtonShowsThatMoodsTipsFirst() {
        startApp();
        openForm(Mood.Type.SAD);
        saveForm("");
        click(R.id.save_tips);

        assertEquals("Life Tips", text(R.id.navbar_title));
        // When opened from a SAD entry, the first tip's title must be one of the two titles for
        // that mood.
        assertTrue(Arrays.asList("reach out", "be kind to yourself").contains(text(R.id.tips_title)));
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * The plist is a dictionary of dictionaries of arrays, and each array's length is added up;
     * two groups, each with two headings of three tips, give 12.
     */
    private int tipCount() throws Exception {
        NSDictionary tips = (NSDictionary) PropertyListParser.parse(activity.getAssets().open("plists/tips.plist"));
        int count = 0;
        for (NSObject headings : tips.getHashMap().values()) {
            for (NSObject heading : ((NSDictionary) headings).getHashMap().values()) {
                count += ((NSArray) heading).count();
            }
        }
        return count;
    }
}
