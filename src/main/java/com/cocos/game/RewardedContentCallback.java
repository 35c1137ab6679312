/*
 * Follows one rewarded ad from shown to dismissed, using its load callback's manager, key and unit
 * id. Showing sets the full-screen flag and clears the stored ad. Dismissal clears the flag and
 * starts the next load from the same unit before reporting close. A failure to show reports the
 * error and leaves any stored ad in place.
 */
package com.cocos.game;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class RewardedContentCallback extends FullScreenContentCallback {
    final RewardedLoadCallback loadCallback;

    RewardedContentCallback(RewardedLoadCallback cb) {
        loadCallback = cb;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        loadCallback.manager.isShowingFullScreen = false;
        loadCallback.manager.loadRewardedAd(loadCallback.adKey, loadCallback.adUnitId);
        AdManager.getInstance().onAdClosed(loadCallback.adKey);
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
