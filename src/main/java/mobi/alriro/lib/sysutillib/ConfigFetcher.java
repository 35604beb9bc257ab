package mobi.alriro.lib.sysutillib;

import android.content.Context;

/**
 * Reads a value of the app's settings by group and key; the group is the preferences file the
 * values are kept in. Returns null when the value was never set.
 */
public class ConfigFetcher {
    public static String fetch(Context context, String group, String key) {
        return PreferencesUtil.get(context, group, key);
    }
}
