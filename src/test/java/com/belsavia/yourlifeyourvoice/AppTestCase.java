package com.belsavia.yourlifeyourvoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.belsavia.yourlifeyourvoice.common.RowLayout;
import com.belsavia.yourlifeyourvoice.model.Database;
import com.belsavia.yourlifeyourvoice.model.EntryModel;
import com.belsavia.yourlifeyourvoice.moods.IMoodView;
import com.belsavia.yourlifeyourvoice.moods.Mood;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * Starts the app as a user does, from MenuActivity. The app keeps Database and EntryModel as
 * singletons for the life of the process (and FileProvider caches its roots), while each test
 * gets a new application and data directory: they are cleared first. The app's queue runs its
 * work at once, and its completions on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ActivityController<MenuActivity> controller;
    protected MenuActivity activity;

    @Before
    public void resetApp() throws Exception {
        clearStatic(Database.class, "instance");
        clearStatic(EntryModel.class, "newEntry");
        clearStatic(EntryModel.class, "editEntry");
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static Database database() {
        return Database.instance(RuntimeEnvironment.getApplication());
    }

    /** Saves entries through the app's database, oldest first. */
    protected static void saveEntries(Mood.Type type, int count) {
        for (int i = 0; i < count; i++) {
            database().saveEntry(type, type + " " + i, null);
        }
    }

    protected MenuActivity startApp() {
        controller = Robolectric.buildActivity(MenuActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /**
     * Runs what is posted and every animation and delay of the next few seconds, drawing the
     * window each frame as a screen would (the drawer slides only while it is drawn).
     */
    protected void settle() {
        settle(activity);
    }

    protected static void settle(Activity shown) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (shown != null) {
                shown.getWindow().getDecorView().draw(canvas);
            }
        }
    }

    protected void showItem(MenuActivity.MenuItem item) {
        activity.onNavigationDrawerItemSelected(item.ordinal());
        settle();
    }

    /** Starts the app past its first launch and opens a screen from the drawer. */
    protected void startOn(MenuActivity.MenuItem item) {
        database().setLaunched();
        startApp();
        showItem(item);
    }

    /** Taps a face of the mood grid and waits for the entry form. */
    protected void openForm(Mood.Type type) {
        for (IMoodView mood : ((RowLayout) find(R.id.entry_row_layout)).getMoods()) {
            if (mood.getType() == type) {
                mood.findViewById(R.id.mood_image).performClick();
            }
        }
        settle();
    }

    /** Picks an item of the open form's action bar: 0 because..., 1 photo, 2 audio. */
    protected void chooseAction(int position) {
        click(R.id.entry_add_button);
        ListView actions = find(R.id.entry_action_bar);
        actions.performItemClick(actions.getChildAt(position), position, position);
        settle();
    }

    /** Types notes into the open form and saves it. */
    protected void saveForm(String notes) {
        ((EditText) find(R.id.entry_notes)).setText(notes);
        click(R.id.entry_save_button);
    }

    /** The screen under an activity's navigation bar. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T content(Activity detail) {
        return (T) ((ViewGroup) detail.findViewById(R.id.nav_content)).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        return (T) activity.findViewById(id);
    }

    protected void pressBack() {
        activity.onBackPressed();
        settle();
    }

    protected void click(int id) {
        find(id).performClick();
        settle();
    }
}
