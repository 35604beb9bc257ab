package com.google.android.gms.ads.reward;

/** Stand-in for AdMob's reward item; no reward is ever given here. */
public interface RewardItem {
}
