package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' banner view. A load is answered as MobileAds says; a banner that
 * loads reports one paid impression. Pause, resume and destroy are written to the log, tag AdView.
 */
public class AdView extends View {
    private final ResponseInfo responseInfo = new ResponseInfo(AdView.class.getName());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * The AdRequest and the ad size are never read, and loading with no size or unit id set is not
     * refused, unlike Google Mobile Ads, which throws.
     */
    public void loadAd(AdRequest adRequest) {
        MobileAds.request(adUnitId, () -> {
            adListener.onAdLoaded();
            onPaidEventListener.onPaidEvent(MobileAds.impression());
        }, adListener::onAdFailedToLoad);
    }

    public void pause() {
        Log.d("AdView", "pause " + adUnitId);
    }

    public void resume() {
        Log.d("AdView", "resume " + adUnitId);
    }

    public void destroy() {
        Log.d("AdView", "destroy " + adUnitId);
    }
}
