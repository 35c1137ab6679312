/*
 * Follows one rewarded interstitial through its full-screen lifecycle, with the manager, key and
 * unit id taken from the load callback that created it. Showing sets the full-screen flag and
 * clears the stored ad so it cannot be shown twice. Dismissal reports close, then reloads from the
 * same unit. A failure to show only clears the flag and reports the error.
 */
package com.cocos.game;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class RewardedInterstitialContentCallback extends FullScreenContentCallback {
    final RewardedInterstitialLoadCallback loadCallback;

    RewardedInterstitialContentCallback(RewardedInterstitialLoadCallback cb) {
        loadCallback = cb;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        loadCallback.manager.isShowingFullScreen = false;
        AdManager.getInstance().onAdClosed(loadCallback.adKey);
        loadCallback.manager.loadRewardedInterstitialAd(loadCallback.adKey, loadCallback.adUnitId);
        // Called when fullscreen content is dismissed.
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        loadCallback.manager.isShowingFullScreen = false;
        AdManager.getInstance().onAdFailedToShow(loadCallback.adKey, adError);
        // Called when fullscreen content failed to show.
    }

    @Override
    public void onAdShowedFullScreenContent() {
        loadCallback.manager.isShowingFullScreen = true;
        AdManager.adConfig.get(loadCallback.adKey).setAd(null);
        AdManager.getInstance().onAdOpened(loadCallback.adKey);
        // Called when fullscreen content is shown.
    }
}
