package g.a.a.a.a;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/** Stand-in for the AdMob banner holder: puts an AdView stand-in into the container; its load always fails. */
public class d_2 {
    private AdView adView;

    public void a(Activity activity, FrameLayout container, String adUnitId) {
        adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public AdView a() {
        return adView;
    }
}
