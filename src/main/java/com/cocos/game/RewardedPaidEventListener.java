/*
 * Ties one loaded rewarded ad to the load callback that produced it, so its paid events are logged
 * under that callback's manager and ad unit.
 */
package com.cocos.game;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * Logs each paid impression of the rewarded ad and adds its revenue, as the banner's listener does.
 */
class RewardedPaidEventListener implements OnPaidEventListener {
    final RewardedLoadCallback loadCallback;
    final RewardedAd ad;

    RewardedPaidEventListener(RewardedLoadCallback cb, RewardedAd paidAd) {
        loadCallback = cb;
        ad = paidAd;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        // The revenue comes from adValue; the unit and response info are looked up when the event
        // fires.
        loadCallback.manager.logPaidImpression(adValue, loadCallback.adUnitId, ad.getResponseInfo());
    }
}
