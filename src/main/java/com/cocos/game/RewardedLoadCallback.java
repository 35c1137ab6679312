/*
 * Handles the outcome of one rewarded video load for an ad key. A loaded ad gets its content and
 * paid-event listeners and is stored in the key's adConfig entry. A failed load nulls that entry's
 * ad, and both outcomes are reported to script. The key must exist in adConfig.
 */
package com.cocos.game;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class RewardedLoadCallback extends RewardedAdLoadCallback {

    final AdManager manager;
    final String adKey;
    final String adUnitId;

    RewardedLoadCallback(AdManager adManager, String key, String adId) {
        manager = adManager;
        adKey = key;
        adUnitId = adId;
    }

    @Override
    public void onAdLoaded(RewardedAd ad) {
        ad.setFullScreenContentCallback(new RewardedContentCallback(this));
        ad.setOnPaidEventListener(new RewardedPaidEventListener(this, ad));
        AdManager.adConfig.get(adKey).setAd(ad);
        AdManager.getInstance().onAdLoaded(adKey);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        AdManager.adConfig.get(adKey).setAd(null);
        AdManager.getInstance().onAdFailedToLoad(adKey, loadAdError);
    }
}
