/*
 * Ties one loaded rewarded interstitial to its load callback, so each paid event is logged through
 * that callback's manager under its ad unit id.
 */
package com.cocos.game;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

/**
 * Logs each paid impression of the rewarded interstitial and adds its revenue, as the banner's listener does.
 */
class RewardedInterstitialPaidEventListener implements OnPaidEventListener {
    final RewardedInterstitialLoadCallback loadCallback;
    final RewardedInterstitialAd ad;

    /**
     * One listener per loaded ad; both references are kept for the listener's lifetime.
     */
    RewardedInterstitialPaidEventListener(RewardedInterstitialLoadCallback cb, RewardedInterstitialAd paidAd) {
        loadCallback = cb;
        ad = paidAd;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        // The response info is read from the ad when the event fires.
        loadCallback.manager.logPaidImpression(adValue, loadCallback.adUnitId, ad.getResponseInfo());
    }
}
