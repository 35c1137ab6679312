/*
 * Ties one loaded interstitial to the load callback that produced it, so each paid event is logged
 * under that callback's manager and ad unit.
 */
package com.cocos.game;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Logs each paid impression of the interstitial and adds its revenue, as the banner's listener does.
 */
class InterstitialPaidEventListener implements OnPaidEventListener {
    /**
     * Package-private, read here for its manager and adUnitId.
     */
    final InterstitialLoadCallback loadCallback;
    final InterstitialAd ad;

    InterstitialPaidEventListener(InterstitialLoadCallback cb, InterstitialAd paidAd) {
        loadCallback = cb;
        ad = paidAd;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        // The value comes from the event, the unit id from the load callback and the response info
        // from this ad.
        loadCallback.manager.logPaidImpression(adValue, loadCallback.adUnitId, ad.getResponseInfo());
    }
}
