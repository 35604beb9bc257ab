package mobi.alriro.lib.sysutillib;

import android.content.Context;

/**
 * Screen measures.
 */
public class SysUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
