package com.google.android.gms.ads;

/** Stand-in for AdMob's native video options: holds nothing. */
public class VideoOptions {
    public static class Builder {
        public Builder setStartMuted(boolean muted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
