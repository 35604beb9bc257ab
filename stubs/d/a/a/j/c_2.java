package d.a.a.j;

import android.content.Context;

/** Stand-in type for the China ad SDK's manager; nothing in this build implements it, so no ad is shown. */
public interface c_2 {
    void a(String appId, Context context);

    void a(Context context);
}
