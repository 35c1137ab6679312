/*
 * Runs process-wide setup when the app starts and owns the app-open ad cycle. onCreate initializes
 * Play Games and the Mobile Ads SDK, applies a request configuration, then builds one
 * AppOpenManager. That manager registers for activity callbacks and process lifecycle events and
 * starts a load right away. It keeps a single loaded ad, the activity the ad would show on, and
 * loading and showing flags: load callbacks fill the ad, and show callbacks clear it and reload
 * from the first queued unit. The static show method moves to the UI thread and calls tryShowAd,
 * which passes several gates before showing, while a return to the foreground only emits an
 * 'app-resume' event to the script side.
 */
package com.cocos.game;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.games.PlayGamesSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the manager created in onCreate; AppOpenManager.instance refers to the same object, and
 * that is the reference show() uses.
 */
public class AppOpenAdApplication extends Application {
    /** Inner class to track and retrieve AppOpenAds. */
    static class AppOpenManager
        implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
        /**
         * Ordered fallback list shared by every manager. enqueueAdUnit appends to it, and loadAdAt
         * walks it by index, starting again at 0 after each show ends. Duplicate ids stay as
         * separate entries.
         */
        private static ArrayList<String> adUnitIds = new ArrayList<String>();
        /**
         * Assigned by the constructor; getInstance returns it and is null until onCreate has built
         * a manager.
         */
        public static AppOpenManager instance;

        /**
         * The single loaded ad waiting to be shown, or null. Both load paths write it and the show
         * callbacks clear it.
         */
        private AppOpenAd appOpenAd = null;
        /**
         * Holds the callback of the most recent load request; each new load replaces it.
         */
        private AppOpenAd.AppOpenAdLoadCallback loadCallback;
        /**
         * Target activity for showing. Start and resume callbacks update it except while an ad is
         * showing, so activities started during a show do not replace it. It is cleared when the
         * tracked activity is destroyed.
         */
        private Activity currentActivity;
        private final AppOpenAdApplication application;
        /**
         * Prevents overlapping loads: it is set before AppOpenAd.load and cleared in either load
         * callback.
         */
        private boolean isLoading = false;
        /**
         * True from showAd until the dismiss or failure callback runs.
         */
        private boolean isShowingAd = false;
        /**
         * Epoch milliseconds at which the current ad finished loading; this starts the freshness
         * window.
         */
        private long loadTime = 0;
        /**
         * Epoch milliseconds of the most recent pause of an AppActivity.
         */
        private long lastPausedTime = 0;

        /**
         * Constructor.
         *
         * @param application The app open ad requires the parent application to be passed in.
         */
        public AppOpenManager(AppOpenAdApplication application) {
            this.application = application;
            // Lets this manager see every activity in the app, which keeps currentActivity up to
            // date.
            this.application.registerActivityLifecycleCallbacks(this);
            // Process-level ON_START events reach onStart through the @OnLifecycleEvent
            // annotation.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            // Makes the manager reachable through getInstance, which show() relies on.
            instance = this;
            // This first load uses a fixed unit id instead of adUnitIds, and a failure on this
            // path is not retried through the list.
            this.loadAd("ca-app-pub-3940256099942544/3419835294");
        }

        /**
         * Create a default AdRequest object
         * @return `AdRequest` object
         */
        private AdRequest createAdRequest() {
            // A plain request with no extras; each load builds a fresh one.
            return new AdRequest.Builder().build();
        }

        public static AppOpenManager getInstance() {
            return instance;
        }

        private void showAd(FullScreenContentCallback callback) {
            // Precondition: appOpenAd is non-null and currentActivity is set, which tryShowAd
            // checks before posting this call. The flag is raised before show so that activity
            // callbacks fired during display leave currentActivity alone.
            appOpenAd.setFullScreenContentCallback(callback);
            isShowingAd = true;
            appOpenAd.show(currentActivity);
        }

        /** Check if ad was loaded less than n hours ago. */
        private boolean isLoadedWithinHours(long hours) {
            // Example: an ad loaded at time t and checked at t+14,400,000 ms gives exactly 4 ×
            // 3,600,000. That value is not less than the limit, so a 4-hour check reports the ad
            // as stale.
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * hours));
        }

        /** Add an ad unit id and load it if no ad is loading or available. */
        public void enqueueAdUnit(String adUnitId) {
            // Only the new entry, at index size-1, is loaded, and only when the manager is idle
            // with no fresh ad. Example: with two ids already queued, adding a third while idle
            // starts loading at index 2.
            adUnitIds.add(adUnitId);
            if (!isLoading && !isAdAvailable())
                this.loadAdAt(adUnitIds.size() - 1);
        }

        /**
         * Loads the unit at index and, on failure, moves on to index+1. One call therefore walks
         * the list until a unit loads or the index passes the end. It returns early while a load
         * is running or a fresh ad is held, so it does not replace a usable ad.
         */
        public void loadAdAt(final int index) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoading || isAdAvailable()) {
                return;
            }
            // This also ends the fallback chain: after the last unit fails, index equals size and
            // no further request is made. Callers pass non-negative indices.
            if (index >= adUnitIds.size()) return;

            // Final so the callbacks below can capture it for logging and for the revenue event.
            final String adUnitId = adUnitIds.get(index);

            // Set before the asynchronous load so that a second call made before the callback
            // arrives returns early.
            this.isLoading = true;
            loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Called when an app open ad has loaded.
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                        isLoading = false;
                        // Reports the load to the shared ad manager under the 'appopen' type tag.
                        AdManager.getInstance().onAdLoaded("appopen");
                        // A listener is attached to each ad as it loads, so revenue from that ad
                        // is reported with the unit id that produced it.
                        appOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                Bundle bundle = new Bundle();
                                long valueMicros = adValue.getValueMicros();
                                // Bundle values are all strings, including the micros amount and
                                // the precision type code.
                                bundle.putString("valuemicros",String.valueOf(valueMicros));
                                bundle.putString("currency",adValue.getCurrencyCode());
                                bundle.putString("precision",String.valueOf(adValue.getPrecisionType()));
                                bundle.putString("adunitid", adUnitId);
                                // The mediation adapter class name from the ad's response info
                                // tags the network that served the ad.
                                bundle.putString("network",appOpenAd.getResponseInfo().getMediationAdapterClassName());
                                FirebaseManager.Analystics.logEvent("paid_ad_impression",bundle);
                                // Converts micros to currency units, for example 1,250,000 micros
                                // becomes 1.25, and passes the result as a float with the currency
                                // code.
                                AdManager.getInstance().logRevenueEvent((float) (valueMicros / (Math.pow(10, 6))), adValue.getCurrencyCode());
                            }
                        });
                        Log.d("AdMob", String.format("AppOpenAd loaded: %d, %s", index, adUnitId));
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Try the next ad unit in the list.
                        Log.d("AdMob", "AppOpenAd onAdFailedToLoad: " + adUnitId);
                        // Cleared before the recursive call; otherwise the next loadAdAt would be
                        // rejected by its own isLoading guard.
                        isLoading = false;
                        AdManager.getInstance().onAdFailedToLoad("appopen",loadAdError);
                        // Example: with three units, a failure at 0 tries 1, then 2, then calls
                        // with 3 and stops.
                        loadAdAt(index + 1);
                    }
                };
            AdRequest request = createAdRequest();
            AppOpenAd.load(
                this.application, adUnitId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
            Log.d("AdMob", "AppOpenAd loading: " + index);
        }

        /**
         * Loads one given unit id outside the adUnitIds list. It uses the same guards, freshness
         * stamp and revenue listener as loadAdAt but has no fallback on failure.
         */
        public void loadAd(String adUnitId) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoading || isAdAvailable()) {
                return;
            }

            this.isLoading = true;
            loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Called when an app open ad has loaded.
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                        isLoading = false;
                        AdManager.getInstance().onAdLoaded("appopen");
                        appOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                Bundle bundle = new Bundle();
                                long valueMicros = adValue.getValueMicros();
                                bundle.putString("valuemicros",String.valueOf(valueMicros));
                                bundle.putString("currency",adValue.getCurrencyCode());
                                bundle.putString("precision",String.valueOf(adValue.getPrecisionType()));
                                bundle.putString("adunitid", adUnitId);
                                bundle.putString("network",appOpenAd.getResponseInfo().getMediationAdapterClassName());
                                FirebaseManager.Analystics.logEvent("paid_ad_impression",bundle);
                                AdManager.getInstance().logRevenueEvent((float) (valueMicros / (Math.pow(10, 6))), adValue.getCurrencyCode());
                            }
                        });
                        Log.d("AdMob", "AppOpenAd loaded: " + adUnitId);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        Log.d("AdMob", "AppOpenAd onAdFailedToLoad: " + adUnitId);
                        // Only clears the flag; a later loadAdAt call from tryShowAd or a show
                        // callback retries, using the list instead of this id.
                        isLoading = false;
                        AdManager.getInstance().onAdFailedToLoad("appopen",loadAdError);
                    }
                };
            AdRequest request = createAdRequest();
            AppOpenAd.load(
                this.application, adUnitId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
            Log.d("AdMob", "AppOpenAd loading: " + adUnitId);
        }

        public boolean isAdAvailable() {
            // An ad counts as usable only within 4 hours of loading. A stale ad stays referenced
            // but is treated as absent, so a new load may replace it.
            return appOpenAd != null && isLoadedWithinHours(4);
        }

        /** Shows the ad if one isn't already showing. */
        public void tryShowAd() {
            // The ad shows only if the 'admob_config' string parses as JSON with an 'openapp'
            // object whose 'show' getBoolean can read as true. Unparsable text, a missing key or
            // an unreadable value all return without showing or loading.
            String config = FirebaseManager.RemoteConfig.getRemoteConfig("admob_config");
            boolean appOpenAdShow;
            try {
                JSONObject configObject = new JSONObject(config);
                if (!configObject.has("openapp")) return;
                JSONObject appOpen = configObject.getJSONObject("openapp");
                if (!appOpen.has("show")) return;
                appOpenAdShow = appOpen.getBoolean("show");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // The gates run in order: the remote flag, a show already in progress, another
            // full-screen ad, then whether the tracked activity is an AppActivity, which is false
            // when it is null.
            if (!appOpenAdShow) return;
            // Don't show if already showing.
        if (isShowingAd) {
            return;
        }
            // Or if another full screen ad showing
        if (AdManager.getInstance().isShowingFullScreen) return;
            // Or not in AppActivity
        if (!(currentActivity instanceof AppActivity)) return;

            // Only this branch, reached after every gate above has passed, starts a reload from
            // the start of the list. loadAdAt ignores the call while a load is already in flight.
            if (!isAdAvailable()) {
            Log.d("AdMob", "Can not show ad.");
            loadAdAt(0);
            return;
        }

        Log.d("AdMob", "Will show ad.");
        // Both ending callbacks clear the ad and the showing flag, report to the shared ad manager
        // and reload from index 0, so a new ad is ready for the next show.
        FullScreenContentCallback fullScreenContentCallback =
            new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null;
                    isShowingAd = false;
                    AdManager.getInstance().onAdClosed("appopen");
                    loadAdAt(0);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    // Set the reference to null so isAdAvailable() returns false.
                    isShowingAd = false;
                    appOpenAd = null;
                    AdManager.getInstance().onAdFailedToShow("appopen",adError);
                    loadAdAt(0);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    AdManager.getInstance().onAdOpened("appopen");
                }
            };
            // Posts to the tracked activity's UI thread; showAd reads currentActivity again when
            // it runs.
            this.currentActivity.runOnUiThread(() -> {
                this.showAd(fullScreenContentCallback);
            });
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {
            // Skipped while an ad is showing, so activities started by the show do not become the
            // target.
            if (!this.isShowingAd) {
                Log.d("AdMob", "onActivityStarted " + activity.toString());
                this.currentActivity = activity;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Same rule as onActivityStarted; the resume that follows a dismissal sets the target
            // again.
            if (!this.isShowingAd) {
                Log.d("AdMob", "onActivityResumed " + activity.toString());
                this.currentActivity = activity;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {
            // Only pauses of AppActivity are timed.
            if (activity instanceof AppActivity) {
                Log.d("AdMob", "onActivityPaused " + activity.toString());
                this.lastPausedTime = new Date().getTime();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the tracked activity is cleared. tryShowAd then returns until the next start or
            // resume.
            if (activity == this.currentActivity) this.currentActivity = null;
        }

        /**
         * Runs when the whole process comes to the foreground, not once per activity. It tells the
         * script side that the app resumed, but not while another full-screen ad is up or when the
         * tracked activity is not an AppActivity.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            Log.d("AdMob", "AppOpenManager.onStart: " + this.currentActivity.toString());
            if (!(this.currentActivity instanceof AppActivity)) return;
            if (AdManager.getInstance().isShowingFullScreen) return;

            // evalString must run on the game thread, hence the move away from the lifecycle
            // callback.
            CocosHelper.runOnGameThread(() -> {
                CocosJavascriptJavaBridge.evalString("cc.systemEvent.emit('app-resume');");
            });
        }
    }

    private AppOpenManager appOpenManager;

    /**
     * Entry point for callers without a manager reference. It casts the shared ad manager's
     * context to AppActivity to reach the UI thread, then calls tryShowAd on the single instance.
     * It requires onCreate to have run and that context to be an AppActivity.
     */
    public static void show() {
        ((AppActivity)AdManager.getInstance().context).runOnUiThread(() -> {
            AppOpenManager.getInstance().tryShowAd();
        });
    }

    @Override
    public void onCreate() {
        Log.d("AdMob", "AppOpenAdApplication.onCreate");
        super.onCreate();

        // Initializes Play Games once for the process, before any activity runs.
        PlayGamesSdk.initialize(this);

        // The completion listener only logs; the manager below is created without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("AdMob", "onInitializationComplete:");
            }
        });

        // Requests from these device ids are marked as test requests through the configuration
        // below.
        List<String> testDeviceIds = Arrays.asList("EAE91E252D9AB2BF952BC9323ED2F3AF", "F32B2BB78985180024D5111907A8FBCA");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        // Applied before the manager is built, so its first load already carries this
        // configuration.
        MobileAds.setRequestConfiguration(configuration);
        // Created last because its constructor starts a load.
        this.appOpenManager = new AppOpenManager(this);
    }
}
