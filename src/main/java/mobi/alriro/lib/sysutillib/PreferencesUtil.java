package mobi.alriro.lib.sysutillib;

import android.content.Context;

/**
 * Reads and writes values in a named SharedPreferences file.
 */
public class PreferencesUtil {
    /** The saved String, or null when the key is missing. */
    public static String get(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void save(Context context, String prefsName, String key, String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The saved int, or 0 when the key is missing. */
    public static int getInt(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void putInt(Context context, String prefsName, String key, int value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
