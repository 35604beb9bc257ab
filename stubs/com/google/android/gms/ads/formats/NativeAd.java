package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** Stand-in for AdMob's native ad base; no native ad is ever loaded here. */
public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
