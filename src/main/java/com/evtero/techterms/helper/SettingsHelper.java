/*
 * Reads and writes the display preferences, colour inversion and text size, in the private
 * preferences file PREFS_NAME, which FavoritesHelper shares. Nothing is cached: each getter reads
 * the file and each setter commits at once. Text size is stored as the TextSize ordinal and mapped
 * back through intToTextSizeMap. It is then turned into a pixel value for the page style.
 */
package com.evtero.techterms.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SettingsHelper {

    public static final String PREFS_NAME = "ttd_prefs";
    private static final String PREFS_KEY_INVERT_COLORS = "ttd_invert_colors";
    private static final String PREFS_KEY_TEXT_SIZE = "ttd_text_size";

    public enum TextSize {
        Smallest,
        Small,
        Medium,
        Large,
        Largest
    }

    private static SettingsHelper instance = null;
    /**
     * Ordinal-to-constant lookup, filled once by the static block below.
     */
    private static final Map<Integer, TextSize> intToTextSizeMap = new HashMap();
    static
    {
        for (TextSize ts : TextSize.values()) {
            intToTextSizeMap.put(ts.ordinal(), ts);
        }
    }

    private Context context;

    public static synchronized SettingsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsHelper(context.getApplicationContext());
        }
        return instance;
    }

    private SettingsHelper(Context context) {
        this.context=context;
    }

    public boolean shouldInvertColors() {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(PREFS_KEY_INVERT_COLORS, false);
    }

    public void setShouldInvertColors(boolean shouldInvertColors) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_KEY_INVERT_COLORS, shouldInvertColors);
        editor.commit();
    }

    public TextSize getTextSize() {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Falls back to Medium's ordinal, 2, when no size was saved; a stored index outside 0..4
        // maps to null.
        int index = settings.getInt(PREFS_KEY_TEXT_SIZE, TextSize.Medium.ordinal());
        TextSize ts = intToTextSizeMap.get(index);
        return ts;
    }

    public static int getCurrentTextSizeInPx(TextSize ts) {
        // A null size throws NullPointerException at the switch; Medium falls to the default
        // branch and gives 17.
        switch (ts) {
            case Smallest:  return 12;
            case Small: return 15;
            case Large: return 21;
            case Largest: return 24;
            default: return 17;
        }
    }

    public int getCurrentTextSizeInPx() {
        return getCurrentTextSizeInPx(getTextSize());
    }

    /**
     * Unlike the map lookup, this never yields null: any index other than 0, 1, 3 or 4 gives
     * Medium's 17.
     */
    public static int getTextSizeInPx(int prefsIndex) {
        switch (prefsIndex) {
            case 0: return getCurrentTextSizeInPx(TextSize.Smallest);
            case 1: return getCurrentTextSizeInPx(TextSize.Small);
            case 3: return getCurrentTextSizeInPx(TextSize.Large);
            case 4: return getCurrentTextSizeInPx(TextSize.Largest);
            default: return getCurrentTextSizeInPx(TextSize.Medium);
        }
    }

    public void setTextSize(int index) {
        // An index outside 0..4 maps to null, and the overload below then throws when it calls
        // ordinal.
        setTextSize(intToTextSizeMap.get(index));
    }

    public void setTextSize(TextSize ts) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Only the ordinal is saved, so reordering TextSize changes what existing stored values
        // mean.
        editor.putInt(PREFS_KEY_TEXT_SIZE, ts.ordinal());
        editor.commit();
    }

    public Settings getCurrentSettings() {
        return new Settings(shouldInvertColors(), getTextSize());
    }
}
