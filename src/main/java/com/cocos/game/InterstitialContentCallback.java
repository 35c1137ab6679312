/*
 * Follows one shown interstitial through its full-screen lifecycle, using the load callback that
 * created it for the manager, ad key and unit id. Showing sets the full-screen flag and clears the
 * stored ad so show cannot reuse it. Dismissal reports close and then loads a fresh ad from the
 * same unit. A failure to show reports the error without reloading.
 */
package com.cocos.game;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class InterstitialContentCallback extends FullScreenContentCallback {
    final InterstitialLoadCallback loadCallback;

    InterstitialContentCallback(InterstitialLoadCallback cb) {
        loadCallback = cb;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        loadCallback.manager.isShowingFullScreen = false;
        AdManager.getInstance().onAdClosed(loadCallback.adKey);
        loadCallback.manager.loadInterstitialAd(loadCallback.adKey, loadCallback.adUnitId);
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
