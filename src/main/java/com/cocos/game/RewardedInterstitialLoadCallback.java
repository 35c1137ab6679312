/*
 * Receives the result of one rewarded interstitial load for an ad key. On success it attaches
 * content and paid-event listeners and stores the ad in that key's adConfig entry for show to use;
 * on failure it sets the entry's ad to null. Either way script is notified, and the key must
 * already be in adConfig.
 */
package com.cocos.game;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

class RewardedInterstitialLoadCallback extends RewardedInterstitialAdLoadCallback {
    final AdManager manager;
    final String adKey;
    final String adUnitId;

    RewardedInterstitialLoadCallback(AdManager adManager, String key, String adId) {
        manager = adManager;
        adKey = key;
        adUnitId = adId;
    }

    @Override
    public void onAdLoaded(RewardedInterstitialAd ad) {
        ad.setFullScreenContentCallback(new RewardedInterstitialContentCallback(this));
        ad.setOnPaidEventListener(new RewardedInterstitialPaidEventListener(this, ad));
        AdManager.adConfig.get(adKey).setAd(ad);
        AdManager.getInstance().onAdLoaded(adKey);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        AdManager.adConfig.get(adKey).setAd(null);
        AdManager.getInstance().onAdFailedToLoad(adKey, loadAdError);
    }
}
