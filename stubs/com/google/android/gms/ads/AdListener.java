package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener: a banner's events, each ignored unless overridden. */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
