/*
 * Maps each mood Type to its assets and presentation: drawable faces found by name, its entry in a
 * shared animations plist, and the sprite atlas image and plist under a per-mood folder, plus a
 * background color and a category. Every lookup starts from the lowercase mood string, so asset
 * names must match it. The asset loaders catch any exception, log it and return null instead of
 * throwing.
 */
package com.belsavia.yourlifeyourvoice.moods;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.belsavia.yourlifeyourvoice.R;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.util.Locale;

@SuppressWarnings("WeakerAccess unused")
public class Mood {

    public enum Type {
        ANGRY, CONFIDENT, CONFUSED, DEPRESSED, EMBARRASSED, FRUSTRATED, HAPPY, INVISIBLE, LONELY, PROUD, RELIEVED, STRESSED,
        ANXIOUS, BORED, DISGUSTED, EXCITED, FINE, FOCUSED, NUMB, SAD, SCARED, ANNOYED, BRAVE, CAUTIOUS, EXHAUSTED, GRATEFUL, GUILTY, INSPIRED, MEH, OVERWHELMED, PEACEFUL, SURPRISED, UNCOMFORTABLE
    }

    public enum Category {
        NEGATIVE, NEUTRAL, POSITIVE
    }

    /**
     * Locale.US keeps the lowercasing independent of the device language; for example, ANXIOUS
     * becomes "anxious".
     */
    public static String moodString(Type type) {
        return type.toString().toLowerCase(Locale.US);
    }

    /**
     * Looks the drawable up by name at run time, so HAPPY resolves "face_happy_start". The
     * drawable must exist in the app package, because getIdentifier returns 0 for an unknown name.
     */
    public static Drawable startImage(Context context, Type type) {
        Resources res = context.getResources();
        String assetName = "face_" + moodString(type) + "_start";
        return res.getDrawable(res.getIdentifier(assetName, "drawable", context.getPackageName()));
    }

    public static Drawable endImage(Context context, Type type) {
        Resources res = context.getResources();
        String assetName = "face_" + moodString(type) + "_end";
        return res.getDrawable(res.getIdentifier(assetName, "drawable", context.getPackageName()));
    }

    /**
     * Parses the whole shared animations plist on every call and returns the entry keyed by the
     * mood string, which MoodSprite reads for fps, intro and loop. The result is null if the file
     * cannot be opened or parsed.
     */
    public static NSDictionary animationList(Context context, Type type) {
        AssetManager assetManager = context.getResources().getAssets();
        NSDictionary result = null;
        try (InputStream inputStream = assetManager.open("plists/animations.plist")) {
            NSDictionary root = (NSDictionary) PropertyListParser.parse(inputStream);
            result = (NSDictionary) root.get(moodString(type));
        } catch (Exception e) {
            Log.e("Error", "Error opening animations for " + type.toString(), e);
        }
        return result;
    }

    /**
     * Returns the atlas description parsed from the mood's folder, or null after logging any
     * failure.
     */
    public static NSDictionary plist(Context context, Type type) {
        AssetManager assetManager = context.getResources().getAssets();
        NSDictionary result = null;
        try (InputStream inputStream = assetManager.open(moodSpritePath(type, "plist"))) {
            result = (NSDictionary) PropertyListParser.parse(inputStream);
        } catch (Exception e) {
            Log.e("Error", "Error opening plist for " + type.toString(), e);
        }
        return result;
    }

    /**
     * Decodes the atlas image, the "1.png" file beside the plist, and returns null after logging
     * any failure.
     */
    public static Bitmap spriteImage(Context context, Type type) {
        AssetManager assetManager = context.getResources().getAssets();
        Bitmap bitmap = null;
        try (InputStream inputStream = assetManager.open(moodSpritePath(type, "1.png"))) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            Log.e("Error", "Error opening sprite for " + type.toString(), e);
        }
        return bitmap;
    }

    /**
     * For HAPPY with extension "plist" this gives "sprites/happy.atlasc/happy.plist"; with "1.png"
     * it gives "sprites/happy.atlasc/happy.1.png".
     */
    private static String moodSpritePath(Type type, String extension) {
        String mood = moodString(type);
        return "sprites/" + mood + ".atlasc/" + mood + "." + extension;
    }

    /**
     * Groups the moods into seven background colors. Each current Type constant has a case, so the
     * trailing 0 is reached only for a constant added without one.
     */
    public static int moodColor(Context context, Type type) {
        Resources res = context.getResources();
        switch (type) {
            case ANGRY:
            case FRUSTRATED:
                return res.getColor(R.color.bg_red);

            case CONFUSED:
            case STRESSED:
            case ANXIOUS:
            case ANNOYED:
                return res.getColor(R.color.bg_orange);

            case FINE:
            case BORED:
            case CAUTIOUS:
            case MEH:
                return res.getColor(R.color.bg_light_orange);

            case DEPRESSED:
            case LONELY:
            case SCARED:
            case SAD:
            case EXHAUSTED:
            case OVERWHELMED:
                return res.getColor(R.color.bg_blue);

            case INVISIBLE:
            case NUMB:
            case EMBARRASSED:
            case DISGUSTED:
            case GUILTY:
            case UNCOMFORTABLE:
                return res.getColor(R.color.bg_green);

            case HAPPY:
            case RELIEVED:
            case EXCITED:
            case FOCUSED:
            case GRATEFUL:
            case INSPIRED:
                return res.getColor(R.color.bg_yellow);

            case CONFIDENT:
            case PROUD:
            case BRAVE:
            case SURPRISED:
            case PEACEFUL:
                return res.getColor(R.color.bg_purple);
        }

        return 0;
    }

    /**
     * Splits the 33 moods into three groups of 11. The grouping does not follow moodColor: for
     * example, EXHAUSTED is blue yet NEUTRAL, and INVISIBLE is green yet NEGATIVE.
     */
    public static Category moodCategory(Type type) {
        switch (type) {
            case CONFIDENT:
            case PROUD:
            case BRAVE:
            case SURPRISED:
            case PEACEFUL:
            case HAPPY:
            case RELIEVED:
            case EXCITED:
            case FOCUSED:
            case GRATEFUL:
            case INSPIRED:
                return Category.POSITIVE;

            case CONFUSED:
            case STRESSED:
            case ANXIOUS:
            case ANNOYED:
            case FINE:
            case BORED:
            case CAUTIOUS:
            case MEH:
            case DISGUSTED:
            case EXHAUSTED:
            case EMBARRASSED:
                return Category.NEUTRAL;

            case DEPRESSED:
            case LONELY:
            case SCARED:
            case SAD:
            case OVERWHELMED:
            case INVISIBLE:
            case NUMB:
            case GUILTY:
            case UNCOMFORTABLE:
            case ANGRY:
            case FRUSTRATED:
                return Category.NEGATIVE;
        }

        // This should never happen, but default it is.
        return Category.NEUTRAL;
    }
}
