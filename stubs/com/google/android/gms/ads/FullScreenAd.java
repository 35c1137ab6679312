package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.function.Supplier;

/**
 * Stand-in for what Google Mobile Ads' full-screen kinds share. A load is answered as MobileAds
 * says. A show posts, in order: showed, one paid impression, the reward when a reward listener is
 * given (one RewardItem: type "coins", amount 1), dismissed.
 */
public abstract class FullScreenAd {
    private final ResponseInfo responseInfo = new ResponseInfo(getClass().getName());
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    protected static <AdT extends FullScreenAd> void load(
            String adUnitId, AdLoadCallback<AdT> loadCallback, Supplier<AdT> ad) {
        MobileAds.request(adUnitId, () -> loadCallback.onAdLoaded(ad.get()), loadCallback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * The whole sequence runs at once on every call, so one ad can be shown again and again; in
     * Google Mobile Ads an ad shows once and a second show fails to show.
     */
    protected void present(OnUserEarnedRewardListener rewardListener) {
        MobileAds.post(() -> fullScreenContentCallback.onAdShowedFullScreenContent());
        MobileAds.post(() -> onPaidEventListener.onPaidEvent(MobileAds.impression()));
        if (rewardListener != null) {
            MobileAds.post(() -> rewardListener.onUserEarnedReward(new RewardItem("coins", 1)));
        }
        MobileAds.post(() -> fullScreenContentCallback.onAdDismissedFullScreenContent());
    }
}
