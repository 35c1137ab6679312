/*
 * Static wrappers over Firebase Analytics and Remote Config that share one stored context. init
 * must run first: it saves the context, then sets up analytics, which needs that context, and then
 * remote config. Every other call uses the clients these init methods create.
 */
package com.cocos.game;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.vnstartllc.tapunlock.puzzle3d.R;

public class FirebaseManager {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
        // Order matters here: Analystics.init reads mContext, which is set on the line above.
        Analystics.init();
        RemoteConfig.init();
    }

    public static class RemoteConfig {
        private static FirebaseRemoteConfig mFirebaseRemoteConfig;

        private static void fetchConfig() {
            // The fetch-and-activate task runs in the background and is not awaited. Reads made
            // right after init may still see defaults or previously activated values.
            mFirebaseRemoteConfig.fetchAndActivate();
        }

        public static String getRemoteConfig(String key) {
            // Returns the active value, falling back to the XML defaults registered in init.
            return mFirebaseRemoteConfig.getString(key);
        }

        public static void init() {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(1800L)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(settings);
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config);

            fetchConfig();
        }
    }
    public static class Analystics {
        private static FirebaseAnalytics mFirebaseAnalytics;
        public static void LogTroasFirebaseAdRevenueEvent(float value, String currency) {
            Bundle params = new Bundle();
            params.putDouble(FirebaseAnalytics.Param.VALUE, value);
            params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            mFirebaseAnalytics.logEvent("Daily_Ads_Revenue", params);
        }

        public static void init() {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        }

        public static void logEvent(String eventName, Bundle bundle) {
            mFirebaseAnalytics.logEvent(eventName,bundle);
        }
    }
}
