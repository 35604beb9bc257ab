package com.google.android.gms.ads.formats;

import java.util.List;

/** Stand-in for AdMob's native content ad; none is ever loaded here. */
public abstract class NativeContentAd extends NativeAd {
    public abstract NativeAd.Image getLogo();

    public abstract CharSequence getHeadline();

    public abstract CharSequence getCallToAction();

    public abstract List<NativeAd.Image> getImages();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
