package com.belsavia.yourlifeyourvoice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.belsavia.yourlifeyourvoice.model.Database;
import com.belsavia.yourlifeyourvoice.model.EntryModel;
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

/**
 * Starts the app as a user does, from MenuActivity. The app keeps Database and EntryModel as
 * singletons for the life of the process, while each test gets a new application: they are
 * cleared first. The app's queue runs its work at once, and its completions on the main looper.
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

    /** Saves entries as the app does, oldest first, and marks the first launch as past. */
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

    /** Runs what is posted and every animation and delay of the next few seconds. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    protected void showItem(MenuActivity.MenuItem item) {
        activity.onNavigationDrawerItemSelected(item.ordinal());
        settle();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        return (T) activity.findViewById(id);
    }

    protected void click(int id) {
        find(id).performClick();
        settle();
    }
}
