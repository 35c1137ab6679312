/*
 * Receives the result of one interstitial load for an ad key. On success it attaches the content
 * and paid-event listeners and stores the ad in that key's adConfig entry; on failure it clears
 * the entry's ad. Both paths then notify script, and both need the key to already be in adConfig.
 */
package com.cocos.game;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    final AdManager manager;
    final String adKey;
    final String adUnitId;

    InterstitialLoadCallback(AdManager adManager, String key, String adId) {
        manager = adManager;
        adKey = key;
        adUnitId = adId;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        ad.setFullScreenContentCallback(new InterstitialContentCallback(this));
        ad.setOnPaidEventListener(new InterstitialPaidEventListener(this, ad));
        AdManager.adConfig.get(adKey).setAd(ad);
        AdManager.getInstance().onAdLoaded(adKey);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        AdManager.adConfig.get(adKey).setAd(null);
        AdManager.getInstance().onAdFailedToLoad(adKey, loadAdError);
    }
}
