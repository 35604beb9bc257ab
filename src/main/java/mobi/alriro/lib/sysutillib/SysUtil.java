/*
 * Gives screen size, dp-to-pixel conversion and navigation-bar detection, each read from a
 * context's display metrics.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen measures.
 */
public class SysUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: at density 2.625, 10 dp gives 26.25 and so 26 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** True when the system draws a navigation bar that takes part of the screen height. */
    public static boolean hasNavigationBar(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        // getRealMetrics measures the whole display, while getMetrics leaves out system
        // decorations. A bar at the bottom makes the heights differ, and a bar at the side makes
        // the widths differ.
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }
}
