/*
 * Lacks onAdClicked and onAdImpression, which the library's callback has.
 */
package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' FullScreenContentCallback: each event ignored unless overridden. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
