package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * Stand-in for Google Mobile Ads (not on Maven Central), with no ad server: every answer is
 * posted to the main looper. A unit id of the form ca-app-pub-<digits>/<digits> fills, any
 * other fails with LoadAdError code 1, and each impression is paid a fixed 5000 micros USD.
 */
public class MobileAds {
    private static final Pattern UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");
    private static RequestConfiguration requestConfiguration;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /**
     * Kept but never read, so listing test devices changes no answer; in Google Mobile Ads those
     * devices are served test ads.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Answers a load of adUnitId: onFilled, or onFailed with code 1. */
    static void request(String adUnitId, Runnable onFilled, Consumer<LoadAdError> onFailed) {
        post(() -> {
            if (UNIT_ID.matcher(adUnitId).matches()) {
                onFilled.run();
            } else {
                onFailed.accept(new LoadAdError(1, "Invalid ad unit id: " + adUnitId));
            }
        });
    }

    static AdValue impression() {
        return new AdValue(3, "USD", 5000);
    }
}
