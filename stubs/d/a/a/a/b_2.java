package d.a.a.a;

import android.app.Activity;
import android.view.View;

/** Stand-in type for the China ad SDK's interstitial; nothing in this build implements it, so no ad is shown. */
public interface b_2 {
    void a(Activity activity, View view);

    void a();
}
