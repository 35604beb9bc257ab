package tracking.sdk.core.event;

import android.util.Log;

/** Stand-in for the analytics SDK's event sender: each event is written to the log, nothing is sent. */
public class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void send(Category category) {
        Log.i("Analytics", category.toString());
    }
}
