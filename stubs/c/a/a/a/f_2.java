package c.a.a.a;

import android.content.Context;

/** Stand-in for the crash-reporting kit's entry point: init does nothing here. */
public class f_2 {
    public static void a(Context context, Object... kits) {
    }
}
