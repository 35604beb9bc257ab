package d.a.a.j;

import android.app.Activity;

/** Stand-in type for the China ad SDK's rewarded video; nothing in this build implements it, so no ad is shown. */
public interface b_2 {
    void a(Activity activity, String adId);

    void b();

    void a();
}
